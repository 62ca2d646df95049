/*
 * Media source for the face path prefix: each requested path becomes a LocalFaceImage, and all of
 * them receive this source's single SparseArray of LocalImage objects.
 */
package com.sec.android.gallery3d.data;

import android.util.SparseArray;

import com.sec.android.gallery3d.app.GalleryApp;

public class FaceSource extends MediaSource {
    private SparseArray<LocalImage> mLocalImages = new SparseArray<LocalImage>();
    private GalleryApp mApplication;
    protected FaceSource(GalleryApp context) {
        super("face");
        mApplication = context;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        return new LocalFaceImage(path, mApplication,  mLocalImages);
    }
}
