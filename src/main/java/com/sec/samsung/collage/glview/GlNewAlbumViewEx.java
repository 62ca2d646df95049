/*
 * Wraps a GlPhotoView in select mode and places a new-album header object, plus a separator line
 * below it, above the photo view's album list. The header takes thumbnails dropped on it and can
 * hold keyboard focus. Adapter changes go through setCommand into onCommand, which rebinds the
 * header from adapter position 0 and forwards the other commands to the photo view. Thumbnail
 * drags reach onDrag through mListenerItemMove, and onDrag hit-tests the dragged thumb against the
 * header. onCreate assigns mDimensionUtil before initNewAlbumEx runs, and resetLayout relies on
 * that.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;

import com.sec.samsung.collage.util.DimensionUtil;

public class GlNewAlbumViewEx extends GlAbsNewAlbumView implements GlPhotoView.GlPhotoViewEventListener {
    private static final String TAG = "GlNewAlbumViewEx";
    /**
     * Stored as the header's mIndex and passed as the position in onItemClick. When mAlbumFocused
     * holds this value, the header is the selected album.
     */
    public static final int NEWALBUM_HEADER_ID = -100;
    private GlPhotoView mGlPhotoView;
    private GlNewAlbumHeaderObject mNewAlbumObject;
    public DimensionUtil mDimensionUtil;
    private GlBaseObject mGlNewAlbumSeparator;
    /**
     * Set and cleared by DPAD navigation in onKeyDown; onKeyUp reads it to decide whether ENTER
     * activates the header.
     */
    private boolean mNewAlbumHeaderFocused;

    /**
     * Vertical space taken by the header: thumbnail height + name textbox height + bottom padding
     * + top padding + divider height. It is subtracted from the album scroller's visible height
     * and used as the starting scroll offset.
     */
    private float mSetScrollY;
    /**
     * One Rect instance shared by every folder object and the photo view's arrows, so a later
     * set() on it changes the clip for all of them.
     */
    private Rect mClipRectEx = new Rect();
    /**
     * Scratch objects reused by alignBgPosition to convert the separator's space position into
     * view pixels without allocating.
     */
    private GlPos2D mViewPos = new GlPos2D();
    private GlPos mSpacePos = new GlPos();

    static final int CMD_REQ_LOAD_NEW_ALBUM_HEADER = 1000;

    public GlNewAlbumViewEx(Context context, int mimeType) {
        super(context);

        // Each thumbnail gets mListenerItemMove, so presses, moves and releases on thumbs run
        // through this view's drag logic. The field initializer has already assigned that listener
        // before this constructor body runs.
        mGlPhotoView = new GlPhotoView(mContext, mimeType, 0, 0, 0) {
            @Override
            protected GlThumbObject[] createThumbItems() {
                GlThumbObject[] glThumbSet = super.createThumbItems();
                final int length = glThumbSet.length;
                for (int i = 0; i < length; i++) {
                    GlObject obj = glThumbSet[i];
                    obj.setMoveListener(GlNewAlbumViewEx.this.mListenerItemMove);
                }
                return glThumbSet;
            }
        };

        mGlPhotoView.setAlbumDropEnabled(false);
        mGlPhotoView.setGlPhotoViewEventListener(this);
        mGlPhotoView.mMode = LIST_MODE_SELECT;
        mGlPhotoView.setExpandable(false);
    }

    @Override
    public GlAbsListView getSourceView() {
        return mGlPhotoView;
    }

    @Override
    protected void initSourceView() {
        // Copies this view's size and wide mode into the photo view, which is not attached through
        // the usual layout path.
        mGlPhotoView.mWidth = mWidth;
        mGlPhotoView.mHeight = mHeight;
        mGlPhotoView.mWideMode = mWideMode;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Calls the base resetLayout rather than this class's override, because the override uses
        // mDimensionUtil, which is only assigned on the next lines.
        super.resetLayout();

        mDimensionUtil = DimensionUtil.getInstance(mContext);
        mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());

        initNewAlbumEx();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNewAlbumObject != null) {
            mNewAlbumObject.remove();
        }
        if (mGlNewAlbumSeparator != null) {
            mGlNewAlbumSeparator.remove();
        }
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        mGlPhotoView.onSurfaceChanged(w, h);
        super.onSurfaceChanged(w, h);
    }

    @Override
    public int getAlbumFocus() {
        return mGlPhotoView.mAlbumFocused;
    }

    /**
     * Creates the separator and header on the first call only and reuses them afterwards. It
     * rebinds the header's views from adapter position 0, places the header in the album
     * scroller's first item slot one unit nearer in z, and positions its text child. It then
     * shrinks the scroller by mSetScrollY and scrolls the list down past the header.
     */
    private void initNewAlbumEx() {
        Log.d(TAG, "initNewAlbumEx enter mWideMode = " + mWideMode);

        if(mGlNewAlbumSeparator == null) {
            mGlNewAlbumSeparator = new GlBaseObject(mThis, 1, 1, GlBaseObject.GL_CANVAS_TINY);
            GlNewAlbumSeparatorView albumSeparatorView = new GlNewAlbumSeparatorView(mContext);
            mGlNewAlbumSeparator.setView(albumSeparatorView);
        }

        if (mNewAlbumObject == null) {
            mNewAlbumObject = new GlNewAlbumHeaderObject(mThis,
                    mDimensionUtil.getThumbnailViewSplitAlbumThumbnailWidthPixel(0),
                    mDimensionUtil.getThumbnailViewSplitAlbumThumbnailHeightPixel(0),
                    mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxWidthPixel(0),
                    mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeightPixel(0));
        }

        mNewAlbumObject.mIndex = NEWALBUM_HEADER_ID;
        mNewAlbumObject.setClickListener(mListenerAlbumClick);
        mNewAlbumObject.setGenericMotionListener(mGlGenericMotion.mGlGenericMotionListenerEx);
        mNewAlbumObject.setView(mAdapter.getViewExt(0,
                mNewAlbumObject.getView(),
                mGlRoot.mRootLayer, 0, mNewAlbumObject));

        GlTextObject textObj = mNewAlbumObject.mChildTextObj;
        if(textObj != null) {
            GlView view = mAdapter.getViewExt(0, textObj.getView(), mThis, 0, mNewAlbumObject.mChildTextObj);
            mNewAlbumObject.mChildTextObj.setView(view);
        }

        GlScroller albumCtrl = mGlPhotoView.getAlbumScroller();

        mNewAlbumObject.setPos(albumCtrl.mItemStartX, albumCtrl.mItemStartY, albumCtrl.mItemStartZ + 1);
        mNewAlbumObject.setSize(albumCtrl.mItemW, albumCtrl.mItemH);

        GlTextObject mTextObj = mNewAlbumObject.mChildTextObj;
        if (mTextObj != null) {
            // Text center x is the header's left edge plus the textbox x offset plus half the
            // textbox width. Example: header x 0, width 200 → left -100; offset 10 and width 80
            // give -100 + 10 + 40 = -50. Y grows upward, so the top edge is y + height/2 and the
            // offsets are subtracted.
            float obj_left = mNewAlbumObject.getX() - mNewAlbumObject.getWidth(false) / 2.0f;
            obj_left += mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxXOffset(0)
                    + mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxWidth(0) / 2.0f;
            float obj_top = mNewAlbumObject.getY() + mNewAlbumObject.getHeight(false) / 2.0f;
            obj_top -= mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxYOffset(0)
                    + mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeight(0) / 2.0f;
            float obj_z = mNewAlbumObject.getZ();

            mTextObj.setPos(obj_left, obj_top, obj_z);
            mTextObj.setSize(mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxWidth(0),
                    mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeight(0));
        }

        mSetScrollY = mDimensionUtil.getThumbnailViewNewAlbumThumbnailHeight(0)
                + mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeight(0)
                + mDimensionUtil.getThumbnailViewNewAlbumBottomPadding(0)
                + mDimensionUtil.getThumbnailViewSplitAlbumTopPadding(0)
                + mDimensionUtil.getThumbnailViewNewAlbumDividerHeight(0);

        // If the header is already the focused album, its selected state is restored; otherwise it
        // plays its appear animation.
        if(mGlPhotoView.mAlbumFocused == mNewAlbumObject.mIndex) {
            mNewAlbumObject.setSelected(true, false);
        } else {
            mNewAlbumObject.startAppearAnim();
        }

        // Scroll range is the content height (row gap × rows) minus the reduced visible height,
        // and 0 when everything fits. Example: gap 100, 10 rows → 1000; visible 600 → range 400;
        // visible 1000 or more → 0.
        albumCtrl.mScrollVisibleH -= mSetScrollY;
        if (albumCtrl.mScrollVisibleH < albumCtrl.mItemGapH * albumCtrl.mItemRowCount) {
            albumCtrl.mScrollRange = (albumCtrl.mItemGapH * albumCtrl.mItemRowCount) - (albumCtrl.mScrollVisibleH);
        } else {
            albumCtrl.mScrollRange = 0;
        }
        // Keeps fling scrolling inside the same range that was just computed.
        mGlPhotoView.mFolderFlingAnim.setRange(0, albumCtrl.mScrollRange);

        GlScrollerAnimation anim = new GlScrollerAnimation(getGlRoot(), albumCtrl);
        // Animates the album scroller to -mSetScrollY, so the first row starts below the header
        // instead of under it.
        anim.startScrollerAnimation(-mSetScrollY, true);

        setScrollBarMaxHeight(albumCtrl, mHeightSpace / 2.0f);
        alignBgPosition();
    }

    /**
     * Puts the separator just below the header. Its y is the top of the space (mHeightSpace/2)
     * minus the action bar height, top padding, thumbnail height, textbox height and bottom
     * padding. The point is converted to left-top view pixels, and folder objects and arrows are
     * clipped to a rect of height mHeight minus that pixel y.
     */
    private void alignBgPosition() {
        if(mGlNewAlbumSeparator != null) {
            GlScroller albumCtrl = mGlPhotoView.getAlbumScroller();
            float bgWidth = mDimensionUtil.getThumbnailViewSplitAlbumBackgroundWidth(0);
            float bgHeight = mDimensionUtil.getThumbnailViewNewAlbumDividerHeight(0);
            mGlNewAlbumSeparator.setSize(bgWidth, bgHeight);

            float posX = albumCtrl.mItemStartX;
            float posY = (mHeightSpace / 2.0f) - (
                    mDimensionUtil.getActionBarHeight()
                    + mDimensionUtil.getThumbnailViewNewAlbumTopPadding(0)
                    + mDimensionUtil.getThumbnailViewNewAlbumThumbnailHeight(0)
                    + mDimensionUtil.getThumbnailViewSplitAlbumNameTextboxHeight(0)
                    + mDimensionUtil.getThumbnailViewNewAlbumBottomPadding(0));
            float posZ = -getDistance() + 1;
            mGlNewAlbumSeparator.setPos(posX, posY, posZ);

            mSpacePos.set(posX, posY, posZ);
            mGlConfig.getViewPos(mViewPos, mSpacePos, GlConfig.CRIT_LEFT_TOP);
            int lPadTop = (int)mViewPos.mY;
            mClipRectEx.set(0, 0, mWidth, mHeight - lPadTop);

            for (int i = 0; i < mGlPhotoView.mGlFolderObject.length; i++) {
                GlObject obj = mGlPhotoView.mGlFolderObject[i];
                obj.setClippingEnabled(true);
                obj.mClipRect = mClipRectEx;
            }
            mGlPhotoView.setArrowClipRect(mClipRectEx);
        } else {
            Log.w(TAG, "GlNewAlbumViewEx.alignBgPosition mGlNewAlbumSeparator is null");
        }
    }

    @Override
    public void setAdapter(GlBaseAdapter adapter) {
        // Detaches the observer from the old adapter, so a replaced adapter stops posting commands
        // to this view.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterObserver(mDataSetObserver);
        }

        mAdapter = adapter;
        if (mAdapter != null) {
            // Both callbacks only post commands, and the work happens later in onCommand.
            mDataSetObserver = new GContentObserver() {
                @Override
                public void onChanged() {
                    Log.d(TAG, "CMD_REQ_LOAD_NEW_ALBUM_HEADER. Size = " + mAdapter.getCount());
                    setCommand(CMD_REQ_LOAD_NEW_ALBUM_HEADER, 0, 0, 0);
                }
                @Override
                public void onChanged(int visibleIndex, int totalCount) {
                    Log.d(TAG, "CMD_UPDATE_ITEM index = " + visibleIndex);
                    setCommand(CMD_UPDATE_ITEM, visibleIndex, 0, 0);
                }
            };
            mAdapter.registerObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onCommand(int cmd, Object p, int p1, int p2, int p3) {
        // A header reload only rebinds the header and is not forwarded. An item update rebinds the
        // header and is also forwarded, as is every other command.
        if (cmd == CMD_REQ_LOAD_NEW_ALBUM_HEADER) {
            updateNewAlbumObject();
        } else {
            // item update command
            if (cmd == CMD_UPDATE_ITEM) {
                updateNewAlbumObject();
            }

            mGlPhotoView.onCommand(cmd, p, p1, p2, p3);
        }
    }

    @Override
    public void resetLayout() {
        super.resetLayout();

        // Dimensions are recomputed before initNewAlbumEx, because the header and separator sizes
        // and paddings all come from mDimensionUtil.
        mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());
        initNewAlbumEx();
    }

    @Override
    protected boolean onMoved(int deltaX, int deltaY) {
        // While a thumbnail drag is active (mThumbDrag non-null), moves feed the drag logic;
        // otherwise normal view movement applies.
        return mGlPhotoView.mThumbDrag != null ? onDrag(deltaX, deltaY, true) : super.onMoved(deltaX, deltaY);
    }

    /**
     * Consumes every event and does nothing while the screen is locked. Otherwise the photo view
     * handles the drag first, then the header's focus is checked against the dragged thumb. A
     * release (dragging false) also stops the drag animation.
     */
    protected boolean onDrag(int x, int y, boolean dragging) {
        boolean locked = isScreenLocked();
        if (locked) return true;

        mGlPhotoView.onDrag(x, y, dragging);
        controlByDragNewAlbum(dragging);

        if (!dragging)
            mGlPhotoView.stopDragAnim(true);

        return true;
    }

    /**
     * While dragging, the header is highlighted only while the thumb's center is inside it. On
     * release the highlight is cleared, and a drop inside adds the item to the new album and sets
     * mThumbMoveTo to the header. onDrag ignores the returned flag.
     */
    private boolean controlByDragNewAlbum(boolean dragging) {
        float basePointX = mGlPhotoView.mThumbDrag.getX();
        float basePointY = mGlPhotoView.mThumbDrag.getY();

        boolean actionOnNewAlbumObject = isFocusOnNewAlbumObject(basePointX, basePointY);
        if (dragging) {
            mNewAlbumObject.setFocused(actionOnNewAlbumObject);
        } else {
            mNewAlbumObject.setFocused(false);
            if (actionOnNewAlbumObject) {
                addToNewAlbum();
                mGlPhotoView.mThumbMoveTo = mNewAlbumObject;
                return true;
            }
        }
        return actionOnNewAlbumObject;
    }

    /**
     * Y grows upward, so the top edge is y + h/2 and the bottom is top - h, and every edge counts
     * as inside. Example: header at (0,0), size 100×80 spans x -50..50 and y 40..-40, so (50, -40)
     * is a hit.
     */
    private boolean isFocusOnNewAlbumObject(float activeX, float activeY) {
        GlBaseObject obj = mNewAlbumObject;
        float width = obj.getWidth(true);
        float height = obj.getHeight(true);

        float obj_start_x = 0 + obj.getX() - (width / 2);
        float obj_end_x = obj_start_x + width;
        float obj_start_y = 0 + obj.getY() + (height / 2);
        float obj_end_y = obj_start_y - height;

        return obj_start_x <= activeX && activeX <= obj_end_x &&
                obj_start_y >= activeY && activeY >= obj_end_y;
    }

    /**
     * Reports STATUS_ITEM_ADD_TO_NEW_ALBUM to the status listener, then refreshes the header view
     * and the thumbnails so the change shows.
     */
    private void addToNewAlbum() {
        if (mOnStatusChangedListener != null)
            mOnStatusChangedListener.onStatusChange(this, GlPhotoView.STATUS_ITEM_ADD_TO_NEW_ALBUM, 0);

        updateNewAlbumObject();
        mGlPhotoView.updateThumbs();
    }

    private void updateNewAlbumObject() {
        // Skipped until the adapter, header and root all exist, for example when a command arrives
        // before initNewAlbumEx has created the header. Existing views are passed in for reuse.
        if(mAdapter != null && mNewAlbumObject != null && mGlRoot != null) {
            mNewAlbumObject.setView(mAdapter.getViewExt(0,
                    mNewAlbumObject.getView(),
                    mGlRoot.mRootLayer, 0, mNewAlbumObject));

            GlTextObject textObj = mNewAlbumObject.mChildTextObj;
            if(textObj != null) {
                GlView view = mAdapter.getViewExt(0, textObj.getView(), mThis, 0, mNewAlbumObject.mChildTextObj);
                mNewAlbumObject.mChildTextObj.setView(view);
            }

        }
    }

    /**
     * onPress ignores the touch point and calls onPressed(mWidth, 0). Move and release go to
     * onDrag while a thumb drag is active, and otherwise to this view's normal move and release
     * handling.
     */
    private GlObject.GlMoveListener mListenerItemMove = new GlObject.GlMoveListener() {
        @Override
        public boolean onPress(GlObject item, int x, int y) {
            return onPressed(mWidth, 0);
        }

        @Override
        public boolean onMove(GlObject item, int deltaX, int deltaY) {
            return mGlPhotoView.mThumbDrag != null ? onDrag(deltaX, deltaY, true) : GlNewAlbumViewEx.this.onMoved(deltaX, deltaY);
        }

        @Override
        public boolean onRelease(GlObject item, int deltaX, int deltaY, int speedX, int speedY) {

            return mGlPhotoView.mThumbDrag != null ? onDrag(deltaX, deltaY, false) : GlNewAlbumViewEx.this.onReleased(deltaX, deltaY, speedX, speedY);
        }
    };

    /**
     * Makes the header both the focused album and the selected folder object in the photo view. It
     * reports a click at NEWALBUM_HEADER_ID and requests the album switch animation.
     */
    private void switchToNewAlbum() {
        mGlPhotoView.mAlbumFocused = mNewAlbumObject.mIndex;
        mGlPhotoView.mFolderObjecSel = mNewAlbumObject;

        if (mOnItemClickListenerEx != null)
            mOnItemClickListenerEx.onItemClick(mGlPhotoView, mNewAlbumObject.getView(), NEWALBUM_HEADER_ID, 0);

        mGlPhotoView.requestAnimation(GlPhotoView.ANIM_TYPE_ALBUM, GlPhotoView.ANIM_PRECOND_THUMB, true);
    }

    /**
     * Clicks are consumed even while the screen is locked. The click listener is attached only to
     * mNewAlbumObject, so the cast relies on the header being a GlSplitObject.
     */
    private GlObject.GlClickListener mListenerAlbumClick = new GlObject.GlClickListener() {
        @Override
        public boolean onClick(GlObject item) {
            if(!GlNewAlbumViewEx.this.isScreenLocked()) {
                GlSplitObject oldObj = null;
                GlSplitObject obj = (GlSplitObject)item;
                if(mGlPhotoView != null) {
                    oldObj = mGlPhotoView.mFolderObjecSel;
                }
                // The previously selected folder is deselected first. The switch runs only if the
                // header was not already selected, so repeated clicks do not switch again.
                if(oldObj != null) {
                    oldObj.setSelected(false, true);
                }
                if (!obj.mSelected) {
                    obj.mSelected = true;
                    obj.onPressed(0, 0);
                    switchToNewAlbum();
                }
            }
            return true;
        }
    };

    @Override
    public void onAlbumSwitchStart() {
        // When the photo view starts switching to another album, the header drops its selection.
        mNewAlbumObject.setSelected(false, true);
    }

    @Override
    public void onAlbumSwitchEnd() {

    }

    @Override
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the right pane holds keyboard focus, every key goes to the photo view and the
        // header loses focus.
        if(mGlPhotoView.mKeyboardRightFocused) {
            mNewAlbumHeaderFocused = false;
            return mGlPhotoView.onKeyDown(keyCode, event);
        }

        /* Select item */
        boolean result = false;
        GlScroller albumCtrl = mGlPhotoView.getAlbumScroller();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP from the header clears its focus and returns false, leaving the key
                // unhandled.
                if (mNewAlbumHeaderFocused) {
                    mNewAlbumHeaderFocused = false;
                    break;
                }
                result = albumCtrl.moveTo(GlScroller.MOVE_UP);
                // When the scroller cannot move up (already on the top row), focus moves to the
                // header and the focus listener is told with (0, 2).
                if(!result) {
                    mNewAlbumHeaderFocused = true;
                    result = true;
                    if (mOnFocusChangedListener != null) {
                        mOnFocusChangedListener.onFocusChange(this, 0, 2);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN moves within the list if an item is focused or the header holds focus; with
                // neither, the header takes focus first.
                if(albumCtrl.mItemFocused >= 0 || mNewAlbumHeaderFocused) {
                    mNewAlbumHeaderFocused = false;
                    result = albumCtrl.moveTo(GlScroller.MOVE_DOWN, true);
                } else {
                    mNewAlbumHeaderFocused = true;
                    result = true;
                    if(mOnFocusChangedListener != null){
                        mOnFocusChangedListener.onFocusChange(this, 0, 2);
                    }
                }
                break;
            default:
                result = mGlPhotoView.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        if(mGlPhotoView.mKeyboardRightFocused) {
            return mGlPhotoView.onKeyUp(keyCode, event);
        }

        // ENTER on a focused header switches to the new album, but returns false when the header
        // is already selected. Any other case goes to the photo view.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mNewAlbumHeaderFocused && mNewAlbumObject.mSelected) {
                return false;
            } else if (mNewAlbumHeaderFocused) {
                switchToNewAlbum();
                return true;
            }
        }

        return mGlPhotoView.onKeyUp(keyCode, event);
    }

    @Override
    protected boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mGlPhotoView.onKeyLongPress(keyCode, event);
    }
    
    @Override
    public boolean onDragEvent(DragEvent event) {
        return mGlPhotoView.onDragEvent(event);
    }
}
