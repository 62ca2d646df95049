/*
 * Supplies UploadedTexture with a bitmap decoded from a drawable resource in ARGB_8888 whenever
 * one is needed, and recycles it once it has been handed back. The texture is marked as not
 * opaque.
 */
package com.sec.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A texture of a drawable resource, decoded each time it is uploaded.
 */
public class ResourceTexture extends UploadedTexture {
    protected final Context mContext;
    protected final int mResId;

    public ResourceTexture(Context context, int resId) {
        mContext = context;
        mResId = resId;
        setOpaque(false);
    }

    @Override
    protected Bitmap onGetBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(mContext.getResources(), mResId, options);
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        // The bitmap is decoded again for any later upload, so it is recycled rather than kept.
        bitmap.recycle();
    }
}
