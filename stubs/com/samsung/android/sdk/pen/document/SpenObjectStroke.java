/* Stand-in for the pen SDK's SpenObjectStroke (vendor S Pen SDK 3, not served by any registry). */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

/** A pen stroke: its points and the rectangle they span. */
public class SpenObjectStroke extends SpenObjectBase {
    private final PointF[] points;

    public SpenObjectStroke(PointF[] points) {
        this.points = points.clone();
    }

    @Override
    public int getType() {
        return TYPE_STROKE;
    }

    public PointF[] getPoints() {
        return points.clone();
    }

    public RectF getRect() {
        if (points.length == 0) {
            return null;
        }
        RectF r = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF p : points) {
            r.union(p.x, p.y);
        }
        return r;
    }
}
