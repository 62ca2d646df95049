/*
 * Tracks a one-dimensional position bounded by setRange, combining finger drags, decelerating
 * flings and constant-speed moves with an elastic overshoot at either bound. setMovement takes the
 * drag offset accumulated since the gesture began. setMovementInter splits it into a committed
 * base mSx plus a shown offset, detects overshoot, and reports the shown position and a -1..1
 * effect through onFlingProcess. Animations go through the same path: each applyTransform frame
 * updates the speed, advances mAnimSx and feeds it to setMovementInter as a non-user delta. onStop
 * folds the shown offset into mSx and reports it through onFlingEnd.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.Log;

import com.sec.android.app.collage.R;

public class GlBoundaryAnim extends GlAnimationBase {

    public interface GlBoundaryAnimListener {
        void onFlingProcess(float position, float effectRatio);

        void onFlingEnd(float position);
    }

    private static final String TAG = "GlBoundaryAnim";

    /**
     * The speed change per frame, scaled by mDecFactor. It is also the speed below which a fling
     * inside the range stops.
     */
    private static float DECEL_UNIT = 100f;
    private float mBoundDec = DECEL_UNIT; // 100
    /**
     * Turns overshoot into effect: 50 units past a bound gives 0.5, and 150 is clamped to 1.
     */
    private static float ELASTIC_RATIO = 0.01f;

    private float mSpeedRatio = 0.6f;
    private float mDecFactor = 1.0f;

    /**
     * mSx is the committed position, mDx the drag offset since the last commit, mDispDx the offset
     * actually shown (pinned at a bound), and mLastDelta the last cumulative delta received.
     */
    private float mSx = 0;
    private float mDx;
    private float mAnimSx = 0;
    private float mDispDx;
    private float mLastDelta = 0;
    private float mMinX;
    private float mMaxX;
    private float mElastic;
    private float mSpeed;
    private float mDec;
    /**
     * -1 means past mMinX, +1 means past mMaxX, and 0 means inside the range.
     */
    private int mReachedBoundary = 0;
    private long mFlingDuration = 3000;
    private CountDownTimer mFlingTimer = null;

    protected GlBoundaryAnimListener mListener = null;

    public GlBoundaryAnim(Context context) {
        super();

        Resources res = context.getResources();
        mSpeedRatio = Float.parseFloat(res.getString(R.string.glboundaryanim_speed_ratio));
        mDecFactor = Float.parseFloat(res.getString(R.string.glboundaryanim_dec_factor));
    }

    /**
     * Restarts the fling at the same speed every 200 ms. The timer is cancelled on reaching a
     * bound, when the animation stops, or by the next call.
     */
    public void startFlingtoEnd(final float speed) {

        if (mFlingTimer != null) {
            mFlingTimer.cancel();
        }

        mFlingTimer = new CountDownTimer(1000000, 200) {

            @Override
            public void onTick(long millisUntilFinished) {
                startFling(speed);
            }

            @Override
            public void onFinish() {
            }

        }.start();
    }

    /**
     * A speed of 0 inside the range commits the shown position and ends without animating. Past a
     * bound, the animation pulls back using mBoundDec rather than mDec. Inside the range, a speed
     * of 2000 with ratio 0.6 gives mSpeed 1200, decelerating against its direction.
     */
    public void startFling(float speed) {
        if (speed == 0 && mReachedBoundary == 0) {
            mSx += mDispDx;
            mDx = 0;
            mDispDx = 0;
            mLastDelta = 0;

            if (mListener != null) {
                mListener.onFlingEnd(mSx);
            }
        } else {
            if (mReachedBoundary == 1) {
                mAnimSx = mDx;
                mSpeed = -mAnimSx;
                mDec = -DECEL_UNIT * mDecFactor;
            } else if (mReachedBoundary == -1) {
                mAnimSx = mDx;
                mSpeed = -mAnimSx;
                mDec = DECEL_UNIT * mDecFactor;
            } else {
                mSx += mDx;
                mDx = 0;
                mDispDx = 0;
                mLastDelta = 0;
                mAnimSx = 0;

                mSpeed = mSpeedRatio * speed;

                if (speed > 0) {
                    mDec = -DECEL_UNIT * mDecFactor;
                } else {
                    mDec = DECEL_UNIT * mDecFactor;
                }
            }

            Log.d(TAG, "startFling = " + mSpeed + ", mDec = " + mDec);

            setDuration(mFlingDuration);
            start();
        }
    }

    /**
     * Moves at constant speed with no deceleration. If already running, only the speed changes. A
     * magnitude under DECEL_UNIT stops on the first frame inside the range, because of the
     * low-speed check in applyTransform.
     */
    public void setMoveToward(float speed) {
        if (speed == 0) {
            if (mAnimState != GL_ANIM_IDLE) {
                stop();
            }
        } else {
            final long MOVE_DURATION = 10 * 1000;
            setDuration(MOVE_DURATION);
            mSpeed = speed;
            mDec = 0;

            if (!isRunning()) {
                mSx += mDx;
                mDx = 0;
                mDispDx = 0;
                mLastDelta = 0;
                mAnimSx = 0;

                start();
            }
        }

        Log.d(TAG, "setMoveToward = " + mSpeed);
    }

    public void setRange(float min, float max) {
        mMinX = min;
        mMaxX = max;
    }

    public void setInitMovement(float width) {
        mSx = width;
        mDx = 0;
        mDispDx = 0;
        mReachedBoundary = 0;
    }

    public void setMovement(float delta) {
        setMovementInter(delta, true);
    }

    /**
     * delta is cumulative and dd is the step. Example with mSx 100 and range 0..500: delta -30
     * shows 70. Delta -120 then gives tot -20, so mDispDx becomes -100, the shown position becomes
     * 0, mElastic becomes -20, and the effect is -0.2.
     */
    private void setMovementInter(float delta, boolean user) {
        if (delta != 0) {
            float tot;
            float dd = delta - mLastDelta;
            mDx += dd;
            tot = (mSx + mDx);

            if (tot <= mMinX) {
                if (mFlingTimer != null) {
                    mFlingTimer.cancel();
                }

                // Dragging back inward while past the bound snaps the committed position to 0 and
                // clears the overshoot.
                if (dd > 0 && user) {
                    mSx = 0;
                    mDx = 0;
                    mDispDx = 0;
                    mElastic = 0;

                    mReachedBoundary = 0;
                } else {
                    mDispDx = -mSx;
                    mElastic = tot - mMinX;

                    mReachedBoundary = -1;
                }
            } else if (tot >= mMaxX) {

                if (mFlingTimer != null) {
                    mFlingTimer.cancel();
                }

                if (dd < 0 && user) {
                    mSx = mMaxX;
                    mDx = 0;
                    mDispDx = 0;
                    mElastic = 0;

                    mReachedBoundary = 0;
                } else {
                    mDispDx = mMaxX - mSx;
                    mElastic = tot - mMaxX;

                    mReachedBoundary = 1;
                }
            } else {
                if (mReachedBoundary == -1) {
                    mSx = 0;
                    mDx = 0;
                    mDispDx = 0;
                } else if (mReachedBoundary == +1) {
                    mSx = mMaxX;
                    mDx = 0;
                    mDispDx = 0;
                } else {
                    mDispDx = mDx;
                }

                mElastic = 0;
                mReachedBoundary = 0;
            }

            mLastDelta = delta;

            if (mListener != null) {
                float effect = mElastic * ELASTIC_RATIO;

                if (effect > +1.0f)
                    effect = +1.0f;
                else if (effect < -1.0f)
                    effect = -1.0f;

                mListener.onFlingProcess(mSx + mDispDx, effect);
            }
        }
    }

    
    public float getSpeedRatio() {
        if (isRunning() && mReachedBoundary == 0) {
            return mSpeed;
        } else {
            return 0;
        }
    }

    
    public float getSpeed() {
        return mSpeed;
    }

    
    public void setFactors(float speedRatio, float decFactor) {
        mSpeedRatio = speedRatio;
        mDecFactor = decFactor;
    }

    
    public void setBoundaryAnimationListener(GlBoundaryAnimListener listener) {
        mListener = listener;
    }

    /**
     * ratio is unused, and each call is one step. With speed 1200 and mDecFactor 1, the position
     * advances 11, 10, ... 1, 0 units and stops on the twelfth frame, 66 units in total. Entering
     * a bound clamps the speed to ±1000, and leaving the bounded state stops the animation.
     */
    @Override
    protected void applyTransform(float ratio) {

        int olddir = mReachedBoundary;

        if (mReachedBoundary == 0) {
            mSpeed += mDec;
        } else if (mReachedBoundary > 0) {
            mSpeed -= mBoundDec;
        } else {
            mSpeed += mBoundDec;
        }

        mAnimSx += (mSpeed / 100);
        setMovementInter(mAnimSx, false);

        if (mReachedBoundary == 0 && olddir == 0) {
            if (Math.abs(mSpeed) < DECEL_UNIT) {
                Log.d(TAG, "applyTransform stopped by low speed");
                stop();
            }
        }

        if (olddir != 0 && mReachedBoundary != olddir) {
            Log.d(TAG, "applyTransform stopped by end of boundeffect");
            stop();
        }

        if (olddir == 0 && mReachedBoundary != 0) {
            if (mSpeed > 1000) {
                mSpeed = 1000f;
            } else if (mSpeed < -1000) {
                mSpeed = -1000f;
            }
        }
    }

    @Override
    protected void onStop() {
        mSx += mDispDx;
        mDx = 0;
        mDispDx = 0;
        mLastDelta = 0;
        mAnimSx = 0;

        if (mListener != null) {
            mListener.onFlingEnd(mSx);
        }

        if (mFlingTimer != null) {
            mFlingTimer.cancel();
        }
    }

    /**
     * Remembered so that startFling reuses it. After setMoveToward, the stored value is 10 s.
     */
    @Override
    public void setDuration(long millis) {
        mFlingDuration = millis;
        super.setDuration(millis);
    }

}
