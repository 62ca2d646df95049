/*
 * Supplies the slideshow's images by index, their count, a start index, media objects and face
 * data for panning.
 */
package com.sec.samsung.collage.app.saeffectview;

import android.graphics.Bitmap;

import com.sec.android.gallery3d.data.MediaObject;

public interface SAImageSource {
    public int getImageCount();

    public Bitmap getBitmap(int index);

    public SAFaceInfo[] getFacesInfo();

    public MediaObject getMediaObject(int index);

    public int getStartIndex();
}
