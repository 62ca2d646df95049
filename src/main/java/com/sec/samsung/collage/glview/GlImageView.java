/*
 * Draws either a Drawable or a cropped Bitmap into a GL view, optionally rotating the source
 * first. The resource, plain-bitmap and setDrawable setters fill mDrawable, while setCroppedBitmap
 * clears mDrawable and keeps the bitmap plus a source crop rectangle. onDraw prefers mDrawable,
 * placing it over the whole view or a centred aspect-preserving rectangle according to mFitMode.
 * Without a drawable, onDraw stretches the mCropRect region of mBm over the view. Padding from
 * setPaddings shrinks the target rectangle in both paths.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sec.android.gallery3d.common.BitmapUtils;

public class GlImageView extends GlView {

    public final static int FULL_VIEW = 0;
    public final static int KEEP_RATIO = 1;
    public final static int FIT_VIEW = 2;
    private Resources mResources = null;
    private Drawable mDrawable = null;
    private Rect mPadding = new Rect();
    /**
     * Source bitmap; when mDrawable is null, onDraw draws the mCropRect region of it.
     */
    private Bitmap mBm = null;
    private Rect mOutRect = new Rect();
    /**
     * Region of mBm, in bitmap pixels, that onDraw maps onto the padded view; only
     * setCroppedBitmap sets it.
     */
    private Rect mCropRect = new Rect();
    private Paint mPaint = new Paint();
    private int mResourceID = 0;
    /**
     * Target size given to setCroppedBitmap, reused when only the face rectangle changes.
     */
    private int mCropW;
    private int mCropH;
    /**
     * Rotation already applied to mBm, compared so that an unchanged bitmap and angle skip
     * re-rotating.
     */
    private int mRotation = 0;
    /**
     * FULL_VIEW stretches the drawable over the view; onDraw sends every other value, KEEP_RATIO
     * and FIT_VIEW alike, to getRectForKeepRatio.
     */
    int mFitMode = FULL_VIEW;

    public GlImageView(Context context) {
        mResources = (context != null) ? context.getResources() : null;
        mPadding.set(0, 0, 0, 0);
    }

    /**
     * Does nothing when the same resource id is set again; the bitmap setters and setDrawable
     * reset mResourceID to 0, so a later call with the old id reloads it.
     */
    public void setImageResource(int resourceID) {
        if (mResourceID != resourceID) {
            mBm = null;
            mDrawable = null;
            mResourceID = resourceID;
            mDrawable = mResources.getDrawable(mResourceID);
            invalidate();
        }
    }

    /**
     * Always decodes and rotates, with no same-id check, and does not record the id in
     * mResourceID. createBitmap with a rotation matrix sizes the result to the rotated bounds, so
     * a 400x300 image at 90 degrees becomes 300x400.
     */
    public void setImageResource(int resourceID, int rotation) {
        mBm = null;
        mDrawable = null;

        Bitmap bmp = BitmapFactory.decodeResource(mResources, resourceID);

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix mtx = new Matrix();

        mtx.postRotate(rotation);
        mBm = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
        mDrawable = new BitmapDrawable(mResources, mBm);

        invalidate();
    }

    public void setImageBitmap(Bitmap bmp) {
        if (mBm != bmp) {
            mResourceID = 0;
            mDrawable = null;
            mBm = bmp;
            mDrawable = new BitmapDrawable(mResources, mBm);
            invalidate();
        }
    }

    /**
     * A zero rotation goes through setImageBitmap and its identity check; any other angle always
     * builds a new rotated copy, so mBm is then not the caller's bitmap.
     */
    public void setImageBitmap(Bitmap bmp, int rotation) {
        if (rotation == 0) {
            setImageBitmap(bmp);
        } else {
            mResourceID = 0;
            mDrawable = null;

            int w = bmp.getWidth();
            int h = bmp.getHeight();
            Matrix mtx = new Matrix();

            mtx.postRotate(rotation);
            mBm = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
            mDrawable = new BitmapDrawable(mResources, mBm);
            invalidate();
        }
    }

    public void setCroppedBitmap(Bitmap bmp, int dstW, int dstH, int rotation,
            RectF face) {
        // Same bitmap and angle: only the crop is recomputed for the new face, using the stored
        // mCropW and mCropH rather than dstW and dstH.
        if (mBm == bmp && mRotation == rotation) {
            mCropRect = BitmapUtils.calcCropRect(mBm, mCropW, mCropH, face);
        } else {
            if(rotation == 0)
                mBm = bmp;
            else {
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                Matrix mtx = new Matrix();

                mtx.postRotate(rotation);
                mBm = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
            }

            mRotation = rotation;
            mCropW = dstW;
            mCropH = dstH;
            mResourceID = 0;
            // Clearing mDrawable makes onDraw take the bitmap branch, the only one that uses
            // mCropRect.
            mDrawable = null;
            mCropRect = BitmapUtils.calcCropRect(mBm, mCropW, mCropH, face);
            invalidate();
        }
    }

    public void setDrawable(Drawable drawable) {
        mBm = null;
        mResourceID = 0;
        mDrawable = drawable;
        invalidate();
    }

    public void setFitMode(int fitMode) {
        mFitMode = fitMode;
        invalidate();
    }

    /**
     * Only stores the insets; they are applied in the next onDraw, since no invalidate is
     * requested here.
     */
    public void setPaddings(int left, int top, int right, int bottom) {
        mPadding.set(left, top, right, bottom);
    }

    /**
     * Fits the drawable's aspect ratio, centred, by comparing it with the height/width ratio of
     * mGlObject. For a 200x200 view, an object ratio of 1.0 and a 400x200 drawable, imgR is 0.5,
     * so w = 200 and h = 200*0.5/1.0 = 100, giving (0, 50, 200, 150). Without mGlObject the rect
     * keeps the zeroes onDraw set.
     */
    private void getRectForKeepRatio(Canvas canvas, Rect rect) {
        int w = mDrawable.getIntrinsicWidth();
        int h = mDrawable.getIntrinsicHeight();
        int objW = getWidth();
        int objH = getHeight();

        if (mGlObject != null) {
            float objR = mGlObject.mHeight / mGlObject.mWidth;
            float imgR = (float) h / w;

            if (objR >= imgR) {
                w = objW;
                h = (int) (objH * imgR / objR);
            } else {
                h = objH;
                w = (int) (objW * objR / imgR);
            }

            int x = (objW - w) / 2;
            int y = (objH - h) / 2;
            rect.set(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onLayout(int width, int height) {

    }

    @Override
    public void onDraw(Canvas canvas) {

        mOutRect.set(0, 0, 0, 0);

        if (canvas != null) {
            if (mDrawable != null) {
                if (mFitMode == FULL_VIEW) {
                    mOutRect.set(0, 0, getWidth(), getHeight());
                } else
                    getRectForKeepRatio(canvas, mOutRect);

                // Insets the chosen rect on each side; (0,50,200,150) with padding 10 becomes
                // (10,60,190,140).
                mOutRect.set(mOutRect.left + mPadding.left, mOutRect.top
                        + mPadding.top, mOutRect.right - mPadding.right,
                        mOutRect.bottom - mPadding.bottom);
                mDrawable.setBounds(mOutRect);
                mDrawable.draw(canvas);
            } else if(mBm != null) {
                // Filtering smooths the scaling from the crop size to the view size.
                mPaint.setFilterBitmap(true);
                mOutRect.set(mPadding.left, mPadding.top,
                        getWidth() - mPadding.right,
                        getHeight() - mPadding.bottom);
                canvas.drawBitmap(mBm,
                        mCropRect, mOutRect, mPaint);

            }
        }
    }

}
