/*
 * Stand-in for the SVI engine's GL surface (the engine is a native OpenGL ES slide renderer that
 * can't be had): the view that shows the slide tree. This one is a plain View that draws nothing:
 * it reports its size through onResize, as the engine does when the GL surface changes size, and
 * takes render requests (SASlideManager.SASlideRequestRender) as invalidations while it runs.
 */
package com.sec.android.sviengine.glsurface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.sviengine.slide.SASlide;

public class SAGLSurface extends View {
    private boolean mTranslucent;
    private int mDepthSize;
    private int mStencilSize;
    private boolean mPaused;

    public SAGLSurface(Context context) {
        super(context);
        SASlide.attachSurface(this);
    }

    public SAGLSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        SASlide.attachSurface(this);
    }

    /** Sets up the surface: a translucent one lets the window behind show through. */
    public void initialize(boolean translucent, int depthSize, int stencilSize) {
        mTranslucent = translucent;
        mDepthSize = depthSize;
        mStencilSize = stencilSize;
        requestRender();
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
        requestRender();
    }

    /** Called when the surface gets a new size. */
    public void onResize(int width, int height) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onResize(w, h);
    }

    /** Asks for a frame; a paused surface renders nothing. */
    public void requestRender() {
        if (!mPaused) {
            invalidate();
        }
    }

    /**
     * Hands the animation state of the slide tree to the next frame. The frame reads the slides
     * themselves here, so there is nothing to hand over.
     */
    public void swapAnimationSAGLSurface() {
    }
}
