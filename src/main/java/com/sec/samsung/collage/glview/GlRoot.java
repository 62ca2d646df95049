/*
 * Views reach the shared GlConfig through it, ask for a new frame and switch clearing by colour.
 */
package com.sec.samsung.collage.glview;

/**
 * The root of the collage GL views as the views see it; GlRootView is the one implementation.
 */
public interface GlRoot {
    GlConfig getGlConfig();

    void requestRender();

    void setClearByColor(boolean enable);
}
