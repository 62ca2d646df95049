/*
 * Stand-in for the SVI engine's size value (the size part of a slide's region).
 */
package com.sec.android.sviengine.basetype;

public class SASize {
    public float mWidth;
    public float mHeight;

    public SASize() {
    }

    public SASize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }
}
