/*
 * Moves a set of objects from their layout positions (mLx, mLy) toward the x and y they had when
 * startAnimation was called. The move takes 500 ms on a squared interpolator. startAnimation
 * records the targets, applyTransform interpolates each frame, and onStop drops all references.
 */
package com.sec.samsung.collage.glview;

public class GlRepositionAnim extends GlAnimationBase {
    private GlBaseObject[] mObjects;

    // target position
    private float[] mNx = null;
    private float[] mNy = null;

    public GlRepositionAnim() {
        setDuration(500);
        setInterpolator(new GlInterpolatorSqr());
    }

    public void startAnimation(GlBaseObject[] objects) {
        mObjects = objects;

        int count = mObjects.length;
        mNx = new float[count];
        mNy = new float[count];

        // Null entries are skipped and keep a target of 0.
        for (int i = 0; i < count; i++) {
            if (mObjects[i] != null) {
                mNx[i] = mObjects[i].getX();
                mNy[i] = mObjects[i].getY();
            }
        }

        start();
    }

    @Override
    protected void applyTransform(float progress) {
        float nx, ny; // to be new position

        for (int i = 0; i < mObjects.length; i++) {
            GlBaseObject obj = mObjects[i];

            // Only active objects move; null ones are skipped. Example: mLx 0, target 100,
            // progress 0.5 → x 50.
            if (obj != null && (obj.mAttr & GlBaseObject.GL_OBJ_ACTIVE) != 0) {
                nx = obj.mLx + (mNx[i] - obj.mLx) * progress;
                ny = obj.mLy + (mNy[i] - obj.mLy) * progress;
                obj.setPos(nx, ny, 0, 3);
            }
        }
    }

    @Override
    protected void onStop() {
        mNx = null;
        mNy = null;
        mObjects = null;
    }
}
