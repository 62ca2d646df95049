/*
 * A GlSplitObject variant whose three constructors each forward to the matching superclass
 * constructor. Each then sets the touch animation's select and focus scales to 1 and gives it a
 * GlInterpolatorSqr interpolator.
 */
package com.sec.samsung.collage.glview;

public class GlNewAlbumHeaderObject extends GlSplitObject {

    public GlNewAlbumHeaderObject(GlLayer layer, float width, float height, int textureSize) {
        super(layer, width, height, textureSize);
        // These three calls are repeated in every constructor, so a change must be made in all
        // three.
        mTouchAnimation.setSelectScale(1f);
        mTouchAnimation.setFocusScale(1f);
        mTouchAnimation.setInterpolator(new GlInterpolatorSqr());
    }

    public GlNewAlbumHeaderObject(GlLayer layer, int width, int height) {
        super(layer, width, height);
        mTouchAnimation.setSelectScale(1f);
        mTouchAnimation.setFocusScale(1f);
        mTouchAnimation.setInterpolator(new GlInterpolatorSqr());
    }

    public GlNewAlbumHeaderObject(GlLayer layer, int width, int height, int thumbnailWidth, int thumbnailLength) {
        super(layer, width, height, thumbnailWidth, thumbnailLength);
        mTouchAnimation.setSelectScale(1f);
        mTouchAnimation.setFocusScale(1f);
        mTouchAnimation.setInterpolator(new GlInterpolatorSqr());

    }
    
}
