/*
 * Quadratic easing f(r) = L·r² + (1−L)·r, which keeps f(0) = 0 and f(1) = 1 for any level L.
 */
package com.sec.samsung.collage.glview;

public class GlInterpolatorSqr extends GlInterpolator {

    float mLevel = -1.0f;

    public GlInterpolatorSqr() {

    }

    public GlInterpolatorSqr(float level) {
        mLevel = level;
    }

    @Override
    public void reset() {
    }

    @Override
    public float getInterpolation(float ratio) {
        // With the default level -1 this is 1−(1−r)², an ease-out: r = 0.5 gives 0.75.
        return ratio * mLevel * (ratio - 1.0f) + ratio;
    }

    public void setLevel(float level) {
        mLevel = level;
    }

}
