/*
 * Moves a float linearly between two ends; callers step it with calculate and read it with get.
 */
package com.sec.android.gallery3d.anim;

/**
 * A value going linearly from one float to another over the duration; get() reads it.
 */
public class FloatAnimation extends Animation {
    private final float mFrom;
    private final float mTo;
    private float mCurrent;

    public FloatAnimation(float from, float to, int duration) {
        mFrom = from;
        mTo = to;
        mCurrent = from;
        setDuration(duration);
    }

    @Override
    protected void onCalculate(float progress) {
        // From 10 to 20, progress 0.3 gives 13; before the first calculate, get returns the start
        // value.
        mCurrent = mFrom + (mTo - mFrom) * progress;
    }

    public float get() {
        return mCurrent;
    }
}
