/*
 * Draws a flat-colored scroll bar whose height and vertical position follow a scroll value. The
 * texture-size constructors give it a view filled with mCanvasColor, take the space size from the
 * layer and start it fully transparent. reset replaces the space size and the top and bottom
 * margins, and update sizes and places the bar for a scroll position.
 */
package com.sec.samsung.collage.glview;

import android.graphics.Canvas;

public class GlScrollBar extends GlBaseObject {

    public static float THRESHOLD = 3;

    protected float mBottom;
    protected float mTop;

    protected float mWidthSpace;
    protected float mHeightSpace;

    private float mXRatio = 1.0f;
    protected float mDefZ = -800.0f;
    private float mPaddingRight;

    private float mMaxHeight = 200.0f;
    private float mMinHeight = 50.0f;

    private float mOffsetX;
    private float mOffsetY;
    private float mOffsetZ;

    private int mCanvasColor = 0xFF3A3A3A;

    GlScrollBar(GlLayer layer, float width, float height) {
        super(layer, width, height);
    }

    GlScrollBar(GlLayer layer, float width, float height, int texWidth, int texHeight)
    {
        super(layer, width, height, texWidth, texHeight);
        GlView view = new GlView() {
            @Override
            public void onDraw(Canvas c) {
                c.drawColor(mCanvasColor);
            }
        };

        setView(view);

        mWidthSpace = layer.mWidthSpace;
        mHeightSpace = layer.mHeightSpace;

        // Default max height is the space height minus 20; reset recomputes it the same way and
        // overwrites any earlier setMaxHeight.
        mMaxHeight = mHeightSpace - 20;

        setPos (mWidthSpace / 2.0f - mWidth - mPaddingRight, 0, mDefZ + 5);
        setAlpha(0);
    }

    GlScrollBar(GlLayer layer, float width, float height, int tex)
    {
        this(layer, width, height, tex, tex);
    }

    public void setCanvasColor(int Color) {
        if (mCanvasColor != Color) {
            mCanvasColor = Color;
            this.invalidate();
        }
    }

    public void reset(float width, float height, float top)
    {
        reset(width, height, top, 0);
    }

    public void reset(float width, float height, float top, float bottom)
    {
        mTop = top;
        mBottom = bottom;

        mWidthSpace = width;
        mHeightSpace = height;

        mMaxHeight = mHeightSpace - 20;
    }

    public void setPosXRatio(float xratio) {
        mXRatio = xratio;
    }

    public void setDefZ(float z) {
        mDefZ = z;
    }

    public void setRightPadding(float padding) {
        mPaddingRight = padding;
    }

    /**
     * Width is 6 when wider than tall, else 3. Y is linear in scrollY: at maxScroll the bar's
     * bottom sits mBottom above the lower edge, and at minScroll its top sits mTop below the upper
     * edge, since k·min + b = H/2 − height/2 − mTop.
     */
    public void update(float scrollY, float minScroll, float maxScroll) {
        float height = getHeight(minScroll, maxScroll);

        // bar is thicker in landscape
        int row = this.mWidthSpace > this.mHeightSpace ? 6 : 3;
        setSize(row, height);
        float H = mHeightSpace;
        float k = (mTop + mBottom + height - H) / (maxScroll - minScroll);
        float b = -H / 2.0f + height / 2.0f + mBottom - maxScroll * k;
        float yy = k * scrollY + b;

        setPos(mWidthSpace * mXRatio - mWidthSpace / 2.0f - mWidth - mPaddingRight + mOffsetX,
                yy + mOffsetY, mDefZ - 1 + mOffsetZ);
    }

    public void setMaxHeight(float height) {
        mMaxHeight = height;
    }

    public void setMinHeight(float height) {
        mMinHeight = height;
    }

    public void setOffset(float offsetX, float offsetY, float offsetZ) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mOffsetZ = offsetZ;
    }

    /**
     * Ranges larger than THRESHOLD times the space height get mMinHeight. Smaller ranges shrink
     * linearly from mMaxHeight at 0. Example: H 1000, max 980, min 50, gap 1500 →
     * (50−980)/3000·1500 + 980 = 515.
     */
    private float getHeight(float min, float max) {
        float gap = max - min;
        float h = 0;
        float alpha = THRESHOLD * mHeightSpace;
        if (gap > alpha) {
            h = mMinHeight;
        } else {
            h = (mMinHeight - mMaxHeight) / (alpha) * gap + mMaxHeight;
        }
        return h;
    }
}
