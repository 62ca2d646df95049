/*
 * Opens the system crop action on a media item.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * The body is {Activity, MediaItem}: the item goes to a crop activity, whose result comes back to
 * the detail view as REQUEST_CROP.
 */
public class CropImageCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        // Body order matters: index 0 is the Activity, index 1 the MediaItem.
        Object[] args = (Object[]) notification.getBody();
        Activity activity = (Activity) args[0];
        MediaItem item = (MediaItem) args[1];

        // The read grant lets the crop app open the item's content URI without its own permission.
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(item.getContentUri(), item.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, DetailViewState.REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.unable_to_find_content, Toast.LENGTH_SHORT).show();
        }
    }
}
