/*
 * Produces an ALPHA_8 matte bitmap from an input image and a binary-style mask, using a native
 * routine from the two libraries loaded in the static block. The constructor (through
 * setImageBitmap) stores the image and mask and preallocates a matte bitmap the size of the input.
 * getMatteFromMask(int) then either copies the mask as the matte or resolves the requested width
 * (adaptively from the mask's pixel count) and lets native code fill the stored matte, which is
 * returned.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Bitmap;
import android.util.Log;

public class ImageMatte {
    private static final String TAG = "ImageMatting";
    
    static {
        System.loadLibrary("DualShotMattingCoreLIB");
        System.loadLibrary("DMCImageMatting");
    }

    private Bitmap mInputBitmap;
    private Bitmap mMatteBitmap;
    private Bitmap mMaskBitmap;

    private int mWidth;
    private int mHeight;

    public static final int MATTE_WIDTH_MAX = 6;
    public static final int MATTE_WIDTH_WIDE = 12;
    public static final int MATTE_WIDTH_DEFAULT = 6;
    public static final int MATTE_WIDTH_NONE = -1;
    public static final int MATTE_WIDTH_NARROW = 3;
    public static final int MATTE_WIDTH_MIN = 1;
    public static final int MATTE_WIDTH_ADAPTIVE = 0;

    public ImageMatte(Bitmap inputBitmap, Bitmap mask) {
        this.setImageBitmap(inputBitmap, mask);
    }

    private static native void getMatteFromMask(Bitmap inputBitmap, Bitmap maskBitmap, Bitmap matteBitmap, int matteWidth);

    public boolean setImageBitmap(Bitmap inputBitmap, Bitmap mask) {
        mInputBitmap = inputBitmap;
        mMaskBitmap = mask;

        mWidth = inputBitmap.getWidth();
        mHeight = inputBitmap.getHeight();

        // Sized from the input image, not the mask; the native call writes into this preallocated
        // bitmap.
        mMatteBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ALPHA_8);

        return true;
    }

    public Bitmap getMatteFromMask(int matteWidth) {
        Log.d(TAG, "getMatteFromMask(" + matteWidth + ")");

        // Width NONE skips native matting entirely: the mask's own copy replaces the matte field
        // and is what later calls receive.
        if (matteWidth == MATTE_WIDTH_NONE) {
            mMatteBitmap = mMaskBitmap.copy(Bitmap.Config.ALPHA_8, false);
        } else {
            if (matteWidth == MATTE_WIDTH_ADAPTIVE) {
                // Adaptive width depends only on the mask's pixel count, not its content.
                int numMaskPixel = mMaskBitmap.getWidth() * mMaskBitmap.getHeight();
                matteWidth = getAdaptiveMatteWidth(numMaskPixel);
            }

            Log.d(TAG, "matteWidth : " + matteWidth);

            getMatteFromMask(mInputBitmap, mMaskBitmap, mMatteBitmap, matteWidth);
        }

        return mMatteBitmap;
    }

    static final double NUM_PIXEL_THRESHOLD_SQRT = Math.sqrt(1280 * 720);

    /**
     * Maps the mask size to a width of 1 to 6: step is 960/5 = 192, so a 640x480 mask (sqrt about
     * 554) gives 554/192 = 2 plus 1 = 3, a 1280x720 mask gives 5 plus 1 = 6, and an empty mask
     * gives 1.
     */
    private int getAdaptiveMatteWidth(int numMaskPixel) {
        double numMaskPixelSqrt = Math.sqrt(numMaskPixel);
        int matteWidth;

        if (numMaskPixelSqrt > NUM_PIXEL_THRESHOLD_SQRT)
            matteWidth = 6;
        else {
            double step = NUM_PIXEL_THRESHOLD_SQRT / 5;
            matteWidth = (int) (numMaskPixelSqrt / step) + 1;
        }

        return matteWidth;
    }
}
