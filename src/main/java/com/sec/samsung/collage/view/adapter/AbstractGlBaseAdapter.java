/*
 * Base adapter that keeps a sliding cache of up to 1000 MediaObjects for a GL view, storing item i
 * in slot i modulo the cache length, and reloads it on a background thread. setActiveWindow
 * recenters the cached content window around the visible range, clears slots that fall out of it
 * and calls reloadData. reloadData starts a ReloadTask thread or marks the running one dirty; the
 * thread calls onLoadData until it reports completion and then waits for the next dirty signal.
 * Loading start and finish notices and callables passed to executeAndWait run on the main looper
 * through a SynchronizedHandler tied to the GL root, and onPause stops the thread and detaches the
 * listeners that onResume attaches.
 */
package com.sec.samsung.collage.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.LoadingListener;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.ContentListener;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.ui.SynchronizedHandler;
import com.sec.samsung.collage.glview.GlBaseAdapter;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class AbstractGlBaseAdapter extends GlBaseAdapter {

    protected static final int INDEX_NONE = -1;

    protected static final int RES_ID_FRAME = 1;
    protected static final int RES_ID_ALBUM_LABEL = 2;
    protected static final int RES_ID_TAG_LABEL = 1;

    protected static final int RES_ID_PLAY = 3;
    protected static final int RES_ID_CHECKMARK = 4;
    protected static final int RES_ID_FOCUS_BOX = 5;
    protected static final int RES_ID_DELETE = 6;
    protected static final int RES_ID_UNKNOWN = 7;
    protected static final int RES_ID_BEST_SHOT = 8;

    protected static final int RES_ID_DRAG_CNT = 9;
    protected static final int RES_ID_DRAG_CNT_BG = 10;
    protected static final int RES_ID_DRAG_TEXT = 11;
    protected static final int RES_ID_HERE_TEXT = 12;
    protected static final int RES_ID_BITMAP = 13;
    protected static final int RES_ID_SOURCE_ICON = 14;
    protected static final int RES_ID_IMAGE_NOTE = 15;
    protected static final int RES_ID_SELECT_CNT = 16;
    protected static final int RES_ID_SELECT_CNT_BG = 17;
    protected static final int RES_ID_DATE_LABEL = 18;
    protected static final int RES_ID_DATE_LABEL_TEXT = 19;
    protected static final int RES_ID_PARORAMA_ICON = 20;
    protected static final int RES_ID_ADD_ICON = 21;
    protected static final int RES_ID_SOUNDSCENE_ICON = 22;
    protected static final int RES_ID_3DPANORAMA_ICON = 23;
    protected static final int RES_ID_BURSTSHOT_ICON = 24;
    protected static final int RES_ID_NEW_ICON = 25;

    protected static final int RES_ID_PICMOTION_ICON = 41;

    /**
     * Length of the slot arrays and so the widest span the content window can cover.
     */
    public static final int DATA_CACHE_SIZE = 1000;

    /**
     * A focus index for a header that setFocusedIndex stores with no media and getFocusedIndex
     * returns unchanged.
     */
    public static final int NEWALBUM_HEADER_ID = -100;

    protected static final int MSG_LOAD_START = 1;
    protected static final int MSG_LOAD_FINISH = 2;
    protected static final int MSG_RUN_OBJECT = 3;

    /**
     * Even when the visible range is already covered, a recomputed content start must move by more
     * than this to shift the window.
     */
    protected static final int MIN_LOAD_COUNT = 4;
    protected static final int MAX_LOAD_COUNT = 64;

    public interface ModelListener {
        public void onSizeChanged(int size);

        public void onWindowContentChanged(int index);

        public void resetContentWindow();

        public void resetAllThumbnails();

        public void setActiveWindow(int start, int end);

        public Bitmap getBitmap(int index);
    }

    protected int mActiveStart = 0;
    protected int mActiveEnd = 0;

    protected int mContentStart = 0;
    protected int mContentEnd = 0;

    protected int mSize = 0;

    /**
     * reloadVersion resets it to INVALID_DATA_VERSION.
     */
    protected long mSourceVersion = MediaObject.INVALID_DATA_VERSION;

    /**
     * Starts below zero; getFocusedIndex reports any negative index other than the header id as
     * -1.
     */
    protected int mFocusedIndex = -2;
    protected MediaObject mFocusedMedia = null;
    protected int mGenericMotionFocus = INDEX_NONE;
    protected boolean mFocusOnText = false;

    protected LoadingListener mLoadingListener;
    protected ModelListener mModelListener;
    protected ReloadTask mReloadTask;

    /**
     * Any change reported by the source starts or re-dirties a reload; subclasses register it in
     * addContentListener.
     */
    protected final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            reloadData();
        }
    };

    /**
     * The three arrays are parallel per slot; an empty slot holds null and INVALID_DATA_VERSION in
     * both version arrays.
     */
    protected final MediaObject mData[] = new MediaObject[DATA_CACHE_SIZE];
    protected long mItemVersion[] = new long[DATA_CACHE_SIZE];
    protected long mSetVersion[] = new long[DATA_CACHE_SIZE];
    private final SynchronizedHandler mHandler;

    protected AbstractGlBaseAdapter(Context context) {
        Arrays.fill(mItemVersion, MediaObject.INVALID_DATA_VERSION);
        Arrays.fill(mSetVersion, MediaObject.INVALID_DATA_VERSION);
        mHandler = new SynchronizedHandler(((GalleryActivity) context).getGLRoot(), ((Activity) context).getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_START: {
                        if (mLoadingListener != null) {
                            mLoadingListener.onLoadingStarted();
                        }
                        break;
                    }
                    case MSG_LOAD_FINISH: {
                        if (mLoadingListener != null) {
                            mLoadingListener.onLoadingFinished();
                        }
                        break;
                    }
                    case MSG_RUN_OBJECT: {
                        ((Runnable) message.obj).run();
                        break;
                    }
                }
            }
        };
    }

    public void setGenericMotionFocus(int index) {
        mGenericMotionFocus = index;
    }

    public int getGenericMotionFocus() {
        return mGenericMotionFocus;
    }

    public void setFocusOnText(boolean focusOnText) {
        mFocusOnText = focusOnText;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public final void setModelListener(ModelListener listener) {
        mModelListener = listener;
    }

    public void reloadVersion() {
        mSourceVersion = MediaObject.INVALID_DATA_VERSION;
    }

    protected abstract void addContentListener();

    protected abstract void removeContentListener();

    /**
     * Counts filled slots, so the result is between 0 and DATA_CACHE_SIZE.
     */
    public int getCurrentCacheSize() {
        int size = 0;
        if (mData == null) {
            return size;
        }
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] != null) {
                size++;
            }
        }
        return size;
    }

    public void onStop() {
    }

    /**
     * Blocks the calling thread until the main looper runs the callable, so it must not be called
     * on that looper's thread, which could then never process the message. Interruption returns
     * null; an exception from the callable is rethrown wrapped in RuntimeException.
     */
    public final <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract boolean onLoadData();

    /**
     * Synchronized so concurrent callers cannot both see no task and start two threads.
     */
    public final synchronized void reloadData() {
        if (mReloadTask != null) {
            mReloadTask.notifyDirty();
        } else {
            String threadName = ReloadTask.class.getSimpleName();
            mReloadTask = new ReloadTask(threadName);
            mReloadTask.start();
        }
    }

    public synchronized void onResume() {
        addContentListener();
        reloadData();
    }

    /**
     * Terminating wakes the thread, which exits after any onLoadData in progress; clearing the
     * field lets the next reloadData start a fresh thread.
     */
    public synchronized void onPause() {
        if (mReloadTask != null) {
            mReloadTask.terminate();
        }
        mReloadTask = null;
        removeContentListener();
        setGenericMotionFocus(INDEX_NONE);
        setModelListener(null);
    }

    /**
     * Half-open range: start is active, end is not.
     */
    private boolean isActive(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    class ReloadTask extends Thread {
        /**
         * Volatile because the loader thread reads these flags without holding the lock the
         * setters use.
         */
        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;
        private volatile boolean mIsLoading = false;
        private boolean isFirstTimeLoading = true;

        public ReloadTask(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            boolean updateComplete = false;
            // The wait check runs under the task's monitor so notifyDirty or terminate cannot slip
            // in between the check and the wait; if onLoadData returns false the loop loads again
            // at once.
            while (mActive) {
                synchronized (this) {
                    if (mActive && !mDirty && updateComplete) {
                        updateLoading(false);
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                }
                // Cleared before loading, so a change reported during onLoadData causes another
                // pass.
                mDirty = false;
                updateLoading(true);
                updateComplete = onLoadData();
                isFirstTimeLoading = false;
            }
            // After termination a finish notice is sent if a start was reported.
            updateLoading(false);
        }

        public boolean isFirstTimeLoading() {
            return isFirstTimeLoading;
        }

        /**
         * Messages go out only on a change, so listeners see start and finish in strict
         * alternation.
         */
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading) {
                return;
            }
            mIsLoading = loading;
            mHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        public synchronized void notifyDirty() {
            mDirty = true;
            this.notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            this.notifyAll();
        }
    }

    protected void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mItemVersion[slotIndex] = MediaObject.INVALID_DATA_VERSION;
        mSetVersion[slotIndex] = MediaObject.INVALID_DATA_VERSION;
    }

    /**
     * Example with length 1000: moving from [0,1000) to [300,1300) overlaps, so slots 0 to 299 are
     * cleared and slots 300 to 999 keep their items; items 1000 to 1299 then land in the freshly
     * cleared slots 0 to 299. Without overlap every old slot is cleared.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) {
            return;
        }

        final int length = mData.length;
        int oldStart = mContentStart;
        int oldEnd = mContentEnd;

        mContentStart = contentStart;
        mContentEnd = contentEnd;

        // Clear the slots of the old window that the new window no longer covers.
        if (contentStart < oldEnd && oldStart < contentEnd) {
            // New window overlaps old window
            for (int i = oldStart; i < contentStart; ++i) {
                clearSlot(i % length);
            }
            for (int i = contentEnd, n = oldEnd; i < n; ++i) {
                clearSlot(i % length);
            }
        } else {
            for (int i = oldStart, n = oldEnd; i < n; ++i) {
                clearSlot(i % length);
            }
        }

        reloadData();
    }

    @Override
    public final void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd) {
            return;
        }
        mActiveStart = start;
        mActiveEnd = end;

        int length = mData.length;
        // An empty range is recorded but does not move the content window.
        if (start == end)
            return;

        // Centers the window on the active range. Example: size 5000 and range [2000,2040) give
        // 2020 minus 500, clamped to [0,4000], so content is [1520,2520); with size 300 the clamp
        // upper bound is 0, giving [0,300).
        int contentStart = Utils.clamp((start + end) / 2 - length / 2, 0, Math.max(0, mSize - length));
        int contentEnd = Math.min(contentStart + length, mSize);
        // The window moves only if it no longer covers the active range or its ideal start drifted
        // by more than MIN_LOAD_COUNT.
        if (mContentStart > start || mContentEnd < end || Math.abs(contentStart - mContentStart) > MIN_LOAD_COUNT) {
            setContentWindow(contentStart, contentEnd);
        }
    }

    public final void setFocusedIndex(int index) {
        setFocusedIndex(index, true);
    }

    public final void setFocusedIndex(int index, boolean changeFocus) {
        // Special case
        if (index == NEWALBUM_HEADER_ID) {
            mFocusedMedia = null;
            mFocusedIndex = index;
            return;
        } else if (index < 0) {
            return;
        }
        if (changeFocus) {
            // Media is captured only for an index inside the content window; with changeFocus
            // false the old media is kept while the index changes.
            if (index >= mContentStart && index < mContentEnd)
                mFocusedMedia = mData[index % mData.length];
            else
                mFocusedMedia = null;
        }
        mFocusedIndex = index;
        return;
    }

    public final int getFocusedIndex() {
        int focusedIndex;

        if (mFocusedIndex == NEWALBUM_HEADER_ID) {
            focusedIndex = mFocusedIndex;
        } else {
            // When the list shrank, the stored focus is pulled back to the last item; with size 0
            // it is left as is.
            if (mFocusedIndex >= mSize && mSize > 0)
                mFocusedIndex = mSize - 1;

            focusedIndex = mFocusedIndex < 0 ? -1 : mFocusedIndex;
        }

        return focusedIndex;
    }

    @Override
    public final void updateVisiableRange(int start, int end) {
        if (mModelListener != null) {
            mModelListener.setActiveWindow(start, end);
        }
    }
}
