/*
 * Draws a search screen as two grids that scroll on their own, both fed by one SearchItemAdapter:
 * a keyword grid placed first and a result-item grid laid out below the keyword band. Drags and
 * flings are sent to either mFlingAnimKeyword or mFlingAnim, depending on where the press began.
 * The boundary-animation listeners then write the scroll offset back into KeywordScroller or
 * ItemScroller. Clicking a keyword runs a delete animation and then a reposition animation, with
 * the screen locked throughout, and only then tells mOnItemClickListenerEx and reloads. Keywords
 * must always be laid out before items, because ItemScroller.reset subtracts the keyword band's
 * height. A pinch changes the item column count, and doResize animates the old thumbnails into the
 * new grid.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.util.DimensionUtil;
import com.sec.samsung.collage.view.adapter.SearchItemAdapter;
import com.sec.samsung.collage.view.utils.SoundUtils;

/**
 * Inherits the item pool (mGlObjects), the item scroller (mItemCtrl), the column count and the
 * command queue from GlAbsListView, and adds a second pool and scroller for keywords.
 */
public class GlSearchView extends GlAbsListView {
    private static final String TAG = "GlSearchView";
    /* Settings */
    private static int ALBUM_ITEM_MAX = 30;
    /**
     * Caps how many keyword rows are shown in portrait; KeywordScroller.reset and setClipRect both
     * apply it.
     */
    private static int MAX_KEYWORD_ROW_COUNT_PORT = 3;
    /**
     * Caps keyword rows in landscape, and KeywordScroller.reset also uses it as the keyword column
     * count in portrait.
     */
    private static int MAX_KEYWORD_ROW_COUNT_LAND = 2;
    /**
     * Fraction of the view height, measured from y = 0, within which onPressed sends a drag to the
     * keyword grid.
     */
    private static float SPLIT_RATIO_LAND = 0.3f;
    private static float SPLIT_RATIO_PORT = 0.3f;
    /**
     * Pixels reserved per visible keyword row when setClipRect sizes the item and keyword clip
     * rectangles.
     */
    private static int CLIP_STEP_PORT = 90;
    private static int CLIP_STEP_LAND = 75;

    /**
     * Status codes passed to onStatusChange in doResize and read back in setAttrs to restore the
     * matching scale factor.
     */
    public static final int STATUS_COLUMN_WIDE = 1;
    public static final int STATUS_COLUMN_PORT = 2;

    private SoundUtils mSoundUtil = null;
    /**
     * Keyword delete sequence: 0 idle, 1 while the delete animation runs, 2 while the reposition
     * animation runs; any non-zero value makes isScreenLocked return true.
     */
    private int mAnimStep;

    /**
     * Edge glow, created by setBoundaryEffect only when mUsePitchBoundary is false; onDestroy and
     * the item fling-end listener check it for null.
     */
    private GlBlurObject mBoundaryEffect;

    /**
     * mFlingAnim scrolls the item grid and mFlingAnimKeyword scrolls the keyword grid; each calls
     * back through its own listener.
     */
    private GlBoundaryAnim mFlingAnim = null;
    private GlBoundaryAnim mFlingAnimKeyword = null;

    /**
     * One Rect shared by every item thumbnail, so setClipRect updates all clips by calling set()
     * on it rather than reassigning it.
     */
    private Rect mItemClipRect = new Rect();
    private KeywordScroller mKeywordCtrl = new KeywordScroller();

    /**
     * Current keyword scroll offset, written by the keyword fling listener and
     * KeywordScroller.onMove; loadKeywords rounds it to a starting row.
     */
    protected float mKeywordScroll;
    /**
     * Clip rectangle shared by every keyword thumbnail, in the same way as mItemClipRect.
     */
    private Rect mKeywordClipRect = new Rect();
    private GlBaseObject[] mKeywordObjects;

    /**
     * The delete and reposition animations share mListenerDelete, and mAnimStep tells their end
     * callbacks apart.
     */
    private GlDeleteAnim mDeleteAnim = new GlDeleteAnim();
    private GlRepositionAnim mReposAnim = new GlRepositionAnim();
    /**
     * Thumbnail being deleted; it is held from startKeywordDeleteAnimation until the delete
     * animation ends.
     */
    private GlThumbObject mThumbDeleting;
    /**
     * Keyword index reported to mOnItemClickListenerEx once the reposition animation finishes.
     */
    private int mDeletingIndex;
    /**
     * Chooses which grid D-pad keys act on, and is reported to the focus listener as part 0
     * (keywords) or 1 (items).
     */
    private boolean mKeyboardKeywordFocused = true;
    private boolean mPressedUpper;
    /**
     * Tilt taken from fling speed and clamped to ±30; ItemScroller.setThumbPosition applies it to
     * each placed item, and the item fling-end listener resets it to 0.
     */
    private float mPitchFact;
    private boolean mUsePitchBoundary = true;

    /**
     * Set in onCreate; setThumbnailPitchRate reads it, so that method can only run after onCreate.
     */
    public DimensionUtil mDimensionUtil;

    /**
     * Lays out the keyword grid in the band at the top of the layout space and binds keyword views
     * from the shared adapter.
     */
    private class KeywordScroller extends GlScroller {
        private static final float PADDING_LEFT = 10f;
        private static final float PADDING_TOP_V = 40;
        private static final float PADDING_TOP_PAD = 10f;
        private static final float PADDING_RIGHT = 10f;
        private static final float ITEM_HSIZE_RATIO_PORT = 0.94f;
        private static final float ITEM_VSIZE_RATIO = 0.22f;

        /* For Landscape */
        private static final float PADDING_TOP_H = 62f;
        private static final float ITEM_HSIZE_RATIO_WIDE = 0.94f;

        /**
         * Keyword column count, kept apart from the item grid's column count.
         */
        private int mColCnt;
        private int mFullVisibleCnt;

        /**
         * Computes keyword geometry in a space centred on the origin. Portrait example with
         * mWidthSpace 620: 2 columns, widthValid 600, gapW 300, itemW 282, itemH 62.04 and gapH
         * 67.04; mItemStartX = 10 + 150 - 310 = -150, so the second column centres at +150. The
         * visible band holds ceil(keywords / columns) rows, capped at 3 in portrait and 2 in
         * landscape, and with no keywords it has height 0.
         */
        @Override
        public void reset() {
            float widthValid;
            float itemWidthRatioFromGap;
            float paddingTop;

            if (mWidth > mHeight) {
                itemWidthRatioFromGap = ITEM_HSIZE_RATIO_WIDE;
                paddingTop = (GalleryFeature.isTablet(mContext) ? PADDING_TOP_PAD
                        : PADDING_TOP_H);
                mColCnt = 4;
            } else {
                itemWidthRatioFromGap = ITEM_HSIZE_RATIO_PORT;
                paddingTop = (GalleryFeature.isTablet(mContext) ? PADDING_TOP_PAD
                        : PADDING_TOP_V);
                mColCnt = MAX_KEYWORD_ROW_COUNT_LAND;
            }

            mItemHVisibleCnt = mColCnt;

            widthValid = mWidthSpace - PADDING_LEFT - PADDING_RIGHT;
            mItemGapW = widthValid / mItemHVisibleCnt;

            mItemW = mItemGapW * itemWidthRatioFromGap;
            mItemH = mItemW * ITEM_VSIZE_RATIO;
            mItemGapH = mItemH + 5f;

            // Ceiling division: 5 keywords in 2 columns gives 3 rows, then the orientation cap
            // applies.
            int maxCount = Math.min((getKeywordCount() + mItemHVisibleCnt - 1)
                    / mItemHVisibleCnt, mWidth > mHeight ?
                    MAX_KEYWORD_ROW_COUNT_LAND : MAX_KEYWORD_ROW_COUNT_PORT);
            mScrollVisibleH = mItemGapH * maxCount;

            mItemStartX = PADDING_LEFT + mItemGapW / 2 - (mWidthSpace / 2);
            // First row's centre sits just inside the top edge, below paddingTop; later rows go
            // downward, as EstimationInfo's firstY - row*gapH shows.
            mItemStartY = (mHeightSpace / 2) - (mItemGapH / 2)
                    - paddingTop;
            mItemStartZ = -DEF_DISTANCE;

            // Adds one row so a partly scrolled row can still be drawn.
            mItemVVisibleCnt = (int) (mScrollVisibleH / mItemGapH) + 1;

            mItemVisibleCnt = mItemHVisibleCnt * mItemVVisibleCnt;

            mScrollVStart = mItemGapH;
            mScrollVEnd = mScrollVisibleH;
            mScroll = 0f;
        }

        /**
         * Binds a keyword view only for indices inside the keyword count. getKeywordCount returns
         * 0 without an adapter, so this range check also guards the mAdapter call.
         */
        @Override
        public void update(GlBaseObject obj) {

            if (obj.mIndex >= 0
                    && obj.mIndex < getKeywordCount()) {
                GlView glView = mAdapter.getView(
                        obj.mIndex, obj.getView(), null);
                obj.setView(glView);
            }
        }

        /**
         * Chooses the starting row. If every row fits in the drawn rows, it starts at row 0.
         * Otherwise, if the requested row leaves too few rows below it, it snaps to int(maxRange /
         * gapH) and afterwards scrolls to maxRange. mFullVisibleCnt is never assigned in this
         * class and stays 0, so the snap only happens when rowIndex reaches rowCount. fixToStart
         * is always passed to super as true.
         */
        @Override
        public void resetSet(int startIndex, int totalCnt, boolean fixToStart) {
            mItemRowCount = (mItemHVisibleCnt + totalCnt - 1) / mItemHVisibleCnt;
            float maxRange = 0f;

            // maxRange is how far content overflows the visible band, and is 0 when everything
            // fits.
            if (mScrollVisibleH < mItemGapH * mItemRowCount) {
                maxRange = mItemGapH * mItemRowCount
                        - mScrollVisibleH;
            }

            boolean setScroll = false;
            int rowIndex = startIndex / mItemHVisibleCnt;
            int rowCount = (mItemHVisibleCnt + totalCnt - 1)
                    / mItemHVisibleCnt;

            if (rowCount <= mItemVVisibleCnt) {
                rowIndex = 0;
            } else {
                if (mFullVisibleCnt + rowIndex >= rowCount) {
                    rowIndex = (int) (maxRange / mItemGapH);
                    setScroll = true;
                }
            }

            // The starting offset is seeded into mFlingAnim here, while loadKeywords then sets
            // mFlingAnimKeyword from mScroll.
            mFlingAnim.setInitMovement(rowIndex * mItemGapH);
            startIndex = rowIndex * mItemHVisibleCnt;
            super.resetSet(startIndex, totalCnt, true);

            if (setScroll) {
                setScroll(maxRange);
                mFlingAnim.setInitMovement(maxRange);
            }
        }

        @Override
        public void onMove(float delta) {
            // Keeps the outer keyword scroll offset in step with the scroller.
            mKeywordScroll = delta;
        }

        @Override
        public void onFocusChange(int index) {
            // The part argument comes from mKeyboardKeywordFocused, not from which scroller raised
            // the change.
            if (mOnFocusChangedListener != null) {
                mOnFocusChangedListener.onFocusChange(mThis, index,
                        mKeyboardKeywordFocused ? 0 : 1);
            }
        }

        @Override
        public void onScrollStep(int step) {
            // Every step is reported as SCROLL_STATE_FLING; the step number is not passed on.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(mThis, GlAbsListView.SCROLL_STATE_FLING);
            }
        }
    };

    /**
     * Lays out the result grid below the keyword band, using the outer column count chosen by
     * getHorizontalCount.
     */
    private class ItemScroller extends GlScroller {
        private static final float PADDING_LEFT = 0.7f;
        private static final float PADDING_TOP_H = 60;
        private static final float PADDING_TOP_V = 50;
        private static final float PADDING_TOP_PAD = 10;
        private static final float PADDING_RIGHT = 0.7f;
        private static final float PADDING_BOTTOM = PADDING_LEFT;
        private static final float ITEM_HSIZE_RATIO_WIDE = 0.99f;
        private static final float ITEM_VGAP_RATIO_PORT = 0.75f;
        private static final float ITEM_VGAP_RATIO_WIDE = 0.75f;
        private static final float ITEM_HSIZE_RATIO_PORT = 0.99f;

        private int mFullVisibleCnt;

        /**
         * Geometry depends on mKeywordCtrl.mScrollVisibleH, so mKeywordCtrl.reset must run first.
         * Example with mWidthSpace 600 and 3 columns: gapW ≈ 199.53 and gapH ≈ 149.65. With fewer
         * items than columns the row is centred: for 1 item, marginX ≈ 300 - 99.77 = 200.23, so
         * mItemStartX ≈ 200.23 + 99.77 - 300 = 0.
         */
        @Override
        public void reset() {
            float widthValid;
            float itemWidthRatioFromGap;
            float itemHGapRatio;
            float paddingTop;

            if (mWidth > mHeight) {
                itemWidthRatioFromGap = ITEM_HSIZE_RATIO_WIDE;
                itemHGapRatio = ITEM_VGAP_RATIO_WIDE;
                paddingTop = (GalleryFeature.isTablet(mContext) ? PADDING_TOP_PAD
                        : PADDING_TOP_H);
            } else {
                // Both orientations use the WIDE width ratio, which equals the PORT value of 0.99.
                itemWidthRatioFromGap = ITEM_HSIZE_RATIO_WIDE;
                itemHGapRatio = ITEM_VGAP_RATIO_PORT;
                paddingTop = (GalleryFeature.isTablet(mContext) ? PADDING_TOP_PAD
                        : PADDING_TOP_V);
            }

            // Visible height is what remains after the bottom padding, the keyword band and the
            // top padding.
            mScrollVisibleH = mHeightSpace - PADDING_BOTTOM
                    - (mKeywordCtrl.mScrollVisibleH) - paddingTop;

            mItemHVisibleCnt = mColCnt;
            widthValid = mWidthSpace - PADDING_LEFT - PADDING_RIGHT;
            mItemGapW = widthValid / mItemHVisibleCnt;

            mItemGapH = mItemGapW * itemHGapRatio;
            mItemW = mItemGapW * itemWidthRatioFromGap;
            mItemH = mItemW * SUGGESTED_HW_RATIO;

            float marginX = PADDING_LEFT;

            if (mAdapter.getCount() < mColCnt) {
                marginX = mWidthSpace / 2 - (mItemGapW * mAdapter.getCount()) / 2;
            }

            mItemStartX = marginX + mItemGapW / 2 - (mWidthSpace / 2);

            int row;
            if (mColCnt == 0) {
                row = 0;
            } else if (mAdapter.getCount() % mColCnt == 0) {
                row = (mAdapter.getCount() / mColCnt);
            } else {
                row = (mAdapter.getCount() / mColCnt) + 1;
            }
            float marginY = (mHeightSpace / 2) - ((mItemGapH * row) / 2);
            // The first item row starts below the keyword band by subtracting its visible height.
            mItemStartY = (mHeightSpace / 2) - (mItemGapH / 2)
                    - paddingTop - mKeywordCtrl.mScrollVisibleH;
            mItemStartZ = -DEF_DISTANCE;

            // Counts full rows over the whole height space. Example: 1000 / 150 gives 6 rows
            // covering 900, which is not almost equal to 1000, so 8 rows are drawn (6 + 2): one
            // partial row at each end while scrolling.
            mFullVisibleCnt = (int) (mHeightSpace / mItemGapH);

            float fullVisibleH = mItemGapH * mFullVisibleCnt;

            if (isAlmostEquals(fullVisibleH, mHeightSpace)) {
                mItemVVisibleCnt = mFullVisibleCnt + 1;
            } else {
                mItemVVisibleCnt = mFullVisibleCnt + 2;
            }

            mItemVisibleCnt = mItemHVisibleCnt * mItemVVisibleCnt;

            mScrollVStart = mItemGapH;
            mScrollVEnd = mScrollVisibleH;
            mScroll = 0f;
        }

        /**
         * Binds item views with this view as parent, only for indices below mItemCount and when an
         * adapter exists.
         */
        @Override
        public void update(GlBaseObject obj) {

            if (mAdapter != null && obj.mIndex >= 0
                    && obj.mIndex < mItemCount) {
                GlView glView = mAdapter.getView(
                        obj.mIndex, obj.getView(), mThis);
                obj.setView(glView);
            }
        }

        /**
         * Same row selection as the keyword scroller, but here mFullVisibleCnt is set. Example: 40
         * items, 3 columns, gapH 150, visible height 600: 14 rows and maxRange 2100 - 600 = 1500.
         * A startIndex of 30 gives rowIndex 10, and 6 + 10 >= 14, so rowIndex becomes int(1500 /
         * 150) = 10 and the scroll is then set to 1500.
         */
        @Override
        public void resetSet(int startIndex, int totalCnt, boolean fixToStart) {
            mItemRowCount = (mItemHVisibleCnt + totalCnt - 1) / mItemHVisibleCnt;
            float maxRange = 0f;

            if (mScrollVisibleH < mItemGapH * mItemRowCount) {
                maxRange = mItemGapH * mItemRowCount
                        - mScrollVisibleH;
            }

            boolean setScroll = false;
            int rowIndex = startIndex / mItemHVisibleCnt;
            int rowCount = (mItemHVisibleCnt + totalCnt - 1)
                    / mItemHVisibleCnt;

            if (rowCount <= mItemVVisibleCnt) {
                rowIndex = 0;
            } else {
                if (mFullVisibleCnt + rowIndex >= rowCount) {
                    rowIndex = (int) (maxRange / mItemGapH);
                    setScroll = true;
                }
            }

            mFlingAnim.setInitMovement(rowIndex * mItemGapH);
            startIndex = rowIndex * mItemHVisibleCnt;
            super.resetSet(startIndex, totalCnt, true);

            if (setScroll) {
                setScroll(maxRange);
                mFlingAnim.setInitMovement(maxRange);
            }
        }

        /**
         * Every item placed by the scroller picks up the current fling tilt.
         */
        @Override
        public void setThumbPosition(GlBaseObject obj) {
            super.setThumbPosition(obj);
            obj.setPitch(mPitchFact);
        }

        @Override
        public void onMove(float delta) {
            // Mirrors the item scroll offset into mSx, which the item fling listener also writes.
            mSx = delta;
        }

        @Override
        public void onFocusChange(int index) {

            if (mOnFocusChangedListener != null) {
                mOnFocusChangedListener.onFocusChange(mThis, index,
                        mKeyboardKeywordFocused ? 0 : 1);
            }
        }

        @Override
        public void onScrollStep(int step) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(mThis, GlAbsListView.SCROLL_STATE_FLING);
            }
        }
    };

    /**
     * mColCnt starts at 1 and is replaced by getHorizontalCount in onCreate; the item scroller is
     * installed here, and the keyword scroller is created with the field.
     */
    public GlSearchView(Context context) {
        super(context);

        mColCnt = 1;
        mItemCtrl = new ItemScroller();

        mFlingAnim = new GlBoundaryAnim(context);
        mFlingAnimKeyword = new GlBoundaryAnim(context);
    }

    @Override
    protected void onCreate() {
        super.resetLayout();
        mDimensionUtil = DimensionUtil.getInstance(mContext);
        mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());
        getHorizontalCount();
        freeRectangles();
        mKeywordObjects = createKeywordRectangles();
        mKeywordCtrl.mInitVisible = true;
        mKeywordCtrl.register(mKeywordObjects);

        mFlingAnimKeyword.setDuration(3000);
        mFlingAnimKeyword.setBoundaryAnimationListener(mListenerKeyword);
        setAnimation(mFlingAnimKeyword);

        mGlObjects = createRectangles();
        mItemCtrl.register(mGlObjects);

        mFlingAnim.setFactors(0.6f, 1.f);
        mFlingAnim.setDuration(3000);
        mFlingAnim.setBoundaryAnimationListener(mListenerItem);
        setAnimation(mFlingAnim);

        mDeleteAnim.setAnimationListener(mListenerDelete);
        setAnimation(mDeleteAnim);

        mReposAnim.setAnimationListener(mListenerDelete);
        setAnimation(mReposAnim);

        // The sound helper comes from the hosting GalleryActivity, so mContext must be that
        // activity.
        setBoundaryEffect();
        mSoundUtil = ((GalleryActivity) mContext).getSoundUtils();

        // Integer division: 13 keywords give a step of 2, and 0 keywords give (-1) / 6 = 0 because
        // Java truncates toward zero.
        mKeywordCtrl.setScrollStep((getKeywordCount()-1)/6);

        mFlingAnimKeyword.setInitMovement(mKeywordCtrl.mScroll);
    }

    @Override
    protected void onDestroy() {
        // With no item pool there is nothing to free, so a second call, or one before onCreate,
        // returns early.
        if (mGlObjects == null || mGlObjects.length == 0) {
            return;
        }

        freeRectangles();

        removeAnimation(mDeleteAnim);
        removeAnimation(mReposAnim);

        if (mBoundaryEffect != null) {
            mBoundaryEffect.destroy();
        }
    }

    public void setOnGenericMotionKeywordListener(GlGenericMotion.OnGenericMotionListener listener) {
        mGlGenericMotion.setOnGenericMotionKeywordListener(listener);
    }

    /**
     * Swaps the data observer to the new adapter and asks for a full load. Passing null only
     * unregisters the old observer.
     */
    @Override
    public void setAdapter(GlBaseAdapter adapter) {

        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            // onChanged() reloads everything, while onChanged(index, param) refreshes a single
            // visible object, where param 1 means a keyword and any other value means an item.
            mDataSetObserver = new GContentObserver() {
                @Override
                public void onChanged() {
                    Log.d(TAG, "CMD_UPDATE_ITEM");
                    setCommand(CMD_REQ_LOAD, 0, 0, 0);
                }

                @Override
                public void onChanged(int index, int param) {

                    if (param == 1) {

                        // Changes outside the visible range are dropped; the object is bound when
                        // it scrolls into view.
                        if (mKeywordCtrl != null
                                && (mKeywordCtrl.mVisibleFirst <= index && index <= mKeywordCtrl.mVisibleLast)) {
                            // arg1 carries the keyword or item choice to onCommand.
                            setCommand(CMD_UPDATE_ITEM, index, 1, 0);
                        }
                    } else {

                        if (mItemCtrl != null
                                && (mItemCtrl.mVisibleFirst <= index && index <= mItemCtrl.mVisibleLast)) {
                            setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                        }
                    }
                }
            };
            mAdapter.registerObserver(mDataSetObserver);
            setCommand(CMD_REQ_LOAD, 0, 0, 0);
        }
    }

    /**
     * free all about rectangles array
     */
    private void freeRectangles() {
        // Removes every object in both pools and drops the arrays. When mGlObjects is set,
        // mKeywordObjects must be set too, since it is walked without a null check.
        if (mGlObjects == null) {
            return;
        }

        int i;
        for (i = 0; i < mGlObjects.length; i++) {
            mGlObjects[i].remove();
            mGlObjects[i] = null;
        }
        mGlObjects = null;

        for (i = 0; i < mKeywordObjects.length; i++) {
            mKeywordObjects[i].remove();
            mKeywordObjects[i] = null;
        }
        mKeywordObjects = null;
    }

    /**
     * Lays out again after a size change. mFocused keeps the first visible item so loadItems can
     * return to the same row. Keywords load before items because item geometry subtracts the
     * keyword band, and clip rectangles come last because they depend on the keyword row count.
     */
    @Override
    protected void resetLayout() {
        getGlRoot().setClearByColor(true);
        super.resetLayout();
        getHorizontalCount();
        // Preserve pivot object
        mFocused = mItemCtrl.mVisibleFirst;

        /* Keyword */
        loadKeywords();
        /* Item */
        loadItems();

        setClipRect();
        setBoundaryEffect();
    }

    /**
     * The starting index is the nearest whole row of the current scroll times the column count.
     * Example: scroll 140 with gapH 67 gives round(2.09) = 2, so index 4 with 2 columns. The
     * keyword fling range and position are then matched to the scroller.
     */
    private void loadKeywords() {
        mKeywordCtrl.reset();
        mKeywordCtrl.resetSet(
                Math.round(mKeywordScroll / mKeywordCtrl.mItemGapH)
                        * mKeywordCtrl.mItemHVisibleCnt, getKeywordCount(), false);
        mFlingAnimKeyword.setRange(0, mKeywordCtrl.mScrollRange);
        mFlingAnimKeyword.setInitMovement(mKeywordCtrl.mScroll);
    }

    private GlThumbObject[] createKeywordRectangles() {
        // Fixed pool of ALBUM_ITEM_MAX keyword thumbnails with the keyword move, click and
        // generic-motion listeners; the scroller reuses them as it scrolls.
        GlThumbObject[] glThumbSet = new GlThumbObject[ALBUM_ITEM_MAX];

        for (int i = 0; i < ALBUM_ITEM_MAX; i++) {
            GlThumbObject glThumb = new GlThumbObject(mThis, 1, 1,
                    GlBaseObject.GL_CANVAS_NORMAL, GlBaseObject.GL_CANVAS_TINY);

            glThumbSet[i] = glThumb;

            glThumb.setMoveListener(mListenerKeywordMove);
            glThumb.setClickListener(mListenerKeywordClick);
            glThumb.setGenericMotionListener(mGlGenericMotion.mGlGenericMotionKeywordListener);
        }

        return glThumbSet;
    }

    private GlThumbObject[] createRectangles() {
        // Item pool of the same size, wired to the item listeners.
        GlThumbObject[] glThumbSet = new GlThumbObject[ALBUM_ITEM_MAX];

        for (int i = 0; i < ALBUM_ITEM_MAX; i++) {
            GlThumbObject glThumb = new GlThumbObject(mThis, 1, 1,
                    GlBaseObject.GL_CANVAS_NORMAL);

            glThumbSet[i] = glThumb;

            glThumb.setMoveListener(mListenerItemMove);
            glThumb.setClickListener(mListenerItemClick);
            glThumb.setGenericMotionListener(mGlGenericMotion.mGlGenericMotionListener);
        }

        return glThumbSet;
    }

    /**
     * Splits the view between the item and keyword clips by the visible keyword rows. Portrait
     * example with mHeight 1920, action bar 168 and 3 keyword rows: the item clip bottom is 1920 -
     * 168 - 270 = 1482, and the keyword clip starts 5 pixels further at 1487.
     */
    private void setClipRect() {
        int actionbarHeightLand = getActionBarHeight();
        int actionbarHeightPort = actionbarHeightLand;

        // Skipped until both pools exist.
        if ((mGlObjects == null) || (mKeywordObjects == null) || (mItemClipRect == null)) {
            return;
        }

        if (mWidth > mHeight) {
            int rowCount = Math.min(mKeywordCtrl.mItemRowCount, MAX_KEYWORD_ROW_COUNT_LAND);
            mItemClipRect.set(0, 0, mWidth, mHeight - actionbarHeightLand - CLIP_STEP_LAND
                    * rowCount);
            int top = mHeight - actionbarHeightLand - CLIP_STEP_LAND * rowCount + 5;
            mKeywordClipRect.set(0, top, mWidth, mHeight - top - actionbarHeightLand);
        } else {
            int rowCount = Math.min(mKeywordCtrl.mItemRowCount, MAX_KEYWORD_ROW_COUNT_PORT);
            mItemClipRect.set(0, 0, mWidth, mHeight - actionbarHeightPort - CLIP_STEP_PORT
                    * rowCount);
            int top = mHeight - actionbarHeightPort - CLIP_STEP_PORT * rowCount + 5;
            mKeywordClipRect.set(0, top, mWidth, mHeight - top - actionbarHeightPort);
        }

        for (int i = 0; i < mGlObjects.length; i++) {
            GlThumbObject glThumb = (GlThumbObject) mGlObjects[i];

            // Each thumbnail references the shared Rect, so later calls need only update the Rect
            // values.
            glThumb.setClippingEnabled(true);
            glThumb.mClipRect = mItemClipRect;
        }

        for (int i = 0; i < mKeywordObjects.length; i++) {
            GlThumbObject glThumb = (GlThumbObject) mKeywordObjects[i];

            glThumb.setClippingEnabled(true);
            glThumb.mClipRect = mKeywordClipRect;
        }

    }

    /**
     * Touch and data reloads round to a row start instead of keeping an exact index.
     */
    @Override
    protected void loadItems() {
        loadItems(false);
    }

    private void loadItems(boolean fixFirst) {
        int count;
        if (mAdapter != null) {
            count = mAdapter.getCount();
        } else {
            count = 0;
        }

        // A non-zero mAnimType, set by doResize, leaves new objects hidden so convAnimResize can
        // reveal them.
        if (mAnimType != 0) {
            mItemCtrl.mInitVisible = false;
        } else {
            mItemCtrl.mInitVisible = true;
        }

        mItemCtrl.reset();
        // doResize passes fixFirst to start exactly at mFocused.
        if (fixFirst) {
            mItemCtrl.resetSet(mFocused, count, true);
        } else {
            // mFocused / mItemHVisibleCnt is integer division, so Math.round has no effect:
            // mFocused 7 with 3 columns gives 2 * 3 = 6.
            int firstIndex = Math.round(mFocused / mItemCtrl.mItemHVisibleCnt)
                    * mItemCtrl.mItemHVisibleCnt;
            mItemCtrl.resetSet(firstIndex, count, false);
        }

        mFlingAnim.setRange(0, mItemCtrl.mScrollRange);
        mFlingAnim.setInitMovement(mItemCtrl.mScroll);

        // The adapter hears about the visible range only when there is something to show.
        if (count > 0) {
            mAdapter.updateVisiableRange(getFirstVisiblePosition(), getLastVisiblePosition());
        }
    }

    /**
     * Only used when pitch tilting is off: creates the glow once, then aligns edge 0 and edge 1
     * across the full width with a thickness of 100.
     */
    private void setBoundaryEffect() {
        if (!mUsePitchBoundary) {
            final int boundThick = 100;

            if (mBoundaryEffect == null) {
                mBoundaryEffect = new GlBlurObject(mContext, mThis, 2);
                mBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);
            }

            int paddingTop = getActionBarHeight();
            mBoundaryEffect.setPadding(0, 0, paddingTop, 0);
            mBoundaryEffect.setAlignAndScale(0,
                    136,
                    mWidth, boundThick);
            mBoundaryEffect.setAlignAndScale(1,
                    24,
                    mWidth, boundThick);
            mBoundaryEffect.show(0, 0);
        }
    }

    /**
     * Records which grid the coming drag belongs to. Example: in portrait with mHeight 1000, y <
     * 300 goes to keywords. While the screen is locked the previous choice stays.
     */
    @Override
    protected boolean onPressed(int x, int y) {

        if (!isScreenLocked()) {
            float ratio;
            if (mWidth > mHeight) {
                ratio = SPLIT_RATIO_LAND;
            } else {
                ratio = SPLIT_RATIO_PORT;
            }

            if (y < (mHeight * ratio)) {
                mPressedUpper = true;
            }
            else {
                mPressedUpper = false;
            }
        }

        return true;
    }

    @Override
    protected boolean onMoved(int dx, int dy) {
        if (!isScreenLocked()) {
            if (mPressedUpper)
                mFlingAnimKeyword.setMovement(-dy * mHeightSpace / mHeight);
            else
                mFlingAnim.setMovement(-dy * mHeightSpace / mHeight);
        }

        return true;
    }

    @Override
    protected boolean onReleased(int dx, int dy, int speedX, int speedY) {
        if (!isScreenLocked()) {
            if (mPressedUpper)
                mFlingAnimKeyword.startFling(-speedY);
            else
                mFlingAnim.startFling(-speedY);
        }

        return true;
    }

    /**
     * Listens Keyword thumbnail move
     */
    private GlObject.GlMoveListener mListenerKeywordMove = new GlObject.GlMoveListener() {
        @Override
        public boolean onPress(GlObject glObj, int x, int y) {
            // A press on a keyword thumbnail always routes the drag to keywords, whatever its y;
            // returning false lets the press carry on.
            mPressedUpper = true;
            return false;
        }

        @Override
        public boolean onMove(GlObject glObj, int dx, int dy) {
            return onMoved(dx, dy);
        }

        @Override
        public boolean onRelease(GlObject glObj, int dx, int dy, int speedX, int speedY) {
            return onReleased(dx, dy, speedX, speedY);
        }
    };

    /**
     * Listens item thumbnail move
     */
    private GlObject.GlMoveListener mListenerItemMove = new GlObject.GlMoveListener() {
        @Override
        public boolean onPress(GlObject glObj, int x, int y) {
            // A press on an item thumbnail always routes the drag to the item grid.
            mPressedUpper = false;
            return false;
        }

        @Override
        public boolean onMove(GlObject glObj, int dx, int dy) {
            return onMoved(dx, dy);
        }

        @Override
        public boolean onRelease(GlObject glObj, int dx, int dy, int speedX, int speedY) {
            return onReleased(dx, dy, speedX, speedY);
        }
    };

    /**
     * Listens keyword thumbnail click
     */
    private GlObject.GlClickListener mListenerKeywordClick = new GlObject.GlClickListener() {

        // Plays sound 5 in normal mode and sound 0 otherwise. A keyword click starts the delete
        // sequence only when mOnItemClickListenerEx is set, and that listener is told only after
        // both animations end.
        @Override
        public boolean onClick(GlObject glObj) {

            if (!isScreenLocked()) {
                final int index = ((GlBaseObject) glObj).mIndex;

                if (mSoundUtil != null) {

                    if (mMode == LIST_MODE_NORMAL) {
                        mSoundUtil.playSoundResource(5);
                    } else {
                        mSoundUtil.playSoundResource(0);
                    }
                }

                if (mOnItemClickListenerEx != null) {
                    mFocused = index;
                    mDeletingIndex = index;
                    startKeywordDeleteAnimation(index);
                }
            }
            return true;
        }
    };

    /**
     * Listens item thumbnail click
     */
    private GlObject.GlClickListener mListenerItemClick = new GlObject.GlClickListener() {
        // Unlike keywords, an item click notifies the listener at once and then queues a refresh
        // of that item.
        @Override
        public boolean onClick(GlObject glObj) {

            if (!isScreenLocked()) {
                final int index = ((GlBaseObject) glObj).mIndex;

                if (mSoundUtil != null) {

                    if (mMode == LIST_MODE_NORMAL) {
                        mSoundUtil.playSoundResource(5);
                    } else {
                        mSoundUtil.playSoundResource(0);
                    }
                }

                if (mOnItemClickListener != null) {
                    mFocused = index;
                    mOnItemClickListener.onItemClick(mThis, glObj.getView(), index);
                    setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                }
            }
            return true;
        }
    };

    /**
     * Listens keyword movement from scroller
     */
    private GlBoundaryAnim.GlBoundaryAnimListener mListenerKeyword = new GlBoundaryAnim.GlBoundaryAnimListener() {
        // Keeps the keyword scroller in step with the animation. The tilt factor comes from
        // mFlingAnim's speed ratio divided by 100 and clamped: a ratio of -4000 gives 40, which is
        // clamped to 30. Elastic overshoot is negated into setThumbnailPitchRate, or shown on glow
        // edge 1 when positive and edge 0 when negative.
        @Override
        public void onFlingProcess(float scroll, float elastic) {
            mKeywordScroll = scroll;
            mKeywordCtrl.setScroll(mKeywordScroll);

            if (mUsePitchBoundary) {
                mPitchFact = -mFlingAnim.getSpeedRatio() / 100f;
                if (mPitchFact > 30f)
                    mPitchFact = 30f;
                else if (mPitchFact < -30f)
                    mPitchFact = -30f;
                setThumbnailPitchRate(-elastic, mKeywordCtrl);
            } else {
                if (elastic > 0f) {
                    mBoundaryEffect.show(1, elastic);
                } else if (elastic < 0f) {
                    mBoundaryEffect.show(0, elastic);
                } else {
                    mBoundaryEffect.show(0, 0f);
                }
            }
        }

        @Override
        public void onFlingEnd(float scroll) {
            // The final position is applied and CMD_SCROLL_DONE is queued so the base class can
            // finish the scroll.
            mKeywordScroll = scroll;
            mKeywordCtrl.setScroll(mKeywordScroll);
            setCommand(CMD_SCROLL_DONE, 0, 0, 0);
        }
    };

    /**
     * Listens item movement from scroller
     */
    private GlBoundaryAnim.GlBoundaryAnimListener mListenerItem = new GlBoundaryAnim.GlBoundaryAnimListener() {
        @Override
        public void onFlingProcess(float scroll, float elastic) {
            // Same as the keyword listener, but it drives mSx and the item scroller.
            mSx = scroll;
            mItemCtrl.setScroll(mSx);

            if (mUsePitchBoundary) {
                mPitchFact = -mFlingAnim.getSpeedRatio() / 100f;
                if (mPitchFact > 30f)
                    mPitchFact = 30f;
                else if (mPitchFact < -30f)
                    mPitchFact = -30f;
                setThumbnailPitchRate(-elastic, mItemCtrl);
            } else {
                if (elastic > 0f) {
                    mBoundaryEffect.show(1, elastic);
                } else if (elastic < 0f) {
                    mBoundaryEffect.show(0, elastic);
                } else {
                    mBoundaryEffect.show(0, 0f);
                }
            }
        }

        @Override
        public void onFlingEnd(float scroll) {

            // Both glow edges are cleared and the tilt reset to 0, so items settle flat.
            if (mBoundaryEffect != null) {
                mBoundaryEffect.show(0, 0f);
                mBoundaryEffect.show(1, 0f);
            }

            mSx = scroll;
            mPitchFact = 0f;
            mItemCtrl.setScroll(mSx);
            setCommand(CMD_SCROLL_DONE, 0, 0, 0);
        }
    };

    /**
     * Listens keyword item delete animation
     */
    private GlAnimationBase.GlAnimationListener mListenerDelete = new GlAnimationBase.GlAnimationListener() {
        // Shared by both delete-sequence animations; mAnimStep tells which one ended.
        @Override
        public void onAnimationStart(GlAnimationBase animation) {
        }

        @Override
        public void onAnimationEnd(GlAnimationBase animation) {
            // Step 1 end: restores alpha on the pooled object before it is reused, removes it from
            // the keyword layout, shrinks the fling range, and starts the reposition animation,
            // with applyTransform(0) drawing its first frame at once.
            if (mAnimStep == 1) {
                mThumbDeleting.setAlpha(1f);
                mKeywordCtrl.remove(mThumbDeleting);
                mFlingAnimKeyword.setRange(0, mKeywordCtrl.mScrollRange);
                mThumbDeleting = null;
                mAnimStep = 2;
                mReposAnim.startAnimation(mKeywordObjects);
                mReposAnim.applyTransform(0);

            } else if (mAnimStep == 2) {
                mAnimStep = 0;
                mOnItemClickListenerEx.onItemClick(GlSearchView.this, null, mDeletingIndex, 0);
                loadKeywords();
                loadItems();
                setClipRect();
            }
        }

        @Override
        public void onAnimationRepeat(GlAnimationBase animation) {
        }
    };

    private GlConvSetAnimation.OnAnimationDoneListener mConvSetListener = new GlConvSetAnimation.OnAnimationDoneListener() {

        // After the resize animation: releases objects kept from detaching, drops the saved list
        // info, and lets onScale act again.
        @Override
        public void onAnimationDone() {
            getGlRoot().clearNoDetach();
            mPrevListInfo = null;
            mLockPos = false;
        }
    };

    /**
     * Takes a snapshot of item geometry for the animation's source side. pushCurrentListInfo saves
     * it before the layout changes, and onGetObject needs saveState to have run first.
     */
    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimator = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfo mInfo = null;

        @Override
        public GlObject onGetObject(int index) {
            return mInfo.getObject(index);
        }

        @Override
        public void saveState() {

            if (mInfo == null)
                mInfo = new EstimationInfo();

            mInfo.saveState();
        }
    };

    /**
     * Separate snapshot for the destination side, saved in convAnimResize after the new layout, so
     * it never overwrites the source snapshot.
     */
    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimatorEx = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfo mInfo = null;

        @Override
        public GlObject onGetObject(int index) {
            return mInfo.getObject(index);
        }

        @Override
        public void saveState() {

            if (mInfo == null)
                mInfo = new EstimationInfo();

            mInfo.saveState();
        }
    };

    private class EstimationInfo {
        float objW;
        float objH;
        float gapW;
        float gapH;
        float firstX;
        float firstY;
        float firstZ;
        int hCount;
        float scroll;

        /**
         * A new GlObject is made on each call. Example with hCount 3: index 7 is column 1, row 2,
         * at x = gapW + firstX and y = firstY - 2*gapH + scroll.
         */
        public GlObject getObject(int index) {
            GlObject glObject = new GlObject(mThis, objW, objH);
            int col = index % hCount;
            int row = index / hCount;
            glObject.setPos(col * gapW + firstX, firstY - row * gapH + scroll, firstZ);
            return glObject;
        }

        public void saveState() {
            objW = mItemCtrl.mItemW;
            objH = mItemCtrl.mItemH;
            gapW = mItemCtrl.mItemGapW;
            gapH = mItemCtrl.mItemGapH;
            firstX = mItemCtrl.mItemStartX;
            firstY = mItemCtrl.mItemStartY;
            firstZ = mItemCtrl.mItemStartZ;
            hCount = mItemCtrl.mItemHVisibleCnt;
            scroll = mItemCtrl.mScroll;
        }
    }

    /**
     * Activate animation for keyword item delete
     */
    private void startKeywordDeleteAnimation(int index) {
        // Setting step 1 locks the screen until the reposition animation completes.
        mThumbDeleting = (GlThumbObject) mKeywordCtrl.getObject(index);
        mDeleteAnim.startAnimation(mThumbDeleting);
        mAnimStep = 1;
    }

    /**
     * Handles the load and single-object update commands queued by the observer and click
     * handlers, and passes everything else to the base class.
     */
    @Override
    protected void onCommand(int command, Object cmdObj, int arg0, int arg1, int arg2) {

        if (command == CMD_REQ_LOAD) {
            reload();
        } else if (command == CMD_UPDATE_ITEM) {

            if (arg1 == 1) {
                mKeywordCtrl.update(arg0);
            } else {
                mItemCtrl.update(arg0);
            }
        } else {
            super.onCommand(command, cmdObj, arg0, arg1, arg2);
        }
    }

    /**
     * Keywords first, because item geometry depends on the keyword band.
     */
    private void reload() {
        loadKeywords();
        loadItems();
        setClipRect();
    }

    /**
     * Turns a saved status back into the scale factor whose threshold in getHorizontalCount gives
     * that column count. It recomputes mColCnt but does not lay out again.
     */
    @Override
    public void setAttrs(int what, int colCount) {
        if (what == STATUS_COLUMN_WIDE) {
            setScaleFactor(true, colCount);
        } else if (what == STATUS_COLUMN_PORT) {
            setScaleFactor(false, colCount);
        }
    }

    private void setScaleFactor(boolean landscape, int colCount) {
        // Landscape: 3 columns maps to 1.4, and anything else to 1.0, which gives 4 columns.
        // Portrait: 2 columns maps to 1.96, and anything else to 1, which gives 3 columns.
        if (landscape) {
            if (colCount == 3) {
                mScaleFactorWide = 1.4f;
            } else {
                mScaleFactorWide = 1.0f;
            }
        } else {
            if (colCount == 2) {
                mScaleFactorPort = 1.96f;
            } else {
                mScaleFactorPort = 1f;
            }
        }
        getHorizontalCount();
    }

    @Override
    protected void doResize() {

        mFlingAnim.stop();

        pushCurrentListInfo();
        // restore current status
        mPrevListInfo = (AbsListInfo) mGlRoot.restoreStatus();

        if (mPrevListInfo != null) {
            if (mOnStatusChangedListener != null) {

                if (mWideMode) {
                    mOnStatusChangedListener
                            .onStatusChange(mThis, STATUS_COLUMN_WIDE, mColCnt);
                } else {
                    mOnStatusChangedListener
                            .onStatusChange(mThis, STATUS_COLUMN_PORT, mColCnt);
                }
            }
            // mAnimType 6 keeps the new objects hidden in loadItems; mLockPos blocks pinch until
            // the animation-done listener clears it.
            mAnimType = 6;
            mLockPos = true;
            mGlObjects = createRectangles();
            mItemCtrl.reset();
            mItemCtrl.register(mGlObjects);
            loadItems(true);
            setClipRect();
            convAnimResize();
        }
    }

    /**
     * Collects up to mItemVisibleCnt pool objects whose index is below the item count, makes them
     * visible and pairs each with its index. It then animates from the saved objects to these.
     * mAnimType is reset to 0 so later loads show objects at once.
     */
    private void convAnimResize() {
        int objCount = mGlObjects.length;
        GlObject[] glObject = new GlObject[objCount];
        int[] indexes = new int[objCount];
        int validCount = 0;
        GlThumbObject glObjectCur = null;

        for (int i = 0; i < objCount; i++) {
            glObjectCur = (GlThumbObject) mGlObjects[i];

            if (i >= mItemCtrl.mItemVisibleCnt) {
                break;
            }

            if (glObjectCur.mIndex < mItemCtrl.mItemCount) {
                glObjectCur.setVisibility(true);
                glObject[validCount] = glObjectCur;
                indexes[validCount] = glObjectCur.mIndex;
                validCount++;
            }
        }

        mObjEstimatorEx.saveState();

        GlConvSetAnimation convSetAnim = new GlConvSetAnimation(mContext);
        convSetAnim.setSrc(mPrevListInfo.mObjects, mPrevListInfo.mIndexs,
                mPrevListInfo.mObjectEstimator, mPrevListInfo.mObjCount);
        convSetAnim.setDst(glObject, indexes, mObjEstimatorEx, validCount);
        convSetAnim.setAnimationDoneListener(mConvSetListener);
        convSetAnim.start();

        mAnimType = 0;
    }

    /**
     * Does nothing until onCreate has fetched the sound helper.
     */
    public void playSound(int type) {
        if (mSoundUtil != null) {
            mSoundUtil.playSoundResource(type);
        }
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {

        if (!mLockPos) {
            float scaleFactor;
            if (mWidth > mHeight) {
                scaleFactor = mScaleFactorWide;
            } else {
                scaleFactor = mScaleFactorPort;
            }

            scaleFactor *= detector.getScaleFactor();

            if (scaleFactor > 3.0f) {
                scaleFactor = 3f;
            } else if (scaleFactor < 1.0f) {
                scaleFactor = 1.0f;
            }

            if (mWidth > mHeight) {
                mScaleFactorWide = scaleFactor;
            } else {
                mScaleFactorPort = scaleFactor;
            }

            int oldColCount = mColCnt;
            getHorizontalCount();

            if (mColCnt != oldColCount) {
                mFocused = mItemCtrl.mVisibleFirst;
                setCommand(CMD_RESIZE_REQ, 0, 0, 0);
            }
        }
    }

    /**
     * updated grid and column numbers
     */
    private void getHorizontalCount() {
        // Landscape: 3 columns at a factor of 1.4 or more, otherwise 4. Portrait: 2 columns at
        // 1.96 or more, otherwise 3.
        if (mWidth > mHeight) { // wide mode
            if (mScaleFactorWide >= 1.4f) {
                mColCnt = 3;
            } else {
                mColCnt = 4;
            }
        } else {// port mode
            if (mScaleFactorPort >= 1.96f) {
                mColCnt = 2;
            } else {
                mColCnt = 3;
            }
        }
    }

    /**
     * Saves the visible item range with its live objects and a geometry snapshot, so the resize
     * animation can start from where items are drawn now. Pool objects without GL_OBJ_ACTIVE are
     * removed, and the saved objects are kept from detaching.
     */
    private void pushCurrentListInfo() {
        int visibleCount = mItemCtrl.mVisibleLast - mItemCtrl.mVisibleFirst + 1;

        if (visibleCount > 0) {
            AbsListInfo listInfo = new AbsListInfo();
            listInfo.mFirst = mItemCtrl.mVisibleFirst;
            listInfo.mObjCount = visibleCount;
            listInfo.mSelected = mItemCtrl.mVisibleFirst;
            listInfo.mIndexs = new int[visibleCount];
            listInfo.mObjects = new GlObject[visibleCount];

            for (int i = 0; i < visibleCount; i++) {
                listInfo.mIndexs[i] = listInfo.mFirst + i;
                // Can store null when an index is not held by any of the first mItemVisibleCnt
                // pool slots.
                listInfo.mObjects[i] = getObjectIndex(listInfo.mFirst + i);
            }

            for (int i = 0; i < mGlObjects.length; i++) {

                if ((mGlObjects[i].mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
                    mGlObjects[i].remove();
                }
            }

            listInfo.mObjectEstimator = mObjEstimator;
            listInfo.mObjectEstimator.saveState();
            mGlRoot.addObjectNotToDetach(listInfo.mObjects);
            mGlRoot.saveStatus(listInfo);
        }
    }

    /**
     * Linear search of the first mItemVisibleCnt pool slots for the object bound to an index;
     * returns null if none matches.
     */
    private GlThumbObject getObjectIndex(int index) {
        GlThumbObject glObject = null;
        for (int i = 0; i < mItemCtrl.mItemVisibleCnt; i++) {
            glObject = (GlThumbObject) mGlObjects[i];

            if ((glObject != null) && (glObject.mIndex == index)) {
                return glObject;
            }
        }
        return null;
    }

    private int getKeywordCount() {
        // The adapter must be a SearchItemAdapter, because the cast would fail otherwise.
        return mAdapter != null ? ((SearchItemAdapter) mAdapter).getKeyWordCount() : 0;
    }

    @Override
    protected boolean isScreenLocked() {

        // The keyword delete sequence blocks touch, keys and clicks until it finishes.
        if (mAnimStep != 0) {
            return true;
        }

        return super.isScreenLocked();
    }

    /**
     * Moves keyboard focus to one grid and clamps a focus of -1 to 0 so it lands on the first
     * object. Both scrollers then refresh their focused object, so the old grid drops its
     * highlight and the new one shows it.
     */
    private void switchKeyboardFocus(boolean keyword) {
        mKeyboardKeywordFocused = keyword;

        int idx;
        int part;

        if (mKeyboardKeywordFocused) {
            idx = Math.max(0, mKeywordCtrl.mItemFocused);
            mKeywordCtrl.mItemFocused = idx;
            part = 0;
        } else {
            idx = Math.max(0, mItemCtrl.mItemFocused);
            mItemCtrl.mItemFocused = idx;
            part = 1;
        }

        if (mOnFocusChangedListener != null) {
            mOnFocusChangedListener.onFocusChange(mThis, idx, part);
        }

        mKeywordCtrl.update(mKeywordCtrl.mItemFocused);
        mItemCtrl.update(mItemCtrl.mItemFocused);
    }

    @Override
    protected boolean onKeyDown(int keyCode,
                                KeyEvent event) {
        boolean ret = false;

        // Keys are consumed without effect while locked.
        if (isScreenLocked()) {
            return true;
        }

        // With no keywords, the base class handles navigation of the item grid alone.
        if (mKeywordCtrl == null || mKeywordCtrl.mItemCount == 0) {
            ret = super.onKeyDown(keyCode, event);
        } else {

            // Navigation keys stop an item fling so focus moves from a settled position.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_TAB)
                    && (mFlingAnim != null)) {
                mFlingAnim.stop();
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    if (mKeyboardKeywordFocused) {

                        // At the first keyword, focus is cleared with -1 and ret stays false, so
                        // the key is not consumed.
                        if (mKeywordCtrl.mItemFocused == 0) {
                            mKeywordCtrl.onFocusChange(-1);
                        } else {
                            ret = mKeywordCtrl.moveTo(GlScroller.MOVE_LEFT);
                        }
                    } else {

                        // Left from the first item moves focus back to the keywords.
                        if (mItemCtrl.mItemFocused == 0) {
                            // switch focus
                            switchKeyboardFocus(true);
                            ret = true;
                        } else {
                            ret = mItemCtrl.moveTo(GlScroller.MOVE_LEFT);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    if (mKeyboardKeywordFocused) {

                        // Right from the last keyword moves into the items; right from the last
                        // item is consumed and does nothing.
                        if (mKeywordCtrl.mItemFocused == mKeywordCtrl.mItemCount - 1) {
                            // switch focus
                            switchKeyboardFocus(false);
                            ret = true;
                        } else {
                            ret = mKeywordCtrl.moveTo(GlScroller.MOVE_RIGHT);
                        }
                    } else {

                        if (mItemCtrl.mItemFocused == mItemCtrl.mItemCount - 1) {
                            ret = true;
                        } else {
                            ret = mItemCtrl.moveTo(GlScroller.MOVE_RIGHT);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:

                    if (mKeyboardKeywordFocused) {

                        // Up from the first keyword row clears focus; up from the first item row
                        // returns to the keywords.
                        if (mKeywordCtrl.firstRowFocused()) {
                            mKeywordCtrl.onFocusChange(-1);
                        } else {
                            ret = mKeywordCtrl.moveTo(GlScroller.MOVE_UP);
                        }
                    } else {

                        if (mItemCtrl.firstRowFocused()) {
                            // switch focus
                            switchKeyboardFocus(true);
                            ret = true;
                        } else {
                            ret = mItemCtrl.moveTo(GlScroller.MOVE_UP);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    if (mKeyboardKeywordFocused) {

                        if (mKeywordCtrl.lastRowFocused()) {
                            // When the adapter holds no generic-motion keyword focus (-1), the
                            // current keyword focus is reported again instead of moving down into
                            // the items.
                            if (((SearchItemAdapter) mAdapter).getGenericMotionKeywordFocus() == -1) {
                                mKeywordCtrl.onFocusChange(mKeywordCtrl.mItemFocused);
                                ret = true;
                            } else {
                                // switch focus
                                switchKeyboardFocus(false);
                                ret = true;
                            }
                        } else {
                            ret = mKeywordCtrl.moveTo(GlScroller.MOVE_DOWN);
                        }
                    } else {

                        if (mItemCtrl.lastRowFocused()) {
                            ret = true;
                        } else {
                            ret = mItemCtrl.moveTo(GlScroller.MOVE_DOWN);
                        }
                    }
                    break;
                // Enter clicks the focused object through the touch listeners, so a keyword starts
                // the delete sequence. A focus below 0 is consumed without action.
                case KeyEvent.KEYCODE_ENTER:
                    if (mKeyboardKeywordFocused) {
                        if (mKeywordCtrl.mItemFocused < 0) {
                            ret = true;
                        } else {
                            GlObject keywordObj = mKeywordCtrl.getObject(mKeywordCtrl.mItemFocused);
                            if (keywordObj != null) {
                                mListenerKeywordClick.onClick(keywordObj);
                            }
                            ret = true;
                        }
                    } else {
                        if (mItemCtrl.mItemFocused < 0) {
                            ret = true;
                        } else {
                            GlObject itemObj = mItemCtrl.getObject(mItemCtrl.mItemFocused);
                            if (itemObj != null) {
                                mListenerItemClick.onClick(itemObj);
                            }
                            ret = true;
                        }
                    }
                    break;
            }
        }
        return ret;
    }

    @Override
    public int getColumnCount() {
        return mColCnt;
    }

    /**
     * Tilts drawn objects by the given rate, working over at most the pool length. Objects in the
     * first or last group of mItemVVisibleCnt indices use row degree 0 and the rest use degree 1.
     * Example: mItemVVisibleCnt 8 and mItemCount 40 give degree 0 to indices 0–7 and 32–39.
     */
    public void setThumbnailPitchRate(float rate, GlScroller scroller) {

        int count;
        GlBaseObject obj;

        if (scroller.glObjSet != null) {

            if (scroller.mItemVisibleCnt > scroller.glObjSet.length) {
                count = scroller.glObjSet.length;
            } else {
                count = scroller.mItemVisibleCnt;
            }

            for (int i = 0; i < count; i++) {
                obj = scroller.glObjSet[i];

                if (obj != null) {
                    int col = obj.mIndex / scroller.mItemVVisibleCnt;

                    if ((col == 0 || (((scroller.mItemCount / scroller.mItemVVisibleCnt) - 1 - col) == 0))) {
                        obj.setPitch(rate * mDimensionUtil.getThumbnailViewEndAffordanceRowDegree(0));
                    } else {
                        obj.setPitch(rate * mDimensionUtil.getThumbnailViewEndAffordanceRowDegree(1));
                    }
                }
            }
        }
    }
}
