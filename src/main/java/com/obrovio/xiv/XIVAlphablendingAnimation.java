/*
 * Linear value animation driven by uptime. create sets the range and duration, the first
 * getProgress call starts the clock, and each later call interpolates until the duration has
 * passed. drawBlended draws a texture at a given alpha and then restores the canvas alpha.
 */
package com.obrovio.xiv;

import android.graphics.RectF;
import android.os.SystemClock;

import com.sec.android.gallery3d.ui.BasicTexture;
import com.sec.android.gallery3d.ui.GLCanvas;

public class XIVAlphablendingAnimation {
    private boolean mNeedToAnimate;
    private boolean mAnimationStarted;
    private float mStart;
    private float mEnd;
    private float mDuration;
    private long mStartTime = 0;
    
    public static XIVAlphablendingAnimation create(float start, float end, float duration) {
        XIVAlphablendingAnimation animation = new XIVAlphablendingAnimation();
        animation.mNeedToAnimate = true;
        animation.mAnimationStarted = false;
        animation.mStart = start;
        animation.mEnd = end;
        animation.mDuration = duration;
        return animation;
    }
    private XIVAlphablendingAnimation() {
        
    }
    public boolean needToAnimate() {
        return mNeedToAnimate;
    }
    /**
     * The first call only starts the clock and returns mStart. After that, with start 0, end 1 and
     * duration 200, a call 50 ms later returns 0.25. Once elapsed time reaches the duration, the
     * value clamps to mEnd and needToAnimate turns false.
     */
    public float getProgress() {
        if (mAnimationStarted) {
            float x = (SystemClock.uptimeMillis() - mStartTime) / mDuration;
            if (x >= 1) {
                x = 1;
                mNeedToAnimate = false;
            }
            return mStart + (mEnd - mStart) * x;
        } else {
            mAnimationStarted = true;
            mStartTime = SystemClock.uptimeMillis();
            return mStart;
        }
    }
    /**
     * Restarts the animation: the next getProgress call starts the clock again from mStart.
     */
    public void reset() {
        mNeedToAnimate = true;
        mAnimationStarted = false;
    }
    /**
     * The texture is drawn at alphaForTo. The canvas alpha in effect beforehand is restored
     * afterwards, so callers' later draws are unaffected.
     */
    public static void drawBlended(GLCanvas canvas, BasicTexture from, RectF source, RectF target,
            float alphaForTo) {
        float alphaForFrom = canvas.getAlpha();
        canvas.setAlpha(alphaForTo);
        canvas.drawTexture(from, source, target);
        canvas.setAlpha(alphaForFrom);
    }
    
}
