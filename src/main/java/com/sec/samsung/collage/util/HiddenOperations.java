/*
 * Applies hide, show or delete to the current selection on a background thread and counts the
 * objects that fail. onPreExecute turns off the data manager's change notifier. doInBackground
 * sorts the selection and passes each object to the listener's handleOperation, which does the
 * actual work. onPostExecute turns the notifier back on and hands the failure count to
 * onCompleted. The context must be a GalleryActivity.
 */
package com.sec.samsung.collage.util;

import android.content.Context;
import android.os.AsyncTask;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.LocalMergeAlbum;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiddenOperations extends AsyncTask<Void, Void, Integer>{
    /**
     * Any other operation id sends nothing to the listener and counts every object as failed.
     */
    public static final int OP_HIDE = 0;
    public static final int OP_SHOW = 1;
    public static final int OP_DELETE = 2;
    private static final Comparator<MediaObject> mComparator = new MediaObjectComparator();

    private int mOperationId;
    private OnHiddenListener mOnHiddenListener;
    private Context mContext;
    private DataManager mDataManager;

    public HiddenOperations(int operation, OnHiddenListener onHiddenListener, Context context) {
        mOperationId = operation;
        mOnHiddenListener = onHiddenListener;
        mContext = context;
        mDataManager = ((GalleryActivity)mContext).getDataManager();
    }

    @Override
    protected void onPreExecute() {
        // Change notifications are held off for the whole batch and switched back on in
        // onPostExecute.
        mDataManager.setChangeNotifierActive(false);
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        boolean result = false;
        int failedCount = 0;
        SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("SELECTION_MODE_PROXY");
        List<MediaObject> mediaObjects = new ArrayList<MediaObject>(selectionModeProxy.getMediaList());
        // Sets are handled first, the deepest set paths before shallower ones, and then items from
        // the shallowest folders.
        Collections.sort(mediaObjects, mComparator);
        for (MediaObject mediaObject : mediaObjects) {
            if (mOperationId == OP_HIDE) {
                // Hiding sends only merge albums that are not the camera album. Any other set
                // counts as a failure without reaching the listener.
                if (mediaObject instanceof MediaSet) {
                    MediaSet mediaSet = (MediaSet)mediaObject;
                    if ((mediaSet instanceof LocalMergeAlbum) &&
                            !((LocalMergeAlbum)mediaSet).isCameraAlbum()) {
                        result = mOnHiddenListener.handleOperation(mediaSet);
                    } else {
                        result = false;
                    }
                } else if (mediaObject instanceof LocalMediaItem) {
                    result = mOnHiddenListener.handleOperation(mediaObject);
                }
            } else if (mOperationId == OP_SHOW || mOperationId == OP_DELETE) {
                // Showing and deleting send every object, whatever its type.
                result = mOnHiddenListener.handleOperation(mediaObject);
            }
            if (!result) {
                failedCount++;
            }
        }

        return Integer.valueOf(failedCount);
    }

    @Override
    protected void onPostExecute(Integer result) {
        mDataManager.setChangeNotifierActive(true);
        if (mOnHiddenListener != null) {
            mOnHiddenListener.onCompleted(result);
        }
        super.onPostExecute(result);
    }

    /**
     * Orders all sets before all items, and both before any other object.
     */
    private static class MediaObjectComparator implements Comparator<MediaObject> {
        /**
         * Example: a MediaSet ranks 0, a MediaItem ranks 1, and anything else ranks 2, so the rank
         * difference decides the order between types.
         */
        private static int rank(MediaObject object) {
            if (object instanceof MediaSet) return 0;
            return (object instanceof MediaItem) ? 1 : 2;
        }

        public int compare(MediaObject object1, MediaObject object2) {
            int rank1 = rank(object1);
            int rank2 = rank(object2);
            if (rank1 != rank2) {
                return rank1 - rank2;
            }
            int compareResult = 0;
            // Longer set paths sort first, so "/a/b/c" comes before "/a/b". Equal lengths compare
            // as 0, and Collections.sort keeps such objects in selection order.
            if (object1 instanceof MediaSet && object2 instanceof MediaSet) {
                String path1 = ((MediaSet) object1).getPathOnFileSystem();
                String path2 = ((MediaSet) object2).getPathOnFileSystem();
                compareResult = path2.length() - path1.length();
            } else if (object1 instanceof MediaItem && object2 instanceof MediaItem) {
                String path1 = ((MediaItem) object1).getFilePath();
                // Keeps the parent folder only, so the file path must contain a '/'. Without one,
                // lastIndexOf returns -1 and substring throws.
                path1 = path1.substring(0, path1.lastIndexOf("/"));
                String path2 = ((MediaItem) object2).getFilePath();
                path2 = path2.substring(0, path2.lastIndexOf("/"));
                compareResult = path1.length() - path2.length();
            }
            return compareResult;
        }
    }

    /**
     * handleOperation returns true on success. onCompleted receives the number of failures, so 0
     * means every object succeeded.
     */
    public interface OnHiddenListener {
        boolean handleOperation(MediaObject object);

        /**
         * Called on completed operation
         * @param failedCount
         */
        void onCompleted(int failedCount);
    }
}
