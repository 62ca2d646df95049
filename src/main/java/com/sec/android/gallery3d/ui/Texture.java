/*
 * Size and two draw calls, at natural size or stretched, for anything a GLCanvas draws.
 */
package com.sec.android.gallery3d.ui;

/**
 * Something a GLCanvas can draw: at its own size, or stretched to a given one.
 */
public interface Texture {
    int getWidth();

    int getHeight();

    void draw(GLCanvas canvas, int x, int y);

    void draw(GLCanvas canvas, int x, int y, int w, int h);
}
