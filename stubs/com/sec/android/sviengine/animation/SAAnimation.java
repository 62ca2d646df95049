/*
 * Stand-in for the SVI engine's animation base (the engine is a native OpenGL ES slide renderer
 * that can't be had). An animation runs on a slide (SASlide.startAnimation) for its timing: it
 * waits offset ms, then plays duration ms (twice when it auto-reverses) once and repeatCount more
 * times, telling its listener of the start, each repeat and the end. The slide manager runs it on
 * the main looper; nothing is drawn.
 */
package com.sec.android.sviengine.animation;

public abstract class SAAnimation {

    /** Told, on the main looper, when a run of the animation starts, repeats and ends. */
    public interface SAAnimationListener {
        void onAnimationStart(String name);

        void onAnimationEnd(String name);

        void onAnimationRepeat(String name);
    }

    private int mDuration;
    private int mRepeatCount;
    private boolean mAutoReverse;
    private int mOffset;
    private int mInterpolator;
    private SAAnimationListener mListener;

    SAAnimation() {
    }

    SAAnimation(int duration, int repeatCount, boolean autoReverse, int offset) {
        mDuration = duration;
        mRepeatCount = repeatCount;
        mAutoReverse = autoReverse;
        mOffset = offset;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    public void setAutoReverse(boolean autoReverse) {
        mAutoReverse = autoReverse;
    }

    /** Delay in ms between the start call and the first frame of the animation. */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setInterpolator(int interpolator) {
        mInterpolator = interpolator;
    }

    public void setListener(SAAnimationListener listener) {
        mListener = listener;
    }

    // Engine side: what the slide manager reads to run the animation.

    /** The name handed to the listener. */
    public abstract String getName();

    public SAAnimationListener getListener() {
        return mListener;
    }

    public int getOffset() {
        return Math.max(0, mOffset);
    }

    /** Length of one cycle in ms: the duration, played back again when auto-reversing. */
    public int getCycleTime() {
        int duration = Math.max(0, getDuration());
        return mAutoReverse ? duration * 2 : duration;
    }

    /** Number of cycles: the first run and its repeats. */
    public int getCycleCount() {
        return 1 + Math.max(0, mRepeatCount);
    }

    protected int getDuration() {
        return mDuration;
    }

    protected int getInterpolator() {
        return mInterpolator;
    }
}
