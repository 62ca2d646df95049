/*
 * Holds three public float coordinates that callers read and write directly; the no-argument form
 * starts at the origin.
 */
package com.sec.samsung.collage.glview;

/**
 * A point in the 3-D space of the collage views.
 */
public class GlPos {
    public float mX;
    public float mY;
    public float mZ;

    public GlPos() {
    }

    public GlPos(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }
}
