/*
 * Shows a media set, or one burst-shot group of it, as a horizontal strip of thumbnails. loadItems
 * snapshots the set into mItems. renderBackground draws the visible slots and asks for any missing
 * thumbnail; those load on the activity's thread pool and reach mThumbnails on the main thread.
 * Touches go through a GestureDetector: a tap shows or toggles an item, a long press enters
 * selection mode, and a drag moves mScrollX. resume must be called before thumbnails load, because
 * requestThumbnail does nothing while the strip is inactive.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.Future;
import com.sec.android.gallery3d.util.FutureListener;
import com.sec.android.gallery3d.util.KeyBoardManager;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.glview.GlGenericMotion;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The row of thumbnails under the photo: one slot per item of the set, the focused one framed.
 * A tap on a slot asks the listener to show that item; a long tap starts the selection mode, where
 * taps check and uncheck items. In best-photo mode the checked items are the best shots to keep.
 */
public class FilmStripView extends GLView {
    public static boolean mUse3DFilmStrip = false;

    /**
     * The image type asked of each item for its thumbnail.
     */
    private static final int TYPE_MICROTHUMBNAIL = 2;
    private static final int FOCUS_COLOR = Color.WHITE;
    private static final int CHECK_COLOR = 0xFF3399FF;
    private static final int BAR_COLOR = 0x80FFFFFF;

    public interface Listener {
        /** The slot was tapped; true when the item is shown now. */
        public boolean onSlotSelected(int slotIndex);

        /**
         * Called before selection mode is entered and before the pressed slot is toggled.
         */
        public void onLongTap(int slotIndex);

        /**
         * Called for each single toggle only; selectAll and unselectAll do not call it.
         */
        public void onSelectionChanged(MediaItem item, boolean isChecked);

        /**
         * Called only when the mode actually changes.
         */
        public void onSelectionModeChanged(boolean selectionMode);
    }

    private final GalleryActivity mActivity;
    private final MediaSet mMediaSet;
    /**
     * A slot is mContentSize + mMidMargin wide. The measured height is mTopMargin + mContentSize +
     * mBottomMargin + mBarSize.
     */
    private final int mTopMargin, mMidMargin, mBottomMargin, mContentSize, mThumbSize, mBarSize, mGripSize, mGripWidth;
    private final KeyBoardManager mKeyBoardManager;
    /**
     * In best-photo mode a tap toggles without selection mode, a long press is ignored, and hide
     * has no effect.
     */
    private final boolean mIsBestPhotoMode;
    /**
     * Thumbnail results are posted here from the pool, and the gesture detector runs on it too.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GLPaint mFocusPaint = new GLPaint();
    private final GLPaint mCheckPaint = new GLPaint();

    /**
     * Always replaced whole, never edited in place. Its indices key mThumbnails and mTasks.
     */
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * Keyed by slot index, so any reload must clear it before the indices change meaning.
     */
    private final SparseArray<BitmapTexture> mThumbnails = new SparseArray<BitmapTexture>();
    /**
     * A present entry marks a load in flight, which stops requestThumbnail from starting a second
     * one for that slot.
     */
    private final SparseArray<Future<Bitmap>> mTasks = new SparseArray<Future<Bitmap>>();
    /**
     * Kept by Path rather than by index, so the checks follow items across a reload.
     */
    private final HashSet<Path> mChecked = new HashSet<Path>();

    private Listener mListener;
    private UserInteractionListener mUserInteractionListener;
    private GlGenericMotion.OnGenericMotionListener mOnGenericMotionListener;
    private GestureDetector mGestureDetector;
    /**
     * -1 means no slot is focused.
     */
    private int mFocusIndex = -1;
    private int mGenericFocusIndex = -1;
    /**
     * Used for scrolling only while no slot has focus.
     */
    private int mStartIndex;
    /**
     * 0 lists every item; another value lists only items with that group id.
     */
    private long mGroupIndex;
    private int mBurstShotIndex = -1;
    private Path mBurstShotPath;
    private boolean mSelectionMode;
    /**
     * When true, onTouch lets every event pass unconsumed.
     */
    private boolean mLockTouch;
    /**
     * True between resume and pause. Thumbnail requests and arriving results are ignored while it
     * is false.
     */
    private boolean mActive;
    /**
     * The set version read by the last loadItems. onLayout compares it to reload after a change.
     */
    private long mDataVersion = MediaObject.INVALID_DATA_VERSION;

    public FilmStripView(GalleryActivity activity, MediaSet mediaSet, int topMargin, int midMargin, int bottomMargin,
            int contentSize, int thumbSize, int barSize, int gripSize, int gripWidth, KeyBoardManager keyBoardManager,
            boolean isBestPhotoMode) {
        mActivity = activity;
        mMediaSet = mediaSet;
        mTopMargin = topMargin;
        mMidMargin = midMargin;
        mBottomMargin = bottomMargin;
        mContentSize = contentSize;
        mThumbSize = thumbSize;
        mBarSize = barSize;
        mGripSize = gripSize;
        mGripWidth = gripWidth;
        mKeyBoardManager = keyBoardManager;
        mIsBestPhotoMode = isBestPhotoMode;
        mFocusPaint.setColor(FOCUS_COLOR);
        mFocusPaint.setLineWidth(2f);
        mCheckPaint.setColor(CHECK_COLOR);
        mCheckPaint.setLineWidth(4f);
        // Runs with mGroupIndex 0, so all items are listed until setGroupIndex picks a group.
        loadItems();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUserInteractionListener = listener;
    }

    public void setOnGenericMotionListener(GlGenericMotion.OnGenericMotionListener listener) {
        mOnGenericMotionListener = listener;
    }

    /**
     * Only the items of this burst shot group are listed (0: all items).
     */
    public void setGroupIndex(long groupIndex) {
        // Setting the same group again skips the reload and keeps the thumbnails.
        if (mGroupIndex == groupIndex) return;
        mGroupIndex = groupIndex;
        updateAllItem();
    }

    public void setInitBurstShotPath(int index, Path path) {
        mBurstShotIndex = index;
        mBurstShotPath = path;
    }

    public void setStartIndex(int index) {
        mStartIndex = index;
        // Does nothing before the view has a width. onLayout then scrolls to the start index if no
        // slot has focus.
        scrollToShow(index);
    }

    // ---- the items

    private void loadItems() {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (mMediaSet != null) {
            // The version is read before the items, so a change made while reading shows up as a
            // newer version at the next layout.
            mDataVersion = mMediaSet.getDataVersion();
            // Reads every item in one call and skips null items and items of other groups.
            for (MediaItem item : mMediaSet.getMediaItem(0, mMediaSet.getMediaItemCount())) {
                if (item != null && (mGroupIndex == 0 || item.getGroupId() == mGroupIndex)) items.add(item);
            }
        }
        mItems = items;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public MediaItem getItem(int index) {
        // An out-of-range index gives null instead of throwing, and callers such as toggle and
        // isChecked rely on that.
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    /** The set changed: the list is read again and all thumbnails are made anew. */
    public void updateAllItem() {
        // Freed before the reload, because thumbnails keyed by the old indices would otherwise be
        // drawn for other items.
        freeThumbnails();
        loadItems();
        // Keeps the focus inside the new list; an empty list gives -1.
        if (mFocusIndex >= mItems.size()) mFocusIndex = mItems.size() - 1;
        requestLayout();
        invalidate();
    }

    /** The thumbnail of the item at index is made anew. */
    public void updateItem(int index) {
        BitmapTexture texture = mThumbnails.get(index);
        // With the texture and task gone, the next render finds the slot empty and requests it
        // again.
        if (texture != null) texture.recycle();
        mThumbnails.remove(index);
        cancelTask(index);
        invalidate();
    }

    public void updateItemSize() {
        requestLayout();
        invalidate();
    }

    // ---- focus

    public void setFocusIndex(int index) {
        // -1 is accepted and clears the focus; anything else out of range is ignored.
        if (index < -1 || index >= mItems.size()) return;
        mFocusIndex = index;
        scrollToShow(index);
        invalidate();
    }

    public int getFocusIndex() {
        return mFocusIndex;
    }

    /** The slot a hovering pen or finger points at (-1: none). */
    public void setGenericFocusIndex(int index) {
        mGenericFocusIndex = index;
        invalidate();
    }

    private int slotWidth() {
        return mContentSize + mMidMargin;
    }

    private void scrollToShow(int index) {
        int width = getWidth();
        if (index < 0 || width <= 0) return;
        // Centres the slot and clamps to the strip. Example: slot width 100, 10 items (1000 wide),
        // view 300 wide. Index 5 has its centre at 550, giving 550 - 150 = 400. Index 0 gives
        // -100, clamped to 0. If the strip is narrower than the view, the result is 0.
        int content = slotWidth() * mItems.size();
        int center = index * slotWidth() + slotWidth() / 2;
        mScrollX = Math.max(0, Math.min(content - width, center - width / 2));
    }

    /** The slot at x (view coordinates), -1 when none. */
    public int getSlotIndexAt(int x) {
        // Adds the scroll to x. Example: x 250 with a scroll of 400 and slot width 100 gives 650 /
        // 100 = slot 6, or -1 if there are 6 items or fewer.
        int pos = x + mScrollX;
        if (pos < 0) return -1;
        int index = pos / slotWidth();
        return index < mItems.size() ? index : -1;
    }

    // ---- selection

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    private void enterSelectionMode() {
        if (mSelectionMode) return;
        mSelectionMode = true;
        // Each selection starts empty, so checks left from before are dropped.
        mChecked.clear();
        if (mListener != null) mListener.onSelectionModeChanged(true);
        invalidate();
    }

    public void exitSelectionMode() {
        if (!mSelectionMode) return;
        mSelectionMode = false;
        mChecked.clear();
        if (mListener != null) mListener.onSelectionModeChanged(false);
        invalidate();
    }

    private void toggle(int index) {
        MediaItem item = getItem(index);
        if (item == null) return;
        // remove returns true when the item was checked, so checked becomes false. It is added
        // back only when it was not checked.
        boolean checked = !mChecked.remove(item.getPath());
        if (checked) mChecked.add(item.getPath());
        if (mListener != null) mListener.onSelectionChanged(item, checked);
        invalidate();
    }

    /** Checks the items 0..lastIndex. */
    public void selectAll(int lastIndex) {
        // Stops at the last item when lastIndex is too large; a negative lastIndex checks nothing.
        // The listener is not told.
        for (int i = 0; i <= lastIndex && i < mItems.size(); i++) {
            mChecked.add(mItems.get(i).getPath());
        }
        invalidate();
    }

    public void unselectAll() {
        mChecked.clear();
        invalidate();
    }

    public boolean isChecked(int index) {
        MediaItem item = getItem(index);
        return item != null && mChecked.contains(item.getPath());
    }

    /** The checked items, in set order (the best shots in best-photo mode). */
    public ArrayList<MediaItem> getBestPhotoList() {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        for (MediaItem item : mItems) {
            // Follows the order of mItems, not the order in which items were checked.
            if (mChecked.contains(item.getPath())) list.add(item);
        }
        return list;
    }

    // ---- showing

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Refused in selection and best-photo modes, so the strip stays up while items are
        // checked; forceHide always hides.
        if (mSelectionMode || mIsBestPhotoMode) return;
        setVisibility(INVISIBLE);
    }

    /** Hides the strip even in selection or best-photo mode. */
    public void forceHide() {
        setVisibility(INVISIBLE);
    }

    public void setLockTouchEvent(boolean lock) {
        mLockTouch = lock;
    }

    public void resume() {
        mActive = true;
        // Reloads the list, so a set changed while paused is shown fresh.
        updateAllItem();
    }

    public void pause() {
        mActive = false;
        // A cancelled future gives no bitmap in requestThumbnail's listener, so nothing is posted.
        // Thumbnails already made are kept.
        for (int i = 0; i < mTasks.size(); i++) mTasks.valueAt(i).cancel();
        mTasks.clear();
    }

    public void destroy() {
        pause();
        freeThumbnails();
        // The list is emptied, so later taps and renders find no slots.
        mItems = new ArrayList<MediaItem>();
    }

    private void freeThumbnails() {
        for (int i = 0; i < mThumbnails.size(); i++) mThumbnails.valueAt(i).recycle();
        mThumbnails.clear();
        for (int i = 0; i < mTasks.size(); i++) mTasks.valueAt(i).cancel();
        mTasks.clear();
    }

    private void cancelTask(int index) {
        Future<Bitmap> task = mTasks.get(index);
        if (task != null) {
            task.cancel();
            // Removed so that a later render can request the slot again.
            mTasks.remove(index);
        }
    }

    // ---- layout, drawing, input

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = mTopMargin + mContentSize + mBottomMargin + mBarSize;
        // An unspecified width measures the whole strip; otherwise the given width is used.
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                ? slotWidth() * mItems.size() : MeasureSpec.getSize(widthSpec);
        setMeasuredSize(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // the page asks for a layout when its set was reloaded: a new version is read again
        if (mMediaSet != null && mMediaSet.getDataVersion() != mDataVersion) updateAllItem();
        // Shows the focused slot, or the start index when nothing has focus.
        scrollToShow(mFocusIndex >= 0 ? mFocusIndex : mStartIndex);
    }

    @Override
    protected void renderBackground(GLCanvas canvas) {
        // The visible slot range. Example: slot width 100, scroll 250, width 300 gives first 2 and
        // last 5, where slot 5 is only partly visible. An empty list gives last -1, so nothing is
        // drawn.
        int first = Math.max(0, mScrollX / slotWidth());
        int last = Math.min(mItems.size() - 1, (mScrollX + getWidth()) / slotWidth());
        // Centres the thumbnail in its content square; content 120 with thumb 100 gives an offset
        // of 10.
        int offset = (mContentSize - mThumbSize) / 2;
        for (int i = first; i <= last; i++) {
            // Shifts by half the mid margin, so the gap falls evenly on both sides of the slot.
            int x = i * slotWidth() - mScrollX + mMidMargin / 2;
            BitmapTexture texture = mThumbnails.get(i);
            if (texture == null) {
                // The slot is left empty until the loaded thumbnail arrives and triggers a redraw.
                requestThumbnail(i);
            } else {
                canvas.drawTexture(texture, x + offset, mTopMargin + offset, mThumbSize, mThumbSize);
            }
            if (i == mFocusIndex || i == mGenericFocusIndex) {
                canvas.drawRect(x, mTopMargin, mContentSize, mContentSize, mFocusPaint);
            }
            if ((mSelectionMode || mIsBestPhotoMode) && isChecked(i)) {
                // The check frame sits 2 inside the focus frame, so both show on a focused checked
                // slot.
                canvas.drawRect(x + 2, mTopMargin + 2, mContentSize - 4, mContentSize - 4, mCheckPaint);
            }
        }
        int content = slotWidth() * mItems.size();
        if (content > getWidth() && content > 0) {
            // the scroll bar: where the visible part lies in the whole strip
            int barWidth = Math.max(mGripWidth, getWidth() * getWidth() / content);
            int barX = (getWidth() - barWidth) * mScrollX / Math.max(1, content - getWidth());
            canvas.fillRect(barX, getHeight() - mBarSize, barWidth, mBarSize, BAR_COLOR);
        }
    }

    private void requestThumbnail(final int index) {
        final MediaItem item = getItem(index);
        // Skipped with no item, with a load already pending for the slot, or while inactive.
        if (item == null || mTasks.get(index) != null || !mActive) return;
        ThreadPool pool = mActivity.getThreadPool();
        if (pool == null) return;
        mTasks.put(index, pool.submit(item.requestImage(TYPE_MICROTHUMBNAIL), new FutureListener<Bitmap>() {
            @Override
            public void onFutureDone(Future<Bitmap> future) {
                // Runs on a pool thread. A cancelled or empty result posts nothing.
                final Bitmap bitmap = future.isCancelled() ? null : future.get();
                if (bitmap == null) return;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mTasks and mThumbnails are changed only on the main thread.
                        mTasks.remove(index);
                        // The list may have been reloaded or the strip paused meanwhile; the
                        // bitmap is then dropped rather than shown in the wrong slot.
                        if (getItem(index) != item || !mActive) return;
                        mThumbnails.put(index, new BitmapTexture(bitmap));
                        invalidate();
                    }
                });
            }
        }));
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // While locked the event is not consumed, so it can go to other views.
        if (mLockTouch) return false;
        if (mGestureDetector == null) {
            // Made on first touch, with callbacks on the main handler.
            mGestureDetector = new GestureDetector(mActivity.getAndroidContext(), new StripGestureListener(), mMainHandler);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The end is reported on up or cancel, matching the begin sent from onDown.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mUserInteractionListener != null) mUserInteractionListener.onUserInteractionEnd();
        }
        return true;
    }

    @Override
    protected boolean onHover(MotionEvent event) {
        if (mOnGenericMotionListener == null) return false;
        int index = getSlotIndexAt((int) event.getX());
        // Leaving the strip or hovering past the last slot cancels; otherwise the hovered slot
        // index is reported.
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT || index < 0) {
            mOnGenericMotionListener.onGenericMotionCancel(null);
        } else {
            mOnGenericMotionListener.onGenericMotionEnter(null, index);
        }
        return true;
    }

    private class StripGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (mUserInteractionListener != null) mUserInteractionListener.onUserInteractionBegin();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = getSlotIndexAt((int) e.getX());
            if (index < 0) return false;
            // In selection or best-photo mode a tap checks or unchecks the item instead of showing
            // it.
            if (mSelectionMode || mIsBestPhotoMode) {
                toggle(index);
            } else if (mListener != null && mListener.onSlotSelected(index)) {
                setFocusIndex(index);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = getSlotIndexAt((int) e.getX());
            // Ignored in best-photo mode, where taps already check items.
            if (index < 0 || mIsBestPhotoMode) return;
            if (mListener != null) mListener.onLongTap(index);
            enterSelectionMode();
            // enterSelectionMode has just cleared the checks, so the pressed item becomes the
            // first one checked. If selection mode was already on, the press toggles it.
            toggle(index);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            int content = slotWidth() * mItems.size();
            // A positive dx scrolls toward later items. The value is clamped between 0 and the
            // strip width minus the view width, and stays 0 when everything fits.
            mScrollX = (int) Math.max(0, Math.min(Math.max(0, content - getWidth()), mScrollX + dx));
            invalidate();
            return true;
        }
    }
}
