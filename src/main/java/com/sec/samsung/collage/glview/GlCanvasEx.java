/*
 * Canvases move from mFree to the render task, into mAllocated, and back to mFree, all under this
 * object's monitor. After finish every method does nothing or returns null.
 */
package com.sec.samsung.collage.glview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.LinkedList;

/**
 * The spare canvases of the asynchronous rendering (GalleryFeature.mUseAsyncRender): the render
 * task takes a free one for a texture (getAvailable), paints it and hands it over (doneAvailable);
 * the GL thread takes the painted ones (getAllocated), uploads them into their textures and frees
 * them (releaseAllocated). The spare bitmaps are of one size, BITMAP_SIZE square.
 */
public class GlCanvasEx {
    /**
     * At most 4 bitmaps of 512x512 ARGB_8888, so 4 × 512 × 512 × 4 bytes = 4 MiB in total.
     */
    private static final int MAX_INFO = 4;
    private static final int BITMAP_SIZE = 512;

    public static class Info {
        public Bitmap mBitmap;
        public Canvas mCanvas;
        public int mTid;
    }

    private final LinkedList<Info> mFree = new LinkedList<Info>();
    private final LinkedList<Info> mAllocated = new LinkedList<Info>();
    /**
     * Counts bitmaps ever made; finish does not lower it.
     */
    private int mCreated = 0;
    private boolean mFinished = false;

    /** A free canvas for the texture tid, cleared, or null when all are in use. */
    public synchronized Info getAvailable(int tid) {
        if (mFinished) return null;
        Info info;
        if (!mFree.isEmpty()) {
            info = mFree.removeFirst();
        } else if (mCreated < MAX_INFO) {
            info = new Info();
            info.mBitmap = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888);
            info.mCanvas = new Canvas(info.mBitmap);
            mCreated++;
        } else {
            // All 4 exist and none is free; the caller has to try again later.
            return null;
        }
        info.mTid = tid;
        // Cleared on each hand-out, because a freed canvas still holds its last painting.
        info.mBitmap.eraseColor(Color.TRANSPARENT);
        return info;
    }

    public synchronized void doneAvailable(Info info) {
        // Once finished, a handed-over canvas is not queued.
        if (mFinished) return;
        mAllocated.addLast(info);
    }

    /** The next painted canvas to upload, or null. */
    public synchronized Info getAllocated() {
        // Only peeks; the canvas stays queued until releaseAllocated names its tid, so repeated
        // calls return the same one.
        return mAllocated.isEmpty() ? null : mAllocated.getFirst();
    }

    public synchronized void releaseAllocated(int tid) {
        for (Info info : mAllocated) {
            if (info.mTid == tid) {
                // Only the first canvas with that tid is freed; returning at once keeps the loop
                // off the changed list.
                mAllocated.remove(info);
                mFree.addLast(info);
                return;
            }
        }
    }

    public synchronized void finish() {
        mFinished = true;
        // Every bitmap still held in either list is freed.
        for (Info info : mFree) info.mBitmap.recycle();
        for (Info info : mAllocated) info.mBitmap.recycle();
        mFree.clear();
        mAllocated.clear();
    }
}
