/*
 * Stand-in for the SVI engine's slide manager (the engine is a native OpenGL ES slide renderer
 * that can't be had): the clock of the slide tree. It runs each animation started on a slide for
 * its timing on the main looper, telling the animation's listener of the start, repeats and end,
 * and gathers the property changes made between checkoutAnimation and checkinAnimation into
 * implicit animations of the set duration, whose per-slide listeners hear their start and end.
 * While anything changes or runs it asks the app to render a frame (SASlideRequestRender) about
 * every 16 ms; nothing is drawn.
 */
package com.sec.android.sviengine.slide;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sec.android.sviengine.animation.SAAnimation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SASlideManager {

    /** The app's side of rendering: asked for a frame, told when an animation ended. */
    public interface SASlideRequestRender {
        boolean requestSlideRender();

        void animationSlideNotify();
    }

    /** Told when the implicit animation of a slide starts, repeats and ends. */
    public interface SASlideImplicitAnimationListener {
        void onImplicitAnimationStart(String propertyName);

        void onImplicitAnimationEnd(String propertyName);

        void onImplicitAnimationRepeat(String propertyName);
    }

    private static final long FRAME_MS = 16;
    private static final int DEFAULT_IMPLICIT_DURATION = 250;

    private static SASlideManager sInstance;

    private SASlideRequestRender mRequestRender;
    private Handler mHandler;
    private final List<Run> mRuns = new ArrayList<Run>();

    // The open implicit-animation transaction.
    private int mDepth;
    private int mDuration = DEFAULT_IMPLICIT_DURATION;
    private int mInterpolatorType;
    private final Map<SASlide, String> mChanged = new LinkedHashMap<SASlide, String>();
    private final Map<SASlide, SASlideImplicitAnimationListener> mImplicitListeners =
            new LinkedHashMap<SASlide, SASlideImplicitAnimationListener>();

    private SASlideManager() {
    }

    public static synchronized SASlideManager getInstance() {
        if (sInstance == null) {
            sInstance = new SASlideManager();
        }
        return sInstance;
    }

    public void setSASlideRequestRender(SASlideRequestRender requestRender) {
        mRequestRender = requestRender;
        requestFrame(0);
    }

    /** Opens a transaction: slide properties set until checkinAnimation animate together. */
    public void checkoutAnimation() {
        if (mDepth++ == 0) {
            mDuration = DEFAULT_IMPLICIT_DURATION;
            mInterpolatorType = 0;
            mChanged.clear();
            mImplicitListeners.clear();
        }
    }

    /** Closes the transaction; the outermost one starts its implicit animations. */
    public void checkinAnimation() {
        if (mDepth == 0 || --mDepth > 0) {
            return;
        }
        Set<SASlide> slides = new LinkedHashSet<SASlide>(mChanged.keySet());
        slides.addAll(mImplicitListeners.keySet());
        for (SASlide slide : slides) {
            String property = mChanged.containsKey(slide) ? mChanged.get(slide) : "";
            schedule(new Run(slide, property, null, mImplicitListeners.get(slide)), 0, mDuration, 1);
        }
        mChanged.clear();
        mImplicitListeners.clear();
    }

    /** Duration in ms of the open transaction's animations. */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setInterpolatorType(int type) {
        mInterpolatorType = type;
    }

    public void setImplicitListener(SASlide slide, SASlideImplicitAnimationListener listener) {
        mImplicitListeners.put(slide, listener);
    }

    // The slides' side.

    void run(SASlide slide, SAAnimation animation) {
        schedule(new Run(slide, animation.getName(), animation.getListener(), null),
                animation.getOffset(), animation.getCycleTime(), animation.getCycleCount());
    }

    void stop(SASlide slide) {
        List<Run> stopped = new ArrayList<Run>();
        for (Run run : mRuns) {
            if (run.mSlide == slide) {
                stopped.add(run);
            }
        }
        mRuns.removeAll(stopped);
        for (Run run : stopped) {
            handler().removeCallbacksAndMessages(run);
            if (run.mStarted) {
                run.end();
            }
        }
    }

    void fade(SASlide slide, int duration) {
        if (duration > 0 && mDepth == 0) {
            schedule(new Run(slide, "opacity", null, null), 0, duration, 1);
        }
    }

    void slideChanged(SASlide slide, String property) {
        if (mDepth > 0 && property != null && !mChanged.containsKey(slide)) {
            mChanged.put(slide, property);
        }
        requestFrame(0);
    }

    private void schedule(final Run run, int offset, int cycleTime, int cycles) {
        Handler handler = handler();
        long begin = SystemClock.uptimeMillis() + offset;
        run.mEndTime = begin + (long) cycleTime * cycles;
        mRuns.add(run);
        handler.postAtTime(new Runnable() {
            public void run() {
                run.mStarted = true;
                run.start();
            }
        }, run, begin);
        for (int i = 1; i < cycles; i++) {
            handler.postAtTime(new Runnable() {
                public void run() {
                    run.repeat();
                }
            }, run, begin + (long) cycleTime * i);
        }
        handler.postAtTime(new Runnable() {
            public void run() {
                mRuns.remove(run);
                run.end();
                if (mRequestRender != null) {
                    mRequestRender.animationSlideNotify();
                }
            }
        }, run, run.mEndTime);
        requestFrame(0);
    }

    private final Runnable mFrame = new Runnable() {
        public void run() {
            long now = SystemClock.uptimeMillis();
            boolean running = false;
            for (int i = mRuns.size() - 1; i >= 0; i--) {
                // A run past its end whose end never came was dropped with its looper's queue.
                if (mRuns.get(i).mEndTime < now) {
                    mRuns.remove(i);
                } else {
                    running = true;
                }
            }
            if (mRequestRender != null) {
                mRequestRender.requestSlideRender();
            }
            if (running) {
                requestFrame(FRAME_MS);
            }
        }
    };

    private void requestFrame(long delay) {
        Handler handler = handler();
        if (!handler.hasCallbacks(mFrame)) {
            handler.postDelayed(mFrame, delay);
        }
    }

    private Handler handler() {
        Looper main = Looper.getMainLooper();
        if (mHandler == null || mHandler.getLooper() != main) {
            mHandler = new Handler(main);
        }
        return mHandler;
    }

    /** One animation running on one slide. */
    private static final class Run {
        final SASlide mSlide;
        final String mName;
        final SAAnimation.SAAnimationListener mListener;
        final SASlideImplicitAnimationListener mImplicitListener;
        boolean mStarted;
        long mEndTime;

        Run(SASlide slide, String name, SAAnimation.SAAnimationListener listener,
                SASlideImplicitAnimationListener implicitListener) {
            mSlide = slide;
            mName = name;
            mListener = listener;
            mImplicitListener = implicitListener;
        }

        void start() {
            if (mListener != null) {
                mListener.onAnimationStart(mName);
            }
            if (mImplicitListener != null) {
                mImplicitListener.onImplicitAnimationStart(mName);
            }
        }

        void repeat() {
            if (mListener != null) {
                mListener.onAnimationRepeat(mName);
            }
            if (mImplicitListener != null) {
                mImplicitListener.onImplicitAnimationRepeat(mName);
            }
        }

        void end() {
            if (mListener != null) {
                mListener.onAnimationEnd(mName);
            }
            if (mImplicitListener != null) {
                mImplicitListener.onImplicitAnimationEnd(mName);
            }
        }
    }
}
