/*
 * Turns hover events near the screen edges into a simulated scroll drag that is passed to a
 * listener. onHover checks whether the pointer sits in an edge band from getDirection. Entering a
 * band records a press point and calls onPress. After a delay, a GlHandler tick loop moves a
 * cached copy of the event by a fixed step per tick and reports the growing offset through onMove.
 * Leaving the band, by a real exit or by moving out, ends the loop and reports the final offset
 * through onRelease, with the handler callbacks and onHover sharing the same state fields.
 */
package com.sec.samsung.collage.glview;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;

import com.sec.android.gallery3d.util.GalleryUtils;

public class GlHoverMovementDetector {
    public static final int HOVER_SCROLL_DOWN = 2;
    /**
     * Delay between entering an edge band and the first simulated move; a hover that leaves sooner
     * cancels the pending start and produces no onRelease.
     */
    private static final long LIST_SCROLL_INTERVAL = 300; // msec

    /**
     * onHover returns onPress's result for an entering event, and getListScrollMode chooses
     * between horizontal (LEFTNRIGHT) and vertical edge bands in getDirection.
     */
    public interface GlHoverMoveDetectorListener {
        public boolean onPress(int xPos, int yPos);

        public boolean onRelease(int dx, int dy, int row, int column);

        public boolean onMove(int moveX, int moveY, int scrollDirection);

        public int getListScrollMode();
    }

    public static final int HOVER_SCROLL_NONE = 0;
    public static final int HOVER_SCROLL_UP = 1;
    public static final int HOVER_SCROLL_LEFT = 3;
    public static final int HOVER_SCROLL_RIGHT = 4;
    public static final int LEFTNRIGHT = 1;
    /**
     * Band width in pixels before getDirection scales it by the screen-to-display ratio.
     */
    private static final int HOVER_SCROLL_DETECT_AREA = 60;

    /**
     * RECOGNITION fires once after LIST_SCROLL_INTERVAL and starts the TICK chain, which re-posts
     * itself every LIST_SCROLL_TICK_INTERVAL ms while scrolling is active.
     */
    private static final int LIST_SCROLL_RECOGNITION_EVT = 1;
    private static final int LIST_SCROLL_TICK_EVT = 2;
    private static final int LIST_SCROLL_TICK_INTERVAL = 10;

    /**
     * Pixels added to the simulated position on each tick.
     */
    private static final int MOVE_STEP = 10;
    private static final float MIN_FLING_VELOCITY = 500;
    /**
     * Size of the ring buffer of recent positions and times that calcMovement fills.
     */
    private static final int PAST_COUNT = 8;

    private GlRootView mRootView = null;
    private GlHandler mHandler = null;
    private GlHoverMoveDetectorListener mDetectListener = null;

    /**
     * Next slot to write in mLX, mLY and mLMs; it wraps to 0 after PAST_COUNT entries.
     */
    private int mLxIndex;
    private int[] mLX = new int[PAST_COUNT];
    private int[] mLY = new int[PAST_COUNT];
    private long[] mLMs = new long[PAST_COUNT];
    private long mPressMs;
    private int mPressX;
    private int mPressY;

    /**
     * mListScrollActive turns true only after the recognition delay has passed; mIsListScroll
     * stays true from an enter until the matching exit.
     */
    private boolean mListScrollActive = false;
    private boolean mIsListScroll = false;
    private int mScrollDirection = HOVER_SCROLL_NONE;
    /**
     * Simulated pointer position that updateMovement advances, seeded with the press point on
     * enter.
     */
    private int mMoveX = 0;
    private int mMoveY = 0;
    private MotionEvent mMoveEvent; // It is valid during the hover scroll.

    public GlHoverMovementDetector(GlRootView rootView, GlHoverMoveDetectorListener listener) {
        mRootView = rootView;
        mHandler = new GlHandler(mRootView) {
            @Override
            public void onMessage(int evt, Object obj, int param1, int param2, int param3) {
                // First message after the delay: mark scrolling active and start ticking.
                if (evt == LIST_SCROLL_RECOGNITION_EVT) {
                    mListScrollActive = true;
                    mHandler.sendMessageDelayed(LIST_SCROLL_TICK_EVT, 0, 0, 0, LIST_SCROLL_TICK_INTERVAL);
                } else if (evt == LIST_SCROLL_TICK_EVT) {
                    // A tick posted before an exit can still arrive after it; this flag check
                    // stops the chain instead of moving further.
                    if (mListScrollActive) {
                        MotionEvent event = updateMovement(mMoveEvent);
                        calcMovement(event, false);
                        mHandler.sendMessageDelayed(LIST_SCROLL_TICK_EVT, 0, 0, 0, LIST_SCROLL_TICK_INTERVAL);
                    } else {
                        mHandler.removeMessage(LIST_SCROLL_TICK_EVT);
                    }
                }
            }
        };

        mDetectListener = listener;
    }

    /**
     * Records the sample in the ring buffer and reports the offset from the press point, through
     * onRelease when a scroll finishes and onMove otherwise; returns whether the listener consumed
     * it.
     */
    private boolean calcMovement(MotionEvent event, boolean isListScrolling) {
        boolean isConsumed = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        long ms = event.getEventTime();

        mLX[mLxIndex] = x;
        mLY[mLxIndex] = y;
        mLMs[mLxIndex] = ms;
        mLxIndex++;
        if (mLxIndex == PAST_COUNT) {
            mLxIndex = 0;
        }

        int moveX = x - mPressX;
        int moveY = y - mPressY;

        if (isListScrolling) {
            int fIndex = 0;
            int width = x - mLX[fIndex];
            int heigth = y - mLY[fIndex];
            long ms2 = ms - mLMs[fIndex];
            float velocityX = (width * 2000.0f) / ms2;
            float velocityY = (heigth * 2000.0f) / ms2;
            if ((Math.abs(velocityX) < MIN_FLING_VELOCITY) && (Math.abs(velocityY) < MIN_FLING_VELOCITY)) {
            }
            // Release passes only the axis of the scroll direction, so a vertical scroll reports
            // (0, dy) and any other direction, including NONE, reports (dx, 0).
            if ((mScrollDirection == HOVER_SCROLL_UP || mScrollDirection == HOVER_SCROLL_DOWN)) {
                isConsumed |= mDetectListener.onRelease(0, moveY, 0, 0);
            } else {
                isConsumed |= mDetectListener.onRelease(moveX, 0, 0, 0);
            }
        } else {
            // During ticks the off-axis offset is zero because updateMovement keeps that
            // coordinate at the press point; for example, three UP ticks give onMove(0, 30,
            // HOVER_SCROLL_UP).
            isConsumed |= mDetectListener.onMove(moveX, moveY, mScrollDirection);
        }
        return isConsumed;
    }

    /**
     * Returns true when the pointer is in an edge band and the event was handled; leaving the band
     * mid-scroll builds a synthetic exit from a copy, so the caller's event keeps its action.
     */
    public boolean onHover(MotionEvent event) {
        boolean isSelectedAt = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (checkPoint(x, y)) {
            isSelectedAt = processListScrollEvent(event);
        } else {
            if (mIsListScroll) {
                MotionEvent eventTmp = MotionEvent.obtain(event);
                eventTmp.setAction(MotionEvent.ACTION_HOVER_EXIT);
                processListScrollEvent(eventTmp);
                eventTmp.recycle();
            }
        }
        return isSelectedAt;
    }

    private boolean processListScrollEvent(MotionEvent event) {
        boolean isSelectedAt = false;
        // A move that lands in a band without a prior enter is handled as an enter, and this
        // rewrites the action of the event passed in.
        if (mIsListScroll == false && event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            event.setAction(MotionEvent.ACTION_HOVER_ENTER);
        }
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        long ms = event.getEventTime();

        // Seeds slot 0 of the history with the press sample, so the ring buffer starts from the
        // entry point.
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            mPressX = (int) event.getX();
            mPressY = (int) event.getY();
            mPressMs = ms;

            mLX[0] = mPressX;
            mLY[0] = mPressY;
            mLMs[0] = mPressMs;
            mLxIndex = 1;

            mMoveX = mPressX;
            mMoveY = mPressY;

            isSelectedAt = mDetectListener.onPress(mPressX, mPressY);

            // Keeps its own copy of the event for the tick loop and recycles the earlier copy
            // first, so only one is held.
            mHandler.sendMessageDelayed(LIST_SCROLL_RECOGNITION_EVT, 0, 0, 0, LIST_SCROLL_INTERVAL);
            if (mMoveEvent != null) {
                mMoveEvent.recycle();
            }
            mMoveEvent = MotionEvent.obtain(event);
            mListScrollActive = false;
            mIsListScroll = true;
            return isSelectedAt;
        } else if (action == MotionEvent.ACTION_HOVER_MOVE) {
            // Direction is not set on enter; the first move afterward fixes it until exit. Without
            // such a move, ticks run with NONE and the offset stays zero.
            if (mIsListScroll == true && mScrollDirection == HOVER_SCROLL_NONE) {
                mScrollDirection = getDirection(x, y);
            }
            isSelectedAt = true;
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            // Before recognition the pending start is cancelled; after it, the last simulated
            // position becomes the release offset.
            if (mListScrollActive == false) {
                mHandler.removeMessage(LIST_SCROLL_RECOGNITION_EVT);
            } else {
                calcMovement(mMoveEvent, true);
            }
            mScrollDirection = HOVER_SCROLL_NONE;
            mListScrollActive = false;
            mIsListScroll = false;
            isSelectedAt = true;
        }
        return isSelectedAt;
    }

    /**
     * Moves the cached event in place by MOVE_STEP: UP raises y, DOWN lowers y, LEFT raises x and
     * RIGHT lowers x. With NONE the event is unchanged.
     */
    private MotionEvent updateMovement(MotionEvent event) {
        if (mScrollDirection == HOVER_SCROLL_UP) {
            mMoveY += MOVE_STEP;
            event.setLocation(mPressX, mMoveY);
        } else if (mScrollDirection == HOVER_SCROLL_DOWN) {
            mMoveY -= MOVE_STEP;
            event.setLocation(mPressX, mMoveY);
        } else if (mScrollDirection == HOVER_SCROLL_LEFT) {
            mMoveX += MOVE_STEP;
            event.setLocation(mMoveX, mPressY);
        } else if (mScrollDirection == HOVER_SCROLL_RIGHT) {
            mMoveX -= MOVE_STEP;
            event.setLocation(mMoveX, mPressY);
        }
        return event;
    }

    public boolean isSelectedAt(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return checkPoint(x, y);
    }

    private boolean checkPoint(int x, int y) {
        return (getDirection(x, y) != HOVER_SCROLL_NONE);
    }

    /**
     * Needs the root view's context to be an Activity with an action bar. LEFTNRIGHT mode checks
     * only x against the left and right bands; other modes check only y, and the top band starts
     * below the action bar.
     */
    public int getDirection(int x, int y) {
        int scrollDirection = HOVER_SCROLL_NONE;

        Point size = GalleryUtils.getScreenSize(mRootView.getContext());
        float height = (1.0f * GalleryUtils.getDisplayHeight(mRootView.getContext()));
        float width = (1.0f * GalleryUtils.getDisplayWidth(mRootView.getContext()));

        // Example: a screen 1440 wide with a display width of 720 gives a horizontal band of 60 *
        // 2 = 120 pixels.
        int sourceDetectArea = HOVER_SCROLL_DETECT_AREA;

        // Scale the detect area by the ratio of screen size to display size
        int hoverThresholdForLeftRightOnly = (int) (sourceDetectArea * (size.x / width));
        int hoverThresholdForUpDownOnly = (int) (sourceDetectArea * (size.y / height));

        int actionBarHeight = ((Activity) mRootView.getContext()).getActionBar().getHeight();
        if (mDetectListener.getListScrollMode() == LEFTNRIGHT) {
            // The bounds are strict, so an x of exactly 0 or exactly the threshold falls outside
            // the left band.
            if (x > 0 && x < hoverThresholdForLeftRightOnly) {
                return HOVER_SCROLL_LEFT;
            } else if (x > size.x - hoverThresholdForLeftRightOnly) {
                return HOVER_SCROLL_RIGHT;
            }
        } else {
            if (y > actionBarHeight && y < (actionBarHeight + hoverThresholdForUpDownOnly)) {
                return HOVER_SCROLL_UP;
            } else if (y > size.y - hoverThresholdForUpDownOnly) {
                return HOVER_SCROLL_DOWN;
            }
        }

        return scrollDirection;
    }

    /**
     * Replaces the listener used by all later callbacks, including ticks that are already
     * scheduled.
     */
    public void setMoveDetectorListener(GlHoverMoveDetectorListener listener) {
        mDetectListener = listener;
    }
}
