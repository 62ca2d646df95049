/*
 * Picks an EGL configuration for a GLSurfaceView in two passes. chooseConfig first asks EGL only
 * for the number of configurations that match the fixed attribute list, then fetches exactly that
 * many. The private overload walks them and takes the first non-null one that has stencil bits, or
 * else the first non-null one. It stores that choice's stencil size, so getStencilBits gives a
 * meaningful value only after chooseConfig has run.
 */
package com.sec.android.gallery3d.ui;

import android.opengl.GLSurfaceView.EGLConfigChooser;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the EGL configuration of the GL root: 8-bit RGB with a depth buffer for the collage
 * views; of the matching configurations the first with a stencil buffer is preferred (the stencil
 * size taken is reported by getStencilBits).
 */
public class GalleryEGLConfigChooser implements EGLConfigChooser {
    /**
     * Attribute/value pairs closed by EGL_NONE. The sizes are minimums, so EGL may also return
     * configurations with larger buffers or extra ones such as alpha or stencil.
     */
    private static final int[] CONFIG_SPEC = new int[] {
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_DEPTH_SIZE, 16,
            EGL10.EGL_NONE
    };

    /**
     * Stencil size of the chosen configuration; it stays 0 before any choice and when the chosen
     * configuration has no stencil buffer.
     */
    private int mStencilBits;

    public int getStencilBits() {
        return mStencilBits;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] numConfig = new int[1];
        // With a null array this pass only writes the number of matches into numConfig, so the
        // array below can be sized exactly.
        if (!egl.eglChooseConfig(display, CONFIG_SPEC, null, 0, numConfig)) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        // Zero matches throws instead of returning null, so callers never receive an empty choice.
        if (numConfig[0] <= 0) {
            throw new RuntimeException("no configuration matches the spec");
        }
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        // Slots left unfilled by this pass stay null, and the private overload skips them.
        if (!egl.eglChooseConfig(display, CONFIG_SPEC, configs, configs.length, numConfig)) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        return chooseConfig(egl, display, configs);
    }

    /**
     * Example: configurations with stencil sizes [0, 8, 0] keep the first as a fallback, then take
     * the second and stop, so mStencilBits becomes 8. With [0, 0] the first is kept and
     * mStencilBits becomes 0. The result is null only when every entry is null.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig result = null;
        int[] value = new int[1];
        for (EGLConfig config : configs) {
            if (config == null) continue;
            if (result == null) result = config;
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, value);
            if (value[0] > 0) {
                result = config;
                break;
            }
        }
        if (result != null) {
            // The attribute is read again for the result because, after a loop with no stencil
            // match, value holds the last configuration's size rather than the fallback's.
            egl.eglGetConfigAttrib(display, result, EGL10.EGL_STENCIL_SIZE, value);
            mStencilBits = value[0];
        }
        return result;
    }
}
