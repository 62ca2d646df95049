/*
 * Starts a contact picker that returns a single contact item, then closes the camera lens through
 * a gallery utility. The notification body is an Object array of a Context, which must be an
 * Activity, and a ContactPickCmdType. Unlike the sibling commands, a malformed body is not caught
 * here.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartContactPickCmd extends SimpleCommand {

    public enum ContactPickCmdType {
        INCLUDE_PROFILE, NOT_INCLUDE_PROFILE;
    }

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        Context context = (Context) params[0];
        ContactPickCmdType cmdType = (ContactPickCmdType) params[1];
        startContactPickActivity(context, cmdType);
        closeCameraLens(context);
    }

    /**
     * The result comes back to the activity with request code DetailViewState.REQUEST_ASSIGN_NAME,
     * which the receiving code has to match.
     */
    private void startContactPickActivity(Context context, ContactPickCmdType cmdType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("vnd.android.cursor.item/contact");

        // A feature flag picks which contacts package handles the request, and the intent is
        // limited to that one package.
        if (CscFeature.getInstance().getEnableStatus("CscFeature_Contact_EnableDocomoAccountAsDefault")) {
            intent.setPackage("com.android.jcontacts");
        } else {
            intent.setPackage("com.android.contacts");
        }

        // Only INCLUDE_PROFILE adds the "additional" extra; NOT_INCLUDE_PROFILE sends the intent
        // without it.
        if (cmdType == ContactPickCmdType.INCLUDE_PROFILE) {
            intent.putExtra("additional", "include-profile");
        }

        try {
            ((Activity) context).startActivityForResult(intent, DetailViewState.REQUEST_ASSIGN_NAME);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void closeCameraLens(Context context) {
        GalleryUtils.closeCameraLens(context);
    }
}
