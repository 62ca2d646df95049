/*
 * Stand-in for the vendor pen SDK's SpenObjectStroke: one pen stroke on a note page.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A pen stroke: the pen it was drawn with (class name, colour, size in 1/360 of the page width)
 * and its points in page coordinates with the pressure at each. A stroke does not change; an
 * eraser replaces it.
 */
public class SpenObjectStroke extends SpenObjectBase {
    private final String mPenName;
    private final int mColor;
    private final float mPenSize;
    private final PointF[] mPoints;
    private final float[] mPressures;

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int color,
            float penSize) {
        if (points.length == 0 || pressures.length != points.length) {
            throw new IllegalArgumentException("a stroke needs points, each with a pressure");
        }
        mPenName = penName;
        mColor = color;
        mPenSize = penSize;
        mPoints = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            mPoints[i] = new PointF(points[i].x, points[i].y);
        }
        mPressures = pressures.clone();
    }

    @Override
    public int getType() {
        return TYPE_STROKE;
    }

    public String getPenName() {
        return mPenName;
    }

    public int getColor() {
        return mColor;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public PointF[] getPoints() {
        PointF[] points = new PointF[mPoints.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(mPoints[i].x, mPoints[i].y);
        }
        return points;
    }

    public float[] getPressures() {
        return mPressures.clone();
    }

    /** The box around the stroke's points. */
    @Override
    public RectF getRect() {
        RectF r = new RectF(mPoints[0].x, mPoints[0].y, mPoints[0].x, mPoints[0].y);
        for (PointF p : mPoints) {
            r.union(p.x, p.y);
        }
        return r;
    }
}
