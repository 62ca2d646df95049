/*
 * Stand-in for the SVI engine's image: the bitmap a slide shows as its texture. The engine would
 * upload it to the GPU; here the slide only keeps it.
 */
package com.sec.android.sviengine.basetype;

import android.graphics.Bitmap;

public class SAImage {
    public Bitmap mBitmap;

    public SAImage() {
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
