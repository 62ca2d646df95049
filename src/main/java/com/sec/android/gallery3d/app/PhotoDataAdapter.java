/*
 * Keeps the photo page's list of items and feeds the current item's images to the PhotoView.
 * resume registers for content changes and calls reload, which rereads the set, keeps the shown
 * item if it is still there, and calls updateCurrent or updateImages. Those cancel pending
 * decodes, trim the screen nail cache to the items around the current index and submit new
 * decodes. Decode results come back on pool threads and are posted to the main handler, which
 * drops them if the page was paused or the item changed. XIV full image decoders are handed in
 * through requestFullImage, which owns the last one it accepts.
 */
package com.sec.android.gallery3d.app;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.os.Looper;

import com.obrovio.agif.QuramAGIF;
import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.gallery3d.data.ContentListener;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.ui.TileImageViewAdapter;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.FutureListener;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The photo page's model over a media set: which item of the set is shown, and its image (a screen
 * nail first, then the full image as a region decoder) for the PhotoView. The items are read from
 * the set when the page resumes and again whenever the set's content changes; the images are
 * decoded on the thread pool and handed over on the main thread.
 */
public class PhotoDataAdapter extends TileImageViewAdapter implements DetailViewState.Model {
    private static final int TYPE_SCREENNAIL = 1;
    /**
     * With 2, index 5 keeps the nails of items 3 to 7, five at most.
     */
    private static final int CACHE_RANGE = 2; // screen nails kept on each side of the current item

    public interface DataListener {
        public void onPhotoChanged(int index, Path item);

        public void onPhotoAvailable(long version, boolean fullImage);

        public void onPhotoFailedToLoad();

        public void onLoadingStarted();

        public void onLoadingFinished();

        public void onFilmIndexChanged(int index);
    }

    public interface DataChangeListener {
        public void onDataChanged(MediaSet set);
    }

    private final GalleryActivity mActivity;
    private final PhotoView mPhotoView;
    private final MediaSet mSource;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decoded screen nails by item path; entries away from the current index are removed in
     * updateImages.
     */
    private final HashMap<Path, Bitmap> mScreenNails = new HashMap<Path, Bitmap>();
    /**
     * Futures submitted since the last cancelTasks; all are cancelled on a move or a pause.
     */
    private final ArrayList<Future<?>> mTasks = new ArrayList<Future<?>>();

    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    private Path mItemPath;
    private int mCurrentIndex;
    private long mGroupIndex;
    /**
     * -1 until the first reload, so that first read is not reported as a data change.
     */
    private long mSourceVersion = -1;
    private boolean mIsActive;
    /**
     * While set, newly decoded screen nails and region decoders are not shown over the broken
     * image.
     */
    private Bitmap mBrokenImage;
    private XIVBitmapRegionDecoder mXivDecoder;
    private DataListener mDataListener;
    private DataChangeListener mDataChangeListener;

    /**
     * Posts to the main thread, where all other state changes happen, and reloads only if the page
     * has not been paused meanwhile.
     */
    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsActive) reload();
                }
            });
        }
    };

    public PhotoDataAdapter(GalleryActivity activity, PhotoView view, MediaSet mediaSet, Path itemPath, int indexHint) {
        mActivity = activity;
        mPhotoView = view;
        mSource = mediaSet;
        mItemPath = itemPath;
        mCurrentIndex = indexHint;
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataChangeListener = listener;
    }

    /**
     * Only the items of this burst shot group are shown (0: all items).
     */
    public void setGroupIndex(long groupIndex) {
        mGroupIndex = groupIndex;
    }

    // ---- the set

    @Override
    public void resume() {
        mIsActive = true;
        // The listener is added before the first reload, so a change during or after it triggers
        // another one.
        mSource.addContentListener(mSourceListener);
        reload();
    }

    @Override
    public void pause() {
        mIsActive = false;
        mSource.removeContentListener(mSourceListener);
        // Decodes still finishing after this are dropped, because mIsActive is now false.
        cancelTasks();
    }

    @Override
    public void destroy() {
        // pause runs first, so results posted after destroy find the adapter inactive.
        pause();
        mScreenNails.clear();
        clear();
        // The XIV decoder accepted by requestFullImage is owned here and recycled only on
        // replacement or destroy.
        if (mXivDecoder != null) {
            mXivDecoder.recycle();
            mXivDecoder = null;
        }
    }

    private void reload() {
        if (mDataListener != null) mDataListener.onLoadingStarted();
        long version = mSource.reload();
        // A version different from the last read counts as a change, except on the first read.
        boolean changed = version != mSourceVersion && mSourceVersion != -1;
        mSourceVersion = version;
        ArrayList<MediaItem> all = mSource.getMediaItem(0, mSource.getMediaItemCount());
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        for (MediaItem item : all) {
            // Null items are skipped; with a group index set, only that burst group's items are
            // kept.
            if (item != null && (mGroupIndex == 0 || item.getGroupId() == mGroupIndex)) items.add(item);
        }
        mItems = items;
        int oldIndex = mCurrentIndex;
        // The index hint is tried first. If the shown path is gone, the old index is clamped into
        // the new list: index 5 in a list of 3 items becomes 2.
        int index = findIndex(mItemPath, mCurrentIndex);
        if (index < 0) index = Math.max(0, Math.min(mCurrentIndex, mItems.size() - 1));
        if (changed && mDataChangeListener != null) mDataChangeListener.onDataChanged(mSource);
        // An empty set clears the current item and its images.
        if (mItems.isEmpty()) {
            mCurrentIndex = 0;
            mItemPath = null;
            clear();
        } else if (index != oldIndex && mItemPath != null && mItemPath == mItems.get(index).getPath()) {
            // the same item moved in the set
            mCurrentIndex = index;
            // The same item at a new index: only the film strip hears of the move, and no
            // onPhotoChanged is sent.
            if (mDataListener != null) mDataListener.onFilmIndexChanged(index);
            updateImages();
        } else {
            // Otherwise the item at the index becomes current, which also covers a new item at the
            // same index.
            updateCurrent(index);
        }
        if (mDataListener != null) mDataListener.onLoadingFinished();
    }

    private int findIndex(Path path, int hint) {
        if (path == null) return -1;
        // Paths are compared with ==, so only the same Path object matches.
        if (hint >= 0 && hint < mItems.size() && mItems.get(hint).getPath() == path) return hint;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getPath() == path) return i;
        }
        return -1;
    }

    private void updateCurrent(int index) {
        // An index outside the list is ignored, so next on the last item and previous on the first
        // do nothing.
        if (index < 0 || index >= mItems.size()) return;
        mCurrentIndex = index;
        mItemPath = mItems.get(index).getPath();
        if (mDataListener != null) mDataListener.onPhotoChanged(index, mItemPath);
        updateImages();
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return getItemFromIndex(mCurrentIndex);
    }

    public MediaItem getItemFromIndex(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    // ---- moving

    @Override
    public void next() {
        updateCurrent(mCurrentIndex + 1);
    }

    @Override
    public void previous() {
        updateCurrent(mCurrentIndex - 1);
    }

    @Override
    public void jumpTo(int index) {
        if (index == mCurrentIndex) return;
        // past the last item the index still moves, and there is no current item there
        if (index >= mItems.size()) mCurrentIndex = index;
        updateCurrent(index);
    }

    public void updateCurrentIndex(int index) {
        jumpTo(index);
    }

    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
        mItemPath = path;
        mCurrentIndex = indexHint;
        // While paused, the path and index are only stored; resume's reload uses them.
        if (mIsActive) reload();
    }

    // ---- images

    @Override
    public int getImageRotation() {
        MediaItem item = getCurrentMediaItem();
        return item != null ? item.getRotation() : 0;
    }

    public int getCurrentCacheSize() {
        return mScreenNails.size();
    }

    /**
     * Shows the current item's screen nail when it is decoded, asks for the missing ones around
     * it, and drops those out of range.
     */
    private void updateImages() {
        // Pending decodes for the old position are cancelled first, and their posted results are
        // then dropped in onScreenNailLoaded.
        cancelTasks();
        MediaItem current = getCurrentMediaItem();
        mBrokenImage = null;
        clear();
        ArrayList<Path> keep = new ArrayList<Path>();
        for (int i = mCurrentIndex - CACHE_RANGE; i <= mCurrentIndex + CACHE_RANGE; i++) {
            MediaItem item = getItemFromIndex(i);
            if (item != null) keep.add(item.getPath());
        }
        // Removing keys through keySet removes the map entries: after a move from 5 to 6, the nail
        // of item 3 goes.
        mScreenNails.keySet().retainAll(keep);
        // A cached nail is shown at once; otherwise the current item's decode is submitted before
        // its neighbours'.
        if (current != null) {
            Bitmap nail = mScreenNails.get(current.getPath());
            if (nail != null) {
                showScreenNail(current, nail);
            } else {
                requestScreenNail(current);
            }
        }
        for (int i = mCurrentIndex - CACHE_RANGE; i <= mCurrentIndex + CACHE_RANGE; i++) {
            MediaItem item = getItemFromIndex(i);
            if (item != null && i != mCurrentIndex && !mScreenNails.containsKey(item.getPath())) {
                requestScreenNail(item);
            }
        }
        mPhotoView.notifyImageInvalidated(0);
    }

    private void showScreenNail(MediaItem item, Bitmap nail) {
        // The item's own size is passed when known, so the nail is laid out at full image size;
        // the nail's size is the fallback for items reporting 0.
        setBackupImage(nail, item.getWidth() > 0 ? item.getWidth() : nail.getWidth(),
                item.getHeight() > 0 ? item.getHeight() : nail.getHeight());
        mPhotoView.notifyImageInvalidated(0);
        if (mDataListener != null) mDataListener.onPhotoAvailable(item.getDataVersion(), false);
        // The region decoder is requested only after a screen nail is on screen.
        requestLargeImage(item);
    }

    private void requestScreenNail(final MediaItem item) {
        ThreadPool pool = mActivity.getThreadPool();
        if (pool == null) return;
        // The job runs on the pool, and its result is handed to the main thread, where the
        // adapter's state is read.
        mTasks.add(pool.submit(item.requestImage(TYPE_SCREENNAIL), new FutureListener<Bitmap>() {
            @Override
            public void onFutureDone(final Future<Bitmap> future) {
                final Bitmap bitmap = future.isCancelled() ? null : future.get();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onScreenNailLoaded(item, bitmap, future.isCancelled());
                    }
                });
            }
        }));
    }

    private void onScreenNailLoaded(MediaItem item, Bitmap bitmap, boolean cancelled) {
        // A cancelled decode, or one finishing after pause, is dropped without caching.
        if (cancelled || !mIsActive) return;
        // Compared by reference with the item that is current now, which may have changed since
        // the request.
        boolean isCurrent = item == getCurrentMediaItem();
        if (bitmap == null) {
            // Only a failure of the shown item is reported; a neighbour's failure is silent.
            if (isCurrent && mDataListener != null) mDataListener.onPhotoFailedToLoad();
            return;
        }
        // Neighbours' nails are cached too, so moving to one of them shows an image without
        // waiting.
        mScreenNails.put(item.getPath(), bitmap);
        if (isCurrent && mBrokenImage == null) showScreenNail(item, bitmap);
    }

    private void requestLargeImage(final MediaItem item) {
        ThreadPool pool = mActivity.getThreadPool();
        // Items without SUPPORT_FULL_IMAGE in their operations keep only the screen nail.
        if (pool == null || (item.getSupportedOperations() & MediaItem.SUPPORT_FULL_IMAGE) == 0) return;
        mTasks.add(pool.submit(item.requestLargeImage(), new FutureListener<BitmapRegionDecoder>() {
            @Override
            public void onFutureDone(Future<BitmapRegionDecoder> future) {
                final BitmapRegionDecoder decoder = future.isCancelled() ? null : future.get();
                if (decoder == null) return;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A decoder that is no longer wanted is recycled here, since nothing else
                        // holds it; this happens when the item changed, the page paused or a
                        // broken image is shown.
                        if (item != getCurrentMediaItem() || !mIsActive || mBrokenImage != null) {
                            decoder.recycle();
                            return;
                        }
                        setRegionDecoder(decoder);
                        mPhotoView.notifyImageInvalidated(0);
                        if (mDataListener != null) mDataListener.onPhotoAvailable(item.getDataVersion(), true);
                    }
                });
            }
        }));
    }

    /**
     * With the XIV large thumbnail not in use, the full image of the current item is decoded the
     * plain way.
     */
    public void imagefetchForNotUseXivLargeThumbnail() {
        // Starts the plain region decode for the current item directly, without waiting for a
        // screen nail.
        MediaItem item = getCurrentMediaItem();
        if (item != null) requestLargeImage(item);
    }

    private void cancelTasks() {
        for (Future<?> task : mTasks) task.cancel();
        // The list is emptied so it tracks only the tasks of the next round.
        mTasks.clear();
    }

    @Override
    public void updateBrokenImage(Bitmap broken) {
        MediaItem item = getCurrentMediaItem();
        if (item == null || broken == null) return;
        // Kept until resetBrokenImage or the next updateImages, and blocks later nails and
        // decoders from replacing it.
        mBrokenImage = broken;
        setBackupImage(broken, broken.getWidth(), broken.getHeight());
        mPhotoView.notifyImageInvalidated(0);
    }

    public void resetBrokenImage() {
        mBrokenImage = null;
        MediaItem item = getCurrentMediaItem();
        // The cached nail is dropped so the current item is decoded again.
        if (item != null) mScreenNails.remove(item.getPath());
        updateImages();
    }

    @Override
    public void onAgifPlayRequests() {
        QuramAGIF agif = mActivity.getQuramAGIF();
        // Nothing happens when the activity has no QuramAGIF.
        if (agif != null) agif.getQURAMWINKUTIL().updateAGIF(this, mPhotoView);
    }

    // ---- the XIV viewer's full images

    /**
     * Reports on the main thread whether the full image decoded for the item at index arrived
     * while it is still shown.
     */
    public FutureListener<XIVBitmapRegionDecoder> getFullImageListenerForXIV(final MediaItem item, final int index) {
        return new FutureListener<XIVBitmapRegionDecoder>() {
            @Override
            public void onFutureDone(Future<XIVBitmapRegionDecoder> future) {
                // Reads the result on the pool thread and only notifies the view; the decoder
                // itself is taken through requestFullImage.
                final XIVBitmapRegionDecoder decoder = future.isCancelled() ? null : future.get();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notifies only if the item still sits at index and index is still the
                        // current one.
                        if (decoder != null && item == getItemFromIndex(index) && index == mCurrentIndex) {
                            mPhotoView.notifyImageInvalidated(0);
                            if (mDataListener != null) mDataListener.onPhotoAvailable(item.getDataVersion(), true);
                        }
                    }
                });
            }
        };
    }

    /**
     * Takes the decoder as the full image of the item at index when that is the item shown.
     */
    public boolean requestFullImage(int index, XIVBitmapRegionDecoder decoder) {
        // Refused when there is no decoder, or when the index is not the current one or has no
        // item.
        if (decoder == null || index != mCurrentIndex || getItemFromIndex(index) == null) return false;
        // A different decoder held before is recycled; giving the same one twice keeps it.
        if (mXivDecoder != null && mXivDecoder != decoder) mXivDecoder.recycle();
        mXivDecoder = decoder;
        return true;
    }

    /**
     * As requestFullImage(int, decoder), from a job: the decoder is given back when taken, else
     * recycled and null returned.
     */
    public XIVBitmapRegionDecoder requestFullImage(ThreadPool.JobContext jc, int index, XIVBitmapRegionDecoder decoder) {
        // A cancelled job or a refused decoder is recycled here, so the caller never has to.
        if (jc.isCancelled() || !requestFullImage(index, decoder)) {
            if (decoder != null) decoder.recycle();
            return null;
        }
        return decoder;
    }
}
