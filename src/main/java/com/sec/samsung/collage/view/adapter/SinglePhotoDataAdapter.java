/*
 * Loads one item in two steps for the photo view. resume submits a screen-nail request to the
 * activity's thread pool; its result is posted to the main thread and stored as the backup image.
 * When the item supports a full image, a region-decoder request follows, and its result is also
 * applied on the main thread. mTask holds the latest submitted job so pause can cancel it, and
 * each main-thread step rechecks mTask and mBroken to drop results that arrive after pause or
 * after a broken image. The navigation methods do nothing because there is only one item.
 */
package com.sec.samsung.collage.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.os.Looper;

import com.obrovio.agif.QuramAGIF;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.ui.TileImageViewAdapter;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.FutureListener;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.view.detailview.DetailViewState;

/**
 * The photo page's model for one item opened without a set: its screen nail, then its full image
 * as a region decoder, decoded on the thread pool while the page is active.
 */
public class SinglePhotoDataAdapter extends TileImageViewAdapter implements DetailViewState.Model {
    private static final int TYPE_SCREENNAIL = 1;

    private final GalleryActivity mActivity;
    private final PhotoView mPhotoView;
    private final MediaItem mItem;
    /**
     * Thread-pool callbacks run off the main thread, so every change to the adapter and view is
     * posted through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Future<?> mTask;
    /**
     * Set by updateBrokenImage. From then on resume submits nothing and pending results are thrown
     * away.
     */
    private boolean mBroken;

    public SinglePhotoDataAdapter(GalleryActivity activity, PhotoView view, MediaItem item) {
        mActivity = activity;
        mPhotoView = view;
        mItem = item;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return mItem;
    }

    @Override
    public boolean isEmpty() {
        return mItem == null;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
        // one item only
    }

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    @Override
    public void jumpTo(int index) {
    }

    @Override
    public void resume() {
        // mTask stays non-null after a load finishes, so a second resume reloads nothing until
        // pause has cleared it.
        if (mTask != null || mBroken) return;
        ThreadPool pool = mActivity.getThreadPool();
        mTask = pool.submit(mItem.requestImage(TYPE_SCREENNAIL), new FutureListener<Bitmap>() {
            @Override
            public void onFutureDone(Future<Bitmap> future) {
                // A cancelled job or a null result ends the step with no change to the image.
                final Bitmap bitmap = future.isCancelled() ? null : future.get();
                if (bitmap == null) return;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onScreenNailLoaded(bitmap);
                    }
                });
            }
        });
    }

    private void onScreenNailLoaded(Bitmap bitmap) {
        // Runs on the main thread. A pause between the decode and this post has set mTask to null,
        // so the bitmap is ignored.
        if (mBroken || mTask == null) return;
        // The item's own size wins over the bitmap's, so the backup image is laid out at
        // full-image scale. For example, an item of 4000 x 3000 with a 1024 x 768 screen nail is
        // set as 4000 x 3000. The bitmap size is used only when the item reports 0 or less.
        int w = mItem.getWidth() > 0 ? mItem.getWidth() : bitmap.getWidth();
        int h = mItem.getHeight() > 0 ? mItem.getHeight() : bitmap.getHeight();
        setBackupImage(bitmap, w, h);
        mPhotoView.notifyImageInvalidated(0);
        // Items without SUPPORT_FULL_IMAGE stop at the screen nail.
        if ((mItem.getSupportedOperations() & MediaObject.SUPPORT_FULL_IMAGE) == 0) return;
        // Replacing mTask lets pause cancel this second job too.
        mTask = mActivity.getThreadPool().submit(mItem.requestLargeImage(), new FutureListener<BitmapRegionDecoder>() {
            @Override
            public void onFutureDone(Future<BitmapRegionDecoder> future) {
                final BitmapRegionDecoder decoder = future.isCancelled() ? null : future.get();
                if (decoder == null) return;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTask == null || mBroken) {
                            // A decoder that arrives after pause or a broken image is recycled
                            // here, since nothing else holds it.
                            decoder.recycle();
                            return;
                        }
                        setRegionDecoder(decoder);
                        mPhotoView.notifyImageInvalidated(0);
                    }
                });
            }
        });
    }

    @Override
    public void pause() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    @Override
    public void destroy() {
        // Cancelling first means no pending callback can set an image after the base adapter is
        // cleared.
        pause();
        clear();
    }

    @Override
    public void updateBrokenImage(Bitmap broken) {
        // A null bitmap leaves the adapter unchanged and not marked broken.
        if (broken == null) return;
        mBroken = true;
        // Pause cancels any load in flight so it cannot replace the broken image, and mBroken,
        // already set, makes later resume calls do nothing.
        pause();
        setBackupImage(broken, broken.getWidth(), broken.getHeight());
        mPhotoView.notifyImageInvalidated(0);
    }

    @Override
    public void onAgifPlayRequests() {
        QuramAGIF agif = mActivity.getQuramAGIF();
        if (agif != null) agif.getQURAMWINKUTIL().updateAGIF(this, mPhotoView);
    }

    @Override
    public int getImageRotation() {
        return mItem.getRotation();
    }
}
