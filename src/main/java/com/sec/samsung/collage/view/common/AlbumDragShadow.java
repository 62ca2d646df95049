/*
 * Supplies the drag shadow for an album. The parent class sizes the shadow, and the touch point is
 * pinned to the shadow's centre.
 */
package com.sec.samsung.collage.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.sec.samsung.collage.glview.GlConfig;
import com.sec.samsung.collage.glview.GlObject;

public final class AlbumDragShadow extends DragShadow {

    public AlbumDragShadow(View v, Context ctx, Bitmap bitmap, GlObject obj, GlConfig config) {
        super(v, ctx, bitmap, obj);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        super.calculateSize();
        if (mShadowBitmapDrawable != null) {
            mShadowBitmapDrawable.setBounds(0, 0, mWidth, mHeight);
        }
        shadowSize.set(mWidth, mHeight);
        // The finger sits at the shadow's centre, e.g. a 200x120 shadow gives a touch point of
        // (100, 60).
        shadowTouchPoint.set(mWidth / 2, mHeight / 2);
    }

}
