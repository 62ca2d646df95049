/*
 * Loads a large bitmap of one media item for the slideshow activity. startLoadBitmap submits a
 * LargeThumbnailJob to the activity's thread pool. That job tries to decode the item's file
 * directly and falls back to the item's own image request. onFutureDone stores the result and
 * passes it, with its cancelled flag, to the base class through updateImage. Unlike the other
 * display items, onBitmapAvailable only logs and notifies nobody.
 */
package com.sec.samsung.collage.view.image_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sec.android.gallery3d.data.DecodeUtils;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.ui.AbstractDisplayItem;
import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.FutureListener;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.app.slideshow.SASlideShowActivity;

public class SlideImageItem extends AbstractDisplayItem implements
        FutureListener<Bitmap>, ThreadPool.Job<Bitmap> {
    private static final String TAG = SlideImageItem.class.getSimpleName();

    private Future<Bitmap> mFuture;
    private Bitmap mBitmap = null;
    private int mIndex;
    private ThreadPool mThreadPool;

    public SlideImageItem(Context context, MediaItem mediaItem,
            int index) {
        super(mediaItem);
        mIndex = index;
        // The context must be an SASlideShowActivity, or this cast throws ClassCastException.
        mThreadPool = ((SASlideShowActivity) context).getThreadPool();
    }

    @Override
    protected void startLoadBitmap() {
        // The nested job is used here, not this object's run, so a slideshow load first tries the
        // file decode.
        mFuture = mThreadPool.submit(new LargeThumbnailJob(mMediaItem), this);
    }


    @Override
    protected void cancelLoadBitmap() {
        if (mFuture != null) {
            mFuture.cancel();
        }
    }

    @Override
    protected void onBitmapAvailable(Bitmap bitmap) {
        // Nothing outside is told; callers must poll isBitmapReady or getBitmap.
        Log.d(TAG, "onBitmapAvailable =" + mIndex);
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        return 0;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        ThreadPool.Job<Bitmap> job = mMediaItem.requestImage(1);
        // When the whole item is run as a job, this skips the file decode and runs the item's
        // image request on the calling thread.
        return job.run(jc);
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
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

    /**
     * Static, so it keeps no reference to the display item, only to the media item it decodes.
     */
    private static class LargeThumbnailJob implements ThreadPool.Job<Bitmap> {
        /**
         * This is passed to DecodeUtils.requestDecode as the target size of the file decode.
         */
        private static final int SLIDESHOW_IMAGE_SIZE = 1024;
        private MediaItem mItem;

        public LargeThumbnailJob(MediaItem item) {
            mItem = item;
        }
        
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // A job cancelled before it starts, or with no item, returns null without touching the
            // file.
            if (jc.isCancelled() || mItem == null) return null;
            Bitmap bitmap = null;
            // try to decode from the file
            String path = mItem.getFilePath();
            if (path != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This asks for a full 32-bit colour bitmap from the file decode.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A decode failure or cancellation can leave this null, which sends control to the
                // fallback below.
                bitmap = DecodeUtils.requestDecode(jc, path, options, SLIDESHOW_IMAGE_SIZE);
            }

            // can not decode the file, then fall back to the item's image
            if (bitmap == null) {
                // This fallback also covers items with no file path, where the decode above never
                // ran.
                bitmap = mItem.requestImage(1).run(jc);
            }
            return bitmap;
        }
    }
}
