/*
 * Stand-in for the SVI engine's 3D vector value: a slide's rotation angles or scale, or a key
 * value of a rotation or scale animation.
 */
package com.sec.android.sviengine.basetype;

public class SAVector3 {
    public float mX;
    public float mY;
    public float mZ;

    public SAVector3() {
    }

    public SAVector3(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }
}
