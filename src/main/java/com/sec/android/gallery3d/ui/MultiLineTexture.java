/*
 * Lays text out once with StaticLayout, wrapping at maxWidth, and sizes a canvas-backed texture
 * from the layout's width and height. onDraw then paints that layout into the texture. The factory
 * builds the paint (size, colour, antialiasing, no shadow) and the layout, while the private
 * constructor only wraps a finished layout.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A texture of text wrapped into lines no wider than a given width.
 */
public class MultiLineTexture extends CanvasTexture {
    private final Layout mLayout;

    private MultiLineTexture(Layout layout) {
        // Clamped to 1, so a zero width or height from the layout still gives a texture of at
        // least 1x1.
        super(Math.max(1, layout.getWidth()), Math.max(1, layout.getHeight()));
        mLayout = layout;
    }

    public static Texture newInstanceNoShadow(String text, int maxWidth, float textSize, int color,
            Layout.Alignment alignment) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // The layout's width is the maxWidth given here, not the widest line, so the texture is
        // always maxWidth wide (or 1 when maxWidth is 0).
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxWidth)
                .setAlignment(alignment).build();
        return new MultiLineTexture(layout);
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        // Draws at the canvas origin; the constructor already sized the texture to the layout's
        // bounds.
        mLayout.draw(canvas);
    }
}
