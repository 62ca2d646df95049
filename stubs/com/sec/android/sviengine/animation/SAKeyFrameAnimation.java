/*
 * Stand-in for the SVI engine's key-frame animation of one slide property (the engine is a native
 * OpenGL ES slide renderer that can't be had). It keeps its key values (point, vector or number
 * at a time from 0 to 1); as in the engine, the animation shows the property moving and leaves
 * the slide's own value as it was. Timing and listener: SAAnimation.
 */
package com.sec.android.sviengine.animation;

import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.basetype.SAVector3;

import java.util.ArrayList;
import java.util.List;

public class SAKeyFrameAnimation extends SAAnimation {
    // Property codes as the engine numbers them.
    private static final int PROPERTY_POSITION = 3;
    private static final int PROPERTY_PIVOT_POINT = 4;
    private static final int PROPERTY_Z_POSITION = 5;
    private static final int PROPERTY_ROTATION = 6;
    private static final int PROPERTY_SCALE = 7;
    private static final int PROPERTY_OPACITY = 9;

    private final int mProperty;
    private final List<Float> mKeyTimes = new ArrayList<Float>();
    private final List<Object> mKeyValues = new ArrayList<Object>();

    public SAKeyFrameAnimation(int property) {
        mProperty = property;
    }

    public void setAnimationProperty(int duration, int repeatCount, boolean autoReverse, int offset) {
        setDuration(duration);
        setRepeatCount(repeatCount);
        setAutoReverse(autoReverse);
        setOffset(offset);
    }

    public void addKeyProperty(float keyTime, SAPoint value) {
        addKey(keyTime, new SAPoint(value.mX, value.mY));
    }

    public void addKeyProperty(float keyTime, SAVector3 value) {
        addKey(keyTime, new SAVector3(value.mX, value.mY, value.mZ));
    }

    public void addKeyProperty(float keyTime, float value) {
        addKey(keyTime, Float.valueOf(value));
    }

    private void addKey(float keyTime, Object value) {
        mKeyTimes.add(Float.valueOf(keyTime));
        mKeyValues.add(value);
    }

    @Override
    public String getName() {
        switch (mProperty) {
            case PROPERTY_POSITION:
                return "position";
            case PROPERTY_PIVOT_POINT:
                return "pivotPoint";
            case PROPERTY_Z_POSITION:
                return "zPosition";
            case PROPERTY_ROTATION:
                return "rotation";
            case PROPERTY_SCALE:
                return "scale";
            case PROPERTY_OPACITY:
                return "opacity";
            default:
                return "property" + mProperty;
        }
    }
}
