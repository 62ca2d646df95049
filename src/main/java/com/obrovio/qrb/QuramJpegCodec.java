/*
 * Static helpers that decode JPEG files into Bitmaps, either whole, as a partial rectangle, as a
 * region or from a thumbnail. Every method except region decoding forwards to QuramBitmapFactory.
 * Overloads that take platform BitmapFactory.Options first convert them with
 * translateBitmapFactoryOptions. Region decoding uses a caller-supplied QuramBitmapRegionDecoder.
 * The class keeps no state.
 */
package com.obrovio.qrb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.obrovio.qrbsecv.QuramBitmapRegionDecoder;

import java.io.FileDescriptor;

public final class QuramJpegCodec {
    
    /**
     * The bounds arrive as left, right, top, bottom, and they are passed on in that same order.
     */
    public static Bitmap partialDecodeJPEG(String pathName, BitmapFactory.Options opts, int left, int right, int top, int bottom) {
        return QuramBitmapFactory.partialDecodeFile(pathName, QuramBitmapFactory.translateBitmapFactoryOptions(opts), left, right, top, bottom);
    }
    public static Bitmap decodeJPEG_Full(FileDescriptor fd) {
        return QuramBitmapFactory.decodeFileDescriptor(fd);
    }
    public static Bitmap decodeJPEG_Full(String pathName, QuramBitmapFactory.Options opts) {
        return QuramBitmapFactory.decodeFile(pathName, opts);
    }
    public static Bitmap decodeJPEG_Full(String pathName, BitmapFactory.Options opts) {
        return QuramBitmapFactory.decodeFile(pathName, QuramBitmapFactory.translateBitmapFactoryOptions(opts));
    }
    /**
     * Bounds are taken as left, right, top, bottom, which is not Rect's constructor order (left,
     * top, right, bottom). That is why each field is assigned by name.
     */
    public static Bitmap decodeJPEG_Region(QuramBitmapRegionDecoder brd, BitmapFactory.Options opts, int left, int right,
            int top, int bottom) {
        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        Bitmap bitmap = null;
        bitmap = brd.decodeRegion(rect, opts);
        // A failed decode is only logged. The null still goes back to the caller, who must check
        // it.
        if (bitmap == null) {
           Log.e("QuramJpegCodec", "Error : region decoding fail" );
        }
        return bitmap;
    }
    public static Bitmap decodeJPEG_Thumbnail(String pathName, QuramBitmapFactory.Options opts, int thumbWidth, int thumbHeight, int origId) {
        return QuramBitmapFactory.decodeFileFromThumbnail(pathName, opts, thumbWidth, thumbHeight, origId);
    }
    public static Bitmap decodeJPEG_Thumbnail(String pathName, BitmapFactory.Options opts, int thumbWidth, int thumbHeight, int origId) {
        return QuramBitmapFactory.decodeFileFromThumbnail(pathName, QuramBitmapFactory.translateBitmapFactoryOptions(opts), thumbWidth, thumbHeight, origId);
    }
    
}
