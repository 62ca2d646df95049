/*
 * Holds one indexed media item and loads its bitmap on the activity's thread pool, then reports
 * the index to an optional listener. startLoadBitmap submits the item's own image request, and
 * onFutureDone stores the result and hands it to the base class through updateImage. The class is
 * also a Job, so run can be executed as a job in its own right, building the same request and
 * running it on the calling thread.
 */
package com.sec.samsung.collage.view.image_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.ui.AbstractDisplayItem;
import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.FutureListener;
import com.sec.android.gallery3d.util.ThreadPool;

public class SingleImageItem extends AbstractDisplayItem implements
        FutureListener<Bitmap>, ThreadPool.Job<Bitmap> {
    private static final String TAG = "SingleImageItem";

    private Future<Bitmap> mFuture;

    private OnBitmapAvailableListener mOnBitmapAvailableListener = null;


    private Bitmap mBitmap = null;
    public int mIndex;
    private ThreadPool mThreadPool;
    public SingleImageItem(Context context, MediaItem mediaItem,
            int index, OnBitmapAvailableListener listener) {
        super(mediaItem);
        mIndex = index;
        // The context must be a GalleryActivity, or this cast throws ClassCastException.
        mThreadPool = ((GalleryActivity) context).getThreadPool();
        mOnBitmapAvailableListener = listener;

    }

    @Override
    protected void startLoadBitmap() {
                // The item's request job is submitted directly rather than this object's run; both
                // use the same request argument.
                mFuture = mThreadPool.submit(mMediaItem.requestImage(1), this);

    }

    @Override
    protected void cancelLoadBitmap() {
        if (mFuture != null) {
            mFuture.cancel();
        }
    }

    @Override
    protected void onBitmapAvailable(Bitmap bitmap) {
        // Only the index is reported; the listener reads the bitmap back through getBitmap.
        Log.d(TAG, "onBitmapAvailable =" + mIndex);
        if (mOnBitmapAvailableListener != null) {
            mOnBitmapAvailableListener.onBitmapAvailable(mIndex);
        }
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        return 0;
    }

    public interface OnBitmapAvailableListener {
        void onBitmapAvailable(int index);
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        ThreadPool.Job<Bitmap> job = mMediaItem.requestImage(1);
        // A new request job is built on each call and run synchronously under the caller's job
        // context, so cancellation follows that context.
        return job.run(jc);
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
	// The result may be null when the job was cancelled or failed, so isBitmapReady then stays
	// false.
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

    public MediaItem getItem() {
        return mMediaItem;
    }
    
    public int getIndex(){
    	return mIndex;
    }
    
}
