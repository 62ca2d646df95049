/*
 * A text companion object drawn on its own fixed-size canvas; getMainObject returns its parent
 * object, not itself.
 */
package com.sec.samsung.collage.glview;

public class GlTextObject extends GlBaseObject {
    public final GlBaseObject mGlThumbObject;

    GlTextObject(GlLayer layer, GlBaseObject thumbParent, int fixedWidth, int fixedHeight) {
        super(layer, 1.0f, 1.0f);
        mGlThumbObject = thumbParent;
        setCanvas(new GlCanvas(layer.mGlRoot, fixedWidth, fixedHeight));
    }

    @Override
    public GlObject getMainObject() {
        return mGlThumbObject;
    }

}
