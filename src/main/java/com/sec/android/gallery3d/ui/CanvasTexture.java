/*
 * Each onGetBitmap call makes a new ARGB_8888 bitmap of mWidth x mHeight and has the subclass
 * paint it. onFreeBitmap recycles whatever bitmap it receives, so each backing bitmap belongs to
 * the texture.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A texture of a fixed size whose content the subclass paints with an android.graphics.Canvas
 * (onDraw) each time it is uploaded.
 */
public abstract class CanvasTexture extends UploadedTexture {
    protected Canvas mCanvas;
    private final Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

    public CanvasTexture(int width, int height) {
        setSize(width, height);
        setOpaque(false);
    }

    @Override
    protected Bitmap onGetBitmap() {
        // The size comes from the constructor's setSize. mCanvas always points at the canvas of
        // the latest bitmap.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, mConfig);
        mCanvas = new Canvas(bitmap);
        onDraw(mCanvas, bitmap);
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    protected abstract void onDraw(Canvas canvas, Bitmap backing);
}
