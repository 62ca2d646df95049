/*
 * Draws a scrolling grid of adapter items as textured objects on a tilted 3D plane, with a tag
 * object at the start of each row. onCreate builds a pool of 32 thumb objects and 10 tag objects
 * and hands the thumbs to the inner ItemScroller. ItemScroller places each object from its item
 * index and the current scroll value: rows recede in depth, fade out and tilt further as they move
 * down. Touch, key and air-motion input drive a GlBoundaryAnim, which reports the scroll position
 * back through onFlingProcess and onFlingEnd. Adapter changes, reloads and resizes are posted with
 * setCommand and handled later in onCommand. A column change snapshots the old layout and runs a
 * GlConvSetAnimation to the new one, with mLockPos set until it finishes.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.util.SharedPreferenceManager;
import com.sec.samsung.collage.view.adapter.TimelineMediaItemAdapter;
import com.sec.samsung.collage.view.utils.SoundUtils;

/**
 * Implements the boundary-animation listener so the fling animation, not the touch handlers,
 * writes the scroll value through onFlingProcess and onFlingEnd.
 */
public class GlParallelView extends GlAbsListView implements GlBoundaryAnim.GlBoundaryAnimListener {

    /**
     * Column-status identifiers taken by setAttrs and setColumn and passed to the status listener
     * in doResize: one for wide mode, one for portrait.
     */
    public static final int STATUS_COLUMN_WIDE = 1;
    public static final int STATUS_COLUMN_PORT = 2;

    /**
     * Returned by getFOV and getDistance; DEF_DISTANCE also sets mItemStartZ to -800 in
     * ItemScroller.reset, so row 0 sits at that depth when the scroll is zero.
     */
    private static final float FOV_DEGREE = 30.0f;
    private static final float DEF_DISTANCE = 800.0f;
    private static final String TAG = "GlParallelView";

    /**
     * Command codes posted with setCommand and dispatched in onCommand; any other code goes to the
     * superclass.
     */
    private static int CMD_SCROLL_DONE = 1;
    private static int CMD_REQ_LOAD = 2;
    private static int CMD_UPDATE_ITEM = 3;
    private static int CMD_UPDATE_ALL = 4;
    private static int CMD_RESIZE_REQ = 5;

    /**
     * Pool sizes. ItemScroller.reset needs columns × (visible rows + 1) thumbs, which is 5 × 5 =
     * 25 in wide mode and 3 × 8 = 24 in portrait, so 32 covers both. There is at most one tag per
     * loaded row, which is 5 or 8 rows.
     */
    private static int THUMB_ITEM_MAX = 32;
    private static int TAG_ITEM_MAX = 10;

    private GlConfig mConfig;
    private ItemScroller mThumbCtrl;
    private GlBoundaryAnim mFlingAnim;
    private GlConvSetAnimation mConvAnim;
    private GlBlurObject mBoundaryEffect;
    private GlAlphaAnimation mTagAlphaAnim;
    private SoundUtils mSoundUtil = null;
    /**
     * Item index that the next loadThumbs lays out from; resetSet turns it into a row and a scroll
     * offset.
     */
    private int mDisplayFirst;

    /**
     * Set on press and cleared when a drag moves more than 10 px vertically; the click and
     * long-click listeners do nothing while it is false.
     */
    private boolean mClickable = false;

    /**
     * True while a finger is down. Tags are then drawn at their thumb's alpha, and air-motion
     * flings are ignored.
     */
    private boolean mIsPressed = false;
    /**
     * Base tilt in degrees for rows above the pitch threshold in setThumbPosition.
     */
    private float mPitch = 10.0f;
    /**
     * Zoom levels per orientation. Pinching multiplies them within 1..3, and a value of 1.4 or
     * more selects the smaller column count.
     */
    private float mScaleFactorWide = 1.0f;
    private float mScaleFactorPort = 1.0f;
    /**
     * Set only when the constructor gets a negative position; reload then plays the scroll-in
     * animation once.
     */
    private boolean mInitAnimEnabled;
    private GlBaseObject[] mTagObjects = null;
    private int mTagVisibleCount = 0;
    private int mColCnt = 4;

    /**
     * A negative itemPos is clamped to 0 and turns on the intro animation; any other value becomes
     * the focus and the first item to display. A scroller is created here so the key handlers have
     * one before onCreate replaces it.
     */
    public GlParallelView(Context context, int itemPos) {
        super(context);
        mThumbCtrl = new ItemScroller();
        mFocused = itemPos;
        if (mFocused < 0) {
            mFocused = 0;
            mInitAnimEnabled = true;
        } else {
            mInitAnimEnabled = false;
        }
        mDisplayFirst = mFocused;
    }

    public GlParallelView(Context context, int itemPos, boolean isUpdateUpperBorder) {
        this(context, itemPos);
        mUpdateUpperBorder = isUpdateUpperBorder;
    }

    /**
     * The order matters. The column count must be computed before ItemScroller.reset, because
     * reset copies mColCnt into mItemHVisibleCnt. The pools must exist before register and before
     * configRectangles.
     */
    protected void onCreate() {
        getGlRoot().setClearByColor(false);

        super.resetLayout();

        mConfig = getGlRoot().getGlConfig();
        getHorizontalCount();
        freeRectangles();
        createRectangles();
        createTagRectangles();
        configRectangles();

        mThumbCtrl = new ItemScroller();
        mThumbCtrl.reset();
        mThumbCtrl.register(mGlObjects);
        // Starts on the row that holds the focused item; for example, focus 10 with 4 columns
        // gives scroll step 2.
        mThumbCtrl.mScrollStep = mFocused / mThumbCtrl.mItemHVisibleCnt;
        setTagVisibility(false, false);

        // The fling animation is registered as an animation of this view and reports back to this
        // object as its listener.
        mFlingAnim = new GlBoundaryAnim(mContext);
        mFlingAnim.setDuration(3000);
        mFlingAnim.setBoundaryAnimationListener(this);
        setAnimation(mFlingAnim);

        mTagAlphaAnim = new GlAlphaAnimation();
        mTagAlphaAnim.setDuration(200);
        setAnimation(mTagAlphaAnim);

        mBoundaryEffect = new GlBlurObject(mContext, mThis, 2, mUpdateUpperBorder);
        mBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);
        // Hides the overscroll glow on both edges until a fling runs past a boundary.
        resetBoundaryEffect();

        // The context must be a GalleryActivity, or this cast throws.
        mSoundUtil = ((GalleryActivity)mContext).getSoundUtils();
    }

    /**
     * Stops any column-change animation and detaches its done listener, so mConvSetListener cannot
     * run after teardown. The list snapshot is saved first if the flag asks for it, and
     * setAdapter(null) unregisters the data observer.
     */
    protected void onDestroy() {
        if (mBoundaryEffect != null) {
            mBoundaryEffect.destroy();
        }

        if (mConvAnim != null) {
            mConvAnim.stop();
            mConvAnim.setAnimationDoneListener(null);
        }

        if ((mFlags & SAVE_OBJINFO_FORANIM) > 0) {
            pushCurrentListInfo();
        }

        mFlags = 0;
        setAdapter(null);

        getGlRoot().setClearByColor(true);
    }

    /**
     * Detaches every pooled thumb from the scene and drops the array; each entry must be non-null
     * here.
     */
    private void freeRectangles() {
        if (mGlObjects != null) {
            for (int i = 0; i < mGlObjects.length; i++) {
                mGlObjects[i].remove();
                mGlObjects[i] = null;
            }
            mGlObjects = null;
        }
    }

    /**
     * Zoom keys are consumed while the screen is locked. Every other key returns false until
     * onCreate has created the scroller and fling animation.
     */
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        boolean zoomKeypad = (keyCode == KeyEvent.KEYCODE_ZOOM_IN) || (keyCode == KeyEvent.KEYCODE_ZOOM_OUT);
        if (zoomKeypad && isScreenLocked())
            return true;

        if (mThumbCtrl == null || mFlingAnim == null) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mFlingAnim.stop();
                handled = mThumbCtrl.moveTo(GlScroller.MOVE_LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mFlingAnim.stop();
                handled = mThumbCtrl.moveTo(GlScroller.MOVE_RIGHT);
                break;
            // Both vertical D-pad keys stop the fling first, and each passes the opposite
            // direction constant: up sends MOVE_DOWN, down sends MOVE_UP.
            case KeyEvent.KEYCODE_DPAD_UP:
                mFlingAnim.stop();
                handled = mThumbCtrl.moveTo(GlScroller.MOVE_DOWN);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mFlingAnim.stop();
                handled = mThumbCtrl.moveTo(GlScroller.MOVE_UP);
                break;
            // In wide mode zoom-in swaps between 4 and 5 columns. In portrait it steps 3 → 2 → 1
            // and stays at 1. The request goes through setColumn, so in portrait a request for 1
            // sets a scale of 1.96, which getHorizontalCount still maps to 2 columns; in that case
            // no resize is posted, but 1 is saved.
            case KeyEvent.KEYCODE_ZOOM_IN:
                if (mWideMode) {
                    int newColCount = 4;
                    if (mColCnt == 4) {
                        newColCount = 5;
                    }
                    setColumn(STATUS_COLUMN_WIDE, newColCount);
                    SharedPreferenceManager.saveState(mContext, "timelineColWide", newColCount);
                } else {
                    int newColCount = 1;
                    if (mColCnt == 3) {
                        newColCount = 2;
                    }
                    setColumn(STATUS_COLUMN_PORT, newColCount);
                    SharedPreferenceManager.saveState(mContext, "timelineColPort", newColCount);
                }
                break;
            // In wide mode zoom-out also swaps between 4 and 5 columns; in portrait it steps 1 → 2
            // → 3 and stays at 3. The requested count is saved to preferences.
            case KeyEvent.KEYCODE_ZOOM_OUT:
                if (mWideMode) {
                    int newColCount = 5;
                    if (mColCnt == 5) {
                        newColCount = 4;
                    }
                    setColumn(STATUS_COLUMN_WIDE, newColCount);
                    SharedPreferenceManager.saveState(mContext, "timelineColWide", newColCount);
                } else {
                    int newColCount = 3;
                    if (mColCnt == 1) {
                        newColCount = 2;
                    }
                    setColumn(STATUS_COLUMN_PORT, newColCount);
                    SharedPreferenceManager.saveState(mContext, "timelineColPort", newColCount);
                }
                break;
            // Tracking the Enter key lets a held press reach onKeyLongPress; the click itself is
            // handled on key up.
            case KeyEvent.KEYCODE_ENTER:
                event.startTracking();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Zoom keys are consumed without action because key down already did the work. Enter opens the
     * scroller's focused item and posts a redraw of it; other keys go to the superclass.
     */
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                break;
            case KeyEvent.KEYCODE_ENTER:
                mFocused = mThumbCtrl.mItemFocused;
                GlBaseObject glThumbObject = mThumbCtrl.getThumbByIndex(mFocused);
                if (mOnItemClickListener != null && glThumbObject != null) {
                    mOnItemClickListener.onItemClick(mThis, glThumbObject.getView(), mFocused);
                    setCommand(CMD_UPDATE_ITEM, mFocused, 0, 0);
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Zoom long-presses are consumed. Otherwise it returns false when there are no items, no thumb
     * pool or the screen is locked, and forwards to the key listener if one is set, else to the
     * superclass.
     */
    protected boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            return true;
        }

        if (mAdapter == null || mAdapter.getCount() == 0
                || mGlObjects == null || isScreenLocked()) {
            return handled;
        }

        if (mOnKeyListenner != null) {
            handled = mOnKeyListenner.onKeyEvent(keyCode, 128);
        } else {
            handled = super.onKeyLongPress(keyCode, event);
        }

        return handled;
    }

    /**
     * Only stores the focus index in the scroller; nothing is redrawn or scrolled here.
     */
    public void setFocusIndex(int n, boolean scroll) {
        mThumbCtrl.mItemFocused = n;
    }

    /**
     * Edge 0 is shifted down by the action bar height. Edges 0 and 1 are then scaled across the
     * view width, and the glow is hidden. onFlingProcess uses edge 1 for positive overscroll and
     * edge 0 for negative overscroll.
     */
    private void resetBoundaryEffect() {
        int hThickScale = 100;
        int topMargin = getActionBarHeight();

        mBoundaryEffect.setPadding(0, 0, topMargin, 0);
        mBoundaryEffect.setAlignAndScale(0, 24, mWidth, hThickScale);
        mBoundaryEffect.setAlignAndScale(1, 136, mWidth, hThickScale);
        mBoundaryEffect.show(0, 0.0f);
    }

    /**
     * Reads the first item of the current scroll row before the scroller is reset, so the same row
     * stays first after relayout; for example, step 3 with 4 columns gives item 12. Column count
     * is recomputed because mWideMode may have changed.
     */
    protected void resetLayout() {
        super.resetLayout();

        mDisplayFirst = mThumbCtrl.mScrollStep * mThumbCtrl.mItemHVisibleCnt;
        getHorizontalCount();
        mFlingAnim.stop();
        mThumbCtrl.reset();

        configRectangles();
        loadThumbs();
        resetBoundaryEffect();
    }

    protected float getFOV() {
        return FOV_DEGREE;
    }

    protected float getDistance() {
        return DEF_DISTANCE;
    }

    //------------------------------------------------------------------
    // Rectangles configuration...
    //------------------------------------------------------------------

    public void createRectangles() {
        // Tablets get a larger texture canvas. Each thumb's mIndex starts as its slot number, and
        // every thumb shares the view-level move, click, hover and motion listeners.
        int texSize;

        if (GalleryFeature.isTablet(mContext))
            texSize = GlBaseObject.GL_CANVAS_NORMAL;
        else
            texSize = GlBaseObject.GL_CANVAS_MIDDLE;

        mGlObjects = new GlThumbObject[THUMB_ITEM_MAX];
        for (int i = 0; i < THUMB_ITEM_MAX; i++) {
            GlThumbObject tempObject = new GlThumbObject(mThis, 1.0f, 1.0f, texSize);
            mGlObjects[i] = tempObject;
            tempObject.mIndex = i;
            tempObject.mExtObj = null;
            tempObject.setMoveListener(mListenerThumbMove);
            tempObject.setClickListener(mListenerThumbClick);
            tempObject.setLongClickListener(mListenerThumbLongClick);
            tempObject.setHoverListener(mListenerHover);
            tempObject.setGenericMotionListener(mGlGenericMotion.mGlGenericMotionListener);
        }
    }

    /**
     * Tag objects get no listeners; their index and view are assigned in connectTagObject and
     * ItemScroller.update.
     */
    public void createTagRectangles() {
        mTagObjects = new GlBaseObject[TAG_ITEM_MAX];
        for (int i = 0; i < TAG_ITEM_MAX; i++) {
            GlBaseObject tempObject = new GlBaseObject(mThis, 1.0f, 1.0f, GlBaseObject.GL_CANVAS_NORMAL, GlBaseObject.GL_CANVAS_TINY);
            mTagObjects[i] = tempObject;
        }
    }

    /**
     * Applies the base pitch to every pooled thumb; setThumbPosition overrides it per row later.
     */
    private void configRectangles() {
        for (int i = 0; i < THUMB_ITEM_MAX; i++) {
            GlBaseObject tempObject = mGlObjects[i];
            tempObject.setPitch(mPitch);
        }
    }

    /**
     * Gives the adapter the column count, then attaches a tag to each loaded thumb whose index
     * starts a row. For example, with 4 columns and loaded items 8..27, tags go to 8, 12, 16, 20
     * and 24, so mTagVisibleCount is 5. All tags start hidden, and ItemScroller.update decides
     * their visibility.
     */
    private void connectTagObject() {
        int tagObjIndex = 0;
        if (mAdapter != null) {
            ((TimelineMediaItemAdapter)mAdapter).setColumnCount(mThumbCtrl.mItemHVisibleCnt);
        }
        for (int i = 0; i < mThumbCtrl.mItemVisibleCnt; i++) {
            GlThumbObject tempObject = (GlThumbObject)mGlObjects[i];
            if (tempObject.mIndex % mThumbCtrl.mItemHVisibleCnt == 0) {
                mTagObjects[tagObjIndex].mIndex = tempObject.mIndex;
                tempObject.mExtObj = mTagObjects[tagObjIndex++];
            } else {
                tempObject.mExtObj = null;
            }
        }

        for (int i = 0; i < TAG_ITEM_MAX; i++) {
            mTagObjects[i].setVisibility(false);
        }
        mTagVisibleCount = tagObjIndex;
    }

    //------------------------------------------------------------------
    // Load images from adapter.
    //------------------------------------------------------------------

    private void reload() {
        loadThumbs();

        if (mInitAnimEnabled && mAdapter != null && mAdapter.getCount() > 0) {
            mLockPos = true; // prevent other motion while init animation
            GlScrollerAnimation anim = new GlScrollerAnimation(getGlRoot(), mThumbCtrl);
            anim.setAnimationListener(mInitAnimListener);
            mThumbCtrl.setScroll(-mThumbCtrl.mScrollVEnd);
            anim.startTranlateScrollAnimation(mThumbCtrl.mScroll, 0.0f);

            mInitAnimEnabled = false;
        }
    }

    protected void updateItem(int index) {
        mThumbCtrl.update(index);
    }

    public void updateThumbs() {
        mThumbCtrl.update();
    }

    private void loadThumbs() {
        loadThumbs(false);
    }

    /**
     * mInitVisible is false when forced, as from doResize, or when an animation type is set. With
     * no items it returns before touching the pool, so the existing objects stay as they are.
     */
    private void loadThumbs(boolean force) {
        int itemCount = 0;

        if (force || mAnimType != 0) {
            mThumbCtrl.mInitVisible = false;
        } else {
            mThumbCtrl.mInitVisible = true;
        }

        if (mAdapter != null) {
            itemCount = mAdapter.getCount();
        }
        if (itemCount == 0) {
            return;
        }

        // Resetting the scroller and hiding the tags before resetSet means index assignment, tag
        // links and positions are all rebuilt from mDisplayFirst.
        mThumbCtrl.reset();
        setTagVisibility(false, false);
        mThumbCtrl.resetSet(mDisplayFirst, itemCount);
        connectTagObject();

        // Each pooled object is rebound to its adapter view and placed, including slots whose
        // index is past the item count; update skips binding for those.
        for (int i = 0; i < mGlObjects.length; i++) {
            if (mGlObjects[i] != null) {
                mThumbCtrl.update(mGlObjects[i]);
                mThumbCtrl.setThumbPosition(mGlObjects[i]);
            }
        }

        // The fling range and start point must match the new scroll range and position, or the
        // next drag would jump or clamp wrongly.
        mFlingAnim.setRange(0.0f, mThumbCtrl.mScrollRange);
        mFlingAnim.setInitMovement(mThumbCtrl.mScroll);

        //Update VisiableRange
        if (mAdapter != null && itemCount > 0) {
            mAdapter.updateVisiableRange(mThumbCtrl.mVisibleFirst, mThumbCtrl.mVisibleLast);
        }
    }

    /**
     * Detaches the observer from the previous adapter before swapping. With a new adapter, a new
     * observer is registered and a full load is posted.
     */
    public void setAdapter(GlBaseAdapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterObserver(mDataSetObserver);
        }
        mAdapter = adapter;

        if (mAdapter != null) {
            mDataSetObserver = new GContentObserver() {
                // Per-item changes are posted only when the index is inside the loaded range;
                // items outside it are bound on the next load or scroll.
                public void onChanged(int index, int parm) {
                    Log.d(TAG, "CMD_UPDATE_ITEM index = " + index);
                    if (mThumbCtrl != null
                            && mThumbCtrl.mVisibleFirst <= index
                            && index <= mThumbCtrl.mVisibleLast ) {
                        setCommand(CMD_UPDATE_ITEM, index, 0, 0);
                    }
                }
                public void onChanged() {
                    Log.d(TAG, "CMD_REQ_LOAD");
                    setCommand(CMD_REQ_LOAD, 0, 0, 0);
                }
            };

            mAdapter.registerObserver(mDataSetObserver);
            setCommand(CMD_REQ_LOAD, 0, 0, 0);
        }
    }

    /**
     * True posts a full reload with relayout; false only rebinds the views of the existing
     * objects.
     */
    public void refreshView(boolean layout) {
        if (layout) {
            setCommand(CMD_REQ_LOAD, 0, 0, 0);
        } else {
            setCommand(CMD_UPDATE_ALL, 0, 0, 0);
        }
    }

    /**
     * Dispatches commands posted by setCommand, so adapter callbacks, scale gestures and clicks
     * reach layout code here instead of running inline.
     */
    protected void onCommand(int cmd, Object msg, int x, int y, int z) {
        if (cmd == CMD_SCROLL_DONE) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
            }
        } else if (cmd == CMD_REQ_LOAD) {
            reload();
        } else if (cmd == CMD_UPDATE_ITEM) {
            updateItem(x);
        } else if (cmd == CMD_UPDATE_ALL) {
            updateThumbs();
        } else if (cmd == CMD_RESIZE_REQ) {
            doResize();
        } else {
            super.onCommand(cmd, msg, x, y, z);
        }
    }

    /**
     * Air-motion flings are ignored while a finger is on the screen.
     */
    public void setAirMotionImageFling(int vy) {
        if (!mIsPressed) {
            mFlingAnim.startFlingtoEnd(vy);
        }
    }

    private void setThumbImageFlingSpeed(int vy) {
        if (mFlingAnim != null) {
            mFlingAnim.startFling(vy);
        }
    }

    /**
     * The animated path fades only the first mTagVisibleCount tags, starting from tag 0's current
     * alpha. The immediate path sets all 10 tags at once.
     */
    private void setTagVisibility(boolean visible, boolean ani) {
        if (ani) {
            if (mTagAlphaAnim != null) {
                mTagAlphaAnim.stop();
                float curAlpha = mTagObjects[0].getAlpha();
                if (visible) {
                    mTagAlphaAnim.setParam(mTagObjects, mTagVisibleCount, curAlpha, 1.0f);
                } else {
                    mTagAlphaAnim.setParam(mTagObjects, mTagVisibleCount, curAlpha, 0.0f);
                }
                mTagAlphaAnim.start();
            }
        } else {
            float alpha = visible ? 1.0f : 0.0f;
            for (int i = 0; i < TAG_ITEM_MAX; i++) {
                mTagObjects[i].setAlpha(alpha);
            }
        }
    }

    //------------------------------------------------------------------
    // Scroller...
    //------------------------------------------------------------------

    protected boolean onPressed(int x, int y) {
        if (!mLockPos) {
            setTagVisibility(true, true);
            mClickable = true;
            mIsPressed = true;

            if (mFlingAnim != null) {
                mFlingAnim.stop();
            }
        }

        return true;
    }

    /**
     * Converts pixel movement to scene units; for example, mHeightSpace 960 over mHeight 1920
     * turns dy 20 into 10. The fling animation, not the scroller, receives the movement.
     */
    protected boolean onMoved(int dx, int dy) {
        if (!mLockPos && !mLockFlingAtMaxZoomLevel) {
            if (Math.abs(dy) > 10.0f) mClickable = false;

            float delta = mHeightSpace * dy / mHeight;
            if (mFlingAnim != null) {
                mFlingAnim.setMovement(delta);
            }
        }

        return true;
    }

    /**
     * The tags always fade out on release. A fling with the vertical velocity starts only if
     * neither position lock is set.
     */
    protected boolean onReleased(int x, int y, int vx, int vy) {
        mIsPressed = false;
        setTagVisibility(false, true);
        if (!mLockPos && !mLockFlingAtMaxZoomLevel) {
            setThumbImageFlingSpeed(vy);
        }

        return true;
    }

    /**
     * delta is the absolute scroll value, not an increment; it replaces mSx and the scroller's
     * scroll. The sign of distOver chooses which edge glows.
     */
    public void onFlingProcess(float delta, float distOver) {
        mSx = delta;
        mThumbCtrl.setScroll(mSx);

        if (distOver > 0) {
            mBoundaryEffect.show(1, distOver);
        } else if (distOver < 0) {
            mBoundaryEffect.show(0, distOver);
        } else {
            mBoundaryEffect.show(0, 0.0f);
        }
    }

    /**
     * The idle scroll state is posted as a command instead of being reported from inside the
     * animation callback.
     */
    public void onFlingEnd(float delta) {
        mSx = delta;
        mThumbCtrl.setScroll(mSx);

        setCommand(CMD_SCROLL_DONE, 0, 0, 0);
    }

    // ===== AdapterView API =====
    @Override
    public int getFirstVisiblePosition() {
        return mThumbCtrl.mVisibleFirst;
    }

    @Override
    public int getLastVisiblePosition() {
        return mThumbCtrl.mVisibleLast;
    }

    /**
     * Returns the scroll row, not an item index; getScrollPosition converts it, for example step 2
     * with 4 columns gives item 8.
     */
    public int getSelectedItemPosition() {
        return mThumbCtrl.mScrollStep;
    }

    public int getScrollPosition() {
        return mThumbCtrl.mScrollStep * mThumbCtrl.mItemHVisibleCnt;
    }

    /**
     * Projects the thumb's 3D position to screen space and packs x into the low 16 bits and y into
     * the high 16 bits; x 100 and y 300 give (300 << 16) | 100. index must belong to a thumb now
     * in the pool.
     */
    public int getItemViewPos(int index) {
        GlPos v = new GlPos();
        GlPos2D ref = new GlPos2D();
        GlThumbObject item = (GlThumbObject)mThumbCtrl.getThumbByIndex(index);
        v.set(item.getX(), item.getY(), item.getZ());
        mConfig.getViewPos(ref, v, GlConfig.CRIT_LEFT_TOP);

        return ((int)(ref.mX) & 0xFFFF) | (((int)(ref.mY) << 16) & 0xFFFF0000);
    }

    /**
     * Re-entering the current mode does nothing; a real change is followed by a full rebind.
     */
    public void setMode(int mode, int cmd, Object para) {
        if (mode == mMode) {
            return;
        }

        super.setMode(mode, cmd, para);
        setCommand(CMD_UPDATE_ALL, 0, 0, 0);
    }

    // ===== API for status =====
    public void setAttrs(int column, int para) {
        if (column == STATUS_COLUMN_WIDE) {
            setScaleFactor(true, para);
        } else if (column == STATUS_COLUMN_PORT) {
            setScaleFactor(false, para);
        }
    }

    /**
     * A resize is posted only when the column count actually changes. mDisplayFirst becomes the
     * first loaded item plus mScrollOffset rows; for example, first 8 with offset 1 and 4 columns
     * gives 12.
     */
    public void setColumn(int column, int para) {
        int prevColCnt = mColCnt;
        if (column == STATUS_COLUMN_WIDE) {
            setScaleFactor(true, para);
        } else if (column == STATUS_COLUMN_PORT) {
            setScaleFactor(false, para);
        }

        if (mColCnt != prevColCnt) {
            mDisplayFirst = mThumbCtrl.mVisibleFirst + mThumbCtrl.mScrollOffset * mThumbCtrl.mItemHVisibleCnt;
            setCommand(CMD_RESIZE_REQ, 0, 0, 0);
        }
    }

    /**
     * Wide 4 columns → 1.4, any other count → 1.0. Portrait 1 → 1.96, 2 → 1.4, others → 1.0. The
     * column count is then recomputed from the new factor.
     */
    private void setScaleFactor(boolean wideMode, int para) {
        if (wideMode) {
            if (para == 4) {
                mScaleFactorWide = 1.4f;
            } else {
                mScaleFactorWide = 1.0f;
            }
        } else {
            if (para == 1) {
                mScaleFactorPort = 1.96f;
            } else if (para == 2) {
                mScaleFactorPort = 1.4f;
            } else {
                mScaleFactorPort = 1.0f;
            }
        }

        getHorizontalCount();
    }

    protected float[] getColCntThreshold() {
        return new float[] {0.2f, 0.4f, 0.6f};
    }

    /**
     * The gesture factor multiplies the stored zoom, clamped to 1..3. For example, wide 1.0 × 1.5
     * gives 1.5, which switches 5 columns to 4 and posts a resize with position locked. When the
     * count does not change, flinging is locked and any pending unlock is replaced with a new
     * delayed one.
     */
    public void onScale(ScaleGestureDetector detector) {
        if (mLockPos) {
            return;
        }

        float scale = mWideMode? mScaleFactorWide : mScaleFactorPort;
        scale *= detector.getScaleFactor();

        if (scale > 3.0f) {
            scale = 3.0f;
        } else if (scale < 1.0f) {
            scale = 1.0f;
        }

        if (mWideMode) {
            mScaleFactorWide = scale;
        } else {
            mScaleFactorPort = scale;
        }
        int prevColCnt = mColCnt;
        getHorizontalCount();

        if (mColCnt != prevColCnt) {
            mLockPos = true;

            Log.d(TAG, "mScaleFactor= " + scale + ", newCount = " + mColCnt);
            mDisplayFirst = mThumbCtrl.mVisibleFirst + mThumbCtrl.mScrollOffset * mThumbCtrl.mItemHVisibleCnt;
            setCommand(CMD_RESIZE_REQ, 0, 0, 0);
        } else {
            mLockFlingAtMaxZoomLevel = true;
            removeCommand(CMD_SCALE_UNLOCK);
            setCommandDelayed(CMD_SCALE_UNLOCK, 0, 0, 0, LOCK_FLING_TIMEOUT);
        }
    }

    /**
     * Sets mColCnt instead of returning it. Wide mode uses 4 columns at zoom 1.4 or more and 5
     * below it; portrait uses 2 and 3. In multi-window wide mode the count may be lowered further.
     */
    private void getHorizontalCount() {
        if (mWideMode) {
            mColCnt = (mScaleFactorWide >= 1.4f)? 4 : 5;
        } else {
            mColCnt = (mScaleFactorPort >= 1.4f)? 2 : 3;
        }

        if (GalleryUtils.isMultiWindow() && mWideMode) {
            mColCnt = Math.min(mColCnt, getMaxColCnt(mColCnt));
        }
    }

    /**
     * An empty visible span clears mLockPos and returns, because onScale locked it before posting
     * this command.
     */
    protected void doResize() {
        int itemVisibleCount = mThumbCtrl.mVisibleLast - mThumbCtrl.mVisibleFirst;
        if (itemVisibleCount <= 0) {
            mLockPos = false;
            return;
        }

        mFlingAnim.stop();

        // The snapshot is saved to the root and read back as the source of the conversion
        // animation before the pool is replaced.
        pushCurrentListInfo();
        mPrevListInfo = (AbsListInfo)mGlRoot.restoreStatus();

        // A new pool is built and registered after the scroller is reset to the new column count;
        // loadThumbs(true) lays it out from mDisplayFirst.
        createRectangles();

        mThumbCtrl.reset();
        mThumbCtrl.register(mGlObjects);

        if (mOnStatusChangedListener != null) {
            if (mWideMode) {
                mOnStatusChangedListener.onStatusChange(mThis, STATUS_COLUMN_WIDE, mColCnt);
            } else {
                mOnStatusChangedListener.onStatusChange(mThis, STATUS_COLUMN_PORT, mColCnt);
            }
        }
        loadThumbs(true);
        // mLockPos stays set until mConvSetListener runs at the end of this animation.
        convAnimResize();
    }

    //=============================================================
    // Backup current list status for animation
    //=============================================================

    private void pushCurrentListInfo() {
        int visibleCount = mThumbCtrl.mVisibleLast - mThumbCtrl.mVisibleFirst + 1;
        if (visibleCount > 0) {
            AbsListInfo info = new AbsListInfo();
            info.mViewType = GlParallelView.class.getSimpleName();
            info.mFirst = mThumbCtrl.mVisibleFirst;
            info.mObjCount = visibleCount;

            // As a side effect, mDisplayFirst is rebased to the start of the current scroll row.
            mDisplayFirst = mThumbCtrl.mScrollStep * mThumbCtrl.mItemHVisibleCnt;
            info.mSelected = mDisplayFirst;
            info.mIndexs = new int[visibleCount];
            info.mObjects = new GlObject[visibleCount];
            for (int i = 0; i < visibleCount; i++) {
                info.mIndexs[i] = info.mFirst + i;
                info.mObjects[i] = getObjectIndex(info.mFirst + i);
            }

            for (int i = 0; i < mGlObjects.length; i++) {
                if ((mGlObjects[i].mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
                    mGlObjects[i].remove();
                }
            }

            info.mObjectEstimator = mObjEstimator;
            info.mObjectEstimator.saveState();

            mGlRoot.addObjectNotToDetach(info.mObjects);
            mGlRoot.saveStatus(info);
        } else {
            Log.w(TAG, "pushCurrentListInfo visibleCount = " + visibleCount + ", First = " + mThumbCtrl.mVisibleFirst + ", Last = " + mThumbCtrl.mVisibleLast);
        }
    }

    /**
     * Estimator for the layout before a resize, stored with the snapshot. mObjEstimatorEx below
     * holds the new layout, so the two snapshots never overwrite each other. onGetObject requires
     * saveState to have been called first.
     */
    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimator = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfo mInfo = null;
        public GlObject onGetObject(int index) {
            return mInfo.getObject(index);
        }

        public void saveState() {
            if (mInfo == null) {
                mInfo = new EstimationInfo();
            }
            mInfo.saveState();
        }
    };

    private GlConvSetAnimation.OnObjectEstimaiton mObjEstimatorEx = new GlConvSetAnimation.OnObjectEstimaiton() {
        EstimationInfo mInfo = null;
        public GlObject onGetObject(int index) {
            return mInfo.getObject(index);
        }

        public void saveState() {
            if (mInfo == null) {
                mInfo = new EstimationInfo();
            }
            mInfo.saveState();
        }
    };

    /**
     * Frozen copy of the scroller geometry. getObject rebuilds a placeholder at an index's old or
     * new position with the same x, y and z formulas as setThumbPosition, but with linear fading.
     */
    private class EstimationInfo {
        float mItemW, mItemH, mItemGapW, mItemGapH, mItemGapY;
        float mItemStartX, mItemStartY, mItemStartZ;
        int mItemHVisibleCnt, mItemVVisibleCnt;
        float mScroll;

        public GlObject getObject(int index) {
            GlObject item = new GlObject(mThis, mItemW, mItemH);

            float scrollRange = mItemGapH * (mItemVVisibleCnt - 1);

            float itemX = (index % mItemHVisibleCnt + mItemStartX) * mItemGapW;
            float itemY = mItemStartY - mScroll / (mItemGapH / mItemGapY)
                                        + (index / mItemHVisibleCnt) * mItemGapY;
            float itemZ = mItemStartZ + mScroll - (index / mItemHVisibleCnt) * mItemGapH;

            // Alpha is 1 minus depth over the scroll range. With gap 120 and 7 rows the range is
            // 720, so depth 360 gives 0.5. Rows in front of row 0 go above 1 and are capped,
            // except that past 2 they are zeroed.
            float alpha = 1.0f - (mItemStartZ - itemZ) / scrollRange;
            if (alpha < 0.0f || alpha > 2.0f) {
                alpha = 0.0f;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
            }

            item.setPos(itemX, itemY, itemZ);
            item.setAlpha(alpha);
            return item;
        }

        public void saveState() {
            mItemW = mThumbCtrl.mItemW;
            mItemH = mThumbCtrl.mItemH;
            mItemGapW = mThumbCtrl.mItemGapW;
            mItemGapH = mThumbCtrl.mItemGapH;
            mItemGapY = mThumbCtrl.mItemGapY;
            mItemStartX = mThumbCtrl.mItemStartX;
            mItemStartY = mThumbCtrl.mItemStartY;
            mItemStartZ = mThumbCtrl.mItemStartZ;
            mItemHVisibleCnt = mThumbCtrl.mItemHVisibleCnt;
            mItemVVisibleCnt = mThumbCtrl.mItemVVisibleCnt;
            mScroll = mThumbCtrl.mScroll;
        }
    }

    /**
     * The only place a successful resize releases the no-detach list, the old snapshot and the
     * position lock.
     */
    private GlConvSetAnimation.OnAnimationDoneListener mConvSetListener =
        new GlConvSetAnimation.OnAnimationDoneListener() {
        public void onAnimationDone() {
            getGlRoot().clearNoDetach();
            mPrevListInfo = null;
            mLockPos = false;
        }
    };

    /**
     * Collects the loaded slots whose index is below the item count, shows them and pairs them
     * with their indexes as animation targets. Pitch is reapplied because the pool is new. The
     * destination estimator is captured after loadThumbs, so it holds the new geometry.
     * mPrevListInfo must already be set by doResize.
     */
    private void convAnimResize() {
        int objCount = mGlObjects.length;
        GlObject[] glObjects = new GlObject[objCount];
        int[] indexs = new int[objCount];
        int cnt = 0;
        GlThumbObject glObject;
        for (int i = 0; i < objCount; i++) {
            glObject = (GlThumbObject)mGlObjects[i];
            if (i >= mThumbCtrl.mItemVisibleCnt) {
                break;
            }
            if (glObject.mIndex < mThumbCtrl.mItemCount) {
                glObject.setVisibility(true);
                glObjects[cnt] = glObject;
                indexs[cnt] = glObject.mIndex;
                cnt++;
            }
        }

        configRectangles();
        mObjEstimatorEx.saveState();

        mConvAnim = new GlConvSetAnimation(mContext);
        mConvAnim.setSrc(mPrevListInfo.mObjects, mPrevListInfo.mIndexs, mPrevListInfo.mObjectEstimator, mPrevListInfo.mObjCount);
        mConvAnim.setDst(glObjects, indexs, mObjEstimatorEx, cnt);
        mConvAnim.setAnimationDoneListener(mConvSetListener);
        mConvAnim.start();
    }

    // It can be returned null.
    public GlThumbObject getObjectIndex(int index) {
        GlThumbObject tempObject;
        if (mGlObjects != null) {
            for (int i = 0; i < mThumbCtrl.mItemVisibleCnt; i++) {
                tempObject = (GlThumbObject)mGlObjects[i];
                if (tempObject != null && tempObject.mIndex == index) {
                    return tempObject;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public int getColumnCount() {
        return mColCnt;
    }

    //============================================================
    // ItemScroller :
    //============================================================

    public class ItemScroller extends GlScroller {
        /**
         * Thumb width as a fraction of the column gap; the tablet height ratio sets height from
         * that width.
         */
        private static final float ITEM_HSIZE_RATIO = 0.94f;
        private static final float ITEM_HSIZE_TABLET_RATIO = 0.89f;
        private float SUGGESTED_HW_TABLET_RATIO = 0.77f;

        /**
         * mItemGapY is the on-screen vertical step per row, against mItemGapH, the depth step;
         * mTagDist is the tag's offset along the tilted row.
         */
        private float mItemGapY;
        private float mTagWidth, mTagHeight, mTagDist;

        private static final float TAG_SIZE_RATIO = 0.2f;

        @Override
        public void reset() {
            if (mWideMode) {
                mItemHVisibleCnt = mColCnt;
                mItemVVisibleCnt = 4;
                mIsVertical = false;
                mItemStartY = mConfig.parallel_itemstarty_land;
                mItemGapH = 150.0f;
                mTagWidth = 120.0f;
                mItemGapW = (mWidthSpace - mConfig.parallel_hwidth_margin) / mItemHVisibleCnt;
            } else {
                if (GalleryFeature.isTablet(mContext)) {
                    mItemStartY = -80.0f;
                    mItemGapH = 80.0f;
                } else {
                    mItemStartY = -130.0f;
                    mItemGapH = 120.0f;
                }
                mItemHVisibleCnt = mColCnt;
                mItemVVisibleCnt = 7;
                mIsVertical = true;
                mTagWidth = 80.0f;
                mItemGapW = mWidthSpace / mItemHVisibleCnt;
            }
            mTagHeight = mTagWidth * TAG_SIZE_RATIO;
            mItemStartX = 0.5f - (float)mItemHVisibleCnt / 2.0f;
            mItemStartZ = -DEF_DISTANCE;
            mScrollOffset = 1;
            if (GalleryFeature.isTablet(mContext)) {
                mItemW = mItemGapW * ITEM_HSIZE_TABLET_RATIO;
                mItemH = mItemW * SUGGESTED_HW_TABLET_RATIO;
            } else {
                mItemW = mItemGapW * ITEM_HSIZE_RATIO;
                mItemH = mItemW * SUGGESTED_HW_RATIO;
            }
            // One extra row, from mScrollOffset, is loaded beyond the visible rows. mItemRowCount
            // rounds up, so 10 items in 4 columns give 3 rows.
            mItemVisibleCnt = mItemHVisibleCnt * (mItemVVisibleCnt + mScrollOffset);
            mScrollVStart = mItemGapH;
            mScrollVEnd = mItemGapH * 5;
            mItemRowCount = (mItemCount + mItemHVisibleCnt - 1) / mItemHVisibleCnt;
            if (mWideMode) {
                mItemGapY = mItemH * 1.1f;
            } else {
                mItemGapY = mItemH * 1.15f;
            }
            mTagDist = (mItemH + mTagHeight) * mConfig.parallel_tagdist;
        }

        @Override
        public void setThumbPosition(GlBaseObject item) {
            float scrollRange = mItemGapH * (mItemVVisibleCnt - 1);

            float itemX = (item.mIndex % mItemHVisibleCnt + mItemStartX) * mItemGapW;
            float itemY = mItemStartY - mScroll / (mItemGapH / mItemGapY)
                    + (item.mIndex / mItemHVisibleCnt) * mItemGapY;
            float itemZ = mItemStartZ + mScroll - (item.mIndex / mItemHVisibleCnt) * mItemGapH;

            float lengthRatio = (mItemStartZ - itemZ) / scrollRange;
            float alpha = 1.0f - (lengthRatio * lengthRatio);
            if (alpha < 0.0f) {
                alpha = 0.0f;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
            }

            item.setPos(itemX, itemY, itemZ);
            item.setAlpha(alpha);
            item.setSize(mItemW, mItemH);

            // Rows above -0.3 × mHeightSpace keep mPitch. Below that point pitch rises linearly
            // and reaches 80 degrees at y = -mHeightSpace / 2 - 20.
            double pitchStartY = -6.0f * mHeightSpace / 20.0f;
            double pitchSlope = (80.0f - mPitch) / (-mHeightSpace / 2.0f - 20.0f - pitchStartY);
            float itemPitch = mPitch;
            if (itemY > pitchStartY) {
                itemPitch = mPitch;
            } else {
                itemPitch = (float)(itemY * pitchSlope + (mPitch - pitchSlope * pitchStartY));
            }
            item.setPitch(itemPitch);

            // The row tag sits mTagDist along the row's tilt, sharing its pitch, and is shown only
            // while pressed.
            if (((GlThumbObject)item).mExtObj != null) {
                GlBaseObject tempObject = (GlBaseObject)((GlThumbObject)item).mExtObj;
                float tagY, tagZ;
                double convertToRad = 3.141592f * itemPitch / 180.0f;
                tagY = itemY + (float)(mTagDist * Math.cos(convertToRad));
                tagZ = itemZ + (float)(mTagDist * Math.sin(convertToRad));
                tempObject.setPos(0.0f, tagY, tagZ);
                tempObject.setSize(mTagWidth, mTagHeight);
                tempObject.setPitch(itemPitch);
                tempObject.setAlpha(mIsPressed ? alpha : 0.0f);
            }
        }

        @Override
        public void update(GlBaseObject item) {
            GlView thumb;
            if (mAdapter != null && item.mIndex >= 0 && item.mIndex < mItemCount) {
                thumb = mAdapter.getView(item.mIndex, item.getView(), mThis);
                item.setView(thumb);

                if (((GlThumbObject)item).mExtObj != null) {
                    GlBaseObject tempObject = (GlBaseObject)((GlThumbObject)item).mExtObj;
                    thumb = mAdapter.getViewExt(item.mIndex, tempObject.getView(), mThis, 16, null);
                    tempObject.setView(thumb);
                    if (mAdapter.mViewResult == 0) {
                        tempObject.setVisibility(true);
                    } else {
                        tempObject.setVisibility(false);
                    }
                }
            }
        }

        @Override
        public void onFocusChange(int n) {
            if (mOnFocusChangedListener != null) {
                mOnFocusChangedListener.onFocusChange(mThis, n, 0);
            }
        }

        @Override
        public void onMove(float pos) {
            mSx = pos;
            if (mFlingAnim != null) {
                mFlingAnim.setInitMovement(mSx);
            }
        }

        @Override
        public void onScrollStep(int step) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(mThis, GlParallelView.SCROLL_STATE_FLING);
            }
        }

        /**
         * Converts the item index to a scroll value; for example, index 13 with 4 columns is row
         * 3, and with gap 150 gives 450. Ten rows give a range of 150 × 9 = 1350. A zero column
         * count uses the index itself as the row, and any exception is printed and ignored.
         */
        public void resetSet(int index, int count) {
            if (mFlingAnim == null) {
                Log.w(TAG, "mFlingAnim is null");
                return;
            }
            try {
                int rowIndex = mItemHVisibleCnt == 0 ? index : index / mItemHVisibleCnt;
                mSx = rowIndex * mItemGapH;
                super.resetSet(index, count, true);
                mScrollRange = mItemGapH * (mItemRowCount - 1);
                mFlingAnim.setInitMovement(rowIndex * mItemGapH);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    //============================================================
    // Animation Management : Scroll animation related
    //============================================================

    private GlAnimationBase.GlAnimationListener mInitAnimListener = new GlAnimationBase.GlAnimationListener() {
        public void onAnimationStart(GlAnimationBase animation) {
        }

        public void onAnimationEnd(GlAnimationBase animation) {
            mLockPos = false;
        }

        public void onAnimationRepeat(GlAnimationBase animation) {
        }
    };

    //============================================================
    // Listeners (Move and Click)
    //============================================================

    GlObject.GlMoveListener mListenerThumbMove = new GlObject.GlMoveListener() {
        public boolean onPress(GlObject object, int x, int y) {
            return onPressed(0, 0);
        }

        public boolean onMove(GlObject object, int dx, int dy) {
            return onMoved(dx, dy);
        }

        public boolean onRelease(GlObject object, int x, int y, int vx, int vy) {
            return onReleased(x, y, vx, vy);
        }
    };

    /**
     * Taps count only when the press did not turn into a drag. mDisplayFirst is set to the current
     * row, so a later relayout returns to it, and the clicked item is rebound.
     */
    GlObject.GlClickListener mListenerThumbClick = new GlObject.GlClickListener() {
        public boolean onClick(GlObject object) {
            int itemIndex = ((GlBaseObject)object).mIndex;
            if (mClickable) {
                if (mSoundUtil != null) {
                    mSoundUtil.playSoundResource(5);
                }

                if (mOnItemClickListener != null) {
                    mFocused = itemIndex;
                    mDisplayFirst = mThumbCtrl.mScrollStep * mThumbCtrl.mItemHVisibleCnt;
                    mOnItemClickListener.onItemClick(mThis, object.getView(), itemIndex);
                    setCommand(CMD_UPDATE_ITEM, itemIndex, 0, 0);
                }
            }
            return true;
        }
    };

    /**
     * The item is rebound after any long-click that counts, even with no long-click listener set.
     */
    GlObject.GlLongClickListener mListenerThumbLongClick = new GlObject.GlLongClickListener() {
        public boolean onLongClick(GlObject object) {
            int itemIndex = ((GlBaseObject)object).mIndex;
            if (mClickable) {
                if (mOnItemLongClickListener != null) {
                    mFocused = itemIndex;
                    mOnItemLongClickListener.onItemLongClick(mThis, object.getView(), itemIndex);
                }
                setCommand(CMD_UPDATE_ITEM, itemIndex, 0, 0);
            }
            return true;
        }
    };

    /**
     * Reports hover enter and exit by item index; hover movement is consumed without action.
     */
    GlObject.GlHoverListener mListenerHover = new GlObject.GlHoverListener() {
        public boolean onHoverEnter(GlObject object, int x, int y) {
            int itemIndex = ((GlBaseObject)object).mIndex;
            if (mOnHoverListener != null) {
                mOnHoverListener.onHoverEnter(mThis, itemIndex);
            }
            return true;
        }

        public boolean onHoverMove(GlObject object, int x, int y) {
            return true;
        }

        public boolean onHoverExit(GlObject object) {
            int itemIndex = ((GlBaseObject)object).mIndex;
            if (mOnHoverListener != null) {
                mOnHoverListener.onHoverExit(mThis, itemIndex);
            }
            return true;
        }
    };
}
