/*
 * Adds an optional shortcut to the qrb region decoder. When built with a decoded thumbnail and its
 * sample size, a region request at that same sample is cut from the thumbnail in memory, and any
 * other request goes to the file decoder. The thumbnail is held, not copied, and once it is
 * recycled, requests fall back to the file.
 */
package com.obrovio.qrbsecv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;

/**
 * The region decoder of com.obrovio.qrb, plus a decoder that serves coarse regions from a
 * thumbnail already decoded at sampleSizeOfThumbnail.
 */
public class QuramBitmapRegionDecoderInternal extends com.obrovio.qrb.QuramBitmapRegionDecoderInternal {
    private Bitmap mThumbnail;
    private int mThumbnailSampleSize;

    private QuramBitmapRegionDecoderInternal(BitmapRegionDecoder decoder, QuramBitmapFactory.Options opts) {
        super(decoder, opts);
    }

    public static QuramBitmapRegionDecoderInternal newInstance(String pathName, boolean isShareable,
            QuramBitmapFactory.Options opts) throws IOException {
        if (pathName == null) return null;
        BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(pathName, isShareable);
        return brd == null ? null : new QuramBitmapRegionDecoderInternal(brd, opts);
    }

    public static QuramBitmapRegionDecoderInternal newInstanceWithDec(String pathName, Bitmap thumbnail,
            int sampleSizeOfThumbnail, boolean isShareable, QuramBitmapFactory.Options opts) throws IOException {
        QuramBitmapRegionDecoderInternal brd = newInstance(pathName, isShareable, opts);
        // An unusable thumbnail or a sample of 0 or less still returns a plain file decoder rather
        // than null.
        if (brd != null && thumbnail != null && !thumbnail.isRecycled() && sampleSizeOfThumbnail > 0) {
            brd.mThumbnail = thumbnail;
            brd.mThumbnailSampleSize = sampleSizeOfThumbnail;
        }
        return brd;
    }

    @Override
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        // No options means sample 1, so in that case the thumbnail serves only if it was decoded
        // at sample 1.
        int sample = options != null ? Math.max(1, options.inSampleSize) : 1;
        if (mThumbnail == null || mThumbnail.isRecycled() || rect == null || sample != mThumbnailSampleSize) {
            return super.decodeRegion(rect, options);
        }
        // Full-size coordinates are divided by the sample, truncating, then clipped to the
        // thumbnail: with sample 4, (400,200)-(1203,1000) becomes (100,50)-(300,250). A rect
        // outside the thumbnail gives null.
        Rect r = new Rect(rect.left / sample, rect.top / sample, rect.right / sample, rect.bottom / sample);
        if (!r.intersect(0, 0, mThumbnail.getWidth(), mThumbnail.getHeight())) return null;
        return Bitmap.createBitmap(mThumbnail, r.left, r.top, r.width(), r.height());
    }
}
