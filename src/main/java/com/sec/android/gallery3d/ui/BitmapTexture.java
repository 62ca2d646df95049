/*
 * Wraps the bitmap given at construction. onGetBitmap hands the same bitmap to UploadedTexture
 * each time, and onFreeBitmap leaves it alone, so recycling it stays with the caller.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;

/**
 * A texture of a bitmap the caller owns; the bitmap is kept after upload.
 */
public class BitmapTexture extends UploadedTexture {
    protected Bitmap mContentBitmap;

    public BitmapTexture(Bitmap bitmap) {
        this(bitmap, false);
    }

    public BitmapTexture(Bitmap bitmap, boolean hasBorder) {
        super(hasBorder);
        mContentBitmap = bitmap;
    }

    @Override
    protected Bitmap onGetBitmap() {
        // Returns the same instance every time, so changes the caller makes to the bitmap appear
        // in the next upload.
        return mContentBitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        // The caller owns the bitmap.
    }

    public Bitmap getBitmap() {
        return mContentBitmap;
    }
}
