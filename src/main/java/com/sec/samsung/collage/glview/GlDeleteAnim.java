/*
 * Over 200 ms, shrinks an object to 70% scale and fades it to transparent. Then it restores the
 * scale to 1 and detaches itself; alpha is left at its last value.
 */
package com.sec.samsung.collage.glview;

public class GlDeleteAnim extends GlAnimationBase {
    private static final float SHRINK_RATIO = 0.3f;
    private GlObject mObject;

    public void startAnimation(GlObject object) {
        if (object != null) {
            mObject = object;
            mObject.setAnimation(this);
            setDuration(200L);
            start();
        }
    }

    @Override
    protected void applyTransform(float ratio) {
        // At ratio 0.5 the scale is 0.85 and alpha is 0.5.
        float scaleFactor = 1.f - ratio * SHRINK_RATIO;
        mObject.setScale(scaleFactor, scaleFactor);
        float alpha = 1.0f - ratio;
        mObject.setAlpha(alpha);
    }

    @Override
    protected void onStop() {
        mObject.setScale(1.f, 1.f);
        mObject.removeAnimation(this);
    }
}
