/*
 * Draws a drawable resource stretched over the whole canvas, with a fixed line of text over it.
 * The paint and the text are built once in the constructor, and onDraw reuses them on every draw.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

class SimpleCanvas extends GlCanvas {
	Context mContext;
	private Drawable mDrawable   = null;
	private final TextPaint mPaint;
    private final String mText;	
	public SimpleCanvas(GlRootView r, Context context, int cwidth, int cheight, int resID) {
		super(r, cwidth, cheight);
		mContext = context;
		mDrawable = mContext.getResources().getDrawable(resID);
        mPaint = getDefaultPaint(40, Color.YELLOW);
        mText = "Hello World";
	}
    
	/**
	 * Builds an anti-aliased paint with the given size and color and a black glow: shadow radius 2
	 * with no offset.
	 */
	public TextPaint getDefaultPaint(float textSize, int color) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        return paint;
    }

	@Override
	protected void onDraw(Canvas canvas, Bitmap backing) {
		// The drawable fills 0,0 to the canvas size. The text is drawn at x 0 with its baseline at
		// half the height, so it sits just above the middle.
		Rect outRect  = new Rect();
		outRect.set(0, 0, getWidth(), getHeight() );
		mDrawable.setBounds(outRect);
		mDrawable.draw(canvas);
		canvas.drawText(mText, 0, getHeight()/2, mPaint);
	}
}
