/*
 * Shows a rename dialog for one album or media item and passes the entered name on. execute reads
 * a Context, the selected MediaObject and a Boolean that picks show or dismiss. Showing creates a
 * RenameDialog, registers this command as its observer and fills in the item's current name. When
 * the dialog later reports EVENT_RENAME_MEDIA, update sends the new name in a RENAME_ALBUM_OR_FILE
 * notification.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.util.Log;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.common.RenameDialog;

import java.util.Observable;
import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowRenameDialogCmd extends SimpleCommand implements ICommand, Observer {

    private static final String TAG = ShowRenameDialogCmd.class.getSimpleName();
    private RenameDialog mRenameDialog ;
    private Context mContext;
    private MediaObject mSelectedItem;

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[])noti.getBody();
        mContext = (Context)params[0];
        mSelectedItem = (MediaObject)params[1];
        // The third body element decides between showing and dismissing; the item at index 1 is
        // stored either way.
        boolean isRenameDialogShow = (Boolean)params[2];
        if (isRenameDialogShow) {
            showDialog();
        } else {
            dismissDialog();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        Event e = (Event)arg;
        // Events of any other type are ignored.
        if (e.getType() == Event.EVENT_RENAME_MEDIA) {
            String newName = (String) e.getData();
            Object[] params = new Object[2];
            params[0] = mContext;
            params[1] = newName;
            // Only the context and the new name are sent; the selected item is not part of these
            // parameters.
            GalleryFacade.getInstance((GalleryActivity)mContext).sendNotification("RENAME_ALBUM_OR_FILE", params);
        }
    }

    //======================================= private method ==========================================
    private void showDialog() {
        // With no selected item, nothing is shown and only an error is logged.
        if (mSelectedItem == null) {
            Log.e(TAG, "no selected item exists! hide dialog");
        } else {
            // Each show creates a new dialog and overwrites the field, so a later dismiss reaches
            // only the most recent one.
            mRenameDialog = new RenameDialog(mContext);
            // Observer registration is how update receives the rename event from the dialog.
            mRenameDialog.addObserver(this);
            String name;
            if (mSelectedItem instanceof MediaSet) {
                MediaSet set = (MediaSet)mSelectedItem;
                name = set.getName();
            } else {
                // Anything that is not a MediaSet is cast to MediaItem; any other MediaObject
                // subtype would throw ClassCastException here.
                MediaItem item = (MediaItem)mSelectedItem;
                name = item.getName();
            }
            mRenameDialog.setCurrentName(name);
            mRenameDialog.setCurrentItem(mSelectedItem);
            mRenameDialog.showMediaRenameDialog();
        }
    }

    private void dismissDialog() {
        if (mRenameDialog != null) {
            mRenameDialog.dismissMediaRenameDialog();
        }
    }

}
