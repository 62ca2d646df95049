/*
 * Wraps BitmapFactory decodes and region-decoder creation for ThreadPool jobs. Each decode
 * installs a listener that stops the BitmapFactory decode through its Options when the job is
 * cancelled. The sized decodes read the bounds first, pick a power-of-two sample size, then decode
 * the pixels, and return null whenever the job was cancelled in between. The platform
 * region-decoder factories log an IOException and return null.
 */
package com.sec.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.util.Log;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.ThreadPool.CancelListener;
import com.sec.android.gallery3d.util.ThreadPool.JobContext;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding for jobs: a cancelled job stops its decode. The size-taking decodes subsample the
 * image by the largest power of two that keeps its shorter side at least targetSize pixels.
 */
public final class DecodeUtils {
    private static final String TAG = "DecodeUtils";

    private DecodeUtils() {
    }

    /**
     * Links a job's cancellation to BitmapFactory: on cancel it asks the decode that uses these
     * Options to stop.
     */
    private static class DecodeCanceller implements CancelListener {
        private final Options mOptions;

        DecodeCanceller(Options options) {
            mOptions = options;
        }

        @Override
        public void onCancel() {
            mOptions.requestCancelDecode();
        }
    }

    public static Bitmap requestDecode(JobContext jc, byte[] bytes, int offset, int length,
            Options options) {
        // A missing Options is replaced, so there is always one for the canceller to act on.
        if (options == null) options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return BitmapFactory.decodeByteArray(bytes, offset, length, options);
    }

    /**
     * Opens the file only to pass its descriptor to the descriptor overload; the stream is closed
     * in finally after decoding, and a failure to open gives null.
     */
    public static Bitmap requestDecode(JobContext jc, String filePath, Options options,
            int targetSize) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            return requestDecode(jc, fis.getFD(), options, targetSize);
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + filePath, e);
            return null;
        } finally {
            Utils.closeSilently(fis);
        }
    }

    public static Bitmap requestDecode(JobContext jc, FileDescriptor fd, Options options,
            int targetSize) {
        if (options == null) options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));

        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        // Checked after each pass because a cancelled decode may return early; a result produced
        // after cancellation is dropped.
        if (jc.isCancelled()) return null;

        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, targetSize);
        // Must be reset, or the second pass would again return only bounds; the caller's Options
        // keep the chosen inSampleSize.
        options.inJustDecodeBounds = false;
        Bitmap result = BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (jc.isCancelled()) return null;
        return result;
    }

    /**
     * Decodes data (an EXIF thumbnail, say) only when its shorter side reaches targetSize;
     * null when it is too small to serve.
     */
    public static Bitmap requestDecodeIfBigEnough(JobContext jc, byte[] data, Options options,
            int targetSize) {
        if (options == null) options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (jc.isCancelled()) return null;
        // Example with targetSize 320: a 160x120 thumbnail gives null, while a 640x480 one decodes
        // at sample 1, since 480/320 is 1.
        if (options.outWidth < targetSize || options.outHeight < targetSize) return null;

        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (jc.isCancelled()) return null;
        return result;
    }

    public static BitmapRegionDecoder requestCreateBitmapRegionDecoder(JobContext jc,
            String filePath, boolean shareable) {
        try {
            return BitmapRegionDecoder.newInstance(filePath, shareable);
        } catch (IOException e) {
            Log.w(TAG, "cannot create region decoder for " + filePath, e);
            return null;
        }
    }

    public static BitmapRegionDecoder requestCreateBitmapRegionDecoder(JobContext jc,
            InputStream is, boolean shareable) {
        try {
            return BitmapRegionDecoder.newInstance(is, shareable);
        } catch (IOException e) {
            Log.w(TAG, "cannot create region decoder", e);
            return null;
        }
    }

    public static XIVBitmapRegionDecoder requestCreateBitmapRegionDecoderForXIV(JobContext jc,
            String filePath, boolean shareable) {
        return XIVBitmapRegionDecoder.newInstance(filePath, shareable);
    }

    public static XIVBitmapRegionDecoder requestCreateBitmapRegionDecoderForXIV(JobContext jc,
            InputStream is, boolean shareable) {
        return XIVBitmapRegionDecoder.newInstance(is, shareable);
    }

    private static int sampleSize(int width, int height, int targetSize) {
        // Example: a 4000x3000 image with targetSize 640 gives 3000/640 = 4, kept as 4, for a
        // 1000x750 result; with targetSize 1000, 3000/1000 = 3 is rounded down to 2. A targetSize
        // of zero or less counts as 1, and a quotient of 1 or less, as from a failed bounds pass
        // with negative sizes, means no subsampling.
        int sample = Math.min(width, height) / Math.max(targetSize, 1);
        return sample <= 1 ? 1 : Integer.highestOneBit(sample);
    }
}
