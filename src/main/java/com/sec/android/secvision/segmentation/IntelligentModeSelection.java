/*
 * Resolves a scribble path's segmentation mode from the path alone: the two intelligent modes
 * become their manual loop counterparts and every other mode passes through unchanged.
 * decideSegmentationMode reads only the mode stored on the path. Two helpers measure how far a
 * stroke's end lies from its start, relative either to its bounds or to its drawn length,
 * returning Double.MAX_VALUE for strokes too small to judge.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;

// Decide the scribble path's mode using only current path.
class IntelligentModeSelection {
    private static final String TAG = "IntelligentModeSelection";
    private static double THRESHOLD = 0.5;
    private static double MIN_LENGTH = 10;

    /**
     * Switching on a null mode throws NullPointerException; a new ScribblePath starts as
     * MODE_NONE, which is returned as is.
     */
    public static SegmentationMode decideSegmentationMode(ScribblePath inputPath) {
        SegmentationMode segmentationMode = inputPath.getSegmentationMode();

        switch (segmentationMode) {
            case MODE_INTELLIGENT_FG: {
                segmentationMode = SegmentationMode.MODE_MANUAL_LOOP_FG;
                break;
            }
            case MODE_INTELLIGENT_BG: {
                segmentationMode = SegmentationMode.MODE_MANUAL_LOOP_BG;
                break;
            }
        }
        return segmentationMode;
    }

    // Flatness: Dist / average of bound width and height
    private static double calculateFlatnessByBound(ScribblePath inputPath) {
        ArrayList<ScribblePoint> pointArrayList = inputPath.getPointArray();

        // The path must hold at least one recorded point, or get(0) throws.
        ScribblePoint sp = pointArrayList.get(0);
        ScribblePoint ep = pointArrayList.get(pointArrayList.size() - 1);
        double dist = Math.sqrt(Math.pow((ep.x - sp.x), 2) + Math.pow((ep.y - sp.y), 2));

        RectF bounds = new RectF();
        inputPath.computeBounds(bounds, true);

        // Despite the name this is the mean of bound width and height: bounds of 100x20 give 60,
        // so a start-to-end distance of 60 yields flatness 1.
        double area = ((bounds.width() + bounds.height()) / 2.f);
        double flatness;

        // Bounds averaging under one pixel yield MAX_VALUE instead of dividing by a near-zero
        // value.
        if (area < 1) {
            flatness = Double.MAX_VALUE;
        } else {
            flatness = dist / area;
        }
        Log.i(TAG, "flatness = " + flatness + ", dist = " + dist + ", area = " + area + "(sx:" + sp.x + ", ex:" + ep.x
                + "sy:" + sp.y + ", ey:" + ep.y + "), (width:" + bounds.width() + ", height:" + bounds.height() + ")");
        return flatness;
    }

    // Flatness: Dist / Length
    private static double calculateFlatnessByLength(ScribblePath inputPath) {
        ArrayList<ScribblePoint> pointArrayList = inputPath.getPointArray();

        ScribblePoint sp = pointArrayList.get(0);
        ScribblePoint ep = pointArrayList.get(pointArrayList.size() - 1);

        // Calculate distance between start and end points
        double dist = Math.sqrt(Math.pow((ep.x - sp.x), 2) + Math.pow((ep.y - sp.y), 2));

        // Calculate length of curve
        ScribblePoint p1 = pointArrayList.get(0);
        double length = 0;

        // p1 starts at the first point, so the first iteration adds zero; afterwards p1 holds the
        // previous point's coordinates.
        for (ScribblePoint p2 : pointArrayList) {
            length += Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2));
            p1.x = p2.x;
            p1.y = p2.y;
        }
        double flatness;

        // Strokes shorter than 10 yield MAX_VALUE. Otherwise a straight stroke from (0,0) to
        // (30,40) gives distance 50 over length 50, so 1, while a loop closing on its start gives
        // nearly 0.
        if (length < MIN_LENGTH) {
            flatness = Double.MAX_VALUE;
        } else {
            flatness = dist / length;
        }
        Log.i(TAG, "flatness = " + flatness + ", distance = " + dist + ", length = " + length);
        return flatness;
    }
}
