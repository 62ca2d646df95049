/*
 * Android Path that also records each moveTo and lineTo point in a list and carries a segmentation
 * mode, so a stroke can be read as points or rebuilt as a polyline. reset clears points and mode
 * together, and both offset overrides shift the recorded points before shifting the geometry. The
 * copy constructor copies geometry, mode and points.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class ScribblePath extends Path implements Serializable {
    private static final long serialVersionUID = 1L;

    private SegmentationMode mMode = SegmentationMode.MODE_NONE;
    private ArrayList<ScribblePoint> mPointArray;

    public ScribblePath() {
        mMode = SegmentationMode.MODE_NONE;
        mPointArray = new ArrayList<ScribblePoint>();
    }

    public ScribblePath(ScribblePath src) {
        super(src);
        mMode = src.mMode;
        // The list and its ScribblePoint objects are copied, so offsetting the copy leaves the
        // source's points where they are.
        mPointArray = new ArrayList<>(src.mPointArray.size());
        for (ScribblePoint p : src.mPointArray) {
            mPointArray.add(new ScribblePoint(p.x, p.y));
        }
    }

    /**
     * Returns the live list, so changes through it alter this path's recorded points.
     */
    public ArrayList<ScribblePoint> getPointArray() {
        return mPointArray;
    }

    public void setSegmentationMode(SegmentationMode mode) {
        mMode = mode;
    }

    public SegmentationMode getSegmentationMode() {
        return mMode;
    }

    /**
     * Only moveTo and lineTo calls are recorded, and every point after the first becomes a lineTo,
     * so a second moveTo in the list is rebuilt as a joining line; an empty list gives an empty
     * Path.
     */
    public Path pointsToPath() {
        Path resultPath = new Path();

        if (mPointArray != null && mPointArray.size() > 0) {
            resultPath.moveTo(mPointArray.get(0).x, mPointArray.get(0).y);
            for (int i = 1; i < mPointArray.size(); i++) {
                resultPath.lineTo(mPointArray.get(i).x, mPointArray.get(i).y);
            }
        }
        return resultPath;
    }

    //-------------- Override --------------//

    @Override
    public void lineTo(float x, float y) {
    	// Creates the list if it is absent before recording the point.
    	if(mPointArray==null){
    		mPointArray = new ArrayList<ScribblePoint>();	
    	}
    	mPointArray.add(new ScribblePoint(x, y));
        super.lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
    	if(mPointArray==null){
    		mPointArray = new ArrayList<ScribblePoint>();	
    	}
        mPointArray.add(new ScribblePoint(x, y));
        super.moveTo(x, y);
    }

    @Override
    public void reset() {
        // A new list rather than clear(), so a list obtained earlier from getPointArray keeps its
        // old points.
        mPointArray = new ArrayList<ScribblePoint>();
        mMode = SegmentationMode.MODE_NONE;
        super.reset();
    }

    @Override
    public void offset(float dx, float dy) { // update offset
    	
    	// Points move in place: (10,20) offset by (5,-5) becomes (15,15).
    	if(mPointArray != null){
            for (ScribblePoint p : mPointArray) {
                p.x += dx;
                p.y += dy;
            }        	
    	}
    	
        super.offset(dx, dy);
    }

    @Override
    public void offset(float dx, float dy, Path dst) { // update offset
    	if(mPointArray != null){
            for (ScribblePoint p : mPointArray) {
                p.x += dx;
                p.y += dy;
            }        	
    	}
    	
        super.offset(dx, dy, dst);
    }
}
