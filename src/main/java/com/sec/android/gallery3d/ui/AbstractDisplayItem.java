/*
 * A load state machine shared by a request, a cancel and the subclass's load. requestImage starts
 * a load only from INVALID. cancelImageRequest asks the subclass to stop a load in progress.
 * updateImage settles the state as LOADED or ERROR, or returns to INVALID and restarts if the
 * image is still wanted. All state changes happen under the item's monitor, while
 * onBitmapAvailable runs outside it.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;

import com.sec.android.gallery3d.data.MediaItem;

/**
 * An item shown from a media item's bitmap. A request starts the load once; a cancel stops a load
 * in progress; the subclass reports the loaded bitmap through updateImage. After recycle, a bitmap
 * that still arrives is dropped.
 */
public abstract class AbstractDisplayItem {
    /**
     * INVALID moves to UPDATING on a request, and UPDATING to CANCELING on a cancel. updateImage
     * ends in LOADED, ERROR or INVALID.
     */
    private static final int STATE_INVALID = 0;
    private static final int STATE_UPDATING = 1;
    private static final int STATE_CANCELING = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_ERROR = 4;

    protected final MediaItem mMediaItem;
    private int mState = STATE_INVALID;
    /**
     * Records whether the image is still wanted. A load that comes back after a cancel checks it
     * to decide whether to start again.
     */
    private boolean mImageRequested = false;
    /**
     * Never cleared. Once set, no load starts again and every late bitmap is recycled.
     */
    private boolean mRecycled = false;

    public AbstractDisplayItem(MediaItem item) {
        mMediaItem = item;
    }

    protected abstract void startLoadBitmap();

    protected abstract void cancelLoadBitmap();

    protected abstract void onBitmapAvailable(Bitmap bitmap);

    public abstract int render(GLCanvas canvas, int pass);

    /** Loads the bitmap again; items that can't refresh do nothing. */
    public void startRefreshBitmap() {
    }

    public synchronized void requestImage() {
        mImageRequested = true;
        // A second request made while loading, loaded or failed only records the wish and starts
        // nothing.
        if (mState == STATE_INVALID && !mRecycled) {
            mState = STATE_UPDATING;
            startLoadBitmap();
        }
    }

    public synchronized void cancelImageRequest() {
        mImageRequested = false;
        if (mState == STATE_UPDATING) {
            mState = STATE_CANCELING;
            // The subclass still reports the load's end through updateImage, which resolves
            // CANCELING.
            cancelLoadBitmap();
        }
    }

    public synchronized boolean isRequestInProgress() {
        // False while CANCELING, even after a new request has been recorded.
        return mImageRequested && mState == STATE_UPDATING;
    }

    /**
     * Called by the subclass when its load ends. A cancelled load that brought nothing makes the
     * item loadable again, and a request made meanwhile starts it at once.
     */
    protected void updateImage(Bitmap bitmap, boolean isCancelled) {
        synchronized (this) {
            if (mRecycled) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            }
            // Example: request, cancel, then request again before the load ends. The null
            // cancelled result comes back, the item returns to INVALID and loads again at once. A
            // cancelled load that still brought a bitmap falls through and counts as loaded.
            if (isCancelled && bitmap == null) {
                mState = STATE_INVALID;
                if (mImageRequested) {
                    mState = STATE_UPDATING;
                    startLoadBitmap();
                }
                return;
            }
            mState = bitmap == null ? STATE_ERROR : STATE_LOADED;
        }
        // Runs without the item's lock, so a recycle can come in between.
        onBitmapAvailable(bitmap);
    }

    public synchronized void recycle() {
        mRecycled = true;
        if (mState == STATE_UPDATING) {
            // The state stays UPDATING; the bitmap that may still arrive is dropped by the
            // mRecycled check in updateImage.
            cancelLoadBitmap();
        }
    }

    public int getRotation() {
        return mMediaItem == null ? 0 : mMediaItem.getRotation();
    }
}
