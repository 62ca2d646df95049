/*
 * Turns decoded images and video frames into thumbnails and cache bytes. The sample-size helpers
 * pick a power-of-two decode step. The resize and crop methods work out a target size or source
 * rectangle and all render through drawInto into a new bitmap, and compressBitmap encodes the
 * result as JPEG. Crops are placed by cropRect, which centres the window on the middle or on face
 * bounds and clamps it inside the bitmap. When a method hands back its own argument, recycle is
 * not applied.
 */
package com.sec.android.gallery3d.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Sample sizes for decoding and the scale, crop, rotate and compress steps that turn decoded
 * bitmaps into thumbnails. Methods taking "recycle" recycle the source when they return a new
 * bitmap.
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private static final int UNCONSTRAINED = -1;
    private static final int COMPRESS_JPEG_QUALITY = 90;

    private BitmapUtils() {
    }

    /**
     * A power-of-two sample size that brings width x height within maxNumOfPixels, but keeps the
     * shorter side at least minSideLength. Either limit may be -1 (none).
     */
    public static int computeSampleSize(int width, int height, int minSideLength,
            int maxNumOfPixels) {
        // Worked case: 4000x3000 with maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) = 4; with
        // minSideLength 1000 the shorter side allows highestOneBit(3000 / 1000) = 2, so the result
        // is 2.
        int sample = 1;
        if (maxNumOfPixels != UNCONSTRAINED && maxNumOfPixels > 0) {
            sample = nextPowerOf2((int) Math.ceil(Math.sqrt((double) width * height / maxNumOfPixels)));
        }
        if (minSideLength != UNCONSTRAINED && minSideLength > 0) {
            // The minimum side wins over the pixel budget; when the shorter side is already below
            // minSideLength the quotient is 0, and the final max turns that into 1.
            sample = Math.min(sample, Integer.highestOneBit(Math.min(width, height) / minSideLength));
        }
        return nextPowerOf2(Math.max(sample, 1));
    }

    /**
     * The largest power-of-two sample size whose result still has its longer side at least
     * minSideLength.
     */
    public static int computeSampleSizeLarger(int width, int height, int minSideLength) {
        // Works on the longer side and rounds down, so 5000x3000 with minSideLength 1000 gives 5,
        // then 4, leaving a 1250-pixel longer side.
        int sample = Math.max(width, height) / minSideLength;
        if (sample <= 1) return 1;
        return Integer.highestOneBit(sample);
    }

    private static int nextPowerOf2(int n) {
        int p = Integer.highestOneBit(n);
        // Rounds up: 4 stays 4, 5 becomes 8, and 0 stays 0.
        return p == n ? n : p << 1;
    }

    /**
     * Scales so the longer side is maxLength, up or down.
     */
    public static Bitmap resizeBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 2000x1000 with maxLength 500 gives scale 0.25 and a 500x250 result; a scale above 1
        // enlarges.
        float scale = (float) maxLength / Math.max(w, h);
        // Only an exact match skips drawing; the same object comes back and is not recycled.
        if (scale == 1f) return bitmap;
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    /**
     * Scales down so the longer side is at most maxLength; a smaller bitmap is returned as is.
     */
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min((float) maxLength / w, (float) maxLength / h);
        if (scale >= 1f) return bitmap;
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    /**
     * A square of side size (smaller when the bitmap is) cut from the middle of the bitmap
     * scaled down so its shorter side fits.
     */
    public static Bitmap resizeDownAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        return resizeDownAndCropFace(bitmap, size, null, recycle);
    }

    /**
     * Like resizeDownAndCropCenter, but the square is centred on the faces' bounds (fractions
     * of the bitmap's width and height, 0..1) as far as the bitmap allows.
     */
    public static Bitmap resizeDownAndCropFace(Bitmap bitmap, int size, RectF face,
            boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int minSide = Math.min(w, h);
        // A square already within size needs no work; a non-square bitmap is always redrawn, even
        // when smaller than size.
        if (w == h && minSide <= size) return bitmap;
        // Never enlarges: 400x300 with size 200 cuts the 300x300 square at left 50 and draws it
        // into 200x200, while size 500 keeps it at 300x300.
        size = Math.min(size, minSide);
        Rect src = cropRect(w, h, minSide, minSide, face);
        return drawInto(bitmap, src, size, size, recycle);
    }

    /**
     * The largest part of the bitmap with the aspect ratio dstW:dstH, centred on the faces'
     * bounds (fractions of the bitmap size) or on the middle when face is null.
     */
    public static Rect calcCropRect(Bitmap bitmap, int dstW, int dstH, RectF face) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        // Starts from the full width and derives the height, fixing the height instead when that
        // is too tall: 4000x3000 cut to 1:1 first wants 4000 rows, so it becomes 3000x3000.
        int cropH = Math.round((float) w * dstH / dstW);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round((float) h * dstW / dstH);
        }
        return cropRect(w, h, cropW, cropH, face);
    }

    private static Rect cropRect(int w, int h, int cropW, int cropH, RectF face) {
        float cx = w / 2f;
        float cy = h / 2f;
        if (face != null && !face.isEmpty()) {
            cx = face.centerX() * w;
            cy = face.centerY() * h;
        }
        // Clamping keeps the window inside the bitmap, so a face is centred only as far as the
        // edges allow: a face centre at 0.9 of a 4000-wide bitmap with a 3000-wide window wants
        // left 2100 but gets 1000.
        int left = Utils.clamp(Math.round(cx - cropW / 2f), 0, w - cropW);
        int top = Utils.clamp(Math.round(cy - cropH / 2f), 0, h - cropH);
        return new Rect(left, top, left + cropW, top + cropH);
    }

    /**
     * The middle square of the bitmap, at its own scale.
     */
    public static Bitmap cropThumnailBitmap(Bitmap bitmap, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == h) return bitmap;
        int side = Math.min(w, h);
        return drawInto(bitmap, cropRect(w, h, side, side, null), side, side, recycle);
    }

    /**
     * The largest middle part with width / height = ratio once the bitmap is shown turned by
     * rotation degrees (so for 90 and 270 the bitmap's own ratio is 1 / ratio).
     */
    public static Bitmap cropCenterByRatio(Bitmap bitmap, float ratio, int rotation,
            boolean recycle) {
        // For 90 or 270 degrees the shown width is the bitmap's height, so the ratio is inverted:
        // 16:9 on a 1920x1080 bitmap turned 90 degrees becomes 0.5625, which is too tall at full
        // width, so the cut is 608x1080.
        if (rotation % 180 != 0) ratio = 1f / ratio;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = Math.round(w / ratio);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * ratio);
        }
        if (cropW == w && cropH == h) return bitmap;
        return drawInto(bitmap, cropRect(w, h, cropW, cropH, null), cropW, cropH, recycle);
    }

    public static Bitmap rotateBitmap(Bitmap source, int rotation, boolean recycle) {
        if (rotation % 360 == 0) return source;
        Matrix m = new Matrix();
        m.postRotate(rotation);
        Bitmap target = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), m, true);
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (recycle && target != source) source.recycle();
        return target;
    }

    /**
     * A frame from the middle of the video file, or null when it can't be read.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            Log.w(TAG, "createVideoThumbnail failed: " + filePath, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        // The buffer starts at 64 KB and grows as needed; JPEG keeps no alpha channel.
        ByteArrayOutputStream os = new ByteArrayOutputStream(65536);
        bitmap.compress(CompressFormat.JPEG, COMPRESS_JPEG_QUALITY, os);
        return os.toByteArray();
    }

    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        // Each side is kept at least 1 pixel, since createBitmap rejects a zero size: 0.001 of a
        // 300-wide bitmap rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return drawInto(bitmap, null, width, height, recycle);
    }

    private static Bitmap drawInto(Bitmap bitmap, Rect src, int width, int height,
            boolean recycle) {
        // Always a new bitmap in the source's config; a null src draws the whole source, and
        // filtering smooths the scaling.
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        // Recycled only after drawing, since the canvas reads the source; recycle always applies
        // here because a new bitmap is returned.
        if (recycle) bitmap.recycle();
        return target;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        // getConfig can be null for formats with no public config, so those get ARGB_8888.
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }
}
