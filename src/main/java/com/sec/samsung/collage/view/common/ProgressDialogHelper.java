/*
 * Manages one ProgressDialog per helper. showProgressDialog schedules the previous dialog's
 * dismissal, then builds and shows a new spinner or horizontal-bar dialog, optionally with a
 * Cancel button wired to the caller's OnCancelListener. updateProgress and closeProgressDialog
 * work through a Handler shared by every instance, so progress changes run later on that handler's
 * thread and closing happens after a delay. mProgressDialog is the shared state, and a callback
 * clears it only while it still refers to the dialog that callback acts on.
 */
package com.sec.samsung.collage.view.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;

import com.sec.android.app.collage.R;
import com.sec.samsung.collage.view.utils.MenuHelper;

public class ProgressDialogHelper {
    
    private Context mContext;
    private ProgressDialog mProgressDialog = null;
    private OnCancelListener mListener;
    private int mProgressStyle = ProgressDialog.STYLE_SPINNER;
    /**
     * Maximum for the horizontal bar; updateProgress replaces it whenever a call reports a
     * different total.
     */
    private int mMaxCount = 0;

    /**
     * Static, so every helper posts to one Handler, bound to the looper of the thread on which
     * this class was initialised.
     */
    private static Handler mHandler = new Handler();

    public ProgressDialogHelper() {}
    
    /**
     * Pass ProgressDialog.STYLE_HORIZONTAL with a maxCount to get a bar; any other style value
     * skips setMax.
     */
    public ProgressDialogHelper(int progressStyle, int maxCount) {
        mProgressStyle = progressStyle;
        mMaxCount = maxCount;
    }
    
    public void showProgressDialog(Context context, String title, String message, boolean cancelable,
            OnCancelListener listener) {
        showProgressDialog(context, title, message, cancelable, false, listener);
    }

    public void showProgressDialog(Context context, String title, String message,
            boolean cancelable, boolean canceledOnTouchOutside, OnCancelListener listener) {
        // A dialog that is still showing is dismissed one second later, not at once. The delayed
        // runnable clears mProgressDialog only if it still points at that old dialog, so the new
        // one assigned below is kept.
        closeProgressDialog();

        mContext = context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(mProgressStyle);
        if (title != null)
            mProgressDialog.setTitle(title);
        if (message != null)
            mProgressDialog.setMessage(message);
        if(mProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
            mProgressDialog.setMax(mMaxCount);
        }

        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The Cancel button forwards its click to mListener, so a button press reaches the same
        // listener as a back-key or outside-touch cancel; when cancelable is false, mListener
        // keeps its earlier value.
        if (cancelable) {
            mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    mContext.getString(R.string.cancel), mClickListener);
            mListener = listener;
        }

        if (canceledOnTouchOutside || cancelable) {
            mProgressDialog.setOnCancelListener(listener);
        }
        
        MenuHelper.hideStatusIcon(mProgressDialog);

        mProgressDialog.show();
    }

    public boolean isShowing() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return true;
        else
            return false;
    }

    public void closeProgressDialog() {
        // Uses a default delay of 1000 ms.
        closeProgressDialog(1000);
    }

    public void closeProgressDialog(int delayedTime) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            final ProgressDialog dialog = mProgressDialog;

            // The dialog is captured in a final local, so the delayed runnable dismisses this one
            // even if a newer dialog replaces the field meanwhile; an IllegalArgumentException
            // from dismiss is only logged.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                        if (mProgressDialog == dialog) {
                            mProgressDialog = null;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }, delayedTime);
        }
    }

    public void updateProgress(final int progress, final int total) {

        if (mProgressDialog == null)
            return;

        // The dialog is checked again inside the runnable because it may have been closed between
        // posting and running.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null) {
                    if (mProgressStyle == ProgressDialog.STYLE_SPINNER) {
                        // Spinner mode shows progress as text, for example progress 3 and total 10
                        // formatted into the completed_progress string.
                        String msg = String.format(mContext.getString(R.string.completed_progress),
                                progress, total);
                        mProgressDialog.setMessage(msg);
                    } else if (mProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
                        // In horizontal mode progress is an increment, not a position: two calls
                        // of (1, 10) leave the bar at 2 of 10, and a changed total resets the
                        // maximum first.
                        if (mMaxCount != total) {
                            mMaxCount = total;
                            mProgressDialog.setMax(total);
                        }
                        mProgressDialog.incrementProgressBy(progress);
                    }
                }
            }
        });
    }
    
    DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {

            if (mListener != null) {
                mListener.onCancel(arg0);
            }
        }
    };    
    }
