/*
 * Finishes a multiple-pick request by packing the current selection into a result intent and
 * closing the activity. execute takes the activity from the notification body. setResultAndFinish
 * then reads the selected media from the selection mode proxy and picks the result format from the
 * boolean extras of the launching intent. Photo wall callers get local file paths; other callers
 * get content URIs, or album paths for person picks. Person picks also get the distinct person ids
 * of the selected sets.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.LocalFaceImage;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Handle event when user click 'Done' button in Multiple Picker mode.
 * Send selected items' URI back. Selection may comes from 2 places
 *   1. Widget
 *   2. Photo Wall
 */
public class MultiplePickerSelectionCompleted extends SimpleCommand implements ICommand {

    private static final String TAG = MultiplePickerSelectionCompleted.class.getSimpleName();
    Context mContext;
    SelectionModeProxy mSelectionModeProxy;
    /**
     * Upper bound on the number of media items a widget pick may return, counted after albums are
     * expanded.
     */
    private static final int WIDGET_MAX_COUNT = 1000;

    private Activity mActivity;

    @Override
    public void execute(INotification noti) {
        // The notification body is an Object array whose first element is the activity. It must be
        // a GalleryActivity for the proxy lookup.
        mActivity = (Activity) ((Object[])noti.getBody())[0];
        mContext = mActivity;
        mSelectionModeProxy  = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) mActivity)
            .retrieveProxy("SELECTION_MODE_PROXY");

        setResultAndFinish(mActivity);
    }

    private void setResultAndFinish(Activity dest) {
        final SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) mActivity)
            .retrieveProxy("SELECTION_MODE_PROXY");
        List<MediaObject> selectedMediaList = selectionModeProxy.getMediaList();
        boolean isFromPhotoWall =  isPhotoWall();

        Intent data = new Intent();
        // personIds is added for any person pick, photo wall ones included, before the branch
        // below chooses the other extras.
        if (isPersonPick()) {
            ArrayList<Integer> personIdList = getPersonIdList(selectedMediaList);
            data.putExtra("personIds", personIdList);
        }

        // The photo wall branch does not check the widget limit.
        if (isFromPhotoWall) {
            ArrayList<String> filePathList = getFilePathList(selectedMediaList);
            data.putExtra(Intent.EXTRA_STREAM, filePathList);
        } else {
            // Over the limit, only a toast is shown and the method returns before setResult, so
            // the picker stays open with its selection. Example: one album of 900 items plus 150
            // single photos counts 1050, which is over 1000.
            if (isFromWidget() && selectedItemCount(selectedMediaList) > WIDGET_MAX_COUNT) {
                Toast.makeText(mContext, mContext.getString(R.string.maximum_selection_number, WIDGET_MAX_COUNT), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPersonPick()) {
                ArrayList<String> pathList = getAlbumPathList(selectedMediaList);
                data.putExtra("albumPaths", pathList);
            } else {
                ArrayList<Uri> uriList = getUriList(selectedMediaList);
                data.putExtra("selectedItems", uriList);
                // This counts selected objects, not URIs: one selected album of 5 photos gives 5
                // URIs but a count of 1.
                data.putExtra("selectedCount", selectedMediaList.size());
            }
        }
        dest.setResult(Activity.RESULT_OK, data);
        dest.finish();
    }

    /**
     * Expands each selected MediaSet into the content URIs of all its items, in set order. Null
     * entries are logged and skipped.
     */
    private ArrayList<Uri> getUriList(List<MediaObject> selectedMediaList) {

        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (final MediaObject mediaObject : selectedMediaList) {

            if (mediaObject == null) {
                Log.w(TAG, "selected item's uri is null, item is ignored");
                continue;
            }

            if (mediaObject instanceof MediaSet) {
                int count = ((MediaSet) mediaObject).getMediaItemCount();
                ArrayList<MediaItem> items =  ((MediaSet) mediaObject).getMediaItem(0, count);
                for (final MediaItem mediaItem : items) {
                    uriList.add(mediaItem.getContentUri());
                }
            } else {
                uriList.add(mediaObject.getContentUri());
            }
        }

        return uriList;
    }

    /**
     * Collects the file paths of local images. Inside sets, each face image contributes the path
     * of its underlying LocalImage when it has one. Objects that are neither a set nor a
     * LocalImage add nothing, so the list can be shorter than the selection.
     */
    private ArrayList<String> getFilePathList(List<MediaObject> selectedMediaList) {
        ArrayList<String> filePathList = new ArrayList<String>();
        for (final MediaObject mediaObject : selectedMediaList) {

            /* first, for Person Picker, should handle Person items */
            if (mediaObject instanceof MediaSet) {
                int count = ((MediaSet) mediaObject).getMediaItemCount();
                ArrayList<MediaItem> items = ((MediaSet) mediaObject).getMediaItem(0, count);
                for (final MediaItem mediaItem : items) {
                    if (mediaItem instanceof LocalFaceImage) {
                        LocalImage image = ((LocalFaceImage) mediaItem).getLocalImage();
                        if (image != null) filePathList.add(image.filePath);
                        continue;
                    }
                    if (mediaItem instanceof LocalImage) {
                        filePathList.add(((LocalImage) mediaItem).filePath);
                    }
                }
            } else if (mediaObject instanceof LocalImage) {
                filePathList.add(((LocalImage) mediaObject).filePath);
            }
        }

        return filePathList;
    }

    /* for Widget, Album can be selected only */
    private ArrayList<String> getAlbumPathList(List<MediaObject> selectedMediaList) {
        ArrayList<String> albumPathList = new ArrayList<String>();
        for (final MediaObject mediaObject : selectedMediaList) {
            if (mediaObject instanceof MediaSet) {
               albumPathList.add(((MediaSet) mediaObject).getPath().toString());
            }
        }

        return albumPathList;
    }


    /**
     * Takes the person id from each selected set's cover item, which is cast to LocalFaceImage, so
     * each selected set must have a face image as its cover. Duplicates are dropped and the order
     * of first appearance is kept: covers of persons 7, 3, 7 give [7, 3].
     */
    private ArrayList<Integer> getPersonIdList(List<MediaObject> selectedMediaList) {

        ArrayList<Integer> personIdList = new ArrayList<Integer>();
        for (final MediaObject mediaObject : selectedMediaList) {
            if (mediaObject instanceof MediaSet) {
                MediaSet set = (MediaSet)mediaObject;

                MediaItem mediaItem = set.getCoverMediaItem();
                int personId = ((LocalFaceImage) mediaItem).getPersonId();
                if (!personIdList.contains(personId)) {
                    personIdList.add(personId); // no duplicate
                }
            }
        }

        return personIdList;
    }

    /**
     * A set counts as its item count and any other object counts as one.
     */
    private int selectedItemCount(List<MediaObject> list) {
        int count = 0;
        for (final MediaObject mediaObject : list) {
            if (mediaObject instanceof MediaSet) {
                count += ((MediaSet) mediaObject).getMediaItemCount();
            } else {
                count++;
            }
        }

        return count;
    }

    /**
     * A launching intent without extras throws NullPointerException, which is caught, so the flag
     * reads as false. isFromWidget and isPersonPick follow the same rule for their own keys.
     */
    private boolean isPhotoWall() {
        boolean isTrue = false;
        try {
            isTrue = mActivity.getIntent().getExtras().getBoolean("from-photowall", false);
        } catch (NullPointerException e) {
        }

        return isTrue;
    }

    private boolean isFromWidget() {
        boolean isTrue = false;
        try {
            isTrue = mActivity.getIntent().getExtras().getBoolean("photo-pick", false);
        } catch (NullPointerException e) {
        }

        return isTrue;
    }

    private boolean isPersonPick() {
        boolean isTrue = false;
        try {
            isTrue = mActivity.getIntent().getExtras().getBoolean("person-pick", false);
        } catch (NullPointerException e) {
        }

        return isTrue;
    }
}
