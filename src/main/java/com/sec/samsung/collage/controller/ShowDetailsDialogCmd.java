/*
 * Shows, dismisses or refreshes a details dialog, keeping the last one created so later
 * notifications can reach it. A null body means refresh; otherwise params[2] chooses between show
 * and dismiss.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;

import com.sec.android.gallery3d.data.MediaItem;
import com.sec.samsung.collage.view.common.DetailsDialog;
import com.sec.samsung.collage.view.common.DetailsDialogForCamera;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowDetailsDialogCmd extends SimpleCommand implements ICommand, Observer {

    /**
     * Last details dialog shown; refresh and dismiss act on it and do nothing while it is null.
     */
    private DetailsDialog mDetailsDaialog;

    /**
     * Controller to show, dismiss or refresh the details dialog
     */
    @Override
    public void execute(INotification arg0) {
        Object[] params = (Object[]) arg0.getBody();

        if (params == null) {
            updateDetailDialogList();
        } else {
            Context context = (Context) params[0];
            // Body layout is [Context, contents, Boolean show]; contents are read only when
            // showing.
            boolean show = (Boolean) params[2];

            if (!show) {
                dismissDialog();
            } else {
                showDialog(context, params[1]);
            }
        }
    }

    /**
     * Events from the details dialog are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    private void updateDetailDialogList() {
        if (mDetailsDaialog != null) {
            mDetailsDaialog.updateDetailDialogList();
        }
    }

    private void showDialog(Context context, Object contents) {        
        // Null contents show nothing and keep any earlier dialog.
        if (contents != null) {
            // A single MediaItem gets the camera variant; any other contents are cast to a list.
            if (contents instanceof MediaItem) {
                mDetailsDaialog = new DetailsDialogForCamera(context, (MediaItem) contents);
            } else {
                mDetailsDaialog = new DetailsDialog(context, (ArrayList) contents);
            }
            mDetailsDaialog.addObserver(this);
            mDetailsDaialog.showDialog();
        }
    }

    private void dismissDialog() {
        if (mDetailsDaialog != null) {
            mDetailsDaialog.dismissDialog();
        }
    }
}
