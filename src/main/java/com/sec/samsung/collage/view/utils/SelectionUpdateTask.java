/*
 * Fills the selection-mode proxy from one media set on a worker thread, between opening and
 * closing a loading dialog. onPreExecute creates the dialog helper, doInBackground adds albums or
 * items, and onPostExecute or an onCancelled callback closes the dialog. The context must be a
 * GalleryActivity, because it is cast for the GalleryFacade lookup.
 */
package com.sec.samsung.collage.view.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;

/**
 * Adds the albums or items of a media set to the selection in the background
 * while a progress dialog is shown.
 */
public class SelectionUpdateTask extends AsyncTask<MediaSet, Void, Void> {
    protected Context mContext;
    private OnProgressListener mOnProgressListener;
    /**
     * Created in onPreExecute and dereferenced by every later callback, so the task has to be
     * started through execute for onPreExecute to run first.
     */
    private ProgressDialogHelper mProgressDialogHelper;

    public SelectionUpdateTask(Context context, OnProgressListener localPictureFileSelector) {
        super();
        mContext = context;
        mOnProgressListener = localPictureFileSelector;
    }

    @Override
    protected Void doInBackground(MediaSet... mediaSets) {
        SelectionModeProxy selectionProxy =
                (SelectionModeProxy)GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy(
                        "SELECTION_MODE_PROXY");
        // Only the first argument is read, so execute must get at least one media set. When the
        // set has sub-sets, each album is added whole and the flat item branch is skipped.
        MediaSet mediaset = mediaSets[0];
        int albumCount = mediaset.getSubMediaSetCount();
        if (albumCount > 0) {
            // need to process every album by album
            for (int i=0; i < albumCount; i++) {
                selectionProxy.add(mediaset.getSubMediaSet(i));
            }
        }
        else {
            // no album, just photos
            selectionProxy.add(mediaset.getMediaItem(0, mediaset.getMediaItemCount()));
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        // Cancellation skips onPostExecute, so the dialog is closed here and the listener is not
        // told of completion.
        mProgressDialogHelper.closeProgressDialog();
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Void result) {
        mProgressDialogHelper.closeProgressDialog();
        super.onCancelled(result);
    }

    protected void onPostExecute(Void result) {
        mOnProgressListener.onCompleted(true);
        mProgressDialogHelper.closeProgressDialog();
        super.onPostExecute(result);
    };

    protected void onPreExecute() {
        mProgressDialogHelper = new ProgressDialogHelper();
        mProgressDialogHelper.showProgressDialog(mContext, null, mContext.getString(R.string.loading), false, null);
        super.onPreExecute();
    };

}
