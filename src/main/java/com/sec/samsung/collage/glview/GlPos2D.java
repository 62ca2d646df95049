/*
 * Public pixel coordinates that GlConfig.getViewPos writes into; they are zero until set.
 */
package com.sec.samsung.collage.glview;

/**
 * A point on the screen, in pixels.
 */
public class GlPos2D {
    public float mX;
    public float mY;

    public GlPos2D() {
    }

    public GlPos2D(float x, float y) {
        mX = x;
        mY = y;
    }
}
