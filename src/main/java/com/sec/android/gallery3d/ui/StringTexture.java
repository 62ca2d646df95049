/*
 * Builds single-line text textures. Each public factory configures a TextPaint (size,
 * anti-aliasing, colour, and optionally a shadow, a bold or other typeface, a fading gradient
 * shader, or shortened text). It then passes the paint to a private sizer that measures the text
 * and reads the font metrics to choose the texture's width and height. The paint and metrics are
 * stored in the texture and reused by onDraw, which paints the text into the backing bitmap, so a
 * paint must not be changed after it is handed over.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.FloatMath;

import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.util.FontUtil;

public class StringTexture extends CanvasTexture {
    private final String mText;
    final private TextPaint mPaint;
    private final FontMetricsInt mMetrics;

    /**
     * Only the static factories call this, after they have computed a width and height of at least
     * 1.
     */
    private StringTexture(String text, TextPaint paint, FontMetricsInt metrics, int width, int height) {
        super(width, height);
        mText = text;
        mPaint = paint;
        mMetrics = metrics;
    }
    
    public static TextPaint getDefaultPaint(float textSize, int color) {
        return getDefaultPaint(textSize, color, true);
    }
    
    public static TextPaint getDefaultPaint(float textSize, int color, boolean shadow) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Shadow of radius 2 with no offset, so the black glow surrounds every glyph evenly.
        if(shadow) paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        return paint;
    }
    
    public static StringTexture newInstance(String text, float textSize, int color) {
        return newInstance(text, getDefaultPaint(textSize, color));
    }

    public static StringTexture newInstance(String text,
            float textSize, int color, float lengthLimit, boolean isFontWeightBold) {
        TextPaint paint = getDefaultPaint(textSize, color, true);
        
        if (isFontWeightBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        // A limit of zero or less means the text is used in full.
        if (lengthLimit > 0) {
            String ellipsizeText = TextUtils.ellipsize(text,
                    paint, lengthLimit, TextUtils.TruncateAt.END).toString();

            return newInstance(ellipsizeText,
                    paint);
        }

        return newInstance(text, paint);
    }

    private static StringTexture newInstance(String text, TextPaint paint) {
        FontMetricsInt metrics = paint.getFontMetricsInt();
        // Fractional widths round up, so 10.2 measured pixels give an 11-pixel texture. Height
        // spans the font's full top-to-bottom extent, and both sizes are raised to 1 for empty
        // text.
        int width = (int) FloatMath.ceil(paint.measureText(text));
        int height = metrics.bottom - metrics.top;

        if (width <= 0) width = 1;
        if (height <= 0) height = 1;

        return new StringTexture(text, paint, metrics, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        // Ascent is negative, so shifting down by its magnitude puts the baseline that far below
        // the texture's top edge.
        float y = -mMetrics.ascent;
        canvas.translate(0, y);
        canvas.drawText(mText, 0, 0, mPaint);
    }

    /**
     * Uses a plain paint with no shadow and no fade.
     */
    public static StringTexture newInstance(String text,
            float textSize, int color, boolean isFontWeightBold) {
        return newInstance(text, textSize, color, isFontWeightBold, false);
    }

    public static StringTexture newInstance(String text,
            float textSize, int color, boolean isFontWeightBold, boolean fadeout){
        TextPaint paint  = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        
        // The text is measured here, before the bold typeface below is applied. The second colour
        // keeps the RGB but clears the alpha byte, so the text stays opaque up to 90% of its
        // width, becomes fully transparent at 98%, and stays clear beyond that.
        if (fadeout) {
            int text_width = (int)Math.ceil(paint.measureText(text));
            paint.setShader(new LinearGradient(0, 0, (text_width-1), 0,
                    new int[] {color, (color & 0xffffff)}, new float[] {0.9f, 0.98f}, TileMode.CLAMP));
        }
        
        if (isFontWeightBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        return newInstance(text, paint);
    }

    public static StringTexture newInstance(String text,
            float textSize, int color, boolean isFontWeightBold, int limitTextWidth){
                TextPaint paint  = new TextPaint();
                paint.setTextSize(textSize);
                paint.setAntiAlias(true);
                paint.setColor(color);

                if (isFontWeightBold) {
                    paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                
                int text_width = (int)Math.ceil(paint.measureText(text));
                // Twenty density-independent pixels are reserved inside the given limit.
                int realLimitTextWidth = limitTextWidth - GalleryUtils.dpToPixel(20);
                
                if(text_width > realLimitTextWidth){
                    // Find the first prefix that overflows and cut two characters before it
                    int lengthText = 1;
                    int strLength = text.length();
                    // Since the whole text already overflows, the loop always breaks. For example,
                    // if the first prefix to overflow is 8 characters long, 6 characters are kept
                    // and then "..." is appended. If the overflow comes at the first or second
                    // character, lengthText drops to 0 or below and the text is left whole.
                    for(; lengthText <= strLength; lengthText++){
                        int textWidth = (int)Math.ceil(paint.measureText(text.substring(0, lengthText)));
                        if(textWidth > realLimitTextWidth){
                            lengthText = lengthText-2;
                            break;
                        }
                    }

                    if(lengthText > 0)
                        text = new StringBuilder(text.substring(0, lengthText)).append("...").toString();
                }
                
                return newInstance(text, paint);
    }

    public static StringTexture newInstanceWithAutoFadeOut(String text,
            float textSize, int color, boolean isFontWeightBold, String sampleText, int textCount){
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);

        if (isFontWeightBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        int text_width = (int)Math.ceil(paint.measureText(text));
        // The width budget is the sample's width times the count, so a 12-pixel sample with a
        // count of 10 allows 120 pixels.
        int limitTextWidth = (int) (Math.ceil(paint.measureText(sampleText)) * textCount);
        // Only overlong text is clamped and faded, with the gradient fitted to the clamped width
        // so that the cut-off end fades out. Shorter text keeps its measured width and gets no
        // shader.
        if (text_width > limitTextWidth) {
            text_width = limitTextWidth;
            paint.setShader(new LinearGradient(0, 0, (text_width-1), 0,
                    new int[] {color, (color & 0xffffff)}, new float[] {0.9f, 0.98f}, TileMode.CLAMP));
        }
        return newInstance(text, paint, text_width);
    }

    /**
     * The caller supplies the width instead of the measured text width, so text longer than the
     * width is clipped by the texture's edge.
     */
    private static StringTexture newInstance(String text, TextPaint paint, int text_width) {
        FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = text_width;
        int height = metrics.bottom - metrics.top;

        if (width <= 0) width = 1;
        if (height <= 0) height = 1;

        return new StringTexture(text, paint, metrics, width, height);
    }

    public static StringTexture newInstance(String text,
           float textSize, int color, int texture_height, int texture_style){
        return newInstance(text, getDefaultPaint(textSize, color), texture_height, texture_style);
    }

    private static StringTexture newInstance(String text, TextPaint paint, int texture_height, int texture_style) {
        // texture_style is passed unchanged to Typeface.defaultFromStyle.
        paint.setTypeface(Typeface.defaultFromStyle(texture_style));
        FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text));
        int height = texture_height;

        if (width <= 0) width = 1;
        // Any text containing a question mark gets two extra pixels of width.
        if (text.contains("?")) width = width + 2;
        // The typeface is set before measuring, so the width above uses the requested
        // style. The height is taken as given, with no minimum of 1.

        return new StringTexture(text, paint, metrics, width, height);
    }

    /**
     * Only the first character is measured, using the shadowed default paint. An empty string
     * throws StringIndexOutOfBoundsException from substring.
     */
    public static Point getCharacterDimension(String s, float textSize, int color) {
        if (s == null) {
            return null;
        }
        StringTexture charTexture = newInstance(s.substring(0, 1), textSize, color);
        return new Point(charTexture.getWidth(), charTexture.getHeight());
    }

    public static StringTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isFontWeightBold, int TagBuddyType) {
        TextPaint paint = getDefaultPaint(textSize, color, false);

        // A TagBuddyType of 1 switches to the light font from FontUtil. Any other value keeps the
        // default typeface, and this paint never has a shadow.
        if (TagBuddyType == 1) {
            paint.setTypeface(FontUtil.getRobotoLightFont());
        }
        String ellipsizeText = TextUtils.ellipsize(text, paint, lengthLimit, TextUtils.TruncateAt.END)
                .toString();
        return newInstance(ellipsizeText, paint);
    }

    /**
     * Works like the five-argument ellipsizing factory, except that the shadow is chosen by the
     * caller and ellipsizing is applied whatever the limit.
     */
    public static StringTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isFontWeightBold, boolean shadow) {
        TextPaint paint = getDefaultPaint(textSize, color, shadow);

        if (isFontWeightBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        String ellipsizeText = TextUtils.ellipsize(text, paint, lengthLimit, TextUtils.TruncateAt.END)
                .toString();
        return newInstance(ellipsizeText, paint);
    }

}
