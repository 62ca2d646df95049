/*
 * Size and level arithmetic for tiled image display and thumbnail making. computeScale feeds
 * computeSampleSize. getLevelCount and getLevel turn width ratios and draw scales into
 * power-of-two levels through the private log2 helpers. Both resizeDownForWSTN overloads compute a
 * shrink factor that resize applies by drawing onto a new bitmap. All methods are static and keep
 * no state.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sec.android.gallery3d.data.ImageCacheRequest;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.Path;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Size and level arithmetic of the XIV viewer and its thumbnail caches.
 */
public class XIVUtils {
    private static final String TAG = "XIVUtils";
    /**
     * Tolerance of isAlmostEquals: 0.5f and 0.50005f count as equal, but 0.5f and 0.5002f do not.
     */
    private static final float EPSILON = 0.0001f;

    private XIVUtils() {
    }

    public static boolean isAlmostEquals(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    public static void closeSilently(FileInputStream fis) {
        // A null stream is ignored and a failing close is swallowed, so this can be called from a
        // finally block.
        if (fis == null) return;
        try {
            fis.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Scale that brings width x height to targetWidth x targetHeight: with useDownSample the whole
     * image fits inside the target, else its shorter side reaches it.
     */
    public static float computeScale(int width, int height, int targetWidth, int targetHeight, boolean useDownSample) {
        // A zero or negative source size gives 1, which leaves the image as it is. Example:
        // 4000x3000 into 1000x1000 gives 0.25 with useDownSample and 0.333 without.
        if (width <= 0 || height <= 0) return 1f;
        float sw = (float) targetWidth / width;
        float sh = (float) targetHeight / height;
        return useDownSample ? Math.min(sw, sh) : Math.max(sw, sh);
    }

    /**
     * The largest power of two not above 1 / computeScale(...), at least 1.
     */
    public static int computeSampleSize(int width, int height, int targetWidth, int targetHeight, boolean useDownSample) {
        float scale = computeScale(width, height, targetWidth, targetHeight, useDownSample);
        int sample = 1;
        // Doubles while the next sample still keeps the decoded image at least as large as the
        // scale asks: scale 0.25 stops at 4 (8 x 0.25 = 2 > 1), and scale 0.3 stops at 2. The
        // scale > 0 test makes a zero target return 1 at once.
        while (scale > 0 && sample * 2 * scale <= 1f) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Number of halvings from an image width down to the width of its backup image.
     */
    public static int getLevelCount(int width, int backupWidth) {
        if (width <= 0 || backupWidth <= 0) return 0;
        // Rounds up, so 4000 over a 1000 backup gives 2 and 4100 gives 3; a width at or below the
        // backup's gives 0.
        return Math.max(0, ceilLog2((float) width / backupWidth));
    }

    /**
     * Level of detail for a draw scale: 0 at full size, one more for each halving.
     */
    public static int getLevel(float scale, int levelCount) {
        if (scale <= 0) return levelCount;
        // Rounds down and clamps to 0..levelCount: scale 0.3 gives floorLog2(3.33) = 1, and any
        // scale of 1 or more gives 0.
        return Math.max(0, Math.min(levelCount, floorLog2(1f / scale)));
    }

    public static float getScale(float drawWidth, float drawHeight, int imageWidth, int imageHeight) {
        if (imageWidth <= 0 || imageHeight <= 0) return 0f;
        return Math.min(drawWidth / imageWidth, drawHeight / imageHeight);
    }

    public static boolean isLocalImageJob(ImageCacheRequest job) {
        return job instanceof LocalImage.LocalImageRequest;
    }

    /**
     * True for an item that shows taller than wide, whose small thumbnail is cut 3:4.
     */
    public static boolean isVerticalCrop(Path path) {
        MediaObject object = path != null ? path.getObject() : null;
        if (!(object instanceof MediaItem)) return false;
        MediaItem item = (MediaItem) object;
        int w = item.getWidth();
        int h = item.getHeight();
        // A 90 or 270 degree rotation swaps the shown width and height.
        if (item.getRotation() % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        return h > w;
    }

    /**
     * Shrinks the bitmap so that its longer side is size; never enlarges.
     */
    public static Bitmap resizeDownForWSTN(Bitmap bitmap, int size, boolean recycle) {
        if (bitmap == null) return null;
        // Example: size 512 on 2048x1536 gives 0.25 and a 512x384 result.
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return resize(bitmap, scale, recycle);
    }

    /**
     * Shrinks the bitmap so that it still covers width x height; never enlarges.
     */
    public static Bitmap resizeDownForWSTN(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null) return null;
        // The larger ratio keeps both sides at or above the target: 300x300 on 1200x900 gives
        // 0.333 and a 400x300 result.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return resize(bitmap, scale, recycle);
    }

    private static Bitmap resize(Bitmap bitmap, float scale, boolean recycle) {
        // At scale 1 or more the input itself is returned and is not recycled, whatever recycle
        // says.
        if (scale >= 1f) return bitmap;
        // Sides are rounded and kept at least 1 pixel. The canvas scale below uses these rounded
        // sides, so the drawing fills the target exactly.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // A bitmap whose config is unknown is drawn into ARGB_8888.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap target = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(target);
        canvas.scale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) bitmap.recycle();
        return target;
    }

    private static int ceilLog2(float value) {
        // Smallest i with 2^i >= value, capped at 31 so 1 << i stays a positive int.
        int i = 0;
        while (i < 31 && (1 << i) < value) i++;
        return i;
    }

    private static int floorLog2(float value) {
        // Largest i with 2^i <= value, at least 0 and capped at 31.
        int i = 0;
        while (i < 31 && (1 << (i + 1)) <= value) i++;
        return i;
    }
}
