/*
 * Stand-in for the SVI engine's rectangle value: a slide's region, as origin and size.
 */
package com.sec.android.sviengine.basetype;

public class SARect {
    public SAPoint mOrigin;
    public SASize mSize;

    public SARect() {
        mOrigin = new SAPoint();
        mSize = new SASize();
    }

    public SARect(float x, float y, float width, float height) {
        mOrigin = new SAPoint(x, y);
        mSize = new SASize(width, height);
    }
}
