/*
 * Wraps a direct ByteBuffer of RGBA pixels, borrowed from an XIVBufferReuseManager, as a
 * BasicTexture that is uploaded to OpenGL the first time it is bound. onBind calls updateContent,
 * which either uploads the whole buffer into a new texture or rewrites the pixels of an already
 * loaded one. With fast reuse, the buffer goes back to the manager's pool as soon as GL holds the
 * pixels. Upload throttling, the texture id array, the crop rect and the cache of border line
 * bitmaps all live in the manager, so every texture made from one manager shares them and their
 * uploads must not interleave.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.opengl.GLUtils;

import com.sec.android.gallery3d.ui.BasicTexture;
import com.sec.android.gallery3d.ui.GLCanvas;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class XIVBufferReusableTexture extends BasicTexture {
    @SuppressWarnings("unused")
    private static final String TAG = "XIVBufferReusableTexture";
    private static final boolean DEBUG = false;

    private XIVBufferReuseManager mManager;

    protected ByteBuffer mBuffer;
    private boolean mFastReuse;
    private boolean mContentValid = true;
    private boolean mOpaque = true;
    private boolean mThrottled = false;
    private int mType;
    static int count = 0;
    public int number = 0;
    private boolean mRecycled = false;
    private int mBorder;

    protected XIVBufferReusableTexture(XIVBufferReuseManager manager, ByteBuffer buffer, int w, int h,
                                       int type, boolean fastReuse, boolean border) {
        // No canvas, id 0 and the unloaded state mean the first onBind goes down the full upload
        // path.
        super(null, 0, STATE_UNLOADED);
        // Each instance takes the current value of the class-wide counter, which then grows by
        // one.
        number = count++;
        mManager = manager;
        mBuffer = buffer;
        mType = type;
        mFastReuse = fastReuse;
        // mBorder is the one-pixel offset at which the image is placed inside the texture, leaving
        // room for border lines on the left and top.
        if (border) {
            setBorder(true);
            mBorder = 1;
        } else {
            setBorder(false);
            mBorder = 0;
        }
        setSize(w, h); // this is width and height of image, not texture.
                       // if you need w and h of texture, use getTextureWidth() and getTextureHeight()
    }

    public XIVBufferReusableTexture(XIVBufferReuseManager manager, ByteBuffer buffer, int w, int h,
                                    int type, boolean fastReuse) {
        this(manager, buffer, w, h, type, fastReuse, false);
    }
    
    /**
     * A throttled texture counts its first-time uploads against the manager's shared limit; an
     * unthrottled one always uploads.
     */
    protected void setThrottled(boolean flag) {
        mThrottled = flag;
    }

    /**
     * Looks up a one-pixel-thick bitmap of the given orientation, config and length, creating and
     * caching it on a miss, so equal border lines are made only once per manager.
     */
    private Bitmap getBorderLine(boolean vertical, Config config, int length) {
        XIVBufferReuseManager.BorderKey key = mManager.sBorderKey;
        key.vertical = vertical;
        key.config = config;
        key.length = length;
        Bitmap bitmap = mManager.sBorderLines.get(key);

        if (bitmap == null) {
            if (vertical) {
                bitmap = Bitmap.createBitmap(1, length, config);
            } else {
                bitmap = Bitmap.createBitmap(length, 1, config);
            }
            // The key is the manager's shared scratch object and is overwritten on the next
            // lookup, so the map must store a copy.
            mManager.sBorderLines.put(key.clone(), bitmap);
        }

        return bitmap;
    }
    
    /**
     * Setting mBuffer to null after handing it back makes sure it is returned at most once, and
     * later updates skip the pixel rewrite.
     */
    private void freeBuffer() {
        if (mBuffer != null) {
            mManager.freeBuffer(mType, mBuffer);
            mBuffer = null;
        }
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
    
    /**
     * True only when the texture is loaded on this canvas and no pixel rewrite is pending.
     */
    public boolean isContentValid(GLCanvas canvas) {
        return isLoaded(canvas) && mContentValid;
    }

    public void updateContent(GLCanvas canvas) {
        // A recycled texture has already given its buffer back, so nothing may be uploaded.
        if (mRecycled)
            return;
        if (!isLoaded(canvas)) {
            if (mThrottled) {
                // The count is raised before the test, so rejected attempts count too: after
                // resetUploadLimit, throttled uploads 1 to 100 go through and the 101st and later
                // return, leaving the texture unloaded until the counter is reset.
                if (++mManager.sUploadedCount > mManager.UPLOAD_LIMIT) {
                    return;
                }
            }

            uploadToCanvas(canvas);
        } else if (!mContentValid && mBuffer != null) {
            int format = GL11.GL_RGBA;
            int type = GL11.GL_UNSIGNED_BYTE;
            GL11 gl11 = canvas.getGLInstance();
            // The texture must be bound before glTexSubImage2D, because that call writes to
            // whatever texture is currently bound.
            canvas.getGLInstance().glBindTexture(GL11.GL_TEXTURE_2D, mId);
            gl11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, mBorder, mBorder,
                    mWidth, mHeight, format, type, mBuffer);
            if (mFastReuse)
                freeBuffer();
            mContentValid = true;
        }
    }

    /**
     * Zeroes the counter shared by every texture of this manager, not just this one.
     */
    public void resetUploadLimit() {
        mManager.sUploadedCount = 0;
    }

    public boolean uploadLimitReached() {
        return mManager.sUploadedCount > mManager.UPLOAD_LIMIT;
    }

    /**
     * Creates a GL texture from mBuffer, places the image at the border offset, draws edge lines,
     * and then marks the texture loaded. Without a buffer it sets the error state instead.
     */
    private void uploadToCanvas(GLCanvas canvas) {
        GL11 gl = canvas.getGLInstance();
        
        if (mBuffer != null) {
            try {
                int width = mWidth;
                int height = mHeight;
                int border = mBorder;
                int borderWidth = width + 2 * border;
                int borderHeight = height + 2 * border;
                int textureWidth = getTextureWidth();
                int textureHeight = getTextureHeight();
                Config config = Config.ARGB_8888;

                // The crop rect starts at row border+height and has height -height, so it covers
                // the image rows flipped vertically. For example, border 1 and height 100 give y
                // 101 and h -100.
                mManager.sCropRect[0] = border;
                mManager.sCropRect[1] = border + height;
                mManager.sCropRect[2] = width;
                mManager.sCropRect[3] = -height;

                // Upload the buffer to a new texture.
                gl.glGenTextures(1, mManager.sTextureId, 0);
                gl.glBindTexture(GL11.GL_TEXTURE_2D, mManager.sTextureId[0]);
                gl.glTexParameterfv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mManager.sCropRect, 0);
                gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
                gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

                int format = GL11.GL_RGBA;
                int type = GL11.GL_UNSIGNED_BYTE;

                // When the image exactly fills the texture, one full-size upload is enough and no
                // padding needs defining.
                if (width == textureWidth && height == textureHeight) {
                        gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, width, height, 0, format, type, mBuffer);
                } else {
                    // Otherwise the full texture is allocated empty, with undefined contents, and
                    // the image is copied in at (border, border).
                    gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, textureWidth, textureHeight, 0, format, type, null);
                    gl.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, border, border, width, height, format, type, mBuffer);
    
                    // Define the left and top borders
                    if (border > 0) {
                        Bitmap bitmap = getBorderLine(true, config, textureHeight);
                        GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, bitmap, format, type);
                        bitmap = getBorderLine(false, config, textureWidth);
                        GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, bitmap, format, type);
                    }
    
                    // Define a vertical border along the right side
                    if (border + width < textureWidth) {
                        Bitmap bitmap = getBorderLine(true, config, textureHeight);
                        GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, border + width, 0, bitmap, format, type);
                    }
    
                    // Define a horizontal border along the bottom side
                    if (border + height < textureHeight) {
                        Bitmap bitmap = getBorderLine(false, config, textureWidth);
                        GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, border + height, bitmap, format, type);
                    }
                }
            } finally {
                if (mFastReuse)
                    freeBuffer();
            }

            setAssociatedCanvas(canvas);
            mId = mManager.sTextureId[0];
            mState = STATE_LOADED;
            mContentValid = true;

        } else {
            mState = STATE_ERROR;
        }
    }

    /**
     * Uploads or refreshes the content first, then reports whether the texture is usable for
     * drawing.
     */
    @Override
    protected boolean onBind(GLCanvas canvas) {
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
        // The flag is set before anything is released so that a later updateContent returns early,
        // then the buffer goes back to the pool and the base class releases the texture.
        mRecycled = true;
        freeBuffer();
        super.recycle();
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    /**
     * True after a fast-reuse upload or after recycle has returned the buffer.
     */
    public boolean isBufferFree() {
        return mBuffer == null;
    }
}
