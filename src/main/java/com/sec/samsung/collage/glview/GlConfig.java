/*
 * Shares per-root projection state with the collage views and turns 3-D positions into pixels.
 * setSize and setProspectMatrix must run before getViewPos, because with the default identity
 * matrix and zero half sizes every point maps to (0, 0).
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.opengl.Matrix;

import com.sec.android.app.collage.R;

/**
 * Values shared by the collage views of one root: the surface size, the perspective matrix the
 * root loads, the convert-set animation time, and the parallel view's layout values. getViewPos
 * projects a point of the 3-D space onto the screen.
 */
public class GlConfig {
    /** Screen y counted down from the top edge. */
    public static final int CRIT_LEFT_TOP = 0;
    /** Screen y counted up from the bottom edge. */
    public static final int CRIT_LEFT_BOTTOM = 1;

    /**
     * Read once at construction from the same resource that GlConvSetAnimation uses for its
     * duration.
     */
    public long GlConvSetTime;

    public float mHalfWidth;
    public float mHalfHeight;

    public float parallel_hwidth_margin = 160.0f;
    public float parallel_itemstarty_land = -100.0f;
    public float parallel_tagdist = 0.5f;

    /**
     * Starts as identity. setProspectMatrix copies 16 values in, but getProspectMatrix returns
     * this live array, so a caller that writes to it changes later projections.
     */
    private final float[] mProspectMatrix = new float[16];
    /**
     * Scratch arrays reused by every getViewPos call instead of allocating new ones each time.
     */
    private final float[] mPoint = new float[4];
    private final float[] mResult = new float[4];

    public GlConfig(Context context) {
        GlConvSetTime = context.getResources().getInteger(R.integer.glanimation_convset_time);
        Matrix.setIdentityM(mProspectMatrix, 0);
    }

    public void setSize(int width, int height) {
        mHalfWidth = width / 2.0f;
        mHalfHeight = height / 2.0f;
    }

    public void setProspectMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mProspectMatrix, 0, 16);
    }

    public float[] getProspectMatrix() {
        return mProspectMatrix;
    }

    /**
     * Projects pos (eye space) through the perspective matrix to screen pixels, with x from the
     * left edge and y from the edge crit names. A point at the eye plane (w = 0) leaves out as is.
     */
    public void getViewPos(GlPos2D out, GlPos pos, int crit) {
        float[] point = mPoint;
        point[0] = pos.mX;
        point[1] = pos.mY;
        point[2] = pos.mZ;
        point[3] = 1.0f;
        Matrix.multiplyMV(mResult, 0, mProspectMatrix, 0, point, 0);
        float w = mResult[3];
        if (w == 0.0f) return;
        // Example: width 1080 gives mHalfWidth 540, so a projected x of 0.5 after dividing by w
        // lands at 540 + 270 = 810, and -1 lands at the left edge 0.
        out.mX = mHalfWidth + mHalfWidth * mResult[0] / w;
        // Counting from the bottom, height 1920 and projected y 0.5 give 960 + 480 = 1440;
        // counting from the top, the same point gives 960 - 480 = 480, since y from the top grows
        // downward.
        if (crit == CRIT_LEFT_BOTTOM) {
            out.mY = mHalfHeight + mHalfHeight * mResult[1] / w;
        } else {
            out.mY = mHalfHeight - mHalfHeight * mResult[1] / w;
        }
    }
}
