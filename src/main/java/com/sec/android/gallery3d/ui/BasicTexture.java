/*
 * Keeps the image size and derived power-of-two texture size, the GL id, the load state and the
 * canvas the texture is loaded on. Every instance registers in a weak map, so yieldAllTextures can
 * free all of them. recycle and yield both unload from the canvas only when the texture is loaded
 * there, and always leave it unloaded with no canvas. Subclasses do the loading in onBind and
 * report whether it can be drawn.
 */
package com.sec.android.gallery3d.ui;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A GL texture: an image of mWidth x mHeight held in a texture of power-of-two size (one texel
 * larger on each side when it has a border), loaded on the canvas it is bound to. Subclasses make
 * the texture in onBind.
 */
public abstract class BasicTexture implements Texture {
    protected static final int UNSPECIFIED = -1;

    protected static final int STATE_UNLOADED = 0;
    protected static final int STATE_LOADED = 1;
    protected static final int STATE_ERROR = -1;

    /** Every texture made, so yieldAllTextures can free them when the GL context goes. */
    private static final WeakHashMap<BasicTexture, Object> sAllTextures = new WeakHashMap<BasicTexture, Object>();

    /**
     * The GL texture name; 0 until a subclass sets one.
     */
    protected int mId;
    /**
     * Loaded counts only together with mCanvasRef; see isLoaded.
     */
    protected int mState;
    /**
     * Stays UNSPECIFIED until setSize, so setBorder can tell whether a size must be recomputed.
     */
    protected int mWidth = UNSPECIFIED;
    protected int mHeight = UNSPECIFIED;

    private int mTextureWidth;
    private int mTextureHeight;
    private boolean mHasBorder;
    /**
     * The canvas the texture was loaded on; null after freeResource.
     */
    protected GLCanvas mCanvasRef;

    protected BasicTexture(GLCanvas canvas, int id, int state) {
        setAssociatedCanvas(canvas);
        mId = id;
        mState = state;
        // The map has its own lock, which yieldAllTextures also takes while copying it.
        synchronized (sAllTextures) {
            sAllTextures.put(this, null);
        }
    }

    protected BasicTexture() {
        this(null, 0, STATE_UNLOADED);
    }

    protected void setAssociatedCanvas(GLCanvas canvas) {
        mCanvasRef = canvas;
    }

    /** Sets the image size; the texture size is the next power of two that holds it and its border. */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Example: width 100 gives a texture width of 128 either way, since 102 also rounds up to
        // 128. Width 127 with a border needs 129 and so gives 256. A width of 0 or less gives 0.
        int border = mHasBorder ? 2 : 0;
        mTextureWidth = width > 0 ? nextPowerOf2(width + border) : 0;
        mTextureHeight = height > 0 ? nextPowerOf2(height + border) : 0;
    }

    private static int nextPowerOf2(int n) {
        // Doubles from 1 until p reaches n. For example, n of 1 or less gives 1, 100 gives 128 and
        // 128 stays 128.
        int p = 1;
        while (p < n) p <<= 1;
        return p;
    }

    public int getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTextureWidth() {
        return mTextureWidth;
    }

    public int getTextureHeight() {
        return mTextureHeight;
    }

    /** With a border the image starts one texel in from the texture's top-left corner. */
    public boolean hasBorder() {
        return mHasBorder;
    }

    protected void setBorder(boolean hasBorder) {
        mHasBorder = hasBorder;
        // Recomputes the texture size for the new border only once a size has been set.
        if (mWidth != UNSPECIFIED) setSize(mWidth, mHeight);
    }

    public void draw(GLCanvas canvas, int x, int y) {
        canvas.drawTexture(this, x, y, getWidth(), getHeight());
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
    }

    /** Makes the texture ready on the canvas; false when it can't be drawn now. */
    protected abstract boolean onBind(GLCanvas canvas);

    public boolean isLoaded(GLCanvas canvas) {
        // A texture loaded on another canvas counts as unloaded here, so a new canvas loads it
        // again.
        return mState == STATE_LOADED && mCanvasRef == canvas;
    }

    public abstract boolean isOpaque();

    /** Frees the GL texture; the texture may be loaded again later. */
    public void recycle() {
        freeResource();
    }

    /** Gives the GL texture up, for example when the GL context is about to go. */
    public void yield() {
        freeResource();
    }

    private void freeResource() {
        GLCanvas canvas = mCanvasRef;
        // Unloads only from the canvas it is loaded on; the state and canvas are reset even when
        // nothing was loaded.
        if (canvas != null && isLoaded(canvas)) {
            canvas.unloadTexture(this);
        }
        mState = STATE_UNLOADED;
        setAssociatedCanvas(null);
    }

    public static void yieldAllTextures() {
        ArrayList<BasicTexture> textures;
        synchronized (sAllTextures) {
            // The keys are copied under the lock so that yield runs without holding it. The weak
            // keys let unreferenced textures drop out of the map.
            textures = new ArrayList<BasicTexture>(sAllTextures.keySet());
        }
        for (BasicTexture t : textures) {
            if (t != null) t.yield();
        }
    }
}
