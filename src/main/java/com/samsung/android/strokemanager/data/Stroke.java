package com.samsung.android.strokemanager.data;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting stroke, of a set of points that represents curve like pen down
 * action - drawing - pen up action.
 */

public class Stroke {

    private final List<PointF> mPoints = new ArrayList<PointF>(); /* points of ink */

    private RectF mBoundRectF = new RectF(); /* rect of bounding box */
    private boolean mSelected = false; /* flag to indicate this stroke was selected */

    private RectF mRectF = new RectF();
    private boolean mDust = false; /* flag to indicate dust stroke */
    private boolean mGesture = false; /* flag to indicate gesture */


    /**
     * Adds a point to the stroke.
     */
    public void addPoint(float x, float y) {
        PointF p = new PointF(x, y);
        mPoints.add(p);
    }

    /**
     * Adds a point to the stroke.
     */
    public void addPoint(PointF p) {

        // Stores a copy, so moving the caller's PointF later does not move this stroke.
        mPoints.add(new PointF (p.x, p.y));
    }

    /**
     * Deep copy: points and both rects are copied by value, so the two strokes can change apart.
     */
    public Stroke copy() {
        int n = getPointCount();
        Stroke tmpStroke = new Stroke();
        for (int i =0; i < n; i++){
            tmpStroke.addPoint(new PointF (getPoint(i).x, getPoint(i).y));
        }
        tmpStroke.mBoundRectF.left = this.mBoundRectF.left;
        tmpStroke.mBoundRectF.right = this.mBoundRectF.right;
        tmpStroke.mBoundRectF.top = this.mBoundRectF.top;
        tmpStroke.mBoundRectF.bottom = this.mBoundRectF.bottom;
        tmpStroke.mSelected = this.mSelected;
        tmpStroke.mRectF.left = this.mRectF.left;
        tmpStroke.mRectF.right = this.mRectF.right;
        tmpStroke.mRectF.top = this.mRectF.top;
        tmpStroke.mRectF.bottom = this.mRectF.bottom;
        tmpStroke.mDust = this.mDust;
        tmpStroke.mGesture = this.mGesture;
        return tmpStroke;
    }
    /**
     * clear stroke
     */
    public void clear() {
        mPoints.clear();
        mBoundRectF.setEmpty();
        mSelected = false;
        mRectF.setEmpty();
        mDust= false;
        mGesture = false;
    }


    /**
     * Returns count of points composing the stroke.
     */
    public int getPointCount() {
        return mPoints.size();
    }


    /**
     * Gets a point.
     */
    public PointF getPoint(int i) {
        return mPoints.get(i);
    }


    /**
     * Gets all points from the stroke.
     */
    public List<PointF> getPoints() {
        // Returns the live list; adding or editing points through it changes this stroke.
        return mPoints;
    }

    public PointF[] getPointsToArray(){
        PointF[] tmpPointF;
        int nSize;
        nSize = mPoints.size();
        // An empty stroke gives null, not an empty array.
        if(nSize<=0) tmpPointF = null;
        else{
            tmpPointF = new PointF[nSize];
            for (int i = 0; i < nSize; i++){
                tmpPointF[i]= new PointF(mPoints.get(i).x, mPoints.get(i).y);
            }
        }
        return tmpPointF;
    }

    /**
     * Gets X of points from the stroke.
     */
    public float[] getPointsX() {
        float[] x = new float[getPointCount()];
        for (int i=0; i<getPointCount(); i++) {
            x[i] = this.getPoint(i).x;
        }
        return x;
    }


    /**
     * Gets Y of points from the stroke.
     */
    public float[] getPointsY() {
        float[] y = new float[getPointCount()];
        for (int i=0; i<getPointCount(); i++) {
            y[i] = this.getPoint(i).y;
        }
        return y;
    }
    /**
     * Gets X of points(int) from the stroke.
     */
    public int[] getIntPointsX() {
        int[] x = new int[getPointCount()];
        for (int i=0; i<getPointCount(); i++) {
            // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
            x[i] = Math.round(this.getPoint(i).x);
        }
        return x;
    }


    /**
     * Gets Y of points(int) from the stroke.
     */
    public int[] getIntPointsY() {
        int[] y = new int[getPointCount()];
        for (int i=0; i<getPointCount(); i++) {
            y[i] = Math.round(this.getPoint(i).y);
        }
        return y;
    }

    /**
     * Gets rounded of points from the stroke.
     */
    public float[] getRoundedPointsX() {
        float[] fXs = new float[getPointCount()];
        for (int i=0; i<getPointCount(); i++) {
            fXs[i]=rounded(getPoint(i).x, (float)0.5);
        }
        return fXs;
    }
    public float[] getRoundedPointsY() {
        float[] fYs = new float[getPointCount()];
        for (int i=0; i<getPointCount(); i++) {
            fYs[i]=rounded(getPoint(i).y, (float)0.5);
        }
        return fYs;
    }
    /**
     * Rounds the fractional part of a number to the nearest multiple of factor.
     *
     * @param number num to round
     * @param factor step the fractional part is rounded to
     * @return the rounded number
     */
    public float rounded(float number, float factor) {
        long integer = (long)number;
        float fraction = number - integer;
        float multiple = fraction / factor;
        multiple = Math.round(multiple);
        return integer + (factor * multiple);
    }

    public RectF getRectF() {
        return mRectF;
    }

    public Rect getRect() {
        Rect rectI = new Rect();
        // The int casts cut toward zero, so 10.7 gives 10 and -0.5 gives 0.
        rectI.top = (int)mRectF.top;
        rectI.left = (int)mRectF.left;
        rectI.right = (int)mRectF.right;
        rectI.bottom = (int)mRectF.bottom;

        return rectI;
    }

    public RectF getBoundRectF() {
        return mBoundRectF;
    }

    public Rect getBoundRect() {
        Rect rectI = new Rect();
        rectI.top = (int)mBoundRectF.top;
        rectI.left = (int)mBoundRectF.left;
        rectI.right = (int)mBoundRectF.right;
        rectI.bottom = (int)mBoundRectF.bottom;

        return rectI;
    }

    /**
     * Sets the stroke rect and derives the bounding box with margins.
     */
    public void setRectF(RectF r, boolean bComposite) {
        float fRectMargin = (float) 27.5;
        float fXMargin = (float) 0.55;
        float fYMargin = (float) 0.4;
        if(bComposite == false){
            fXMargin = (float) 0.33;
            fYMargin = (float) 0.1;
        }
        if (r != null) {
            float Left = r.left;
            float Top = r.top;
            float Right = r.right;
            float Bottom = r.bottom;
            float width = Math.abs(Right - Left);
            float height = Math.abs(Bottom - Top);
            mRectF.left = Left;
            mRectF.top = Top;
            mRectF.right = Right;
            mRectF.bottom = Bottom;
            // Under 55 wide, a tall stroke is padded by half its height on each side (10 wide, 80
            // high gives 40) and a flat one by 27.5.
            if (width < (fRectMargin*2)) {
                mBoundRectF.left = (height > width) ? Left - height / 2 : Left - fRectMargin;
                mBoundRectF.right = (height > width) ? height / 2 + Right : Right + fRectMargin;
            } else {
                mBoundRectF.left =  Left - width * fXMargin;
                mBoundRectF.right = Right + width * fXMargin;
            }

            if (height < (fRectMargin*2)) {
                mBoundRectF.top = Top - fRectMargin;
                mBoundRectF.bottom = Bottom + fRectMargin;
            } else {
                mBoundRectF.top = Top - height * fYMargin;
                mBoundRectF.bottom = Bottom + height * fYMargin;
            }
        }
    }
    /**
     * Sets the stroke rect from its points and derives the bounding box with margins.
     */
    public void setRectF() {
        float fRectMargin = (float) 27.5;
        float Left = getLeft();
        float Top = getTop();
        float Right = getRight();
        float Bottom = getBottom();
        float width = Math.abs(Right - Left);
        float height = Math.abs(Bottom - Top);
        float fXMargin = (float) 0.33;
        float fYMargin = (float) 0.1;
        mRectF.left = Left;
        mRectF.top = Top;
        mRectF.right = Right;
        mRectF.bottom = Bottom;
        if (width < (fRectMargin*2)) {
            mBoundRectF.left = (height > width) ? Left - height / 2 : Left - fRectMargin;
            mBoundRectF.right = (height > width) ? height / 2 + Right : Right + fRectMargin;
        } else {
            mBoundRectF.left =  Left - width * fXMargin;
            mBoundRectF.right = Right + width * fXMargin;
        }

        if (height < (fRectMargin*2)) {
            mBoundRectF.top = Top - fRectMargin;
            mBoundRectF.bottom = Bottom + fRectMargin;
        } else {
            mBoundRectF.top = Top - height * fYMargin;
            mBoundRectF.bottom = Bottom + height * fYMargin;
        }
    }
    /**
     * get left of points from the stroke.
     * @return float
     */
    public float getLeft() {
        float min = this.getPoint(0).x;
        for (int i=1; i<this.getPointCount(); i++) {
            if (min > this.getPoint(i).x) {
                min = this.getPoint(i).x;
            }
        }
        return min;
    }

    /**
     * get right of points from the stroke.
     * @return float
     */
    public float getRight() {
        float max = this.getPoint(0).x;
        for (int i=1; i<this.getPointCount(); i++) {
            if (max < this.getPoint(i).x) {
                max = this.getPoint(i).x;
            }
        }
        return max;
    }
    /**
     * get top of points from the stroke.
     * @return float
     */
    public float getTop() {
        float min = this.getPoint(0).y;
        for (int i=1; i<this.getPointCount(); i++) {
            if (min > this.getPoint(i).y) {
                min = this.getPoint(i).y;
            }
        }
        return min;
    }

    /**
     * get bottom of points from the stroke.
     * @return float
     */
    public float getBottom() {
        float max = this.getPoint(0).y;
        for (int i=1; i<this.getPointCount(); i++) {
            if (max < this.getPoint(i).y) {
                max = this.getPoint(i).y;
            }
        }
        return max;
    }

    public boolean isSelected() {
        return mSelected;
    }
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
    public boolean isDust() {
        return mDust;
    }
    public void setDust(boolean dust) {
        mDust = dust;
    }
    public boolean isGesture() {
        return mGesture;
    }
    public void setGesture(boolean gesture) {
        mGesture = gesture;
    }
}
