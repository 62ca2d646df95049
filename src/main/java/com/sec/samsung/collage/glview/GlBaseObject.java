/*
 * Extends GlObject with data for moving between two states: source and target positions, sizes and
 * roll that callers store and swap, while the live position stays in the superclass. Each
 * constructor can attach a GlCanvas sized in pixels or by a negative size code. Alpha and dim go
 * through handles fetched lazily from the superclass. Fade-in and fade-out use two lazily created
 * GlAlphaAnimation objects, and starting either one stops the other.
 */
package com.sec.samsung.collage.glview;

public class GlBaseObject extends GlObject {

    /**
     * Negative size codes that the constructors accept in place of a pixel size. getSize compares
     * against the current values of these fields, which are not final.
     */
    public static int GL_CANVAS_TINY = -1;
    public static int GL_CANVAS_SMALL = -2;
    public static int GL_CANVAS_MIDDLE = -3;
    public static int GL_CANVAS_NORMAL = -4;
    public static int GL_CANVAS_LARGE = -5;

    public static int GL_OBJ_USED = 0x1;
    public static int GL_OBJ_ACTIVE = 0x2;
    public static int GL_OBJ_EXT = 0x100;

    public float msx, msy, msz;
    public float mtx, mty, mtz;
    protected float mSourceRoll;
    protected float mTargetRoll;
    public float mLx, mLy;
    public float mSourceWidth, mSourceHeight;
    public float mTargetWidth, mTargetHeight;
    /**
     * A value of 0 means no handle has been fetched yet. The Ex setters fetch one on first use and
     * reuse it after that.
     */
    public int mHndAlpha = 0, mHndDim = 0;

    public int mAttr = 0;
    public int mIndex = -1;
    public int mRow = 0, mCol = 0;
    public boolean mExpansion = false;

    public static int FADE_IN_DURATION = 500;
    public static int FADE_OUT_DURATION = 500;

    /**
     * Maps a size code to a square texture edge. Any value that matches no code falls back to 256,
     * the same as GL_CANVAS_NORMAL; for example, -7 gives 256.
     */
    private int getSize(int data) {
        int size = 256;
        if (data == GL_CANVAS_TINY)
            size = 64;

        else if (data == GL_CANVAS_SMALL)
            size = 128;

        else if (data == GL_CANVAS_MIDDLE)
            size = 196;

        else if (data == GL_CANVAS_NORMAL)
            size = 256;

        else if (data == GL_CANVAS_LARGE)
            size = 512;

        return size;
    }

    GlBaseObject(GlLayer layer, float width, float height) {
        super(layer, width, height);
    }

    /**
     * data picks the canvas. 0 creates none, a positive value is used as both edges in pixels, and
     * a negative code goes through getSize, so -2 gives a 128 x 128 canvas.
     */
    GlBaseObject(GlLayer layer, float width, float height, int data) {
        super(layer, width, height);

        if (data != 0) {
            int textWidth = data, textHeight = data;

            if (data > 0) {
                textWidth = data;
                textHeight = data;
            } else {
                int texSize = getSize(data);
                textWidth = texSize;
                textHeight = texSize;
            }

            setCanvas(new GlCanvas(layer.mGlRoot, textWidth, textHeight));
        }
    }

    /**
     * A canvas is made only when both edges are nonzero. Each axis is resolved on its own, so
     * (300, -2) gives a 300 x 128 canvas and (300, 0) gives none.
     */
    GlBaseObject(GlLayer layer, float width, float height, int txtW, int txtH) {
        super(layer, width, height);

        if (txtW != 0 && txtH != 0) {
            int textWidth = 0, textHeight = 0;

            if (txtW > 0)
                textWidth = txtW;
            else
                textWidth = getSize(txtW);
            if (txtH > 0)
                textHeight = txtH;
            else
                textHeight = getSize(txtH);

            setCanvas(new GlCanvas(layer.mGlRoot, textWidth, textHeight));
        }
    }

    public void setAlphaEx(float alpha) {

        if (mHndAlpha == 0)
            mHndAlpha = getAlphaHnd();

        setAlpha(alpha, mHndAlpha);
    }

    public void setDimEx(float dim) {

        if (mHndDim == 0)
            mHndDim = getDimHnd();

        setDim(dim, mHndDim);
    }

    /**
     * Does nothing until a dim handle exists. Levels of 1 or more are left alone, and any lower
     * level is raised to 1 through setDimEx.
     */
    public void resetDim() {
        if (mHndDim != 0) {
            float dimLevel = getDim(mHndDim);

            if (dimLevel < 1.0f) {
                setDimEx(1.0f);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The canvas is recycled after the superclass teardown and then nulled, so a second
        // destroy does not recycle it again.
        super.onDestroy();

        if (mGlCanvas != null) {
            mGlCanvas.recycle();
            mGlCanvas = null;
        }
    }

    public GlObject getMainObject() {
        return this;
    }

    public void setSourceSize(float w, float h) {
        mSourceWidth = w;
        mSourceHeight = h;
    }

    public void setTargetSize(float w, float h) {
        mTargetWidth = w;
        mTargetHeight = h;
    }

    public void setSourcePos(float x, float y, float z) {
        msx = x;
        msy = y;
        msz = z;
    }

    public float getSourceX() {
        return msx;
    }

    public float getSourceY() {
        return msy;
    }

    public float getSourceZ() {
        return msz;
    }

    public void setTargetPos(float x, float y, float z) {
        mtx = x;
        mty = y;
        mtz = z;
    }

    public float getTargetX() {
        return mtx;
    }

    public float getTargetY() {
        return mty;
    }

    public float getTargetZ() {
        return mtz;
    }

    public void setPosAsSource() {
        msx = getX();
        msy = getY();
        msz = getZ();
    }

    public void setPosAsTarget() {
        mtx = getX();
        mty = getY();
        mtz = getZ();
    }

    /**
     * Swaps positions and sizes between source and target. The roll values are not swapped.
     */
    public void switchSourceAndTarget() {
        float x = mtx, y = mty, z = mtz;
        mtx = msx;
        mty = msy;
        mtz = msz;
        msx = x;
        msy = y;
        msz = z;

        float w, h;
        w = mTargetWidth;
        h = mTargetHeight;
        mTargetWidth = mSourceWidth;
        mTargetHeight = mSourceHeight;
        mSourceWidth = w;
        mSourceHeight = h;
    }

    public void setSourceRoll(float roll) {
        mSourceRoll = roll;
    }

    public void setTargetRoll(float roll) {
        mTargetRoll = roll;
    }

    public void fadeIn() {
        fadeIn(0, FADE_IN_DURATION);
    }

    /**
     * A call made while the fade-in is running is ignored, so its delay and duration are dropped.
     * Alpha rises from 0.3, not 0. A fade-out that is ready or running is stopped first, so the
     * two animations do not fight over alpha.
     */
    public void fadeIn(long delay, long duration) {
        if (mFadeInAnim != null && mFadeInAnim.isRunning()) {
            return;
        }

        if (mFadeInAnim == null) {
            mFadeInAnim = new GlAlphaAnimation(this, 0.3f, 1f);
            setAnimation(mFadeInAnim);
        }

        if (mFadeOutAnim != null
                && (mFadeOutAnim.isRunning() || mFadeOutAnim.isReady())) {
            mFadeOutAnim.stop();
        }

        mFadeInAnim.setDuration(duration);

        mFadeInAnim.startAfter(delay);
    }

    public void fadeOut() {
        fadeOut(0, FADE_OUT_DURATION);
    }

    public void fadeOut(long delay) {
        fadeOut(delay, FADE_OUT_DURATION);
    }

    /**
     * Unlike fadeIn, this restarts even if it is already running. The start alpha is read again on
     * every call, so a fade-out begun at alpha 0.6 animates from 0.6 to 0. Only a running fade-in
     * is stopped.
     */
    public void fadeOut(long delay, long duration) {
        if (mFadeOutAnim == null) {
            mFadeOutAnim = new GlAlphaAnimation(this, getAlpha(), 0f);
            setAnimation(mFadeOutAnim);
        }

        if (mFadeInAnim != null && mFadeInAnim.isRunning()) {
            mFadeInAnim.stop();
        }

        mFadeOutAnim.setParam(getAlpha(), 0);
        mFadeOutAnim.setDuration(duration);

        mFadeOutAnim.startAfter(delay);
    }

    public void cancelPendingAmin() {
        if (mFadeOutAnim != null
                && (mFadeOutAnim.isRunning() || mFadeOutAnim.isReady())) {
            mFadeOutAnim.stop();
        }

        if (mFadeInAnim != null
                && (mFadeInAnim.isRunning() || mFadeInAnim.isReady())) {
            mFadeInAnim.stop();
        }
    }

    /**
     * Each animation is created on first use and registered once through setAnimation. Later calls
     * reuse it with new parameters.
     */
    private GlAlphaAnimation mFadeInAnim;
    private GlAlphaAnimation mFadeOutAnim;
}
