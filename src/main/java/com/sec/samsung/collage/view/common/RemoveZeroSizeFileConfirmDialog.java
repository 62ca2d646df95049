/*
 * Shows a Share confirmation with a caller-supplied message and, when the user presses OK, passes
 * the Event given at construction to this object's observers. Cancel only closes the dialog. The
 * context must be an Activity, because the dialog is shown through runOnUiThread, and a request
 * made while the dialog is already showing is ignored.
 */
package com.sec.samsung.collage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sec.android.app.collage.R;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.ViewObservable;

public class RemoveZeroSizeFileConfirmDialog extends ViewObservable{
    
    private Context mContext;
    private Dialog mShareZeroConfirmDialog = null;
    private Event mEvent;
    private String mMessage;
    
    
    public RemoveZeroSizeFileConfirmDialog(Context context, Event event, String message) {
        mContext = context;
        mEvent = event;
        mMessage = message;
    }
    
    public void showDialog() {
        createAndShowDialog();
    }
    
    private void createAndShowDialog() {
        // if dialog is already showing, do not show again.
        if (null == mShareZeroConfirmDialog || !mShareZeroConfirmDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.share);
            builder.setMessage(mMessage);
            // Both buttons clear mShareZeroConfirmDialog, so a later showDialog builds a fresh
            // dialog; only OK notifies observers.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mShareZeroConfirmDialog != null) {
                        mShareZeroConfirmDialog.dismiss();
                        mShareZeroConfirmDialog = null;
                        notifyObservers(mEvent);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mShareZeroConfirmDialog != null) {
                        mShareZeroConfirmDialog.dismiss();
                        mShareZeroConfirmDialog = null;
                    }
                }
            });

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is set only when this runnable runs, so the showing check above
                    // can see the dialog only after that.
                    mShareZeroConfirmDialog = builder.show();
                }
            });
        }
    }
}
