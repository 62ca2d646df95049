/*
 * Builds one AlertDialog in the constructor and reuses it, so showDialog and dismissDialog only
 * toggle that instance.
 */
package com.sec.samsung.collage.view.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sec.android.app.collage.R;

/**
 * Tells that the photo editor is not installed and offers to get it. The message is a string
 * resource id, 0 for the default one; the listener runs on OK, and null only closes the dialog.
 */
public class EditDialog {
    private final Dialog mDialog;

    public EditDialog(Context context, int messageId, DialogInterface.OnClickListener okListener) {
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.photo_editor)
                .setMessage(messageId != 0 ? messageId : R.string.photo_editor_download)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void showDialog() {
        // The isShowing checks make both calls do nothing when repeated: showing a visible dialog
        // or dismissing a hidden one changes nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
