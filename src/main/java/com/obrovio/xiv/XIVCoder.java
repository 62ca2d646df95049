/*
 * Declares the Java entry points of a native image codec that parses, decodes and encodes image
 * bitstreams, JPEG files and memory blocks into and out of Android Bitmaps and NIO Buffers, along
 * with queries for native CPU features. Every method is static and native, so this class holds no
 * state, and the signatures must match the native side exactly.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;

import java.nio.Buffer;

public class XIVCoder {
    private static final String TAG = "XIVCoder";

    /**
     * Two status values, one for failure and one for success, against which the int results can be
     * compared.
     */
    public static final int QURAM_WINK_FAIL = 0;
    public static final int QURAM_WINK_SUCCESS = 1;

    public static native int IsStandardJPEG(String jpegPath);
    public static native int DecodeImage(Bitmap bitmap, byte[] xiv_bitstream, int bsSize);
    public static native int DecodeImageOffset(Bitmap bitmap, int offset, byte[] bitstream, int bsSize);
    public static native int EncodeImage(Bitmap bitmap, byte[] xiv_bitstream);
    public static native int EncodeBitmapToWSTN(Bitmap bitmap, byte[] xiv_bitstream);
    public static native int DecodeWSTNToBitmap(Bitmap bitmap, int offset, byte[] bitstreams, int bsSize, boolean isTile);
    /**
     * Width and height come back through the int arrays passed in, since a native method returns
     * only one int.
     */
    public static native int ParseImage(byte[] xiv_bitstream, int[] outWidth, int[] outHeight);
    public static native int ParseImageFromMemory(byte[] input_buf, int buf_size, int input_opt, int[] output_pos, int output_size);
    public static native int ParseImageOffset(byte[] bitstream, int offset, int[] outWidth, int[] outHeight);
    public static native int ParseImageFromFile(String input_buf, int[] mData, int index);
    public static native int DecodeImageFromFile(String input_buf, Bitmap bitmap);
    public static native int DecodeJPEGFromMemory(byte[] input_buf, int buf_size, int output_opt, Bitmap bitmap, int out_width, int out_height, int scale);
    public static native int DecodeJPEGFromFile(String path_buf, Bitmap bitmap, int crop_size, int alpha, int scale);
    public static native int DecodeJPEGFromFileAndGetThumnail(String path_buf, Bitmap bitmap);
    public static native int EncodeImageLite(Bitmap bitmap, byte[] output_buf);
    public static native int DecodeImageFromFileLite(String path_buf, Bitmap bitmap);
    public static native int MakeBufferFromBitmap(Bitmap bitmap, Buffer buffer);
    public static native int getSubImageBuffer(Buffer buffer, int x, int y, int w, Buffer buffer2, int x2, int y2, int w2, int h2);
    public static native int ParseWSTN(byte[] xiv_bitstream, int bsSize, int[] outWidth, int[] outHeight);

    /**
     * These feature queries take no arguments and report through their int return value.
     */
    public static native int IsNeonEnable();
    public static native int IsNeonDCTEnable();

    public static native int IsNeonEncEnable();

    public static native int IsNormalDualcoreEnable();
    public static native int IsRegionDualcoreEnable();

    public static native int ParseVCodecFromFile(String inData, int[] outWidth);

}
