/*
 * Builds the drag shadow from a bitmap when one is given, and otherwise leaves sizing and drawing
 * to the base builder. The size is worked out once, in the constructor. The reported shadow size
 * and the drawn bounds both use it, so a subclass that overrides calculateSize changes both
 * together.
 */
package com.sec.samsung.collage.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sec.samsung.collage.glview.GlObject;

/**
 * The picture under the finger while an album or photo is dragged: the dragged object's bitmap,
 * drawn at mWidth x mHeight.
 */
public class DragShadow extends View.DragShadowBuilder {
    protected int mWidth;
    protected int mHeight;
    protected BitmapDrawable mShadowBitmapDrawable;
    private final Bitmap mBitmap;

    public DragShadow(View view, Context context, Bitmap bitmap, GlObject object) {
        super(view);
        mBitmap = bitmap;
        if (bitmap != null) {
            mShadowBitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        calculateSize();
    }

    /** The shadow takes the bitmap's size, or the view's without a bitmap. */
    protected void calculateSize() {
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers. Without a bitmap, and with a view not yet laid out, the size stays 0.
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else if (getView() != null) {
            mWidth = getView().getWidth();
            mHeight = getView().getHeight();
        }
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        if (mShadowBitmapDrawable != null) {
            outShadowSize.set(mWidth, mHeight);
            // The finger holds the centre, using integer halves: 201 x 120 gives (100, 60).
            outShadowTouchPoint.set(mWidth / 2, mHeight / 2);
        } else {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        }
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (mShadowBitmapDrawable != null) {
            // Bounds are set on every draw, scaling the bitmap to mWidth x mHeight.
            mShadowBitmapDrawable.setBounds(0, 0, mWidth, mHeight);
            mShadowBitmapDrawable.draw(canvas);
        } else {
            super.onDrawShadow(canvas);
        }
    }
}
