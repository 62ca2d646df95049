/*
 * Wraps a media item for the collage views and loads its bitmap in the background. The start and
 * refresh methods submit a job from the media item to the activity's thread pool, and pass this
 * object as the listener. onFutureDone stores the result and gives it to the base class through
 * updateImage. When the bitmap is ready, onBitmapAvailable tells either the adapter or the
 * listener, whichever the constructor supplied. Callers can also install a bitmap directly with
 * setBitmap, and tag the item with a version.
 */
package com.sec.samsung.collage.view.image_manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.ui.AbstractDisplayItem;
import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.FutureListener;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.glview.GlBaseAdapter;

public class DisplayMediaItem extends AbstractDisplayItem implements FutureListener<Bitmap> {
    private static final String TAG = "DisplayMediaItem";

    private Future<Bitmap> mFuture;
    private OnBitmapAvailableListener mOnBitmapAvailableListener = null;
    private GlBaseAdapter mAdapter = null;
    private Bitmap mBitmap = null;
    public static long DEFAULT_VERSION = -1;
    /**
     * Callers set and read this stamp through setVersion and getVersion; nothing in this class
     * compares it.
     */
    public long mVersion = DEFAULT_VERSION;
    public int mIndex;
    private ThreadPool mThreadPool;
    public DisplayMediaItem(Context context, GlBaseAdapter adapter, MediaItem mediaItem,
                            int index) {
        super(mediaItem);
        mAdapter = adapter;
        mIndex = index;
        // The context must be a GalleryActivity, or this cast throws ClassCastException.
        mThreadPool = ((GalleryActivity) context).getThreadPool();
    }

    public DisplayMediaItem(Context context, OnBitmapAvailableListener listener, MediaItem mediaItem,
                            int index) {
        super(mediaItem);
        mOnBitmapAvailableListener = listener;
        mIndex = index;
        mThreadPool = ((GalleryActivity) context).getThreadPool();
    }

    @Override
    protected void startLoadBitmap() {
		// The request argument is passed through as given; the decoded result comes back to
		// onFutureDone.
		mFuture = mThreadPool.submit(
	                mMediaItem.requestImage(2), this);

    }

    @Override
    public void startRefreshBitmap() {
		// This replaces mFuture, so cancelLoadBitmap cancels only the most recent load or refresh.
		mFuture = mThreadPool.submit(mMediaItem.requestRefresh(0), this);
    }

    @Override
    protected void cancelLoadBitmap() {
        if (mFuture != null) {
            mFuture.cancel();
        }
    }

    @Override
    protected void onBitmapAvailable(Bitmap bitmap) {
        // Each constructor sets just one of the adapter and the listener, so these null checks
        // choose which one is told.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged(mIndex, 0);
        }

        if (mOnBitmapAvailableListener != null) {
            mOnBitmapAvailableListener.onBitmapAvailable(mIndex);
        }
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        return 0;
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        // The result may be null if the job failed or was cancelled; the cancelled flag goes with
        // it so the base class can tell the two apart.
        mBitmap = future.get();
        boolean isCancelled = future.isCancelled();
        updateImage(mBitmap, isCancelled);
    }

    public boolean isBitmapReady() {
                return (mBitmap != null);
    }
    
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap, or the one already held, is ignored; otherwise the old bitmap is
        // recycled, so nothing else may still draw it.
        if (bitmap != null && bitmap != mBitmap) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mBitmap = bitmap;
        }
    }

    public MediaItem getItem() {
        return mMediaItem;
    }

    public void setVersion(long version) {
        mVersion = version;
    }

    public long getVersion() {
        return mVersion;
    }

    public boolean refreshAvailable() {
        // With no media item there is nothing to refresh, so this reports false.
        return (mMediaItem == null)? false:mMediaItem.refreshAvailable();
    }

    public interface OnBitmapAvailableListener {
        void onBitmapAvailable(int index);
    }
}
