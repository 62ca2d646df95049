/*
 * Animation kind that reports which canvas save flags it needs and applies its effect to a
 * GLCanvas.
 */
package com.sec.android.gallery3d.anim;

import com.sec.android.gallery3d.ui.GLCanvas;

public abstract class CanvasAnimation extends Animation {
    public abstract int getCanvasSaveFlags();

    public abstract void apply(GLCanvas canvas);
}
