/*
 * Turns gallery menu and selection-mode actions into named notifications sent through the
 * GalleryFacade singleton looked up from the activity, each carrying an Object[] whose first slot
 * is normally the context. Most actions read the current selection from a SelectionModeProxy
 * fetched once in the constructor, while others fetch the view-state or status proxy on demand.
 * Dialog methods use one notification name for both showing and hiding, with a boolean flag, and
 * dismissDialogs sends the hide form of each in turn. Two methods build bitmasks of operations
 * allowed on the selection by AND-ing every selected object's supported operations and then
 * clearing bits by tab, count and broken state.
 */
package com.sec.samsung.collage.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.arcsoft.provider.FaceList;
import com.sec.android.app.collage.CollageView;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.controller.SoundSceneCmd;
import com.sec.samsung.collage.controller.StartCollageCmd;
import com.sec.samsung.collage.controller.StartFaceTagCmd;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.albumview.AssignNameMediator;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EditModeHelper {

    private final Context mContext;
    /**
     * Retrieved once from the facade in the constructor and reused by every selection-based method
     * below.
     */
    private final SelectionModeProxy mSelectionModeProxy;

    public static final int MIN_DEFAULT_SELECTION_NUMBER = 1;
    public static final int MAX_DEFAULT_SELECTION_NUMBER = 100;
    /**
     * Threshold for getSupportedOperationForSelectedItem: a count above it clears one more fixed
     * mask than a count of 2 to 8 does.
     */
    public static final int MAX_EDIT_SELECTION_NUMBER = 8;
    /**
     * download shows a toast and sends nothing once the selection is larger than this, so 51
     * selected items are refused and 50 are accepted.
     */
    public static final int MAX_DOWNLOAD_SELECTION_NUMBER = 50;
    /**
     * Upper bound on how many positions makeMotionPicture walks in the detail model.
     */
    public final int MAX_MOTION_PICTURE_LIST_NUMBER = 20;

    /**
     * The context must be a GalleryActivity, because this constructor and every facade lookup cast
     * it to one.
     */
    public EditModeHelper(Context context) {
        mContext = context;
        mSelectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance(
                (GalleryActivity) mContext).retrieveProxy("SELECTION_MODE_PROXY");
    }

    public void showDeleteDialog(boolean isSelectAll, boolean shouldShow) {
        Object[] args = {mContext, isSelectAll, shouldShow};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_DELETE_DIALOG", args);
    }

    public void showPhotoEditorDialog(boolean shouldShow) {
        // Slots 1 and 2 stay null so the show flag sits at index 3, the same slot imageEdit uses
        // for its trailing true in its own IMAGE_EDIT notification.
        Object[] args = new Object[4];
        args[0] = mContext;
        args[3] = shouldShow;
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "IMAGE_EDIT", args);
    }

    public void copyToClipboard() {
        // Only the first selected object is used, and it must be a MediaItem rather than an album
        // for the cast below.
        List<MediaObject> items = mSelectionModeProxy.getMediaList();

        // With an empty selection nothing is sent.
        if (items.isEmpty() == false) {
            MediaItem item = (MediaItem) items.get(0);
            Object[] args = {mContext, item.getFilePath()};
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "COPY_TO_CLIPBOARD", args);
        }
    }

    public void printImage() {
        // Same rule as copyToClipboard: only the first selected item counts, and an empty
        // selection sends nothing.
        List<MediaObject> items = mSelectionModeProxy.getMediaList();

        if (items.isEmpty() == false) {
            MediaItem item = (MediaItem) items.get(0);
            Object[] args = {mContext, item.getFilePath(), item.getName()};
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "PRINT_IMAGE", args);
        }
    }

    public void hideAlbums(boolean doHide, boolean isFromSelectionMode, boolean isMultiple) {
        Object[] args = {mContext, doHide, isFromSelectionMode, isMultiple};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "HIDE_ALBUMS", args);
    }

    public void rotate(int postRotateDegree) {
        Object[] args = {postRotateDegree, mContext};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "ROTATE_FILES", args);
    }

    public void showRenameDialog(boolean shouldShow) {
        Object[] args;
        // Showing needs at least one selected object and passes the first one. Hiding leaves slot
        // 1 null but keeps the flag at index 2, so the receiver sees the same layout either way.
        if (shouldShow == true) {
            List<MediaObject> items = mSelectionModeProxy.getMediaList();
            MediaObject item = items.get(0);
            args = new Object[] {
                    mContext, item, shouldShow
            };
        } else {
            args = new Object[3];
            args[0] = mContext;
            args[2] = shouldShow;
        }
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_RENAME_DIALOG", args);
    }

    public void showDetailsDialog(boolean shouldShow) {
        Object[] args;
        // Only the show path looks at the view state; with no top state nothing is sent at all.
        if (shouldShow == true) {
            ViewStateProxy mViewStateProxy = (ViewStateProxy)GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("VIEW_STATE_PROXY");
            ViewState currentState = mViewStateProxy.getTopState();
            if (currentState == null)
                return;

            Object mediaObject = null;
            // With the feature flag on, the state's details media is preferred. The contents for
            // the details dialog are the fallback when the flag is off or that call returns null.
            if(GalleryFeature.mUseSCamDetails) {
                mediaObject = currentState.getMediaForDetails();
            }

            if(mediaObject == null) {
                mediaObject = currentState.getContentsForDetailsDialog();
            }

            args = new Object[] {
                    mContext, mediaObject, shouldShow
            };
        } else {
            args = new Object[3];
            args[0] = mContext;
            args[2] = shouldShow;
        }
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_DETAILS_DIALOG", args);
    }

    public void imageEdit() {
        // getImageToEdit acts as the gate: if the first item is a video, or the SNS tab is
        // current, nothing happens.
        MediaItem mediaItemToEdit = getImageToEdit();
        if(mediaItemToEdit != null) {
            ArrayList<Uri> selectedItemList = new ArrayList<Uri>();
            // Every selected object is cast to MediaItem, and their content URIs are collected in
            // selection order.
            LinkedList<MediaObject> items = mSelectionModeProxy.getMediaList();
            for (int i = 0; i < items.size(); i++) {
                MediaItem item = (MediaItem) items.get(i);
                selectedItemList.add(item.getContentUri());
            }
            // The MIME type comes from the first selected item only, and the trailing true is the
            // show flag at index 3.
            Object[] args = {mContext, selectedItemList, ((MediaItem) items.get(0)).getMimeType(),
                    true};
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "IMAGE_EDIT", args);
            // Selection mode is left only after the edit request has been sent.
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "EXIT_SELECTION_MODE", 0);
        }
    }

    public boolean isAvalableProceedEditAndCollage(MediaItem item) {
        // True only for LocalImage instances; a null item gives false through instanceof.
        return item instanceof LocalImage;
    }

    public void startCollageMaker() {
        Object[] args = {mContext, StartCollageCmd.CollageCmdType.START_COLLAGE_MAKER};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "START_COLLAGE_APP", args);
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "EXIT_SELECTION_MODE", 0);
    }

    /**
     * Returns the first selected item, or null when the selection is empty, the item is a video,
     * or the current tab is SNS.
     */
    private MediaItem getImageToEdit() {
        List<MediaObject> items = mSelectionModeProxy.getMediaList();

        MediaItem mediaItem = null;
        if (items.isEmpty() == true) {
            return null;
        } else {
            // Any IndexOutOfBoundsException from the get is logged and treated as having no item.
            try {
                mediaItem = (MediaItem) items.get(0);
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                return null;
            }

            StatusProxy StatusProxy = (StatusProxy) GalleryFacade.getInstance(
                    (GalleryActivity) mContext).retrieveProxy("STATUS_PROXY");
            if (mediaItem.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO
                    || StatusProxy.getCurrentTabTagType() == TabTagType.TAB_TAG_SNS) {
                mediaItem = null;
            }
        }
        return mediaItem;
    }

    public void makeMotionPicture(){
        ViewStateProxy mViewStateProxy = (ViewStateProxy)   GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("VIEW_STATE_PROXY");

        // Acts only when a DetailViewState is on top; in any other state the method does nothing.
        if (mViewStateProxy.getTopState() instanceof DetailViewState)
        {
            DetailViewState currentState = (DetailViewState)    mViewStateProxy.getTopState();
            DetailViewState.Model mModel = currentState.getModel();
            int currentIndex = mModel.getCurrentIndex();
            MediaItem item;
            ArrayList<Uri>      burstShotList = new ArrayList<Uri>();
            // Moves the model to positions 0, 1, 2 and so on up to 19, stopping at the first
            // position where the model reports no current item. With five items, URIs 0 to 4 are
            // collected before the break.
            for(int nIndex = 0; nIndex < MAX_MOTION_PICTURE_LIST_NUMBER; nIndex++)
            {
                mModel.jumpTo(nIndex);
                item = mModel.getCurrentMediaItem();
                if (item == null)
                    break;

                burstShotList.add(item.getContentUri());
            }
            // Restores the position the user was viewing, because the loop above moved the model
            // away from it.
            mModel.jumpTo(currentIndex);

            Intent makeCollageIntent = new Intent("com.sec.android.mimage.photoretouching.motionphoto");

            Bundle mMotionPhotoMsg = new Bundle();
            mMotionPhotoMsg.putParcelableArrayList("selectedItems", burstShotList);
            makeCollageIntent.putExtras(mMotionPhotoMsg);
            // The count is sent as a separate extra next to the URI list in the bundle.
            makeCollageIntent.putExtra("selectedCount", burstShotList.size());
            // Exceptions from starting the activity, for example ActivityNotFoundException when
            // nothing handles the action, are swallowed and no error is shown.
            try {
                mContext.startActivity(makeCollageIntent);
            } catch (Exception e) {
            }

        }
    }

    public void showAlbumListDialogToCopyMove(MediaSet mParentMediaSet,
            int mCurrentMediaSetIndex, boolean shouldShow, int operationFlag) {
        Object[] args;
        // Only the show path needs the parent set. The hide path leaves slot 1 null, which is why
        // dismissDialogs can pass a null parent.
        if (shouldShow == true) {
            MediaSet[] mediaSetArray = getMediaSetArray(mParentMediaSet,
                    mCurrentMediaSetIndex);
            args = new Object[] {
                    mContext, mediaSetArray, shouldShow, operationFlag
            };
        } else {
            args = new Object[4];
            args[0] = mContext;
            args[2] = shouldShow;
            args[3] = operationFlag;
        }

        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_COPY_MOVE_ALBUM_LIST_DIALOG", args);
    }

    public void showSetAsDialog(boolean shouldShow) {
        Object[] args = {mContext, shouldShow};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_SET_AS_DIALOG", args);
    }

    public void showShareDialog(boolean shouldShow) {
        Object[] args = {mContext, shouldShow};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_SHARE_DIALOG", args);
    }

    public void showNewAlbumDialog(boolean shouldShow) {
        Object[] args = {mContext, shouldShow, -1};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_NEW_ALBUM_DIALOG", args);
    }

    public void download() {
        List<MediaObject> originItems = mSelectionModeProxy.getMediaList();
        // The notification gets a new list built from the proxy's list, so later changes to that
        // list do not alter the arguments already sent.
        List<MediaObject> items = new ArrayList<MediaObject>(originItems);
        Collections.copy(items, originItems);
        Object[] args = {items};
        List<MediaItem> cloudItems = new ArrayList<MediaItem>();
        List<MediaItem> nearbyItems = new ArrayList<MediaItem>();

        // Every selected object is cast to MediaItem and counted toward the download limit.
        for (int i = 0; i < items.size(); i++) {
            MediaObject obj = items.get(i);
            cloudItems.add((MediaItem) obj);
        }

        // Over the limit, only a toast naming the limit is shown, and selection mode stays active.
        if (cloudItems.size() + nearbyItems.size() > MAX_DOWNLOAD_SELECTION_NUMBER)
        {
            Toast.makeText(
                    mContext,
                    mContext.getResources().getString(R.string.maximum_selection_number,
                            MAX_DOWNLOAD_SELECTION_NUMBER), Toast.LENGTH_SHORT).show();
        }else
        {
            if (cloudItems.size() != 0) {
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                        "DOWNLOAD_CLOUDBY", args);
            }

            if (nearbyItems.size() != 0) {
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                        "DOWNLOAD_NEARBY", args);
            }

            if (cloudItems.size() != 0 || nearbyItems.size() != 0) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.your_item_will_be_downloaded),
                        Toast.LENGTH_SHORT).show();
            }
            // Selection mode is exited after every accepted download request.
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "EXIT_SELECTION_MODE", 0);
        }
    }

    /**
     * Returns every sub-set of the parent except the one at the current index, keeping their
     * order. For example, with 4 sub-sets and current index 1 it returns sets 0, 2 and 3. The
     * index must lie in 0..count-1, or the loop writes one element past the array.
     */
    private MediaSet[] getMediaSetArray(MediaSet mParentMediaSet,
            int mCurrentMediaSetIndex) {
        int listSize = mParentMediaSet.getSubMediaSetCount();
        MediaSet[] mediaSetArray = new MediaSet[listSize - 1];
        int index = 0;
        for (int i = 0; i < listSize; i++) {
            if (i != mCurrentMediaSetIndex) {
                mediaSetArray[index] = mParentMediaSet.getSubMediaSet(i);
                index++;
            }
        }
        return mediaSetArray;
    }

    /**
     * Each call passes its hide form. showRemoveConfirmTagDialog still reads the top state and,
     * because its action is null, clears that state's face tag parameter.
     * checkNewFacesAndShowDialog sends nothing when no images need scanning or a scan is running.
     */
    public void dismissDialogs() {
        showRenameDialog(false);
        showPhotoEditorDialog(false);
        showSetAsDialog(false);
        showShareDialog(false);
        showDeleteDialog(false, false);
        showDetailsDialog(false);
        showAlbumListDialogToCopyMove(null, 0, false, 0);
        showNewAlbumDialog(false);
        showRemoveConfirmTagDialog(false, null);
        checkNewFacesAndShowDialog(false);
    }

    // operations supported by all selected media items
    public long getSupportedOperationForSelectedItem() {
        // Starts from SUPPORT_ALL and narrows it, because an operation is offered only if every
        // selected item supports it.
        long operations = 0;

        StatusProxy StatusProxy = (StatusProxy) GalleryFacade.getInstance(
                (GalleryActivity) mContext).retrieveProxy("STATUS_PROXY");
        int length = 0;
        length = mSelectionModeProxy.getMediaList().size();

        // An empty selection returns 0 before any proxy state or tab is looked at.
        if (length == 0) {
            return 0;
        }

        TabTagType tabTag = StatusProxy.getCurrentTabTagType();
        boolean allSelectedItemSupportBurstShot = true;
        boolean selectedSetContainsBrokenItemFlag = false;
        int count = 0;

        operations = MediaObject.SUPPORT_ALL;

        // Locks the proxy's list object while iterating, so other code that locks the same list
        // cannot run at the same time.
        synchronized (mSelectionModeProxy.getMediaList()) {
            LinkedList<MediaObject> selectedItemList = mSelectionModeProxy.getMediaList();
            for (int i = 0; i < selectedItemList.size(); i++) {
                MediaObject tempMediaObject = selectedItemList.get(i);
                MediaItem tempMediaItem;

                tempMediaItem = (MediaItem) tempMediaObject;
                // count counts only non-null entries, so a selection that holds nothing but nulls
                // returns 0 further down.
                if (tempMediaItem != null) {
                    count++;
                    operations &= tempMediaItem.getSupportedOperations();
                    // This tests the running mask rather than the single item; since bits are only
                    // ever cleared, it turns false as soon as any item so far lacks burst-shot
                    // play.
                    if ((operations & MediaObject.SUPPORT_BURST_SHOT_PLAY) == 0) {
                        allSelectedItemSupportBurstShot = false;
                    }
                    // The broken-item mask is applied at the first broken item only, because
                    // AND-ing the same mask again would change nothing.
                    if (selectedSetContainsBrokenItemFlag == false && tempMediaItem.isBroken() == true) {
                        selectedSetContainsBrokenItemFlag = true;
                        // restrict operations on broken items
                        operations &= ~0x56aL;
                    }
                }
            }
        }

        // Outside the album tab, a fixed group of bits is removed whatever the items support.
        if (tabTag != TabTagType.TAB_TAG_ALBUM) {
            operations &= ~0x1c0280L;
        }
        // More than MAX_EDIT_SELECTION_NUMBER items clears this mask and the multi-item one; 2 to 8
        // items clear only the multi-item one, and a single item keeps both.
        if (count > MAX_EDIT_SELECTION_NUMBER) {
            operations &= ~(0x40L | 0x328L);
        }
        else if(count > 1) {
            operations &= ~0x328L;
        }
        else if(count == 0) {
            return 0;
        }
        if (!allSelectedItemSupportBurstShot) {
            operations &= ~MediaObject.SUPPORT_BURST_SHOT_PLAY;
        }

        return operations;
    }

    // operations supported by all selected albums
    public long getSupportedOperationForSelectedAlbumItem() {
        // Starts at 0, so a null or empty selection returns no operations.
        long operations = 0;

        StatusProxy StatusProxy = (StatusProxy) GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("STATUS_PROXY");
        TabTagType tabTag;

        LinkedList<MediaObject> seletedMediaList = mSelectionModeProxy.getMediaList();

        if ((seletedMediaList != null) && (seletedMediaList.isEmpty() == false)) {
            tabTag = StatusProxy.getCurrentTabTagType();
            operations = MediaObject.SUPPORT_ALL;
            int length = 0;

            // Each selected object is cast to MediaSet and the mask is narrowed to what every
            // album supports; length counts only non-null albums.
            for (MediaObject mObject : seletedMediaList) {
                MediaSet mediaAlbum = (MediaSet)mObject;
                if (mediaAlbum != null) {
                    operations &= mediaAlbum.getSupportedOperations();
                    length++;
                }
            }

            if (tabTag != TabTagType.TAB_TAG_ALBUM)
            {
                operations &= ~MediaObject.SUPPORT_HIDE_ALBUM;
            }

            // With two or more albums, a fixed multi-album mask is cleared. A single album keeps
            // those bits, provided it supports them.
            if (length > 1)
            {
                operations &= ~0x5200L;
            }
        }
        return operations;
    }

    public void startContactActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.setPackage("com.android.contacts");
        intent.putExtra("additional", "include-profile");
        // The mediator is registered with the facade before the contact picker starts, under the
        // name ASSIGN_FACE_TAG. The picker is launched with request code 0 and is limited to the
        // contacts package, with an extra asking it to include the profile.
        AssignNameMediator mediator = new AssignNameMediator("ASSIGN_FACE_TAG", mContext);
        GalleryFacade.getInstance((GalleryActivity) mContext).registerMediator(mediator);
        ((Activity) mContext).startActivityForResult(intent, 0);
    }

    public void showRemoveConfirmTagDialog(boolean shouldShow, final StartFaceTagCmd.FaceTagAction action) {

        // Both showing and hiding read the top state's face tag contents, so a top state must
        // exist whenever this is called.
        ViewStateProxy mViewStateProxy = (ViewStateProxy) GalleryFacade
                .getInstance((GalleryActivity) mContext).retrieveProxy(
                        "VIEW_STATE_PROXY");
        ViewState currentState = mViewStateProxy.getTopState();
        ArrayList<Object> contentObject = currentState.getContentsForFaceTag();

        // Any action other than CONFIRM_TAG, including the null that dismissDialogs passes, clears
        // the state's face tag parameter before the notification is sent.
        if (action != StartFaceTagCmd.FaceTagAction.CONFIRM_TAG) {
            currentState.setFaceTagParam(null); // reset face tag param
        }

        Object[] args = {
                mContext, contentObject, action, shouldShow
        };
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "START_FACE_TAG", args);
    }

    public void checkNewFacesAndShowDialog(boolean shouldShow){
        // Applies to both show and hide: with no images waiting to be scanned, or while
        // CollageView reports a scan in progress, no notification is sent.
        int faceCount = FaceList.getNeedScannedImageCount(mContext);
        if(faceCount <= 0 || CollageView.isScanning){
            return;
        }

        Object[] args = {
                mContext, shouldShow
        };
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_FACES_SCAN_DIALOG", args);
    }

    public void showImageVideoConversionShareDialog(boolean show, boolean fromQuickShare) {
        Object[] args = {mContext, show, fromQuickShare};
        GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_IMAGE_VIDEO_CONVERSION_DIALOG", args);
    }

    public void chooseShareDialog(){
        // The conversion dialog is used only when the feature flag is on and a sound scene file is
        // among the selection; in every other case the plain share dialog is shown.
        if (GalleryFeature.mUseAdvancedSoundSceneShare && SoundSceneCmd.isASoundSceneFileSelected(mContext))
            showImageVideoConversionShareDialog(true, false);
        else
            showShareDialog(true);
    }


}
