/*
 * Interpolates an alpha linearly and multiplies it into the GL canvas on each apply.
 */
package com.sec.android.gallery3d.anim;

import com.sec.android.gallery3d.ui.GLCanvas;

/**
 * Fades a GL view from one alpha to another: the view's canvas alpha is multiplied by the current
 * value while the animation runs.
 */
public class AlphaAnimation extends CanvasAnimation {
    private final float mStartAlpha;
    private final float mEndAlpha;
    private float mCurrentAlpha;

    public AlphaAnimation(float from, float to) {
        mStartAlpha = from;
        mEndAlpha = to;
        mCurrentAlpha = from;
    }

    @Override
    public int getCanvasSaveFlags() {
        // Tells the caller which canvas state apply changes, the alpha.
        return GLCanvas.SAVE_FLAG_ALPHA;
    }

    @Override
    public void apply(GLCanvas canvas) {
        canvas.multiplyAlpha(mCurrentAlpha);
    }

    @Override
    protected void onCalculate(float progress) {
        // From 1 to 0, progress 0.25 gives 0.75.
        mCurrentAlpha = mStartAlpha + (mEndAlpha - mStartAlpha) * progress;
    }
}
