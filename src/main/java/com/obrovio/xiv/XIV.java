/*
 * Per-viewer coordinator for the photo view. It owns the tile, bitmap, buffer, animation,
 * rotation, sliding-speed and large-thumbnail managers, and links them to the current PhotoView
 * and PhotoDataAdapter. Touch, scale and animation callbacks record flags and uptime timestamps.
 * isAnimating, isZooming and needToWaitForAnimation read these values to decide whether tile
 * decoding should hold off. setPhotoView must come before use, because it sets up the reuse
 * containers that unsetPhotoView frees.
 */
package com.obrovio.xiv;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.app.PhotoDataAdapter;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.ui.PhotoView;

public class XIV {
    
    private static final String TAG = "XIV";
    private static final boolean DEBUG = false;
    
    private static final int NO_SELECTED = -1;

    private GalleryApp mActivity = null;
    private PhotoView mPhotoView = null;
    private PhotoDataAdapter mPhotoDataAdapter = null;
    private boolean mMultiViewState = false;

    /**
     * Static, so the flag is shared by every XIV instance, while mLastAnimationTime is kept per
     * instance.
     */
    private static boolean mIsAnimating = false;
    private long mLastAnimationTime = 0;

    /**
     * Static and shared across instances; written when a zoom animation starts and read by
     * isZooming.
     */
    private static long mLastZoomingTime = 0;
    
    /** A boolean membership that indicates if the finger is touched on the screen of device */
    private boolean mIsTouched = false;
    /** A boolean membership that indicates if the finger is moved with touched */
    private boolean mIsTracking = false;
    /** A boolean membership that indicates the view is scaling */
    private boolean mIsScaling = false;
    /** cache, if it is needed */
    private float mStartScale = 0;
    
    /** the selected slot position */
    private int mSelectedSlotIndex = NO_SELECTED;
    
    /**
     * the structure to hold the defined values
     */
    XIVDefinedValues mDefinedValues;
    /**
     * the structure to manage tiles
     */
    XIVTileManager mTileManager;
    /**
     * the animation manager
     */
    XIVAnimationManager mAnimationManager;
    /**
     * the bitmap reuse manager
     */
    XIVBitmapReuseManager mBitmapReuseManager;
    /**
     * the buffer reuse manager
     */
    XIVBufferReuseManager mBufferReuseManager;
    /**
     * image rotation animation manager
     */
    XIVImageRotationAnimationManager mImageRotationAnimationManager;
    /**
     * the sliding speed manager
     */
    XIVSlidingSpeedManager mSlidingSpeedManager;
    /**
     * the large thumbnail manager
     */
    XIVLargeThumbnailManager mLargeThumbnailManager;
    
    /**
     * The sliding-speed and large-thumbnail managers receive this XIV, so they are created after
     * the other managers are in place.
     */
    public final static XIV create() {
        XIV xiv = new XIV();
        xiv.mTileManager = XIVTileManager.create();
        xiv.mDefinedValues = XIVDefinedValues.create();
        xiv.mAnimationManager = XIVAnimationManager.create();
        xiv.mBitmapReuseManager = XIVBitmapReuseManager.create();
        xiv.mBufferReuseManager = XIVBufferReuseManager.create();
        xiv.mImageRotationAnimationManager = XIVImageRotationAnimationManager.create();
        xiv.mSlidingSpeedManager = XIVSlidingSpeedManager.create(xiv);
        xiv.mLargeThumbnailManager = XIVLargeThumbnailManager.create(xiv);
        return xiv;
    }
    
    private XIV() {
        
    }
    public XIVTileManager getTileManager() {
        return mTileManager;
    }

    public XIVDefinedValues getDefinedValues() {
        return mDefinedValues;
    }
    public XIVAnimationManager getAnimationManager() {
        return mAnimationManager;
    }
    public XIVBitmapReuseManager getBitmapReuseManager() {
        return mBitmapReuseManager;
    }
    public XIVBufferReuseManager getBufferReuseManager() {
        return mBufferReuseManager;
    }
    public XIVImageRotationAnimationManager getImageRotationAnimationManager() {
        return mImageRotationAnimationManager; 
    }
    public XIVSlidingSpeedManager getSlidingSpeedManager() {
        return mSlidingSpeedManager;
    }
    public XIVLargeThumbnailManager getLargeThumbnailManager() {
        return mLargeThumbnailManager;
    }
    public void setGalleryApp(GalleryApp activity) {
        mActivity = activity;
    }

    public GalleryApp getGalleryApp() {
        return mActivity;
    }
    
    public void setPhotoView(PhotoView photoView) {
        mPhotoView = photoView;
        // Resets decoding-time bookkeeping and the shared animation flag, then allocates the
        // buffer and bitmap containers for the new view.
        mTileManager.resetTimeSumOfDecodingTiles();
        mIsAnimating = false;
        mBufferReuseManager.initBufferContainers();
        mBitmapReuseManager.initBitmapContainer();
    }
    public void unsetPhotoView() {
        mBufferReuseManager.freeBufferContainers();
        mBitmapReuseManager.freeBitmapContainer();
        if (mPhotoView != null) {
            // Clears the view under its own lock so that a thread holding that lock finishes
            // before the field goes null.
            synchronized(mPhotoView) {
                mPhotoView = null;    
            }
        }
        mLargeThumbnailManager.releaseAll();
        // Releases the tile manager's decoder last, after containers and large thumbnails are
        // freed.
        mTileManager.freeQrd();
    }
    public void setPhotoDataAdapter(PhotoDataAdapter photoDataAdapter) {
        mPhotoDataAdapter = photoDataAdapter;
    }
    public PhotoDataAdapter getPhotoDataAdapter() {
        return mPhotoDataAdapter;
    }
    
    public void unsetPhotoDataAdapter() {
        if (mPhotoDataAdapter != null) {
            synchronized(mPhotoDataAdapter) {
                mPhotoDataAdapter = null;   
            }
        }
    }
    
    public void setMultiViewState(boolean use) {
        mMultiViewState = use;
    }
    
    public boolean isMultiViewState() {
        return mMultiViewState;
    }

    public int getCurrentPhotoIndex() {
        // Stays -1 when no adapter is attached.
        int currentIndex = -1;
        if (mPhotoDataAdapter != null) {
            synchronized(mPhotoDataAdapter) {
                currentIndex = mPhotoDataAdapter.getCurrentIndex();
            }
        }
        return currentIndex;
    }
    
    /**
     * 
     * @return if it is on the photo view, return true.
     */
    public final boolean onPhotoView() {
        return mPhotoView != null;
    }
    
    public void checkAnimation(int mode, boolean start) {
        switch (mode) {
        case XIVAnimationManager.ANIM_KIND_SNAPBACK:
        case XIVAnimationManager.ANIM_KIND_SLIDE:
        case XIVAnimationManager.ANIM_KIND_FLYING:
            checkAnimation(start);
            break;
        // Besides the shared start/stop tracking, a zoom start stamps mLastZoomingTime for
        // isZooming. Modes not listed are ignored.
        case XIVAnimationManager.ANIM_KIND_ZOOM:
            // zooming animation: remember when it started
            if (start) {
                mLastZoomingTime = SystemClock.uptimeMillis();
            }
            checkAnimation(start);
            break;
        }
    }
    
    public void checkAnimation(boolean start) {
        // Only acts on a change of state. Ending an animation stamps mLastAnimationTime, which
        // begins the grace window read by isAnimating.
        if (mIsAnimating != start) {
            mIsAnimating = start;
            if (start == false) {
                mLastAnimationTime = SystemClock.uptimeMillis();
            }
        }
    }
    
    public boolean isAnimating(int thresholdTime) {
        long elapsedTimeFromLastAnimation = SystemClock.uptimeMillis() - mLastAnimationTime;
        // Also true for thresholdTime ms after the last animation ended. With a threshold of 300
        // and an end 120 ms ago, this returns true.
        if (mIsAnimating || elapsedTimeFromLastAnimation < thresholdTime) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isZooming(int thresholdTime) {
        long elapsedTimeFromLastZooming = SystemClock.uptimeMillis() - mLastZoomingTime;
        if (elapsedTimeFromLastZooming < thresholdTime) {
            return true;
        }
        return false;
    }
    
    /**
     * Pretends an animation just ended, so isAnimating(threshold) returns true for the next
     * threshold window. It has no effect without a photo view.
     */
    public void stopDecodingForDelayTime() {
        if (mPhotoView != null) {
            mLastAnimationTime = SystemClock.uptimeMillis();
        }
    }
    
    public boolean needToWaitForAnimation(int thresholdTime) {
        boolean ret = false;
        if (XIVConfig.XIV_STOP_RD_WHILE_ZOOMING) {
            if (isAnimating(thresholdTime) || isTouched()) {
                ret = true;
            }
        } else {
            // With XIV_STOP_RD_WHILE_ZOOMING off, a zoomed-in view never waits, even while touched
            // or animating.
            if (isZoomState()) {
                ret = false;
            } else if (isAnimating(thresholdTime) || isTouched()) {
                ret = true;
            }
        }
        return ret;
    }
    
    public MediaItem getItemFromIndex(int index) {
        PhotoDataAdapter pda = getPhotoDataAdapter();
        return pda != null ? pda.getItemFromIndex(index) : null;
    }
    /**
     * If the current scale is not almost equal to the minimum scale, it is zoomed in.
     */
    public boolean isZoomState() {
        boolean ret = false;
        // Copied to a local so that a concurrent unsetPhotoView cannot null the field between the
        // check and the lock.
        PhotoView photoView = mPhotoView;
        if (photoView != null) {
            synchronized(photoView) {
                ret = XIVUtils.isAlmostEquals(photoView.getCurrentScale(), photoView.getScaleMin()) ?  false : true;
            }
        }
        return ret;
    }
    /**
     * return the min scale.
     */
    public float getMinScale() {
        // Returns 0 when no photo view is attached.
        return (mPhotoView != null) ? mPhotoView.getScaleMin() : 0;
    }
    
    public void processTouchEvent(int eventType){ 
        switch(eventType) {
        case MotionEvent.ACTION_DOWN:
            mIsTouched = true;
            stopDecodingForDelayTime();
            break;
        case MotionEvent.ACTION_MOVE:
            mIsTouched = true;
            mIsTracking = true;
            stopDecodingForDelayTime();
            break;
        case MotionEvent.ACTION_UP:
            if (mIsTracking) {
                // Decoding-time bookkeeping restarts only after a drag, not after a plain tap.
                mTileManager.resetTimeSumOfDecodingTiles();
            }
            mIsTouched = false;
            mIsTracking = false;
            // Other action types, such as cancel, leave the touch flags unchanged.
            break;
        }
     } 
    
    public void onDoubleTapZoomBegin() {
        
    }
    
    public void onDoubleTapZoomEnd() {
        
    }
    
    public void onScaleBegin(float scale) {
        mStartScale = scale;
        mIsScaling = true;
    }

    /**
     * Each scale step pushes back decoding by restarting the delay window.
     */
    public void onScale(float scale) {
        stopDecodingForDelayTime();
    }
    
    public void onScaleEnd() {
        mIsScaling = false;
    }

    public boolean isTouched() {
        return mIsTouched;
    }
    
    public boolean isTracking() {
        return mIsTracking;
    }
    public boolean isScaling() {
        return mIsScaling;
    }

    public void onSurfaceChanged() {
        mTileManager.onSurfaceChanged();
    }
    
    public void checkSlotSelected(int index) {
        mSelectedSlotIndex = index;
    }
    
    public int getSelectedSlotIndex() {
        return mSelectedSlotIndex;
    }
    public void moveTo(XIV sourceXIV, int newIndex) {
        mLargeThumbnailManager.moveTo(sourceXIV, newIndex);
    }
    public void switchToPrev(XIV sourceXIV) {
        int currentIndex = getCurrentPhotoIndex();
        // The target index is the adapter's current index minus one; with no adapter that is -1 -
        // 1 = -2.
        moveTo(sourceXIV, currentIndex - 1);
    }
    public void switchToNext(XIV sourceXIV) {
        int currentIndex = getCurrentPhotoIndex();
        moveTo(sourceXIV, currentIndex + 1);
    }
    public boolean isBeingSliding() {
        // Delegates to the sliding-speed manager, using the limit from XIVDefinedValues.
        return getSlidingSpeedManager().isDurationUnderLimit(XIVDefinedValues.getSlidingDurationLimit());
    }
}
