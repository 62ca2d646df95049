/*
 * Draws one resource bitmap as a translucent quad on top of the GL root view, through a foreground
 * drawer that is registered when a layer is given. Callers fill preset slots with alignment,
 * rotation and pixel size, set padding and the image, and then call show with a slot index and a
 * level. show computes a center, scale and rotation in device coordinates and requests a render.
 * The next foreground pass uploads the image once into the texture id taken in the constructor,
 * then draws it using the level as alpha. destroy unregisters the drawer and frees the texture id.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.sec.android.gallery3d.util.GalleryUtils;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL11;

public class GlBlurObject {

    private int mSetCurrent;
    private int mSetCount;

    private float mPadL = 0.0f;
    private float mPadR = 0.0f;
    private float mPadT = 0.0f;
    private float mPadB = 0.0f;

    private int mRsrcId = -1;
    private boolean mUploaded = false;

    protected GlRootView mRootView = null;
    protected Context mContext = null;
    private presetInfo[] mPreset;
    private int mTextureId;

    private GL11 mGL;

    private float mCx, mCy, mW, mH, mRotate;
    private float mLevel;

    private boolean mNeedUpdate;

    private final foregndDrawer mfndDrawer = new foregndDrawer();

    /**
     * Align bits 0-2 hold the horizontal value, bits 3-5 the vertical and bits 6-8 the rotation.
     * getAlignedPos centers any horizontal value other than LEFT or RIGHT, ALIGN_HPOS included,
     * and treats the vertical values the same way.
     */
    public static final int ALIGN_LEFT = 1; // 001 - 0x01
    public static final int ALIGN_CENTER = 2; // 010 - 0x02
    public static final int ALIGN_RIGHT = 3; // 011 - 0x03
    public static final int ALIGN_HPOS = 4; // 100 - 0x04
    public static final int ALIGN_TOP = 8; // 001 000 - 0x08;
    public static final int ALIGN_MIDDLE = 16; // 010 000 - 0x10;
    public static final int ALIGN_BOTTOM = 24; // 011 000 - 0x18;
    public static final int ALIGN_VPOS = 32;

    private static final int ALIGN_HFLAG = 7; // 0x01 + 0x02 + 0x04
    private static final int ALIGN_VFLAG = 56; // 0x08 + 0x10 + 0x20

    public static final int ROTATE_90 = 64; // 0x40
    public static final int ROTATE_180 = 128; // 0x80
    public static final int ROTATE_270 = 192; // 0xC0

    private static final int ROTATE_FLAG = 448; // 0x40 + 0x80 + 0x100

    private static final int SHL_ROTATE = 6;
    private static final int SHL_VALIGN = 3;

    /**
     * Runs on the GL thread for each foreground pass. It caches gl for draw and setBitmapTexture,
     * uploads the image once after each setResourceImage, and skips drawing while mLevel is 0.
     */
    private class foregndDrawer implements GlRootView.OnForeground {

        @Override
        public void onDraw(GL11 gl) {
            mGL = gl;

            // The flag is set even when decoding returned null, so a failed image is not tried
            // again until setResourceImage is called.
            if (mUploaded == false) {
                setBitmapTexture();
                mUploaded = true;
            }
            if (mLevel != 0) {
                draw();
            }
        }
    }

    /**
     * count fixes the number of preset slots, and all of them stay empty until setAlignAndScale
     * fills them. A starting mSetCurrent of -1 makes the first show compute a layout.
     */
    public GlBlurObject(Context context, GlLayer layer, int count) {
        mContext = context;
        mSetCount = count;
        mSetCurrent = -1;
        mPreset = new presetInfo[mSetCount];
        Arrays.fill(mPreset, (presetInfo) null);

        if (layer != null) {
            mRootView = layer.getGlRoot();
            mRootView.addOnForegroundDrawer(mfndDrawer);
        }

        mTextureId = mRootView.getGLUtilInstance().getAvailable();
        mNeedUpdate = false;
    }

    public GlBlurObject(Context context, GlLayer layer, int count,
            boolean isUpdateUpperBorder) {

        this(context, layer, count);
    }

    public void destroy() {
        if (mRootView != null) {
            mRootView.removeForegroundDrawer(mfndDrawer);
        }
        mRootView.getGLUtilInstance().freeId(mTextureId);
        mTextureId = -1;
    }

    /**
     * index must lie in 0..count-1, or the array access throws. Setting mNeedUpdate makes the next
     * show recompute even when the album is unchanged.
     */
    public void setAlignAndScale(int index, int align, int width, int height) {

        if (mPreset[index] == null) {
            mPreset[index] = new presetInfo(align, width, height);
        } else {
            mPreset[index].set(align, width, height);
        }
        mNeedUpdate = true;
    }

    public void setPadding(int l, int r, int t, int b) {

        if (l != mPadL || r != mPadR || t != mPadT || b != mPadB) {
            mPadL = l;
            mPadR = r;
            mPadT = t;
            mPadB = b;
            mNeedUpdate = true;
        }
    }

    public void setPadding(float l, float r, float t, float b) {

        if (l != mPadL || r != mPadR || t != mPadT || b != mPadB) {
            mPadL = l;
            mPadR = r;
            mPadT = t;
            mPadB = b;
            mNeedUpdate = true;
        }
    }

    /**
     * album must index a slot that setAlignAndScale has filled. The sign of level is dropped and
     * the value is capped at 1, so -0.4 draws at opacity 0.4.
     */
    public void show(int album, float level) {

        if (mSetCurrent != album || mNeedUpdate == true) {
            mSetCurrent = album;
            mNeedUpdate = false;
            getAlignedPos();
        }

        mLevel = Math.abs(level);
        if (mLevel >= 1) {
            mLevel = 1.0f;
        }

        if (mRootView != null) {
            mRootView.requestRender();
        }
    }

    /**
     * Works in device coordinates, where the screen spans -1..1, so tempw = iw/dw is half the
     * image width in those units. Example: with dw 1080, iw 270 and left alignment with mPadL 20,
     * tempw is 0.25 and mCx = -1 + 0.25 + 40/1080, about -0.713. For 90 or 270 degrees the scale
     * axes are swapped, because draw scales the quad before it rotates it.
     */
    private void getAlignedPos() {
        float paddingBottomMW = getPaddingBottom();

        presetInfo pinfo = mPreset[mSetCurrent];
        int hflag = pinfo.mAlign & ALIGN_HFLAG;
        int vflag = pinfo.mAlign & ALIGN_VFLAG;
        int rflag = (pinfo.mAlign & ROTATE_FLAG) >> SHL_ROTATE;
        // The root view size is read only here, so the layout reflects the size at the last
        // recompute.
        float dw = mRootView.mWidth;
        float dh = mRootView.mHeight;
        float iw = pinfo.mIWidth;
        float ih = pinfo.mIHeight;

        mRotate = rflag * 90;

        float tempw = iw / dw;
        float temph = ih / dh;

        if (mRotate == 90 || mRotate == 270) {
            mW = temph * 2;
            mH = tempw * 2;
        } else {
            mW = tempw * 2;
            mH = temph * 2;
        }

        // Offsets use the unrotated half extents, which match the on-screen size after rotation
        if (hflag == ALIGN_LEFT) {
            mCx = -1 + tempw + (2 * mPadL / dw);
        } else if (hflag == ALIGN_RIGHT) {
            mCx = 1 - tempw - (2 * mPadR / dw);
        } else {
            mCx = 0;
        }

        if (vflag == ALIGN_BOTTOM) {
            mCy = -1 + temph + (2 * paddingBottomMW / dh);
        } else if (vflag == ALIGN_TOP) {
            mCy = 1 - temph - (2 * mPadT / dh);
        } else {
            mCy = 0;
        }

    }

    /**
     * Resets projection to identity so the translation is in device coordinates, and replaces the
     * caller's matrices. Translate, rotate, scale means the quad is scaled, then rotated about the
     * origin, then moved to (mCx, mCy). The four-vertex fan uses whatever vertex arrays are
     * already bound.
     */
    private void draw() {

        mGL.glMatrixMode(GL11.GL_PROJECTION);
        mGL.glLoadIdentity();

        mGL.glMatrixMode(GL11.GL_MODELVIEW);
        mGL.glBindTexture(GL11.GL_TEXTURE_2D, mTextureId);
        mGL.glLoadIdentity();

        mGL.glTranslatef(mCx, mCy, 0.f);
        mGL.glRotatef(mRotate, 0, 0, 1);
        mGL.glScalef(mW, mH, 1.0f);

        mGL.glColor4f(1, 1, 1, mLevel);

        mGL.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
    }

    public void setResourceImage(int res_id) {
        mRsrcId = res_id;
        mUploaded = false;
    }

    /**
     * The bitmap is recycled right after texImage2D, because GL now holds its own copy of the
     * pixels.
     */
    private void setBitmapTexture() {
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
                mRsrcId);

        if (b != null) {
            mGL.glActiveTexture(GL11.GL_TEXTURE0);
            mGL.glEnable(GL11.GL_TEXTURE_2D);
            mGL.glBindTexture(GL11.GL_TEXTURE_2D, mTextureId);
            GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, b, 0);
            b.recycle();
            mGL.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
                    GL11.GL_CLAMP_TO_EDGE);
            mGL.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
                    GL11.GL_CLAMP_TO_EDGE);
            mGL.glTexParameterf(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            mGL.glTexParameterf(GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        }
    }

    /**
     * Adds 10 to the bottom padding, and only in multi-window portrait.
     */
    private float getPaddingBottom() {
        float paddingBottom = mPadB;

        if (GalleryUtils.isMultiWindow()) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                paddingBottom += 10;
            }
        }

        return paddingBottom;
    }

    private class presetInfo {
        int mAlign;
        float mIWidth, mIHeight;

        public presetInfo(int align, int iw, int ih) {
            mAlign = align;
            mIWidth = iw;
            mIHeight = ih;
        }

        public void set(int align, int iw, int ih) {
            mAlign = align;
            mIWidth = iw;
            mIHeight = ih;
        }
    }
}
