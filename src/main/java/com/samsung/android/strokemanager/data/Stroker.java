package com.samsung.android.strokemanager.data;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of handwriting stroke, of a set of strokes that represents curve like pen down
 * action - drawing - pen up action.
 */
public class Stroker {
    /**
     * Strokes are kept in the order they were added; the index methods count in that order.
     */
    private final List<Stroke> mStrokeList = new ArrayList<Stroke>();

    /**
     * Deep copy: each stroke is copied with Stroke.copy, so edits to the copy leave this one
     * alone.
     */
    public Stroker copy() {
        int n = getStrokeCount();
        Stroker tmpStroker = new Stroker();
        for(int i =0; i <n; i++){
            tmpStroker.addStroke(getStroke(i).copy());
        }
        return tmpStroker;
    }
    /**
     * Gets all a list of stroke.
     */
    public List<Stroke> getStrokerData() {
        // Returns the live list, so changes made through it change this stroker.
        return mStrokeList;
    }

    /**
     * Adds a stroke to the list of stroke.
     */
    public void addStroke(Stroke stroke) {
        mStrokeList.add(stroke);
    }

    /**
     * remove Stroke
     */
    public void removeStroke(Stroke stroke) {
        // The lock is on the list itself; addStroke, clear and the getters here do not take it.
        synchronized (mStrokeList) {
            mStrokeList.remove(stroke);
        }

    }

    /**
     * remove Stroke
     *
     * @param index index of stroke
     */
    public void removeStroke(int index) {
        // An int argument removes by position and throws IndexOutOfBoundsException when out of
        // range.
        synchronized (mStrokeList) {
            mStrokeList.remove(index);
        }
    }

    /**
     * get Stroke of specific index
     * @return stroke
     */
    public Stroke getStroke(int index){
        return mStrokeList.get(index);
    }

    /**
     * get count of stroke
     * @return count of Stroke
     */
    public int getStrokeCount(){
        return mStrokeList.size();
    }

    /**
     * Gets X of points from the stroke.
     * @return x of point
     */
    public float[] getIndexStrokeX(int index) {
        Stroke stroke = this.getStroke(index);
        return stroke.getPointsX();
    }

    /**
     * Gets Y of points from the stroke.
     * @return y of point
     */
    public float[] getIndexStrokeY(int index) {
        Stroke stroke = this.getStroke(index);
        return stroke.getPointsY();
    }
    /**
     * Gets Rounded X of points(Integer) from the stroke.
     * @return x of point
     */
    public int[] getRoundedIntStrokeX(int index) {
        Stroke stroke = this.getStroke(index);
        return stroke.getIntPointsX();
    }

    /**
     * Gets Rounded Y of points(Integer) from the stroke.
     * @return y of point
     */
    public int[] getRoundedIntStrokeY(int index) {
        Stroke stroke = this.getStroke(index);
        return stroke.getIntPointsY();
    }

    /**
     * Gets Points
     */
    public List<PointF> getPoints(int index) {
        Stroke stroke = this.getStroke(index);
        return stroke.getPoints();
    }
    public int getSizeOfPoints() {
        int nPoint = 0;
        for (Stroke s : mStrokeList) {
            nPoint += s.getPointCount();
        }
        return  nPoint;
    }
    /**
     * Gives null, not an empty list, when there are no strokes. The rects are the strokes' own
     * RectF objects, so editing one moves its stroke's rect.
     */
    public List<RectF> getStrokeRects() {
        List<RectF> rects = new ArrayList<RectF>();
        if (mStrokeList.isEmpty() == true) {
            rects = null;
        }else {
            for (int i=0; i<mStrokeList.size(); i++) {
                rects.add(getStroke(i).getRectF());
            }
        }
        return rects;
    }

    /**
     * get total rect of the non-dust strokes
     */
    public RectF getStrokerRect() {
        RectF rectF = new RectF();
        if (mStrokeList.isEmpty() == true) {
            rectF = null;
        }else {
            for (int i=0; i<mStrokeList.size(); i++) {
                if (getStroke(i).isDust() == false) { rectF.union(getStroke(i).getRectF()); }
            }
        }
        return rectF;
    }

    /**
     * initialize stroker
     */
    public void clear(){
        mStrokeList.clear();
    }


}
