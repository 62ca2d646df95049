/*
 * Declares the root that hosts a GLView content pane and drives rendering: callers set the pane,
 * request layout or a render, register animations, and queue idle listeners that receive the root
 * and its GLCanvas.
 */
package com.sec.android.gallery3d.ui;

import com.sec.android.gallery3d.anim.Animation;

public interface GLRoot {

    public interface OnGLIdleListener {
        boolean onGLIdle(GLRoot root, GLCanvas canvas);
    }

    public abstract void addOnGLIdleListener(OnGLIdleListener listener);

    public abstract boolean hasStencil();

    public abstract void lockRenderThread();

    public abstract void registerLaunchedAnimation(Animation animation);

    public abstract void requestLayoutContentPane();

    public abstract void requestRender();

    public abstract void setContentPane(GLView content);

    public abstract void unlockRenderThread();
}
