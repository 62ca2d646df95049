/*
 * Fills the slideshow proxy with every media item under one media set on a worker thread. A
 * loading dialog opens in onPreExecute and stays until onPostExecute or cancellation closes it.
 * The context must be a GalleryActivity for the GalleryFacade lookup. onCompleted(true) is
 * reported even when the set was null and nothing was added.
 */
package com.sec.samsung.collage.view.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.LocalFaceImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;

public class SlideshowSelectionTask extends AsyncTask<MediaSet, Void, Void> {

    private Context mContext;
    private OnProgressListener mOnProgressListener;
    /**
     * Created in onPreExecute and dereferenced by every later callback.
     */
    private ProgressDialogHelper mProgressDialogHelper;

    public SlideshowSelectionTask(Context context, OnProgressListener localPictureFileSelector) {
        super();
        mContext = context;
        mOnProgressListener = localPictureFileSelector;
    }

    @Override
    protected Void doInBackground(MediaSet... mediaSets) {
        // Declared final so the anonymous consumer below can add to it.
        final SelectionModeProxy selectionProxy =
                (SelectionModeProxy)GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy(
                        "SLIDE_SHOW_PROXY");
        // Only the first argument is read; a null set skips enumeration entirely.
        MediaSet mediaSet = mediaSets[0];
        if (mediaSet != null) {
            mediaSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
                @Override
                public void consume(int index, MediaItem item) {
                    // Face entries are swapped for the image getLocalImage returns, so the proxy
                    // holds that image rather than the face item.
                    if (item instanceof LocalFaceImage) {
                        item = ((LocalFaceImage) item).getLocalImage();
                    }
                    selectionProxy.add(item);
                }
            });
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // Cancellation skips onPostExecute, so the dialog is closed here without notifying the
        // listener.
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
