/*
 * Shows a face-tag information dialog whose checkbox is bound to the stored "FaceTagDialogOff"
 * preference. The checkbox starts from the stored value, and each toggle writes it back at once.
 * Pressing OK writes true again if the box is checked. Building the dialog happens on the caller's
 * thread, but showing it is posted to the UI thread through runOnUiThread. The activity is cast to
 * both Context and Activity, so it must be both.
 */
package com.sec.android.gallery3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryPreferences;

class FacetagDialog {
    private Dialog mMotionDialog;
    private final GalleryActivity mActivity;

    public FacetagDialog(GalleryActivity activity) {
        mActivity = activity;
    }

    void faceTagDialogInitial() {
        final AlertDialog.Builder builder = new AlertDialog.Builder((Context) mActivity);

        LayoutInflater inflater = (LayoutInflater) ((Context) mActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_tag_dialog, null);
        TextView message_1 = (TextView) layout.findViewById(R.id.message_1);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
        message_1.setText(R.string.face_tag_dialog_message_1);

        if(GalleryFeature.mUseWhiteTheme) {
            message_1.setTextColor(Color.BLACK);
        }

        builder.setView(layout);

        builder.setTitle(R.string.face_tag);

        // When nothing has been stored yet, the box starts checked, because the lookup defaults to
        // true.
        checkBox.setChecked(isFaceTagDialogOff(true));
        checkBox.setSoundEffectsEnabled(true);
        checkBox.setClickable(true);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The listener is attached after setChecked, so setting the initial state does not write
        // the preference.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                setFaceTagDialogOff(isChecked);
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An unchecked box needs no work here, because the change listener has already
                // stored false.
                if(checkBox.isChecked()) {
                    setFaceTagDialogOff(true);
                }
            }
        });

        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMotionDialog = builder.show();
                mMotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        });
    }

    /**
     * A new GalleryPreferences is created on each call, so the value is read fresh from storage
     * every time.
     */
    private void setFaceTagDialogOff(boolean b) {
        GalleryPreferences pref = new GalleryPreferences((Context) mActivity);
        pref.putBoolean("FaceTagDialogOff", b);
    }

    /**
     * With true, a missing key reads as true. With false, the single-argument getBoolean overload
     * is used, and its default comes from GalleryPreferences.
     */
    boolean isFaceTagDialogOff(boolean defaultValue) {
        GalleryPreferences pref = new GalleryPreferences((Context) mActivity);
        if(defaultValue) {
            return pref.getBoolean("FaceTagDialogOff", true);
        } else {
            return pref.getBoolean("FaceTagDialogOff");
        }
    }

}
