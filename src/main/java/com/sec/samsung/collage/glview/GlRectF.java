/*
 * Holds four public floats stored by Set exactly as given, so the right edge is mLeft + mWidth.
 */
package com.sec.samsung.collage.glview;

/**
 * Float twin of GlRect: a rectangle stored as left/top plus width/height, as given.
 */
public class GlRectF {
    public float mLeft;
    public float mTop;
    public float mWidth;
    public float mHeight;

    public void Set(float left, float top, float width, float height) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }
}
