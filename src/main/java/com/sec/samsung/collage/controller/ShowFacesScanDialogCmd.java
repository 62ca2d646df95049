/*
 * Shows or hides a confirmation dialog that starts a face scan. execute reads a two-element body:
 * a Context and a Boolean that picks between showing and dismissing. The dialog is built once per
 * command instance and kept in a field, so later show requests reuse it and dismiss requests reach
 * it. Confirming sets StartFaceScaningCmd.mIsScanTriggered and then queries the face scanner
 * request URI. That query is the request itself, and its cursor is closed without being read.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

import com.arcsoft.provider.Columns;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowFacesScanDialogCmd extends SimpleCommand {

    private static final String TAG = ShowFacesScanDialogCmd.class.getSimpleName();
    private Context mContext;
    private AlertDialog mFaceDetectDialog;

    @Override
    public void execute(INotification noti) {
        // The body must be an Object[] with a Context at index 0 and a Boolean at index 1; a null
        // flag would throw when it is unboxed.
        Object[] params = (Object[])noti.getBody();
        mContext = (Context)params[0];
        boolean isRenameDialogShow = (Boolean)params[1];
        if (isRenameDialogShow) {
            showDialog();
        } else {
            dismissDialog();
        }
    }


    //======================================= private method ==========================================
    /**
     * Shows the face detection dialog; confirming it triggers a face scan request.
     */
    private void showDialog() {
        int strTitle = R.string.detect_faces;
        int strMessage = R.string.dialog_msg_detect_faces;
        // Building only on the first call and afterwards only re-showing a hidden instance keeps
        // repeated show requests from stacking identical dialogs.
        if (mFaceDetectDialog == null) {
            mFaceDetectDialog = new AlertDialog.Builder(mContext)
                    .setTitle(strTitle)
                    .setMessage(strMessage)
                    .setNegativeButton(R.string.cancel,null)
                    .setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG,"begin to scan");
                            // The flag is set before the query, so it stays true even if the query
                            // throws. The try has no catch, so that exception still propagates out
                            // of onClick.
                            StartFaceScaningCmd.mIsScanTriggered = true;
                            Cursor c = null;
                            try {
                                // The returned cursor is never read; issuing the query is the
                                // request. The cast means mContext must be an Activity here.
                                c = ((Activity)mContext).getContentResolver().query(Columns.FACE_SCANNER_REQUEST_URI,
                                        null, null, null, null);
                            } finally {
                                Utils.closeSilently(c);
                            }
                        }
                    }).create();

            mFaceDetectDialog.show();
        } else {
            if (!mFaceDetectDialog.isShowing()) {
                mFaceDetectDialog.show();
            }
        }
    }

    /**
     * Before any show request the field is null, so a dismiss request then does nothing.
     */
    private void dismissDialog() {
        if (mFaceDetectDialog != null) {
            mFaceDetectDialog.dismiss();
        }
    }
}
