/*
 * Base of frame-driven animations. A start-time sentinel tells apart idle, waiting for the first
 * frame, and running, and calculate turns the elapsed time into a progress for the subclass.
 */
package com.sec.android.gallery3d.anim;

/**
 * A time-based animation of the GL views. It is launched (start, or registered with the GL root,
 * which gives it the time of the next frame through setStartTime) and is then advanced once a frame
 * with calculate(now) until its duration has passed; isActive tells whether it still runs.
 */
public abstract class Animation {
    /**
     * Sentinels below any real clock time: -1 waits for the first calculate, and -2 means not
     * running.
     */
    private static final long ANIMATION_START = -1;
    private static final long NO_ANIMATION = -2;

    private long mStartTime = NO_ANIMATION;
    private int mDuration;

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /** Starts on the next calculate, which takes its time as the start time. */
    public void start() {
        mStartTime = ANIMATION_START;
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    /** Advances the animation to the given time; returns whether it still runs afterwards. */
    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) return false;
        // The first frame after start becomes time zero, so an animation started between frames
        // begins without a jump.
        if (mStartTime == ANIMATION_START) mStartTime = currentTimeMillis;
        long elapse = currentTimeMillis - mStartTime;
        // Duration 300, started at 1000 and calculated at 1150, gives progress 0.5; a duration of
        // 0 or less jumps to 1.
        float progress = mDuration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapse / mDuration));
        onCalculate(progress);
        // The last frame is still computed with progress 1 before the animation stops, so the end
        // value is applied.
        if (elapse >= mDuration) mStartTime = NO_ANIMATION;
        return isActive();
    }

    /** progress runs from 0 at the start time to 1 when the duration has passed. */
    protected abstract void onCalculate(float progress);
}
