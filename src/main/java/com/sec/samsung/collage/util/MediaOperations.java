/*
 * Runs the listener's handleOperation on every item in the selection-mode proxy's media list on a
 * background thread, reporting progress one item at a time. The data manager's change notifier is
 * paused in onPreExecute and switched back on in onPostExecute or onCancelled, whichever ends the
 * run. The task result is false when the proxy is missing or when any item's operation fails, and
 * true otherwise.
 */
package com.sec.samsung.collage.util;

import android.content.Context;
import android.os.AsyncTask;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;

import java.util.ArrayList;
import java.util.List;

public class MediaOperations extends AsyncTask<Void, Integer, Boolean> {
    private Context mContext;
    private OnProgressListener mOnProgressListener;
    private DataManager mDataManager;
    private int mTotal;

    /**
     * context must be a GalleryActivity, because it is cast to one here and again in
     * doInBackground.
     */
    public MediaOperations(MediaSet mediaSet, OnProgressListener listener, Context context) {
        mOnProgressListener = listener;
        mContext = context;
        mDataManager = ((GalleryActivity) mContext).getDataManager();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Paused here on the UI thread and re-enabled in both onPostExecute and onCancelled, so a
        // run that ends either way turns notification back on.
        mDataManager.setChangeNotifierActive(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        int progress = 0;

        boolean result = true;
        SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance(
                (GalleryActivity) mContext).retrieveProxy("SELECTION_MODE_PROXY");
        if (selectionModeProxy != null) {
            // Iterates a copy of the selection, so items selected or cleared during the run do not
            // change what is processed.
            List<MediaObject> mediaObjectList = new ArrayList<MediaObject>(
                    selectionModeProxy.getMediaList());
            mTotal = mediaObjectList.size();
            // Stops at the first handleOperation that returns false, and that false becomes the
            // task result; null entries are skipped and do not add to progress.
            for (int index = 0; index < mTotal && !isCancelled(); index++) {
                if (index < 0 || index > mTotal) {
                    return false;
                }
                MediaObject mediaObject = mediaObjectList.get(index);
                if (mediaObject != null) {
                    result = mOnProgressListener.handleOperation(mediaObject);
                    if (!result) {
                        break;
                    }
                    progress++;
                    publishProgress(progress);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mOnProgressListener != null && !isCancelled()) {
            // Each published value stands for one finished item, so the listener receives a step
            // of 1 out of mTotal rather than the running count.
            mOnProgressListener.onProgress(1, mTotal);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mDataManager.setChangeNotifierActive(true);
        if (mOnProgressListener != null && !isCancelled()) {
            mOnProgressListener.onCompleted(result);
        }
    }

    @Override
    protected void onCancelled() {
        mDataManager.setChangeNotifierActive(true);
        if (mOnProgressListener != null) {
            mOnProgressListener.onCompleted(false);
        }
    }
}
