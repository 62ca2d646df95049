/*
 * Keeps a fixed-size ring cache of DisplayMediaItem thumbnails for a GL grid adapter, indexed by
 * slot position modulo the cache size. The adapter reports which slots are on screen through the
 * model listener; the proxy centres a content window of at most cache-size slots around that
 * active window, frees slots that leave it and creates entries for slots that enter it. Image
 * requests go first to the active slots; each finished bitmap decrements a counter, and when the
 * active count reaches zero the remaining content slots are requested outward from the active
 * range. setCacheSize must run before any window or slot call, since every lookup divides by the
 * cache length, and setAdapter must run before the adapter callbacks. resume and pause switch
 * loading on and off.
 */
package com.sec.samsung.collage.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ListView;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.samsung.collage.glview.GlBaseAdapter;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.view.adapter.AbstractGlBaseAdapter;
import com.sec.samsung.collage.view.image_manager.DisplayMediaItem;

import org.puremvc.java.patterns.proxy.Proxy;

public class ThumbnailProxy extends Proxy {
    private static final String TAG = "ThumbnailProxy";
    private int mCacheSize;
    /**
     * Ring buffer: slot i lives at i % length, so two slots one cache length apart share an entry;
     * each entry's mIndex records which slot it currently holds.
     */
    private DisplayMediaItem[] mDisplayMediaItems;
    private GlBaseAdapter mAdapter;
    private Context mContext;
    private boolean mIsActive = false;
    private int mSize;
    /**
     * Number of active-window requests still in flight; it reaching zero is what starts loading of
     * the non-active content slots.
     */
    private int mActiveRequestCount = 0;
    private int mNonActiveRequestCount = 0;
    /**
     * Active window is [mActiveStart, mActiveEnd) and content window is [mContentStart,
     * mContentEnd), both end-exclusive; the active window always lies inside the content window
     * when set here.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    private int mContentStart = 0;
    private int mContentEnd = 0;
    private int mScrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
    private WindowContentChangedListener mWindowContentChangedListener;

    public interface WindowContentChangedListener {
        public void onWindowContentChanged(int indexTo);

        public void onSizeChanged(int size);

    }

    private final AbstractGlBaseAdapter.ModelListener mModelListener = new AbstractGlBaseAdapter.ModelListener() {

        @Override
        public Bitmap getBitmap(int position) {
            // The entry is returned only if it is ready and still holds this position; with a
            // cache of 32, position 40 maps to entry 8, which may still hold slot 8, so null is
            // returned then.
            DisplayMediaItem displayMediaItem = mDisplayMediaItems[position
                    % mDisplayMediaItems.length];
            if (displayMediaItem != null && displayMediaItem.isBitmapReady()
                    && position == displayMediaItem.mIndex) {
                return displayMediaItem.getBitmap();
            }
            return null;

        }

        @Override
        public void setActiveWindow(int start, int end) {
            if (!mIsActive)
                return;

            if (end == -1) {
                mContentStart = 0;
                mContentEnd = 0;
                mActiveStart = 0;
                mActiveEnd = 0;
                return;
            }
            end += 1;
            if (start == end)
                return;

            // Centres the content window on the active window, clamped to the list. Example: cache
            // 32, mSize 100, start 50, end 59: end becomes 60, centre 55, 55 - 16 = 39, so content
            // is [39, 71). With start 10, end 19 the raw start is -1, clamped to 0, giving [0,
            // 32).
            int contentStart = Utils.clamp((start + end) / 2
                    - mDisplayMediaItems.length / 2, 0,
                    Math.max(0, mSize - mDisplayMediaItems.length));
            int contentEnd = Math.min(mDisplayMediaItems.length + contentStart,
                    mSize);
            // An active window wider than the cache cannot fit in the content window, so the call
            // is ignored and the old windows stay.
            if (start < contentStart || end > contentEnd)
                return;
            mActiveStart = start;
            mActiveEnd = end;
            setContentWindow(contentStart, contentEnd);
            if (mIsActive) {
                updateAllImageRequests();
            }
        }

        @Override
        public void onWindowContentChanged(int index) {

            // The outside listener hears of every change while active; the adapter refresh and
            // reload below happen only for slots held in the content window.
            if (mWindowContentChangedListener != null && mIsActive) {
                mWindowContentChangedListener.onWindowContentChanged(index);
            }
            if (index >= mContentStart && index < mContentEnd && mIsActive) {
                mAdapter.notifyDataSetChanged(index, 0);
                updateSlotContent(index);
            }

        }

        @Override
        public void onSizeChanged(int size) {
            // The size is recorded even while paused, so the next setActiveWindow clamps against
            // the current count.
            mSize = size;
            if (mWindowContentChangedListener != null && mIsActive) {
                mWindowContentChangedListener.onSizeChanged(size);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void resetContentWindow() {
            // Clears both windows and the active request count but leaves cached entries in place;
            // resetAllThumbnails is what releases them.
            mContentStart = 0;
            mContentEnd = 0;
            mActiveStart = 0;
            mActiveEnd = 0;
            mActiveRequestCount = 0;
        }

        @Override
        public void resetAllThumbnails() {
            if (mDisplayMediaItems != null) {
                for (int i = 0; i < mDisplayMediaItems.length; i++) {
                    if (mDisplayMediaItems[i] != null) {
                        // Cancels before recycling so no pending load completes into a recycled
                        // entry, then clears the slot so later lookups see it as empty.
                        mDisplayMediaItems[i].cancelImageRequest();
                        mDisplayMediaItems[i].recycle();
                        mDisplayMediaItems[i] = null;
                    }
                }
            }

        }
    };

    /**
     * Called when a requested bitmap arrives. Counters are changed under the GL render lock,
     * because the same counters are changed from calls the GL side makes; the cast means the
     * context must be a GalleryActivity.
     */
    private final DisplayMediaItem.OnBitmapAvailableListener mListenerBitmap = new DisplayMediaItem.OnBitmapAvailableListener() {

        @Override
        public void onBitmapAvailable(int index) {
            GlRootView root = ((GalleryActivity) mContext).getGlRootView();
            if (root != null) {
                root.lockRenderThread();
                // Active requests are counted down first; when the last one lands, loading moves
                // on to the surrounding non-active slots.
                if (mActiveRequestCount > 0) {
                    --mActiveRequestCount;
                    if (mActiveRequestCount == 0) {
                        requestNonactiveImages();
                    }
                } else if (mNonActiveRequestCount > 0) {
                    --mNonActiveRequestCount;
                    if (mNonActiveRequestCount == 0) {
                        checkStartUpdateImages();
                    }
                }
                root.unlockRenderThread();
                // The adapter is told after the lock is released, and only when a root view
                // exists.
                mAdapter.notifyDataSetChanged(index, 0);
            }
        }
    };

    public ThumbnailProxy(String proxyName, Context context) {
        super(proxyName);
        this.mContext = context;
    }

    public GlBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setAdapter(GlBaseAdapter adapter) {
        mAdapter = adapter;
        // Takes the initial size from the adapter and registers the model listener, so adapter
        // window and content callbacks arrive here from now on.
        mSize = mAdapter.getCount();
        ((AbstractGlBaseAdapter)adapter).setModelListener(mModelListener);
    }

    public void setEnableVideoWall() {
    }

    public void setCacheSize(int cacheSize) {
        // Existing entries are cancelled and recycled before the array is replaced, because
        // nothing else refers to them afterwards.
        resetAllThumbnails();

        mCacheSize = cacheSize;
        mDisplayMediaItems = new DisplayMediaItem[mCacheSize];
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public void resetContentWindow() {
        mModelListener.resetContentWindow();
    }

    public Bitmap getBitmap(int position) {
        return mModelListener.getBitmap(position);
    }

    public void setActiveWindow(int start, int end) {
        // The proxy-side entry point; the adapter calls the listener directly, bypassing this.
        cancelUpdateImages();
        mModelListener.setActiveWindow(start, end);
    }

    public void setWindowContentChangedListener(
            WindowContentChangedListener windowContentChangedListener) {
        this.mWindowContentChangedListener = windowContentChangedListener;
    }

    public void resetAllThumbnails() {
        mModelListener.resetAllThumbnails();
    }

    public void replaceChangedSlot(int index) {
        prepareSlotContent(index);
    }

    public boolean isActiveSlot(int slotIndex) {
        return (slotIndex >= mActiveStart && slotIndex < mActiveEnd);
    }

    /**
     * Called when a slot's media changes. If the cached entry already has the item's data version,
     * only a redraw is needed; otherwise a new entry replaces it.
     */
    private void updateSlotContent(int slotIndex) {
        boolean topPrioritySlot = isActiveSlot(slotIndex);

        MediaItem item = (MediaItem) mAdapter.getItem(slotIndex);
        DisplayMediaItem data[] = mDisplayMediaItems;
        int index = slotIndex % data.length;
        DisplayMediaItem original = data[index];

        if (item != null && original != null
                && original.getVersion() != DisplayMediaItem.DEFAULT_VERSION
                && (item.getDataVersion() == original.getVersion())) {
            mAdapter.notifyDataSetChanged(slotIndex, 0);
            return;
        }

        DisplayMediaItem update = new DisplayMediaItem(mContext, mListenerBitmap, item, slotIndex);
        if (item != null && update != null) {
            update.setVersion(item.getDataVersion());
        }
        data[index] = update;

        // If the replaced entry was an active slot still loading, its pending count is dropped
        // here, since its completion would now belong to the discarded entry.
        if (original != null) {
            if (topPrioritySlot && original.isRequestInProgress()) {
                --mActiveRequestCount;
            }
            original.recycle();
        }

        // The first new active request cancels non-active loading so active slots load first; a
        // non-active slot is only requested when no active request is pending.
        if (topPrioritySlot) {
            if (mActiveRequestCount == 0) {
                cancelNonactiveImages();
            }
            ++mActiveRequestCount;
            update.requestImage();
        } else if (mActiveRequestCount == 0) {
            update.requestImage();
        }
    }

    private void updateAllImageRequests() {
        // Recounts from scratch: only entries whose request is still in progress after
        // requestImage count, so already-loaded slots do not hold up the non-active pass.
        mActiveRequestCount = 0;
        DisplayMediaItem[] data = mDisplayMediaItems;
        for (int i = mActiveStart, n = mActiveEnd; i < n; ++i) {
            DisplayMediaItem item = data[i % data.length];
            if (item != null) {
                item.requestImage();
                if (item.isRequestInProgress()) {
                    ++mActiveRequestCount;
                }
            }
        }

        if (mActiveRequestCount == 0) {
            requestNonactiveImages();
        } else {
            cancelNonactiveImages();
        }
    }

    private void requestSlotImage(int slotIndex) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd)
            return;
        DisplayMediaItem item = mDisplayMediaItems[slotIndex
                % mDisplayMediaItems.length];
        if (item == null) {
            Log.w(TAG, "failed to request slot image. display media item is null : "
                    + slotIndex % mDisplayMediaItems.length);
            return;
        }
        item.requestImage();
        if (item.isRequestInProgress()) {
            ++mNonActiveRequestCount;
        }
    }

    /**
     * Requests slots alternately just after and just before the active window, nearest first.
     * Example: content [0, 32), active [10, 20): range is max(12, 10) = 12, so slots 20, 9, 21, 8
     * and so on are asked for; indices outside the content window, such as -2, are skipped by
     * requestSlotImage.
     */
    private void requestNonactiveImages() {
        int range = Math.max(mContentEnd - mActiveEnd, mActiveStart
                - mContentStart);
        mNonActiveRequestCount = 0;
        for (int i = 0; i < range; ++i) {
            requestSlotImage(mActiveEnd + i);
            requestSlotImage(mActiveStart - 1 - i);
        }

        // When nothing had to be loaded, no bitmap callback will arrive, so the follow-up check is
        // run directly.
        if (mNonActiveRequestCount == 0) {
            checkStartUpdateImages();
        }
    }

    private void cancelUpdateImages() {
    }

    private void checkStartUpdateImages() {
        if (mActiveRequestCount == 0 && mNonActiveRequestCount == 0) {
            if (mScrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE) {
            }
        }
    }

    public void cancelSlotImage(int slotIndex) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd)
            return;
        DisplayMediaItem item = mDisplayMediaItems[slotIndex
                % mDisplayMediaItems.length];
        if (item == null)
            return;
        item.cancelImageRequest();
    }

    private void cancelNonactiveImages() {
        int range = Math.max(mContentEnd - mActiveEnd, mActiveStart
                - mContentStart);
        for (int i = 0; i < range; ++i) {
            cancelSlotImage(mActiveEnd + i);
            cancelSlotImage(mActiveStart - 1 - i);
        }
    }

    /**
     * An unchanged window does nothing; while paused only the bounds and the adapter window are
     * updated, and entries are created on resume.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd)
            return;
        if (!mIsActive) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
            mAdapter.setActiveWindow(contentStart, contentEnd);
            return;
        }

        // Disjoint windows free every old slot; overlapping ones free only the slots leaving and
        // prepare only those entering. Freeing always comes first because a leaving slot and an
        // entering slot can share a ring entry: with a cache of 32, slot 0 and slot 32 both use
        // entry 0, and freeing after preparing would discard the new entry.
        if (contentStart >= mContentEnd || mContentStart >= contentEnd) {
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            mAdapter.setActiveWindow(contentStart, contentEnd);
            for (int i = contentStart; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        } else {
            for (int i = mContentStart; i < contentStart; ++i) {
                freeSlotContent(i);
            }
            for (int i = contentEnd, n = mContentEnd; i < n; ++i) {
                freeSlotContent(i);
            }
            mAdapter.setActiveWindow(contentStart, contentEnd);
            for (int i = contentStart, n = mContentStart; i < n; ++i) {
                prepareSlotContent(i);
            }
            for (int i = mContentEnd; i < contentEnd; ++i) {
                prepareSlotContent(i);
            }
        }
        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }

    /**
     * Keeps the cached entry only when it already shows this slot with a bitmap and the same media
     * item; otherwise it builds a new entry. No image is requested here; requests come from
     * updateAllImageRequests or requestNonactiveImages.
     */
    private void prepareSlotContent(int slotIndex) {
        MediaItem mediaItem = (MediaItem) mAdapter.getItem(slotIndex);
        int index = slotIndex % mDisplayMediaItems.length;
        if (mDisplayMediaItems[index] == null
                || getBitmap(slotIndex) == null
                || isEqual(mediaItem, mDisplayMediaItems[index].getItem()) == false) {
            DisplayMediaItem original = mDisplayMediaItems[index];
            if (original != null) {
                original.recycle();
            }
            mDisplayMediaItems[index] = new DisplayMediaItem(mContext,
                    mListenerBitmap, mediaItem, slotIndex);
        } else {
            mDisplayMediaItems[index].mIndex = slotIndex;
        }

    }

    /**
     * Counts as equal only for the same non-null instance with matching data version; a DRM file
     * without valid rights is treated as changed, so its entry is rebuilt.
     */
    private boolean isEqual(MediaItem mediaItem1, MediaItem mediaItem2) {
        if (mediaItem1 == null && mediaItem2 == null) {
            return false;
        }

        if (mediaItem1 == mediaItem2) {
            String filePath = mediaItem1.getFilePath();
            ImageDRMUtil drmUtil = ((GalleryApp) mContext
                    .getApplicationContext()).getDrmUtil();
            if (drmUtil != null && drmUtil.isDrm(filePath)) {
                if (!drmUtil.isValidRights(filePath)) {
                    return false;
                }
            }
            if (mediaItem1.getDataVersion() == mediaItem2.getDataVersion()) {
                return true;
            }
        }

        return false;
    }

    public void freeSlotContent(int slotIndex) {
        DisplayMediaItem data[] = mDisplayMediaItems;
        int index = slotIndex % data.length;
        DisplayMediaItem original = data[index];
        if (original != null) {
            original.recycle();
            data[index] = null;
        }
    }

    public void resume() {
        // Loading is turned on before the slots are prepared, and the whole preparation and
        // request pass runs under the render lock.
        mIsActive = true;
        ((GalleryActivity) mContext).getGlRootView().lockRenderThread();
        // need to prepare the slot image
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            prepareSlotContent(i);
        }
        updateAllImageRequests();
        ((GalleryActivity) mContext).getGlRootView().unlockRenderThread();
    }

    public synchronized void pause() {
        // Clearing the flag first makes the model listener callbacks ignore window and content
        // changes from here on; entries stay cached for resume.
        mIsActive = false;
        // cancel pending image requests of the content window
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            cancelSlotImage(i);
        }
    }

    public synchronized void stop() {
        Log.d(TAG, "stop()");
        // Releases every cached entry and drops the outside listener, so no window events are
        // forwarded after stopping.
        resetAllThumbnails();
        mWindowContentChangedListener = null;
    }

    public void setCurrentScrollState(int scrollState) {
        mScrollState = scrollState;
        if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
            checkStartUpdateImages();
        } else {
            cancelUpdateImages();
        }
    }

    /**
     * Only items inside the content window that are LocalImage instances reload their face
     * rectangles; null items are skipped.
     */
    public void reloadRectOfAllFaces() {
        for (int i = mContentStart; i < mContentEnd; ++i) {
            MediaItem mediaItemOfImage = (MediaItem) mAdapter.getItem(i);
            if (mediaItemOfImage == null) {
                continue;
            }
            if (mediaItemOfImage instanceof LocalImage) {
                ((LocalImage) mediaItemOfImage).loadRectOfAllFaces();
            }
        }
    }
}
