/*
 * Renders a single line of text as a GL view, sized to the measured text width and the font's full
 * top-to-bottom height. The static factories build a TextPaint with size, anti-aliasing, colour
 * and a shadow, can ellipsize the text to fit a width with a suffix, and then measure it. onDraw
 * either draws the text at its baseline or, once a TextView is set, draws that view's drawing
 * cache bitmap.
 */
package com.sec.samsung.collage.glview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public class GlTextView extends GlView {
    /**
     * Every caller gets this same instance, so each call changes the text size seen by all earlier
     * holders.
     */
    private static final TextPaint mDefaultPaintForLabel = new TextPaint();

    private String mText;
    private TextPaint mPaint;
    private Paint.FontMetricsInt mMetrics;

    private float mScaleX = 1, mScaleY = 1;
    private TextView mTextView;

    public static TextPaint getDefaultPaintForLabel(float fontSize) {
        mDefaultPaintForLabel.setTextSize(fontSize);
        return mDefaultPaintForLabel;
    }

    public static TextPaint getDefaultPaint(float fontSize, int color) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        // White text gets a 1 px white glow; any other colour gets a zero-radius shadow.
        if (color == Color.WHITE) {
            textPaint.setShadowLayer(1, 0, 0, Color.WHITE);
        } else {
            textPaint.setShadowLayer(0, 0, 0, Color.BLACK);
        }
        return textPaint;
    }

    public static GlTextView newInstance(String text, float fontSize, int color) {
        TextPaint paint = getDefaultPaint(fontSize, color);
        return newInstance(text, paint);
    }

    public static GlTextView newInstance(String text, String append, float fontSize, int color, float width,
            boolean bold) {
        TextPaint paint = getDefaultPaint(fontSize, color);
        // Black text has its shadow replaced by a 2 px white halo.
        if (color == Color.BLACK) {
            paint.setShadowLayer(2f, 0, 0, Color.WHITE);
        }
        if (bold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        String ellipsizeStr = ellipsizeString(text, append, width, paint);
        return newInstance(ellipsizeStr, paint);
    }

    /**
     * Example: with width 100 and a suffix measuring 30, the name is cut with an ellipsis to fit
     * 70 and the suffix is appended. Math.max keeps the width at or above 0 when the suffix alone
     * is wider. A null or empty name returns "" even when a suffix is given.
     */
    public static String ellipsizeString(String fullName, String append, float width, TextPaint paint) {
        final String ellipsizeStr;
        if (fullName == null || fullName.length() == 0) {
            ellipsizeStr = "";
        } else {
            if (append != null) {
                final float appendNameLength = paint.measureText(append);
                width = Math.max(0, width - appendNameLength);
                ellipsizeStr = TextUtils.ellipsize(fullName, paint, width, TextUtils.TruncateAt.END).toString() + append;
            } else {
                ellipsizeStr = TextUtils.ellipsize(fullName, paint, width, TextUtils.TruncateAt.END).toString();
            }
        }
        return ellipsizeStr;
    }

    public TextPaint getTextPaint() {
        return mPaint;
    }

    private static GlTextView newInstance(String text, TextPaint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Each size is clamped to at least 1, so empty text (width 0) still gives a view 1 px
        // wide.
        int w = (int) Math.ceil(paint.measureText(text));
        int h = metrics.bottom - metrics.top;
        if (w <= 0) {
            w = 1;
        }
        if (h <= 0) {
            h = 1;
        }
        return new GlTextView(text, paint, metrics, w, h);
    }

    /**
     * This instance has no paint or metrics. setText and setTextSize use both, and so does the
     * text branch of onDraw; only the TextView branch of onDraw runs without them.
     */
    public static GlTextView newInstance(int width, int height) {
        return new GlTextView("", null, null, width, height);
    }

    public void setText(String text) {
        int w = (int) Math.ceil(mPaint.measureText(text));
        int h = mMetrics.bottom - mMetrics.top;
        if (w <= 0) {
            w = 1;
        }
        if (h <= 0) {
            h = 1;
        }
        mText = text;
        setSize(w, h);
        invalidate();
    }

    /**
     * The text is not measured here; the view takes the caller's width whether the text fits it or
     * not.
     */
    public void setText(String text, int width) {
        int h = mMetrics.bottom - mMetrics.top;
        if (h <= 0) {
            h = 1;
        }
        mText = text;
        setSize(width, h);
        invalidate();
    }

    public void setColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /**
     * This affects drawing only, not the view size. It is applied after the baseline shift, so
     * scaling is around the baseline origin.
     */
    public void setScale(float sx, float sy) {
        mScaleX = sx;
        mScaleY = sy;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mTextView == null) {
            // ascent is negative, so an ascent of -20 shifts drawing down 20 px and places the top
            // of the tallest glyphs at y=0.
            canvas.translate(0, -mMetrics.ascent);
            canvas.scale(mScaleX, mScaleY);
            canvas.drawText(mText, 0, 0, mPaint);
        } else {
            // The cache is turned on at every draw, and the bitmap is drawn unscaled at the
            // origin.
            mTextView.setDrawingCacheEnabled(true);
            canvas.drawBitmap(mTextView.getDrawingCache(), 0, 0, mPaint);
        }
    }

    private GlTextView(String text, TextPaint paint, Paint.FontMetricsInt metrics, int width, int height) {
        mText = text;
        mPaint = paint;
        mMetrics = metrics;
        setSize(width, height);
    }

    /**
     * Metrics depend on text size, so they are refreshed before the height is taken. Unlike
     * setText, this resizes the view without calling invalidate.
     */
    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
        mMetrics = mPaint.getFontMetricsInt();
        int w = (int) Math.ceil(mPaint.measureText(mText));
        int h = mMetrics.bottom - mMetrics.top;
        if (w <= 0) {
            w = 1;
        }
        if (h <= 0) {
            h = 1;
        }
        setSize(w, h);
    }

    public void setTextView(TextView textview) {
        mTextView = textview;
    }

    public TextView getTextView() {
        return mTextView;
    }
}
