/*
 * Base for easing curves that map animation progress to an output value.
 */
package com.sec.samsung.collage.glview;

public abstract class GlInterpolator {

    abstract public float getInterpolation(float ratio);

    abstract public void reset();

}
