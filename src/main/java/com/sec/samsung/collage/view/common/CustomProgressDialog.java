package com.sec.samsung.collage.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.samsung.collage.view.utils.MenuHelper;

/**
 * Custom progress popup dialog.
 */
public class CustomProgressDialog extends AlertDialog {
    /**
     * Called from the Cancel button. It is also the dialog's cancel listener, so back-key cancels
     * reach it too.
     */
    private OnCancelListener mListener;
    private ProgressBar mProgressBar;
    private TextView mCountText;
    private TextView mPercentText;
    private Context mContext;
    /**
     * Bound to the constructing thread's Looper. Counters change on the caller's thread, but text
     * and bar updates run on this handler's thread.
     */
    private Handler mHandler = new Handler();
    private int mTotalCount;
    private int mCurrentCount;
    private long mTotalSize;
    private long mCurrentSize;
    private int mPercentRate;
    /**
     * Bar range is 0..100, and the percentage is clamped to it.
     */
    private static final int MAX_PROGRESS_VALUE = 100;

    DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            if (mListener != null) {
                mListener.onCancel(arg0);
            }
        }
    };

    /**
     * Constructor for Custom Progress Dialog.
     */
    public CustomProgressDialog(Context context) {
        super(context);
        mContext = context;

        View mProgressView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_operation,  null);

        mProgressBar = (ProgressBar) mProgressView.findViewById(R.id.progressBar);
        mCountText = (TextView) mProgressView.findViewById(R.id.countText);
        mPercentText = (TextView) mProgressView.findViewById(R.id.percentText);

        // 0 means no icon.
        setIcon(0);
        setView(mProgressView);
        setCanceledOnTouchOutside(false);

        mProgressBar.setMax(MAX_PROGRESS_VALUE);
    }

    /**
     * This method is for processing of progress bar.
     */
    void setProcessing(int status) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(status);
        }
    }

    /**
     * This method is for update the percentage text.
     */
    void setPercentText(String message) {
        if (mPercentText != null) {
            mPercentText.setText(message);
        }
    }

    /**
     * This method is for update the count text. If 'message' is like '2/4'.
     */
    void setCountText(String message) {
        if (mCountText != null) {
            mCountText.setText(message);
        }
    }

    /**
     * This method is for showing the progress bar.
     */
    public void showProgressDialog(String title, String message, boolean canceable,
            OnCancelListener listener) {
        // Ignored while already showing, including the new title, message and listener.
        if (isShowing() == false) {
            setTitle(title);
            setMessage(message);
            setCancelable(canceable);
            setButton(BUTTON_NEGATIVE, mContext.getString(R.string.cancel), mClickListener);
            mListener = listener;
            setOnCancelListener(listener);
            MenuHelper.hideStatusIcon(this);

            // Resets the running counters but keeps the totals. The texts aren't redrawn until the
            // next increaseProgress().
            initCurrentStatus();
            show();
        }
    }

    private void initCurrentStatus() {
        mCurrentSize = 0;
        mCurrentCount = 0;
        mPercentRate = 0;
        // With a non-positive total this forces the percentage to 0; otherwise adding 0 changes
        // nothing.
        needUpdate(0, true);
        needUpdate(0, false);
    }

    /**
     * This method is for closing the progress bar.
     * The dialog is dismissed after a delay of one second.
     */
    public void closeCustomProgressDialog() {
        // Dismissal is delayed 1000 ms so the final state stays visible. dismiss() can throw
        // IllegalArgumentException if the window is already detached; it is logged.
        if (isShowing()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Sets the total count and refreshes the count text.
     */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;

        // for check if there is valid count
        increaseProgress(0, false, true);
    }

    /**
     * Sets the total size and refreshes the percentage.
     */
    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;

        // for check if there is valid file size
        increaseProgress(0, true, true);
    }

    /**
     * This method is used when progress bar needs to be updated.
     */
    public void increaseProgress(long value, boolean isFileSize) {
        increaseProgress(value, isFileSize, false);
    }

    /**
     * This method is used when progress bar needs to be updated.
     * The display is refreshed if the progress changed or isUpdate is set.
     */
    public void increaseProgress(long value, final boolean isFileSize, boolean isUpdate) {
        // needUpdate() must stay left of ||, so its counter change happens even when isUpdate is
        // true.
        if (needUpdate(value, isFileSize) || isUpdate) {
            // The runnable reads the fields when it runs, so it may show increments made after the
            // post.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFileSize) {
                        setPercentText(mPercentRate + "%");
                        setProcessing(mPercentRate);
                    } else {
                        setCountText(mCurrentCount + "/" + mTotalCount);
                    }
                }
            });
        }
    }

    /**
     * Returns true only if the display value changed. For size: total 2000, current 1500, value
     * 500 gives 100*2000/2000 = 100%. For count: true whenever total > 0, even for value 0.
     */
    private boolean needUpdate(long value, boolean isFileSize) {
        boolean performedUpdate = false;
        if (isFileSize) {
            // With no valid total, bytes aren't accumulated and the percentage stays 0.
            if (mTotalSize <= 0) {
                // When there is no valid file size,
                mPercentRate = 0;
            } else {
                mCurrentSize += value;

                // Update percentRate if needed
                int newPercentRate = (int) (MAX_PROGRESS_VALUE * mCurrentSize / mTotalSize);
                // The percentage only rises; a smaller result leaves it unchanged and returns
                // false.
                if (newPercentRate > mPercentRate) {
                    // clamp to the maximum progress value
                    mPercentRate = newPercentRate;
                    if (mPercentRate > MAX_PROGRESS_VALUE) {
                        mPercentRate = MAX_PROGRESS_VALUE;
                    }

                    performedUpdate = true;
                }
            }
        } else {
            // Same logic for mCurrentCount
            if (mTotalCount <= 0) {
                mCurrentCount = 0;
            } else {
                // The long sum is cast to int, then clamped to the total count.
                int newCurrentCount = (int) (mCurrentCount + value);
                if (newCurrentCount > mTotalCount) {
                    newCurrentCount = mTotalCount;
                }

                mCurrentCount = newCurrentCount;
                performedUpdate = true;
            }
        }

        return performedUpdate;
    }
}
