/*
 * Keeps the image point shown at the view's centre and the scale for a PhotoView, and derives the
 * drawn bounds from them. A change of view or image size resets to the fitting scale through
 * resetToFullViewNoAnimation. Gestures run as beginScale/scaleBy/endScale and
 * startScroll/scrollBy/endScroll; these change the position at once and clamp the centre. zoomIn,
 * endScale and resetToFullView instead start an ease-out animation toward a clamped target. Every
 * reader first calls advanceAnimation, which interpolates by the clock, so the state is current
 * whenever it is read; each change asks the GLView to redraw.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.RectF;
import android.os.SystemClock;

/**
 * Where the photo of a PhotoView sits: the point of the image shown at the view's centre and the
 * scale. The image never leaves a gap at an edge it could cover: while it is larger than the view
 * its edges stay outside the view, while it is smaller it is centred. Animations are computed from
 * the clock when the position is read, so they run whether or not frames are drawn.
 */
public class PositionController {
    /**
     * Length of every animation in milliseconds; advanceAnimation divides elapsed uptime by it to
     * get progress.
     */
    private static final long ANIM_TIME = 300;
    /**
     * Default upper bound of the scale; mScaleMax is never set below it.
     */
    private static final float SCALE_LIMIT = 4f;
    private static final float TUTORIAL_SCALE_LIMIT = 2f;
    /**
     * Fraction of mScaleMin down to which a pinch may shrink the image; endScale animates back to
     * at least mScaleMin.
     */
    private static final float SCALE_MIN_EXTRA = 0.7f;

    private final GLView mViewer;

    private int mImageW, mImageH;
    private int mViewW, mViewH;
    /**
     * Scale at which the whole image fits the view; it is 1 until both sizes are known.
     */
    private float mScaleMin = 1f;
    private float mScaleMax = SCALE_LIMIT;
    private boolean mTutorialLimit;

    // image point at the view's centre, and the scale
    private float mCurrentX, mCurrentY, mCurrentScale = 1f;
    /**
     * Start values of the running animation, read only by advanceAnimation.
     */
    private float mFromX, mFromY, mFromScale;
    /**
     * Target values; animateTo has already clamped the centre for the target scale.
     */
    private float mToX, mToY, mToScale;
    /**
     * Uptime at which the animation began, or -1 when none runs.
     */
    private long mAnimStart = -1;

    private boolean mInScale;
    /**
     * View point the pinch is around; every scaleBy updates it, so the next step starts from the
     * latest fingers.
     */
    private float mFocusX, mFocusY;
    private boolean mScrolling;
    /**
     * Set from outside; while true, setImageSize resets even when the size has not changed.
     */
    private boolean mSliding;

    public PositionController(GLView viewer) {
        mViewer = viewer;
    }

    public void setViewSize(int width, int height) {
        if (width == mViewW && height == mViewH) return;
        mViewW = width;
        mViewH = height;
        resetToFullViewNoAnimation();
    }

    /**
     * A new photo: it is shown whole, centred. The same size again outside a slide is the same
     * photo (a decoded full image, an animated GIF frame) and keeps its zoom.
     */
    public void setImageSize(int width, int height) {
        if (width == mImageW && height == mImageH && !mSliding) return;
        mImageW = width;
        mImageH = height;
        resetToFullViewNoAnimation();
    }

    public int getImageWidth() {
        return mImageW;
    }

    public int getImageHeight() {
        return mImageH;
    }

    /**
     * True while no image size is known: the bounds are then the view itself.
     */
    public boolean getUseViewSize() {
        return mImageW <= 0 || mImageH <= 0;
    }

    public float getScaleMin() {
        return mScaleMin;
    }

    public float getCurrentScale() {
        advanceAnimation();
        return mCurrentScale;
    }

    /**
     * The image on the view, in view coordinates.
     */
    public RectF getImageBounds() {
        advanceAnimation();
        if (getUseViewSize()) return new RectF(0, 0, mViewW, mViewH);
        // The image point mCurrentX must land on the view's centre, so the left edge is that
        // centre minus its distance in view pixels: a 1080-wide view, point 500 at scale 2 gives
        // 540 - 1000 = -460.
        float left = mViewW / 2f - mCurrentX * mCurrentScale;
        float top = mViewH / 2f - mCurrentY * mCurrentScale;
        return new RectF(left, top, left + mImageW * mCurrentScale, top + mImageH * mCurrentScale);
    }

    public boolean isAtMinimalScale() {
        // The tolerance absorbs float rounding left by interpolation.
        return Math.abs(getCurrentScale() - mScaleMin) < 0.001f;
    }

    /**
     * The whole photo is shown at rest: not zoomed, not moving.
     */
    public boolean isFullScreen() {
        return isAtMinimalScale() && !mInScale && !mScrolling && !isAnimating();
    }

    public boolean isInScale() {
        return mInScale;
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    public boolean isSliding() {
        return mSliding;
    }

    public void setSliding(boolean sliding) {
        mSliding = sliding;
    }

    public boolean isAnimating() {
        advanceAnimation();
        return mAnimStart >= 0;
    }

    /**
     * Lets the guided tutorials zoom in to at least TUTORIAL_SCALE_LIMIT times the size that fits.
     */
    public void setTutorialScaleLimit() {
        mTutorialLimit = true;
        // The tutorial bound is twice the fitting scale but never below SCALE_LIMIT: an image that
        // fits at 3 may zoom to 6, one that fits at 0.5 still to 4.
        mScaleMax = Math.max(SCALE_LIMIT, mScaleMin * TUTORIAL_SCALE_LIMIT);
    }

    public void resetToFullView() {
        animateTo(mImageW / 2f, mImageH / 2f, mScaleMin);
    }

    public void resetToFullViewNoAnimation() {
        // The animation is dropped first so that advanceAnimation cannot overwrite the reset
        // values on the next read.
        mAnimStart = -1;
        mInScale = false;
        mScrolling = false;
        mScaleMin = computeMinScale();
        // mScaleMax is kept at least mScaleMin, so the range is never empty even for a tiny image
        // that fits only above SCALE_LIMIT.
        mScaleMax = mTutorialLimit ? Math.max(SCALE_LIMIT, mScaleMin * TUTORIAL_SCALE_LIMIT)
                : Math.max(SCALE_LIMIT, mScaleMin);
        mCurrentScale = mScaleMin;
        mCurrentX = mImageW / 2f;
        mCurrentY = mImageH / 2f;
        invalidate();
    }

    /**
     * Zooms to scale keeping the image point under (focusX, focusY) of the view in place.
     */
    public void zoomIn(float focusX, float focusY, float scale) {
        // Brings the centre up to date before it is used to find the image point under the focus.
        advanceAnimation();
        float s = clampScale(scale);
        // The image point under the focus at the current scale; the next lines pick the centre
        // that keeps it there at scale s. With the view centre at 540, focus at 740, and scale
        // going from 1 to 2, the point 200 image pixels right of the centre stays put, so the
        // centre moves 100 right.
        float imageX = mCurrentX + (focusX - mViewW / 2f) / mCurrentScale;
        float imageY = mCurrentY + (focusY - mViewH / 2f) / mCurrentScale;
        float x = imageX - (focusX - mViewW / 2f) / s;
        float y = imageY - (focusY - mViewH / 2f) / s;
        animateTo(x, y, s);
    }

    public void beginScale(float focusX, float focusY) {
        // A pinch stops any animation so the fingers control the position directly.
        mAnimStart = -1;
        mInScale = true;
        mFocusX = focusX;
        mFocusY = focusY;
    }

    /**
     * Multiplies the scale by s around the focus given to beginScale; while pinching the scale may
     * go a little below the fitting one.
     */
    public void scaleBy(float s, float focusX, float focusY) {
        if (!mInScale) beginScale(focusX, focusY);
        float old = mCurrentScale;
        // The pinch may reach 70% of the fitting scale but not go above mScaleMax; a fitting scale
        // of 0.5 lets it go down to 0.35.
        float scale = Math.max(mScaleMin * SCALE_MIN_EXTRA, Math.min(mScaleMax, old * s));
        // The image point under the previous focus at the old scale is placed under the new focus
        // at the new scale, so the image zooms and also follows a moving pinch.
        float imageX = mCurrentX + (mFocusX - mViewW / 2f) / old;
        float imageY = mCurrentY + (mFocusY - mViewH / 2f) / old;
        mCurrentScale = scale;
        mCurrentX = imageX - (focusX - mViewW / 2f) / scale;
        mCurrentY = imageY - (focusY - mViewH / 2f) / scale;
        mFocusX = focusX;
        mFocusY = focusY;
        // Because clampCenter centres any axis the image doesn't fill, a pinch below the fitting
        // scale keeps the image centred.
        clampCenter();
        invalidate();
    }

    public void endScale() {
        mInScale = false;
        // A scale outside mScaleMin..mScaleMax is brought back into range by animation, and
        // animateTo clamps the centre for that scale.
        animateTo(mCurrentX, mCurrentY, clampScale(mCurrentScale));
    }

    public void startScroll() {
        // Stops any animation so a drag starts from where the image is now.
        mAnimStart = -1;
        mScrolling = true;
    }

    /**
     * Moves the image by (dx, dy) view pixels, as far as its edges allow.
     */
    public void scrollBy(float dx, float dy) {
        advanceAnimation();
        mScrolling = true;
        // Dividing by the scale turns view pixels into image pixels; subtracting makes the image
        // follow the finger.
        mCurrentX -= dx / mCurrentScale;
        mCurrentY -= dy / mCurrentScale;
        clampCenter();
        invalidate();
    }

    public void endScroll() {
        mScrolling = false;
    }

    private float computeMinScale() {
        // Any unknown size gives scale 1, so nothing divides by zero.
        if (mImageW <= 0 || mImageH <= 0 || mViewW <= 0 || mViewH <= 0) return 1f;
        // The smaller ratio fits both sides: a 4000x3000 image on a 1080x1920 view gives min(0.27,
        // 0.64) = 0.27.
        return Math.min((float) mViewW / mImageW, (float) mViewH / mImageH);
    }

    private float clampScale(float scale) {
        return Math.max(mScaleMin, Math.min(mScaleMax, scale));
    }

    private void clampCenter() {
        float[] c = clamp(mCurrentX, mCurrentY, mCurrentScale);
        mCurrentX = c[0];
        mCurrentY = c[1];
    }

    private float[] clamp(float x, float y, float scale) {
        return new float[] {clampAxis(x, mImageW, mViewW, scale), clampAxis(y, mImageH, mViewH, scale)};
    }

    private static float clampAxis(float center, int imageSize, int viewSize, float scale) {
        // Half the view measured in image pixels; the centre must stay at least this far from each
        // image edge.
        float half = viewSize / 2f / scale;
        // An axis the image doesn't fill is centred.
        if (imageSize * scale <= viewSize) return imageSize / 2f;
        // For example, an image 4000 wide on a view 1000 wide at scale 1 keeps the centre within
        // 500..3500.
        return Math.max(half, Math.min(imageSize - half, center));
    }

    private void animateTo(float x, float y, float scale) {
        advanceAnimation();
        float[] c = clamp(x, y, scale);
        mFromX = mCurrentX;
        mFromY = mCurrentY;
        mFromScale = mCurrentScale;
        mToX = c[0];
        mToY = c[1];
        mToScale = scale;
        // A target equal to the current position would only cause redraws, so no animation starts.
        if (mFromX == mToX && mFromY == mToY && mFromScale == mToScale) {
            mAnimStart = -1;
            return;
        }
        mAnimStart = SystemClock.uptimeMillis();
        invalidate();
    }

    private void advanceAnimation() {
        if (mAnimStart < 0) return;
        // At 150 ms progress is 0.5, and the ease-out factor below is then 0.75.
        float progress = (SystemClock.uptimeMillis() - mAnimStart) / (float) ANIM_TIME;
        if (progress >= 1f) {
            progress = 1f;
            mAnimStart = -1;
        } else {
            // Until it finishes, each read requests another frame so the animation keeps drawing.
            invalidate();
        }
        // ease out: fast start, slow end
        float f = 1f - (1f - progress) * (1f - progress);
        mCurrentX = mFromX + (mToX - mFromX) * f;
        mCurrentY = mFromY + (mToY - mFromY) * f;
        mCurrentScale = mFromScale + (mToScale - mFromScale) * f;
    }

    private void invalidate() {
        // A null viewer is allowed; changes then request no redraw.
        if (mViewer != null) mViewer.invalidate();
    }
}
