/*
 * Runs a one-shot countdown that calls a registered listener shortly before a set review duration
 * has passed. Callers set the duration and listener, then call startTimer, and cancelTimer drops a
 * pending countdown. Whether mQuitTimer is non-null is the only running state. It is set on start
 * and cleared on cancel or finish, so a start while one is pending is ignored.
 */
package com.sec.samsung.collage.view.detailview;

import android.os.CountDownTimer;
import android.util.Log;

public class CameraQuickViewTimer {
    public static final String QUICKVIEW_TIME = "Quick_Time";
    private static final String TAG = CameraQuickViewTimer.class.getSimpleName();
    public static final int QUIT_TIME_DEFAULT = 0;

    private CountDownTimer mQuitTimer;
    /**
     * Stays -1 until setReviewDuration is called; startTimer does nothing while the value is zero
     * or negative.
     */
    private long mDuration = -1;
    private OnFinishedListener mOnFinishedListener;

    public interface OnFinishedListener {
        void onFinished();
    }

    public void cancelTimer() {
        // Cancelling when nothing is pending does nothing. Clearing the field afterwards lets a
        // later startTimer create a new countdown.
        if (isTimerRunning()) {
            mQuitTimer.cancel();
            mQuitTimer = null;
        }
    }

    public void setReviewDuration(long milliSeconds) {
        mDuration = milliSeconds;
    }

    public void setOnFinishedListener(OnFinishedListener onVisibilityChangeListener) {
        mOnFinishedListener = onVisibilityChangeListener;
    }

    public void startTimer() {
        if (mDuration > 0 && !isTimerRunning()) {
            // the timer finishes 300 ms before the review duration ends; if nothing
            // remains, no timer is created
            long remainingDuration = mDuration - 300L;
            if (remainingDuration <= 0) {
                Log.e(TAG, "startTimer() : invalid duration: " + remainingDuration);
                return;
            }

            // The tick interval equals the whole length and onTick is empty, so only onFinish has
            // an effect. Example: a 1000 ms duration gives a 700 ms countdown.
            mQuitTimer = new CountDownTimer(remainingDuration, remainingDuration) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (mOnFinishedListener != null) {
                        mOnFinishedListener.onFinished();
                    }
                    // Cleared after the listener runs, so a following startTimer is not blocked by
                    // isTimerRunning.
                    mQuitTimer = null;
                }
            }.start();
        }
    }

    private boolean isTimerRunning() {
        return mQuitTimer != null;
    }
}
