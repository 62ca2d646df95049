/*
 * Chains thumb objects into a snake in which each segment trails the one before it. linkSnake sets
 * the mSegPre and mSegNext links between neighbouring entries. setSnakeLatency gives a segment a
 * history of its recent target positions. updateSnake is called on a segment with a new target. It
 * first recurses into the next segment, passing the oldest stored position, then shifts the
 * history and records the new target. A segment moves itself only when it has a predecessor.
 */
package com.sec.samsung.collage.glview;

import java.util.ArrayList;

public class GlSnakeObject extends GlThumbObject {
    private GlPos2D[] mLatency;
    GlSnakeObject mSegPre;
    GlSnakeObject mSegNext;

    public GlSnakeObject(GlLayer layer, float w, float h, int res) {
        super(layer, w, h, res);
    }

    public GlSnakeObject(GlLayer baseLayer, float width, float height, int texW, int texH) {
        super(baseLayer, width, height, texW, texH);
    }

    /**
     * A null entry leaves its neighbour's link untouched on that side. The first element's mSegPre
     * and the last element's mSegNext are never written.
     */
    public static void linkSnake(ArrayList<GlSnakeObject> snakeLink) {
        if (snakeLink != null) {
            final int count = snakeLink.size();
            for (int i = 1; i < count; i++) {
                GlSnakeObject cur = snakeLink.get(i);
                GlSnakeObject pre = snakeLink.get(i - 1);
                if (pre != null) {
                    pre.mSegNext = cur;
                }
                if (cur != null) {
                    cur.mSegPre = pre;
                }
            }
        }
    }

    public static void linkSnake(GlSnakeObject[] snakeLink) {
        if (snakeLink != null) {
            int count = snakeLink.length;
            for (int i = 1; i < count; i++) {
                GlSnakeObject cur = snakeLink[i];
                GlSnakeObject pre = snakeLink[i - 1];
                if (pre != null) {
                    pre.mSegNext = cur;
                }
                if (cur != null) {
                    cur.mSegPre = pre;
                }
            }
        }
    }

    public void setSnakeLatency(int latency) {
        if (latency >= 0) {
            // A latency of 0 gives an empty buffer, which updateSnake treats like no buffer. A
            // negative value keeps whatever buffer was there before. Every slot starts at the
            // current position.
            mLatency = new GlPos2D[latency];
            for (int i = 0; i < mLatency.length; i++) {
                mLatency[i] = new GlPos2D(getX(), getY());
            }
        }
    }

    public int getSnakeLatency() {
        return (mLatency == null ? 0 : mLatency.length);
    }

    public void updateInitPosition() {
        if (mLatency != null) {
            for (int i = 0; i < mLatency.length; i++) {
                mLatency[i].mX = getX();
                mLatency[i].mY = getY();
            }
        }
    }

    /**
     * Example with latency 3 and history [a,b,c]: a call with x passes c to the next segment and
     * leaves [x,a,b]. The next two calls pass b and then a. So x reaches the next segment on the
     * third call after it was recorded.
     */
    public void updateSnake(float x, float y) {
        if (mLatency == null || mLatency.length == 0) {
            if (mSegNext != null) {
                mSegNext.updateSnake(getX(), getY());
            }
            if (mSegPre != null) {
                // The head has no mSegPre and is never repositioned here; only trailing segments
                // take the position handed to them.
                setPos(x, y, 0, 3);
            }
            return;
        }
        if (mSegNext != null) {
            final GlPos2D pos = mLatency[mLatency.length - 1];
            mSegNext.updateSnake(pos.mX, pos.mY);
        }
        // update latency
        for (int i = mLatency.length - 1; i > 0; i--) {
            mLatency[i].mX = mLatency[i - 1].mX;
            mLatency[i].mY = mLatency[i - 1].mY;
        }
        mLatency[0].mX = x;
        mLatency[0].mY = y;
        if (mSegPre != null) {
            setPos(x, y, 0, 3);
        }
    }
}
