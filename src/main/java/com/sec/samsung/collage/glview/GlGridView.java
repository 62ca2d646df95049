/*
 * Shows the adapter's items as a scrollable grid of thumbnails on a GL layer, drawn with a fixed
 * pool of ALBUM_ITEM_MAX thumb objects that ItemSetScroller rebinds to adapter positions as the
 * grid scrolls. Drags and flings drive a GlBoundaryAnim, whose callbacks onFlingProcess and
 * onFlingEnd feed the scroll offset back into the scroller and mSx. Adapter changes arrive through
 * a content observer that posts commands, and onCommand turns them into reload, updateItem or
 * updateAll. When the view is left, resized or rotated, pushCurrentListInfo stores the visible
 * objects and a layout snapshot in the GL root. popObjects or the resize paths read that back and
 * choose a conversion animation (fade-out, spread or GlConvSetAnimation), and mPrevListInfo,
 * mAnimType and mOnConvAnim stay set until that animation's listener clears them.
 */
package com.sec.samsung.collage.glview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.util.DimensionUtil;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.util.SharedPreferenceManager;
import com.sec.samsung.collage.view.utils.SoundUtils;

/**
 * Implements the boundary-animation listener so that mFlingAnim reports each fling frame and the
 * fling's end back to this view.
 */
public class GlGridView extends GlAbsListView implements GlBoundaryAnim.GlBoundaryAnimListener {
    private static final String TAG = "GlGridView";
    private static final int VISIABLE_POSITION_INIT = 0;
    /**
     * Passed to setColumn, setAttrs and onStatusChange to say whether a column count applies to
     * the landscape (wide) or portrait layout.
     */
    public static final int STATUS_COLUMN_WIDE = 1;
    public static final int STATUS_COLUMN_PORT = 2;

    /**
     * mAnimType values: PHOTO and GRID are started from onCommand on CMD_START_CONV_ANIM, while
     * RESIZE is set by doResize, which runs convAnimEx directly; 0 means no conversion is pending.
     */
    private static final int CONV_ANIM_PHOTO = 1;
    private static final int CONV_ANIM_RESIZE = 2;
    private static final int CONV_ANIM_GRID = 3;
    /**
     * Pool built by createRectangles; its length is always ALBUM_ITEM_MAX, and it is null after
     * freeRectangles or onDestroy.
     */
    private GlThumbObject[] mGlObject;
    /**
     * Size of the thumbnail pool, which caps how many grid cells can be bound at once.
     */
    private static int ALBUM_ITEM_MAX = 40;

    private SoundUtils mSoundUtil = null;
    private ItemSetScroller mAlbumScroller = null;
    private GlBoundaryAnim mFlingAnim = null;
    private GlFadeOutAnim mFadeOutAnim = null;
    private GlSpreadAnim mSpreadAnim = null;
    /**
     * True while a conversion animation runs; onScale ignores pinches while it is set, and reload
     * uses it to flag a deferred reload.
     */
    private boolean mOnConvAnim = false;
    /**
     * Column and row counts for the current view mode, read from DimensionUtil by
     * getHorizontalCount and copied into the scroller by reset.
     */
    public int mColCnt = 1;
    public int mRowCnt = 1;
    /**
     * Set on press and cleared once a drag moves more than 45 pixels vertically, so the click and
     * long-click listeners act only on a press without a drag.
     */
    private boolean mClickable = false;
    /**
     * Index into DimensionUtil's album view modes, kept between 0 and getAlbumViewModeCount() - 1
     * by setAlbumViewMode.
     */
    private int mViewMode;
    /**
     * Index of the focused item; loadFolders(true) starts the grid at its row, and
     * pushCurrentListInfo stores it as the selection.
     */
    private int mFocused;
    /**
     * Current vertical scroll offset in world units; loadFolders turns it into the first row to
     * bind, and fling callbacks keep it updated.
     */
    private float mSx = 0;
    OnGetViewListener mOnGetViewListener = null;
    private GlGridConfig.GlGridview mConfig = null;
    /**
     * Visible range passed to popObjects in onCreate; a restored focus outside it makes the view
     * scroll to that focus.
     */
    public int mLastVisibleFirst = 0;
    public int mLastVisibleLast = 0;
    /**
     * True between press and release; setAirMotionImageFling starts no fling while it is set.
     */
    private boolean mIsPressed = false;
    /**
     * Overscroll glow, rebuilt by setBoundaryEffect and destroyed in onDestroy.
     */
    private GlBlurObject mBoundaryEffect;

    public DimensionUtil mDimensionUtil;
    private GlConvSetAnimation mConvSetAnim;
    /**
     * Set when data reloads during a conversion animation, so mConvSetListener reloads the folders
     * once the animation ends.
     */
    private boolean mSizeChangedDurationAnimation;

    // Supplies estimated grid objects for positions that are not currently laid out.
    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimator = new GlConvSetAnimation.OnObjectEstimaiton() {
        // Created on the first saveState, so saveState must run before onGetObject is called.
        EstimationInfo mInfo = null;

        @Override
        public GlObject onGetObject(int index) {
            return mInfo.getObject(index);
        }

        @Override
        public void saveState() {
            if (mInfo == null) {
                mInfo = new EstimationInfo();
            }
            mInfo.saveState();
        }
    };

    /**
     * Same behaviour as mObjEstimator, but convAnimEx uses this instance for the destination, so
     * its snapshot does not overwrite the one pushCurrentListInfo stored in mObjEstimator and that
     * serves as the source.
     */
    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimatorEx = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfo mInfo = null;

        @Override
        public GlObject onGetObject(int index) {
            return mInfo.getObject(index);
        }

        @Override
        public void saveState() {
            if (mInfo == null) {
                mInfo = new EstimationInfo();
            }
            mInfo.saveState();
        }
    };

    /**
     * Boundary animation that also records the speed at which a fling starts in mReleaseSpeed.
     */
    public class GlDynamicGridBoundaryAnim extends GlBoundaryAnim {
        public float mReleaseSpeed;
        public float mReleaseDist;

        public GlDynamicGridBoundaryAnim(Context context) {
            super(context);
        }

        public void startFling(float velocity) {
            super.startFling(velocity);
            mReleaseSpeed = getSpeed();
        }

        public void setInitMovement(float dist) {
            super.setInitMovement(dist);
        }

        protected void applyTransform(float ratio) {
            super.applyTransform(ratio);

        }
    }

    private class EstimationInfo {
        float firstX;
        float firstY;
        float firstZ;
        float objW;
        float objH;

        float gapW;
        float gapH;
        int hCount;

        float scroll;

        /**
         * Builds a new object at the slot the index would occupy, for example hCount 3 and index 7
         * give column 1 and row 2, so x = firstX + gapW and y = firstY - 2 * gapH + scroll; hCount
         * must be greater than zero.
         */
        public GlObject getObject(int index) {
            GlObject retObj = new GlObject(mThis, objW, objH);
            int hi = index % hCount;
            int vi = index / hCount;

            retObj.setPos(firstX + gapW * hi, firstY - gapH * vi + scroll, firstZ);
            return retObj;
        }

        /**
         * Copies the values, so later scroller resets do not change estimates made from an earlier
         * snapshot.
         */
        public void saveState() {
            objW = mAlbumScroller.mItemW;
            objH = mAlbumScroller.mItemH;

            gapW = mAlbumScroller.mItemGapW;
            gapH = mAlbumScroller.mItemGapH;

            firstX = mAlbumScroller.mItemStartX;
            firstY = mAlbumScroller.mItemStartY;
            firstZ = mAlbumScroller.mItemStartZ;

            hCount = mAlbumScroller.mItemHVisibleCnt;

            scroll = mAlbumScroller.mScroll;
        }
    }

    /**
     * Over 500 ms, pushes each given object back by Z_MOVE and fades it out, type 1 also turning
     * it to 90 degrees of yaw; on stop it removes the objects and unregisters itself.
     */
    public class GlFadeOutAnim extends GlAnimationBase {
        private GlObject[] mObjects;
        public static final int ANIM_TYPE_1 = 1;
        public static final int ANIM_TYPE_2 = 2;

        private int mAnimType;
        private float mPosZ[];
        private int mCount;
        private static final float Z_MOVE = 200;

        /**
         * A null array starts nothing; otherwise each object's starting Z is saved so the
         * transform can move it relative to where it was.
         */
        public void startAnimation(GlObject objects[], int type) {
            if (objects != null) {
                mObjects = objects;
                mAnimType = type;

                mCount = mObjects.length;
                mPosZ = new float[mCount];

                for (int i = 0; i < mCount; i++) {
                    if (mObjects[i] != null) {
                        mPosZ[i] = mObjects[i].getZ();
                    }
                }
                this.setDuration(500);
                this.start();
            }
        }

        protected void applyTransform(float ratio) {
            if (mObjects != null) {
                for (int i = 0; i < mCount; i++) {
                    if (mObjects[i] != null) {
                        // As ratio goes from 0 to 1, Z moves from the saved value to 200 behind it
                        // and alpha falls from 1 to 0; at ratio 0.5 an object is 100 back with
                        // alpha 0.5.
                        mObjects[i].setPos(0f, 0, mPosZ[i] - Z_MOVE * ratio, 4);
                        mObjects[i].setAlpha(1 - ratio);
                        if (mAnimType == ANIM_TYPE_1) {
                            if (mObjects[i] != null) {
                                mObjects[i].setYaw(90 * ratio);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Cancelling is treated like stopping, so the old objects are removed either way.
         */
        protected void onCancel() {
            onStop();
        }

        /**
         * Clearing mObjects and mFadeOutAnim makes a second stop do nothing and lets a new
         * fade-out be created later.
         */
        protected void onStop() {
            if (mObjects != null) {
                for (int i = 0; i < mCount; i++) {
                    if (mObjects[i] != null) {
                        mObjects[i].remove();
                        mObjects[i] = null;
                    }
                }
                mObjects = null;
                mThis.removeAnimation(mFadeOutAnim);
                mFadeOutAnim = null;
            }
        }
    }

    /**
     * Reveals the visible thumbnails one at a time, walking down each column before moving to the
     * next, until the last visible slot is shown; stop(true) reveals the rest at once.
     */
    public class GlSpreadAnim extends GlAnimationBase {
        private int mLastAnimStep;
        private int mShowStep;
        private boolean mDoneShow;
        private boolean mDoComplete;

        /**
         * Resets the step counters before each run; the duration comes from the grid config.
         */
        public void startChange() {
            mDoneShow = false;
            mDoComplete = false;
            mLastAnimStep = -1;
            mShowStep = 0;
            this.setDuration(mConfig.glspread_anim_time);
            this.start();
        }

        /**
         * With complete true, onStop shows the remaining thumbnails without animating them.
         */
        public void stop(boolean complete) {
            mDoComplete = complete;
            super.stop();
            onStop();
        }

        /**
         * Each call advances one step and maps it to a grid slot column by column: with 3 columns
         * and 4 rows, step 5 gives h = 1, v = 1 and idx = 4; realtime chooses whether the thumb
         * plays its show-up animation or only becomes visible.
         */
        private void procShow(boolean realtime) {
            int step = mShowStep;
            ++mShowStep;

            if (step != mLastAnimStep) {
                mLastAnimStep = step;

                int h = mLastAnimStep / mAlbumScroller.mItemVVisibleCnt;
                int v = mLastAnimStep % mAlbumScroller.mItemVVisibleCnt;
                int idx = v * mAlbumScroller.mItemHVisibleCnt + h;

                GlThumbObject glObject = (GlThumbObject) mAlbumScroller.getThumbByIndex(mAlbumScroller.mVisibleFirst + idx);
                if (glObject != null) {
                    glObject.setVisibility(true, GlScroller.VISIBLE_BY_INIT);
                    if (realtime) {
                        glObject.startShowUpAnim(0);
                    }
                }
                // Only the final step reaches the last visible slot (rows * columns - 1), which
                // ends the walk.
                if (idx >= mAlbumScroller.mItemVisibleCnt - 1) {
                    mDoneShow = true;
                    this.stop();
                }
            }
        }

        protected void applyTransform(float ratio) {
            procShow(true);
        }

        /**
         * When completion was requested, procShow is run synchronously until the last slot is
         * shown; the animation then unregisters itself and clears mSpreadAnim.
         */
        protected void onStop() {
            if (mDoComplete) {
                while (mDoneShow == false) {
                    procShow(false);
                }
                mDoComplete = false;
            }
            if (mSpreadAnim != null) {
                mThis.removeAnimation(mSpreadAnim);
                mSpreadAnim = null;
            }
        }
    }

    /**
     * Grid scroller: computes the layout from DimensionUtil, binds adapter views into pooled
     * objects and turns item positions into scroll positions.
     */
    public class ItemSetScroller extends GlScroller {

        private float mAlbumPitchRate = 0f;
        public float mScrollHStart = 0f;
        public float mScrollHEnd = 0f;
        public float mScrollVisibleW;
        private int mFullVisibleCnt;

        /**
         * World coordinates have 0 at the centre, so the first item's centre is, for example, -400
         * + 100 + 20 = -280 for width space 800, item width 200 and left padding 20; the visible
         * height excludes the action bar.
         */
        public void reset() {
            DimensionUtil dimensionUtil = mDimensionUtil;
            float left = dimensionUtil.getAlbumViewLeftPadding(mViewMode);
            float top = dimensionUtil.getAlbumViewTopPadding(mViewMode);

            mItemW = dimensionUtil.getAlbumViewThumbnailWidth(mViewMode);
            mItemH = dimensionUtil.getAlbumViewThumbnailHeight(mViewMode);

            mItemGapW = mItemW + dimensionUtil.getAlbumViewHorizontalGap(mViewMode);
            mItemGapH = mItemH + dimensionUtil.getAlbumViewVerticalGap(mViewMode);
            mItemHVisibleCnt = mColCnt;
            mItemVVisibleCnt = mRowCnt;
            mItemVisibleCnt = mItemHVisibleCnt * mItemVVisibleCnt;

            mItemStartX = -(mWidthSpace / 2) + mItemW / 2 + left;
            mItemStartY = mHeightSpace / 2 - mItemH / 2 - top;
            mItemStartZ = -DEF_DISTANCE;
            mScrollVisibleW = mWidthSpace;
            mScrollVisibleH = mHeightSpace - dimensionUtil.getActionBarHeight();
            // Number of whole row pitches that fit the full height, for example 1200 / 250 = 4.
            mFullVisibleCnt = (int) (mHeightSpace / mItemGapH);
            mScrollHStart = mItemGapH;
            mScrollHEnd = mScrollVisibleH;
            mScrollVStart = mItemGapH;
            mScrollVEnd = mScrollVisibleH;
            mScrollOffset = 0;

            resetScrollBar(this, dimensionUtil.getActionBarHeight());
        }

        /**
         * Skips null objects and indexes outside both the scroller's and the adapter's counts,
         * then lets the adapter fill the object's current view, and its text child's view, in
         * place.
         */
        public void update(GlBaseObject obj) {
            if (obj == null || mAdapter == null || obj.mIndex < 0 || obj.mIndex >= mItemCount || obj.mIndex >= mAdapter.getCount()) {
                return;
            }

            GlView v = mAdapter.getViewExt(obj.mIndex, obj.getView(), mThis, 0, obj);
            obj.setView(v);

            GlTextObject textObj = ((GlThumbObject) obj).mChildTextObj;
            if (textObj != null) {
                v = mAdapter.getViewExt(obj.mIndex, textObj.getView(), mThis, 0, ((GlThumbObject) obj).mChildTextObj);
                ((GlThumbObject) obj).mChildTextObj.setView(v);
            }
        }

        /**
         * Total content height, for example top and bottom padding of 30 each, a pitch of 250 and
         * 5 rows give 1310.
         */
        public float getScrollLength() {
            return mDimensionUtil.getAlbumViewTopPadding(mViewMode)
                    + mDimensionUtil.getAlbumViewBottomPadding(mViewMode)
                    + mItemGapH * mItemRowCount;
        }

        /**
         * Rows are the count divided by the columns, rounded up (10 items in 3 columns give 4
         * rows); the scroll range is the part of that height that does not fit on screen.
         */
        public void resetSet(int idx, int count) {
            mItemRowCount = (mItemHVisibleCnt + count - 1) / mItemHVisibleCnt;

            float range = 0f;
            if (mScrollVisibleH < getScrollLength()) {
                range = getScrollLength() - mScrollVisibleH;
            }

            boolean adjustFlag = false;
            int vi = idx / mItemHVisibleCnt;
            int vc = (mItemHVisibleCnt + count - 1) / mItemHVisibleCnt;
            // If all rows fit, the grid starts at the top; if starting at the requested row would
            // leave fewer than a screen of rows below, it starts from the row at the end of the
            // scroll range and the scroll is pinned to the range.
            if (vc <= mFullVisibleCnt) {
                vi = 0;
            } else if (mFullVisibleCnt + vi >= vc) {
                vi = (int) (range / mItemGapH);
                adjustFlag = true;
            }

            // The fling position starts at the chosen row's offset and is overwritten with the
            // range when the start was clamped.
            mFlingAnim.setInitMovement(vi * mItemGapH);
            int start = vi * mItemHVisibleCnt;
            super.resetSet(start, count, true);
            if (adjustFlag == true) {
                setScroll(range);
                mFlingAnim.setInitMovement(range);
            }
        }

        /**
         * Keeps mSx equal to the scroller's reported position.
         */
        public void onMove(float value) {
            mSx = value;
        }

        public void onFocusChange(int idx) {
            if (mOnFocusChangedListener != null) {
                mOnFocusChangedListener.onFocusChange(mThis, idx, 0);
            }
        }

        /**
         * Reports a fling on each scroll step; mOnScrollListener must be set, because it is called
         * without a null check.
         */
        public void onScrollStep(int step) {
            mOnScrollListener.onScrollStateChanged(mThis, SCROLL_STATE_FLING);
        }

        /**
         * Tilts the bound thumbnails by rate times an end-row angle; only a changed rate is
         * applied, over at most mItemVisibleCnt objects, and thumbs with index / mRowCnt at 0 or
         * at the last value use angle 0 while the rest use angle 1.
         */
        public void setAlbumPitchRate(float rate) {
            if (rate != getAlbumPitchRate()) {
                mAlbumPitchRate = rate;
                if (glObjSet == null) {
                    return;
                }
                int count = (mItemVisibleCnt > glObjSet.length) ? glObjSet.length : mItemVisibleCnt;
                for (int i = 0; i < count; i++) {
                    GlBaseObject thumb = glObjSet[i];
                    if (thumb != null) {
                        int column = thumb.mIndex / mRowCnt;
                        if ((column == 0) || ((mItemCount / mRowCnt) - 1 - column == 0)) {
                            thumb.setPitch(rate * mDimensionUtil.getAlbumViewEndAffordanceRowDegree(0));
                        } else {
                            thumb.setPitch(rate * mDimensionUtil.getAlbumViewEndAffordanceRowDegree(1));
                        }
                    }
                }
            }
        }

        public float getAlbumPitchRate() {
            return mAlbumPitchRate;
        }

        /**
         * Places a thumb from its index alone: with 3 columns, index 7 is column 1, row 2; top is
         * measured down from the screen top, past the action bar, then turned into a centre-origin
         * y and shifted by mScroll.
         */
        public void setThumbPosition(GlBaseObject thumb) {
            if (thumb == null) {
                Log.w(TAG, "setThumbPosition: The obj is null.");
            } else {
                // The object must be a GlThumbObject with a non-null text child, since the cast
                // and the later setPos are not guarded.
                GlTextObject textObj = ((GlThumbObject) thumb).mChildTextObj;

                int columnIndex = thumb.mIndex % GlGridView.this.mColCnt;
                int rowIndex = thumb.mIndex / GlGridView.this.mColCnt;

                float left = ((mDimensionUtil.getAlbumViewThumbnailWidth(mViewMode) / 2) + mDimensionUtil.getAlbumViewLeftPadding(mViewMode))
                        + columnIndex * (mDimensionUtil.getAlbumViewThumbnailWidth(mViewMode) + mDimensionUtil.getAlbumViewHorizontalGap(mViewMode));
                float top = (mDimensionUtil.getAlbumViewThumbnailHeight(mViewMode) / 2)
                        + mDimensionUtil.getActionBarHeight()
                        + mDimensionUtil.getAlbumViewTopPadding(mViewMode)
                        + rowIndex * (mDimensionUtil.getAlbumViewThumbnailHeight(mViewMode) + mDimensionUtil.getAlbumViewVerticalGap(mViewMode));
                float x = -mWidthSpace / 2 + left;
                float y = mHeightSpace / 2 - top;
                y += mScroll;

                thumb.setPos(x, y, mItemStartZ);
                thumb.setSize(mDimensionUtil.getAlbumViewThumbnailWidth(mViewMode), mDimensionUtil.getAlbumViewThumbnailHeight(mViewMode));

                // The name box is placed from the thumb's top-left corner, moved by the configured
                // offsets, with half the box size added to get its centre.
                x = (thumb.getX() - (thumb.getWidth(false) / 2)) + mDimensionUtil.getAlbumViewNameTextboxXOffset(mViewMode) + (mDimensionUtil.getAlbumViewNameTextboxWidth(mViewMode) / 2);
                y = (thumb.getY() + (thumb.getHeight(false) / 2)) - mDimensionUtil.getAlbumViewNameTextboxYOffset(mViewMode) - (mDimensionUtil.getAlbumViewNameTextboxHeight(mViewMode) / 2);
                textObj.setPos(x, y, mItemStartZ);
                textObj.setSize(mDimensionUtil.getAlbumViewNameTextboxWidth(mViewMode), mDimensionUtil.getAlbumViewNameTextboxHeight(mViewMode));
            }
        }

        /**
         * With 5 rows the split is round(2.5) - 1 = 2; pressed row 1 gives order 1 for row 0 and 3
         * for row 3, while pressed row 4 gives 4 for row 0 and 2 for row 2.
         */
        public int getMoveOrder(int nRowCount, int nPressedRow, int nCurrRow) {
            int nOrder;

            if (nPressedRow <= (Math.round(nRowCount / 2f) - 1)) {
                if (nCurrRow <= nPressedRow) {
                    nOrder = nPressedRow - nCurrRow;
                } else {
                    nOrder = nCurrRow;
                }
            } else {
                if (nCurrRow <= nRowCount - 1 - nPressedRow) {
                    nOrder = nPressedRow + nCurrRow;
                } else {
                    nOrder = nRowCount - 1 - nCurrRow;
                }
            }

            return nOrder;
        }
    }

    public GlGridView(Context context) {
        super(context);
    }

    /**
     * The initial scroll is stored in mSx, which loadFolders turns into the first row to bind.
     */
    public GlGridView(Context context, float scroll) {
        this(context);
        mSx = scroll;
    }

    public GlGridView(Context context, float scroll, GlBaseAdapter adapter) {
        this(context, scroll);
        this.setAdapter(adapter);
    }

    /**
     * mUpdateUpperBorder is handed to the glow object that setBoundaryEffect creates.
     */
    public GlGridView(Context context, float scroll, boolean updateUpperBorder) {
        this(context, scroll);
        mUpdateUpperBorder = updateUpperBorder;
    }

    /**
     * The order matters: DimensionUtil must be set up before the view mode and counts are read,
     * the counts before the pool is created, and the scroller must exist before popObjects, which
     * writes its scroll step and reads its pitch.
     */
    @Override
    protected void onCreate() {
        getGlRoot().setClearByColor(false);
        super.resetLayout();
        mDimensionUtil = DimensionUtil.getInstance(mContext);
        mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());

        int viewMode = SharedPreferenceManager.loadIntKey(mContext, "albumViewMode",
                mDimensionUtil.getAlbumViewDefaultMode());
        setAlbumViewMode(viewMode);

        getHorizontalCount();
        // Drops any pool still held before building a new one.
        freeRectangles();

        mConfig = GlGridConfig.GlGridview.get(mContext);
        mGlObject = createRectangles();
        mAlbumScroller = new ItemSetScroller();
        this.attachScrollBar(mAlbumScroller);
        mAlbumScroller.register(mGlObject);
        mAlbumScroller.reset();

        mFlingAnim = new GlBoundaryAnim(mContext);
        mFlingAnim.setDuration(3000);
        mFlingAnim.setBoundaryAnimationListener(this);
        setAnimation(mFlingAnim);

        setBoundaryEffect();
        // The context must be a GalleryActivity, or this cast throws.
        mSoundUtil = ((GalleryActivity) mContext).getSoundUtils();
        popObjects(mLastVisibleFirst, mLastVisibleLast);
    }

    /**
     * With SAVE_OBJINFO_FORANIM set, the visible objects are handed to the GL root for the next
     * view's conversion instead of being freed, and clear-by-color is left off.
     */
    @Override
    protected void onDestroy() {
        if (mGlObject == null || mGlObject.length == 0) {
            return;
        }
        if ((mFlags & SAVE_OBJINFO_FORANIM) > 0) {
            pushCurrentListInfo();
        } else {
            freeRectangles();
            getGlRoot().setClearByColor(true);
        }

        mFlags = 0;
        mGlObject = null;

        if (mBoundaryEffect != null) {
            mBoundaryEffect.destroy();
        }

        GlScrollBar scrollBar = getScrollBar(mAlbumScroller);
        if (scrollBar != null) {
            scrollBar.remove();
        }

        // Detaching the adapter also unregisters this view's observer from it.
        this.setAdapter(null);
    }

    /**
     * Accepts only a clip labelled "cropUri" whose first item has a URI; it is reported with index
     * -1 because the drop hit the view rather than a thumbnail, and only then does the method
     * return true.
     */
    public boolean onDragEvent(DragEvent event) {
        boolean ret = false;
        if (mOnDropItemClickListener == null) {
            return ret;
        }

        ClipData cData = event.getClipData();

        if (cData != null) {
            ClipDescription cDes = event.getClipDescription();
            CharSequence label = cDes.getLabel();
            if (label != null && label.equals("cropUri")) {
                int count = cData.getItemCount();
                int idx = -1;
                if (count > 0) {
                    ClipData.Item item = cData.getItemAt(0);
                    if (item.getUri() != null) {
                        mOnDropItemClickListener.onDropItemClick(mThis, null, idx,
                                item.getUri());
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Zoom keys are consumed without effect while the screen is locked or a previous view's state
     * is pending conversion.
     */
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retflag = true;
        boolean zoom = (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT);
        if (zoom == true && (this.isScreenLocked() == true || mPrevListInfo != null)) {
            return retflag;
        }
        if (mAdapter == null || mAdapter.getCount() == 0 || mGlObject == null || isScreenLocked() == true) {
            retflag = false;
        } else {
            switch (keyCode) {
                // Zoom in applies the stored column count (default 5 wide, 3 portrait) and then
                // stores 4 or 2; zoom out reads with defaults 4 or 2 and stores 5 or 3.
                case KeyEvent.KEYCODE_ZOOM_IN:
                    if (mWideMode) {
                        int getcol = SharedPreferenceManager.loadIntKey(mContext, "albumColWide", 5);
                        setColumn(STATUS_COLUMN_WIDE, getcol);
                        SharedPreferenceManager.saveState(mContext, "albumColWide", 4);
                    }
                    else {
                        int column = SharedPreferenceManager.loadIntKey(mContext, "albumColPort", 3);
                        setColumn(STATUS_COLUMN_PORT, column);
                        SharedPreferenceManager.saveState(mContext, "albumColPort", 2);
                    }
                    break;
                case KeyEvent.KEYCODE_ZOOM_OUT:
                    if (mWideMode) {
                        int getcol = SharedPreferenceManager.loadIntKey(mContext, "albumColWide", 4);
                        setColumn(STATUS_COLUMN_WIDE, getcol);
                        SharedPreferenceManager.saveState(mContext, "albumColWide", 5);
                    }
                    else {
                        int column = SharedPreferenceManager.loadIntKey(mContext, "albumColPort", 2);
                        setColumn(STATUS_COLUMN_PORT, column);
                        SharedPreferenceManager.saveState(mContext, "albumColPort", 3);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // A running fling is stopped first so it does not move the grid away from the
                    // slot that moveTo just selected.
                    mFlingAnim.stop();
                    retflag = mAlbumScroller.moveTo(GlScroller.MOVE_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mFlingAnim.stop();
                    retflag = mAlbumScroller.moveTo(GlScroller.MOVE_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mFlingAnim.stop();
                    retflag = mAlbumScroller.moveTo(GlScroller.MOVE_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mFlingAnim.stop();
                    retflag = mAlbumScroller.moveTo(GlScroller.MOVE_RIGHT);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // Tracking the ENTER press lets the system deliver onKeyLongPress; the click
                    // itself happens in onKeyUp.
                    event.startTracking();
                    break;
                default:
                    if (mOnKeyListenner != null) {
                        retflag = mOnKeyListenner.onKeyEvent(keyCode, event.getAction());
                    } else {
                        retflag = false;
                    }
                    break;
            }
        }
        return retflag;
    }

    /**
     * Zoom key releases are always consumed; ENTER clicks the scroller's focused item, and returns
     * false if no pooled object is bound to it.
     */
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retflag = false;
        boolean zoom = (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT);
        if (zoom == true) {
            return true;
        }
        if (mAdapter == null || mAdapter.getCount() == 0 || mGlObject == null || isScreenLocked() == true) {
            retflag = false;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    mFocused = mAlbumScroller.mItemFocused;
                    if (mFocused >= 0 && mFocused < mAlbumScroller.mItemCount) {
                        if (mOnItemClickListener != null) {
                            GlBaseObject obj = mAlbumScroller.getThumbByIndex(mFocused);
                            if (obj == null) {
                                return retflag;
                            }
                            mOnItemClickListener.onItemClick(mThis, obj.getView(), mFocused);
                            setCommand(CMD_UPDATE_ITEM, mFocused, 0, 0);
                        }
                    }
                    retflag = true;
                    break;
                default:
                    retflag = super.onKeyUp(keyCode, event);
                    break;
            }
        }
        return retflag;
    }

    /**
     * The long press is passed to the key listener with FLAG_LONG_PRESS as the action argument.
     */
    @Override
    protected boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean retflag = false;
        boolean zoom = (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT);
        if (zoom == true) {
            return true;
        }
        if (mAdapter == null || mAdapter.getCount() == 0 || mGlObject == null || isScreenLocked() == true) {
            retflag = false;
        } else {
            if (mOnKeyListenner != null) {
                retflag = mOnKeyListenner.onKeyEvent(keyCode, KeyEvent.FLAG_LONG_PRESS);
            } else {
                retflag = super.onKeyLongPress(keyCode, event);
            }
        }
        return retflag;
    }

    /**
     * On phones, wide mode follows the display rotation (90 or 270 degrees); on tablets it is left
     * unchanged.
     */
    @Override
    protected void resetLayout() {
        super.resetLayout();
        mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());

        int rotation = 0;
        if (!GalleryFeature.isTablet(mContext)) {
            rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                mWideMode = true;
            } else {
                mWideMode = false;
            }
        }
        getHorizontalCount();
        // Every running animation is stopped before relayout, and the spread is completed so all
        // thumbnails end up shown; the first visible item becomes the focus so the new layout
        // keeps the same place.
        if (isCreated()) {
            if (mFlingAnim != null) {
                mFlingAnim.stop();
            }
            if (mSpreadAnim != null) {
                mSpreadAnim.stop(true);
            }
            if (mFadeOutAnim != null) {
                mFadeOutAnim.stop();
            }
            if (mConvSetAnim != null) {
                mConvSetAnim.stop();
            }
            if (mAlbumScroller != null) {
                mFocused = mAlbumScroller.mVisibleFirst;
                mAlbumScroller.reset();
            }

            // A pending grid conversion is dropped, and the previous view's saved objects are
            // removed from the scene.
            if (mAnimType == CONV_ANIM_GRID) {
                mAnimType = 0;
                if (mPrevListInfo != null && mPrevListInfo.mObjects != null) {
                    for (int i = 0; i < mPrevListInfo.mObjects.length; i++) {
                        if (mPrevListInfo.mObjects[i] != null) {
                            mPrevListInfo.mObjects[i].remove();
                        }
                    }
                }
            }
            loadFolders(false);
            setBoundaryEffect();
            getGlRoot().requestLayout();
        }
    }

    /**
     * The old glow is destroyed first so only one exists, and it is padded by the action-bar
     * height.
     */
    private void setBoundaryEffect() {
        int boundThick = 100;
        if (mBoundaryEffect != null) {
            mBoundaryEffect.destroy();
        }
        mBoundaryEffect = new GlBlurObject(mContext, mThis,
                2, mUpdateUpperBorder);
        mBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);
        int top = getActionBarHeight();
        mBoundaryEffect.setPadding(0, 0, top, 0);
        mBoundaryEffect.setAlignAndScale(0,
                136, mWidth, boundThick);
        mBoundaryEffect.setAlignAndScale(1,
                24, mWidth, boundThick);
        mBoundaryEffect.show(1, 0);
    }

    /**
     * An empty adapter frees the pool and reports the empty range 0 to -1; otherwise the pool is
     * rebuilt if freed, rebound and loaded.
     */
    private void reload() {
        try {
            if (mAdapter == null) {
                return;
            }
            if (mAdapter.getCount() == 0) {
                freeRectangles();
                mAdapter.updateVisiableRange(0, -1);
            } else {
                if (mOnConvAnim == true) {
                    mSizeChangedDurationAnimation = true;
                }
                if (mGlObject == null) {
                    mGlObject = createRectangles();
                }
                if (mAlbumScroller != null) {
                    mAlbumScroller.reset();
                    mAlbumScroller.register(mGlObject);
                    mAlbumScroller.mScrollStep = 0;
                }

                loadFolders(false);
                // A pending conversion starts 200 ms later; any queued start is removed first, so
                // only one runs.
                if (mAnimType > 0) {
                    mOnConvAnim = true;
                    removeCommand(CMD_START_CONV_ANIM);
                    setCommandDelayed(CMD_START_CONV_ANIM, 0, 0, 0, 200L);
                } else {
                    mLockPos = false;
                }
                getGlRoot().requestRender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores what the previous view saved; with focus 10, 3 columns and pitch 250, mSx becomes
     * 10 / 3 * 250 = 833.3, which loadFolders rounds to row 3, item 9.
     */
    private void popObjects(int start, int end) {
        mPrevListInfo = (AbsListInfo) mGlRoot.restoreStatus();
        if (mPrevListInfo != null) {
            mFocused = mPrevListInfo.mSelectedEx;
            if (mFocused < start || mFocused > end) {
                mAlbumScroller.mScrollStep = mFocused;
                mSx = ((float) mFocused / (float) mAlbumScroller.mItemHVisibleCnt) * mAlbumScroller.mItemGapH;
            }
            // A saved grid leads to the spread conversion, and any other view type leads to the
            // photo conversion.
            if (mPrevListInfo.mViewType.equals(GlGridView.class.getSimpleName())) {
                mAnimType = CONV_ANIM_GRID;
            } else {
                mAnimType = CONV_ANIM_PHOTO;
            }
        } else {
            mFocused = 0;
            mAnimType = 0;
        }
    }

    /**
     * Each object is sized in pixels for the current view mode, and each one's touch, hover,
     * motion and drop events are routed to this view's listeners.
     */
    private GlThumbObject[] createRectangles() {
        GlThumbObject[] glObj = new GlThumbObject[ALBUM_ITEM_MAX];
        DimensionUtil du = mDimensionUtil;
        int viewMode = mViewMode;
        int num = ALBUM_ITEM_MAX;

        for (int i = 0; i < num; i++) {
            GlThumbObject obj = new GlThumbObject(mThis,
                    du.getAlbumViewThumbnailWidthPixel(viewMode),
                    du.getAlbumViewThumbnailHeightPixel(viewMode),
                    du.getAlbumViewNameTextboxWidthPixel(viewMode),
                    du.getAlbumViewNameTextboxHeightPixel(viewMode));
            glObj[i] = obj;
            obj.setMoveListener(mListenerAlbumMove);
            obj.setClickListener(mListenerAlbumClick);
            obj.setLongClickListener(mListenerAlbumLongClick);
            obj.setHoverListener(mListenerHover);
            obj.setGenericMotionListener(mGlGenericMotion.mGlGenericMotionListenerEx);
            obj.setDragListener(mListenerDrop);
            obj.setTouchAnimEnable(false);
        }
        return glObj;
    }

    /**
     * Every slot is expected to be non-null, as createRectangles fills them all.
     */
    private void freeRectangles() {
        if (mGlObject != null) {
            for (int i = 0; i < mGlObject.length; i++) {
                mGlObject[i].remove();
                mGlObject[i] = null;
            }
            mGlObject = null;
        }
    }

    /**
     * Saves the visible range with the objects bound to it, removes the pooled objects that are
     * not active, and keeps the saved ones from being detached, so the next view can animate them.
     */
    private void pushCurrentListInfo() {
        try {
            int count = mAlbumScroller.mVisibleLast - mAlbumScroller.mVisibleFirst + 1;
            if (count > 0) {
                AbsListInfo list = new AbsListInfo();
                list.mViewType = GlGridView.class.getSimpleName();
                list.mFirst = mAlbumScroller.mVisibleFirst;
                list.mObjCount = count;
                list.mSelected = mFocused;
                list.mIndexs = new int[list.mObjCount];
                list.mObjects = new GlObject[list.mObjCount];
                int i;
                for (i = 0; i < list.mObjCount; i++) {
                    list.mIndexs[i] = list.mFirst + i;
                    list.mObjects[i] = getObjectIndex(list.mFirst + i);
                }

                for (i = 0; i < mGlObject.length; i++) {
                    if ((mGlObject[i].mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
                        mGlObject[i].remove();
                    }
                }

                // The layout snapshot lets the next view estimate positions for indexes outside
                // the saved range.
                list.mObjectEstimator = mObjEstimator;
                list.mObjectEstimator.saveState();

                mGlRoot.addObjectNotToDetach(list.mObjects);
                mGlRoot.saveStatus(list);
            } else {
                // With no visible items nothing is saved, and only the range is logged.
                Log.d(TAG, "pushCurrentListInfo visibleCount = " + count + ", First = " + mAlbumScroller.mVisibleFirst + ", Last = " + mAlbumScroller.mVisibleLast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search over the first mItemVisibleCnt pool slots; returns null when no slot is bound
     * to the index.
     */
    public GlThumbObject getObjectIndex(int index) {
        if (mGlObject != null) {
            for (int i = 0; i < mAlbumScroller.mItemVisibleCnt; i++) {
                GlThumbObject obj = mGlObject[i];
                if (obj != null && obj.mIndex == index) {
                    return obj;
                }
            }
            return null;
        }

        return null;
    }

    public float getScroll() {
        return mSx;
    }

    /**
     * The old observer is unregistered first so the previous adapter stops posting commands here.
     */
    @Override
    public void setAdapter(GlBaseAdapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (adapter != null) {
            mDataSetObserver = new GContentObserver() {
                // A whole-set change reloads everything.
                public void onChanged() {
                    Log.d(TAG, "CMD_UPDATE_ITEM. Size = " + mAdapter.getCount());
                    setCommand(CMD_REQ_LOAD, 0, 0, 0);
                }

                // A single-item change redraws only if the item is in the visible range.
                public void onChanged(int index, int param) {
                    Log.d(TAG, "CMD_UPDATE_ITEM index = " + index);
                    if (mAlbumScroller == null) {
                        return;
                    }
                    if (mAlbumScroller.mVisibleFirst <= index && index <= mAlbumScroller.mVisibleLast) {
                        setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                    }
                }
            };

            mAdapter.registerObserver(mDataSetObserver);
            setCommand(CMD_REQ_LOAD, 0, 0, 0);
        }
    }

    GlObject.GlMoveListener mListenerAlbumMove = new GlObject.GlMoveListener() {
        @Override
        public boolean onPress(GlObject view, int x, int y) {
            return onPressed(x, y);
        }

        @Override
        public boolean onMove(GlObject view, int dx, int dy) {
            return onMoved(dx, dy);

        }

        @Override
        public boolean onRelease(GlObject view, int dx, int dy, int vx, int vy) {
            return onReleased(dx, dy, vx, vy);
        }

    };

    /**
     * Acts only for a press that was not turned into a drag; sound 0 plays in select mode and
     * sound 5 otherwise, and negative indexes are not reported.
     */
    GlObject.GlClickListener mListenerAlbumClick = new GlObject.GlClickListener() {
        @Override
        public boolean onClick(final GlObject view) {
            final int index = ((GlBaseObject) view).mIndex;

            if (mClickable) {
                if (mMode == LIST_MODE_SELECT) {
                    if (mSoundUtil != null) {
                        mSoundUtil.playSoundResource(0);
                    }
                } else {
                    if (mSoundUtil != null) {
                        mSoundUtil.playSoundResource(5);
                    }
                }

                if (mOnItemClickListener != null) {
                    if (index >= 0) {
                        mFocused = index;
                        mOnItemClickListener.onItemClick(mThis, view.getView(), index);
                        setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                    }
                }
            }
            return true;
        }
    };

    /**
     * The index becomes the focus before the listener runs, and CMD_UPDATE_ITEM redraws that item
     * afterwards.
     */
    GlObject.GlLongClickListener mListenerAlbumLongClick = new GlObject.GlLongClickListener() {
        @Override
        public boolean onLongClick(final GlObject view) {
            final int index = ((GlBaseObject) view).mIndex;
            if (mClickable && mOnItemLongClickListener != null) {
                mFocused = index;
                mOnItemLongClickListener.onItemLongClick(mThis, view.getView(), index);
                setCommand(CMD_UPDATE_ITEM, index, 0, 0);
            }
            return true;
        }
    };

    GlObject.GlHoverListener mListenerHover = new GlObject.GlHoverListener() {
        @Override
        public boolean onHoverEnter(GlObject view, int x, int y) {
            final int index = ((GlBaseObject) view).mIndex;
            if (mOnHoverListener != null) {
                mOnHoverListener.onHoverEnter(mThis, index);
            }
            return true;
        }

        @Override
        public boolean onHoverMove(GlObject view, int dx, int dy) {
            return true;
        }

        @Override
        public boolean onHoverExit(GlObject view) {
            final int index = ((GlBaseObject) view).mIndex;
            if (mOnHoverListener != null) {
                mOnHoverListener.onHoverExit(mThis, index);
            }
            return true;
        }
    };

    /**
     * The sound plays for every drop, but the listener is called only for a non-negative index.
     */
    private GlObject.GlDragListener mListenerDrop = new GlObject.GlDragListener() {
        @Override
        public boolean onDrop(GlObject view, Uri uri) {
            final int index = ((GlBaseObject) view).mIndex;

            if (mSoundUtil != null) {
                mSoundUtil.playSoundResource(5);
            }
            if (mOnDropItemClickListener != null) {
                if (index >= 0) {
                    mFocused = index;
                    mOnDropItemClickListener.onDropAlbumItemClick(mThis, view.getView(), index, uri);
                    setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                }
            }

            return true;
        }
    };

    /**
     * Fades out the previous view's objects with a turn while GlConvSetAnimation moves the source
     * objects into the pooled ones bound to valid indexes.
     */
    private void convAnimPhoto() {
        if (mGlObject == null) {
            return;
        }

        mFadeOutAnim = new GlFadeOutAnim();
        setAnimation(mFadeOutAnim);
        mFadeOutAnim.startAnimation(mPrevListInfo.mObjects, GlFadeOutAnim.ANIM_TYPE_1);

        int count = mGlObject.length;
        GlObject[] dst = new GlObject[count];
        int[] indexs = new int[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            GlThumbObject obj = mGlObject[i];

            if (obj.mIndex >= mAlbumScroller.mItemCount) {
                continue;
            }

            obj.setVisibility(true);
            dst[n] = obj;
            indexs[n] = obj.mIndex;
            n++;
        }

        // The snapshot is taken after layout, so estimates for the destination match the current
        // grid.
        mObjEstimator.saveState();
        mConvSetAnim = new GlConvSetAnimation(mContext);
        mConvSetAnim.setSrc(mPrevListInfo.mObjectsEx, mPrevListInfo.mIndexsEx, mPrevListInfo.mObjectEstimator, mPrevListInfo.mObjCountEx);
        mConvSetAnim.setDst(dst, indexs, mObjEstimator, n);
        mConvSetAnim.setAnimationDoneListener(mConvSetListener);

        mConvSetAnim.start();

        // Clearing the type keeps the conversion from starting again.
        mAnimType = 0;
    }

    /**
     * Only the first mItemVisibleCnt pool slots take part, and the source is the previous grid's
     * own saved visible objects.
     */
    private void convAnimEx() {
        int count = mGlObject.length;
        GlObject[] dst = new GlObject[count];
        int[] indexs = new int[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            GlThumbObject obj = mGlObject[i];

            if (i >= mAlbumScroller.mItemVisibleCnt) {
                break;
            }
            if (obj.mIndex >= mAlbumScroller.mItemCount) {
                continue;
            }
            obj.setVisibility(true);
            dst[n] = obj;
            indexs[n] = obj.mIndex;
            n++;
        }

        mObjEstimatorEx.saveState();
        mConvSetAnim = new GlConvSetAnimation(mContext);
        mConvSetAnim.setSrc(mPrevListInfo.mObjects, mPrevListInfo.mIndexs, mPrevListInfo.mObjectEstimator, mPrevListInfo.mObjCount);
        mConvSetAnim.setDst(dst, indexs, mObjEstimatorEx, n);
        mConvSetAnim.setAnimationDoneListener(mConvSetListener);

        mConvSetAnim.start();
        mOnConvAnim = true;
        mAnimType = 0;
    }

    /**
     * Old objects fade without turning while the new grid spreads in, and mListenerConv2 clears
     * the conversion state at the end.
     */
    private void convAnimGrid() {
        if (mPrevListInfo != null) {
            mFadeOutAnim = new GlFadeOutAnim();
            setAnimation(mFadeOutAnim);
            mFadeOutAnim.startAnimation(mPrevListInfo.mObjects, GlFadeOutAnim.ANIM_TYPE_2);
        }

        mSpreadAnim = new GlSpreadAnim();
        setAnimation(mSpreadAnim);
        mSpreadAnim.setAnimationListener(mListenerConv2);
        mSpreadAnim.startChange();
    }

    GlAnimationBase.GlAnimationListener mListenerConv2 = new GlAnimationBase.GlAnimationListener() {

        @Override
        public void onAnimationStart(GlAnimationBase animation) {
        }

        @Override
        public void onAnimationEnd(GlAnimationBase animation) {
            if (mPrevListInfo != null) {
                mPrevListInfo.mObjects = null;
                mPrevListInfo.mIndexs = null;
                mPrevListInfo = null;
            }
            mOnConvAnim = false;
            mAnimType = 0;
            mLockPos = false;
        }

        @Override
        public void onAnimationRepeat(GlAnimationBase animation) {
        }
    };

    GlConvSetAnimation.OnAnimationDoneListener mConvListener = new GlConvSetAnimation.OnAnimationDoneListener() {
        @Override
        public void onAnimationDone() {
            mPrevListInfo = null;
            mOnConvAnim = false;
            mLockPos = false;
            mConvSetAnim = null;
        }
    };

    GlConvSetAnimation.OnAnimationDoneListener mConvSetListener = new GlConvSetAnimation.OnAnimationDoneListener() {
        @Override
        public void onAnimationDone() {
            // Releases the objects that were kept from detaching for the animation.
            getGlRoot().clearNoDetach();
            mPrevListInfo = null;
            mOnConvAnim = false;
            mLockPos = false;
            mConvSetAnim = null;

            // Data that changed during the animation is loaded now, then the flag is cleared and
            // both glow edges are shown.
            if (mSizeChangedDurationAnimation == true) {
                loadFolders(false);
            }
            mSizeChangedDurationAnimation = false;
            if (mBoundaryEffect != null) {
                mBoundaryEffect.show(0, 0);
                mBoundaryEffect.show(1, 0);
            }
        }
    };

    /**
     * mInitVisible is true only when no conversion is pending, so thumbs appear at once; otherwise
     * the conversion animation reveals them.
     */
    private void loadFolders(boolean bAnim) {
        final ItemSetScroller scrl = mAlbumScroller;
        if (mAdapter == null || scrl == null || mFlingAnim == null) {
            return;
        }
        int count = mAdapter.getCount();
        scrl.mInitVisible = (mAnimType == 0);
        scrl.reset();

        if (bAnim == true) {
            scrl.resetSet(mFocused, count);
        } else {
            // Without animation the start comes from mSx, so 833.3 / 250 rounds to row 3, which
            // with 3 columns is item 9.
            int idx = Math.round(mSx / scrl.mItemGapH) * scrl.mItemHVisibleCnt;
            scrl.resetSet(idx, count);
        }
        // The fling animation is kept within the scroller's range and starts at its current
        // scroll.
        mFlingAnim.setRange(0f, scrl.mScrollRange);
        mFlingAnim.setInitMovement(scrl.mScroll);
        if (count > 0) {
            mAdapter.updateVisiableRange(scrl.mVisibleFirst, scrl.mVisibleLast);
        }
    }

    /**
     * Commands that arrive before creation or after destruction are ignored.
     */
    protected void onCommand(int command, Object object, int param0, int param1, int param2) {
        if (isCreated() == true) {
            if (command == CMD_NOTIFY_UPDATE) {
                updateAll();
            } else if (command == CMD_REQ_LOAD) {
                reload();
            } else if (command == CMD_UPDATE_ITEM) {
                updateItem(param0);
            } else if (command == CMD_START_CONV_ANIM) {
                if (mAnimType == CONV_ANIM_PHOTO) {
                    convAnimPhoto();
                } else if (mAnimType == CONV_ANIM_GRID) {
                    convAnimGrid();
                }
            } else {
                super.onCommand(command, object, param0, param1, param2);
            }
        }
    }

    protected void updateItem(int index) {
        mAlbumScroller.update(index);
    }

    private void updateAll() {
        mAlbumScroller.update();
    }

    /**
     * A locked screen ignores the press but still consumes it.
     */
    protected boolean onPressed(int x, int y) {
        if (this.isScreenLocked() == false) {
            if (mFlingAnim.isRunning() == true) {
                mFlingAnim.stop();
            }
            mClickable = true;
            mIsPressed = true;
        }
        return true;
    }

    protected boolean onMoved(int dx, int dy) {
        if (this.isScreenLocked() == false && mLockFlingAtMaxZoomLevel == false) {
            if (Math.abs(dy) > 45) {
                mClickable = false;
            }
            // Screen dy is negated and converted to world units, so dragging upward moves the
            // content up.
            mFlingAnim.setMovement(mDimensionUtil.getWorldCoordinateValue(-dy));
        }
        return true;
    }

    protected boolean onReleased(int dx, int dy, int vx, int vy) {
        mIsPressed = false;
        if (this.isScreenLocked() == false && mLockFlingAtMaxZoomLevel == false) {
            // The vertical velocity is negated in the same way as drag movement.
            setThumbImageFlingSpeed(-vy);
        }
        return true;
    }

    @Override
    public void onFlingProcess(float movX, float velRate) {
        mSx = movX;
        mAlbumScroller.setScroll(movX);
        // The thumbnail tilt follows the fling's speed rate, with its sign reversed.
        mAlbumScroller.setAlbumPitchRate(-velRate);
    }

    @Override
    public void onFlingEnd(float movX) {
        if (mBoundaryEffect != null) {
            mBoundaryEffect.show(0, 0);
            mBoundaryEffect.show(1, 0);
        }
        mSx = movX;
        mAlbumScroller.setScroll(movX);
        // CMD_SCROLL_DONE is not handled here, so onCommand passes it to the superclass.
        setCommand(CMD_SCROLL_DONE, 0, 0, 0);
        mAlbumScroller.hideScrollBar();
    }

    private void getHorizontalCount() {
        mColCnt = mDimensionUtil.getAlbumViewColumnItemCount(mViewMode);
        mRowCnt = mDimensionUtil.getAlbumViewRowItemCount(mViewMode);
    }

    /**
     * Resets both scale factors to 1 and rereads the counts for the current view mode.
     */
    private void setScaleFactor(boolean wide, int next) {
        mScaleFactorWide = 1f;
        mScaleFactorPort = 1f;
        getHorizontalCount();
    }

    /**
     * Only runs when the snapshot can be restored: a new pool is built while the old objects stay
     * in the saved info, and the grid restarts at mFocused.
     */
    @Override
    protected void doResize() {
        mFlingAnim.stop();
        pushCurrentListInfo();
        mPrevListInfo = (AbsListInfo) mGlRoot.restoreStatus();
        if (mPrevListInfo != null) {
            mAnimType = CONV_ANIM_RESIZE;

            if (mOnStatusChangedListener != null) {
                if (mWideMode) {
                    mOnStatusChangedListener.onStatusChange(mThis, STATUS_COLUMN_WIDE, mColCnt);
                } else {
                    mOnStatusChangedListener.onStatusChange(mThis, STATUS_COLUMN_PORT, mColCnt);
                }
            }
            mGlObject = createRectangles();
            mAlbumScroller.reset();
            mAlbumScroller.register(mGlObject);
            loadFolders(true);
            convAnimEx();
            mAlbumScroller.hideScrollBarImmediately();
        }
    }

    @Override
    public void reconstructView(int rotation) {
        mFlingAnim.stop();
        pushCurrentListInfo();
        mPrevListInfo = (AbsListInfo) mGlRoot.restoreStatus();
        mLockPos = true;
        mGlObject = createRectangles();
        mAlbumScroller.reset();
        mAlbumScroller.register(mGlObject);
        loadFolders(false);
        mAnimType = CONV_ANIM_GRID;
        convAnimGrid();
    }

    /**
     * Spreading fingers (factor above 1.01) lowers the mode index and pinching (below 0.99) raises
     * it; for example, 1.05 in mode 2 moves to mode 1, and out-of-range modes are ignored.
     */
    public void onScale(ScaleGestureDetector detector) {
        if (mOnConvAnim == false) {
            float factor = detector.getScaleFactor();
            if (factor > 1.01f) {
                setAlbumViewMode(mViewMode - 1);
            } else if (factor < 0.99f) {
                setAlbumViewMode(mViewMode + 1);
            } else {
                return;
            }

            int count = mColCnt;
            getHorizontalCount();

            // A changed column count locks the position and requests a resize from the first
            // visible item; otherwise the mode is at its limit, and flinging is blocked until
            // CMD_SCALE_UNLOCK arrives.
            if (mColCnt != count) {
                Log.d(TAG, "mScaleFactor= " + factor + ", newCount = " + mColCnt);
                mLockPos = true;
                mFocused = mAlbumScroller.mVisibleFirst;
                setCommand(CMD_RESIZE_REQ, 0, 0, 0);
            } else {
                mLockFlingAtMaxZoomLevel = true;
                removeCommand(CMD_SCALE_UNLOCK);
                setCommandDelayed(CMD_SCALE_UNLOCK, 0, 0, 0, LOCK_FLING_TIMEOUT);
            }
        }
    }

    private void setThumbImageFlingSpeed(int velocity) {
        mFlingAnim.startFling(velocity);
    }

    /**
     * No fling to the end starts while the grid is held down.
     */
    @Override
    public void setAirMotionImageFling(int velocity) {
        if (mFlingAnim != null) {
            if (mIsPressed == false) {
                mFlingAnim.startFlingtoEnd(velocity);
            }
        }
    }

    @Override
    public void refreshView(boolean reload) {
        if (reload) {
            setCommand(CMD_REQ_LOAD, 0, 0, 0);
        } else {
            setCommand(CMD_NOTIFY_UPDATE, 0, 0, 0);
        }
    }

    public interface OnGetViewListener {
        GlView onGetView(GlView convertView, int index);

        int onGetCount(int mode);
    }

    @Override
    public int getFirstVisiblePosition() {
        if (mAlbumScroller != null) {
            return mAlbumScroller.mVisibleFirst;
        }

        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        if (mAlbumScroller != null) {
            return mAlbumScroller.mVisibleLast;
        }

        return 0;
    }

    /**
     * Only a real mode change takes effect, and every thumbnail is then redrawn.
     */
    @Override
    public void setMode(int mode, int selection, Object param) {
        if (mode != mMode) {
            super.setMode(mode, selection, param);
            this.setCommand(CMD_NOTIFY_UPDATE, 0, 0, 0);
        }
    }

    @Override
    public void setAttrs(int index, int param) {
        if (index == STATUS_COLUMN_WIDE) {
            setScaleFactor(true, param);
        } else if (index == STATUS_COLUMN_PORT) {
            setScaleFactor(false, param);
        }
    }

    @Override
    protected float[] getColCntThreshold() {
        // A new array is returned on each call, so callers may change it.
        float[] colCntThreshold = { 0.2f, 0.4f, 0.6f, 0.8f };
        return colCntThreshold;
    }

    /**
     * A resize is requested only if the column count really changed, and it keeps the first
     * visible item in view.
     */
    public void setColumn(int index, int param) {
        int count = mColCnt;

        if (index == STATUS_COLUMN_WIDE) {
            setScaleFactor(true, param);
        } else if (index == STATUS_COLUMN_PORT) {
            setScaleFactor(false, param);
        }

        if (mColCnt != count) {
            mFocused = mAlbumScroller.mVisibleFirst;
            setCommand(CMD_RESIZE_REQ, 0, 0, 0);
        }
    }

    /**
     * Easy mode forces mode 0 on screen, but the requested mode is still saved.
     */
    public void setAlbumViewMode(int mode) {
        if (mode < 0 || mode > mDimensionUtil.getAlbumViewModeCount() - 1) {
            return;
        }

        mViewMode = SettingsUtil.getEasyMode(mContext) ? 0 : mode;
        SharedPreferenceManager.saveState(mContext, "albumViewMode", mode);
    }

    public int getAlbumViewMode() {
        return mViewMode;
    }

    public void setOnGetViewListener(OnGetViewListener onGetViewListener) {
        mOnGetViewListener = onGetViewListener;
    }

    @Override
    public void setFocusIndex(int selection, boolean immediate) {
        if (mAlbumScroller != null) {
            mAlbumScroller.mItemFocused = selection;
        }
    }

    /**
     * The four-argument constructor builds a 1 by 1 canvas filled with gray.
     */
    public void attachScrollBar(GlScroller scroller) {
        if (scroller != null) {
            GlScrollBar scrollBar = new AlbumViewScrollBar(this,
                    1.0f, 1.0f, 1);
            scroller.setScrollBarObject(scrollBar, true);
        }
    }

    @Override
    public void setScrollBarMaxHeight(GlScroller scroller, float max) {
        super.setScrollBarMaxHeight(scroller, max);
    }

    @Override
    public GlScrollBar getScrollBar(GlScroller scroller) {
        return super.getScrollBar(scroller);
    }

    /**
     * Scroll bar whose face length reflects how much of the content is visible and which moves
     * down the right edge as the grid scrolls.
     */
    public class AlbumViewScrollBar extends GlScrollBar {
        private float mPaddingRight;
        private float mDefZ = -800.0f;
        private int mTrackColor = 0xffff00ff;
        private int mMovementDirection = SCROLL_MOVEMENT_VERTICAL;
        private float mWidthSpace;
        private float mHeightSpace;
        private float mTrackLength;
        private float mTop;
        private float mMinFaceLength;
        public static final int SCROLL_MOVEMENT_VERTICAL = 0;
        public static final int SCROLL_MOVEMENT_HORIZONTAL = 1;
        private float mFaceThickness;

        AlbumViewScrollBar(GlLayer layer, float z, float velocity) {
            super(layer, z, velocity);
        }

        AlbumViewScrollBar(GlLayer layer, float z, float velocity,
                           int canvasTextSize, int canvasTextHeight) {
            super(layer, z, velocity);
            GlCanvas canvas = new GlCanvas(layer.mGlRoot, canvasTextSize, canvasTextHeight);
            this.setCanvas(canvas);

            GlView view = new GlView() {
                @Override
                public void onDraw(Canvas canvas) {
                    canvas.drawColor(Color.GRAY);
                }
            };

            this.setView(view);

            mWidthSpace = layer.mWidthSpace;
            mHeightSpace = layer.mHeightSpace;
            mTrackLength = mHeightSpace;
            mMinFaceLength = mHeightSpace / 100f;
            mFaceThickness = 3;
        }

        AlbumViewScrollBar(GlLayer layer, float z, float velocity,
                           int canvasTextSize) {
            this(layer, z, velocity, canvasTextSize, canvasTextSize);
        }

        public void reset(float width, float height, float top) {
            // The log shows the sizes from before this reset.
            Log.i(TAG, "reset : width = " + mWidthSpace + ", height = " + mHeightSpace);

            mWidthSpace = width;
            mHeightSpace = height;
            mTop = top;
        }

        public void setDefZ(float z) {
            mDefZ = z;
        }

        public void setRightPadding(float right) {
            mPaddingRight = right;
        }

        /**
         * With height 1000, top 100, face 200 and range 500, heightRate is -1.4 and originOffset
         * is 300; at scroll 0 the face's top edge sits 100 below the screen top, and at 500 its
         * bottom edge meets the screen bottom.
         */
        public void update(float scrollPos, float min,
                           float max) {
            float scrollRange = max - min;

            float faceLength = calculateFaceLength(scrollRange);

            setSize(mFaceThickness, faceLength);

            float heightRate = (mTop + faceLength - mHeightSpace) / scrollRange;
            float originOffset = -(mHeightSpace - faceLength) / 2 - scrollRange * heightRate;

            float y = originOffset + heightRate * scrollPos;

            // Kept at the right edge, just in front of mDefZ.
            setPos(mWidthSpace / 2 - mWidth / 2, y, mDefZ + 1);
        }

        /**
         * Face length is range / total length × track, for example 500 / 1500 × 900 = 300, clamped
         * between mMinFaceLength and the track length.
         */
        public float calculateFaceLength(float range) {
            float faceLength;

            float totoScrollRangeLength = mAlbumScroller.getScrollLength();

            faceLength = range / totoScrollRangeLength * mTrackLength;
            if (faceLength > mTrackLength) {
                faceLength = mTrackLength;
            } else if (faceLength < mMinFaceLength) {
                faceLength = mMinFaceLength;
            }

            return faceLength;
        }

        public void setMaxHeight(float maxHeight) {
            mTrackLength = maxHeight;
        }

        public void setMinHeight(float minHeight) {
            mMinFaceLength = minHeight;
        }

    }
}
