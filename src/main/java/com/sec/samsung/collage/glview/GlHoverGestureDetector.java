/*
 * Turns hover events near the screen edges into repeated scroll steps. dispatchHoverEvent asks
 * Area whether the pointer lies in an edge strip. Inside a strip, processListScrollEvent starts a
 * session on enter, fixes a direction on a later move and ends the session on exit. Outside the
 * strips, an active session is closed with a synthetic exit. While a session lasts, HoverHandler
 * re-posts itself every 30 ms and, once 100 ms have passed since the start, calls scrollBy with a
 * fixed 20-unit step. scrollBy reports each step and fires onPrivous or onNext when the horizontal
 * total passes 600. releaseHoverListenerAndEvent ends everything and blocks events until
 * setListener is called.
 */
package com.sec.samsung.collage.glview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.sec.android.gallery3d.util.GalleryUtils;

public class GlHoverGestureDetector {
    private static final String TAG = "GlHoverGestureDetector";
    /**
     * This marks "no session" in mRecongnizedStartTime.
     */
    private final int INVALID_TIME = -1;
    private static final int SCROLL_SPEED = 20;

    private static final int SCROLL_MOVE = 1;

    /**
     * This is the horizontal total that triggers a page change. For example, 31 steps of 20 give
     * 620, which is over 600.
     */
    private static final int SCROLL_LIMITATION = 600;
    /**
     * While this is true, processListScrollEvent and scrollBy do nothing. Only setListener clears
     * it.
     */
    private boolean mHoverRelease = false;
    private int mTotalDx = SCROLL_LIMITATION;
    private int mTotalDy = SCROLL_LIMITATION;

    /**
     * The direction codes 0..4 also index ScrollType, so their order must match that array.
     */
    public static final int HOVER_POINT = 0;

    public static final int HOVER_SCROLL_UP = HOVER_POINT + 1;
    public static final int HOVER_SCROLL_DOWN = HOVER_POINT + 2;
    public static final int HOVER_SCROLL_LEFT = HOVER_POINT + 3;
    public static final int HOVER_SCROLL_RIGHT = HOVER_POINT + 4;

    private OnListScrollListner mListScrollListner = null;
    private Area mAreaOfListScroll = new Area();

    private Handler mHandler;

    private int mRecongnizedStartTime = INVALID_TIME;

    private int mScrollDirection = HOVER_POINT;

    private Context mContext;
    private String[] ScrollType =
    { "HOVER_POINT", "HOVER_SCROLL_UP", "HOVER_SCROLL_DOWN", "HOVER_SCROLL_LEFT", "HOVER_SCROLL_RIGHT" };

    /**
     * This array is indexed by the raw action value for logging: hover move is 7, enter is 9 and
     * exit is 10.
     */
    private String[] hoverEventType =
    { "0", "1", "2", "3", "4", "5", "6", "ACTION_HOVER_MOVE", "8", "ACTION_HOVER_ENTER ", "ACTION_HOVER_EXIT" };

    private boolean mIsListScroll = false;
    /**
     * This is the minimum age, in ms, of a session before scroll steps begin.
     */
    private static final long NSEC = 100;//100ms
    // width of the hover scroll strips along the screen edges
    private static final int HOVER_SCROLL_DETECT_AREA = 60;

    /**
     * Each edge strip is 60 display units converted to screen pixels: screen.x / displayWidth *
     * 60. For example, a 1440 px screen with a display width of 720 gives strips 120 px wide. The
     * top strip starts below the action bar, so mContext must be an Activity that has an action
     * bar.
     */
    class Area
    {
        boolean contains (int x, int y)
        {
            boolean flag = false;
            Point point = GalleryUtils.getScreenSize(mContext);

            float virtual_height = GalleryUtils.getDisplayHeight(mContext) * 1f;
            float virtual_width = GalleryUtils.getDisplayWidth(mContext) * 1f;
            int detect_area_width = (int) (point.x / virtual_width * HOVER_SCROLL_DETECT_AREA);
            int detect_area_height = (int) (point.y / virtual_height * HOVER_SCROLL_DETECT_AREA);
            int actionbar_height = ((Activity) mContext).getActionBar().getHeight();

            // Points on row 0 or column 0 never count as inside a strip.
            if ((x == 0) || (y == 0))
            {
                flag = false;
            }
            else if (((y > actionbar_height) && (y < detect_area_height + actionbar_height))
                || (y > point.y - detect_area_height)
                || (x < detect_area_width)
                || (x > point.x - detect_area_width))
            {
                flag = true;
            }
            else
            {
                flag = false;
            }
            return flag;
        }

    }

    /**
     * Listener for hover list scroll events.
     */
    public interface OnListScrollListner
        {

        public boolean onPress(int x,int y);
        public boolean onPrivous();
        public boolean onMove(int dx, int dy, int speed);
        public boolean onNext();
        public boolean onRelease(int x, int y, int xVel, int yVel);
    }

    /**
     * A convenience class to extend when you only want to listen for a subset of the
     * list scroll events.
     */
    public static class SimpleOnGestureListener implements OnListScrollListner
    {
        public SimpleOnGestureListener()
        {
        }

        @Override
        public boolean onPress(int x,int y)
        {
            return false;
        }
        @Override
        public boolean onPrivous()
        {
            return false;
        }
        @Override
        public boolean onNext()
        {
            return false;
        }
        @Override
        public boolean onMove(int dx,int dy, int speed)
        {
            return false;
        }
        @Override
        public boolean onRelease(int dx,int dy, int xvel, int yvel)
        {
            return false;
        }
    }

    /**
     * Instantiates a new gl hover gesture detector.
     *
     * @param context the context
     */
    public GlHoverGestureDetector (Context context)
    {
        // The handler is then built with no argument, which binds it to the calling thread's
        // looper.
        this (context, null, null);
    }

    /**
     * Instantiates a new gl hover gesture detector.
     *
     * @param context the context
     * @param listener the listener
     * @param handler the handler
     */
    public GlHoverGestureDetector (Context context, OnListScrollListner listener, Handler handler)
    {
        mContext = context;
        mListScrollListner = listener;
        if (handler != null)
        {
            // The given handler supplies only its looper, so scroll steps run on that handler's
            // thread.
            mHandler = new HoverHandler (handler);
        }
        else
        {
            mHandler = new HoverHandler ();
        }

    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener (OnListScrollListner listener)
    {
        mListScrollListner = listener;
        mHoverRelease = false;
    }

    /**
     * Release hover listener and event.
     */
    public void releaseHoverListenerAndEvent ()
    {
        // The flag is set first, so any message still in flight does nothing in scrollBy. The
        // listener gets one final onRelease and is then dropped.
        mHoverRelease = true;
        if (mHandler.hasMessages (HoverHandler.CMD_FN_HOVER_EVENT_LONG_PRESS))
        {
            mHandler.removeMessages (HoverHandler.CMD_FN_HOVER_EVENT_LONG_PRESS);
        }

        mIsListScroll = false;
        mRecongnizedStartTime = INVALID_TIME;
        mScrollDirection = HOVER_POINT;
        mTotalDx = 0;
        mTotalDy = 0;
        if (mListScrollListner != null)
        {
            mListScrollListner.onRelease (0, 0, 0, 0);
            mListScrollListner = null;
        }

    }

    /**
     * Dispatch hover event.
     *
     * @param event the event
     * @return true, if successful
     */
    public boolean dispatchHoverEvent (MotionEvent event)
    {
        boolean result = false;
        int x = (int) event.getX ();
        int y = (int) event.getY ();

        if (mAreaOfListScroll.contains (x, y))
        {
            result = processListScrollEvent (event);
        }
        else
        {
            if (isListScroll ())
            {
                // The copy is turned into an exit, so the session ends through the normal exit
                // path and the listener gets onRelease.
                MotionEvent cancel = MotionEvent.obtain (event);
                cancel.setAction (MotionEvent.ACTION_HOVER_EXIT);
                processListScrollEvent (cancel);
            }
            // This always yields true.
            result = processInfoPreviewEvent (event);
        }
        return result;
    }

    private boolean isListScroll ()
    {
        return mIsListScroll;
    }

    private boolean processListScrollEvent (MotionEvent event)
    {
        boolean result = false;
        if (!mHoverRelease)
        {
            // A move with no active session is treated as an enter, so a pointer sliding into a
            // strip starts a session. This changes the caller's event object.
            if (!mIsListScroll && event.getAction () == MotionEvent.ACTION_HOVER_MOVE)
            {
                event.setAction (MotionEvent.ACTION_HOVER_ENTER);
            }

            int action = event.getAction ();
            int x = (int) event.getX ();
            int y = (int) event.getY ();

            if (action == MotionEvent.ACTION_HOVER_ENTER)
            {
                if (mHandler.hasMessages (HoverHandler.CMD_FN_HOVER_EVENT_LONG_PRESS))
                {
                    mHandler.removeMessages (HoverHandler.CMD_FN_HOVER_EVENT_LONG_PRESS);
                }

                mIsListScroll = true;

                mRecongnizedStartTime = (int) System.currentTimeMillis ();
                mTotalDx = 0;
                mTotalDy = 0;
                mListScrollListner.onPress (x, y);
                // This message is sent at once, so the first tick falls inside the 100 ms window
                // and only re-posts itself.
                Message msg = Message.obtain ();
                msg.what = HoverHandler.CMD_FN_HOVER_EVENT_LONG_PRESS;
                mHandler.sendMessage (msg);

                result = true;
            }
            else if (action == MotionEvent.ACTION_HOVER_MOVE)
            {
                if (mIsListScroll)
                {
                    // The first move in a session fixes the direction until an exit or release
                    // resets it. If getType returns HOVER_POINT, the next move tries again.
                    if (mScrollDirection == HOVER_POINT)
                    {
                        mScrollDirection = getType (x, y);
                    }
                    result = true;
                }
            }
            else if (action == MotionEvent.ACTION_HOVER_EXIT)
            {
                if (mHandler.hasMessages (HoverHandler.CMD_FN_HOVER_EVENT_LONG_PRESS))
                {
                    mHandler.removeMessages (HoverHandler.CMD_FN_HOVER_EVENT_LONG_PRESS);
                }
                mIsListScroll = false;

                mRecongnizedStartTime = INVALID_TIME;
                mScrollDirection = HOVER_POINT;
                mTotalDx = 0;
                mTotalDy = 0;
                mListScrollListner.onRelease (0, 0, 0, 0);
                result = true;
            }

            Log.v(TAG, "mIsListScroll:" + mIsListScroll + ",event type =" + hoverEventType[event.getAction ()]+",(" + x + ","
                + y + ") :" + ScrollType[mScrollDirection]);
        }
        return result;
    }

    class HoverHandler extends Handler
    {
        static final int CMD_FN_HOVER_EVENT_LONG_PRESS = 1;

        HoverHandler ()
        {

        }

        HoverHandler (Handler ha)
        {
            super (ha.getLooper ());
        }

        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case CMD_FN_HOVER_EVENT_LONG_PRESS:
                    int x = 0;
                    int y = 0;

                    int now = (int) System.currentTimeMillis ();
                    int period = now - mRecongnizedStartTime;
                    if (period < NSEC)
                    {
                        Log.v (TAG, "handleMessage : NSEC!!");
                    }
                    else
                    {
                        Log.v (TAG, "handleMessage : PASS!!");
                        // The top strip gives y = +20 and the bottom strip gives y = -20. For
                        // example, in the right strip each tick sends x = +20.
                        switch (mScrollDirection)
                        {
                            case HOVER_SCROLL_UP:
                                y = SCROLL_SPEED;
                                break;
                            case HOVER_SCROLL_DOWN:
                                y = -SCROLL_SPEED;
                                break;
                            case HOVER_SCROLL_LEFT:
                                x = -SCROLL_SPEED;
                                break;
                            case HOVER_SCROLL_RIGHT:
                                x = SCROLL_SPEED;
                                break;
                            case HOVER_POINT:
                            default:
                                break;
                        }
                        scrollBy (x, y);
                    }

                    // The chain continues only while a session is active. An exit clears this flag
                    // and also removes any pending tick.
                    if (mIsListScroll)
                    {
                        // keep scrolling while the hover stays in the scroll area
                        mHandler.sendEmptyMessageDelayed (CMD_FN_HOVER_EVENT_LONG_PRESS, 30L);
                    }
                    break;
            }
            super.handleMessage (msg);
        }
    }

    private void scrollBy (int x, int y)
    {
        if (!mHoverRelease)
        {
            mTotalDx += x;
            mTotalDy += y;
            mListScrollListner.onMove (x, y, mScrollDirection);
            Log.v (TAG, "GlHoverGestureDetector" + "mTotalDx:" + mTotalDx + ",mTotalDy:" + mTotalDy +
                "dx,dy=(" + x + ","
                + y + ")");

            // Only the horizontal total is checked. Exactly 600 is not enough, while 620 fires
            // onPrivous if positive or onNext if negative, and the total then restarts at 0.
            if (Math.abs (mTotalDx) > SCROLL_LIMITATION )
            {
                if (mTotalDx > 0)
                {
                    mListScrollListner.onPrivous ();
                }
                else
                {
                    mListScrollListner.onNext ();
                }
                mTotalDx = 0;
            }

        }
    }

    private boolean processInfoPreviewEvent (MotionEvent event)
    {
        return true;
    }

    /**
     * The strips are sized as in Area and tested in the order top, bottom, left, right. A corner
     * point in both the bottom and left strips therefore gives HOVER_SCROLL_DOWN.
     */
    private int getType (int cX, int cY)
    {
        int dX = 0;
        int dY = 0;

        int type = 0;

        Point point = GalleryUtils.getScreenSize(mContext);
        float virtual_height = GalleryUtils.getDisplayHeight(mContext) * 1f;
        float virtual_width = GalleryUtils.getDisplayWidth(mContext) * 1f;

        dX = (int) ((point.x/virtual_width) * HOVER_SCROLL_DETECT_AREA);
        dY = (int) ((point.y/virtual_height) * HOVER_SCROLL_DETECT_AREA);

        int actionbar_height = ((Activity) mContext).getActionBar().getHeight();
        if (cY > actionbar_height && cY < actionbar_height + dY)
        {
            type = HOVER_SCROLL_UP;
        }
        else if (cY > point.y - dY)
        {
            type = HOVER_SCROLL_DOWN;
        }
        else if (cX < dX)
        {
            type = HOVER_SCROLL_LEFT;
        }
        else if (cX > point.x - dX)
        {
            type = HOVER_SCROLL_RIGHT;
        }
        return type;
    }
}
