/*
 * Carries out face-tag actions on media sets from a notification: removing or confirming tags
 * after a confirmation dialog, or assigning the name of a contact chosen in the contacts app. The
 * body is an Object array of a GalleryActivity context, a list whose first two entries are media
 * sets, a FaceTagAction, and a fourth value. That value is a Boolean show flag for remove and
 * confirm, or the result Intent for assign. Selected paths come from the selection-mode proxy. The
 * types of the given sets decide whether a change goes to whole clusters or to the selected slots
 * in one cluster. EXIT_SELECTION_MODE is sent afterwards unless the call only dismisses a dialog.
 */
package com.sec.samsung.collage.controller;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.ClusterAlbum;
import com.sec.android.gallery3d.data.ClusterAlbumSet;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;

import java.util.ArrayList;
import java.util.LinkedList;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartFaceTagCmd extends SimpleCommand implements ICommand {

    private static final int ALBUM_VIEW_STATE = 0;
    private static final int PHOTO_VIEW_STATE = 1;

    GalleryActivity          mActivity;
    Context                  mContext;
    /**
     * Holds the dialog built by requestRemoveConfirmTag so that dismissRemoveTagDialog can close
     * it.
     */
    AlertDialog              mDialog;

    public enum FaceTagAction {
        CONFIRM_TAG, REMOVE_TAG, ASSIGN_TAG;
    }

    @Override
    public void execute(INotification noti) {
        int state = ALBUM_VIEW_STATE;
        Object[] params = (Object[]) noti.getBody();
        mContext = (Context) params[0];
        mActivity = (GalleryActivity) mContext;
        ArrayList<Object> contents = (ArrayList<Object>) params[1];
        FaceTagAction action = (FaceTagAction) params[2];
        // A null action returns before any proxy lookup and before the EXIT_SELECTION_MODE
        // notification.
        if (action == null)
            return;
        MediaSet dstMediaSet = null, clusterAlbumSet = null, mediaSet = null;
        // A non-empty list must hold at least two entries: the first becomes dstMediaSet and the
        // second mediaSet.
        if (contents != null && !contents.isEmpty()) {
            dstMediaSet = (MediaSet) contents.get(0);
            mediaSet = (MediaSet) contents.get(1);
        }
        IViewStateProxy viewStateProxy = (IViewStateProxy) GalleryFacade.getInstance(mActivity).retrieveProxy("VIEW_STATE_PROXY");
        viewStateProxy.getTopState();

        switch (action) {
            case REMOVE_TAG:
            case CONFIRM_TAG:
                // A false show flag only dismisses a dialog this command holds, then returns
                // without sending EXIT_SELECTION_MODE.
                boolean show = (Boolean) params[3];
                if (!show) {
                    dismissRemoveTagDialog();
                    return;
                }
                requestRemoveConfirmTag(dstMediaSet, clusterAlbumSet, mediaSet, state, action);
                // The reload flag is set as soon as the dialog is shown, before the user answers
                // it.
                StatusProxy statusProxy = (StatusProxy) GalleryFacade.getInstance(mActivity).retrieveProxy("STATUS_PROXY");
                statusProxy.setReloadRequiredOnResume(true);
                break;

            case ASSIGN_TAG:
                Intent data = (Intent) params[3];
                // requestAssignName receives dstMediaSet as its mediaSet parameter and the list's
                // second entry as its clusterAlbumSet parameter.
                requestAssignName(data, dstMediaSet, mediaSet);
                break;
        }
        // Sent for ASSIGN_TAG and for a shown dialog alike, with 0 as the body.
        GalleryFacade.getInstance(mActivity).sendNotification("EXIT_SELECTION_MODE", Integer.valueOf(0));
    }

    /**
     * Reads the lookup key and display name of the picked contact from the intent's data URI, and
     * builds a set name in the form key/name. It then passes that name either to
     * ClusterAlbumSet.updateClusterName for the sets in mediaSets or to
     * ClusterAlbum.updateSlotName for the selected paths. Nothing changes when the intent is null,
     * the query returns no row, or clusterAlbumSet is null.
     */
    private void requestAssignName(Intent data, MediaSet mediaSet, MediaSet clusterAlbumSet) {
        String name = null;
        String lookupKey = null;
        String displayLookupKey = null;

        StringBuilder nameBuffer = new StringBuilder();

        ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>();
        ArrayList<Path> selectedPaths = getSelectedList();

        if (data != null) {
            Uri uri = data.getData();
            // mediaSets holds the one cluster being renamed, and only when mediaSet is a
            // ClusterAlbum.
            if (mediaSet != null && mediaSet instanceof ClusterAlbum) {
                mediaSets.add(mediaSet);
            }
            ContentResolver cr = mActivity.getContentResolver();
            Cursor c = null;
            try {
                c = cr.query(uri,
                        new String[] {
                                ContactsContract.Data.LOOKUP_KEY,
                                ContactsContract.Contacts.DISPLAY_NAME
                        }, null, null, null);
                if (c != null && c.moveToFirst()) {
                    lookupKey = c.getString(0);
                    name = c.getString(1);
                }
            } finally {
                Utils.closeSilently(c);
            }
        }

        if (name != null) {
            // A key with dots keeps its full form for the display name but only its part before
            // the first dot in setName. For example, key "abc.def" with name "X" gives setName
            // "abc/X" and displaySetName "abc.def/X".
            if (lookupKey.contains(".")) {
                displayLookupKey = lookupKey;
                lookupKey = lookupKey.split("\\.")[0];
            }

            nameBuffer.append(lookupKey).append("/").append(name);
            String setName = nameBuffer.toString();
            String displaySetName = "";
            if (displayLookupKey != null) {
                displaySetName = displayLookupKey + "/" + name;
            }

            // A set name containing the localized unnamed string, compared in lower case, shows an
            // alert, but the update below still runs.
            if (setName.toLowerCase().contains(GalleryUtils.getString(mActivity.getAndroidContext(), R.string.unnamed))) {
                showAlertDialog(mActivity.getAndroidContext(), R.string.alert, R.string.alert_msg_invalid_name);
            }

            // setName always contains the slash, so this check passes whenever a contact name was
            // found.
            if (!setName.isEmpty()) {
                if (clusterAlbumSet == null) {
                    return;
                }

                IViewStateProxy proxy = (IViewStateProxy) GalleryFacade.getInstance(mActivity).retrieveProxy("VIEW_STATE_PROXY");

                // A ClusterAlbumSet renames the sets in mediaSets; otherwise a ClusterAlbum
                // mediaSet renames only the selected slots within it.
                if (clusterAlbumSet instanceof ClusterAlbumSet) {
                    ((ClusterAlbumSet) clusterAlbumSet).updateClusterName(mActivity, mediaSets, setName, displaySetName);
                } else if (mediaSet != null && mediaSet instanceof ClusterAlbum) {
                    ((ClusterAlbum) mediaSet).updateSlotName(mActivity, selectedPaths, setName, displaySetName, clusterAlbumSet);
                }
            }
        }
    }

    /**
     * Shows a remove or confirm dialog whose texts follow the action. Cancel does nothing and OK
     * applies the change. The selected paths and mediaSets are captured when the dialog is built,
     * so a selection change after that does not affect the OK action.
     */
    private void requestRemoveConfirmTag(final MediaSet mediaSet, final MediaSet clusterAlbumSet,
            final MediaSet mediaParentSet, final int viewState, final FaceTagAction action) {
        final ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>();
        final ArrayList<Path> selectedPaths = getSelectedList();
        if (mediaSet != null) {
            mediaSets.add(mediaSet);
        }
        String dialogMessage = null;
        String dialogTitle = null;
        if (action == FaceTagAction.REMOVE_TAG) {
            dialogMessage = mContext.getResources().getString(R.string.dialog_msg_remove_faces);
            dialogTitle = mContext.getResources().getString(R.string.remove_tag);
        } else if (action == FaceTagAction.CONFIRM_TAG) {
            dialogMessage = mContext.getResources().getString(R.string.dialog_msg_confirm_faces);
            dialogTitle = mContext.getResources().getString(R.string.confirm);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getAndroidContext()).setTitle(dialogTitle)
                .setMessage(dialogMessage).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a ClusterAlbum, the selected paths are updated with operation 1 for
                        // remove and 0 for confirm. With a ClusterAlbumSet, the clusters in
                        // mediaSets have their names removed or confirmed. A null set or any other
                        // type does nothing.
                        if (!(clusterAlbumSet instanceof ClusterAlbumSet) || clusterAlbumSet == null) {
                            if (clusterAlbumSet instanceof ClusterAlbum && clusterAlbumSet != null) {
                                if (action == FaceTagAction.REMOVE_TAG) {
                                    ((ClusterAlbum) clusterAlbumSet).updateOperation(mActivity,
                                            selectedPaths, 1, null, mediaParentSet);
                                } else if (action == FaceTagAction.CONFIRM_TAG) {
                                    ((ClusterAlbum) clusterAlbumSet).updateOperation(mActivity,
                                            selectedPaths, 0, null, mediaParentSet);
                                }
                            }
                        } else {
                            if (action == FaceTagAction.REMOVE_TAG) {
                                ((ClusterAlbumSet) clusterAlbumSet)
                                        .removeClusterName(mActivity, mediaSets);
                            } else if (action == FaceTagAction.CONFIRM_TAG) {
                                ((ClusterAlbumSet) clusterAlbumSet).confirmClusterName(mActivity,
                                        mediaSets);
                            }
                        }
                    }
                });
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Builds the paths of the selected objects in selection order, skipping null objects and
     * objects without a path; an empty selection gives an empty list.
     */
    private ArrayList<Path> getSelectedList() {

        SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance(
                mActivity).retrieveProxy("SELECTION_MODE_PROXY");
        LinkedList<MediaObject> selectedItems = selectionModeProxy.getMediaList();
        ArrayList<Path> selectedPaths = new ArrayList<Path>();
        for (int i = 0; i < selectedItems.size(); i++) {
            MediaObject mediaObject = selectedItems.get(i);
            if (mediaObject != null && mediaObject.getPath() != null) {
                Path itemPath = mediaObject.getPath();
                selectedPaths.add(itemPath);
            }

        }
        return selectedPaths;
    }

    /**
     * Does nothing when no dialog is held.
     */
    private void dismissRemoveTagDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds and shows an alert with a single OK button, which only closes it.
     */
    private void showAlertDialog(Context context, int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = null;
        alertDialog = builder.create();
        alertDialog.show();
    }
}
