/*
 * Registers a beam callback that supplies the URI of the item currently shown. setBeamListener
 * packs the activity and a listener into a parameter array and sends it as an "ANDROID_BEAM"
 * notification through the facade. Each time the listener is invoked, it asks the model for its
 * current item and converts it with toUriPathArray.
 */
package com.sec.samsung.collage.view.detailview;

import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.samsung.collage.controller.AndroidBeamCmd;
import com.sec.samsung.collage.controller.AndroidBeamCmd.AndroidBeamUtils;
import com.sec.samsung.collage.controller.AndroidBeamCmd.OnGetFilePathListener;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.detailview.DetailViewState.Model;

class DetailViewBeam {
    private final GalleryActivity mActivity;

    private final Model mAdapter;

    public DetailViewBeam(GalleryActivity activity, Model adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    public void setBeamListener() {
        AndroidBeamCmd.OnGetFilePathListener listener = new OnGetFilePathListener() {
            @Override
            public Uri[] onGetFilePath() {
                MediaItem item = mAdapter.getCurrentMediaItem();
                Uri[] uriPaths = toUriPathArray(item);

                return uriPaths;
            }

        };

        Object[] params = { mActivity, listener };
        GalleryFacade.getInstance(mActivity).sendNotification("ANDROID_BEAM", params);
    }

    /**
     * Always returns a one-element array: unsupported items get the dummy cloud URI, supported
     * local items get a file URI, and supported remote contents keep their content URI.
     */
    private Uri[] toUriPathArray(MediaItem item) {
        Uri uri = item.getContentUri();
        if (!AndroidBeamUtils.isBeamSupported(item)) {
            uri = AndroidBeamUtils.getDummyCloudUri();
        } else {
            if (!AndroidBeamUtils.isRemoteContents(uri)) {
                uri = AndroidBeamUtils.convertToFileUri(mActivity.getAndroidContext(), uri);
            }
        }
        return new Uri[] { uri };
    }
}
