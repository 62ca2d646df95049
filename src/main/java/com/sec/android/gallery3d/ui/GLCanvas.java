/*
 * Declares the drawing contract that rendering code calls: texture, mesh, rectangle and line
 * drawing, alpha and matrix changes, buffer and texture cleanup, and an animation clock, all tied
 * to an OpenGL ES 1.1 context returned by getGLInstance. Beyond the flag constants the interface
 * holds no state, so any ordering between save, restore and the state setters is left to
 * implementations.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL11;

public interface GLCanvas {
    /**
     * The clip, alpha and matrix flags are single bits (1, 2, 4), so callers can OR them together
     * for save(int); for example SAVE_FLAG_CLIP | SAVE_FLAG_MATRIX is 5.
     */
    public static final int SAVE_FLAG_ALPHA = 2;
    /**
     * Minus one has every bit set in two's complement, so it contains each of the single-bit flags
     * here.
     */
    public static final int SAVE_FLAG_ALL = -1;
    public static final int SAVE_FLAG_CLIP = 1;
    public static final int SAVE_FLAG_MATRIX = 4;

    void clearBuffer();

    boolean clipRect(int left, int top, int right, int bottom);

    BasicTexture copyTexture(int x, int y, int width, int height);

    long currentAnimationTimeMillis();

    void deleteBuffer(int bufferId);

    void deleteRecycledResources();

    void drawLine(float x1, float y1, float x2, float y2, GLPaint paint);

    void drawMesh(BasicTexture texture, int x, int y, int xyBuffer, int uvBuffer, int indexBuffer, int indexCount);

    /**
     * The two drawMixed overloads differ only in whether the blend target is a packed int color or
     * a second texture.
     */
    void drawMixed(BasicTexture from, int toColor, float ratio, int x, int y, int width, int height);

    void drawMixed(BasicTexture from, BasicTexture to, float ratio, int x, int y, int width, int height);

    void drawRect(float x, float y, float width, float height, GLPaint paint);

    void drawRelativeRect(float x, float y, float width, float height, GLPaint paint);

    void drawTexture(BasicTexture texture, int x, int y, int width, int height);

    void drawTexture(BasicTexture texture, int x, int y, int width, int height, float alpha);

    void drawTexture(BasicTexture texture, RectF source, RectF target);

    void drawTextureAlpha(BasicTexture texture, RectF source, RectF target, float alpha);

    void fillRect(float x, float y, float width, float height, int color);

    float getAlpha();

    GL11 getGLInstance();

    int[] getTextureIdBuffer();

    float[] getViewMatrix();

    void multiplyAlpha(float alpha);

    void multiplyMatrix(float[] matrix, int offset);

    void restore();

    void rotate(float angle, float x, float y, float z);

    int save();

    int save(int saveFlags);

    void scale(float sx, float sy, float sz);

    void setAlpha(float alpha);

    void setBlendEnabled(boolean enabled);

    void setCurrentAnimationTimeMillis(long time);

    void setSize(int width, int height);

    void translate(float x, float y, float z);

    void unloadTexture(int textureId);

    boolean unloadTexture(BasicTexture texture);
}
