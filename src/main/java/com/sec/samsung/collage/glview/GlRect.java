package com.sec.samsung.collage.glview;

/**
 * Mutable integer rectangle stored as left/top plus width/height, not right/bottom. Values are
 * stored as given, with no checks on sign or order.
 */
public class GlRect {

    /**
     * Left position.
     */
    public int mLeft;

    /**
     * Top position.
     */
    public int mTop;

    /**
     * Width value.
     */
    public int mWidth;

    /**
     * Height value.
     */
    public int mHeight;

    /**
     * Set the rectangle coordinates by the specified parameters.
     *
     * @param left The X coordinate of the left side of the item.
     * @param top The Y coordinate of the top side of the item.
     * @param width The width of the item.
     * @param height The height of the item.
     */
    public void Set(int left, int top, int width, int height) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Set the rectangle position by the specified parameters.
     *
     * @param left The X coordinate of the left side of the item.
     * @param top The Y coordinate of the top side of the item.
     */
    public void SetPos(int left, int top) {
        mLeft = left;
        mTop = top;
    }

    /**
     * Set the rectangle size by the specified parameters.
     *
     * @param width The width of the item.
     * @param height The height of the item.
     */
    public void SetSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
