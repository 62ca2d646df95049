/*
 * Animates a GlScroller in one of two modes: sliding mItemStartY from its current value to a
 * target while repositioning every pool object each frame, or interpolating the scroll between two
 * values through setScroll. Starting registers the animation with the root view, and onStop
 * removes it.
 */
package com.sec.samsung.collage.glview;

/**
 * <code>GlScrollerAnimation</code> animates the start position or the scroll of a <code>GlScroller</code>.
 */
public class GlScrollerAnimation extends GlAnimationBase {
    public static final long DEF_DURATION = 500l;
    public static final int MODE_TRANSLATE_START_POS = 0;
    public static final int MODE_TRANSLATE_SCROLL = 1;

    private float mItemSourceStartY;    
    private float mItemTargetStartY;
    private float mFromScroll;
    private float mToScroll;
    private GlScroller mScroller;
    private GlRootView mGlRoot;
    private int mMode = 0;
    
    public GlScrollerAnimation(GlRootView root, GlScroller scroller) {
        mGlRoot = root;
        mScroller = scroller;
        setDuration(DEF_DURATION);
        setInterpolator(new GlInterpolatorSqr());
    }

    @Override
    protected void onStop() {
        mGlRoot.removeAnimation(this);
    }

    /**
     * ratio comes from the squared interpolator; in start-position mode every array entry is
     * passed, and null entries just make setThumbPosition log a warning.
     */
    @Override
    protected void applyTransform(float ratio) {
        if (mScroller.glObjSet == null) {
            return;
        }
        
        if (mMode == MODE_TRANSLATE_START_POS) {
            float sY = mItemSourceStartY;
            float eY = mItemTargetStartY;
            mScroller.mItemStartY = (eY - sY) * ratio + sY;
            for (int i=0;i<mScroller.glObjSet.length;i++) {
                mScroller.setThumbPosition(mScroller.glObjSet[i]);
            }
        } else if (mMode == MODE_TRANSLATE_SCROLL) {
            float scroll = mFromScroll + (mToScroll - mFromScroll) * ratio;
            mScroller.setScroll(scroll);
        }
    }

    public void startScrollerAnimation(float y) {
        startScrollerAnimation(y, false);
    }

    public void startScrollerAnimation(float y, boolean bRelMove) {
        mMode = MODE_TRANSLATE_START_POS;
        mItemSourceStartY = mScroller.mItemStartY;
        // With bRelMove, y is an offset added to the current start Y; otherwise it is the absolute
        // target.
        mItemTargetStartY = bRelMove ? (y + mScroller.mItemStartY) : y;
        startAnimationInter(0L);
    }
    
    public void startTranlateScrollAnimation(float from, float to) {
        startTranlateScrollAnimation(from, to, 0L);
    }
    
    public void startTranlateScrollAnimation(float from, float to, long startDelay) {
        mMode = MODE_TRANSLATE_SCROLL;
        mFromScroll = from;
        mToScroll = to;
        startAnimationInter(startDelay);
    }

    private void startAnimationInter(long startDelay) {
        // Registered with the root view first, then started after startDelay milliseconds.
        mGlRoot.setAnimation(this);
        startAfter(startDelay);
    }
}
