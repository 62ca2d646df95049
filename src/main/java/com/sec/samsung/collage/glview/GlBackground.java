/*
 * Draws a full-screen background, either by clearing to a color or by drawing a textured quad that
 * can cross-fade between two texture slots. setBitmapTexture uploads an image into the slot chosen
 * by mCurrent, on texture unit 0 or 1. When the transitioner is enabled, load first crops the
 * image to the target aspect ratio and box-blurs it with a fading right edge. setNextImage queues
 * an image and registers Transitioner as a GL idle listener. On idle, Transitioner flips mCurrent,
 * uploads into the new slot and sets mDelta. Each drawInter call then steps mConvRatio by mDelta
 * toward 0 or 1, and bindMixed uses that value to set how texture unit 1 blends the two slots.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.ui.GLRoot;
import com.sec.android.gallery3d.util.GalleryFeature;

import javax.microedition.khronos.opengles.GL11;

public class GlBackground {

    private static final int MAX_COLOR_VALUE = 255;
    private static final int NUM_COLORS = MAX_COLOR_VALUE + 1;

    private static final int RADIUS = 4;
    private static final int KERNEL_SIZE = 2 * RADIUS + 1;
    private static final int THUMBNAIL_MAX_X = 128;
    private static final int START_FADE_X = THUMBNAIL_MAX_X * 3 / 4;

    private static final int RED_MASK = 0x00FF0000;
    private static final int GREEN_MASK = 0x0000FF00;
    private static final int BLUE_MASK = 0x000000FF;
    private static final int GREEN_MASK_SHIFT = 8;
    private static final int RED_MASK_SHIFT = 16;
    private static final String TAG = "GlBackground";
    /**
     * Lookup table mapping a sum of nine channel values to their average (index / 9), so the blur
     * avoids a division per pixel; the largest sum, 9 * 255 = 2295, fits below its 2304 entries.
     */
    private static final int[] KERNEL_NORM = new int[NUM_COLORS * KERNEL_SIZE];
    /**
     * Blend step per drawn frame, so a full cross-fade takes about 100 draw calls.
     */
    private static final float DEF_DELTA = (1.0f / 100);
    static {
        for (int i = (NUM_COLORS * KERNEL_SIZE) - 1; i >= 0; i--) {
            KERNEL_NORM[i] = (i / KERNEL_SIZE);
        }
    }
    private int mWidth;
    private int mHeight;
    private final GlRootView mGlRootView;


    private final Transitioner mTransitor;
    private Context mContext;
    /**
     * Slot index (0 or 1) that receives the next upload and is shown once a fade has finished.
     */
    private int mCurrent = 0;

    private int[] mTextureID = new int[2];
    private int[] mTextureActive = new int[2];

    private GL11 mGL;
    private boolean mNeedTransition = false;
    private int mRsrcID = 0;
    private Bitmap mBitmap = null;
    private boolean mUseClearColor = true;
    private boolean mUseBlending = false;
    private boolean mUseTransitioner = false;

    /**
     * Blend weight of slot 1 over slot 0: 0 shows slot 0, 1 shows slot 1.
     */
    float mConvRatio = 0.0f;
    /**
     * Signed step applied to mConvRatio on each drawInter call; zero when no fade is in progress.
     */
    float mDelta = 0.0f;

    public GlBackground(Context context, GL11 gl, GlRootView rootView) {
        mContext = context;
        mGL = gl;
        mGlRootView = rootView;
        mTextureID[0] = mGlRootView.getGLUtilInstance().getBase(0);
        mTextureID[1] = mGlRootView.getGLUtilInstance().getBase(1);
        mTextureActive[0] = GL11.GL_TEXTURE0;
        mTextureActive[1] = GL11.GL_TEXTURE1;
        mTransitor = new Transitioner();
    }


    public void destroy() {
        mRsrcID = 0;
        mBitmap = null;
        mTransitor.destroy();
        mGlRootView.removeOnGLIdleListener(mTransitor);
    }


    /**
     * At rest (no delta and the ratio at an end), only the current slot is bound. Otherwise slot 0
     * is bound on unit 0 and bindMixed blends in slot 1 on unit 1.
     */
    private void drawInter() {
        int numTextures = 1;
        mGL.glActiveTexture(GL11.GL_TEXTURE0);
        if (mDelta == 0.0f && (mConvRatio == 0.0f || mConvRatio == 1.0f)) {
            mGL.glBindTexture(GL11.GL_TEXTURE_2D, mTextureID[mCurrent]);
        } else {
            mGL.glBindTexture(GL11.GL_TEXTURE_2D, mTextureID[0]);
            float newRatio = mConvRatio + mDelta;

            // Reaching either end clamps the ratio and clears mDelta, which ends the fade; in
            // between, a layout is requested so drawing continues.
            if (newRatio > 1.0f) {
                mConvRatio = 1.0f;
                mDelta = 0.0f;
            } else if (newRatio < 0.0f) {
                mConvRatio = 0.0f;
                mDelta = 0.0f;
            } else {
                mConvRatio = newRatio;
                mGlRootView.requestLayout();
            }
            bindMixed(mConvRatio);
            numTextures++;
        }
        mGL.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        mGL.glMatrixMode(GL11.GL_MODELVIEW);
        mGL.glLoadIdentity();
        mGL.glScalef(2.0f, 2.0f, 1.0f);
        mGL.glMatrixMode(GL11.GL_PROJECTION);
        mGL.glLoadIdentity();
        mGL.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        // Turns unit 1 back off after a blended draw and leaves unit 0 active for later drawing.
        if (numTextures > 1) {
            mGL.glDisable(GL11.GL_TEXTURE_2D);
            mGL.glActiveTexture(GL11.GL_TEXTURE0);
        }
    }


    public void draw() {
        if (mUseClearColor) {
            // Under the white theme the clear color is a gray built from mClrRed in all three
            // channels.
            if (GalleryFeature.mUseWhiteTheme) {
                mGL.glClearColor(mGlRootView.mClrRed, mGlRootView.mClrRed, mGlRootView.mClrRed, 1.0f);
            }
            mGL.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        } else {
            drawInter();
        }
    }


    public void setFirstImage(int rsrcId) {
        setResourceImage(rsrcId);
    }


    public void setFirstImage(Bitmap bitmap) {
        setBitmapTexture(bitmap, 256, 128);
    }


    public void setNextImage(int rsrcId) {
        // Ignored unless both blending and the transitioner are enabled. The remove before add
        // keeps the idle listener from being registered twice.
        if (mUseBlending && mUseTransitioner) {
            mRsrcID  = rsrcId;
            mNeedTransition = true;
            mGlRootView.removeOnGLIdleListener(mTransitor);
            mGlRootView.addOnGLIdleListener(mTransitor);
        }
    }


    public void setNextImage(Bitmap bitmap) {
        if (mUseBlending && mUseTransitioner) {
            mBitmap = bitmap;
            mNeedTransition = true;
            mGlRootView.removeOnGLIdleListener(mTransitor);
            mGlRootView.addOnGLIdleListener(mTransitor);
        }
    }


    public void setClearByColor(boolean isClearColor) {
        mUseClearColor = isClearColor;
    }


    public void enableBlending(boolean enable, boolean useTransitioner) {
        mUseBlending = enable;
        mUseTransitioner = useTransitioner;
    }


    private void setResourceImage(int rsrcID) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), rsrcID);
        setBitmapTexture(bitmap, 256, 128);
    }


    private void setBitmapTexture(Bitmap pSrc, int width, int height) {
        int textureID = mTextureID[mCurrent];
        int textureActive = mTextureActive[mCurrent];
        mGL.glActiveTexture(textureActive);
        mGL.glEnable(GL11.GL_TEXTURE_2D);
        mWidth = width;
        mHeight = height;
        Bitmap bitmap;
        // With the transitioner off, the caller's bitmap itself is uploaded and then recycled, so
        // it must not be used afterwards.
        if (mUseTransitioner) {
            bitmap = load(pSrc);
        } else {
            bitmap = pSrc;
        }
        mGL.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        mGL.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        mGL.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        mGL.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        mGL.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // After an upload into slot 1, unit 1 is turned off again and unit 0 made active, matching
        // the state drawInter expects.
        if (mCurrent == 1) {
            mGL.glDisable(GL11.GL_TEXTURE_2D);
            mGL.glActiveTexture(GL11.GL_TEXTURE0);
        }
    }

    /**
     * Shrinks the image to at most 128 px, crops a centered region with the target aspect ratio,
     * then blurs it. Example: a 128x96 source with a 256x128 target gives ratios 0.5 and 0.75, so
     * it takes 128x64 starting 16 rows down.
     */
    protected Bitmap load(Bitmap pSrc) {
        Bitmap src = resizeBitmap(pSrc, THUMBNAIL_MAX_X);
        int width = src.getWidth();
        int height = src.getHeight();

        // Target size of the texture
        int targetWidth = mWidth;
        int targetHeight  = mHeight;
        // First we get the size of the part of the bitmap we need
        int pixelsX;
        int pixelsY;
        int offsetX;
        int offsetY;
        float targetRatio = (float) width  / (float) targetWidth;
        float inputRatio = (float) height / (float) targetHeight;
        if (targetRatio < inputRatio) {
            pixelsX = width;
            pixelsY = (int) (targetHeight * targetRatio);
            offsetX = 0;
            offsetY = (height - pixelsY) / 2;
        } else {
            pixelsX = (int) (targetWidth * inputRatio);
            pixelsY = height;
            offsetX = (width  - pixelsX) / 2;
            offsetY = 0;
        }
        int[] pixels = new int[pixelsX * pixelsY];
        int[] temp = new int[pixelsX * pixelsY];
        // Read the bitmap
        src.getPixels(pixels, 0, pixelsX, offsetX, offsetY, pixelsX, pixelsY);
        // Blur the bitmap
        boxBlurFilter(pixels, temp, pixelsX, pixelsY, pixelsX);
        // Each pass blurs along rows and writes its output transposed. The second pass therefore
        // blurs the other axis and restores the original orientation, and only its alpha survives,
        // fading original columns from 96 onward.
        boxBlurFilter(temp, pixels, pixelsY, pixelsX, START_FADE_X);
        return Bitmap.createBitmap(pixels, pixelsX, pixelsY, Bitmap.Config.ARGB_8888);
    }

    /**
     * The output is the transpose of the input. The kernel window slides along each input row
     * while one running sum per channel is kept, and edge indices are clamped so edge pixels
     * repeat. Alpha is 255 for rows before startFadeX, then falls linearly. Example: with 128 rows
     * and fade start 96, row 96 gets 31 * 255 / 32 = 247 and row 127 gets 0.
     */
    private static void boxBlurFilter(
            int in[], int out[], int width, int height, int startFadeX) {
        int widthKernel = width - 1;
        int inputIndex = 0;
        for (int outColumn = 0; outColumn < height; ++outColumn) {
            // Kernel sum of the first pixel, with indices clamped at the row edges.
            int ta = 0xFF;
            int tr = 0, tg = 0, tb = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int rgb1 = in[inputIndex + clamp(i, 0, widthKernel)];
                tr += (rgb1 & RED_MASK) >> RED_MASK_SHIFT;
                tg += (rgb1 & GREEN_MASK) >> GREEN_MASK_SHIFT;
                tb += (rgb1 & BLUE_MASK);
            }
            if (outColumn < startFadeX) {
                ta = MAX_COLOR_VALUE;
            } else {
                ta = (height - outColumn - 1) * MAX_COLOR_VALUE / (height - startFadeX);
            }
            int outputIndex = outColumn;
            for (int inColumn = 0; inColumn != width; ++inColumn) {
                // output the normalized sum of this kernel
                out[outputIndex] = (ta << 24)
                        | (KERNEL_NORM[tr] << RED_MASK_SHIFT)
                        | (KERNEL_NORM[tg] << GREEN_MASK_SHIFT)
                        | KERNEL_NORM[tb];
                // compute the kernel sum for the next pixel
                // subtract the left pixel, add the right pixel
                int rgb1 = in[inputIndex + clamp(inColumn - RADIUS, 0, widthKernel)];
                int rgb2 = in[inputIndex + clamp(inColumn + RADIUS + 1, 0, widthKernel)];
                // The sliding update subtracts the pixel leaving the window and adds the one
                // entering it; masking before the shift keeps each channel difference separate.
                tr += ((rgb2 & RED_MASK) - (rgb1 & RED_MASK)) >> RED_MASK_SHIFT;
                tg += ((rgb2 & GREEN_MASK) - (rgb1 & GREEN_MASK)) >> GREEN_MASK_SHIFT;
                tb += (rgb2 & BLUE_MASK) - (rgb1 & BLUE_MASK);
                outputIndex += height;
            }
            inputIndex += width;
        }
    }

    /**
     * Used for edge handling; for example, clamp(-3, 0, 127) returns 0, so the left-edge pixel is
     * counted again.
     */
    public static final int clamp(int val, int min, int max) {
        return (val < min) ? min : ((val > max) ? max : val);
    }

    public static final float clamp(float val, float min, float max) {
        return (val < min) ? min : ((val > max) ? max : val);
    }


    /**
     * Keeps the aspect ratio and scales so the longer side equals maxDim. Example: 400x300 with
     * maxDim 128 gives 128x96. When no scaling is needed, the source itself is returned.
     */
    public static final Bitmap resizeBitmap(Bitmap source, int maxDim) {
        // First we get the dimensions of the input-bitmap
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
        // We scale the bitmap only if its longer side exceeds maxDim
        boolean scaleNeeded = false;
        int width = maxDim;
        int height = maxDim;
        if (originalWidth > originalHeight) {
            if (originalWidth > maxDim) {
                scaleNeeded = true;
                height = maxDim * originalHeight / originalWidth;
            }
        } else if (originalHeight > maxDim) {
            scaleNeeded = true;
            width = maxDim * originalWidth / originalHeight;
        }
        // create the bitmap
        Bitmap targetBitmap;
        if (scaleNeeded) {
            targetBitmap = Bitmap.createScaledBitmap(source, width, height, true);
        } else {
            targetBitmap = source;
        }
        return targetBitmap;
    }


    /**
     * Sets unit 1 to interpolate between its own texture (slot 1) and the previous unit's output,
     * weighted by the constant alpha ratio, so 0 shows slot 0 and 1 shows slot 1. It always
     * returns true.
     */
    public boolean bindMixed(float ratio) {
        GL11 gl = mGL;
        mGL.glActiveTexture(GL11.GL_TEXTURE1);
        mGL.glEnable(GL11.GL_TEXTURE_2D);
        mGL.glBindTexture(GL11.GL_TEXTURE_2D, mTextureID[1]);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL11.GL_INTERPOLATE);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL11.GL_INTERPOLATE);
        float [] blendColor = {1.0f, 1.0f, 1.0f, ratio};
        gl.glTexEnvfv(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_COLOR, blendColor, 0);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_SRC2_RGB, GL11.GL_CONSTANT);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_OPERAND2_RGB, GL11.GL_SRC_ALPHA);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_SRC2_ALPHA, GL11.GL_CONSTANT);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_OPERAND2_ALPHA, GL11.GL_SRC_ALPHA);
        return true;
    }

    private class Transitioner implements GLRoot.OnGLIdleListener {
        public Transitioner() {
        }

        @Override
        public boolean onGLIdle(GLRoot root, GLCanvas canvas) {
            Log.d(TAG, "onGLIdle Transition = " + mNeedTransition);
            if (mNeedTransition) {
                mNeedTransition = false;
                // A pending resource id takes precedence over a pending bitmap; a recycled bitmap
                // with no resource id leaves the current image unchanged.
                if ((mRsrcID != 0) || ((mBitmap != null) && !mBitmap.isRecycled())) {
                    if (mCurrent == 0) {
                        mCurrent = 1;
                    } else {
                        mCurrent = 0;
                    }
                    // The fade runs upward toward slot 1 or downward toward slot 0, matching the
                    // slot just chosen for the upload.
                    if (mCurrent == 1) {
                        mDelta = DEF_DELTA;
                    } else {
                        mDelta = -DEF_DELTA;
                    }
                    if (mRsrcID != 0) {
                        setResourceImage(mRsrcID);
                    } else if (mBitmap != null) {
                        setBitmapTexture(mBitmap, 256, 128);
                    }
                    mRsrcID = 0;
                    mBitmap = null;
                    mGlRootView.requestLayout();
                }
            }
            return false;
        }
        public void destroy() {
            mRsrcID = 0;
            mBitmap = null;
        }
    }

}
