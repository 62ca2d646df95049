/*
 * Hands out integer handles for platform region decoders. The newInstance calls open a decoder,
 * file it in a static table under a fresh handle and return a QrBitmapRegionDecoder carrying that
 * handle; the other calls look the handle up. An unknown or cleaned handle gives null from
 * QrnativeDecodeRegion and 0 from the size calls, and QrnativeClean removes the entry and frees
 * the decoder.
 */
package com.obrovio.qrbsecv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * The handle-based calls of the codec. The codec's own library is not part of this build: a handle
 * names a platform BitmapRegionDecoder kept in a table here.
 */
public final class QrBitmapDecoder {
    /**
     * SparseArray is not synchronized, so every access locks on it. The table holds each decoder
     * until QrnativeClean removes it.
     */
    private static final SparseArray<BitmapRegionDecoder> sDecoders = new SparseArray<BitmapRegionDecoder>();
    /**
     * Starts at 1 and only grows, so handle 0 never names a decoder and no handle is handed out
     * twice.
     */
    private static int sNextHandle = 1;

    private QrBitmapDecoder() {
    }

    public static QrBitmapRegionDecoder QrnativeNewInstanceFromMemory(byte[] data, int offset, int length, boolean isShareable)
            throws IOException {
        return wrap(BitmapRegionDecoder.newInstance(data, offset, length, isShareable));
    }

    public static QrBitmapRegionDecoder QrnativeNewInstance(String pathName, int flags, boolean isShareable) throws IOException {
        return wrap(BitmapRegionDecoder.newInstance(pathName, isShareable));
    }

    public static Bitmap QrnativeDecodeRegion(int handle, int x, int y, int width, int height, BitmapFactory.Options opts) {
        BitmapRegionDecoder brd = get(handle);
        // Converts x, y, width, height into the Rect's right and bottom: (10, 20, 30, 40) becomes
        // (10,20)-(40,60).
        return brd == null ? null : brd.decodeRegion(new Rect(x, y, x + width, y + height), opts);
    }

    public static int QrnativeGetWidth(int handle) {
        BitmapRegionDecoder brd = get(handle);
        return brd == null ? 0 : brd.getWidth();
    }

    public static int QrnativeGetHeight(int handle) {
        BitmapRegionDecoder brd = get(handle);
        return brd == null ? 0 : brd.getHeight();
    }

    public static void QrnativeClean(int handle) {
        BitmapRegionDecoder brd;
        synchronized (sDecoders) {
            brd = sDecoders.get(handle);
            // The entry is removed under the lock but recycled outside it; a second clean of the
            // same handle finds nothing and does nothing.
            sDecoders.remove(handle);
        }
        if (brd != null) brd.recycle();
    }

    private static BitmapRegionDecoder get(int handle) {
        synchronized (sDecoders) {
            return sDecoders.get(handle);
        }
    }

    /**
     * Builds the Java side of a handle the way the codec does: through the private constructor,
     * then setting mHandle.
     */
    private static QrBitmapRegionDecoder wrap(BitmapRegionDecoder brd) throws IOException {
        if (brd == null) return null;
        int handle;
        synchronized (sDecoders) {
            // The handle is taken and filed under one lock, so two threads never get the same
            // number.
            handle = sNextHandle++;
            sDecoders.put(handle, brd);
        }
        try {
            Constructor<QrBitmapRegionDecoder> ctor = QrBitmapRegionDecoder.class.getDeclaredConstructor(int.class);
            ctor.setAccessible(true);
            QrBitmapRegionDecoder decoder = ctor.newInstance(handle);
            decoder.mHandle = handle;
            return decoder;
        } catch (ReflectiveOperationException e) {
            // If the reflective build fails, the table entry is dropped and the decoder freed
            // before the error is rethrown as an IOException.
            QrnativeClean(handle);
            throw new IOException(e);
        }
    }
}
