/*
 * Stand-in for the SVI engine's (Samsung visual interaction slide engine, a native OpenGL ES
 * renderer that can't be had) 2D point value: a slide's position or pivot point, or a key value
 * of a point animation.
 */
package com.sec.android.sviengine.basetype;

public class SAPoint {
    public float mX;
    public float mY;

    public SAPoint() {
    }

    public SAPoint(float x, float y) {
        mX = x;
        mY = y;
    }
}
