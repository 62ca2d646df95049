/*
 * Holds an ARGB colour (default 0) and a line width (default 1), which GLCanvasImpl's drawLine and
 * drawRect pass to GL on every call.
 */
package com.sec.android.gallery3d.ui;

/**
 * Colour and line width of the lines and rectangles a GLCanvas draws.
 */
public class GLPaint {
    private int mColor;
    private float mLineWidth = 1f;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
