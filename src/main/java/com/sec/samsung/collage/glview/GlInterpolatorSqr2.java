/*
 * Cubic ease-out 1−(1−r)³: fast start, slow finish, so r = 0.5 gives 0.875.
 */
package com.sec.samsung.collage.glview;

public class GlInterpolatorSqr2 extends GlInterpolator {

    public GlInterpolatorSqr2() {

    }

    @Override
    public void reset() {

    }

    @Override
    public float getInterpolation(float ratio) {
        float inval = 1 - ratio;
        return 1 - inval * inval * inval;
    }

}
