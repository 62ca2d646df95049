/*
 * A GlCanvas lives in two steps: prepare paints the bitmap on any thread, then setTexture uploads
 * it on the GL thread and marks it valid. invalidateContent clears the flag so the next prepare
 * repaints. The bitmap pool is a plain ArrayList passed around as Object and guarded by its own
 * monitor; recycle returns the bitmap there, or frees it when the root has no pool.
 */
package com.sec.samsung.collage.glview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * The content of a collage object: a bitmap of mWidth x mHeight painted with an Android Canvas
 * (onDraw, then the object's GlView) and uploaded into the texture mTextureId, a name of the
 * root's pool. prepare paints it again when its content was invalidated; setTexture uploads it.
 * Bitmaps of recycled canvases wait in the root's upload bitmap cache for the next canvas of the
 * same size.
 */
public class GlCanvas {
    private final GlRootView mRootView;
    public int mWidth;
    public int mHeight;
    public Canvas mCanvas;
    /**
     * Set by setTexture and cleared by invalidateContent or recycle; prepare repaints while it is
     * false.
     */
    public boolean mContentValid = false;
    /**
     * 0 means no texture name is held yet.
     */
    public int mTextureId = 0;
    /**
     * Null until the first prepare and again after recycle.
     */
    private Bitmap mBitmap;

    public GlCanvas(GlRootView rootView, int width, int height) {
        mRootView = rootView;
        mWidth = width;
        mHeight = height;
    }

    /** The pool of spare bitmaps the root keeps while its surface exists. */
    public static Object createUploadBitmapCache() {
        return new ArrayList<Bitmap>();
    }

    @SuppressWarnings("unchecked")
    public static void destroyUploadBitmapCache(Object cache) {
        // A root without a pool passes null; nothing to free.
        if (cache == null) return;
        ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) cache;
        synchronized (bitmaps) {
            // Recycling under the list's lock keeps a canvas from taking a bitmap that is being
            // freed.
            for (Bitmap b : bitmaps) b.recycle();
            bitmaps.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private Bitmap obtainBitmap() {
        Object cache = mRootView != null ? mRootView.mUploadBmCache : null;
        if (cache != null) {
            ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) cache;
            synchronized (bitmaps) {
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap b = bitmaps.get(i);
                    // Only an exact size match is reused; a 200x100 bitmap never serves a 100x200
                    // canvas.
                    if (b.getWidth() == mWidth && b.getHeight() == mHeight) {
                        bitmaps.remove(i);
                        return b;
                    }
                }
            }
        }
        // Bitmap.createBitmap rejects a zero size, so a 0x40 canvas gets a 1x40 bitmap.
        return Bitmap.createBitmap(Math.max(1, mWidth), Math.max(1, mHeight), Bitmap.Config.ARGB_8888);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** The texture holds the bitmap as it is. */
    public int getTextureWidth() {
        return mWidth;
    }

    public int getTextureHeight() {
        return mHeight;
    }

    /** Makes the bitmap ready; clears and repaints it when forced or when its content is stale. */
    public void prepare(boolean force) {
        if (mBitmap == null) {
            // A reused bitmap still holds an old canvas's pixels, so the first prepare always
            // repaints.
            mBitmap = obtainBitmap();
            mCanvas = new Canvas(mBitmap);
            force = true;
        }
        if (force || !mContentValid) {
            // Canvas draws over what is there, so the bitmap is cleared to transparent before
            // onDraw.
            mBitmap.eraseColor(Color.TRANSPARENT);
            onDraw(mCanvas, mBitmap);
        }
    }

    /**
     * Empty here; subclasses paint their content.
     */
    protected void onDraw(Canvas canvas, Bitmap backing) {
    }

    /** Uploads the bitmap into the texture (on the GL thread). */
    public void setTexture(GL11 gl) {
        // Upload without an earlier prepare still paints first, so the texture never shows an
        // unpainted bitmap.
        if (mBitmap == null) prepare(true);
        if (mTextureId == 0) {
            // The name comes from the root's pool on first upload and is kept until recycle.
            mTextureId = mRootView.getGLUtilInstance().getAvailable();
        }
        gl.glBindTexture(GL11.GL_TEXTURE_2D, mTextureId);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        // The whole bitmap is uploaded again at each call, even when only part changed.
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, mBitmap, 0);
        mContentValid = true;
    }

    public void invalidateContent() {
        mContentValid = false;
    }

    /** Gives the texture name back to the pool and the bitmap to the cache. */
    @SuppressWarnings("unchecked")
    public void recycle() {
        if (mTextureId != 0 && mRootView != null) {
            // Without a root there is no pool, so the name is only forgotten.
            mRootView.getGLUtilInstance().freeId(mTextureId);
        }
        mTextureId = 0;
        mContentValid = false;
        if (mBitmap != null) {
            Object cache = mRootView != null ? mRootView.mUploadBmCache : null;
            if (cache != null) {
                ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) cache;
                synchronized (bitmaps) {
                    // Kept for the next canvas of this size instead of being freed.
                    bitmaps.add(mBitmap);
                }
            } else {
                // No pool exists, so the bitmap is freed at once.
                mBitmap.recycle();
            }
            mBitmap = null;
            mCanvas = null;
        }
    }
}
