/*
 * List-style GL layer that wires up an adapter, holds listener registrations, sets up the camera
 * and dispatches a small set of commands. Adapter change notifications reach it through a
 * GContentObserver that calls setCommand. onCommand then turns those codes into onDataSetChanged,
 * updateItem, scroll-done, resize and zoom-unlock handling. resetLayout derives the visible
 * world-space width and height from field of view and camera distance and loads a perspective
 * projection. onSurfaceChanged reruns resetLayout when the size changes after creation. Many hooks
 * here are empty or return fixed defaults.
 */
package com.sec.samsung.collage.glview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.Log;

import com.sec.android.gallery3d.util.GalleryUtils;

import javax.microedition.khronos.opengles.GL10;

public class GlAbsListView extends GlLayer {
    private static final String TAG = "GlAbsListView";

    /**
     * Command codes passed to setCommand and matched in onCommand. Each is one above the previous,
     * so they run from 1 to 8. CMD_NOTIFY_UPDATE, CMD_START_CONV_ANIM and CMD_UPDATE_ALL have no
     * branch in onCommand here.
     */
    protected static final int CMD_REQ_LOAD = 1;
    protected static final int CMD_SCROLL_DONE = CMD_REQ_LOAD + 1;
    protected static final int CMD_NOTIFY_UPDATE = CMD_SCROLL_DONE + 1;
    protected static final int CMD_UPDATE_ITEM = CMD_NOTIFY_UPDATE + 1;
    protected static final int CMD_START_CONV_ANIM = CMD_UPDATE_ITEM + 1;
    protected static final int CMD_RESIZE_REQ = CMD_START_CONV_ANIM + 1;
    protected static final int CMD_UPDATE_ALL = CMD_RESIZE_REQ + 1;
    protected static final int CMD_SCALE_UNLOCK = CMD_UPDATE_ALL + 1;

    public static int SCROLL_STATE_IDLE = 0;
    public static int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static int SCROLL_STATE_FLING = 2;

    public static int LIST_MODE_NORMAL = 0;
    public static int LIST_MODE_SELECT = 1;
    public static int LIST_MODE_NEW_ALBUM = 2;
    public static int LIST_MODE_NEW_ALBUM_EX = 3;

    /**
     * Bit mask for setFlags; setting it leaves the other bits of mFlags untouched.
     */
    public static int SAVE_OBJINFO_FORANIM = 0x01;

    /**
     * Defaults returned by getFOV and getDistance: a 30 degree vertical field of view at 800
     * units, which lies between the near plane of 1 and the far plane of 2000 set in resetLayout.
     */
    protected static float DEF_FOV = 30.0f;
    protected static float DEF_DISTANCE = 800.0f;
    protected static long LOCK_FLING_TIMEOUT = 100;

    /**
     * Bundles first, selected, object count, objects and index arrays, each with a parallel Ex
     * field, plus a view type, an estimator and an extra object. The view keeps one instance in
     * mPrevListInfo.
     */
    public class AbsListInfo {
        public int mFirst;
        public int mFirstEx;
        public int mSelected;
        public int mSelectedEx;
        public int mObjCount;
        public int mObjCountEx;
        public GlObject[] mObjects;
        public GlObject[] mObjectsEx;
        public String mViewType;
        public int[] mIndexs;
        public int[] mIndexsEx;
        public GlConvSetAnimation.OnObjectEstimaiton mObjectEstimator;
        public Object mObjExt;
    }

    public interface OnFocusChangedListener {
        public void onFocusChange(GlAbsListView list, int oldFocus, int newFocus);
    }

    public interface OnStatusChangedListener {
        public void onStatusChange(GlAbsListView list, int oldStatus, int status);
    }

    public interface OnItemClickListener {
        void onItemClick(GlAbsListView list, GlView view, int pos);
    }

    public interface OnItemClickListenerEx {
        void onItemClick(GlAbsListView list, GlView view, int pos, int subPos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(GlAbsListView list, GlView view, int pos);
    }

    public interface OnDropItemClickListener {
        void onDropItemClick(GlAbsListView list, GlView view, int pos, Uri uri);
        public void onDropAlbumItemClick(GlAbsListView list, GlView view, int pos, Uri uri);
    }

    public interface OnScrollListener {
        void onScrollStateChanged(GlAbsListView list, int state);
    }

    public interface OnHoverListener {
        public void onHoverEnter(GlAbsListView list, int pos);
        public void onHoverExit(GlAbsListView list, int pos);
    }

    public interface OnKeyListener {
        public boolean onKeyEvent(int key, int Action);
    }

    protected int mFlags = 0;
    protected float mSx = 0;
    /**
     * While true, isScreenLocked reports the screen as locked even after creation.
     */
    protected boolean mLockPos;

    // current status and animation ----------------------------------

    protected int mColCnt;

    // interface & attrs----------------------------------------------------
    protected GlAbsListView mThis;
    protected Context mContext;
    protected int mMode;
    protected GlBaseAdapter mAdapter;
    /**
     * Item scroller; the visible-range getters fall back to 0 when it is null, but updateItem
     * calls it directly.
     */
    protected GlScroller mItemCtrl;
    protected OnScrollListener mOnScrollListener;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemClickListenerEx mOnItemClickListenerEx;
    protected OnItemLongClickListener mOnItemLongClickListener;
    protected OnHoverListener mOnHoverListener;
    protected OnScrollListener mOnScrollListenerEx;
    protected OnFocusChangedListener mOnFocusChangedListener;
    protected OnStatusChangedListener mOnStatusChangedListener;
    /**
     * The observer registered on the current adapter; setAdapter unregisters it from the old
     * adapter before replacing it.
     */
    protected GContentObserver mDataSetObserver;
    protected GlBaseObject[] mGlObjects;
    protected float mScaleFactorWide = 1.0f;
    protected float mScaleFactorPort = 1.0f;
    protected int mModeParm;
    protected Object mModeObj;
    protected int mFocused;
    protected OnDropItemClickListener mOnDropItemClickListener;

    protected int mResult;
    protected Object mResultObj;
    protected GL10 mGl;
    protected boolean mUpdateUpperBorder;

    protected int mAnimType;
    protected int mAnimStatus;
    /**
     * Cleared only by CMD_SCALE_UNLOCK in onCommand.
     */
    protected boolean mLockFlingAtMaxZoomLevel;
    protected AbsListInfo mPrevListInfo;
    protected OnKeyListener mOnKeyListenner;

    public GlAbsListView(Context context) {
        Log.d(TAG,"GlAbsListView = "+this);
        // Keeps a reference to this view for code in inner classes.
        mThis = this;
        mContext = context;
        mMode = LIST_MODE_NORMAL;
        mAdapter = null;
        mGlGenericMotion = new GlGenericMotion(this);
    }

    @Override
    protected void onResume() {

    }

    public void reconstructView(int dir) {

    }

    public void refreshView(boolean bResetPosition) {

    }

    /**
     * Requires mContext to be an Activity that has an action bar.
     */
    public int getActionBarHeight() {
        ActionBar aBar = ((Activity) mContext).getActionBar();
        return aBar.getHeight();
    }

    /**
     * Unregisters the observer from the old adapter before switching. A new observer is created
     * and registered only for a non-null adapter. Passing null leaves no adapter and no
     * registration.
     */
    public void setAdapter(GlBaseAdapter adapter) {
        if (mAdapter != null) {
            if (mDataSetObserver != null) {
                mAdapter.unregisterObserver(mDataSetObserver);
            }
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            // Reads mAdapter at callback time, so the log shows the size of whichever adapter is
            // current.
            mDataSetObserver = new GContentObserver() {

                @Override
                public void onChanged() {
                    Log.d(TAG,"CMD_UPDATE_ITEM. Size = "+mAdapter.getCount());
                    // A whole-set change becomes CMD_REQ_LOAD, which onCommand routes to
                    // onDataSetChanged. An indexed change becomes CMD_UPDATE_ITEM for that index
                    // only, and parm is dropped.
                    setCommand(CMD_REQ_LOAD, 0, 0, 0);
                }

                @Override
                public void onChanged(int Index, int parm) {
                    Log.d(TAG,"CMD_UPDATE_ITEM index = "+ Index);
                    setCommand(CMD_UPDATE_ITEM,Index,0,0);
                }

            };
            mAdapter.registerObserver(mDataSetObserver);
        }
    }

    public void setAdapter(GlBaseAdapter adapter, int initPos) {
    }

    public GlBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnHoverListener(OnHoverListener listener) {
        mOnHoverListener = listener;
    }

    public void setOnDropItemClickListener(OnDropItemClickListener listener) {
        mOnDropItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnScrollListenerEx(OnScrollListener l) {
        mOnScrollListenerEx = l;
    }

    public void setOnItemClickListenerEx(OnItemClickListenerEx listener) {
        mOnItemClickListenerEx = listener;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        mOnFocusChangedListener = listener;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        mOnStatusChangedListener = listener;
    }

    public void setOnGenericMotionListener(GlGenericMotion.OnGenericMotionListener listener) {
        mGlGenericMotion.setOnGenericMotionListener(listener);
    }

    public void setOnGenericMotionListenerEx(GlGenericMotion.OnGenericMotionListener listener) {
        mGlGenericMotion.setOnGenericMotionListenerEx(listener);
    }

    public void setOnGenericMotionTextListener(GlGenericMotion.OnGenericMotionListener listener) {
        mGlGenericMotion.setOnGenericMotionTextListener(listener);
    }

    public void setOnKeyListener(OnKeyListener listener) {
        mOnKeyListenner = listener;
    }

    /**
     * Sets or clears only the bits in mask. For example, with mFlags at 0x03,
     * setFlags(SAVE_OBJINFO_FORANIM, false) leaves 0x02.
     */
    public void setFlags(int mask, boolean on) {
        if (on) {
            mFlags |= mask;
        } else {
            mFlags &= ~mask;
        }
    }

    public void setAttrs(int attr, int val) {

    }

    public void setResult(int result, Object obj) {
        mResult = result;
        mResultObj = obj;
    }

    protected void onDataSetChanged() {

    }

    /**
     * Only the primary scroll listener is told; the listener set through setOnScrollListenerEx is
     * not.
     */
    protected void onScrollDone() {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, GlAbsListView.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Without a scroller this returns 0, the same value as a real first position of 0.
     */
    public int getFirstVisiblePosition() {
        return mItemCtrl == null ? 0 : mItemCtrl.mVisibleFirst;
    }

    public int getLastVisiblePosition() {
        return mItemCtrl == null ? 0 : mItemCtrl.mVisibleLast;
    }

    public int getMaxVisibleCount() {
        return 0;
    }

    public int getSelectedItemPosition() {
        return -1;
    }

    public int getScrollPosition() {
        return mFocused;
    }

    public void setScrollPosition(int pos) {
        mFocused = pos;
    }

    public void setMode(int mode, int parm, Object obj) {
        mMode = mode;
        mModeParm = parm;
        mModeObj = obj;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * True when the absolute difference is under 0.01. For example, 1.005 and 1.0 match, while
     * 1.02 and 1.0 do not.
     */
    protected static boolean isAlmostEquals(float v1, float v2) {
        float v3 = v1 - v2;
        if (v3 < 0) {
            v3 = -v3;
        }

        return v3 < 0.01f;
    }

    /**
     * Visible height at the camera distance is 2 * distance * tan(fov / 2), with fov / 2 converted
     * to radians as fov * pi / 360. For 30 degrees at 800 this gives 2 * 800 * 0.268, about 428.7.
     * Width scales that by the root's aspect ratio, so a 1080x1920 root gives about 241.1. Nothing
     * beyond storing fov and distance happens before mGlRoot is attached.
     */
    public void setDefaultDistance(float fov, float zDistance) {
        mFov = fov;
        mDistance = zDistance;

        if (mGlRoot != null) {
            // The aspect ratio here comes from the root's size, while resetLayout builds its
            // projection from this layer's own mWidth and mHeight.
            float wScale = (float) mGlRoot.mWidth / (float) mGlRoot.mHeight;
            mHeightSpace = 2.0f * mDistance * (float) Math.tan(mFov * 3.141592 / 360.0f);
            mWidthSpace = mHeightSpace * wScale;
        }
    }

    /**
     * Recomputes the visible extents and then sets blending for straight alpha. It builds a
     * perspective projection with near 1 and far 2000, stores it in the root's config, loads it,
     * and leaves GL in modelview mode for later drawing.
     */
    @Override
    protected void resetLayout() {
        float fov = getFOV();
        float dist = getDistance();
        float[] projM = new float[16];
        float wScale = (float) mWidth / (float) mHeight;

        setDefaultDistance(fov, dist);

        mGl = mGlRoot.getGLContext();
        mGl.glDisable(GL10.GL_FOG);
        mGl.glEnable(GL10.GL_BLEND);
        mGl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mGl.glMatrixMode(GL10.GL_PROJECTION);
        Matrix.setIdentityM(projM, 0);
        TUtils.glhPerspectivef2(projM, fov, wScale, 1.0f, 2000.0f);
        if (mGlRoot != null) {
            mGlRoot.getGlConfig().setProspectMatrix(projM);
        }
        mGl.glLoadMatrixf(projM, 0);
        mGl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    protected float getFOV() {
        return DEF_FOV;
    }

    protected float getDistance() {
        return DEF_DISTANCE;
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {

    }

    /**
     * Updates the multi-window state first. In multi-window the layout is always rebuilt;
     * otherwise it is rebuilt only when width or height actually changed.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        GalleryUtils.setMultiWindow(mContext);
        if (GalleryUtils.isMultiWindow() || mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;

            // Before creation only the new size is stored; resetLayout runs once the layer exists.
            if (isCreated()) {
                resetLayout();
            }
        }
    }

    /**
     * Handles CMD_REQ_LOAD, CMD_SCROLL_DONE, CMD_UPDATE_ITEM, CMD_RESIZE_REQ and CMD_SCALE_UNLOCK.
     * For CMD_UPDATE_ITEM the item index arrives as parm1. Any other code is ignored here.
     */
    @Override
    protected void onCommand(int cmd, Object obj, int parm1, int parm2, int parm3) {
        if (cmd == CMD_REQ_LOAD) {
            onDataSetChanged();
        } else if (cmd == CMD_SCROLL_DONE) {
            onScrollDone();
        } else if (cmd == CMD_UPDATE_ITEM) {
            updateItem(parm1);
        } else if (cmd == CMD_RESIZE_REQ) {
            doResize();
        } else if (cmd == CMD_SCALE_UNLOCK) {
            mLockFlingAtMaxZoomLevel = false;
        }
    }

    protected void updateItem(int index) {
        mItemCtrl.update(index);
    }

    public void setAirMotionImageFling(int direction) {
    }

    protected void loadItems() {

    }

    protected void doResize() {
        Log.w(TAG, "Resize not supported for " + this);
    }

    /**
     * Also true before the layer is created, so callers treat an uncreated view as locked.
     */
    protected boolean isScreenLocked() {
        return mLockPos || !isCreated();
    }

    public void setFocusIndex(int index, boolean bResetScrollBar) {

    }

    /**
     * Reuses the scroller's existing bar and creates and attaches one only when it has none.
     * Returns null for a null scroller.
     */
    public GlScrollBar enableScrollBar(GlScroller scroller) {
        GlScrollBar ret = null;
        if (scroller != null) {
            ret = scroller.getScrollBar();
            if (ret == null) {
                ret = new GlScrollBar(this, 1.0f, 1.0f, 1);
                scroller.setScrollBarObject(ret, true);
            }
        }
        return ret;
    }

    /**
     * Sizes the bar to the current mWidthSpace and mHeightSpace, so it should follow
     * setDefaultDistance or resetLayout to pick up new extents.
     */
    public void resetScrollBar(GlScroller scroller, float scrollMax) {
        if (scroller != null && scroller.getScrollBar() != null) {
            GlScrollBar scrollBar = scroller.getScrollBar();
            scrollBar.reset(mWidthSpace, mHeightSpace, scrollMax);
        }
    }

    public void setScrollBarMaxHeight(GlScroller scroller, float maxHeight) {
        if (scroller != null && scroller.getScrollBar() != null) {
            GlScrollBar scrollBar = scroller.getScrollBar();
            scrollBar.setMaxHeight(maxHeight);
        }
    }

    public GlScrollBar getScrollBar(GlScroller scroller) {
        GlScrollBar ret = null;

        if (scroller != null) {
            ret = scroller.getScrollBar();
        }

        return ret;
    }

    /**
     * Returns maxColCnt when there are no thresholds or none match. Example: thresholds {0.4, 0.7},
     * display 1000 and view width 600 give 2 columns.
     */
    protected int getMaxColCnt(int maxColCnt) {
        int maxCnt = maxColCnt;
        float screenWidth = GalleryUtils.getDisplayWidth(mContext);
        // the first threshold (fraction of display width) above the view width decides the column count
        float[] alleyWidthThreshold = getColCntThreshold();
        if (alleyWidthThreshold != null) {
            for (int i = 0; i < alleyWidthThreshold.length; i++) {
                if (mWidth < screenWidth * alleyWidthThreshold[i]) {
                    maxCnt = i + 1;
                    break;
                }
            }
        }
        return maxCnt;
    }

    /**
     * Returning null, as here, makes getMaxColCnt return its argument unchanged.
     */
    protected float[] getColCntThreshold() {
        return null;
    }
}
