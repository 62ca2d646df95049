/*
 * Runs a time-based animation as a three-state machine that advances only when process is called
 * with the current uptime time. start or startAfter records the start time and moves to the ready
 * state. The first process call at or after that time resets the interpolator, turns mStartRatio
 * into a time offset and fires onStart and the listener. Each later call computes a 0..1 ratio,
 * interpolates it and passes it to applyTransform. stop returns to idle, calling onCancel if the
 * animation never ran, or onStop plus onAnimationEnd if it did.
 */
package com.sec.samsung.collage.glview;

import android.os.SystemClock;

public class GlAnimationBase {

    /**
     * Idle means not started or already stopped; ready means scheduled but not yet started by
     * process; running means frames are being applied.
     */
    public static final int GL_ANIM_IDLE  = 0;
    public static final int GL_ANIM_READY = 1;
    public static final int GL_ANIM_RUNNING = 2;

    /**
     * Uptime milliseconds from which elapsed time is measured; startAfter can set it in the
     * future.
     */
    public long mAnimStartTime;
    public long mAnimDuration;

    /**
     * Milliseconds added to elapsed time so a run can begin part-way; computed from mStartRatio on
     * the first running frame.
     */
    private long mAnimTimeOffset;

    private GlInterpolator mInterpolator;

    public GlObject mObject = null;

    public GlView     mView = null;

    public GlLayer     mLayer = null;

    public GlRootView  mRootView = null;


    public float mLastRatio;
    public float mStartRatio;
    /**
     * When true, mStartRatio is cleared once it has been applied, so only the next run starts
     * part-way.
     */
    private boolean mAnimRatioReset;
    public int mAnimState;

    private GlAnimationListener mListener;

    public interface GlAnimationListener {
        void onAnimationStart(GlAnimationBase animation);
        void onAnimationRepeat(GlAnimationBase animation);
        void onAnimationEnd(GlAnimationBase animation);
    }


    public GlAnimationBase() {
        mObject = null;
        mInterpolator = null;

        mLastRatio = 0;
        mStartRatio = 0;
        mAnimRatioReset = true;

        mAnimState  = GL_ANIM_IDLE;
    }


    public boolean isReady() {
        return mAnimState == GL_ANIM_READY;
    }


    public boolean isRunning() {
        return mAnimState == GL_ANIM_RUNNING;
    }


    /**
     * stop runs first, so restarting a running animation delivers its end callbacks before it is
     * rescheduled; no render is requested when one is already pending.
     */
    public void start() {
        stop();
        mAnimStartTime = SystemClock.uptimeMillis();
        mAnimState = GL_ANIM_READY;
        mLastRatio = 0.0f;
        if ((mRootView != null) && (!mRootView.mRenderRequested)) {
            mRootView.requestRender();
        }
    }


    public void startAfter(long delay) {
        stop();
        mAnimStartTime = SystemClock.uptimeMillis() + delay;
        mAnimState = GL_ANIM_READY;
        mLastRatio = 0.0f;
        if ((mRootView != null) && (!mRootView.mRenderRequested)) {
            mRootView.requestRender();
        }
    }


    public void setDuration(long duration) {
        mAnimDuration = duration;
    }


    public void setInterpolator(GlInterpolator i) {
        mInterpolator = i;
    }


    public void setAnimationListener(GlAnimationListener listener) {
        mListener = listener;
    }


    /**
     * For example, ratio 0.5 with a 400 ms duration makes the first running frame 200 ms into the
     * animation.
     */
    public void setStartRatio(float ratio, boolean reset) {
        mStartRatio = ratio;
        mAnimRatioReset = reset;
    }


    public float getLastRatio() {
        return mLastRatio;
    }


    @SuppressWarnings("unused")
    protected void applyTransform(float ratio) {
    }


    protected void onStart() {
    }


    protected void onStop() {
    }


    protected void onCancel() {
    }


    public void stop()  {
        if (mAnimState != GL_ANIM_IDLE) {
            if (mAnimState == GL_ANIM_READY) {
                mAnimState = GL_ANIM_IDLE;
                onCancel();
            } else {
                mAnimState = GL_ANIM_IDLE;
                onStop();
                if (mListener  != null) {
                    mListener.onAnimationEnd(this);
                }
            }
        }
    }


    public void process(long curTime) {
        // While curTime is before the start time, the state is held at ready and no transform is
        // applied.
        if (curTime < mAnimStartTime) {
            mAnimState = GL_ANIM_READY;
        } else {
            if (mAnimState == GL_ANIM_READY) {
                if (mInterpolator != null) {
                    mInterpolator.reset();
                }

                mAnimTimeOffset = (long) (mStartRatio * mAnimDuration);
                if (mAnimRatioReset) {
                    mStartRatio = 0.0f;
                }

                mAnimState = GL_ANIM_RUNNING;
                onStart();

                if (mListener  != null) {
                    mListener.onAnimationStart(this);
                }
            }


            // Example: start ratio 0.25, duration 1000, 300 ms after start gives timePassed 250 +
            // 300 = 550 and ratio 0.55.
            long timePassed = mAnimTimeOffset + curTime - mAnimStartTime;

            float ratio;
            boolean endAnimation = false;
            // A zero duration skips the division and ends on the first frame with ratio 1.
            if (timePassed < mAnimDuration) {
                ratio = (float) timePassed / mAnimDuration;
            } else {
                ratio = 1.0f;
                endAnimation = true;
            }

            float intRatio;

            if (mInterpolator != null) {
                intRatio = mInterpolator.getInterpolation(ratio);
            } else {
                intRatio = ratio;
            }

            applyTransform(intRatio);
            mLastRatio = ratio;

            // The final frame applies the transform at ratio 1 before stop, so onAnimationEnd
            // follows the last applyTransform; onAnimationRepeat fires only for frames before the
            // last.
            if (endAnimation) {
                stop();
            } else {
                if (mListener  != null) {
                    mListener.onAnimationRepeat(this);
                }
            }
        }
    }

}
