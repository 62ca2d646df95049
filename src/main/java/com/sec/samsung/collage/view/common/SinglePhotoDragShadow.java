package com.sec.samsung.collage.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

public class SinglePhotoDragShadow extends DragShadow {
  public SinglePhotoDragShadow( View v, Context c, Bitmap b, int screenWidth, int screenHeight ) {
    super( v, c, b, null );

    // Width is a third of the shorter screen side, at least 150 px, and height keeps the bitmap's
    // aspect ratio. For a 1080x1920 screen and a 400x300 bitmap: width 360, ratio 1.333, height
    // 270.
    int width = (int)(Math.min( screenWidth, screenHeight )/3f);

    if( width < 150 ) {
      width = 150;
    }

    final double dr = (double)b.getWidth()/b.getHeight();
    mWidth = width;
    mHeight = (int)((double)width/dr);
  }

  @Override
  public void onProvideShadowMetrics( Point dragShadowSize, Point dragShadowTouchPoint ) {
    // Set the size of the drag shadow box.
    dragShadowSize.set( mWidth, mHeight );
    // Set the position of the finger to the center of the shadow box
    dragShadowTouchPoint.set( mWidth/2, mHeight/2 );
  }
}
