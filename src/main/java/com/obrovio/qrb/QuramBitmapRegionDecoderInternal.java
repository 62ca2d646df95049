/*
 * Wraps one BitmapRegionDecoder together with an Options object it shares with the caller.
 * Construction writes the image size into that Options. Setting its cancel flag, through
 * cancelDecoding or QuramBitmapFactory.cancelRegionMap, makes later decodeRegion calls return
 * null. Regions are clipped to the image before decoding, and after recycle the size queries and
 * decodes throw IllegalStateException.
 */
package com.obrovio.qrb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Region decoder of the image codec. The codec's own library is not part of this build, so the
 * regions come from the platform's BitmapRegionDecoder.
 */
public class QuramBitmapRegionDecoderInternal {
    protected BitmapRegionDecoder mDecoder;
    protected QuramBitmapFactory.Options mOptions;
    private boolean mRecycled;

    protected QuramBitmapRegionDecoderInternal(BitmapRegionDecoder decoder, QuramBitmapFactory.Options opts) {
        mDecoder = decoder;
        // When opts is missing the decoder gets a private Options, so the cancel flag can then be
        // reached only through cancelDecoding.
        mOptions = opts != null ? opts : new QuramBitmapFactory.Options();
        mOptions.mWidth = decoder.getWidth();
        mOptions.mHeight = decoder.getHeight();
    }

    /**
     * A decoder over the file whose header createDecInfo read into opts; null when opts holds none.
     */
    public static QuramBitmapRegionDecoderInternal newInstance(QuramBitmapFactory.Options opts) throws IOException {
        // opts.mPath is set by decodeFile, createDecInfo and the path-based newInstance; an
        // Options that went through none of them gives null.
        if (opts == null || opts.mPath == null || opts.inCancelingRequested) return null;
        BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(opts.mPath, false);
        return brd == null ? null : new QuramBitmapRegionDecoderInternal(brd, opts);
    }

    public static QuramBitmapRegionDecoderInternal newInstance(String pathName, boolean isShareable,
            QuramBitmapFactory.Options opts) throws IOException {
        if (pathName == null) return null;
        BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(pathName, isShareable);
        if (brd == null) return null;
        // Recording the path lets a later newInstance(opts) reopen the same file.
        if (opts != null) opts.mPath = pathName;
        return new QuramBitmapRegionDecoderInternal(brd, opts);
    }

    public static QuramBitmapRegionDecoderInternal newInstance(byte[] data, int offset, int length, boolean isShareable,
            QuramBitmapFactory.Options opts) throws IOException {
        if (data == null) return null;
        BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(data, offset, length, isShareable);
        return brd == null ? null : new QuramBitmapRegionDecoderInternal(brd, opts);
    }

    public int getWidth() {
        checkRecycled();
        return mDecoder.getWidth();
    }

    public int getHeight() {
        checkRecycled();
        return mDecoder.getHeight();
    }

    /**
     * Null when decoding was cancelled or the rect lies outside the image.
     */
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        checkRecycled();
        if (rect == null || mOptions.inCancelingRequested) return null;
        // The copy keeps intersect from changing the caller's rect. For a 200x100 image,
        // (150,50)-(250,150) is decoded as (150,50)-(200,100).
        Rect r = new Rect(rect);
        if (!r.intersect(0, 0, mDecoder.getWidth(), mDecoder.getHeight())) return null;
        return mDecoder.decodeRegion(r, options);
    }

    /**
     * Decodes the region into dst when dst is a mutable bitmap, else into a new bitmap.
     */
    public Bitmap decodeRegionEx(Bitmap dst, Rect rect, BitmapFactory.Options options) {
        Bitmap region = decodeRegion(rect, options);
        // Without a usable dst the caller gets the fresh region bitmap. With one, the region is
        // drawn at dst's top-left corner, the rest of dst is kept, and the temporary region is
        // recycled.
        if (region == null || dst == null || !dst.isMutable() || dst.isRecycled()) return region;
        new Canvas(dst).drawBitmap(region, 0, 0, null);
        region.recycle();
        return dst;
    }

    public void cancelDecoding() {
        mOptions.inCancelingRequested = true;
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    public void recycle() {
        // The flag makes a second recycle do nothing.
        if (!mRecycled) {
            mDecoder.recycle();
            mRecycled = true;
        }
    }

    private void checkRecycled() {
        if (mRecycled) {
            throw new IllegalStateException("region decoder is recycled");
        }
    }
}
