/*
 * Wraps a two-button confirmation dialog in a DialogFragment whose dialog reads the title, message
 * and event from the enclosing instance. showDialog adds the fragment through the Activity's
 * fragment manager under the tag "dialog", so the context must be an Activity. Pressing OK
 * notifies this observable's observers with the stored event and dismisses the fragment. Pressing
 * Cancel notifies no one.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.ViewObservable;
import com.sec.samsung.collage.view.utils.MenuHelper;

/**
 * Confirmation dialog that notifies observers with the given event on OK.
 */
public class ConfirmationDialog extends ViewObservable {
    private final ConfirmationDialogFragment mDialogFragment;
    private final Context mCtx;
    private final int mTitle;
    private final String mMessage;
    private final Event mEvent;

    /**
     * ConfirmationDialog Constructor.
     */
    public ConfirmationDialog(Context ctx, int title, String message, Event event) {
        mCtx = ctx;
        mEvent = event;
        mTitle = title;
        mMessage = message;
        // The fragment is created once and reused, so showDialog and dismissDialog always act on
        // the same instance.
        mDialogFragment = new ConfirmationDialogFragment();
    }

    /**
     * show dialog.
     */
    public void showDialog() {
        try {
            mDialogFragment.show(((Activity) mCtx).getFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * hide dialog.
     */
    public void dismissDialog() {
        mDialogFragment.dismiss();
    }

    /**
     * Non-static inner class, so onCreateDialog can read mTitle, mMessage and mEvent and call
     * notifyObservers on the enclosing observable.
     */
    private class ConfirmationDialogFragment extends DialogFragment {
        public ConfirmationDialogFragment() {
            setArguments(new Bundle());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = (new AlertDialog.Builder(getActivity())).setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only this OK path sends mEvent to observers.
                                notifyObservers(mEvent);
                                mDialogFragment.dismiss();
                            }
                        })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // The Cancel listener is empty, so the button's default dismissal
                            // closes the dialog without notifying anyone.
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                    .create();

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // The attached-dialog window type, combined with FLAG_LAYOUT_IN_SCREEN, lays the
            // window out against the full screen relative to its host window. Touches outside the
            // dialog do not close it.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            dialog.setCanceledOnTouchOutside(false);
            MenuHelper.hideStatusIcon(dialog);
            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
