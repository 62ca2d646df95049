/*
 * Draws a two-pane GL photo browser: a vertical column of album objects on the left, driven by
 * ItemSetScroller, and a thumbnail grid on the right, driven by ItemScroller, each recycling a
 * fixed-size pool of GL objects bound to adapter positions. Adapter observers and touch, key and
 * pinch handlers post commands through setCommand, and onCommand turns them into reloads, item
 * updates, album switches, resizes and conversion animations. requestAnimation and
 * checkStartAnimation gate the animations, so a requested animation waits until the album and
 * thumbnail loads it needs have reported ready. onCreate builds the scrollers, pools and
 * animations, so most other methods assume it has already run; state that a previous view saved in
 * the GL root is restored there and replayed as a conversion animation.
 */
package com.sec.samsung.collage.glview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.WindowManager;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.util.DimensionUtil;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.util.SharedPreferenceManager;
import com.sec.samsung.collage.view.adapter.EditMediaItemAdapter;
import com.sec.samsung.collage.view.utils.SoundUtils;

/**
 * Holds the scroll, focus, expand and drag state that the listener objects, both inner scrollers
 * and the inner animation classes read and write directly through the outer instance.
 */
public class GlPhotoView extends GlAbsListView {
    private static final String TAG = "GlPhotoView";

    private static final int BLUR_H = 100;
    private static final int FOLDER_CHANGE_SPREAD = 2;
    private static final int FOLDER_CHANGE_TURN = 1;

    /**
     * Status codes passed as the second argument of onStatusChange; doResize sends the column
     * codes with the new column count, and controlByDrag sends the literal 4 with the album index
     * when a drag ends on an album.
     */
    public static final int STATUS_COLUMN_WIDE = 1;
    public static final int STATUS_COLUMN_PORT = 2;
    public static final int STATUS_ALBUM_UPDATED = 3;
    public static final int STATUS_ITEM_MOVE = 4;
    public static final int STATUS_ITEM_ADD_TO_NEW_ALBUM = 5;

    private GlPhotoViewEventListener mEventListener;

    /**
     * Passed as the last argument of the extended item-click callback in switchAlbum, so the
     * listener can tell an album selection from other clicks.
     */
    public static int CLICK_ALBUM_SET = 0;

    /**
     * Command codes dispatched by onCommand; CMD_NOTIFY_FOLDER_UPDATE is debounced by removing any
     * pending copy and re-posting it 200 ms later.
     */
    static int CMD_NOTIFY_FOLDER_UPDATE = 100;
    static int CMD_UPDATE_FOLDER = 101;
    static int CMD_REQ_LOAD_FOLDER = 102;
    static int CMD_SWITCH_ALBUM = 103;
    static int CMD_CONV_ALBUM = 104;
    /**
     * Fraction of the view width taken by the album column, parsed from string resources in the
     * constructor; onPressed, the arrow, the drag bands and the expand animations all use it to
     * find the split bar.
     */
    static float SPLIT_RATIO_PORT;
    static float SPLIT_RATIO_LAND;

    private boolean mIsResizing;

    public static final int MODE_NORMAL = 0;

    /**
     * Last known thumbnail and album scroll offsets; they seed the scrollers and are returned by
     * the scroll getters while the scrollers do not yet exist.
     */
    private float mSx = 0;
    private float mSplitSx = 0;
    private static float ALBUM_YAW = 0;
    private int mViewMode;
    /**
     * Column and row counts of the thumbnail grid, recomputed from DimensionUtil by
     * getHorizontalCount whenever the view mode or expanded state changes.
     */
    public int mColCnt = 1;
    public int mRowCnt = 1;
    /**
     * True when the current touch began in the album column; it decides which fling animation
     * moves and which scroll listener is notified.
     */
    private boolean mPressedLeft;
    /**
     * Set on press and cleared once a vertical move exceeds 45 pixels, so a scroll gesture does
     * not also count as a click on that side.
     */
    private boolean mLClickable = false;
    private boolean mRClickable = false;
    /**
     * True while a conversion or spread animation runs; pinch zoom is ignored and folder refreshes
     * are postponed while it is set.
     */
    private boolean mOnConvAnim = false;
    public boolean mIsExpanded;

    /**
     * State restored from the previous view; while it is non-null, horizontal swipes do not expand
     * and zoom keys are swallowed.
     */
    private GlAbsListView.AbsListInfo mPrevListInfo;
    private GlConfig mGlConfig;

    public int mAlbumFocused = 0;
    public int mItemFocused = 0;

    private GlDragAnimation mDragAnim = null;

    public GlSplitObject mFocusedAlbum = null;
    GlBoundaryAnim mFlingAnim;  // ItemScroller(right)
    GlBoundaryAnim mFolderFlingAnim;  // ItemSetScroller(left)
    private GlConvSetAnimation mConvSetAnim = null;
    GlBlurObject mLBoundaryEffect;
    GlBlurObject mRBoundaryEffect;
    /**
     * Pitch applied to every bound thumbnail, derived from fling speed and clamped to the range
     * -30 to 30.
     */
    private float mPitchFact = 0;

    /**
     * Pool sizes: ten album objects, THUMB_ITEM_MAX thumbnails (replaced from an integer resource
     * in the constructor, for all instances since it is static) and at most THUMB_DRAG_MAX
     * thumbnails stacked in a drag.
     */
    private static int ALBUM_ITEM_MAX = 10;
    private static int THUMB_ITEM_MAX = 35;
    private static int THUMB_DRAG_MAX = 20;

    /* define animation option */
    static int ANIM_TYPE_NONE = 0;
    /**
     * mAnimType holds one of the ANIM_TYPE values and mAnimStatus moves from IDLE to WAIT when
     * requested and to RUN once every ANIM_PRECOND bit in mAnimCondNeed has been reported by a
     * load.
     */
    static int ANIM_TYPE_VIEW = 1;
    static int ANIM_TYPE_ALBUM = 2;
    private static int ANIM_STATUS_IDLE = 0;
    private static int ANIM_STATUS_WAIT = 1;
    private static int ANIM_STATUS_RUN = 2;
    static int ANIM_PRECOND_ALBUM = 1;
    static int ANIM_PRECOND_THUMB = 2;

    public GlSplitObject mFolderObjecSel;
    private GlBgObject mFolderBg;
    private GlBgExpandAnim mBgExpandAnim;

    static int ARROW_VISIBLE_RANGE = 0;
    static int ARROW_VISIBLE_EXPAND = 1;

    public DimensionUtil mDimensionUtil;

    /**
     * Selects the folder-change animation in changeFolder: 1 runs GlFolderChgAnim, 2 runs the
     * spread animation.
     */
    private int mFolderChangeAnimType = 2;
    /* animation opt end */

    /* Data objects */
    GlSplitObject[] mGlFolderObject = null;
    public GlBaseAdapter mFolderAdapter = null;
    public GlBaseAdapter mNewAdapter = null;
    private GContentObserver mFolderSetObserver = null;
    /* Data objects end */

    /* Animation objects */
    private GlFolderChgAnim mFolderChgAnim;
    private GlAnimationBase mFolderChgAnimCurrent;
    private GlFolderSpreadAnimation mFolderSpreadAnim;
    /* Animation objects end */

    /* Animation control */
    private int mAnimCondNeed = 0;
    private int mAnimCondDone = 0;
    /* Animation control end */

    boolean mKeyboardRightFocused;

    GlThumbObject[] mThumbSet = null;

    /**
     * Header object of the running drag, or null when no drag is active; move and release events
     * are routed to onDrag while it is set.
     */
    GlThumbObject mThumbDrag = null;
    /**
     * Album that receives the dragged thumbnails when the drag ends over it; stopDragAnim animates
     * toward it, or back to the source when it is null.
     */
    GlObject mThumbMoveTo = null;  // Target view of drag-drop
    private DragInfo mDragInfo = null;

    private SoundUtils mSoundUtil = null;
    private ItemSetScroller mAlbumCtrl = null;
    private ItemScroller mThumbCtrl = null;

    /**
     * Clip rectangle applied to every pool object, the arrow and the background; a rectangle of
     * zero width turns clipping off.
     */
    private Rect mClipRect = null;
    private boolean mClipEnable = false;

    OnGetViewListener mOnGetViewListener = null;

    private GlBaseObject mGlArrow = null;
    /**
     * When false, findFocusAlbum finds nothing, so dragged thumbnails never highlight or drop onto
     * an album.
     */
    private boolean mAlbumDropEnabled = true;

    private boolean mIsExpandable = true;
    private boolean mIsDragEnabled = true;

    /**
     * Fraction of the thumbnail area width the caller marks as available; ItemScroller.reset turns
     * the remainder into right padding of the scroll bar.
     */
    private float mWAvailRatio = 1f;
    private float mHAvailRatio = 1f;

    /**
     * Number of grid cells the first thumbnail spans horizontally and vertically, set by
     * setFirstThumbnailMultiple to 2 by 2 in view modes 1 and 3 and to 1 by 1 otherwise.
     */
    private int widthMultiple;

    private int heightMultiple;
    private static int FIRST_THUMBNAIL_WIDTH_MULTIPLE = 2;
    private static int FIRST_THUMBNAIL_HEIGHT_MULTIPLE = 2;

    public boolean mFirstThumbInflatable = true;

    /**
     * Shared-preference key under which setThumbnailViewMode stores the view mode and onCreate
     * reads it back.
     */
    public String mSPKeyString = "thumbnailViewMode";

    /**
     * True between press and release or drag; setAirMotionImageFling does nothing while it is set.
     */
    private boolean mIsPressed = false;

    /**
     * Snapshot of the album scroller layout handed to conversion animations; saveState must run
     * before onGetObject because the snapshot object is created lazily in saveState.
     */
    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimator = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfo mInfo = null;

        @Override
        public GlObject onGetObject(int position) {
            return mInfo.getObject(position);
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
     * Runs when the album conversion from a previous view ends: it releases the previous view's
     * objects, re-runs the expand animation if the view is expanded and then requests an album
     * animation needing only the thumbnail bit and reports that bit at once, so changeFolder
     * starts immediately.
     */
    private GlConvSetAnimation.OnAnimationDoneListener mConvSetListener = new GlConvSetAnimation.OnAnimationDoneListener() {
        @Override
        public void onAnimationDone() {
            mConvSetAnim = null;
            mOnConvAnim = false;
            mLockPos = false;
            if (mPrevListInfo != null) {
                mPrevListInfo.mObjCount = 0;
                mPrevListInfo.mObjects = null;
                mPrevListInfo = null;
            }
            updateArrowObject();
            if (mIsExpanded == true) {
                startExpandAnimation();
            }
            requestAnimation(ANIM_TYPE_ALBUM, ANIM_PRECOND_THUMB, false);
            checkStartAnimation(ANIM_PRECOND_THUMB);
        }
    };

    /**
     * Runs when the thumbnail conversion that follows a resize ends; clearing mIsResizing
     * re-enables album clicks and clearing mLockPos lets the scrollers move objects again.
     */
    private GlConvSetAnimation.OnAnimationDoneListener mConvSetListenerThm = new GlConvSetAnimation.OnAnimationDoneListener() {
        @Override
        public void onAnimationDone() {
            mPrevListInfo = null;
            mOnConvAnim = false;
            mLockPos = false;
            mConvSetAnim = null;
            mIsResizing = false;
            clearBoundarEffect();
        }
    };

    /**
     * Two separate thumbnail estimators are needed: mObjEstimatorThm snapshots the old grid in
     * getCurrentInfo before a resize, and mObjEstimatorThm2 snapshots the new grid in convAnimEx,
     * so one snapshot cannot overwrite the other.
     */
    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimatorThm = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfoThm mInfo = null;

        @Override
        public GlObject onGetObject(int position) {
            return mInfo.getObject(position);
        }

        @Override
        public void saveState() {
            if (mInfo == null) {
                mInfo = new EstimationInfoThm();
            }
            mInfo.saveState();
        }
    };

    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimatorThm2 = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfoThm mInfo = null;

        @Override
        public GlObject onGetObject(int position) {
            return mInfo.getObject(position);
        }

        @Override
        public void saveState() {
            if (mInfo == null) {
                mInfo = new EstimationInfoThm();
            }
            mInfo.saveState();
        }
    };

    /**
     * Drives the thumbnail grid from the fling animation; the pitch is the negated speed ratio
     * divided by 100 and clamped, so a speed ratio of 4000 gives -40, clamped to -30.
     */
    private GlBoundaryAnim.GlBoundaryAnimListener mlistenerItems = new GlBoundaryAnim.GlBoundaryAnimListener() {
        @Override
        public void onFlingProcess(float delta, float elastic) {
            mSx = delta;
            mPitchFact = -mFlingAnim.getSpeedRatio() / 100f;
            if (mPitchFact > 30f) {
                mPitchFact = 30f;
            } else if (mPitchFact < -30f) {
                mPitchFact = -30f;
            }
            // Scrolling is applied only when the content is taller than the visible area;
            // otherwise only the elastic pitch is shown.
            if (mThumbCtrl.mScrollRange > 0) {
                mThumbCtrl.setScroll(mSx);
            }
            mThumbCtrl.setThumbnailPitchRate(-elastic);
        }

        // At the end of a fling the pitch is cleared and CMD_SCROLL_DONE is posted so the scroll
        // listener receives SCROLL_STATE_IDLE.
        @Override
        public void onFlingEnd(float delta) {
            mSx = delta;
            mPitchFact = 0;
            mThumbCtrl.resetPitch();
            mThumbCtrl.setScroll(mSx);
            mThumbCtrl.setThumbnailPitchRate(0);
            mThumbCtrl.hideScrollBar();
            setCommand(CMD_SCROLL_DONE, 0, 0, 0);
        }
    };

    /**
     * Same wiring for the album column: the fling position becomes the album scroll and the
     * elastic overshoot becomes the album pitch.
     */
    private GlBoundaryAnim.GlBoundaryAnimListener mlistenerFolders = new GlBoundaryAnim.GlBoundaryAnimListener() {
        @Override
        public void onFlingProcess(float delta, float elastic) {
            mSplitSx = delta;
            mAlbumCtrl.setScroll(mSplitSx);
            mAlbumCtrl.setAlbumPitchRate(-elastic);
        }

        @Override
        public void onFlingEnd(float delta) {
            mSplitSx = delta;
            mAlbumCtrl.setScroll(mSplitSx);
            mAlbumCtrl.setAlbumPitchRate(0);
            mAlbumCtrl.hideScrollBar();
            setCommand(CMD_SCROLL_DONE, 0, 0, 0);
        }
    };

    /**
     * Touch handler of every thumbnail; onPress reports x as mWidth, which lies right of the split
     * bar, so a thumbnail press takes the right-side path in onPressed.
     */
    private GlObject.GlMoveListener mListenerItemMove = new GlObject.GlMoveListener() {
        @Override
        public boolean onPress(GlObject object, int x, int y) {
            return onPressed(mWidth, 0);
        }

        @Override
        public boolean onMove(GlObject object, int dx, int dy) {
            // While a drag header exists, moves steer the dragged stack instead of scrolling the
            // grid.
            return mThumbDrag != null ? onDrag(dx, dy, true) : onMoved(dx, dy);
        }

        @Override
        public boolean onRelease(GlObject object, int dx, int dy, int speedX, int speedY) {
            boolean ret;
            // A drag release first runs onDrag with false, which settles the drop target through
            // controlByDrag, and only then stopDragAnim, which needs that target to pick its end
            // animation.
            if (mThumbDrag != null) {
                ret = onDrag(dx, dy, false);
                stopDragAnim(true);
            } else {
                ret = onReleased(dx, dy, speedX, speedY);
            }
            return ret;
        }
    };

    /**
     * Acts only while mRClickable survived the press; it plays a sound whose resource depends on
     * the list mode, forwards the click and records the first item of the top visible row as
     * focus, for example scroll step 3 with 4 columns gives 12.
     */
    private GlObject.GlClickListener mListenerItemClick = new GlObject.GlClickListener() {
        @Override
        public boolean onClick(GlObject object) {
            int index = ((GlBaseObject) object).mIndex;
            if (mRClickable) {
                if (mSoundUtil != null) {
                    if (mMode == LIST_MODE_NORMAL) {
                        mSoundUtil.playSoundResource(5);
                    } else {
                        mSoundUtil.playSoundResource(0);
                    }
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mThis, object.getView(), index);
                }
                mItemFocused = mThumbCtrl.mScrollStep * mThumbCtrl.mItemHVisibleCnt;
                setCommand(CMD_UPDATE_ITEM, index, 0, 0);
            }
            return true;
        }
    };

    /**
     * Reports the long click and starts a drag only when dragging is enabled, mResult is 2 and the
     * view is not expanded.
     */
    private GlObject.GlLongClickListener mListenerItemLongClick = new GlObject.GlLongClickListener() {
        @Override
        public boolean onLongClick(GlObject object) {
            int index = ((GlBaseObject) object).mIndex;
            if (mRClickable) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(mThis, object.getView(), index);
                }
                setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                if (mIsDragEnabled && mResult == 2 && !mIsExpanded) {
                    clearBoundarEffect();
                    startDragAnim(object);
                }
            }
            return true;
        }
    };

    /**
     * Drop handler shared by thumbnails and albums; a drop on an album is forwarded only if the
     * album click handler accepts it, which it refuses while resizing.
     */
    private GlObject.GlDragListener mListenerDrop = new GlObject.GlDragListener() {
        @Override
        public boolean onDrop(GlObject object, Uri uri) {
            int index = ((GlBaseObject) object).mIndex;
            if (mSoundUtil != null) {
                mSoundUtil.playSoundResource(5);
            }
            if (mOnDropItemClickListener != null && index >= 0) {
                mFocused = index;
                if (object instanceof GlSplitObject) {
                    if (mListenerAlbumClick != null && mListenerAlbumClick.onClick(object)) {
                        mOnDropItemClickListener.onDropAlbumItemClick(mThis, object.getView(), index, uri);
                    }
                } else {
                    mOnDropItemClickListener.onDropItemClick(mThis, object.getView(), index, uri);
                }
                setCommand(CMD_UPDATE_ITEM, index, 0, 0);
            }
            return true;
        }
    };

    /**
     * Hover enter is suppressed while the selection-mode proxy reports selection mode; hover exit
     * is always forwarded to the hover listener when one is set.
     */
    private GlObject.GlHoverListener mListenerHover = new GlObject.GlHoverListener() {
        @Override
        public boolean onHoverEnter(GlObject object, int x, int y) {
            SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
                    .retrieveProxy("SELECTION_MODE_PROXY");
            if (!selectionModeProxy.isSelectionMode()) {
                int index = ((GlBaseObject) object).mIndex;
                if (mOnHoverListener != null) {
                    mOnHoverListener.onHoverEnter(mThis, index);
                }
            }
            return true;
        }

        @Override
        public boolean onHoverMove(GlObject object, int dx, int dy) {
            return true;
        }

        @Override
        public boolean onHoverExit(GlObject object) {
            int index = ((GlBaseObject) object).mIndex;
            if (mOnHoverListener != null) {
                mOnHoverListener.onHoverExit(mThis, index);
            }
            return true;
        }
    };

    /**
     * Touch handler of every album; onPress reports x as 0, which lies left of the split bar, so
     * an album press takes the album path unless the view is expanded.
     */
    private GlObject.GlMoveListener mListenerAlbumMove = new GlObject.GlMoveListener() {
        GlSplitObject mPressedObj;

        @Override
        public boolean onPress(GlObject object, int x, int y) {
            mPressedObj = (GlSplitObject) ((GlBaseObject) object).getMainObject();
            mLClickable = true;
            return onPressed(0, mHeight);
        }

        @Override
        public boolean onMove(GlObject object, int dx, int dy) {
            return onMoved(dx, dy);
        }

        @Override
        public boolean onRelease(GlObject object, int dx, int dy, int speedX, int speedY) {
            // Every release cancels the pending click of the album recorded at press time.
            if (mPressedObj != null) {
                mPressedObj.cancelClick();
            }
            return onReleased(dx, dy, speedX, speedY);
        }
    };

    /**
     * Switches albums only for a click on an album other than the focused one: the old selection
     * is cleared, the new album is pressed and selected, CMD_SWITCH_ALBUM is posted and the event
     * listener is told a switch has started.
     */
    private GlObject.GlClickListener mListenerAlbumClick = new GlObject.GlClickListener() {
        @Override
        public boolean onClick(GlObject object) {
            if (mIsResizing || object == null) {
                return false;
            }
            if (mLClickable) {
                GlSplitObject obj = (GlSplitObject) ((GlBaseObject) object).getMainObject();
                int index = obj.mIndex;
                if (mAlbumFocused != index) {
                    if (mFolderObjecSel != null) {
                        mFolderObjecSel.setSelected(false, false);
                    }
                    obj.mSelected = true;
                    obj.onPressed(0, 0);
                    mOnConvAnim = true;
                    setCommand(CMD_SWITCH_ALBUM, index, 0, 0);
                    if (mEventListener != null) {
                        mEventListener.onAlbumSwitchStart();
                    }
                }
            }
            return true;
        }
    };

    public GlAbsListView mThisListView = this;

    /**
     * The scroll offsets and focus positions let a recreated view resume where the previous
     * instance stopped; they are applied when onCreate builds the scrollers.
     */
    public GlPhotoView(Context context, int setPos, int itemPos, float splitScroll, float thumbScroll) {
        super (context);

        this.mSplitSx = splitScroll;
        this.mSx = thumbScroll;

        this.mAlbumFocused = setPos;
        this.mItemFocused = itemPos;

        SPLIT_RATIO_PORT = getResource(R.string.glphotoview_split_ratio_port);
        SPLIT_RATIO_LAND = getResource(R.string.glphotoview_split_ratio_land);
        THUMB_ITEM_MAX = mContext.getResources().getInteger(R.integer.glphotoview_thumb_item_max);
    }

    /**
     * Parses a float stored in a string resource; a non-numeric value makes Float.valueOf throw
     * NumberFormatException.
     */
    private float getResource(int resID) {
        String strVal = mContext.getResources().getString(resID);
        return Float.valueOf(strVal);
    }

    /**
     * Returns the live scroller offset once onCreate has run and the constructor value before
     * that.
     */
    public float getSplitScroll() {
        return mAlbumCtrl != null ? mAlbumCtrl.mScroll : mSplitSx;
    }

    public float getThumbScroll() {
        return mThumbCtrl != null ? mThumbCtrl.mScroll : mSx;
    }

    /**
     * Recomputes focus as the first item of the top visible row, for example scroll step 5 with 3
     * columns gives 15.
     */
    @Override
    public int getSelectedItemPosition() {
        if (mThumbCtrl != null) {
            mItemFocused = mThumbCtrl.mScrollStep*mThumbCtrl.mItemHVisibleCnt;
        }
        return mItemFocused;
    }

    /**
     * Rebuilds the layout after a size or rotation change: dimensions are refreshed, every running
     * animation is stopped because its geometry is stale, and both pools are re-laid out from the
     * current focus; any exception is caught and printed.
     */
    @Override
    protected void resetLayout() {
        try {
            super.resetLayout();

            mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());

            // Update landscape mode for non-tablet devices
            if (!GalleryFeature.isTablet(mContext)) {
                int rotate = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
                if (rotate == Surface.ROTATION_90 || rotate == Surface.ROTATION_270) {
                    mWideMode = true;
                } else {
                    mWideMode = false;
                }
            }
            getHorizontalCount();

            if (mFlingAnim != null) {
                mFlingAnim.stop();
            }
            if (mFolderFlingAnim != null) {
                mFolderFlingAnim.stop();
            }
            if (mFolderChgAnim != null) {
                mFolderChgAnim.stop(false);
            }
            if (mConvSetAnim != null) {
                mConvSetAnim.stop();
                mOnConvAnim = false;
            }
            if (mFolderSpreadAnim != null) {
                mFolderSpreadAnim.stop();
            }

            // Captured before mThumbCtrl.reset so loadThumbs can reopen the grid at the same row.
            mItemFocused = mThumbCtrl.mScrollStep*mThumbCtrl.mItemHVisibleCnt;

            mThumbCtrl.reset();
            mThumbCtrl.resetRoll();
            loadThumbs();
            mAlbumCtrl.reset();
            // The false argument keeps this reload from reporting the album bit to a waiting
            // animation.
            loadFolders(false);
            mDragInfo.reset();
            stopDragAnim(false);
            alignBgPosition();

            // Re-applies the expanded state without animation so the arrow visibility matches it.
            setExpanded(this.mIsExpanded, false);

            updateArrowObject();

            // An empty adapter gets the range 0 to -1, which covers no position.
            if (mFolderAdapter != null) {
                if (mFolderAdapter.getCount() > 0) {
                    mFolderAdapter.updateVisiableRange(mAlbumCtrl.mVisibleFirst, mAlbumCtrl.mVisibleLast);
                } else {
                    mFolderAdapter.updateVisiableRange(0, -1);
                }
            }

            if (mGlRoot != null) {
                mGlRoot.requestRender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the SAVE_OBJINFO_FORANIM flag is set, the visible objects are handed to the next view
     * for its conversion animation; otherwise clearing by color, turned off in onCreate, is
     * restored.
     */
    @Override
    protected void onDestroy() {
        if ((mFlags & SAVE_OBJINFO_FORANIM) > 0) {
            pushCurrentListInfo();
        } else {
            GlRoot glRoot = getGlRoot();
            glRoot.setClearByColor(true);
        }
        if (mLBoundaryEffect != null) mLBoundaryEffect.destroy();
        if (mRBoundaryEffect != null) mRBoundaryEffect.destroy();
        if (mGlArrow != null) mGlArrow.remove();
        if (mFolderBg != null) mFolderBg.remove();
        if (mBgExpandAnim != null) removeAnimation(mBgExpandAnim);

        GlScrollBar sba = getScrollBar(mAlbumCtrl);
        if (sba != null) sba.remove();
        GlScrollBar sbt = getScrollBar(mThumbCtrl);
        if (sbt != null) sbt.remove();

        // Passing null unregisters the thumbnail and album observers so the adapters stop posting
        // commands to this view.
        setAdapter(null);
        setAdapter(null, 0);
    }

    /**
     * Picks up the state pushed by the previous view; a focus of -1 takes that view's selection,
     * and a VIEW animation is requested that waits for both the album and the thumbnail load.
     */
    private void setPreviousInfo() {
        mPrevListInfo = (GlAbsListView.AbsListInfo)mGlRoot.restoreStatus();
        if (mPrevListInfo != null) {
            if (mAlbumFocused == -1) {
                mAlbumFocused = mPrevListInfo.mSelected;
            }
            // Coming from a grid view, mOnConvAnim is set at once so pinch zoom and folder
            // refreshes wait for the conversion.
            if (mPrevListInfo.mViewType.equals(GlGridView.class.getSimpleName())) {
                mOnConvAnim = true;
            }
            requestAnimation(ANIM_TYPE_VIEW, (ANIM_PRECOND_ALBUM | ANIM_PRECOND_THUMB), true);
        }
    }

    /**
     * Order matters here: the GL root keeps the previous frame, previous state is read before the
     * first load, DimensionUtil must exist before the view mode is read, and each scroller must
     * exist before its load so the loads can report animation readiness.
     */
    @Override
    protected void onCreate() {
        GlRoot glRoot = getGlRoot();
        glRoot.setClearByColor(false); // do not clean
        mGlConfig = glRoot.getGlConfig();
        setPreviousInfo();

        super.resetLayout();

        mDimensionUtil = DimensionUtil.getInstance(mContext);
        mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());
        setThumbnailViewMode(SharedPreferenceManager.loadIntKey(mContext, mSPKeyString, mDimensionUtil.getThumbnailViewDefaultMode()));

        // Modes below the split-mode count are split layouts; setExpanded shifts the mode by that
        // count and setThumbnailViewMode ignores out-of-range results, so with a count of 3 and
        // mode 1, collapsing asks for -2, which is rejected and mode 1 stays.
        if (mViewMode < mDimensionUtil.getThumbnailViewShowSplitModeCount() && !this.mIsExpanded) {
            setExpanded(false, false);
        } else {
            setExpanded(true, false);
        }

        getHorizontalCount();

        mFlingAnim = new GlBoundaryAnim(mContext);
        mFlingAnim.setDuration(3000);
        mFlingAnim.setBoundaryAnimationListener(mlistenerItems);
        setAnimation(mFlingAnim);

        mFolderFlingAnim = new GlBoundaryAnim(mContext);
        mFolderFlingAnim.setDuration(3000);
        mFolderFlingAnim.setBoundaryAnimationListener(mlistenerFolders);
        setAnimation(mFolderFlingAnim);

        mFolderChgAnim = new GlFolderChgAnim();
        mFolderChgAnim.setDuration(3000);
        setAnimation(mFolderChgAnim);

        mDragAnim = new GlDragAnimation();

        initArrowObject();

        freeFolderItems();
        mGlFolderObject = createAlbumItems();
        mAlbumCtrl = new ItemSetScroller();
        enableScrollBar(mAlbumCtrl);
        mAlbumCtrl.setScrollBarEnable(false);
        mAlbumCtrl.getScrollBar().setCanvasColor(Color.GRAY);
        mAlbumCtrl.reset();
        mAlbumCtrl.register(mGlFolderObject);
        mAlbumCtrl.mItemFocused = mAlbumFocused;
        // The folder count is read before loadFolders so the visible range is pushed to the
        // adapter only when there were folders to show.
        int fc = (mFolderAdapter != null) ? mFolderAdapter.getCount() : 0;
        loadFolders();

        if (mFolderBg != null) {
            mFolderBg.remove();
        }
        // The background is recreated on every onCreate and stays hidden in the expanded state,
        // where the album column is not shown.
        mFolderBg = new GlBgObject(this);
        if (mIsExpanded) {
            mFolderBg.setVisibility(false);
        }

        freeThumbItems();
        mThumbSet = createThumbItems();
        mThumbCtrl = new ItemScroller();
        enableScrollBar(mThumbCtrl);
        mThumbCtrl.getScrollBar().setOffset(0, 0, 10);
        mThumbCtrl.getScrollBar().setCanvasColor(Color.GRAY);
        mThumbCtrl.reset();
        mThumbCtrl.register(mThumbSet);
        // Starts at the first row; loadThumbs then moves the grid to the row of mItemFocused.
        mThumbCtrl.mScrollStep = 0;
        int tc = (mAdapter != null) ? mAdapter.getCount() : 0;

        loadThumbs();
        mFolderSpreadAnim = new GlFolderSpreadAnimation();

        // Overscroll glows for the left and right areas, positioned and sized later by
        // alignBgPosition and startExpandAnimation.
        mLBoundaryEffect = new GlBlurObject(mContext, mThisListView, 2, mUpdateUpperBorder);
        mLBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);
        mRBoundaryEffect = new GlBlurObject(mContext, mThisListView, 2, mUpdateUpperBorder);
        mRBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);

        mSoundUtil = ((GalleryActivity)mContext).getSoundUtils();
        mDragInfo = new DragInfo();
        mDragInfo.reset();

        alignBgPosition();

        if (mFolderAdapter != null && fc > 0) {
            mFolderAdapter.updateVisiableRange(mAlbumCtrl.mVisibleFirst, mAlbumCtrl.mVisibleLast);
        }

        if (mAdapter != null && tc > 0) {
            mAdapter.updateVisiableRange(mThumbCtrl.mVisibleFirst, mThumbCtrl.mVisibleLast);
        }

        glRoot.requestRender();
    }

    /**
     * Builds a fresh thumbnail pool of THUMB_ITEM_MAX objects, each wired to the shared move,
     * click, long-click, hover, generic-motion and drop handlers and clipped if clipping is
     * enabled.
     */
    protected GlThumbObject[] createThumbItems() {
        Log.d(TAG, "createThumbItems");
        GlThumbObject[] glThumbSet = new GlThumbObject[THUMB_ITEM_MAX];

        for (int i = 0; i < THUMB_ITEM_MAX; i++) {
            GlThumbObject glThumb = new GlThumbObject(mThis, 1.0f, 1.0f, 320, 320);
            glThumbSet[i] = glThumb;

            glThumb.setMoveListener(mListenerItemMove);
            glThumb.setClickListener(mListenerItemClick);
            glThumb.setLongClickListener(mListenerItemLongClick);
            glThumb.setHoverListener(mListenerHover);
            glThumb.setGenericMotionListener(this.mGlGenericMotion.mGlGenericMotionListener);
            glThumb.setDragListener(mListenerDrop);

            if (mClipEnable) {
                glThumb.setClippingEnabled(mClipEnable);
                glThumb.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
            }
        }
        return glThumbSet;
    }

    /**
     * Removes every pool object from the GL tree and drops the array; callers create a new pool
     * before the scroller is used again.
     */
    private void freeThumbItems() {
        if (mThumbSet != null) {
            for (int i = 0; i < mThumbSet.length; i++) {
                mThumbSet[i].remove();
                mThumbSet[i] = null;
            }
        }
        mThumbSet = null;
    }

    /**
     * Builds the ten album objects sized in pixels for the current view mode; they start hidden
     * when expanded because the album column is off screen.
     */
    private GlSplitObject[] createAlbumItems() {
        int w = mDimensionUtil.getThumbnailViewSplitAlbumThumbnailWidthPixel(this.mViewMode);
        int h = mDimensionUtil.getThumbnailViewSplitAlbumThumbnailHeightPixel(this.mViewMode);
        int tw = mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxWidthPixel(this.mViewMode);
        int th = mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeightPixel(this.mViewMode);
        GlSplitObject[] glAlbumSet = new GlSplitObject[ALBUM_ITEM_MAX];

        for (int i = 0; i < ALBUM_ITEM_MAX; i++) {
            GlSplitObject glAlbum = new GlSplitObject(mThis, w, h, tw, th);
            glAlbumSet[i] = glAlbum;

            glAlbum.setYaw(ALBUM_YAW);
            glAlbum.setAlpha(1.0f);
            glAlbum.setMoveListener(mListenerAlbumMove);
            glAlbum.setClickListener(mListenerAlbumClick);
            glAlbum.setDragListener(mListenerDrop);
            glAlbum.setGenericMotionListener(this.mGlGenericMotion.mGlGenericMotionListenerEx);

            if (mClipEnable) {
                glAlbum.setClippingEnabled(mClipEnable);
                glAlbum.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
            }

            if (mIsExpanded) glAlbum.setVisibility(false);
        }
        return glAlbumSet;
    }

    private void freeFolderItems() {
        if (mGlFolderObject != null) {
            for (int i = 0; i < mGlFolderObject.length; i++) {
                mGlFolderObject[i].remove();
                mGlFolderObject[i] = null;
            }
        }
        mGlFolderObject = null;
    }

    /**
     * Saves the visible thumbnails and albums into the GL root for the next view: each range is
     * last minus first plus one, at least 1, for example first 8 and last 27 give 20 objects.
     */
    private void pushCurrentListInfo() {
        if (mGlRoot == null || mGlFolderObject == null || mThumbSet == null) return;

        GlAbsListView.AbsListInfo status = new GlAbsListView.AbsListInfo();
        status.mViewType = GlPhotoView.class.getSimpleName();
        status.mFirst = mThumbCtrl.mVisibleFirst;
        status.mObjCount = mThumbCtrl.mVisibleLast - mThumbCtrl.mVisibleFirst + 1;
        if (status.mObjCount <= 0) status.mObjCount = 1;
        status.mIndexs = new int[status.mObjCount];
        status.mObjects = new GlObject[status.mObjCount];

        for (int i = 0; i < status.mObjCount; i++) {
            status.mIndexs[i] = status.mFirst + i;
            // getObjectIndex may return null for an index that no pool object holds; the estimator
            // saved below gives the next view a position for it.
            status.mObjects[i] = getObjectIndex(status.mFirst + i);
        }

        // Inactive pool objects are removed now, while the kept ones are marked not to be detached
        // so they survive into the next view.
        for (int i = 0; i < mThumbSet.length; i++) {
            if ((mThumbSet[i].mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
                mThumbSet[i].remove();
            }
        }

        status.mFirstEx = mAlbumCtrl.mVisibleFirst;
        status.mObjCountEx = mAlbumCtrl.mVisibleLast - mAlbumCtrl.mVisibleFirst + 1;
        if (status.mObjCountEx <= 0) status.mObjCountEx = 1;
        status.mSelectedEx = mAlbumFocused;
        status.mIndexsEx = new int[status.mObjCountEx];
        status.mObjectsEx = new GlObject[status.mObjCountEx];

        // The album snapshot is stored in the Ex fields together with the focused album as the
        // selection.
        for (int i = 0; i < status.mObjCountEx; i++) {
            status.mIndexsEx[i] = status.mFirstEx + i;
            status.mObjectsEx[i] = getObjectIndexLeft(status.mFirstEx + i);
        }

        for (int i = 0; i < mGlFolderObject.length; i++) {
            if ((mGlFolderObject[i].mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
                mGlFolderObject[i].remove();
            }
        }

        status.mObjectEstimator = mObjEstimator;
        status.mObjectEstimator.saveState();  /* store current status */
        mGlRoot.addObjectNotToDetach(status.mObjects);
        mGlRoot.addObjectNotToDetach(status.mObjectsEx);
        mGlRoot.saveStatus(status);
    }

    /**
     * Snapshots one scroller's visible objects for a conversion animation and returns null when
     * nothing is visible, which makes doResize rebuild without animating.
     */
    private GlAbsListView.AbsListInfo getCurrentInfo(GlScroller ctrlInfo, GlConvSetAnimation.OnObjectEstimaiton objEstimator) {
        GlBaseObject[] objSet = ctrlInfo.glObjSet;
        int objCount = ctrlInfo.mVisibleLast - ctrlInfo.mVisibleFirst + 1;
        if (objCount > 0) {
            GlAbsListView.AbsListInfo status = new GlAbsListView.AbsListInfo();
            status.mFirst = ctrlInfo.mVisibleFirst;
            status.mObjCount = ctrlInfo.mVisibleLast - ctrlInfo.mVisibleFirst + 1;
            status.mSelected = ctrlInfo.mItemFocused;
            status.mIndexs = new int[status.mObjCount];
            status.mObjects = new GlObject[status.mObjCount];

            for (int i = 0; i < status.mObjCount; i++) {
                status.mIndexs[i] = status.mFirst + i;
                status.mObjects[i] = getObjectIndex(objSet, status.mFirst + i);
            }

            // Removing inactive objects here leaves only the snapshot objects attached, so they
            // can be animated while the new pool is created.
            for (int i = 0; i < objSet.length; i++) {
                if ((objSet[i].mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
                    objSet[i].remove();
                }
            }

            status.mObjectEstimator = objEstimator;
            status.mObjectEstimator.saveState();  /* store current status */
            return status;
        } else {
            Log.e(TAG, "getCurrentInfo : No visible items first = " +
                    ctrlInfo.mVisibleFirst + ", last = " + ctrlInfo.mVisibleLast);
        }
        return null;
    }

    /**
     * Removes pool objects whose GL_OBJ_USED bit is clear, keeping the ones still bound to data
     * for the conversion animation.
     */
    private void removeUnusedObject(GlScroller ctrlInfo) {
        GlBaseObject[] objSet = ctrlInfo.glObjSet;
        for (int i = 0; i < ctrlInfo.glObjSet.length; i++) {
            if ((objSet[i].mAttr & GlBaseObject.GL_OBJ_USED) == 0) {
                objSet[i].remove();
            }
        }
    }

    private void removeAllObject(GlScroller ctrlInfo) {
        GlBaseObject[] objSet = ctrlInfo.glObjSet;
        for (int i = 0; i < ctrlInfo.glObjSet.length; i++) {
            objSet[i].remove();
        }
    }

    /**
     * Searches only the first min(visible count, pool size) thumbnails, since later pool entries
     * are not bound to positions.
     */
    public GlObject getObjectIndex(int index) {
        if (mThumbSet == null || mThumbCtrl == null) return null;
        GlThumbObject glObject;
        int size = Math.min(mThumbCtrl.mItemVisibleCnt, mThumbSet.length);

        for (int i = 0; i < size; i++) {
            glObject = mThumbSet[i];
            if (glObject.mIndex == index) return glObject;
        }
        return null;
    }

    public GlObject getObjectIndexLeft(int index) {
        if (mGlFolderObject == null || mAlbumCtrl == null) return null;
        GlSplitObject glObject;
        int size = Math.min(mAlbumCtrl.mItemVisibleCnt, mGlFolderObject.length);

        for (int i = 0; i < size; i++) {
            glObject = mGlFolderObject[i];
            if (glObject.mIndex == index) return glObject;
        }
        return null;
    }

    /**
     * Linear search over the whole array; returns null when no object holds the index.
     */
    public GlBaseObject getObjectIndex(GlBaseObject[] objSet, int index) {
        for (int i = 0; i < objSet.length; i++) {
            GlBaseObject glObject = objSet[i];
            if (glObject.mIndex == index) return glObject;
        }
        return null;
    }

    /**
     * Recreates an album object position from the saved layout for any index: column is index
     * modulo columns and row is index divided by columns, so with 1 column index 3 lands at firstY
     * minus 3 gaps plus the saved scroll.
     */
    private class EstimationInfo {
        float objW;
        float objH;
        float firstX;
        float firstY;
        float firstZ;
        float gapW;
        float gapH;
        float scroll;
        int   hCount;

        public GlObject getObject(int position) {
            GlObject obj = new GlObject(mThis, objW, objH);
            int px = position%hCount;
            int py = position/hCount;
            obj.setPos(px*gapW+firstX, firstY-py*gapH+scroll, firstZ);
            return obj;
        }

        /**
         * Copies the album scroller geometry at the moment of saving; later scrolling does not
         * affect the snapshot.
         */
        public void saveState() {
            this.objW  = mAlbumCtrl.mItemW;
            this.objH  = mAlbumCtrl.mItemH;
            this.gapW  = mAlbumCtrl.mItemGapW;
            this.gapH  = mAlbumCtrl.mItemGapH;
            this.firstX  = mAlbumCtrl.mItemStartX;
            this.firstY  = mAlbumCtrl.mItemStartY;
            this.firstZ  = mAlbumCtrl.mItemStartZ;
            this.hCount = mAlbumCtrl.mItemHVisibleCnt;
            this.scroll = mAlbumCtrl.mScroll;
        }
    }

    /**
     * Same estimate for the thumbnail grid; with 4 columns index 9 is column 1, row 2, so x is
     * firstX plus one gap and y is firstY minus two gaps plus the scroll.
     */
    private class EstimationInfoThm {
        float objW;
        float objH;
        float firstX;
        float firstY;
        float firstZ;
        float gapW;
        float gapH;
        float scroll;
        int   hCount;

        public GlObject getObject(int position) {
            GlObject obj = new GlObject(mThis, objW, objH);
            int px = position % hCount;
            int py = position / hCount;
            obj.setPos(px*gapW+firstX, firstY-py*gapH+scroll, firstZ);
            return obj;
        }

        public void saveState() {
            this.objW = mThumbCtrl.mItemW;
            this.objH = mThumbCtrl.mItemH;
            this.gapW = mThumbCtrl.mItemGapW;
            this.gapH = mThumbCtrl.mItemGapH;
            this.firstX = mThumbCtrl.mItemStartX;
            this.firstY = mThumbCtrl.mItemStartY;
            this.firstZ = mThumbCtrl.mItemStartZ;
            this.hCount = mThumbCtrl.mItemHVisibleCnt;
            this.scroll = mThumbCtrl.mScroll;
        }
    }

    /**
     * Animates from the previous view's objects to the albums that hold valid indices, showing
     * them first; without previous state nothing is started.
     */
    private void convAnim() {
        int objCount = mGlFolderObject.length;
        GlObject[] glObject = new GlObject[objCount];
        int[] indexes = new int[objCount];
        int validCount = 0;
        for (int i = 0; i < objCount; i++) {
            GlSplitObject glObjectCur = mGlFolderObject[i];
            if (glObjectCur.mIndex < mAlbumCtrl.mItemCount) {
                glObjectCur.setVisibility(true);
                glObject[validCount] = glObjectCur;
                indexes[validCount] = glObjectCur.mIndex;
                validCount++;
            }
        }

        if (mPrevListInfo != null) {
            mObjEstimator.saveState();
            mConvSetAnim = new GlConvSetAnimation(mContext);
            mConvSetAnim.setSrc(mPrevListInfo.mObjects, mPrevListInfo.mIndexs, mPrevListInfo.mObjectEstimator, mPrevListInfo.mObjCount);
            mConvSetAnim.setDst(glObject, indexes, mObjEstimator, validCount);
            mConvSetAnim.setAnimationDoneListener(mConvSetListener);
            mConvSetAnim.start();
            mOnConvAnim = true;
            Log.d(TAG, "convAnim started");
        } else {
            Log.d(TAG, "convAnim : No PrevListInfo");
        }
    }

    private void convAnimEx() {
        int objCount = mThumbSet.length;
        GlObject[] glObject = new GlObject[objCount];
        int[] indexes = new int[objCount];
        int validCount = 0;
        for (int i = 0; i < objCount; i++) {
            GlThumbObject glObjectCur = mThumbSet[i];
            // Only the first mItemVisibleCnt pool objects are bound, so the loop stops at the
            // first entry beyond that count.
            if ((i + 1) <= mThumbCtrl.mItemVisibleCnt) {
                if (glObjectCur.mIndex < mThumbCtrl.mItemCount) {
                    glObjectCur.setVisibility(true);
                    glObject[validCount] = glObjectCur;
                    indexes[validCount] = glObjectCur.mIndex;
                    validCount++;
                }
            } else break;
        }

        // Snapshots the new grid after loadThumbs laid it out; the source side uses the snapshot
        // saved in getCurrentInfo before the resize.
        mObjEstimatorThm2.saveState();
        mConvSetAnim = new GlConvSetAnimation(mContext);
        mConvSetAnim.setSrc(mPrevListInfo.mObjects, mPrevListInfo.mIndexs, mPrevListInfo.mObjectEstimator, mPrevListInfo.mObjCount);
        mConvSetAnim.setDst(glObject, indexes, mObjEstimatorThm2, validCount);
        mConvSetAnim.setAnimationDoneListener(mConvSetListenerThm);
        mConvSetAnim.start();
        mOnConvAnim = true;
    }

    /**
     * Records which animation should run and which load bits it needs; resetCondition false keeps
     * bits already reported, so an animation requested after the loads can still start.
     */
    void requestAnimation(int type, int condition, boolean resetCondition) {
        mAnimType = type;
        mAnimCondNeed = condition;
        if (mAnimType == ANIM_TYPE_NONE) {
            mAnimStatus = ANIM_STATUS_IDLE;
        } else {
            mAnimStatus = ANIM_STATUS_WAIT;
        }
        if (resetCondition) {
            mAnimCondDone = 0;
        }
    }

    /**
     * Adds the reported bit and starts the animation once all needed bits are present, for example
     * need 3 with done 2 waits and a later album bit makes done 3 and starts it; calls in any
     * state but WAIT are ignored, so a repeated load does not restart a running animation.
     */
    private void checkStartAnimation(int readyOpt) {
        if (mAnimStatus == ANIM_STATUS_WAIT) {
            mAnimCondDone |= readyOpt;
            if ((mAnimCondNeed & mAnimCondDone) == mAnimCondNeed) {
                mAnimStatus = ANIM_STATUS_RUN;
                if (mAnimType == ANIM_TYPE_ALBUM) {
                    changeFolder();
                } else if (mAnimType == ANIM_TYPE_VIEW) {
                    this.setCommand(CMD_CONV_ALBUM, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Recreates the pool if it was freed, reloads the grid and pushes the new visible range, or
     * the empty range 0 to -1, to the adapter.
     */
    private void reloadThumb() {
        if (mThumbCtrl == null) {
            Log.w(TAG, "mThumbCtrl is null");
            return;
        }
        if (mThumbSet == null) {
            mThumbSet = createThumbItems();
            mThumbCtrl.register(mThumbSet);
        }
        loadThumbs();
        if (mAdapter != null) {
            if (mAdapter.getCount() > 0) {
                mAdapter.updateVisiableRange(mThumbCtrl.mVisibleFirst, mThumbCtrl.mVisibleLast);
            } else {
                mAdapter.updateVisiableRange(0, -1);
            }
        }
    }

    private void reloadFolder() {
        loadFolders();
        if (mFolderAdapter == null) {
            Log.w(TAG, "reload folder cancelled : folder adapter is null");
            return;
        }
        if (mFolderAdapter.getCount() > 0) {
            mFolderAdapter.updateVisiableRange(mAlbumCtrl.mVisibleFirst, mAlbumCtrl.mVisibleLast);
        } else {
            mFolderAdapter.updateVisiableRange(0, -1);
        }
    }

    /**
     * Reloads the grid from the adapter; while an animation is pending or running focus jumps to
     * item 0 so a newly chosen album starts at the top.
     */
    private void loadThumbs() {
        if (mAdapter == null || mThumbCtrl == null) return;

        Log.d(TAG, "loadThumbs =" + mAnimStatus + ", type = " + mAnimType);
        if (mAnimStatus == ANIM_STATUS_IDLE) {
            mThumbCtrl.mInitVisible = true;
        } else {
            mItemFocused = 0;
        }

        if (mAdapter != null) {
            mThumbCtrl.resetSet(mItemFocused, mAdapter.getCount());
        }
        // The fling range must follow the new scroll range, or the fling could scroll past the
        // last row.
        mFlingAnim.setRange(0, mThumbCtrl.mScrollRange);
        mFlingAnim.setInitMovement(mThumbCtrl.mScroll);

        // Only a non-empty adapter reports the thumbnail bit, so an album switch into an empty
        // album leaves its animation waiting.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            checkStartAnimation(ANIM_PRECOND_THUMB);
        }
    }

    private void loadFolders() {
        loadFolders(true);
    }

    /**
     * Reloads the album column around the focused album; an empty or missing folder adapter
     * returns early without reporting the album bit.
     */
    private void loadFolders(boolean doAnim) {
        if (mFolderAdapter == null || mFolderAdapter.getCount() == 0) {
            Log.w(TAG, "mFolderAdapter is empty");
            return;
        }
        if (mAlbumCtrl == null) {
            Log.w(TAG, "mAlbumCtrl is null");
            return;
        }
        Log.d(TAG, "loadFolders =" + mAnimStatus + ", type = " + mAnimType);
        // During a pending or running view conversion the albums start hidden and the conversion
        // reveals them.
        if (mAnimStatus != ANIM_STATUS_IDLE && mAnimType == ANIM_TYPE_VIEW) {
            mAlbumCtrl.mInitVisible = false;
        } else {
            mAlbumCtrl.mInitVisible = true;
        }

        int fc = mFolderAdapter.getCount();
        int sc = 0;
        // Centers the focused album and clamps the start to 0 to count minus full count, for
        // example 20 albums, 6 fully visible, focus 18 gives 15, then 14 because 15 plus 6 exceeds
        // 20.
        if (fc >= mAlbumCtrl.mFullVisibleCnt) {
            sc = mAlbumFocused - mAlbumCtrl.mFullVisibleCnt / 2;
            if (sc + mAlbumCtrl.mFullVisibleCnt > fc)
                sc = fc - mAlbumCtrl.mFullVisibleCnt;
            if (sc < 0)
                sc = 0;
        }
        mAlbumCtrl.resetSet(sc, fc, true);
        // If the list shrank below the old offset, the scroll is pulled back to the new end at
        // once.
        if (mAlbumCtrl.mScroll > mAlbumCtrl.mScrollRange) {
            mAlbumCtrl.setScroll(mAlbumCtrl.mScrollRange);
            mAlbumCtrl.hideScrollBarImmediately();
        }

        mSplitSx = mAlbumCtrl.mScroll;
        mFolderFlingAnim.setRange(0, mAlbumCtrl.mScrollRange);
        mFolderFlingAnim.setInitMovement(mSplitSx);

        if (doAnim) {
            checkStartAnimation(ANIM_PRECOND_ALBUM);
        }

        // While an animation runs the arrow is left alone; the animation end handlers update it.
        if (mAnimStatus != ANIM_STATUS_RUN) {
            updateArrowObject();
        }
    }

    /**
     * Replaces the thumbnail adapter; the new observer reloads the grid on a full change and
     * redraws a single item only when its index is inside the visible range.
     */
    @Override
    public void setAdapter(GlBaseAdapter adapter) {
        Log.d(TAG, "setAdapter = " + mAdapter + ", new = " + adapter);
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new GContentObserver() {
                @Override
                public void onChanged() {
                    GlPhotoView.this.setCommand(CMD_REQ_LOAD, 0, 0, 0);
                }
                @Override
                public void onChanged(int index, int value) {
                    if (mThumbCtrl == null) return;
                    if (mThumbCtrl.mVisibleFirst <= index && index <= mThumbCtrl.mVisibleLast) {
                        GlPhotoView.this.setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                    }
                }
            };
            mAdapter.registerObserver(mDataSetObserver);

            setCommand(CMD_REQ_LOAD, 0, 0, 0);
        }
    }

    /**
     * Only slot 0, the folder adapter, is handled; other slots are ignored.
     */
    @Override
    public void setAdapter(GlBaseAdapter adapter, int index) {
        Log.d(TAG, "setAdapterFolder = " + mFolderAdapter + ", new = " + adapter);
        if (index == 0) {
            if (mFolderAdapter != null && mFolderSetObserver != null) {
                mFolderAdapter.unregisterObserver(mFolderSetObserver);
            }
            mFolderAdapter = adapter;
            if (mFolderAdapter != null) {
                // Full changes are debounced: each one cancels the pending reload and re-posts it
                // 200 ms later, so a burst of changes causes one reload.
                mFolderSetObserver = new GContentObserver() {
                    @Override
                    public void onChanged() {
                        Log.d(TAG, "CMD_NOTIFY_FOLDER_UPDATE");
                        GlPhotoView.this.removeCommand(CMD_NOTIFY_FOLDER_UPDATE);
                        GlPhotoView.this.setCommandDelayed(CMD_NOTIFY_FOLDER_UPDATE, 0, 0, 0, 200);
                    }
                    @Override
                    public void onChanged(int index, int value) {
                        Log.d(TAG, "CMD_UPDATE_FOLDER index = " + index);
                        // Value 2 recalculates the visible range around the index and value 1
                        // switches to that album, whether or not it is visible; other values
                        // redraw the album only if it is visible.
                        if (value == 1 || value == 2) {
                            GlPhotoView.this.setCommand(CMD_UPDATE_FOLDER, index, value, 0);
                        } else {
                            if (mAlbumCtrl == null) return;
                            if (mAlbumCtrl.mVisibleFirst <= index && index <= mAlbumCtrl.mVisibleLast) {
                                GlPhotoView.this.setCommand(CMD_UPDATE_FOLDER, index, 0, 0);
                            }
                        }

                    }
                };
                mFolderAdapter.registerObserver(mFolderSetObserver);
                setCommand(CMD_NOTIFY_FOLDER_UPDATE, 0, 0, 0);
            }
        }
    }

    /**
     * Runs the work queued by setCommand; unknown commands fall through to the base class.
     */
    @Override
    protected void onCommand(int cmd, Object obj, int p1, int p2, int p3) {
        // The idle state goes to the listener of the side that was last touched.
        if (cmd == CMD_SCROLL_DONE) {
            if (mPressedLeft) {
                if (mOnScrollListenerEx != null) {
                    mOnScrollListenerEx.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_IDLE);
                }
            } else {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_IDLE);
                }
            }
        } else if (cmd == CMD_NOTIFY_UPDATE) {
            updateThumbs();
        } else if (cmd == CMD_NOTIFY_FOLDER_UPDATE) {
            // While the view conversion runs, the folder reload keeps re-posting itself every 200
            // ms until the conversion ends.
            if (mAnimType == ANIM_TYPE_VIEW && mAnimStatus == ANIM_STATUS_RUN && mOnConvAnim == true) {
                removeCommand(CMD_NOTIFY_FOLDER_UPDATE);
                setCommandDelayed(CMD_NOTIFY_FOLDER_UPDATE, 0, 0, 0, 200);
                Log.d(TAG, "onCommand: CMD_NOTIFY_FOLDER_UPDATE: while album animation running, delay folder update noti");
            } else {
                reloadFolder();
            }
        } else if (cmd == CMD_REQ_LOAD) {
            reloadThumb();
        } else if (cmd == CMD_REQ_LOAD_FOLDER) {
            loadFolders();
        } else if (cmd == CMD_UPDATE_ITEM) {
            updateItem(p1);
        } else if (cmd == CMD_UPDATE_FOLDER) {
            if (p2 == 2) {
                mAlbumCtrl.calulateVisibleRange(p1);
                if (mFolderAdapter.getCount() > 0) {
                    mFolderAdapter.updateVisiableRange(mAlbumCtrl.mVisibleFirst, mAlbumCtrl.mVisibleLast);
                }
            } else if (p2 == 1) {
                mAlbumFocused = p1;
                this.switchAlbum(p1);
                if (mFolderAdapter.getCount() > 0) {
                    mFolderAdapter.updateVisiableRange(mAlbumCtrl.mVisibleFirst, mAlbumCtrl.mVisibleLast);
                }
            } else {
                updateFolderItem(p1);
            }
        } else if (cmd == CMD_SWITCH_ALBUM) {
            this.switchAlbum(p1);
        } else if (cmd == CMD_CONV_ALBUM) {
            this.convAnim();
        } else if (cmd == CMD_RESIZE_REQ) {
            doResize();
        } else {
            super.onCommand(cmd, obj, p1, p2, p3);
        }
    }

    @Override
    protected void updateItem(int index) {
        if (mThumbCtrl != null) {
            mThumbCtrl.update(index);
        }
    }

    public void updateThumbs() {
        if (mThumbCtrl != null) {
            mThumbCtrl.update();
        }
    }

    public void updateFolderItem(int index) {
        if (mAlbumCtrl != null) {
            mAlbumCtrl.update(index);
        }
    }

    public void updateFolders() {
        if (mAlbumCtrl != null) {
            mAlbumCtrl.update();
        }
    }

    /**
     * Hit-tests the dragged position against active albums in world coordinates, where y grows
     * upward: an album at (-100, 50) sized 80 by 60 covers x from -140 to -60 and y from 20 to 80.
     */
    private GlBaseObject findFocusAlbum(float x, float y) {
        if (mAlbumCtrl == null || mAlbumCtrl.glObjSet == null) return null;
        if (mAlbumDropEnabled == false) return null;
        GlBaseObject obj;
        for (int i = 0; i < mAlbumCtrl.glObjSet.length; i++) {
            obj = mAlbumCtrl.glObjSet[i];
            if (obj == null) continue;
            if ((obj.mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) continue;
            float w = obj.getWidth(true);
            float h = obj.getHeight(true);
            float sx = obj.getX() - w/2f;
            float ex = sx + w;
            float sy = obj.getY() + h/2f;
            float ey = sy - h;
            if (sx <= x && x <= ex && sy >= y && y >= ey) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Updates drop targeting for a drag step and returns true only when a drag ends over an album.
     */
    private boolean controlByDrag(boolean active) {
        GlSplitObject focusObj;
        boolean moveToFolder = false;
        // When the drag ends, auto-scroll stops and any highlighted album becomes the move target
        // and is reported with status 4.
        if (active == false) {
            mFolderFlingAnim.setMoveToward(0);
            if (mFocusedAlbum != null) {
                if (mOnStatusChangedListener != null) {
                    mOnStatusChangedListener.onStatusChange(mThis, 4, mFocusedAlbum.mIndex);
                }
                mThumbMoveTo = mFocusedAlbum;
                mFocusedAlbum.setFocused(false);
                mFocusedAlbum = null;
                moveToFolder = true;
            }
            mDragInfo.mActive = false;
        } else {
            float x = mThumbDrag.getX();
            float y = mThumbDrag.getY();
            // Intensity is zero outside the auto-scroll bands and otherwise signed by the band, so
            // the album column scrolls at ten times it, for example 12 above the top band gives a
            // move of -120.
            float intensity = mDragInfo.getIntensity(x, y);
            if (intensity == 0) {
                // The first quiet step after auto-scrolling only stops the scroll; hit-testing
                // resumes on the next step.
                if (mDragInfo.mActive == true) {
                    mFolderFlingAnim.setMoveToward(0);
                    mDragInfo.mActive = false;
                } else {
                    focusObj = (GlSplitObject)GlPhotoView.this.findFocusAlbum(x, y);
                    if (focusObj != mFocusedAlbum) {
                        if (mFocusedAlbum != null) {
                            mFocusedAlbum.setFocused(false);
                        }
                        if (focusObj != null) {
                            focusObj.setFocused(true);
                        }
                        mFocusedAlbum = focusObj;
                    }
                }
            } else {
                if (mFocusedAlbum != null) {
                    mFocusedAlbum.setFocused(false);
                    mFocusedAlbum = null;
                }
                mFolderFlingAnim.setMoveToward(-intensity*10);
                mDragInfo.mActive = true;
                mAlbumCtrl.showScrollBar();
            }
        }
        return moveToFolder;
    }

    /**
     * Splits the press by the split bar, for example 1080 pixels wide with a ratio of 0.3 gives
     * 324; presses left of it hit the album column unless expanded, all others the grid.
     */
    @Override
    protected boolean onPressed(int x, int y) {
        float splitBarW;
        if (mWideMode == true) splitBarW = SPLIT_RATIO_LAND;
        else splitBarW = SPLIT_RATIO_PORT;
        mIsPressed = true;
        if (x < mWidth * splitBarW && !mIsExpanded) {
            if (mFolderFlingAnim.isRunning()) mFolderFlingAnim.stop();
            mPressedLeft = true;
            mLClickable = true;
            if (mOnScrollListenerEx != null) {
                mOnScrollListenerEx.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_TOUCH_SCROLL);
            }
            if (!isScreenLocked()) {
                mLClickable = true;
            }
        } else {
            // A grid press is refused while a folder-change animation runs, so the new thumbnails
            // cannot be scrolled mid-animation.
            if (mFolderChgAnimCurrent != null && mFolderChgAnimCurrent.isRunning()) {
                return false;
            }
            if (mFlingAnim.isRunning()) mFlingAnim.stop();
            mPressedLeft = false;
            mRClickable = true;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_TOUCH_SCROLL);
            }
            if (!isScreenLocked()) {
                mRClickable = true;
            }
        }
        return true;
    }

    /**
     * Converts the drag offset from pixels to world units and negates y because screen y grows
     * downward while world y grows upward.
     */
    protected boolean onDrag(int dx, int dy, boolean doDragAnim) {
        mIsPressed = false;
        if (!isScreenLocked()) {
            if (doDragAnim) {
                float x = mWidthSpace * dx / mWidth;
                float y = mHeightSpace * dy / mHeight;
                mThumbDrag.setPos(mThumbDrag.mHndDispmnt, x, -y, 0f);
                mDragAnim.setTargetPos(mThumbDrag);
            }
            controlByDrag(doDragAnim);
        }
        return true;
    }

    /**
     * Horizontal swipes toggle expansion and vertical moves scroll the touched side; swipes count
     * only when expandable, with no previous state, when |dx| exceeds twice |dy| and 100 pixels.
     */
    @Override
    protected boolean onMoved(int dx, int dy) {
        if (isScreenLocked()) {
            return true;
        }
        if (mLockFlingAtMaxZoomLevel) {
            return true;
        }
        int absdx = Math.abs(dx);
        int absdy = Math.abs(dy);
        if (mIsExpandable && mPrevListInfo == null && absdx > absdy * 2 && absdx > 100) {
            // For example dx -150 with dy 40 passes both tests and expands, except in easy mode; a
            // rightward swipe collapses.
            if (dx < 0 && !mIsExpanded && !SettingsUtil.getEasyMode(mContext)) {
                setExpanded(true, true);
            } else if (dx > 0 && mIsExpanded) {
                setExpanded(false, true);
            }
        } else if (mPressedLeft) {
            if (Math.abs(dy) > 45) mLClickable = false;
            mFolderFlingAnim.setMovement(-dy * mHeightSpace/mHeight);
        } else {
            if (Math.abs(dy) > 45) mRClickable = false;
            // The grid does not follow the finger while a folder-change animation moves its
            // thumbnails.
            if (!mFolderChgAnim.isRunning()) {
                mFlingAnim.setMovement(-dy * mHeightSpace/mHeight);
            }
        }
        return true;
    }

    /**
     * Turns release speed into a fling on the touched side; the speed is negated to match the
     * world y direction.
     */
    @Override
    protected boolean onReleased(int dx, int dy, int spx, int spy) {
        mIsPressed = false;
        if (isScreenLocked()) {
            return true;
        }
        if (mLockFlingAtMaxZoomLevel) {
            return true;
        }
        if (mPressedLeft) {
            this.setFolderFlingSpeed(-spy);
            if (mOnScrollListenerEx != null) {
                mOnScrollListenerEx.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_TOUCH_SCROLL);
            }
        } else {
            if (mFolderChgAnim != null && mFolderChgAnim.isRunning()) {
                // ignore until finished
            } else {
                this.setThumbImageFlingSpeed(-spy);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_TOUCH_SCROLL);
                }
            }
        }
        return true;
    }

    /**
     * Handles keyboard navigation and zoom keys; while locked only BACK gets through, and zoom
     * keys are also swallowed while previous state exists.
     */
    @Override
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = true;
        boolean isScaleKey = keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT;
        boolean isBack = keyCode == KeyEvent.KEYCODE_BACK;

        if ((isScaleKey && (isScreenLocked() || mPrevListInfo != null))
                || (!isBack && isScreenLocked())) {
            return true;
        }

        // ENTER is only tracked here and acted on in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            event.startTracking();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFlingAnim != null) mFlingAnim.stop();
            if (mFolderFlingAnim != null) mFolderFlingAnim.stop();
        }

        if (mThumbCtrl == null || mAlbumCtrl == null) return true;

        int rowCount;

        // Expanded layouts show one column more, so the count is reduced by one before the zoom
        // mapping.
        if (mIsExpanded) {
            rowCount = this.mColCnt - 1;
        } else {
            rowCount = this.mColCnt;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if (mKeyboardRightFocused) {
                if (mThumbCtrl.mItemFocused == 0) {
                    retval = false;
                } else {
                    retval = mThumbCtrl.jumpTo(3);
                }
            } else {
                retval = mAlbumCtrl.moveTo(GlScroller.MOVE_UP);
                if (retval == false) {
                    if (mOnFocusChangedListener != null)
                        mOnFocusChangedListener.onFocusChange(mThis, 0, 2);
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (mKeyboardRightFocused) {
                mThumbCtrl.jumpTo(4);
            } else {
                retval = mAlbumCtrl.moveTo(GlScroller.MOVE_DOWN);
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Moves left inside the grid while possible; from the first item or when the move
            // fails, focus passes to the album column unless focus is already there or the view is
            // expanded.
            if ((mThumbCtrl.mItemFocused != 0 && mThumbCtrl.jumpTo(1)) || !mKeyboardRightFocused || mIsExpanded) break;
            switchKeyboardFocus(false);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (mKeyboardRightFocused) {
                if (!mThumbCtrl.lastColFocused()) {
                    mThumbCtrl.jumpTo(2);
                }
            } else {
                switchKeyboardFocus(true);
            }
            break;
        // Maps the current count to the next smaller one, for example 4 in wide mode gives 3; the
        // stored preference defaults to that value and is then overwritten with it.
        case KeyEvent.KEYCODE_ZOOM_IN:
            int cc;
            if (mWideMode) {
                if (rowCount == 5) {
                    cc = 4;
                } else if (rowCount == 4) {
                    cc = 3;
                } else {
                    cc = 2;
                }
                setColumn(STATUS_COLUMN_WIDE, SharedPreferenceManager.loadIntKey(mContext, "photoColWide", cc));
                SharedPreferenceManager.saveState(mContext, "photoColWide", cc);
            } else {
                if (rowCount == 3) {
                    cc = 2;
                } else {
                    cc = 1;
                }
                setColumn(STATUS_COLUMN_PORT, SharedPreferenceManager.loadIntKey(mContext, "photoColPort", cc));
                SharedPreferenceManager.saveState(mContext, "photoColPort", cc);
            }
            break;
        case KeyEvent.KEYCODE_ZOOM_OUT:
            if (mWideMode) {
                if (rowCount == 2) {
                    cc = 3;
                } else if (rowCount == 3) {
                    cc = 4;
                } else {
                    cc = 5;
                }
                setColumn(STATUS_COLUMN_WIDE, SharedPreferenceManager.loadIntKey(mContext, "photoColWide", cc));
                SharedPreferenceManager.saveState(mContext, "photoColWide", cc);
            } else {
                if (rowCount == 1) {
                    cc = 2;
                } else {
                    cc = 3;
                }
                setColumn(STATUS_COLUMN_PORT, SharedPreferenceManager.loadIntKey(mContext, "photoColPort", cc));
                SharedPreferenceManager.saveState(mContext, "photoColPort", cc);
            }
            break;
        default:
            if (mOnKeyListenner != null) {
                retval = mOnKeyListenner.onKeyEvent(keyCode, event.getAction());
            } else {
                retval = false;
            }
        }
        return retval;
    }

    /**
     * ENTER release activates the focused item: a grid item is clicked and redrawn, and an album
     * is switched to unless it is already the selected one, which returns false.
     */
    @Override
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode != KeyEvent.KEYCODE_ZOOM_IN && keyCode != KeyEvent.KEYCODE_ZOOM_OUT
                && (!isScreenLocked() || keyCode == KeyEvent.KEYCODE_BACK)) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mKeyboardRightFocused) {
                    mItemFocused = mThumbCtrl.mItemFocused;
                    if (mItemFocused >= 0 && mItemFocused < mThumbCtrl.mItemCount) {
                        GlObject obj = mThumbCtrl.getThumbByIndex(mItemFocused);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(this, obj.getView(), mItemFocused);
                            this.setCommand(CMD_UPDATE_ITEM, mItemFocused, 0, 0);
                        }
                    }
                } else {
                    mAlbumFocused = mAlbumCtrl.mItemFocused;
                    GlObject obj = mAlbumCtrl.getThumbByIndex(mAlbumFocused);
                    if (obj != mFolderObjecSel) {
                        this.setCommand(CMD_SWITCH_ALBUM, mAlbumFocused, 0, 0);
                    } else return false;
                }
                ret = true;
            } else ret = super.onKeyUp(keyCode, event);
        } else
            ret = true;
        return ret;
    }

    /**
     * Accepts a system drag whose clip label is "cropUri" and forwards the first item's URI with
     * index -1; a missing clip or description raises NullPointerException, which is caught and
     * gives false.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        ClipData clipData;
        boolean ret = false;
        try {
            clipData = event.getClipData();
            if (event.getClipDescription().getLabel().equals("cropUri")) {
                int count = clipData.getItemCount();
                if (count > 0) {
                    int i = 0;
                    ClipData.Item item = clipData.getItemAt(i);
                    mOnDropItemClickListener.onDropItemClick(mThis, null, -1, item.getUri());
                    ret = true;
                }
            }
        } catch (NullPointerException e) {
            clipData = null;
        }
        return ret;
    }

    /**
     * Long presses of grid items go to the key listener when one is set, otherwise to the base
     * class.
     */
    @Override
    protected boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ZOOM_IN
                || keyCode == KeyEvent.KEYCODE_ZOOM_OUT
                || isScreenLocked()) {
            return true;
        }
        if (mKeyboardRightFocused) {
            if (mOnKeyListenner != null) {
                return mOnKeyListenner.onKeyEvent(keyCode, 128);
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Selects an album: scrolls it into view, stops the flings and the spread animation, moves the
     * selection and requests the folder-change animation, which starts when the next non-empty
     * thumbnail load reports ready.
     */
    private void switchAlbum(int index) {
        GlBaseObject obj = mAlbumCtrl.scrollToVisible(index);
        // A null result means the index could not be brought into view, so nothing changes.
        if (obj == null) return;
        mFlingAnim.stop();
        mFolderFlingAnim.stop();
        mFolderSpreadAnim.stop();
        GlSplitObject prevObj = mFolderObjecSel;
        mFolderObjecSel = (GlSplitObject)obj;
        mAlbumFocused = index;
        if (mOnItemClickListenerEx != null) {
            mOnItemClickListenerEx.onItemClick(mThis, obj.getView(), index, GlPhotoView.CLICK_ALBUM_SET);
        }

        if (prevObj != null && prevObj != obj) {
            prevObj.setSelected(false, true);
            mAlbumCtrl.update(prevObj);
        }
        mFolderObjecSel.setSelected(true, true);
        mAlbumCtrl.update(mFolderObjecSel);

        updateArrowObject();
        requestAnimation(ANIM_TYPE_ALBUM, ANIM_PRECOND_THUMB, true);
    }

    /**
     * Applies a clip rectangle to every pool object, the arrow and the background and re-lays out
     * both columns; onCreate must already have run because the scrollers are used directly.
     */
    public void setVisibleRect(Rect rect) {
        if (rect != null) {
            mClipRect = rect;
            if (mClipRect.width() == 0) {
                mClipEnable = false;
            } else {
                mClipEnable = true;
            }
        } else {
            mClipRect = null;
            mClipEnable = false;
        }

        GlBaseObject obj;
        for (int i = 0; i < mThumbCtrl.glObjSet.length; i++) {
            obj = mThumbCtrl.glObjSet[i];
            obj.setClippingEnabled(mClipEnable);
            if (mClipEnable) obj.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
        }

        for (int i = 0; i < mAlbumCtrl.glObjSet.length; i++) {
            obj = mAlbumCtrl.glObjSet[i];
            obj.setClippingEnabled(mClipEnable);
            if (mClipEnable) obj.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
        }
        mAlbumCtrl.reset();
        loadFolders(false);
        mThumbCtrl.reset();
        mThumbCtrl.resetSet(mThumbCtrl.mVisibleFirst, mThumbCtrl.mItemCount);
        mFlingAnim.setRange(0, mThumbCtrl.mScrollRange);

        mGlArrow.setClippingEnabled(mClipEnable);
        if (mClipEnable) mGlArrow.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
        mFolderBg.setClippingEnabled(mClipEnable);
        if (mClipEnable) mFolderBg.setClipRect(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
    }

    /**
     * Skipped until onCreate has created DimensionUtil.
     */
    private void getHorizontalCount() {
        if (mDimensionUtil != null) {
            mColCnt = mDimensionUtil.getThumbnailViewColumnItemCount(mViewMode, mIsExpanded);
            mRowCnt = mDimensionUtil.getThumbnailViewRowItemCount(mViewMode);
        }
    }

    /**
     * When the column count changed, focus is set to the first visible item plus the scroll offset
     * rows, for example 8 plus 2 rows of 4 gives 16, and a resize is requested.
     */
    public void setColumn(int status, int colCount) {
        int oldColCount = mColCnt;
        if (status == STATUS_COLUMN_WIDE) {
            this.setScaleFactor(true, colCount);
        } else if (status == STATUS_COLUMN_PORT) {
            this.setScaleFactor(false, colCount);
        }
        if (mColCnt != oldColCount) {
            mItemFocused = mThumbCtrl.mVisibleFirst + (mThumbCtrl.mScrollOffset * mThumbCtrl.mItemHVisibleCnt);
            setCommand(CMD_RESIZE_REQ, 0, 0, 0);
        }
    }

    private void setScaleFactor(boolean isWide, int colCount) {
        mScaleFactorWide = 1f;
        mScaleFactorPort = 1f;
        getHorizontalCount();
    }

    /**
     * Rebuilds the grid for a new column count: the old visible thumbnails are kept for a
     * conversion animation, a new pool is created and loaded, and the animation moves the old
     * objects to the new layout.
     */
    @Override
    protected void doResize() {
        if (mOnScrollListenerEx != null) {
            mOnScrollListenerEx.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_IDLE);
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_IDLE);
        }
        mFlingAnim.stop();

        {
            mPrevListInfo = getCurrentInfo(mThumbCtrl, mObjEstimatorThm);
            // With no visible items there is nothing to animate, so every old object goes and
            // positions are unlocked.
            if (mPrevListInfo == null) {
                removeAllObject(mThumbCtrl);
                mLockPos = false;
            } else {
                removeUnusedObject(mThumbCtrl);
                mItemFocused = mThumbCtrl.mScrollStep*mThumbCtrl.mItemHVisibleCnt;
                mLockPos = true;
            }
            int colcnt ;
            // The column count reported to listeners excludes the extra expanded column, matching
            // the key handler.
            if (mIsExpanded == true)
                colcnt = mColCnt-1;
            else colcnt = mColCnt;
            if (mOnStatusChangedListener != null) {
                if (mWideMode) {
                    mOnStatusChangedListener.onStatusChange(mThis, STATUS_COLUMN_WIDE, colcnt);
                } else {
                    mOnStatusChangedListener.onStatusChange(mThis, STATUS_COLUMN_PORT, colcnt);
                }
            }
            mThumbSet = createThumbItems();
            mThumbCtrl.reset();
            mThumbCtrl.register(mThumbSet);
        }

        mThumbCtrl.mScrollStep = 0;

        loadThumbs();

        mThumbCtrl.hideScrollBarImmediately();

        if (mPrevListInfo != null) {
            this.convAnimEx();
        }
    }

    /**
     * Pinch steps the view mode and resizes when the column count changes; it is ignored during
     * conversions, drags, locked input or album-side touches.
     */
    @Override
    public void onScale(ScaleGestureDetector detector) {
        if (mOnConvAnim || isScreenLocked() || (mThumbDrag != null) || mPressedLeft) {
            return;
        }

        float scaleFactor = detector.getScaleFactor();
        // Spreading above 1.01 lowers the mode and pinching below 0.99 raises it; the bounds keep
        // split modes below the split-mode count and expanded modes at or above it.
        if (scaleFactor > 1.01f) {
            if (!mIsExpanded || (mIsExpanded && mViewMode > mDimensionUtil.getThumbnailViewShowSplitModeCount())) {
                setThumbnailViewMode(mViewMode - 1);
            }
        } else if (scaleFactor < 0.99f) {
            if (mIsExpanded || (!mIsExpanded && mViewMode < mDimensionUtil.getThumbnailViewShowSplitModeCount() - 1)) {
                setThumbnailViewMode(mViewMode + 1);
            }
        } else {
            return;
        }

        int oldColCount = mColCnt;
        getHorizontalCount();
        if (mColCnt != oldColCount) {
            mLockPos = true;
            clearBoundarEffect();
            mIsResizing = true;
            Log.d(TAG, "mScaleFactor= " + scaleFactor + ", newCount = " + mColCnt);
            setCommand(CMD_RESIZE_REQ, 0, 0, 0);
        } else {
            mLockFlingAtMaxZoomLevel = true;
            removeCommand(CMD_SCALE_UNLOCK);
            setCommandDelayed(CMD_SCALE_UNLOCK, 0, 0, 0, LOCK_FLING_TIMEOUT);
        }
    }

    private void setThumbImageFlingSpeed(int speed) {
        mFlingAnim.startFling(speed);
    }

    @Override
    public void setAirMotionImageFling(int speed) {
        if (!mIsPressed) {
           mFlingAnim.startFlingtoEnd(speed);
        }
    }

    private void setFolderFlingSpeed(int speed) {
        mFolderFlingAnim.startFling(speed);
    }

    /**
     * Moves keyboard focus between the two panes, clamping a focus of -1 to 0, reports 1 for the
     * grid or 0 for albums, and redraws both focused items so the highlight moves.
     */
    private void switchKeyboardFocus(boolean gotoRight) {
        mKeyboardRightFocused = gotoRight;
        int focus;
        int sendValue;
        if (mKeyboardRightFocused) {
            focus = Math.max(0, mThumbCtrl.mItemFocused);
            mThumbCtrl.mItemFocused = focus;
            sendValue = 1;
        } else {
            focus = Math.max(0, mAlbumCtrl.mItemFocused);
            mAlbumCtrl.mItemFocused = focus;
            sendValue = 0;
        }
        if (mOnFocusChangedListener != null) {
            mOnFocusChangedListener.onFocusChange(mThis, focus, sendValue);
        }
        mAlbumCtrl.update(mAlbumCtrl.mItemFocused);
        mThumbCtrl.update(mThumbCtrl.mItemFocused);
    }

    /**
     * Out-of-range modes are ignored and easy mode forces mode 0; the mode is stored and the
     * first-thumbnail size recomputed, but callers must trigger the relayout themselves.
     */
    public void setThumbnailViewMode(int mode) {
        if (mode < 0 || mode > mDimensionUtil.getThumbnailViewModeCount() - 1) return;
        this.mViewMode = SettingsUtil.getEasyMode(mContext) ? 0 : mode;
        SharedPreferenceManager.saveState(mContext, mSPKeyString, mViewMode);
        setFirstThumbnailMultiple(mViewMode);
    }

    public int getThumbnailViewMode() {
        return this.mViewMode;
    }

    public void setFirstThumbnailMultiple(int viewMode) {
        if ((viewMode == 1 || viewMode == 3) && mFirstThumbInflatable) {
            this.widthMultiple = FIRST_THUMBNAIL_WIDTH_MULTIPLE;
            this.heightMultiple = FIRST_THUMBNAIL_HEIGHT_MULTIPLE;
        } else {
            this.widthMultiple = 1;
            this.heightMultiple = 1;
        }
    }

    /**
     * A layout refresh reloads the grid; otherwise the bound thumbnails are only redrawn.
     */
    @Override
    public void refreshView(boolean doItemsLayout) {
        if (doItemsLayout) setCommand(CMD_REQ_LOAD, 0, 0, 0);
        else setCommand(CMD_NOTIFY_UPDATE, 0, 0, 0);
    }

    /**
     * Redraws both panes; the folder part is debounced by CMD_NOTIFY_FOLDER_UPDATE handling.
     */
    public void refreshAllView() {
        setCommand(CMD_NOTIFY_UPDATE, 0, 0, 0);
        setCommand(CMD_NOTIFY_FOLDER_UPDATE, 0, 0, 0);
    }

    /**
     * Reports the range of the pane touched last.
     */
    @Override
    public int getFirstVisiblePosition() {
        return mPressedLeft ? mAlbumCtrl.mVisibleFirst : mThumbCtrl.mVisibleFirst;
    }

    @Override
    public int getLastVisiblePosition() {
        return mPressedLeft ? mAlbumCtrl.mVisibleLast : mThumbCtrl.mVisibleLast;
    }

    @Override
    public int getMaxVisibleCount() {
        return THUMB_ITEM_MAX;
    }

    /**
     * Packs the item's screen position into one int, x in the low 16 bits and y in the high 16, so
     * (300, 500) gives 32768300; the item must be bound, or getThumbByIndex yields null.
     */
    public int getItemViewPos(int position) {
        GlPos pos = new GlPos();
        GlPos2D viewPos = new GlPos2D();
        GlThumbObject glObj = (GlThumbObject)mThumbCtrl.getThumbByIndex(position);
        pos.set(glObj.getX(), glObj.getY(), glObj.getZ());
        GlConfig config = mGlConfig;
        config.getViewPos(viewPos, pos, GlConfig.CRIT_LEFT_TOP);
        return ((((int) viewPos.mX) & 0xffff) | (((int) viewPos.mY << 16) & 0xffff0000));
    }

    /**
     * Reloads when the item count no longer matches the adapter and only redraws otherwise.
     */
    @Override
    public void setMode(int mode, int intObj, Object obj) {
        super.setMode(mode, intObj, obj);
        if (mThumbCtrl != null && mAdapter != null) {
            if (mThumbCtrl.mItemCount != mAdapter.getCount()) {
                this.setCommand(CMD_REQ_LOAD, 0, 0, 0);
            } else {
                this.setCommand(CMD_NOTIFY_UPDATE, 0, 0, 0);
            }
        }
    }

    @Override
    public void setAttrs(int index, int value) {
        if (index == STATUS_COLUMN_WIDE) {
            this.setScaleFactor(true, value);
        } else if (index == STATUS_COLUMN_PORT) {
            this.setScaleFactor(false, value);
        }
    }

    /**
     * Builds the drag stack from bound, selected thumbnails, at most THUMB_DRAG_MAX, with the
     * pressed one in slot 0, then dims all selected thumbnails and starts the drag animation.
     */
    private void startDragAnim(GlObject srcObject) {
        EditMediaItemAdapter adapter = (EditMediaItemAdapter)mAdapter;
        int thumbIndex = ((GlBaseObject)srcObject).mIndex;
        int selectedCount = adapter.selectedCount();
        if (selectedCount > THUMB_DRAG_MAX) selectedCount = THUMB_DRAG_MAX;

        GlThumbObject[] thumbSet = new GlThumbObject[selectedCount];
        GlView[] replViewSet = new GlView[selectedCount];
        int sn = 0;
        int fn = mThumbSet.length;
        for (int i = 0; i < fn; i++) {
            GlThumbObject gObj = mThumbSet[i];
            if (gObj == null || gObj.mIndex < 0 || gObj.mIndex >= mThumbCtrl.mItemCount) continue;
            if (!adapter.isSelected(gObj.mIndex)) continue;
            int toAdd;
            // The pressed thumbnail swaps into slot 0 and the previous slot-0 entry moves to the
            // new slot: for bound selections A, B, then pressed P, the stack becomes P, B, A.
            if (gObj.mIndex == thumbIndex && sn > 0) {
                thumbSet[sn] = thumbSet[0];  // move top
                toAdd = 0;
            } else {
                toAdd = sn;
            }
            thumbSet[toAdd] = gObj;
            sn++;

            if (sn >= selectedCount) break;
        }

        fn = mThumbSet.length;
        for (int i = 0; i < fn; i++) {
            GlThumbObject gObj = mThumbSet[i];
            if (gObj == null || gObj.mIndex < 0 || gObj.mIndex >= mThumbCtrl.mItemCount) continue;
            if (!adapter.isSelected(gObj.mIndex)) continue;
            gObj.dim();
        }

        GlView view;
        if (sn > 0) {
            // Each stacked thumbnail gets a view rendered by the adapter at size 256.
            int size = 256;
            for (int i = 0; i < sn; i++) {
                GlThumbObject thumb = thumbSet[i];
                view = adapter.getViewExt(thumb.mIndex, null, this.mThisListView, size, null);
                replViewSet[i] = view;
            }

            mDragAnim.setObjectSize(mThumbCtrl.mItemW, mThumbCtrl.mItemH);
            mDragAnim.setThumb(mThis, mSoundUtil, thumbSet, replViewSet, sn, srcObject);
            mThumbDrag = mDragAnim.getHeaderObject();
            // Reserves a position slot on the header so drag offsets are added on top of its own
            // position.
            mThumbDrag.mHndDispmnt = mThumbDrag.setPosIndex();
            mDragAnim.startDragAnimation();
            mThumbMoveTo = null;
        }
    }

    /**
     * Ends a drag: auto-scroll stops, thumbnails are undimmed and the header offset is released,
     * then the stack flies to the drop album, back to its source, or is reset without animation.
     */
    public void stopDragAnim(boolean doAnim) {
        mFolderFlingAnim.onStop();

        int fn = mThumbSet.length;
        for (int i = 0; i < fn; i++) {
            GlThumbObject gObj = mThumbSet[i];
            if (gObj == null || gObj.mIndex < 0 || gObj.mIndex >= mThumbCtrl.mItemCount) continue;
            gObj.undim();
        }

        if (mThumbDrag != null) {
            mThumbDrag.addPos(mThumbDrag.mHndDispmnt, 0);
            mThumbDrag.releasePosIndex(mThumbDrag.mHndDispmnt);
        }

        if (doAnim) {
            if (mThumbMoveTo != null) {
                mDragAnim.startMoveToAnimation(mThumbMoveTo);
            } else {
                mDragAnim.startInverseDragAnimation();
            }
        } else {
            mDragAnim.resetDrag();
        }
        mThumbDrag = null;
    }

    /**
     * Starts the animation chosen by mFolderChangeAnimType; for the spread animation the end
     * handler returns the animation state to idle and reports the album switch end.
     */
    private void changeFolder() {
        if (mSoundUtil != null) {
            mSoundUtil.playSoundResource(1);
        }
        if (mFolderChangeAnimType == 1) {
            mFolderChgAnimCurrent = mFolderChgAnim;
            mFolderChgAnim.startChange();
        } else if (mFolderChangeAnimType == 2) {
            mThumbCtrl.mInitVisible = true;
            mFolderChgAnimCurrent = mFolderSpreadAnim;
            mOnConvAnim = true;
            mFolderSpreadAnim.startAnimation(mGlRoot, mThumbSet, mThumbCtrl, mFolderObjecSel);

            mFolderSpreadAnim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {
                @Override
                public void onAnimationStart(GlAnimationBase animation) {
                }

                @Override
                public void onAnimationEnd(GlAnimationBase animation) {
                    mAnimType = ANIM_TYPE_NONE;
                    mAnimStatus = ANIM_STATUS_IDLE;
                    mOnConvAnim = false;
                    if (mEventListener != null) {
                        mEventListener.onAlbumSwitchEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(GlAnimationBase animation) {
                }
            });
        }
    }

    /**
     * Input counts as locked while the spread animation runs, besides the base class's own locks.
     */
    @Override
    protected boolean isScreenLocked() {
        return mFolderSpreadAnim != null && mFolderSpreadAnim.isRunning() || super.isScreenLocked();
    }

    /**
     * Creates the arrow that marks the selected album, using the drawable matching the theme,
     * hidden while expanded.
     */
    private void initArrowObject() {
        int drawableId = GalleryFeature.mUseWhiteTheme ? R.drawable.gallery_split_arrow_white_theme : R.drawable.gallery_split_arrow;
        mGlArrow = new GlBaseObject(this, 1, 1, GlBaseObject.GL_CANVAS_SMALL);
        GlImageView view = new GlImageView(mContext);
        view.setImageResource(drawableId);
        mGlArrow.setView(view);

        if (mIsExpanded) {
            mGlArrow.setVisibility(false, ARROW_VISIBLE_EXPAND);
        }
    }

    /**
     * Places the arrow beside the selected album, hiding it when the selected object no longer
     * holds the focused index, as after scrolling recycled it.
     */
    private void updateArrowObject() {
        GlBaseObject selectedObj = mFolderObjecSel;

        if (mFolderObjecSel == null) return;

        if (mFolderObjecSel.mIndex != mAlbumFocused) {
            mGlArrow.setVisibility(false, ARROW_VISIBLE_RANGE);
            return;
        }

        mGlArrow.setVisibility(true, ARROW_VISIBLE_RANGE);

        // On tablets the arrow scales with the view relative to the display, for example 30 for a
        // 1280-wide view on a 1280-wide display in wide mode, and sits on the split bar.
        if (GalleryFeature.isTablet(mContext)) {
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);

            int outW = outPoint.x;
            int outH = outPoint.y;
            float scale = 30.0f * (mWidth / (mWideMode ? outW : outH * 1.2f));
            mGlArrow.setScale(scale, scale);

            if (mWideMode) {
                mGlArrow.setPos(mWidthSpace * SPLIT_RATIO_LAND - mWidthSpace / 2.0f + 1, selectedObj.getY(), selectedObj.getZ() - 1.1f);
            } else {
                mGlArrow.setPos(mWidthSpace * SPLIT_RATIO_PORT - mWidthSpace / 2.0f, selectedObj.getY(), selectedObj.getZ() - 1.1f);
            }
        } else {
            float width = mContext.getResources().getDrawable(R.drawable.gallery_split_arrow_white_theme).getIntrinsicWidth();
            width = mDimensionUtil.getWorldCoordinateValue(width);
            float height = mContext.getResources().getDrawable(R.drawable.gallery_split_arrow_white_theme).getIntrinsicHeight();
            height = mDimensionUtil.getWorldCoordinateValue(height);
            mGlArrow.setSize(width, height);

            float x, y, z;
            // Elsewhere the arrow's right edge is aligned with the background's right edge and
            // placed just in front of it.
            x = mFolderBg.getX() + mFolderBg.getWidth(false) / 2.0f - width / 2.0f;
            y = selectedObj.getY();
            z = mFolderBg.getZ() + 0.05f;

            mGlArrow.setPos(x, y, z);
        }
    }

    public void setOnGetViewListener(OnGetViewListener onGetViewListener) {
        this.mOnGetViewListener = onGetViewListener;
    }

    /**
     * Supplies views and counts for positions; setOnGetViewListener stores it.
     */
    public static interface OnGetViewListener {
        GlView onGetView(GlView convertView, int position);
        int onGetCount(int position);
    }

    /**
     * Places the album background at the left edge below the action bar, for example x = -W/2 +
     * w/2, then sizes the glows; the right glow width is the full root width when expanded and 0
     * otherwise.
     */
    public void alignBgPosition() {
        float w = mDimensionUtil.getThumbnailViewSplitAlbumBackgroundWidth(mViewMode);
        float h = (mHeightSpace - mDimensionUtil.getActionBarHeight());

        float x = -mWidthSpace / 2f + mDimensionUtil.getThumbnailViewSplitAlbumBackgroundWidth(mViewMode) / 2f;
        float y = mHeightSpace / 2f - h / 2f - mDimensionUtil.getActionBarHeight();

        mFolderBg.setSize(w, h);
        mFolderBg.setPos(x, y, -getDistance());

        int padTop = getActionBarHeight();
        int lBlurW = mGlRoot.mWidth;
        int rBlurW = mGlRoot.mWidth * (1 - (mIsExpanded ? 0 : 1));
        int lBlurH = 100;
        int rBlurH = 100;
        int lPadTop = padTop;
        int rPadTop = padTop;
        mLBoundaryEffect.setPadding(0, 0, lPadTop, 0);
        mRBoundaryEffect.setPadding(0, 0, rPadTop, 0);
        mLBoundaryEffect.setAlignAndScale(0, 137, lBlurW, lBlurH);
        mLBoundaryEffect.setAlignAndScale(1, 25, lBlurW, lBlurH);
        mRBoundaryEffect.setAlignAndScale(0, 139, rBlurW, rBlurH);
        mRBoundaryEffect.setAlignAndScale(1, 27, rBlurW, rBlurH);
        mLBoundaryEffect.show(0, 0);
        mRBoundaryEffect.show(0, 0);
    }

    /**
     * Zeroes both glow slots on both sides and removes all pitch from albums and thumbnails.
     */
    private void clearBoundarEffect() {
        if (mRBoundaryEffect != null) {
            mRBoundaryEffect.show(0, 0);
            mRBoundaryEffect.show(1, 0);
        }
        if (mLBoundaryEffect != null) {
            mLBoundaryEffect.show(0, 0);
            mLBoundaryEffect.show(1, 0);
        }

        mPitchFact = 0;

        if (mAlbumCtrl != null) {
            mAlbumCtrl.setAlbumPitchRate(0);
        }
        if (mThumbCtrl != null) {
            mThumbCtrl.resetPitch();
            mThumbCtrl.setThumbnailPitchRate(0);
        }
    }

    /**
     * Index -1 clears focus in both panes; otherwise only the chosen pane changes.
     */
    @Override
    public void setFocusIndex(int index, boolean isAlbum) {
        if (mAlbumCtrl == null) return;
        if (index == -1) {
            if (mAlbumCtrl != null) mAlbumCtrl.mItemFocused = -1;
            if (mThumbCtrl != null) mThumbCtrl.mItemFocused = -1;
        } else {
            if (isAlbum) {
                mAlbumCtrl.mItemFocused = index;
            } else {
                mThumbCtrl.mItemFocused = index;
            }
        }
    }

    /**
     * Hides active albums, sliding each left by the album column width when animated; positions
     * stay locked until an animation end hides its album.
     */
    private void hideFolder(boolean doAnim) {
        if (mGlFolderObject == null) return;
        long duration = mGlConfig.GlConvSetTime;
        float splitBarW;
        if (mWideMode == true) splitBarW = SPLIT_RATIO_LAND;
        else splitBarW = SPLIT_RATIO_PORT;
        final float widthL = splitBarW*mWidthSpace;
        for (int i = 0; i < mGlFolderObject.length; i++) {
            final GlSplitObject obj = mGlFolderObject[i];
            if (obj == null || (obj.mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) continue;
            if (doAnim) {
                GlTransAnimation ani = new GlTransAnimation(obj, -widthL, 0f, 0f);
                setAnimation(ani);
                ani.setDuration(duration);
                ani.setAnimationListener(new GlAnimationBase.GlAnimationListener() {
                    @Override
                    public void onAnimationStart(GlAnimationBase anim) {
                    }

                    @Override
                    public void onAnimationEnd(GlAnimationBase anim) {
                        obj.setVisibility(false);
                        mLockPos = false;
                    }

                    @Override
                    public void onAnimationRepeat(GlAnimationBase anim) {
                    }
                });
                ani.start();
                obj.mChildTextObj.setVisibility(false);
                mLockPos = true;
            } else {
                obj.setVisibility(false);
            }
        }
    }

    /**
     * Shows active albums at their layout positions, sliding each in from the album column width
     * further left, with the name label hidden until its slide ends.
     */
    private void showFolder(boolean doAnim) {
        if (mGlFolderObject == null) return;
        long duration = mGlConfig.GlConvSetTime;
        float splitBarW;
        if (mWideMode == true) splitBarW = SPLIT_RATIO_LAND;
        else splitBarW = SPLIT_RATIO_PORT;
        final float widthL = splitBarW*mWidthSpace;

        for (int i = 0; i < mGlFolderObject.length; i++) {
            final GlSplitObject obj = mGlFolderObject[i];
            if (obj == null || (obj.mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) continue;

            obj.setVisibility(true);
            mAlbumCtrl.setThumbPosition(obj);
            if (doAnim) {
                float xx = obj.getX();
                float yy = obj.getY();
                float zz = obj.getZ();
                GlTransAnimation ani = new GlTransAnimation(obj, xx-widthL, xx, yy, yy, zz, zz);
                setAnimation(ani);
                ani.setDuration(duration);
                ani.setAnimationListener(new GlAnimationBase.GlAnimationListener() {
                    @Override
                    public void onAnimationStart(GlAnimationBase anim) {
                        obj.mChildTextObj.setVisibility(false);
                    }

                    @Override
                    public void onAnimationEnd(GlAnimationBase anim) {
                        obj.mChildTextObj.setVisibility(true);
                    }

                    @Override
                    public void onAnimationRepeat(GlAnimationBase anim) {
                    }
                });
                ani.start();
            }
        }

        if (mFolderAdapter != null) {
            if (mFolderAdapter.getCount() > 0) {
                mFolderAdapter.updateVisiableRange(mAlbumCtrl.mVisibleFirst, mAlbumCtrl.mVisibleLast);
            } else {
                mFolderAdapter.updateVisiableRange(0, -1);
            }
        }
    }

    /**
     * Animates the switch between split and expanded layouts; the right glow width is the full
     * width when expanded or the width beside the album column otherwise, for example 1080 times
     * 0.7 gives 756.
     */
    private void startExpandAnimation() {
        if (mBgExpandAnim == null) {
            mBgExpandAnim = new GlBgExpandAnim();
            setAnimation(mBgExpandAnim);
            mBgExpandAnim.setDuration(mGlConfig.GlConvSetTime);
        }
        float splitBarW;
        if (mWideMode) splitBarW = SPLIT_RATIO_LAND;
        else splitBarW = SPLIT_RATIO_PORT;
        float widthL = splitBarW*mWidthSpace;
        int rBlurW = (int)(mGlRoot.mWidth * (1f - (mIsExpanded ? 0f : splitBarW)));
        mRBoundaryEffect.setAlignAndScale(0, 139, rBlurW, 100);
        mRBoundaryEffect.setAlignAndScale(1, 27, rBlurW, 100);
        if (mIsExpanded) {
            mFolderFlingAnim.stop();
            mAlbumCtrl.getScrollBar().setVisibility(false);
            hideBgAndArrow(widthL);
            hideFolder(true);
        } else {
            mAlbumCtrl.getScrollBar().setVisibility(true);
            showBgAndArrow(widthL);
            showFolder(true);
        }
        // A changed column count rebuilds through a resize; otherwise the grid reloads in place at
        // the same row.
        int oldColCount = mColCnt;
        getHorizontalCount();
        if (mColCnt != oldColCount) {
            clearBoundarEffect();
            mIsResizing = true;
            setCommand(CMD_RESIZE_REQ, 0, 0, 0);
        } else if (mThumbCtrl != null) {
            mItemFocused = mThumbCtrl.mScrollStep*mThumbCtrl.mItemHVisibleCnt;
            mThumbCtrl.reset();
            setCommand(CMD_REQ_LOAD, 0, 0, 0);
        }
    }

    /**
     * Slides the arrow and background left by the album column width and hides the background when
     * the animation ends.
     */
    private void hideBgAndArrow(float widthDelta) {
        if (mGlArrow == null || mFolderBg == null) return;
        mGlArrow.setVisibility(false, ARROW_VISIBLE_EXPAND);
        mGlArrow.setPosAsSource();
        mGlArrow.setTargetPos(mGlArrow.getX() - widthDelta, mGlArrow.getY(), mGlArrow.getZ());
        mFolderBg.setPosAsSource();
        mFolderBg.setTargetPos(mFolderBg.getX() - widthDelta, mFolderBg.getY(), mFolderBg.getZ());
        mBgExpandAnim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {
            @Override
            public void onAnimationStart(GlAnimationBase anim) {
            }

            @Override
            public void onAnimationEnd(GlAnimationBase anim) {
                mFolderBg.setVisibility(false);
            }

            @Override
            public void onAnimationRepeat(GlAnimationBase anim) {
            }
        });
        mBgExpandAnim.start();
    }

    /**
     * Realigns the background and arrow to their final positions, then starts them one column
     * width further left and slides them in; the arrow reappears at the end.
     */
    private void showBgAndArrow(float widthDelta) {
        if (mGlArrow == null || mFolderBg == null) return;
        mFolderBg.setVisibility(true);
        alignBgPosition();
        updateArrowObject();
        mGlArrow.setPosAsTarget();
        mGlArrow.setSourcePos(mGlArrow.getX() - widthDelta, mGlArrow.getY(), mGlArrow.getZ());
        mFolderBg.setPosAsTarget();
        mFolderBg.setSourcePos(mFolderBg.getX() - widthDelta, mFolderBg.getY(), mFolderBg.getZ());
        mBgExpandAnim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {
            @Override
            public void onAnimationStart(GlAnimationBase anim) {
            }

            @Override
            public void onAnimationEnd(GlAnimationBase anim) {
                mGlArrow.setVisibility(true, ARROW_VISIBLE_EXPAND);
            }

            @Override
            public void onAnimationRepeat(GlAnimationBase anim) {
            }
        });
        mBgExpandAnim.start();
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    /**
     * Expanded modes are the split modes shifted by the split-mode count, so with a count of 3
     * split mode 1 maps to expanded mode 4; out-of-range results leave the mode unchanged.
     */
    public void setExpanded(boolean expand, boolean playAnim) {
        mIsExpanded = expand;
        if (mIsExpanded) {
            setThumbnailViewMode(mViewMode + mDimensionUtil.getThumbnailViewShowSplitModeCount());
        } else {
            setThumbnailViewMode(mViewMode - mDimensionUtil.getThumbnailViewShowSplitModeCount());
        }
        if (playAnim) {
            startExpandAnimation();
        } else if (mGlArrow != null) {
            mGlArrow.setVisibility(!mIsExpanded, ARROW_VISIBLE_EXPAND);
        }
    }

    @Override
    public int getColumnCount() {
        return mColCnt;
    }

    @Override
    protected float[] getColCntThreshold() {
        return new float[]{0.2f, 0.4f, 0.6f, 0.8f};
    }

    public GlScroller getAlbumScroller() {
        return mAlbumCtrl;
    }

    public GlScroller getThumbScroller() {
        return mThumbCtrl;
    }

    /**
     * Stores the given rectangle itself, so later changes to it move the arrow's clip.
     */
    public void setArrowClipRect(Rect rect) {
        mGlArrow.setClippingEnabled(true);
        mGlArrow.mClipRect = rect;
    }

    public void setAlbumDropEnabled(boolean enable) {
        mAlbumDropEnabled = enable;
    }

    public void setGlPhotoViewEventListener(GlPhotoViewEventListener listener) {
        mEventListener = listener;
    }

    public void setExpandable(boolean enable) {
        mIsExpandable = enable;
    }

    public boolean isExpandable() {
        return mIsExpandable;
    }

    public void setDragEnable(boolean enable) {
        mIsDragEnabled = enable;
    }

    public boolean isDragEnabled() {
        return mIsDragEnabled;
    }

    public void setWHAvailRatio(float w, float h) {
        mWAvailRatio = w;
        mHAvailRatio = h;
    }

    /**
     * Interpolates the background and arrow between their source and target positions: x and y
     * move linearly, for example -0.5 to -1.5 at ratio 0.5 gives -1.0, and z jumps to the target.
     */
    private class GlBgExpandAnim extends GlAnimationBase {
        @Override
        protected void applyTransform(float ratio) {
            float sx;
            float sy;
            float tx;
            float ty;
            float tz;
            float distX;
            float distY;
            float distZ;

            sx = mFolderBg.getSourceX();
            sy = mFolderBg.getSourceY();
            tx = mFolderBg.getTargetX();
            ty = mFolderBg.getTargetY();
            tz = mFolderBg.getTargetZ();
            distX = (tx - sx)*ratio + sx;
            distY = (ty - sy)*ratio + sy;
            distZ = tz;
            mFolderBg.setPos(distX, distY, distZ);

            sx = mGlArrow.getSourceX();
            sy = mGlArrow.getSourceY();
            tx = mGlArrow.getTargetX();
            ty = mGlArrow.getTargetY();
            tz = mGlArrow.getTargetZ();
            distX = (tx - sx)*ratio + sx;
            distY = (ty - sy)*ratio + sy;
            distZ = tz;
            mGlArrow.setPos(distX, distY, distZ);
        }
    }

    /**
     * Textured background of the album column, using the drawable that matches the theme.
     */
    public class GlBgObject extends GlBaseObject {
        private GlImageView mImgView;

        public GlBgObject(GlLayer glLayer) {
            super(glLayer, 1.0f, 1.0f, GL_CANVAS_MIDDLE);

            int resID = GalleryFeature.mUseWhiteTheme ? R.drawable.gallery_left_split_white_theme_bg : R.drawable.gallery_left_split_bg;
            mImgView = new GlImageView(mContext);
            mImgView.setImageResource(resID);
            setView(mImgView);
        }
    }

    /**
     * Folder-change animation: old thumbnails fade and sink during the first 12 percent of the
     * run, and the new ones appear one per frame in column order.
     */
    public class GlFolderChgAnim extends GlAnimationBase {
        private float mFromZ;
        private GlObject[] mThumbHide;
        private boolean mDoneShow;
        private int mShowStep;
        private int mLastAnimStep;
        private boolean mDoComplete;
        private final float HIDE_DURATION = 0.12f;
        private final float HIDE_DISTANCE = 100;

        public GlFolderChgAnim() {
            mThumbHide = null;
        }

        /**
         * Old thumbnails lose their listeners so they no longer react to input while they fade
         * out.
         */
        public void setThumbs(GlObject[] thumbSet) {
            mThumbHide = thumbSet;
            if (mThumbHide != null) {
                mFromZ = -DEF_DISTANCE;
                GlObject obj;
                for (int i = 0; i < mThumbHide.length; i++) {
                    obj = mThumbHide[i];
                    if (obj != null) obj.removeAllListeners();
                }
            }
        }

        public void startChange() {
            Log.d(TAG, "GlFolderChgAnim start");
            mDoneShow = false;
            mDoComplete = false;
            mLastAnimStep = -1;
            mShowStep = 0;
            this.start();
        }

        public void stop(boolean doComplete) {
            mDoComplete = doComplete;
            super.stop();
        }

        /**
         * Alpha is the square of one minus the ratio, so halfway gives 0.25, and depth moves back
         * by up to 100 from the default distance.
         */
        private void procHiding(float ratio) {
            GlObject obj;
            float newZ = mFromZ - (ratio*HIDE_DISTANCE);
            for (int i = 0; i < mThumbHide.length; i++) {
                obj = mThumbHide[i];
                if (obj == null) continue;
                float dim = 1 - ratio;
                float alpha = dim*dim;
                obj.setAlpha(alpha);
                obj.setPos(0.0f, 0.0f, newZ, 4);
            }
        }

        public void procDeleteLast() {
            Log.d(TAG, "GlFolderChgAnim procDeleteLast");
            if (mThumbHide != null) {
                GlObject obj;
                for (int i = 0; i < mThumbHide.length; i++) {
                    obj = mThumbHide[i];
                    if (obj != null) {
                        obj.remove();
                    }
                }
                mThumbHide = null;
            }
        }

        /**
         * Each call reveals the next cell, taking the column as step divided by rows and the row
         * as step modulo rows, so 4 columns and 5 rows map step 7 to cell 9; the animation stops
         * once the last bound cell is reached.
         */
        private void procShow(boolean doAnim) {
            int cs = mShowStep;
            mShowStep++;
            if (cs != mLastAnimStep) {
                // new index
                mLastAnimStep = cs;
                int x = mLastAnimStep/mThumbCtrl.mItemVVisibleCnt;
                int y = mLastAnimStep%mThumbCtrl.mItemVVisibleCnt;
                int i = mThumbCtrl.mItemHVisibleCnt*y+x;

                GlThumbObject obj = (GlThumbObject)mThumbCtrl.getThumbByIndex(mThumbCtrl.mVisibleFirst + i);
                if (obj != null) {
                    obj.setVisibility(true, GlScroller.VISIBLE_BY_INIT);
                    if (doAnim) obj.startShowUpAnim(0);
                }
                if (i >= mThumbCtrl.mItemVisibleCnt-1) {
                    mDoneShow = true;
                    stop();
                }
            }
        }

        /**
         * The hide phase ratio is the overall ratio divided by 0.12, for example 0.06 gives 0.5;
         * at 1 the old thumbnails are deleted.
         */
        @Override
        protected void applyTransform(float ratio) {
            if (mThumbHide != null) {
                float rt;
                if (ratio < HIDE_DURATION) {
                    rt = ratio/HIDE_DURATION;
                } else rt = 1.0f;
                procHiding(rt);
                if (rt == 1.0f) this.procDeleteLast();
            }
            this.procShow(true);
        }

        /**
         * On stop the old thumbnails are removed, a completing stop reveals all remaining cells
         * without animation, and the animation state returns to idle.
         */
        @Override
        protected void onStop() {
            this.procDeleteLast();
            if (mDoComplete) {
                for (;;) if (mDoneShow) break; else procShow(false);
                mDoComplete = false;
            }
            GlPhotoView.this.mAnimType = ANIM_TYPE_NONE;
            GlPhotoView.this.mAnimStatus = ANIM_STATUS_IDLE;
        }

        @Override
        protected void onCancel() {
            GlPhotoView.this.mAnimType = ANIM_TYPE_NONE;
            GlPhotoView.this.mAnimStatus = ANIM_STATUS_IDLE;
        }
    }

    /**
     * Defines the drag auto-scroll bands at the top and bottom of the album column in world
     * coordinates.
     */
    private class DragInfo {
        private float mRightAreaX;
        private float mUpAreaY;
        private float mDnAreaY;
        private static final float SCROLLALBE_BOTTOM_LAND = 60f;
        private static final float SCROLLALBE_TOP_LAND = 90f;
        private static final float SCROLLALBE_BOTTOM_PORT = 40f;
        private static final float SCROLLALBE_TOP_PORT = 50f;

        public boolean mActive = false;

        /**
         * Must be refreshed after layout changes; the band's right limit is the split bar, for
         * example width 1080 with a ratio of 0.3 gives 324 - 540 = -216.
         */
        public void reset() {
            float splitBarW;
            if (mWideMode == true) splitBarW = SPLIT_RATIO_LAND;
            else splitBarW = SPLIT_RATIO_PORT;
            float splitBarX = splitBarW*mWidthSpace;

            mRightAreaX = splitBarX - mWidthSpace / 2f;
            mUpAreaY = mHeightSpace/2f - (mWideMode ? SCROLLALBE_TOP_LAND : SCROLLALBE_TOP_PORT);
            mDnAreaY = (-mHeightSpace/2f) + (mWideMode ? SCROLLALBE_BOTTOM_LAND : SCROLLALBE_BOTTOM_PORT);
        }

        /**
         * Returns how far a point left of the split bar lies into a band, positive above the top
         * band and negative below the bottom one, and 0 elsewhere.
         */
        public float getIntensity(float x, float y) {
            float delta = 0;
            if (x < mRightAreaX && y > mUpAreaY) {
                delta = y - mUpAreaY;
            } else if (x < mRightAreaX && y < mDnAreaY) {
                delta = y - mDnAreaY;
            }
            return delta;
        }
    }

    /**
     * Album (left side) scroller
     */
    public class ItemSetScroller extends GlScroller {
        /**
         * Laid out from the current view mode on each reset; mFullVisibleCnt is the truncated
         * number of album rows that fit in the height, for example 1920 over a 300 gap gives 6.
         */
        public float mWidthL;
        float paddingLeft, paddingRight, paddingTop, paddingBottom;

        private int mFullVisibleCnt;  // how many items fit on screen
        private float mAlbumPitchRate = 0;

        @Override
        public void reset() {

            paddingLeft = mDimensionUtil.getThumbnailViewSplitAlbumLeftPadding(mViewMode);
            paddingRight = mDimensionUtil.getThumbnailViewSplitAlbumRightPadding(mViewMode);
            paddingTop = mDimensionUtil.getThumbnailViewSplitAlbumTopPadding(mViewMode);
            paddingBottom = mDimensionUtil.getThumbnailViewSplitAlbumBottomPadding(mViewMode);

            mWidthL = mDimensionUtil.getThumbnailViewSplitAlbumBackgroundWidth(mViewMode);

            mItemW = mDimensionUtil.getThumbnailViewSplitAlbumThumbnailWidth(mViewMode);
            mItemH = mDimensionUtil.getThumbnailViewSplitAlbumThumbnailHeight(mViewMode);
            mItemGapW = mItemW + mDimensionUtil.getThumbnailViewSplitAlbumHorizontalGap(mViewMode);
            mItemGapH = mItemH + mDimensionUtil.getThumbnailViewSplitAlbumVerticalGap(mViewMode);
            mItemHVisibleCnt = mDimensionUtil.getThumbnailViewSplitAlbumColumnItemCount(mViewMode);
            mItemVVisibleCnt = mDimensionUtil.getThumbnailViewSplitAlbumRowItemCount(mViewMode);

            // One extra row is bound so a partly visible album at the bottom still has an object.
            mItemVVisibleCnt = mItemVVisibleCnt + 1;

            mItemVisibleCnt = mItemHVisibleCnt * mItemVVisibleCnt;

            mItemStartX = -mWidthSpace / 2f + mDimensionUtil.getThumbnailViewSplitAlbumThumbnailWidth(mViewMode)/2f + mDimensionUtil.getThumbnailViewSplitAlbumLeftPadding(mViewMode);
            mItemStartY = mHeightSpace / 2f - (mDimensionUtil.getThumbnailViewSplitAlbumThumbnailHeight(mViewMode)/2f + mDimensionUtil.getActionBarHeight() + mDimensionUtil.getThumbnailViewSplitAlbumTopPadding(mViewMode));
            mItemStartZ = -DEF_DISTANCE;

            mScrollVisibleH = mDimensionUtil.getScreenHeight()-(mDimensionUtil.getActionBarHeight() + paddingTop + paddingBottom);

            mFullVisibleCnt = (int) (mHeightSpace / mItemGapH);

            mScrollVStart = mItemGapH;
            mScrollVEnd = mScrollVisibleH;

            mScrollOffset = 0;

            GlPhotoView.this.resetScrollBar(this, mDimensionUtil.getActionBarHeight());
        }

        /**
         * Binds the album thumbnail and its name label to the folder adapter and marks the focused
         * album as selected, recording it as the current selection.
         */
        @Override
        public void update(GlBaseObject obj) {
            if (mFolderAdapter == null) return;
            if (obj.mIndex < 0 || obj.mIndex >= mItemCount) return;
            if (obj.mIndex >= mFolderAdapter.getCount()) return;
            GlView view;

            view = mFolderAdapter.getViewExt(obj.mIndex, obj.getView(), mThisListView, 0, obj);
            obj.setView(view);

            GlTextObject textObj = ((GlSplitObject)obj).mChildTextObj;
            if (textObj != null) {
                view = mFolderAdapter.getViewExt(obj.mIndex, textObj.getView(), mThis, 0, ((GlSplitObject)obj).mChildTextObj);
                ((GlSplitObject)obj).mChildTextObj.setView(view);
            }

            boolean checked = false;
            if (mAlbumFocused == obj.mIndex) {
                checked = true;
                mFolderObjecSel = (GlSplitObject) obj;
            }
            ((GlSplitObject)obj).setSelected(checked, false);
        }

        /**
         * Places the name label relative to the thumbnail's top-left corner, offset by the
         * configured label offsets plus half the label size.
         */
        @Override
        public void setThumbPosition(GlBaseObject obj) {
            super.setThumbPosition(obj);

            if (((GlSplitObject)obj).mChildTextObj == null) return;
            GlTextObject textObj = ((GlSplitObject)obj).mChildTextObj;

            float x = obj.getX()-obj.getWidth(false)/2;
            x += mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxXOffset(mViewMode)+mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxWidth(mViewMode)/2;
            float y = obj.getY()+obj.getHeight(false)/2;
            y -= mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxYOffset(mViewMode)+mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeight(mViewMode)/2;
            textObj.setPos(x, y, mItemStartZ);
            textObj.setSize(mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxWidth(mViewMode), mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeight(mViewMode));
        }

        @Override
        public void onFocusChange(int index) {
            if (mOnFocusChangedListener != null) {
                mOnFocusChangedListener.onFocusChange(mThis, index, 0);
            }
        }

        /**
         * Keeps the fling animation starting from wherever the scroller moved the albums.
         */
        @Override
        public void onMove(float delta) {
            mSplitSx = delta;
            if (mFolderFlingAnim != null) {
                mFolderFlingAnim.setInitMovement(delta);
            }
        }

        @Override
        public void onScroll() {
            updateArrowObject();
        }

        /**
         * Tilts albums for overscroll: rows found by index divided by mRowCnt that are first or
         * last use the row-0 degree, others the row-1 degree, each scaled by the rate.
         */
        public void setAlbumPitchRate(float rate) {
            if (rate == this.getAlbumPitchRate()) return;
            this.mAlbumPitchRate = rate;
            if (this.glObjSet == null) {
                return;
            }
            int itemcnt = this.mItemVisibleCnt;
            if (itemcnt > glObjSet.length) {
                itemcnt = this.glObjSet.length;
            }
            for (int i = 0; i < itemcnt; i++) {
                GlBaseObject rootObj = this.glObjSet[i];
                if (rootObj == null) continue;
                int curRow = rootObj.mIndex/GlPhotoView.this.mRowCnt;

                if (curRow == 0 || this.mItemCount/GlPhotoView.this.mRowCnt-1 - curRow == 0) {
                    rootObj.setPitch(GlPhotoView.this.mDimensionUtil.getAlbumViewEndAffordanceRowDegree(0) * rate);
                } else {
                    rootObj.setPitch(GlPhotoView.this.mDimensionUtil.getAlbumViewEndAffordanceRowDegree(1) * rate);
                }
            }
        }

        public float getAlbumPitchRate() {
            return this.mAlbumPitchRate;
        }
    }

    /**
     * Thumbnail Object scroller
     */
    public class ItemScroller extends GlScroller {
        /**
         * mFullVisibleCnt counts thumbnail rows that fit the height, rounded to nearest.
         */
        private int mFullVisibleCnt;  // how many rows fit on screen
        private float mThumbnailPitchRate = 0;

        @Override
        public void reset() {
            float paddingLeft = mDimensionUtil.getThumbnailViewLeftPadding(mViewMode);
            float paddingRight = mDimensionUtil.getThumbnailViewLeftPadding(mViewMode);
            float paddingTop = mDimensionUtil.getThumbnailViewTopPadding(mViewMode);
            float paddingBottom = mDimensionUtil.getThumbnailViewTopPadding(mViewMode);

            float widthL = mDimensionUtil.getThumbnailViewSplitAlbumBackgroundWidth(mViewMode);

            // Width beside the album column scaled by the unavailable fraction, for example 800
            // with an available ratio of 0.75 gives 200.
            float calculatedWidth = (mWidthSpace - paddingLeft - paddingRight - widthL) * (1f - mWAvailRatio);
            getScrollBar().setRightPadding(calculatedWidth);

            mScrollVisibleH = mDimensionUtil.getScreenHeight() -(mDimensionUtil.getActionBarHeight() + paddingTop + paddingBottom);

            mItemW = mDimensionUtil.getThumbnailViewThumbnailWidth(mViewMode);
            mItemH = mDimensionUtil.getThumbnailViewThumbnailHeight(mViewMode);
            mItemGapW = mItemW + mDimensionUtil.getThumbnailViewHorizontalGap(mViewMode);
            mItemGapH = mItemH + mDimensionUtil.getThumbnailViewVerticalGap(mViewMode);
            mItemHVisibleCnt = mColCnt;
            mItemVVisibleCnt = mRowCnt;
            mItemVisibleCnt = mItemHVisibleCnt * mItemVVisibleCnt;
            mItemStartX = -mWidthSpace / 2f + (mIsExpanded ? 0 : widthL) + mDimensionUtil.getThumbnailViewThumbnailWidth(mViewMode)/2f + mDimensionUtil.getThumbnailViewLeftPadding(mViewMode);
            mItemStartY = mHeightSpace / 2f - (mDimensionUtil.getThumbnailViewThumbnailHeight(mViewMode)/2f + mDimensionUtil.getActionBarHeight() + mDimensionUtil.getThumbnailViewTopPadding(mViewMode));
            mItemStartZ = -DEF_DISTANCE;

            mFullVisibleCnt = Math.round(mHeightSpace / mItemGapH);  // Number of visible rows

            float fullVisibleH = mItemGapH*mFullVisibleCnt;

            mScrollOffset = 2;

            // Bound rows are the fitting rows plus 4 when they fill the height exactly and plus 3
            // otherwise, capped at THUMB_ITEM_MAX items, for example 5 rows of 4 gives 36 capped
            // to 35.
            if (isAlmostEquals(fullVisibleH, mHeightSpace) == true) {
                mItemVVisibleCnt = mFullVisibleCnt+2+mScrollOffset;
            } else mItemVVisibleCnt = mFullVisibleCnt+3;
            mItemVisibleCnt = Math.min(mItemHVisibleCnt * mItemVVisibleCnt, THUMB_ITEM_MAX);

            mScrollVStart = mItemGapH;
            mScrollVEnd = mScrollVisibleH;

            GlPhotoView.this.resetScrollBar(this, mDimensionUtil.getActionBarHeight());
        }

        /**
         * Applies the fling pitch to every bound thumbnail; an index overrun is caught and
         * printed.
         */
        public void resetPitch() {
            try {
                int itemcnt = mItemVisibleCnt;

                for (int i = 0; i < itemcnt && i < glObjSet.length; i++) {
                    GlBaseObject rootObj = glObjSet[i];
                    rootObj.setPitch(mPitchFact);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        public void resetRoll() {
            try {
                for (int i = 0; i < mItemVisibleCnt && i < glObjSet.length; i++) {
                    glObjSet[i].setRoll(0);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * Lays out a grid whose first item spans widthMultiple by heightMultiple cells;
         * blockRightEdge counts the items that fit beside that block over its height.
         */
        @Override
        public void setThumbPosition(GlBaseObject obj) {
            if (obj == null) Log.w(TAG, "setThumbPosition: The obj is null.");
            else {
                float xx, yy, zz;
                zz = mItemStartZ;
                float w, h;
                w = mItemW;
                h = mItemH;
                float leftBarW = mDimensionUtil.getThumbnailViewSplitAlbumBackgroundWidth(mViewMode);
                float rightBorderRatio = mWidthSpace - (mItemGapW * widthMultiple - mDimensionUtil.getThumbnailViewHorizontalGap(mViewMode));
                if (!mIsExpanded) {
                    rightBorderRatio -= leftBarW;
                }

                // For example a 2 by 2 block with gap 100 and gap spacing 10 is 190 wide, leaving
                // 210 of 400, so blockRightEdge is 4 and items 1 to 3 sit at columns 2, 3 and 2 of
                // rows 0, 0 and 1.
                int blockRightEdge = (int)(rightBorderRatio/mItemGapW*heightMultiple);
                if (GalleryUtils.isMultiWindow() && blockRightEdge > 0) {
                    blockRightEdge = ((mColCnt - widthMultiple) * heightMultiple);
                }
                if (obj.mIndex == 0) {
                    w = mItemGapW * widthMultiple - mDimensionUtil.getThumbnailViewHorizontalGap(mViewMode);
                    h = mItemGapH * heightMultiple - mDimensionUtil.getThumbnailViewVerticalGap(mViewMode);
                    xx = -mWidthSpace/2f + (mIsExpanded ? 0 : leftBarW) + w/2f + mDimensionUtil.getThumbnailViewLeftPadding(mViewMode);
                    yy = mHeightSpace/2f - (h/2f + mDimensionUtil.getActionBarHeight() + mDimensionUtil.getThumbnailViewTopPadding(mViewMode));
                } else if (blockRightEdge > 0 && (obj.mIndex) < (blockRightEdge)) {  // for block alignment
                    int cs = (obj.mIndex-1)%(blockRightEdge/heightMultiple)+widthMultiple;
                    int rs = (obj.mIndex-1)/(blockRightEdge/heightMultiple);
                    xx = mItemStartX + (mItemGapW * cs);
                    yy = mItemStartY - (mItemGapH * rs);
                } else if (blockRightEdge < 0) {  // for block alignment
                    int cs = (obj.mIndex-1)%mColCnt;
                    int rs = (obj.mIndex-1)/mColCnt+heightMultiple;
                    xx = mItemStartX + (mItemGapW * cs);
                    yy = mItemStartY - (mItemGapH * rs);
                } else {
                    // Later items are offset by the cells the block occupies, so with a 2 by 2
                    // block and 4 columns item 4 becomes cell 7, column 3 of row 1.
                    int frontBlockIndexReplacer = (obj.mIndex+(widthMultiple*heightMultiple -1));
                    int cs = frontBlockIndexReplacer % mColCnt;
                    int rs = frontBlockIndexReplacer / mColCnt;
                    xx = mItemStartX + (mItemGapW * cs);
                    yy = mItemStartY - (mItemGapH * rs);
                }

                obj.setPos(xx, mScroll + yy, zz);
                obj.setSize(w, h);
                obj.setPitch(mPitchFact);
            }
        }

        /**
         * Binds an item's view and dims it to 0.5 when the adapter reports view result 1; the
         * first item gets a canvas spanning its block, for example (200 + 10) * 2 - 10 = 410
         * pixels wide.
         */
        @Override
        public void update(GlBaseObject obj) {
            float scale = 1.0f;
            if (mAdapter != null && obj.mIndex >= 0 && obj.mIndex < mItemCount) {
                if (obj.mIndex >= mAdapter.getCount()) return;
                int canvasWidth;
                int canvasHeight;
                if (obj.mIndex == 0) {  // for block display, the view size is bigger than expected size
                    canvasWidth = mDimensionUtil.getThumbnailViewThumbnailWidthPixel(mViewMode) + mDimensionUtil.getThumbnailViewHorizontalGapPixel(mViewMode);
                    canvasWidth *= widthMultiple;
                    canvasWidth -= mDimensionUtil.getThumbnailViewHorizontalGapPixel(mViewMode);

                    canvasHeight = mDimensionUtil.getThumbnailViewThumbnailHeightPixel(mViewMode) + mDimensionUtil.getThumbnailViewVerticalGapPixel(mViewMode);
                    canvasHeight *= heightMultiple;
                    canvasHeight -= mDimensionUtil.getThumbnailViewVerticalGapPixel(mViewMode);
                } else {
                    canvasWidth = mDimensionUtil.getThumbnailViewThumbnailWidthPixel(mViewMode);
                    canvasHeight = mDimensionUtil.getThumbnailViewThumbnailHeightPixel(mViewMode);
                }

                // The canvas is reallocated only when its size differs, so redraws reuse it.
                if (obj.getCanvas() == null || obj.getCanvas().getWidth() != canvasWidth || obj.getCanvas().getHeight() != canvasHeight) {
                    obj.setCanvas(new GlCanvas(obj.mGlRoot, canvasWidth, canvasHeight));
                }

                obj.setView(mAdapter.getView(obj.mIndex, obj.getView(),  mThisListView));
                if (mAdapter.mViewResult == 1) {
                    scale = 0.5f;
                    obj.resetDim();
                }
                obj.setDim(scale);
            }
        }

        @Override
        public void onFocusChange(int index) {
            if (mOnFocusChangedListener != null) {
                mOnFocusChangedListener.onFocusChange(mThis, index, 1);
            }
        }

        @Override
        public void onMove(float delta) {
            mSx = delta;
        }

        @Override
        public void onScrollStep(int visibleAreaStep) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(mThis, GlAbsListView.SCROLL_STATE_FLING);
            }
        }

        /**
         * Opens the grid at the row holding startIndex; with 4 columns, 10 items make (4 + 9) / 4
         * = 3 rows.
         */
        public void resetSet(int startIndex, int totalCount) {
            mItemRowCount = (mItemHVisibleCnt + totalCount - 1) / mItemHVisibleCnt;
            float maxRange = 0;
            if (mScrollVisibleH < mItemGapH * mItemRowCount) {
                maxRange = mItemGapH * mItemRowCount - mScrollVisibleH;
            }
            int rowIndex = startIndex / mItemHVisibleCnt;
            int rowCount = (mItemHVisibleCnt + totalCount - 1) / mItemHVisibleCnt;
            // If the fitting rows from that row pass the end, it is pulled back to the last
            // reachable row, for example gap 100, 3 rows and height 250 leave a range of 50, so
            // row 2 becomes row 0.
            if (mFullVisibleCnt + rowIndex > rowCount) {
                rowIndex = (int) (maxRange / mItemGapH);
            }
            mFlingAnim.setInitMovement(rowIndex * mItemGapH);
            int startRowIndex = rowIndex * mItemHVisibleCnt;
            super.resetSet(startRowIndex, totalCount, true);
        }

        /**
         * Counts the extra cells of the first block, for example 10 items, a 2 by 2 block and 4
         * columns give (10 + 3 + 3) / 4 = 4 rows.
         */
        @Override
        protected int getItemRowCount() {
            return (mItemCount+(widthMultiple*heightMultiple-1)+mItemHVisibleCnt-1)/mItemHVisibleCnt;
        }

        /**
         * Tilts thumbnails for overscroll by row, computing each row with the same block rules as
         * setThumbPosition; the first two and last two rows get their own degrees.
         */
        public void setThumbnailPitchRate(float rate) {
            if (rate == this.getAlbumPitchRate()) return;
            this.mThumbnailPitchRate = rate;
            if (this.glObjSet == null) {
                return;
            }
            float leftBarW = mDimensionUtil.getThumbnailViewSplitAlbumBackgroundWidth(mViewMode);
            float rightBorderRatio = mWidthSpace - (mItemGapW * widthMultiple - mDimensionUtil.getThumbnailViewHorizontalGap(mViewMode));
            if (!mIsExpanded) {
                rightBorderRatio -= leftBarW;
            }

            int blockRightEdge = (int)(rightBorderRatio/mItemGapW*heightMultiple);
            int itemcnt = mItemVisibleCnt;
            if (itemcnt > glObjSet.length) {
                itemcnt = this.glObjSet.length;
            }
            for (int i = 0; i < itemcnt; i++) {
                GlBaseObject rootObj = this.glObjSet[i];
                if (rootObj == null || rootObj.mIndex < 0 || rootObj.mIndex >= mItemCount + (widthMultiple*heightMultiple-1)) continue;
                int curRow = 0;
                if (rootObj.mIndex == 0) {
                    curRow = 0;
                } else if (rootObj.mIndex < blockRightEdge) {  // for block alignment
                    // Guards against division by zero when the block spans every column.
                    int inhibitDenom = ((mColCnt-widthMultiple) == 0 ? 1:mColCnt-widthMultiple);
                    int rs = (rootObj.mIndex-1)/inhibitDenom;
                    curRow = rs;
                } else {
                    int frontBlockIndexReplacer = (rootObj.mIndex+(widthMultiple*heightMultiple -1));
                    curRow = frontBlockIndexReplacer/mColCnt;
                }

                if (curRow == 0 || curRow-(this.getItemRowCount()-1) == 0) {
                    rootObj.setPitch(GlPhotoView.this.mDimensionUtil.getThumbnailViewEndAffordanceRowDegree(0) * rate);
                } else if (curRow == 1 || curRow-(this.getItemRowCount()-1) == 1) {
                    rootObj.setPitch(GlPhotoView.this.mDimensionUtil.getThumbnailViewEndAffordanceRowDegree(1) * rate);
                } else {
                    rootObj.setPitch(GlPhotoView.this.mDimensionUtil.getThumbnailViewEndAffordanceRowDegree(curRow) * rate);
                }
            }
        }

        public float getAlbumPitchRate() {
            return this.mThumbnailPitchRate;
        }

        /**
         * True only in portrait with 2 columns and item 0 focused.
         */
        @Override
        public boolean lastColFocused() {
            return (!mWideMode && mColCnt == 2 && mItemFocused == 0);
        }

        /**
         * Scrolls just enough to bring an object fully inside the padded content area, for example
         * top edge 900 + 100 against a limit of 840 scrolls by 160.
         */
        @Override
        public void makeVisible(GlBaseObject obj) {
            float deltaY;
            if (obj == null) return;

            float oy = obj.getY();
            float oh = obj.getHeight(true);
            float newScroll = mScroll;
            float paddingTop = mDimensionUtil.getThumbnailViewTopPadding(mViewMode);
            float paddingBottom = mDimensionUtil.getThumbnailViewTopPadding(mViewMode);

            if (oy > 0) {
                deltaY = oh / 2f + oy - ((mHeightSpace / 2f) - mDimensionUtil.getActionBarHeight() - paddingTop);
                if (deltaY > 0) {
                    newScroll = mScroll - deltaY;
                } else if (isAlmostEquals(deltaY, 0)) {
                    newScroll = 0f;
                }
            } else {
                deltaY = oy - oh / 2f + ((mHeightSpace / 2f) - paddingBottom);
                if (deltaY < 0) {
                    newScroll = mScroll - deltaY;
                }
            }
            onMove(newScroll);
            setScroll(newScroll);
        }
    }

    /**
     * Start is reported when an album is clicked; end is reported when the spread animation
     * finishes.
     */
    public interface GlPhotoViewEventListener {
        void onAlbumSwitchStart();

        void onAlbumSwitchEnd();
    }

    /**
     * Number of extra cells taken by the first block, for example 3 for a 2 by 2 block.
     */
    public int getFocusDelta() {
        return widthMultiple * heightMultiple - 1;
    }
}
