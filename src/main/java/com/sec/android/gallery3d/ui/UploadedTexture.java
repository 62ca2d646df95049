/*
 * Turns a bitmap from the subclass into a GL texture: the first bind allocates it, and later binds
 * after invalidateContent rewrite its pixels in place. onBind calls updateContent, which either
 * runs uploadToCanvas (new id, crop rect, filtering, allocation, pixel copy, cleared edges) or
 * rewrites the pixels with texSubImage. In both cases the bitmap goes back through onFreeBitmap
 * right afterwards. A static counter, reset by resetUploadLimit, limits how many throttled
 * textures load between resets.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * A texture made from a bitmap that the subclass provides (onGetBitmap). The bitmap is uploaded on
 * the first bind and freed again (onFreeBitmap); after invalidateContent the next bind uploads a
 * new bitmap into the same texture. Throttled textures count against an upload limit per frame.
 */
public abstract class UploadedTexture extends BasicTexture {
    /**
     * Number of throttled uploads allowed between two resetUploadLimit calls.
     */
    private static final int UPLOAD_LIMIT = 100;
    /**
     * Shared by all instances; updateContent increments it and only resetUploadLimit sets it back
     * to zero.
     */
    private static int sUploadedCount;

    /**
     * False from invalidateContent until the next update writes the new pixels.
     */
    private boolean mContentValid = true;
    private boolean mOpaque = true;
    private boolean mThrottled = false;
    /**
     * Held from onGetBitmap until the upload, then handed back through freeBitmap.
     */
    protected Bitmap mBitmap;

    protected UploadedTexture() {
        this(false);
    }

    protected UploadedTexture(boolean hasBorder) {
        super(null, 0, STATE_UNLOADED);
        if (hasBorder) setBorder(true);
    }

    protected void setThrottled(boolean throttled) {
        mThrottled = throttled;
    }

    private Bitmap obtainBitmap() {
        if (mBitmap == null) {
            mBitmap = onGetBitmap();
            // The first bitmap fixes the size; later bitmaps after invalidateContent are written
            // into the texture already allocated.
            if (mBitmap != null && mWidth == UNSPECIFIED) {
                setSize(mBitmap.getWidth(), mBitmap.getHeight());
            }
        }
        return mBitmap;
    }

    private void freeBitmap() {
        if (mBitmap != null) {
            onFreeBitmap(mBitmap);
            mBitmap = null;
        }
    }

    @Override
    public int getWidth() {
        // Asking the size before any upload obtains the bitmap just to learn it; the bitmap is
        // then kept for the upload.
        if (mWidth == UNSPECIFIED) obtainBitmap();
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mWidth == UNSPECIFIED) obtainBitmap();
        return mHeight;
    }

    protected abstract Bitmap onGetBitmap();

    protected abstract void onFreeBitmap(Bitmap bitmap);

    /** The content has changed: the next bind uploads it again. */
    protected void invalidateContent() {
        freeBitmap();
        mContentValid = false;
    }

    public boolean isContentValid(GLCanvas canvas) {
        return isLoaded(canvas) && mContentValid;
    }

    /** Uploads the bitmap if the texture is not loaded on the canvas or its content is stale. */
    public void updateContent(GLCanvas canvas) {
        if (!isLoaded(canvas)) {
            // Once the limit is passed, a throttled texture stays unloaded and is tried again on a
            // later bind; unthrottled textures are not counted.
            if (mThrottled && ++sUploadedCount > UPLOAD_LIMIT) {
                return;
            }
            uploadToCanvas(canvas);
        } else if (!mContentValid) {
            Bitmap bitmap = obtainBitmap();
            if (bitmap != null) {
                GL11 gl = canvas.getGLInstance();
                gl.glBindTexture(GL11.GL_TEXTURE_2D, mId);
                int border = hasBorder() ? 1 : 0;
                texSubImage(gl, bitmap, border, border);
                freeBitmap();
            }
            // Marked valid even when no bitmap came back, so the next bind does not ask again.
            mContentValid = true;
        }
    }

    public static void resetUploadLimit() {
        sUploadedCount = 0;
    }

    public static boolean uploadLimitReached() {
        return sUploadedCount > UPLOAD_LIMIT;
    }

    private void uploadToCanvas(GLCanvas canvas) {
        Bitmap bitmap = obtainBitmap();
        // Without a bitmap the texture goes to the error state and nothing is allocated.
        if (bitmap == null) {
            mState = STATE_ERROR;
            return;
        }
        GL11 gl = canvas.getGLInstance();
        int[] ids = canvas.getTextureIdBuffer();
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int border = hasBorder() ? 1 : 0;
            // The allocated size may exceed the bitmap plus border; the area past the image is
            // cleared below.
            int textureWidth = getTextureWidth();
            int textureHeight = getTextureHeight();
            // The crop rect {x, y, w, -h} is the image inside the texture, upside down as GL wants.
            int[] cropRect = {border, border + height, width, -height};

            // The id comes from the canvas's shared buffer and is stored in mId only once the
            // upload has run.
            gl.glGenTextures(1, ids, 0);
            gl.glBindTexture(GL11.GL_TEXTURE_2D, ids[0]);
            gl.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
            gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

            // Allocate the whole texture, copy the image in at (border, border), and clear the
            // texels around it so that linear filtering at the edges blends with transparency.
            gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, textureWidth, textureHeight, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
            texSubImage(gl, bitmap, border, border);
            // One zero-filled direct buffer, 4 bytes per RGBA texel for the longest side, serves
            // every clear.
            ByteBuffer clear = ByteBuffer.allocateDirect(4 * Math.max(textureWidth, textureHeight));
            if (border > 0) {
                // With a border, the left column and top row are cleared.
                clearLine(gl, clear, 0, 0, 1, textureHeight);
                clearLine(gl, clear, 0, 0, textureWidth, 1);
            }
            // The column right of the image and the row below it are cleared when the texture has
            // room for them.
            if (border + width < textureWidth) {
                clearLine(gl, clear, border + width, 0, 1, textureHeight);
            }
            if (border + height < textureHeight) {
                clearLine(gl, clear, 0, border + height, textureWidth, 1);
            }
        } finally {
            // The bitmap is handed back even if a GL call throws.
            freeBitmap();
        }
        // Loaded state, id and canvas are recorded only after the upload succeeded.
        setAssociatedCanvas(canvas);
        mId = ids[0];
        mState = STATE_LOADED;
        mContentValid = true;
    }

    private static void clearLine(GL11 gl, ByteBuffer zeros, int x, int y, int w, int h) {
        // Rewinding lets the same zero buffer be read again for every line.
        zeros.position(0);
        gl.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, x, y, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, zeros);
    }

    /** Copies the bitmap's (premultiplied) pixels into the bound texture at (x, y) as RGBA bytes. */
    private static void texSubImage(GL11 gl, Bitmap bitmap, int x, int y) {
        // Other configs are copied to ARGB_8888 so the bytes match GL_RGBA with GL_UNSIGNED_BYTE;
        // only that copy is recycled, never the caller's bitmap.
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount()).order(ByteOrder.nativeOrder());
        rgba.copyPixelsToBuffer(pixels);
        pixels.position(0);
        gl.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, x, y, rgba.getWidth(), rgba.getHeight(),
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        if (rgba != bitmap) rgba.recycle();
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        // A bind loads or refreshes first, and succeeds only when the content is loaded on this
        // canvas and current.
        updateContent(canvas);
        return isContentValid(canvas);
    }

    public void setOpaque(boolean isOpaque) {
        mOpaque = isOpaque;
    }

    @Override
    public boolean isOpaque() {
        return mOpaque;
    }

    @Override
    public void recycle() {
        super.recycle();
        // Also hands back a bitmap still held, such as one obtained by getWidth before any upload.
        freeBitmap();
    }
}
