/*
 * Builds the list of activities that can receive a share of the selected URIs, orders it, and
 * launches the one the user picks. createAppList queries the package manager, sorts with
 * PriorityPackageComparator and may reorder entries for the cloud package. update then receives
 * the picked ResolveInfo inside an Event. When the location-confirm check passes, the same Event
 * is retyped and handed to ShareLocationConfirmDialog with this command as its observer, so the
 * user's confirmation comes back through update as EVENT_CONFIRM_LOCATION_SHARE. Both paths end
 * the same way: launch the app, leave selection mode, close the camera lens.
 */
package com.sec.samsung.collage.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.util.SharedPreferenceManager;
import com.sec.samsung.collage.view.common.ShareLocationConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

public class ShowShareDialogCmd extends ShowAppChoiceDialogCmdTemplate {
    private ShareLocationConfirmDialog mShareLocationConfirmDialog;

    public ShowShareDialogCmd() {
        super();
        mTitleOfDialog = R.string.share;
    }

    @Override
    protected List<ResolveInfo> createAppList() {
        Intent intent = mShareAppUtil.createIntentForShare(mUriList);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> userlist = pm.queryIntentActivities(intent, 0);
        // The return value of getFilteredShareList is not kept, so userlist itself is what gets
        // sorted and returned.
        mShareAppUtil.getFilteredShareList(userlist);
        // Priority packages come first and each group is ordered by display name; the reorder
        // below runs after the sort, so its moves are not undone.
        Collections.sort(userlist, new PriorityPackageComparator(pm));
        if (isOrangeCloudExist(mContext)){
            moveOrangeCloudToTop(userlist);
        }
        return userlist;
    }

    @Override
    public void update(Observable observable, Object data) {
        Event event = ((Event) data);
        int type = event.getType();
        if (type == Event.EVENT_START_SELECTED_APP) {
            // Confirmation is asked for only when all three checks in
            // needToShowShareLocationConfirmDialog hold; otherwise the share starts at once.
            if (needToShowShareLocationConfirmDialog() == false) {
                ResolveInfo rlo = (ResolveInfo) event.getData();
                startShareApp(rlo);
                exitSelectionMode();
                GalleryUtils.closeCameraLens(mContext);
            } else {
                // No share starts here; the dialog delivers the retyped event back to update once
                // the user confirms.
                showShareLocationConfirmDialog(event);
            }
        } else if ( type == Event.EVENT_CONFIRM_LOCATION_SHARE ){
            ResolveInfo rlo = (ResolveInfo) event.getData();
            startShareApp(rlo);
            exitSelectionMode();
            GalleryUtils.closeCameraLens(mContext);
        }
    }

    /**
     * Returns true only when the package manager finds the package; NameNotFoundException is
     * printed and leaves the result false.
     */
    public static boolean isOrangeCloudExist(Context ctx){
        boolean bInstalled = false;
        PackageInfo targetPkgInfo = null;
        try {
            targetPkgInfo = ctx.getPackageManager().getPackageInfo("com.orange.fr.cloudorange",0);
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if ( targetPkgInfo != null){
            bInstalled = true;
        }
        return bInstalled;
    }

    private boolean needToShowShareLocationConfirmDialog() {
        // True only when the feature flag is on, the user has not turned the dialog off, and at
        // least one selected item carries a location.
        return GalleryFeature.mUseShareLocationConfirmDialog && isConfirmLocationShareOn() && hasValidLocation();
    }

    private void startShareApp(ResolveInfo rlo) {
        // A fresh intent is built for each launch and pinned to the chosen activity with an
        // explicit component, so only that activity receives it.
        Intent intent = mShareAppUtil.createIntentForShare(mUriList);
        ActivityInfo ai = rlo.activityInfo;
        try {
            intent.setComponent(new ComponentName(
                    ai.applicationInfo.packageName, ai.name));
            // The choice is recorded before startActivity, so it is stored even if the launch then
            // throws; any exception is only printed.
            LastShareAppCmd.saveLastShareAppInfo(mContext, rlo);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShareLocationConfirmDialog(Event event) {
        event.setType(Event.EVENT_CONFIRM_LOCATION_SHARE);
        mShareLocationConfirmDialog = new ShareLocationConfirmDialog(mContext, event);
        mShareLocationConfirmDialog.addObserver(this);
        mShareLocationConfirmDialog.showDialog();
    }

    private void exitSelectionMode() {
        // mContext is cast to GalleryActivity, so this command must run with that activity as its
        // context.
        GalleryFacade
                .getInstance((GalleryActivity) mContext)
                .sendNotification("EXIT_SELECTION_MODE");
    }

    private boolean isConfirmLocationShareOn() {
        // A stored true means the user turned the dialog off; the default is false, so with no
        // stored value the confirmation stays on.
        boolean isLocationCheck = SharedPreferenceManager.
                loadBooleanKey(mContext, "ShareActionCheckDialogOff", false);

        return !isLocationCheck;
    }

    private boolean hasValidLocation() {
        SelectionModeProxy selectionModeProxy =
                (SelectionModeProxy) GalleryFacade
                        .getInstance((GalleryActivity) mContext)
                        .retrieveProxy("SELECTION_MODE_PROXY");
        List<MediaObject> mediaObjectList = selectionModeProxy
                .getMediaList();
        // Null entries are skipped, each MediaSet is expanded into all of its items, and any other
        // object is treated as a single MediaItem.
        for (MediaObject mediaObject : mediaObjectList) {
            if (mediaObject == null) {
                continue;
            }
            if (mediaObject instanceof MediaSet) {
                MediaSet mediaSet = (MediaSet) mediaObject;
                int mediaCount = mediaSet.getMediaItemCount();
                ArrayList<MediaItem> objectList = mediaSet.getMediaItem(0,
                        mediaCount);
                for (MediaItem item : objectList) {
                    double latitude = item.getLatitude();
                    double longitude = item.getLongitude();
                    // Coordinates of exactly (0, 0) count as no location; any nonzero value, such
                    // as latitude 0 with longitude 12.5, makes the method return true at once.
                    if (latitude == 0 && longitude == 0) {

                    }else{
                        return true;
                    }
                }
            } else {
                MediaItem item = (MediaItem) mediaObject;
                double latitude = item.getLatitude();
                double longitude = item.getLongitude();
                if (latitude == 0 && longitude == 0) {

                }else{
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the two priority packages ahead of every other entry and orders entries within each
     * group by display label.
     */
    private class PriorityPackageComparator implements Comparator<ResolveInfo> {
        private final String mPrioritySharePkg_ChatON = "com.sec.chaton";
        private final String mPrioritySharePkg_GroupPlay = "com.samsung.groupcast";
        private ResolveInfo.DisplayNameComparator mComparator;

        public PriorityPackageComparator(PackageManager pm) {
            mComparator = new ResolveInfo.DisplayNameComparator(pm);
        }

        @Override
        public int compare(ResolveInfo lhs, ResolveInfo rhs) {
            // Example: a priority entry compared with a non-priority one gives -1, so it sorts
            // first; two entries of the same kind fall through to label order.
            if (!isPrioritySharePkg(lhs) && !isPrioritySharePkg(rhs))
                return mComparator.compare(lhs, rhs);
            else if (isPrioritySharePkg(lhs) && !isPrioritySharePkg(rhs))
                return -1;
            else if ((!isPrioritySharePkg(lhs) && isPrioritySharePkg(rhs)))
                return 1;
            else
                return mComparator.compare(lhs, rhs);
        }

        private boolean isPrioritySharePkg(ResolveInfo item) {
            return (item.activityInfo.packageName.equals(mPrioritySharePkg_ChatON)
                    || item.activityInfo.packageName.equals(mPrioritySharePkg_GroupPlay));
        }
    }

    private void moveOrangeCloudToTop(List<ResolveInfo> list){
        // An entry whose activity name contains the first send activity is inserted at index 0 and
        // its old copy, now pushed to i + 1, is removed; an entry matching the second send
        // activity is appended at the end and removed from i.
        for( int i = 0 ; i < list.size() ; i ++ ) {
            if (list.get(i).activityInfo.name.contains("com.orange.fr.cloudorange.common.activities.SendToMyCoActivity")) {
                list.add(0, list.get(i));
                list.remove(i + 1);
            }
            if(list.get(i).activityInfo.name.contains("com.dropbox.android.activity.DropboxSendTo")){
                list.add(list.size(),(list.get(i)));
                list.remove(i);
            }
        }
    }
}
