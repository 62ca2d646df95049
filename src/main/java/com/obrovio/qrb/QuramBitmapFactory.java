/*
 * Offers decoding calls in the codec's form on top of BitmapFactory and BitmapRegionDecoder:
 * whole-file and thumbnail decodes, clipped region decodes, header reads, and band-by-band decodes
 * into a ByteBuffer. The Options object carries the caller's settings in and the image bounds and
 * path out. It also carries the state of an open band decode between calls, so the same instance
 * must go to the prepare call, each band call and the abort. Setting inCancelingRequested on it
 * makes later calls return null or 0.
 */
package com.obrovio.qrb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decoder facade of the image codec. The codec's own library is not part of this build, so every
 * call hands on to the platform's BitmapFactory and BitmapRegionDecoder. Status values follow the
 * codec: 1 done, 4 more to come, 0 failed.
 */
public class QuramBitmapFactory {
    public static final int QURAM_FAIL = 0;
    public static final int QURAM_SUCCESS = 1;
    public static final int QURAM_CONTINUE = 4;

    /** Colour formats of Options.inPreferredConfig. */
    public static final int QURAM_RGB565 = 4;
    public static final int QURAM_ARGB8888 = 7;

    public static class Options {
        /**
         * Values below 1 are raised to 1 before they reach the platform.
         */
        public int inSampleSize = 1;
        public int inPreferredConfig = QURAM_ARGB8888;
        public boolean inJustDecodeBounds;
        public boolean inCancelingRequested;

        String mPath;
        /**
         * These stay -1 until a decode or createDecInfo reads the bounds; prepareDecodeFileIter
         * reads the header only while mWidth is 0 or less.
         */
        int mWidth = -1;
        int mHeight = -1;
        String mMimeType;
        // state of a band-by-band decode (decodeFileIter / decodePNGIter)
        BitmapRegionDecoder mIterDecoder;
        /**
         * The whole decoded image that decodePNGIterToBuffer cuts bands from; only abortPNGIter
         * releases it.
         */
        Bitmap mIterBitmap;
        /**
         * First row of the next band, counted in sampled rows; each band call advances it by step.
         */
        int mIterRow;

        public Options() {
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        Bitmap.Config getConfig() {
            // Only QURAM_RGB565 selects RGB_565; any other value gives ARGB_8888.
            return inPreferredConfig == QURAM_RGB565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        }

        BitmapFactory.Options toPlatform() {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = Math.max(1, inSampleSize);
            o.inPreferredConfig = getConfig();
            o.inJustDecodeBounds = inJustDecodeBounds;
            return o;
        }

        void readBounds(BitmapFactory.Options o) {
            // After a bounds-only decode these are the file's own size. After a full decode
            // BitmapFactory reports the output size, which is already divided by the sample.
            mWidth = o.outWidth;
            mHeight = o.outHeight;
            mMimeType = o.outMimeType;
        }
    }

    public static Options translateBitmapFactoryOptions(BitmapFactory.Options opts) {
        Options qopts = new Options();
        // A null argument yields the defaults: sample 1, ARGB8888 and a full decode. Any config
        // other than RGB_565, ALPHA_8 included, maps to QURAM_ARGB8888.
        if (opts != null) {
            qopts.inSampleSize = Math.max(1, opts.inSampleSize);
            qopts.inPreferredConfig = opts.inPreferredConfig == Bitmap.Config.RGB_565 ? QURAM_RGB565 : QURAM_ARGB8888;
            qopts.inJustDecodeBounds = opts.inJustDecodeBounds;
        }
        return qopts;
    }

    public static int round(float value) {
        // Halves round up: 2.5 gives 3, and -2.5 gives -2 because floor(-2.0) is -2.
        return (int) Math.floor(value + 0.5f);
    }

    public static Bitmap decodeFile(String pathName, Options opts) {
        if (pathName == null) return null;
        if (opts == null) opts = new Options();
        // The cancel check runs before decoding starts; a decode already inside BitmapFactory runs
        // to the end.
        if (opts.inCancelingRequested) return null;
        BitmapFactory.Options o = opts.toPlatform();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, o);
        // Recording the path lets QuramBitmapRegionDecoderInternal.newInstance(opts) reopen the
        // same file later.
        opts.mPath = pathName;
        opts.readBounds(o);
        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        return fd == null ? null : BitmapFactory.decodeFileDescriptor(fd);
    }

    /**
     * Decodes the file straight to thumbWidth x thumbHeight, turned by rotation degrees.
     */
    public static Bitmap decodeFileFromThumbnail(String pathName, Options opts, int thumbWidth, int thumbHeight, int rotation) {
        if (pathName == null || thumbWidth <= 0 || thumbHeight <= 0) return null;
        if (opts == null) opts = new Options();
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the size, so the sample can be chosen before any pixel memory
        // is allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, o);
        opts.mPath = pathName;
        opts.readBounds(o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        o.inJustDecodeBounds = false;
        // For example, a 4000x3000 file for a 512x384 thumbnail gets sample 4 and decodes to about
        // 1000x750, which scaleAndRotate then resizes to exactly 512x384.
        o.inSampleSize = sampleSizeFor(o.outWidth, o.outHeight, thumbWidth, thumbHeight);
        o.inPreferredConfig = opts.getConfig();
        if (opts.inCancelingRequested) return null;
        Bitmap src = BitmapFactory.decodeFile(pathName, o);
        if (src == null) return null;
        return scaleAndRotate(src, thumbWidth, thumbHeight, rotation);
    }

    /**
     * Decodes the part left..right x top..bottom of the file (note the order of the bounds).
     */
    public static Bitmap partialDecodeFile(String pathName, Options opts, int left, int right, int top, int bottom) {
        if (pathName == null) return null;
        try {
            // Each call opens its own decoder, and decodePart recycles it before returning.
            BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(pathName, false);
            return decodePart(brd, opts, left, right, top, bottom);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap partialDecodeByteArray(byte[] data, int offset, int length, Options opts,
            int left, int right, int top, int bottom) {
        if (data == null) return null;
        try {
            BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(data, offset, length, false);
            return decodePart(brd, opts, left, right, top, bottom);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decodePart(BitmapRegionDecoder brd, Options opts, int left, int right, int top, int bottom) {
        if (brd == null) return null;
        try {
            // The Rect constructor takes left, top, right, bottom, so the arguments are reordered
            // here.
            Rect rect = new Rect(left, top, right, bottom);
            // intersect clips rect in place to the image: for a 100x100 image, (90,90)-(120,120)
            // becomes (90,90)-(100,100). A rect wholly outside the image gives null.
            if (!rect.intersect(0, 0, brd.getWidth(), brd.getHeight())) return null;
            if (opts == null) opts = new Options();
            return brd.decodeRegion(rect, opts.toPlatform());
        } finally {
            // The finally block releases the decoder on every path, including the early null
            // return and a decodeRegion that throws.
            brd.recycle();
        }
    }

    /**
     * Decodes a thumbnail held in memory into data.buffer (RGBA); 1 when done, 0 when the bytes do
     * not decode or the buffer is too small.
     */
    public static int decodeThumbnailByteArrayToBuffer(byte[] bytes, int offset, int length, ImageBufferData data, Options opts) {
        if (bytes == null || data == null || data.buffer == null) return QURAM_FAIL;
        if (opts == null) opts = new Options();
        BitmapFactory.Options o = opts.toPlatform();
        // Forced to ARGB_8888 so each pixel takes exactly the four bytes the buffer layout
        // expects, whatever inPreferredConfig says.
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, offset, length, o);
        if (bitmap == null) return QURAM_FAIL;
        try {
            // The capacity check comes before any write, so a buffer that is too small is left as
            // it was.
            if (data.buffer.capacity() < bitmap.getByteCount()) return QURAM_FAIL;
            // clear sets the position to 0 and the limit to capacity before the copy. The rewind
            // afterwards puts the position back to 0 for the reader but leaves the limit at
            // capacity, so readers take the data size from width and height.
            data.buffer.clear();
            bitmap.copyPixelsToBuffer(data.buffer);
            data.buffer.rewind();
            data.width = bitmap.getWidth();
            data.height = bitmap.getHeight();
            return QURAM_SUCCESS;
        } finally {
            // The bitmap is recycled on every path because only its bytes are kept.
            bitmap.recycle();
        }
    }

    /**
     * Reads the header of the file into opts (size and type); nonzero when the file is an image.
     */
    public static int createDecInfo(String pathName, Options opts) {
        if (pathName == null || opts == null) return QURAM_FAIL;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds only: no pixel memory is allocated, and mWidth and mHeight receive the full,
        // unsampled size.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, o);
        opts.mPath = pathName;
        opts.readBounds(o);
        return o.outWidth > 0 && o.outHeight > 0 ? QURAM_SUCCESS : QURAM_FAIL;
    }

    /**
     * Opens the band-by-band decode of the file at the sampled size width x height.
     */
    public static int prepareDecodeFileIter(String pathName, Options opts, int width, int height, boolean isShareable) {
        if (opts == null || opts.inCancelingRequested) return QURAM_FAIL;
        // The header is read only when no size is known yet, as with a fresh Options whose mWidth
        // is -1; a failed read stops here.
        if (opts.mWidth <= 0 && createDecInfo(pathName, opts) != QURAM_SUCCESS) return QURAM_FAIL;
        try {
            opts.mIterDecoder = BitmapRegionDecoder.newInstance(pathName, isShareable);
        } catch (IOException e) {
            return QURAM_FAIL;
        }
        // Starting at row 0 lets the same Options be reused for a new band decode.
        opts.mIterRow = 0;
        return opts.mIterDecoder != null ? QURAM_SUCCESS : QURAM_FAIL;
    }

    /**
     * Decodes the next band of step rows (and one row of overlap on each side, at most bandHeight
     * rows) of the width x height sampled image into buffer; 4 while bands are left, 1 after the
     * last one, 0 on failure.
     */
    public static int decodeFileIter(String pathName, Options opts, ByteBuffer buffer, int bandHeight, int width,
            int height, int options, int step) {
        if (opts == null || opts.mIterDecoder == null || buffer == null) return QURAM_FAIL;
        if (opts.inCancelingRequested) return QURAM_FAIL;
        int sample = Math.max(1, opts.inSampleSize);
        int sy = opts.mIterRow;
        // Each band reaches one row above and one row below its step rows. With sample 2, height
        // 100, step 16 and bandHeight 18, the first call covers rows 0 to 16 and the second rows
        // 15 to 32. The call starting at 96 covers rows 95 to 99, sets mIterRow to 112 and
        // finishes.
        int top = Math.max(0, sy - 1);
        int bottom = Math.min(height, Math.min(sy + step + 1, top + bandHeight));
        // Rows are in sampled units, so they are multiplied by the sample to reach the file's
        // pixels and clipped to its size; decodeRegion then divides by the same sample again.
        Rect rect = new Rect(0, top * sample, Math.min(opts.mIterDecoder.getWidth(), width * sample),
                Math.min(opts.mIterDecoder.getHeight(), bottom * sample));
        BitmapFactory.Options o = opts.toPlatform();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap band = opts.mIterDecoder.decodeRegion(rect, o);
        if (band == null) return QURAM_FAIL;
        // The band is recycled before the result is checked, so a failed copy still frees it.
        int written = copyToBuffer(band, buffer, width, bottom - top);
        band.recycle();
        // On failure mIterRow is unchanged and the decoder stays open: a retry decodes the same
        // band, and abortFileIter releases the decoder.
        if (written == QURAM_FAIL) return QURAM_FAIL;
        opts.mIterRow = sy + step;
        // After the last band the decoder is released at once, so no abort call is needed on
        // success.
        if (opts.mIterRow >= height) {
            abortFileIter(opts);
            return QURAM_SUCCESS;
        }
        return QURAM_CONTINUE;
    }

    public static void abortFileIter(Options opts) {
        if (opts != null && opts.mIterDecoder != null) {
            opts.mIterDecoder.recycle();
            opts.mIterDecoder = null;
        }
    }

    public static int decodePNGIterInit(Options opts, String pathName) {
        if (opts == null || pathName == null || opts.inCancelingRequested) return QURAM_FAIL;
        BitmapFactory.Options o = opts.toPlatform();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The whole image is decoded up front, and bands are then cut from memory instead of
        // re-reading the file.
        opts.mIterBitmap = BitmapFactory.decodeFile(pathName, o);
        opts.mPath = pathName;
        opts.readBounds(o);
        opts.mIterRow = 0;
        return opts.mIterBitmap != null ? QURAM_SUCCESS : QURAM_FAIL;
    }

    public static int decodePNGIterToBuffer(Options opts, int sampleSize, ByteBuffer buffer, int width, int height, int step) {
        if (opts == null || opts.mIterBitmap == null || buffer == null) return QURAM_FAIL;
        Bitmap src = opts.mIterBitmap;
        int sy = opts.mIterRow;
        int top = Math.max(0, sy - 1);
        // The band is clipped to both the requested height and the bitmap's real height. Once
        // mIterRow has passed the end, bottom is at or below top and the call fails.
        int bottom = Math.min(Math.min(height, src.getHeight()), sy + step + 1);
        int w = Math.min(width, src.getWidth());
        if (bottom <= top) return QURAM_FAIL;
        // createBitmap may hand back src itself when the band covers the whole bitmap, hence the
        // identity check before recycling.
        Bitmap band = Bitmap.createBitmap(src, 0, top, w, bottom - top);
        int written = copyToBuffer(band, buffer, width, bottom - top);
        if (band != src) band.recycle();
        if (written == QURAM_FAIL) return QURAM_FAIL;
        opts.mIterRow = sy + step;
        // Unlike decodeFileIter, reaching the end does not free mIterBitmap, so abortPNGIter must
        // still be called.
        return opts.mIterRow >= height ? QURAM_SUCCESS : QURAM_CONTINUE;
    }

    public static void abortPNGIter(Options opts) {
        if (opts != null && opts.mIterBitmap != null) {
            opts.mIterBitmap.recycle();
            opts.mIterBitmap = null;
        }
    }

    /**
     * Asks every decode running with these options to stop.
     */
    public static void cancelRegionMap(Options opts) {
        if (opts != null) {
            // No method here clears the flag, so a cancelled Options stays cancelled. Decodes
            // already running are not interrupted; only the calls that check the flag next stop.
            opts.inCancelingRequested = true;
        }
    }

    private static int copyToBuffer(Bitmap band, ByteBuffer buffer, int width, int rows) {
        int w = Math.min(width, band.getWidth());
        int h = Math.min(rows, band.getHeight());
        // The check uses the full row stride width rather than the clipped w, because row y starts
        // at y*width*4.
        if (buffer.capacity() < width * h * 4) return QURAM_FAIL;
        int[] line = new int[w];
        buffer.clear();
        for (int y = 0; y < h; y++) {
            band.getPixels(line, 0, w, 0, y, w, 1);
            // Seeking to each row's start keeps the stride fixed even when the band is narrower
            // than width. The unwritten tail of such a row keeps its old bytes.
            buffer.position(y * width * 4);
            for (int x = 0; x < w; x++) {
                int c = line[x];
                // getPixels gives ARGB ints, and the bytes go out as R, G, B, A, so 0x80FF0000
                // becomes FF 00 00 80. The byte cast keeps the low eight bits of each shift.
                buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
        }
        buffer.rewind();
        return QURAM_SUCCESS;
    }

    static int sampleSizeFor(int width, int height, int targetWidth, int targetHeight) {
        int sample = 1;
        // The sample doubles while the halved size still meets both targets: 4000x3000 for 512x384
        // goes 1, 2, 4 and stops there because 4000/8 is 500. A target larger than the image gives
        // 1.
        while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scaleAndRotate(Bitmap src, int width, int height, int rotation) {
        // For 90 or 270 degrees the source is first scaled to height x width, so that once turned
        // it fills width x height.
        boolean swap = rotation % 180 != 0;
        int w = swap ? height : width;
        int h = swap ? width : height;
        // When nothing needs to change, the source is returned as it is. Every other path recycles
        // src, so callers must not use it afterwards.
        if (rotation == 0 && src.getWidth() == w && src.getHeight() == h) return src;
        Bitmap dst = Bitmap.createBitmap(width, height, src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Matrix m = new Matrix();
        // Scale to w x h, move the centre to the origin, rotate there, then move it to the centre
        // of the target, so the rotation never pushes the picture off the canvas.
        m.postScale((float) w / src.getWidth(), (float) h / src.getHeight());
        m.postTranslate(-w / 2f, -h / 2f);
        m.postRotate(rotation);
        m.postTranslate(width / 2f, height / 2f);
        canvas.drawBitmap(src, m, null);
        src.recycle();
        return dst;
    }
}
