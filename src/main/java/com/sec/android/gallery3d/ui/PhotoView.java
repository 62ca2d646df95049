/*
 * Hosts a TileImageView plus optional face-indicator, contextual-tag and highlight overlays, each
 * laid out over the whole view, and routes their geometry through one shared PositionController
 * holding image size, view size, scale and scroll. setModel, setCurrentPhoto and every move feed
 * the current image's size to the controller through notifyImageInvalidated. Touches pass through
 * lazily built gesture and scale detectors into MyGestureListener, which either pans a zoomed
 * photo or counts a horizontal drag that becomes a move on release or fling. A move changes the
 * model's index and starts a timed slide; its offset, plus any bounce at the set's ends, shifts
 * the image bounds each frame in renderChild.
 */
package com.sec.android.gallery3d.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.sec.android.gallery3d.anim.FloatAnimation;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.controller.StartContactPickCmd;
import com.sec.samsung.collage.view.detailview.DetailViewState;
import com.sec.samsung.collage.view.detailview.IFaceTagFeature;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo page: shows the model's current photo fitted to the view, zooms and pans it with
 * gestures and keys (through its PositionController), moves to the next or previous photo with a
 * fling or a swipe when the photo is not zoomed, and carries the face indicators, contextual tags
 * and icons (video play, sound scene, 3D panorama) over the photo.
 */
public class PhotoView extends GLView {
    /**
     * Values of mTransitionMode. Only the two slide modes produce an offset in getSlideOffset;
     * TRANS_OPEN_ANIMATION just runs until getTransitionMode times it out.
     */
    public static final int TRANS_NONE = 0;
    public static final int TRANS_SLIDE_IN_RIGHT = 1;
    public static final int TRANS_SLIDE_IN_LEFT = 2;
    public static final int TRANS_OPEN_ANIMATION = 3;

    /**
     * Length in milliseconds of both a slide and a boundary bounce.
     */
    private static final long TRANSITION_TIME = 300;
    /**
     * Example: on a 1080-wide view, a drag of more than 270 px moves to another photo.
     */
    private static final float SWIPE_THRESHOLD = 0.25f; // of the view width
    /**
     * Side in pixels of the square corner areas used by the icon press tests.
     */
    private static final int ICON_SIZE = 96;
    private static final int BACKGROUND_COLOR = Color.BLACK;

    /**
     * What the view shows: its image (TileImageView.Model) and the moves in the set.
     */
    public interface Model extends TileImageView.Model {
        public void next();

        public void previous();

        public void jumpTo(int index);

        public int getCurrentIndex();

        public int getCount();

        /** Rotation in degrees of the current image. */
        public int getImageRotation();
    }

    /**
     * Gets the gestures this view does not consume itself; onLongPress is called only when
     * isLongPressFinished returns true.
     */
    public interface PhotoTapListener {
        public void onDown(MotionEvent e);

        public void onSingleTapUp(int x, int y);

        public void onLongPress();

        public boolean isLongPressFinished();

        public boolean onTwist(MotionEvent e1, MotionEvent e2, float rotation);
    }

    /**
     * A framed rectangle over the photo (a recognised text block, say); hidden until shown.
     */
    public static class HighlightRectangle extends GLView {
        private final GLPaint mPaint = new GLPaint();
        private RectF mRect;

        /**
         * Starts hidden and draws nothing until show() gives it a rectangle.
         */
        HighlightRectangle() {
            mPaint.setColor(Color.YELLOW);
            mPaint.setLineWidth(3f);
            setVisibility(INVISIBLE);
        }

        public void show(RectF rect) {
            // Copies rect, so later changes to the caller's RectF do not move the frame.
            mRect = new RectF(rect);
            setVisibility(VISIBLE);
            invalidate();
        }

        public void hide() {
            mRect = null;
            setVisibility(INVISIBLE);
            invalidate();
        }

        @Override
        protected void renderBackground(GLCanvas canvas) {
            if (mRect != null) {
                canvas.drawRect(mRect.left, mRect.top, mRect.width(), mRect.height(), mPaint);
            }
        }
    }

    private final GalleryActivity mActivity;
    private final Context mContext;
    private final boolean mUseFaceTag;
    private final PositionController mPositionController;
    /**
     * Created with the view, so it exists before any model; setModel attaches the model to it.
     */
    private final TileImageView mTileView = new TileImageView();
    private final HighlightRectangle mHighlightRectangle = new HighlightRectangle();
    /**
     * Null unless the view was built with face tags on; every face method checks for null and does
     * nothing (or returns a default) without it.
     */
    private FaceIndicatorView mFaceIndicatorView;
    /**
     * Null unless GalleryFeature enables contextual awareness.
     */
    private ContextualTagView mContextualTagView;

    private DetailViewState.Model mModel;
    private MediaSet mMediaSet;
    private MediaItem mCurrentItem;
    private Path mOpenedItem;
    private DetailViewState mDetailViewState;
    private boolean mIsCollageView;
    private IFaceTagFeature mFaceFeature;
    private ImageNoteView mImageNoteView;

    private PhotoTapListener mPhotoTapListener;
    private UserInteractionListener mUserInteractionListener;
    private View.OnGenericMotionListener mOnGenericMotionListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private final MyGestureListener mGestureListener = new MyGestureListener();

    private int mTransitionMode = TRANS_NONE;
    /**
     * uptimeMillis stamp of the current transition's start, read by getTransitionMode and
     * getSlideOffset.
     */
    private long mTransitionStart;
    private boolean mBoundaryNext;
    /**
     * Start stamp of the boundary bounce, or -1 when no bounce is running.
     */
    private long mBoundaryStart = -1;

    private boolean mScalePrepared;
    private boolean mLockTouch;
    private boolean mShowBars;
    private boolean mStatusBarCanHide = true;
    private boolean mBestShotMode;
    private boolean mAgifMode;
    private boolean mShowVideoPlayIcon;
    private boolean mShowBestShotIcon;
    private boolean mShowSoundSceneIcon;
    private boolean mShow3DPanorama;
    private boolean mShowMotionDialog;
    private boolean mFaceTagToggle;
    private FloatAnimation mRotateAnim;
    private int mAboveFilmStripHeight;
    /**
     * Position of the last touch-down. It is -1 before any touch, which keeps the sound scene
     * press test false.
     */
    private int mDownX = -1, mDownY = -1;
    private String mFaceName;
    private Intent mOcrResult;
    private boolean mBuddyPhotoSharing;

    public PhotoView(GalleryActivity activity, boolean useFaceTag) {
        mActivity = activity;
        mContext = activity.getAndroidContext();
        mUseFaceTag = useFaceTag;
        // Built first because the face and tag overlays below are handed this same controller.
        mPositionController = new PositionController(this);
        addComponent(mTileView);
        if (useFaceTag) {
            mFaceIndicatorView = new FaceIndicatorView(activity);
            mFaceIndicatorView.setPositionController(mPositionController);
            addComponent(mFaceIndicatorView);
        }
        if (GalleryFeature.mUseContextualAwareness) {
            mContextualTagView = new ContextualTagView(mContext, activity);
            mContextualTagView.setPositionController(mPositionController);
            addComponent(mContextualTagView);
        }
        addComponent(mHighlightRectangle);
    }

    // ---- the set and the model

    public void setModel(DetailViewState.Model model) {
        // The call below reads the new model's image size at once, so the controller fits the new
        // image before the next frame.
        mModel = model;
        mTileView.setModel(model);
        notifyImageInvalidated(0);
    }

    public void setMediaSet(MediaSet set) {
        mMediaSet = set;
    }

    /**
     * Starts the open transition, which adds no slide offset and ends once getTransitionMode sees
     * TRANSITION_TIME pass.
     */
    public void setOpenedItem(Path itemPath) {
        mOpenedItem = itemPath;
        mTransitionMode = TRANS_OPEN_ANIMATION;
        mTransitionStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void setCollageViewState(boolean isCollageView, DetailViewState state) {
        mIsCollageView = isCollageView;
        mDetailViewState = state;
    }

    /**
     * The image at offset (0 the current one) changed: its size is taken again and, for the
     * current one, the photo is shown whole.
     */
    public void notifyImageInvalidated(int offset) {
        // Only offset 0 is handled; other offsets are ignored, as is any call before setModel.
        if (offset != 0 || mModel == null) return;
        int w = mModel.getImageWidth();
        int h = mModel.getImageHeight();
        // A rotation of 90 or 270 swaps width and height. Example: a 4000x3000 image rotated 90 is
        // sized 3000x4000. -90 also swaps, since -90 % 180 is -90, not 0.
        if (mModel.getImageRotation() % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        mPositionController.setImageSize(w, h);
        mTileView.notifyModelInvalidated();
        invalidate();
    }

    public void setCurrentPhoto(MediaItem item, boolean notify) {
        mCurrentItem = item;
        // The overlay gets the item before the size refresh below.
        if (mFaceIndicatorView != null) mFaceIndicatorView.setPhoto(item, notify);
        notifyImageInvalidated(0);
    }

    public void setCurrentPhotoForCA(MediaItem item, boolean isActionBarShown) {
        if (mContextualTagView != null) {
            mContextualTagView.setContextualTagView(item, isActionBarShown, mBuddyPhotoSharing);
        }
    }

    // ---- moving in the set

    public boolean nextImage() {
        return move(true);
    }

    public boolean previousImage() {
        return move(false);
    }

    /**
     * Zoom is reset before moving so the next photo starts fitted; at an end of the set the bounce
     * plays in the direction of the attempted move.
     */
    public void nextImageForAirMotion() {
        mPositionController.resetToFullView();
        if (!nextImage()) showBoundaryEffect(true);
    }

    public void previousImageForAirMotion() {
        mPositionController.resetToFullView();
        if (!previousImage()) showBoundaryEffect(false);
    }

    private boolean move(boolean next) {
        // Bounds check: next fails at the last index and previous at index 0. Example: with count
        // 5, next from index 4 and previous from index 0 both return false and change nothing.
        if (mModel == null || mModel.getCount() == 0) return false;
        int index = mModel.getCurrentIndex();
        if (next ? index + 1 >= mModel.getCount() : index <= 0) return false;
        if (next) {
            mModel.next();
        } else {
            mModel.previous();
        }
        // The model moves before startTransition, whose notifyImageInvalidated then sizes the new
        // current image.
        startTransition(next ? TRANS_SLIDE_IN_RIGHT : TRANS_SLIDE_IN_LEFT);
        return true;
    }

    /**
     * Shows the photo at index of the set; false when it is out of the set or already shown.
     */
    public boolean jumpTo(int index) {
        // Rejects out-of-range indexes and the current one, so a no-op jump starts no transition.
        if (mModel == null || index < 0 || index >= mModel.getCount() || index == mModel.getCurrentIndex()) {
            return false;
        }
        // The direction is read before jumpTo, because the current index changes afterwards.
        boolean forward = index > mModel.getCurrentIndex();
        mModel.jumpTo(index);
        startTransition(forward ? TRANS_SLIDE_IN_RIGHT : TRANS_SLIDE_IN_LEFT);
        return true;
    }

    private void startTransition(int mode) {
        mTransitionMode = mode;
        mTransitionStart = SystemClock.uptimeMillis();
        // Sliding stays on until getTransitionMode sees TRANSITION_TIME elapse or onBackPressed
        // cancels it.
        mPositionController.setSliding(true);
        notifyImageInvalidated(0);
    }

    /**
     * The slide or open animation running now, TRANS_NONE when none.
     */
    public int getTransitionMode() {
        // The transition ends lazily: the mode resets only when this is called after
        // TRANSITION_TIME. getSlideOffset calls it each time the tile view is drawn.
        if (mTransitionMode != TRANS_NONE && SystemClock.uptimeMillis() - mTransitionStart >= TRANSITION_TIME) {
            mTransitionMode = TRANS_NONE;
            mPositionController.setSliding(false);
        }
        return mTransitionMode;
    }

    /**
     * The photo bounces at the first (next false) or last (next true) photo of the set.
     */
    public void showBoundaryEffect(boolean next) {
        // next true pushes the photo left (negative offset) and false pushes it right; the amount
        // is computed in getSlideOffset.
        mBoundaryNext = next;
        mBoundaryStart = SystemClock.uptimeMillis();
        invalidate();
    }

    // ---- position and scale

    public PositionController getPositionController() {
        return mPositionController;
    }

    public float getCurrentScale() {
        return mPositionController.getCurrentScale();
    }

    public float getScaleMin() {
        return mPositionController.getScaleMin();
    }

    public void setScalePrepared(boolean prepared) {
        mScalePrepared = prepared;
    }

    /**
     * Zoom keys: scales by scale around the view's centre, starting a scale if none runs.
     */
    public void startScale(float scale) {
        // Ignored until setScalePrepared(true); each call multiplies the scale by the given factor
        // around the view's centre.
        if (!mScalePrepared) return;
        mPositionController.scaleBy(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void endScale() {
        // Guarded so that pause can call this whether or not a scale is running.
        if (mPositionController.isInScale()) mPositionController.endScale();
    }

    public void resetToFullView() {
        mPositionController.resetToFullView();
    }

    public void resetToFullViewNoAnimation() {
        mPositionController.resetToFullViewNoAnimation();
    }

    public void setAboveFilmStripHeight(int height) {
        mAboveFilmStripHeight = height;
        if (mFaceIndicatorView != null) mFaceIndicatorView.setAboveFilmStripHeight(height);
    }

    public void setScreenSize(int width, int height) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.setScreenSize(width, height);
    }

    /**
     * Requests a new layout pass, after which onLayout passes the new size to the children and the
     * controller.
     */
    public void onMWLayoutChanged() {
        requestLayout();
        invalidate();
    }

    public void onConfigurationChanged(Configuration config) {
        if (mContextualTagView != null) mContextualTagView.onConfigurationChanged(config);
        // A configuration change refits the photo at once, without animation.
        mPositionController.resetToFullViewNoAnimation();
    }

    // ---- layout, drawing and input

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child fills the whole view, and the controller gets the same size.
        int w = right - left;
        int h = bottom - top;
        mTileView.layout(0, 0, w, h);
        mHighlightRectangle.layout(0, 0, w, h);
        if (mFaceIndicatorView != null) mFaceIndicatorView.layout(0, 0, w, h);
        if (mContextualTagView != null) mContextualTagView.layout(0, 0, w, h);
        mPositionController.setViewSize(w, h);
    }

    @Override
    protected void renderBackground(GLCanvas canvas) {
        // The black fill also shows in the gap a slide or bounce leaves beside the photo.
        canvas.fillRect(0, 0, getWidth(), getHeight(), BACKGROUND_COLOR);
    }

    @Override
    protected void renderChild(GLCanvas canvas, GLView component) {
        // The tile view is drawn here at the controller's image bounds shifted by the slide
        // offset, instead of through the default child rendering.
        if (component == mTileView) {
            // the back of the photo shows while the image note flips past edge-on
            if (mRotateAnim != null && mRotateAnim.get() >= 90) return;
            RectF bounds = mPositionController.getImageBounds();
            // Only x shifts, because slides and bounces are horizontal.
            bounds.offset(getSlideOffset(), 0);
            // The face overlay gets the shifted bounds, so its markers move with the sliding
            // photo.
            if (mFaceIndicatorView != null) mFaceIndicatorView.setImageBounds(bounds);
            mTileView.drawImage(canvas, bounds);
            // In AGIF mode each frame asks the model to advance playback and schedules another
            // frame, so drawing keeps looping until resetAgifMode(false).
            if (mAgifMode && mModel != null) {
                mModel.onAgifPlayRequests();
                invalidate();
            }
            return;
        }
        // Overlays use the default child rendering.
        super.renderChild(canvas, component);
    }

    /**
     * Returns the sum of two horizontal offsets. The slide starts a full width away and moves
     * linearly to 0; 150 ms into a slide-in-right on a 1000-wide view it gives (1 - 0.5) * 1000 =
     * 500. The bounce is a half sine that peaks at width/20; at 150 ms on a 1000-wide view it is
     * 50, made negative for next. Each active part requests another frame.
     */
    private float getSlideOffset() {
        float offset = 0;
        // This call also ends a slide whose time is up, so progress below normally stays under 1.
        int mode = getTransitionMode();
        if (mode == TRANS_SLIDE_IN_RIGHT || mode == TRANS_SLIDE_IN_LEFT) {
            float progress = (SystemClock.uptimeMillis() - mTransitionStart) / (float) TRANSITION_TIME;
            offset = (1f - progress) * getWidth() * (mode == TRANS_SLIDE_IN_RIGHT ? 1 : -1);
            invalidate();
        }
        if (mBoundaryStart >= 0) {
            float progress = (SystemClock.uptimeMillis() - mBoundaryStart) / (float) TRANSITION_TIME;
            // The bounce clears itself on the first frame past its time and adds nothing on that
            // frame.
            if (progress >= 1f) {
                mBoundaryStart = -1;
            } else {
                offset += (float) Math.sin(progress * Math.PI) * getWidth() / 20f * (mBoundaryNext ? -1 : 1);
                invalidate();
            }
        }
        return offset;
    }

    public GestureDetector.SimpleOnGestureListener getGestureListener() {
        return mGestureListener;
    }

    public void setLockTouchState(boolean lock) {
        mLockTouch = lock;
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // While touch is locked the detectors see no events, and the view returns false; otherwise
        // it returns true for every event, so it keeps getting the rest of the gesture.
        if (mLockTouch) return false;
        if (mGestureDetector == null) {
            // The detectors are built on the first touch. The gesture detector gets a main-looper
            // handler for its delayed callbacks, such as long press.
            mGestureDetector = new GestureDetector(mContext, mGestureListener, new Handler(Looper.getMainLooper()));
            mScaleDetector = new ScaleGestureDetector(mContext, mGestureListener);
        }
        // Pinch events reach the scale detector only after setScalePrepared(true).
        if (mScalePrepared) mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On release or cancel, an unzoomed drag is finished here, after the detector has run: the
        // scroll ends and swipeIfDraggedFar decides whether to move.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mPositionController.isScrolling()) {
                mPositionController.endScroll();
                swipeIfDraggedFar();
            }
            // Pairs with onUserInteractionBegin in onDown.
            if (mUserInteractionListener != null) mUserInteractionListener.onUserInteractionEnd();
        }
        return true;
    }

    /**
     * Horizontal drag since onDown, positive to the right. onScroll adds to it only when the photo
     * is not zoomed, and it is reset after every swipe decision.
     */
    private float mDragX;

    private void swipeIfDraggedFar() {
        // Acts only at minimal scale. Example: on a view 1000 wide, mDragX of -300 passes -250 and
        // moves to the next photo (or bounces at the end), while +200 does nothing.
        if (!mPositionController.isAtMinimalScale()) return;
        if (mDragX < -getWidth() * SWIPE_THRESHOLD) {
            if (!nextImage()) showBoundaryEffect(true);
        } else if (mDragX > getWidth() * SWIPE_THRESHOLD) {
            if (!previousImage()) showBoundaryEffect(false);
        }
        // Cleared whether or not a move happened, so the next drag starts from zero.
        mDragX = 0;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events first go to the listener, with the activity's decor view as the source
        // view; they reach the default dispatch only when the listener does not consume them.
        if (mOnGenericMotionListener != null && mActivity instanceof Activity) {
            View root = ((Activity) mActivity).getWindow().getDecorView();
            if (mOnGenericMotionListener.onGenericMotion(root, event)) return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down move focus in the face popup and enter clicks it. Without a face overlay,
        // and for every other key, the key is not consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mFaceIndicatorView != null) return mFaceIndicatorView.movePopupFocus(false);
                return false;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mFaceIndicatorView != null) return mFaceIndicatorView.movePopupFocus(true);
                return false;
            case KeyEvent.KEYCODE_ENTER:
                if (mFaceIndicatorView != null) return mFaceIndicatorView.clickPopupFocus();
                return false;
            default:
                return false;
        }
    }

    public void onTwist(MotionEvent e1, MotionEvent e2, float rotation) {
        if (mPhotoTapListener != null) mPhotoTapListener.onTwist(e1, e2, rotation);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stores the down position for the icon press tests and resets the drag count for the
            // new gesture.
            mDownX = (int) e.getX();
            mDownY = (int) e.getY();
            mDragX = 0;
            if (mUserInteractionListener != null) mUserInteractionListener.onUserInteractionBegin();
            if (mPhotoTapListener != null) mPhotoTapListener.onDown(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            // With face tags toggled on, a tap handled by the face overlay is not passed on to the
            // tap listener.
            if (mFaceIndicatorView != null && mFaceTagToggle && mFaceIndicatorView.singleTapUp(x, y)) return true;
            if (mPhotoTapListener != null) mPhotoTapListener.onSingleTapUp(x, y);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mPhotoTapListener != null && mPhotoTapListener.isLongPressFinished()) {
                mPhotoTapListener.onLongPress();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // Scroll events during a pinch are consumed without panning.
            if (mPositionController.isInScale()) return true;
            if (mPositionController.isAtMinimalScale()) {
                // not zoomed: a horizontal drag leads to the next or previous photo
                mDragX -= dx;
                if (!mPositionController.isScrolling()) mPositionController.startScroll();
            } else {
                // Zoomed: the photo pans with the finger, hence the negated distances.
                mPositionController.scrollBy(-dx, -dy);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // Flings are taken only when the photo is not zoomed and the fling is mostly
            // horizontal; otherwise the method returns false.
            if (!mPositionController.isAtMinimalScale() || Math.abs(vx) < Math.abs(vy)) return false;
            // The scroll is ended and the drag count zeroed before moving, so the ACTION_UP
            // handling in onTouch, which runs after the detector, finds no drag and does not swipe
            // a second time.
            mPositionController.endScroll();
            mDragX = 0;
            // A leftward fling (vx < 0) goes to the next photo and a rightward one to the
            // previous. At an end of the set the bounce plays instead.
            boolean moved = vx < 0 ? nextImage() : previousImage();
            if (!moved) showBoundaryEffect(vx < 0);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!mScalePrepared) return false;
            // Double tap toggles: at minimal scale it zooms to twice the minimum scale at the tap
            // point; otherwise it returns to the fitted view.
            if (mPositionController.isAtMinimalScale()) {
                mPositionController.zoomIn(e.getX(), e.getY(), mPositionController.getScaleMin() * 2f);
            } else {
                mPositionController.resetToFullView();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch is bracketed by beginScale and endScale on the controller, and scaleBy
            // applies each step's factor around the current focus.
            mPositionController.beginScale(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mPositionController.scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mPositionController.endScale();
        }
    }

    public void setPhotoTapListener(PhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUserInteractionListener = listener;
    }

    public void setOnGenericMotionListener(View.OnGenericMotionListener listener) {
        mOnGenericMotionListener = listener;
    }

    // ---- icons and bars

    public void setShowBarState(boolean show) {
        mShowBars = show;
        if (mContextualTagView != null) mContextualTagView.setShowBarState(show);
    }

    public void setStatusBarCanHide(boolean canHide) {
        mStatusBarCanHide = canHide;
    }

    public void isBestShotMode(boolean bestShotMode) {
        mBestShotMode = bestShotMode;
    }

    public void showVideoPlayIcon(boolean show) {
        mShowVideoPlayIcon = show;
        invalidate();
    }

    public void showBestShotIcon(boolean show) {
        mShowBestShotIcon = show;
        invalidate();
    }

    public void showMotionDialog(boolean show) {
        mShowMotionDialog = show;
    }

    public void showSoundSceneIcon(boolean show) {
        mShowSoundSceneIcon = show;
        invalidate();
    }

    public boolean isShowSoundSceneIcon() {
        return mShowSoundSceneIcon;
    }

    /** The last touch went down on the sound scene icon (bottom left). */
    public boolean isSoundSceneIconPressed() {
        // Tests the bottom-left square of side ICON_SIZE. Example: on a view 1920 high, a down at
        // (50, 1850) hits, since 50 < 96 and 1850 >= 1824.
        return mShowSoundSceneIcon && mDownX >= 0 && mDownX < ICON_SIZE && mDownY >= getHeight() - ICON_SIZE;
    }

    public void show3DPanorama(boolean show) {
        mShow3DPanorama = show;
        invalidate();
    }

    /** The last touch went down on the 3D panorama icon (bottom right). */
    public boolean is3DPanoramaIconPressed() {
        // Tests the bottom-right square against the view's current size, not its size at the time
        // of the touch.
        return mShow3DPanorama && mDownX >= getWidth() - ICON_SIZE && mDownY >= getHeight() - ICON_SIZE;
    }

    public void resetAgifMode(boolean agifMode) {
        mAgifMode = agifMode;
        // Turning AGIF mode on starts the per-frame loop in renderChild through this redraw.
        invalidate();
    }

    public void setRotateAnim(FloatAnimation animation) {
        mRotateAnim = animation;
        // Redraws so renderChild can skip the photo once the animation's value reaches 90.
        invalidate();
    }

    public void setImageNoteView(ImageNoteView view) {
        mImageNoteView = view;
    }

    public HighlightRectangle getHighlightRectangle() {
        return mHighlightRectangle;
    }

    public void onOCRRecognizeComplete(Intent data) {
        mOcrResult = data;
        // The rectangle comes from the "rect" extra. The intent is stored even when it has no
        // rectangle, and in that case the frame is left as it was.
        RectF rect = data != null ? (RectF) data.getParcelableExtra("rect") : null;
        if (rect != null) mHighlightRectangle.show(rect);
    }

    public void removeOcrPopup() {
        mOcrResult = null;
        mHighlightRectangle.hide();
    }

    public void deletePopup() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.hidePopupMenu();
    }

    public void onBackPressed() {
        deletePopup();
        mHighlightRectangle.hide();
        // Back cancels a running slide at once, without waiting for TRANSITION_TIME.
        mTransitionMode = TRANS_NONE;
        mPositionController.setSliding(false);
    }

    public void pause() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.pause();
        if (mContextualTagView != null) mContextualTagView.pause();
        // Textures are freed here; resume only asks the tile view to refresh from the model rather
        // than restoring them.
        mTileView.freeTextures();
        // Any drag or pinch in progress is closed so that none stays open across the pause.
        mPositionController.endScroll();
        endScale();
    }

    public void resume() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.resume();
        mTileView.notifyModelInvalidated();
    }

    // ---- face tags (carried by the FaceIndicatorView when face tags are on)

    public void setFaceFeature(IFaceTagFeature feature) {
        mFaceFeature = feature;
    }

    public void setFaceName(String name) {
        mFaceName = name;
    }

    public void setFaceTagToggle(boolean toggle) {
        mFaceTagToggle = toggle;
        if (mFaceIndicatorView != null) mFaceIndicatorView.setFaceTagToggle(toggle);
    }

    public void showFaceIndicatorView() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.show();
    }

    public void hideFaceIndicatorView() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.hide();
    }

    public void onLoadImageFinished() {
        // Sends the current item again, with notify true, once its image has loaded; before
        // setCurrentPhoto has run, this does nothing.
        if (mFaceIndicatorView != null && mCurrentItem != null) mFaceIndicatorView.setPhoto(mCurrentItem, true);
    }

    public void onUpdatemageStarted() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.resetView();
    }

    public void showContactPopupView() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.showContactPopupView();
    }

    public void hideContactPopupView() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.hideContactPopupView();
    }

    public void removeContactPopupView() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.removeContactPopupView();
    }

    public void assignName(StartContactPickCmd.ContactPickCmdType type) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.assignName(type);
    }

    public String getAssignedName() {
        // Without the face overlay, these getters return null, -1 or false.
        return mFaceIndicatorView != null ? mFaceIndicatorView.getAssignedName() : null;
    }

    public void setAssignedName(String name, String key) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.setAssignedName(name, key);
    }

    public String getMediaSetKey() {
        return mFaceIndicatorView != null ? mFaceIndicatorView.getMediaSetKey() : null;
    }

    public void setCurMediaSetKey(String key, String name) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.setCurMediaSetKey(key, name);
    }

    public void nameChanged(boolean changed) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.nameChanged(changed);
    }

    public void clearCurFace() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.clearCurFace();
    }

    public int getCurFaceId() {
        return mFaceIndicatorView != null ? mFaceIndicatorView.getCurFaceId() : -1;
    }

    public boolean isCurFaceExistName() {
        return mFaceIndicatorView != null && mFaceIndicatorView.isCurFaceExistName();
    }

    public String getCurContactLookupKey() {
        return mFaceIndicatorView != null ? mFaceIndicatorView.getCurContactLookupKey() : null;
    }

    public void setCurContactLookupKey(String key) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.setCurContactLookupKey(key);
    }

    public RectF getScaledFaceRectForCrop() {
        return mFaceIndicatorView != null ? mFaceIndicatorView.getScaledFaceRectForCrop() : null;
    }

    public int setManualFace(Uri uri) {
        return mFaceIndicatorView != null ? mFaceIndicatorView.setManualFace(uri) : -1;
    }

    public void setUnnamedCandidates(int faceId, int[] candidates) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.setUnnamedCandidates(faceId, candidates);
    }

    public void lockNotify() {
        if (mFaceIndicatorView != null) mFaceIndicatorView.lockNotify();
    }

    public void setBuddyPhotoSharing(boolean sharing, boolean fromCamera) {
        // Kept here as well because setCurrentPhotoForCA passes it to the contextual tag view.
        mBuddyPhotoSharing = sharing;
        if (mFaceIndicatorView != null) mFaceIndicatorView.setBuddyPhotoSharing(sharing, fromCamera);
    }

    public void setChannelClickListener(FaceIndicatorView.BPSChannelClickListener listener) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.setChannelClickedListener(listener);
    }

    public void getReceiverInfos(ArrayList<FaceIndicatorView.BPSReceiverInfo> receiverInfos) {
        if (mFaceIndicatorView != null) mFaceIndicatorView.getReceiverInfos(receiverInfos);
    }

    // ---- collages and their files

    /**
     * True when the photo shown is the collage source file sourcePath itself.
     */
    public boolean checkCollageSourceExistance(String currentPath, String sourcePath) {
        if (currentPath == null || sourcePath == null) return false;
        // Compares absolute paths, so relative and absolute spellings of one path match; ".."
        // segments and links are not resolved.
        return new File(currentPath).getAbsolutePath().equals(new File(sourcePath).getAbsolutePath());
    }

    /**
     * Index of sourcePath in paths, -1 when it is not there.
     */
    public int getCollageSourceIndex(String sourcePath, ArrayList<String> paths) {
        if (sourcePath == null || paths == null) return -1;
        // The target is made absolute once; null entries are skipped, and the first match wins
        // when paths holds duplicates.
        String wanted = new File(sourcePath).getAbsolutePath();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i) != null && new File(paths.get(i)).getAbsolutePath().equals(wanted)) return i;
        }
        return -1;
    }

    /**
     * Opens the collage at filePath in the collage editor (the multi-grid collage maker's action);
     * the result comes back as DetailViewState.REQUEST_COLLAGE_EDIT.
     */
    public static void editCollageImage(Context context, String filePath) {
        Intent intent = new Intent("com.sec.android.mimage.photoretouching.multigrid");
        // The URI is null when the file is neither indexed nor present on disk.
        intent.setDataAndType(getImageContentUri(context, new File(filePath)), "image/*");
        // From an activity, the editor's result returns to that activity. From any other context
        // the editor is started in a new task, as Android requires outside an activity, and no
        // result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, DetailViewState.REQUEST_COLLAGE_EDIT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The MediaStore URI of the image file; the file is indexed first when it is not yet.
     */
    public static Uri getImageContentUri(Context context, File file) {
        String path = file.getAbsolutePath();
        // An existing row is looked up first, so an indexed file is not inserted twice.
        long id = getImageOrignalID(context.getContentResolver(), path);
        if (id >= 0) {
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // A file that does not exist is never inserted, and the result is null.
        if (!file.exists()) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // Inserts a row holding only the path; insert returns the new row's URI, or null when the
        // provider refuses.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The MediaStore id of the image file at path, -1 when it is not indexed.
     */
    public static long getImageOrignalID(ContentResolver resolver, String path) {
        Cursor cursor = null;
        try {
            // Matches the stored DATA path exactly, passed as a selection argument; when several
            // rows match, the first row's id is returned.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[] {path}, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
        } catch (RuntimeException e) {
            // no media provider
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) cursor.close();
        }
        return -1;
    }
}
