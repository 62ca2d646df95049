/*
 * Abstract base for slideshow views drawn on an SASlide tree. createView hangs a base slide with
 * an opaque black background under the caller's window slide, showView and hideView toggle it, and
 * destroyView removes it, so show and hide are valid only between createView and destroyView.
 * relayOut and onConfigurationChanged keep the size and rotation, and on tablets in multi-window
 * mode the MultiWindow rect decides whether a rotation keeps the current animation. Static and
 * instance helpers rotate, center-crop, replace and recycle slide bitmaps, and empty hooks such as
 * setSlideShow and setImageSource are left for subclasses.
 */
package com.sec.samsung.collage.app.slideshow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.sec.multiwindow.MultiWindow;
import android.util.Log;
import android.view.MotionEvent;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.basetype.SARect;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.samsung.collage.app.saeffectview.SAImageSource;

import java.io.IOException;
import java.io.InputStream;

public abstract class SAView {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final static float AA_FPS_BASIS = 30.0f;
    private final static boolean ENABLE_AUTOAA = false;

    protected Context mContext = null;

    /**
     * mWindowSlide is supplied by createView and owned by the caller; mBaseSlide is this view's
     * own root layer, added under it in createView and removed in destroyView.
     */
    protected SASlide mWindowSlide = null;
    protected SASlide mBaseSlide = null;

    protected boolean mShowed = false;
    protected boolean mCreated = false;

    /**
     * Current layout size and rotation, updated by relayOut and onConfigurationChanged; createView
     * sizes the base slide from mWidth and mHeight, which stay 0 until one of those runs.
     */
    protected int mWidth = 0;
    protected int mHeight = 0;
    protected int mRotation = 0;
    protected boolean mViewActive = false;
    protected boolean mKeepCurrentAnim = false;

    /**
     * Window rect size recorded at the last size or rotation update, compared against by
     * isSizeChanged.
     */
    private int mRealWidth = 0;
    private int mRealHeight = 0;
    /**
     * The last size passed to createView or relayOut; relayOut reports a change only when its
     * arguments differ from these.
     */
    protected int mPreviousWidth = 0;
    protected int mPreviousHeight = 0;
    private float mFPSBasis = AA_FPS_BASIS;
    private boolean mFirstSlide = true;

    public SAView(Context context) {
        mContext = context;
        mBaseSlide = null;
        mWindowSlide = null;

        // The context must be an SASlideShowActivity; any other type makes this cast throw
        // ClassCastException.
        mMultiWindow = ((SASlideShowActivity) mContext).getMultiWindow();
    }

    public boolean isCreated() {
        return mCreated;
    }

    /**
     * Recycles the bitmap but leaves the SAImage attached with a null bitmap, unlike clearImage,
     * which detaches the image.
     */
    public void freeBitmaps(SASlide slide) {
        if (slide != null) {
            SAImage tempImage = slide.getImage();
            if (tempImage != null) {
                if (tempImage.mBitmap != null) {
                    tempImage.mBitmap.recycle();
                    tempImage.mBitmap = null;
                }
            }
        }
    }

    public void createView(SASlide windowSlide, int width, int height) {
        mWindowSlide = windowSlide;
        mCreated = true;
        mPreviousWidth = width;
        mPreviousHeight = height;

        // The base slide is reused if it already exists, and an opaque black background (RGBA
        // 0,0,0,1) fills the area behind the content.
        if (mBaseSlide == null) {
            mBaseSlide = new SASlide();
        }
        float[] bgColor = new float[]{
                0.f, 0.f, 0.f, 1.f
        };
        mBaseSlide.setBackgroundColor(bgColor);
        mWindowSlide.addSlide(mBaseSlide);
        mBaseSlide.setRegion(0, 0, mWidth, mHeight);
    }

    /**
     * Detaches the base slide only when a window slide is present, then drops both references so
     * that a later createView builds a fresh base slide.
     */
    public void destroyView() {
        if (mWindowSlide != null) {
            if (mBaseSlide != null) {
                mWindowSlide.removeSlide(mBaseSlide);
            }
            mWindowSlide = null;
            mBaseSlide = null;
        }
        mCreated = false;

        System.gc();
    }

    /**
     * showView and hideView need createView to have run, since mBaseSlide is null before it and
     * after destroyView.
     */
    public void showView() {
        mShowed = true;
        mBaseSlide.setHidden(false);
    }

    public void hideView() {
        mShowed = false;
        mBaseSlide.setHidden(true);
    }

    public boolean relayOut(int width, int height) {
        // The display orientation is read once, on the first call that finds a surface with a
        // display; later rotation changes come from onConfigurationChanged.
        if (mFirstSlide && mWindowSlide != null && mWindowSlide.getSurface() != null
                && mWindowSlide.getSurface().getDisplay() != null) {
            mRotation = mWindowSlide.getSurface().getDisplay().getOrientation();
            mFirstSlide = false;
        }
        // Returns true only on a size change. With 1920x1080 recorded, relayOut(1920, 1080)
        // returns false and changes nothing, while relayOut(1080, 1920) records the new size,
        // refreshes the window rect and returns true.
        if (mPreviousWidth == width && mPreviousHeight == height) {
            return false;
        } else {
            mPreviousWidth = width;
            mPreviousHeight = height;
            updateRealDisplaySize();
            mWidth = width;
            mHeight = height;
            return true;
        }
    }

    /**
     * Works like relayOut(width, height), except that isFromDropShow forces the update and a true
     * result even when the size is unchanged, and the orientation is never sampled.
     */
    public boolean relayOut(int width, int height, boolean isFromDropShow) {
        if (mPreviousWidth == width && mPreviousHeight == height) {
            if (!isFromDropShow) {
                return false;
            }
        } else {
            mPreviousWidth = width;
            mPreviousHeight = height;
        }
        updateRealDisplaySize();
        mWidth = width;
        mHeight = height;
        return true;
    }

    public void onConfigurationChanged(int rotation, int width, int height) {
        // checkKeepCurrentAnim must run before mRotation and the stored rect size are updated,
        // because it compares the new rotation against the old one and the current window rect
        // against the last recorded size.
        mKeepCurrentAnim = checkKeepCurrentAnim(rotation);
        updateRealDisplaySize();
        mRotation = rotation;
        mWidth = width;
        mHeight = height;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    public void onBackPressed() {
    }

    public SASlide getBaseSlide() {
        return mBaseSlide;
    }

    public void pause() {
        mViewActive = false;
    }

    public void resume() {
        mViewActive = true;
    }

    public void setSlideShow(int waitDuration, int effectDuration, int effectNumber) {
    }

    public void setImageSource(SAImageSource imgsrc) {
    }

    /**
     * Returns the input unchanged for angle 0 or a null bitmap. Otherwise the source is recycled
     * whenever a new bitmap is produced, so callers must use only the returned bitmap; on
     * OutOfMemoryError the original, unrotated bitmap is returned.
     */
    public static Bitmap rotateImage(Bitmap bitmap, int angle) {
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }

        Matrix mat = new Matrix();
        // The pivot is the floored center: a 101x51 bitmap rotates about (50, 25).
        float px = ((float) bitmap.getWidth() / 2.f);
        float py = ((float) bitmap.getHeight() / 2.f);

        px = (float) Math.floor(px);
        py = (float) Math.floor(py);

        mat.setRotate((float) angle, px, py);

        Bitmap rotate = bitmap;
        try {
            rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    mat, true);
            if (bitmap != rotate) {
                bitmap.recycle();
                bitmap = rotate;
            }
        } catch (OutOfMemoryError err) {
            Log.i("SAView", "Out of Memory");
        }

        return bitmap;
    }

    public void setImageAntiAliasing(SASlide slide) {
    }

    public void setImageCrop(SASlide slide) throws IOException {
        if (slide.getImage() != null) {
            if (slide.getImage().mBitmap != null) {
                float[] size = new float[]{
                        slide.getRegion().mSize.mWidth, slide.getRegion().mSize.mHeight
                };
                float dstW = size[0];
                float dstH = size[1];
                float srcW = (float) slide.getImage().mBitmap.getWidth();
                float srcH = (float) slide.getImage().mBitmap.getHeight();

                // The original region is saved so it can be restored after the texture region is
                // set.
                float tempx = slide.getRegion().mOrigin.mX;
                float tempy = slide.getRegion().mOrigin.mY;
                float tempw = slide.getRegion().mSize.mWidth;
                float temph = slide.getRegion().mSize.mHeight;

                // Center-crop the texture to the slide's aspect ratio
                float ratio = ((dstW / srcW) > (dstH / srcH)) ? (dstW / srcW) : (dstH / srcH);

                dstW = dstW / ratio;
                dstH = dstH / ratio;

                slide.setRegion(0, 0, dstW, dstH);
                slide.setTextureRegion(
                        (srcW - dstW) * 0.5f, (srcH - dstH) * 0.5f, dstW, dstH);
                slide.setRegion(tempx, tempy, tempw, temph);
            }
        } else {
            SAImage img = new SAImage();
            img.setBitmap(errorBitmap());
            img.setBitmap(null);
            slide.setImage(img);
        }
    }

    /**
     * Returns null when the resource is missing, and a stream BitmapFactory cannot decode also
     * yields null. The stream is closed only on the success path, and a failing close propagates
     * as IOException.
     */
    public Bitmap errorBitmap() throws IOException {
        Resources resources = mContext.getResources();
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = resources.openRawResource(R.drawable.pic_broken);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Resources.NotFoundException e) {
            Log.e("SAView", "Not found R.drawable.broken_image " + e);
            return null;
        }

        if (is != null) {
            is.close();
        }
        return bitmap;
    }

    public int getLastIndex() {
        return 0;
    }

    public boolean isViewActive() {
        return mViewActive;
    }

    /**
     * Skips recycling a bitmap that is already recycled, then detaches the image from the slide
     * entirely.
     */
    public void clearImage(SASlide slide) {
        if (slide != null && slide.getImage() != null) {
            if (slide.getImage().mBitmap != null && !slide.getImage().mBitmap.isRecycled()) {
                slide.getImage().mBitmap.recycle();
            }
            slide.setImage(null);
        }
    }

    /**
     * True only on a tablet in multi-window mode, when the rotation differs from the current one
     * and the window rect size is unchanged since the last update. With no MultiWindow,
     * isSizeChanged returns true, so this returns false.
     */
    private boolean checkKeepCurrentAnim(int orientation) {
        return (GalleryFeature.isTablet()
                && (mMultiWindow != null && mMultiWindow.isMultiWindow())
                && (mRotation != orientation)
                && !isSizeChanged());
    }

    private void updateRealDisplaySize() {
        if (mMultiWindow != null) {
            mRealWidth = mMultiWindow.getRect().width();
            mRealHeight = mMultiWindow.getRect().height();
        }
    }

    /**
     * A missing MultiWindow is treated as a size change.
     */
    private boolean isSizeChanged() {
        if (mMultiWindow != null) {
            int realWidth = mMultiWindow.getRect().width();
            int realHeight = mMultiWindow.getRect().height();
            return (!(realWidth == mRealWidth && realHeight == mRealHeight));
        }
        return true;
    }

    /**
     * Taken from the activity in the constructor and may be null; every use checks it first.
     */
    private final MultiWindow mMultiWindow;
}
