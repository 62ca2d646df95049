/*
 * Draws the gallery views by placing one unit square, kept in a vertex buffer object, with a
 * per-draw model-view matrix, and by choosing texture regions with the texture matrix. The view
 * transform lives in mMatrixValues: translate, scale, rotate and multiplyMatrix change it, and
 * every draw call loads it into GL together with the shape's position and size. save and restore
 * push and pop alpha, clip and matrix in pooled ConfigState objects. Cached enable and bind flags
 * skip redundant GL calls. Texture and buffer names are queued under one lock and deleted later by
 * deleteRecycledResources.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The GLCanvas of the gallery views, drawing with OpenGL ES 1.1 on the GL thread.
 *
 * Coordinates are pixels with the origin at the top-left corner. Every shape is a unit square
 * (kept in one vertex buffer) placed by the model-view matrix; a texture's source rectangle is
 * chosen with the texture matrix. Texture pixels are premultiplied, so blending is
 * (ONE, ONE_MINUS_SRC_ALPHA) and the canvas alpha is applied through the primary colour.
 * Textures and buffers given up from any thread are deleted on the GL thread in
 * deleteRecycledResources.
 */
public class GLCanvasImpl implements GLCanvas {
    /**
     * Offsets count vertices, not floats, since each vertex takes two floats of BOX_COORDINATES:
     * the fill strip is vertices 0-3, the diagonal is 4-5 and the outline is 6-9.
     */
    private static final int OFFSET_FILL_RECT = 0;
    private static final int OFFSET_DRAW_LINE = 4;
    private static final int OFFSET_DRAW_RECT = 6;
    private static final float[] BOX_COORDINATES = {
            0, 0, 1, 0, 0, 1, 1, 1,  // strip of the filled square
            0, 0, 1, 1,              // its diagonal, for lines
            0, 0, 0, 1, 1, 1, 1, 0}; // its outline

    private final GL11 mGL;

    /**
     * Holds the current view matrix in the column-major layout that android.opengl.Matrix uses.
     * setSize sets it, the transform methods change it, and save and restore copy it as a whole.
     */
    private final float[] mMatrixValues = new float[16];
    /**
     * Scratch for setTextureCoords, which rebuilds it on every textured draw.
     */
    private final float[] mTextureMatrixValues = new float[16];
    /**
     * Room for two 4x4 matrices: rotate writes its product into the upper half, so multiplyMM
     * never writes into an operand it is still reading.
     */
    private final float[] mTempMatrix = new float[32];
    /**
     * A one-element name array shared by copyTexture and by callers of getTextureIdBuffer; its
     * content means something only right after a glGen call.
     */
    private final int[] mTextureIdBuffer = new int[1];

    /**
     * Stack of saved states. save returns an index into it, and setSize empties it.
     */
    private final ArrayList<ConfigState> mRestoreStack = new ArrayList<ConfigState>();
    /**
     * Head of a singly linked free list (through mNextFree) of ConfigState objects reused by save,
     * so repeated save/restore stops allocating once the pool has grown.
     */
    private ConfigState mRecycledRestoreAction;

    /**
     * Current scissor rectangle in GL window coordinates, with y pointing up, so the Rect's top
     * field holds the lower edge; clipRect intersects with it and save copies it.
     */
    private final Rect mClipRect = new Rect();
    /**
     * Reused by drawTexture and drawMesh so no call allocates a RectF; the contents are valid only
     * during one call.
     */
    private final RectF mDrawTextureSourceRect = new RectF();
    private final RectF mDrawTextureTargetRect = new RectF();

    /**
     * Queue of texture names waiting for deletion; this object's monitor also guards
     * mDeleteBuffers.
     */
    private final IntArray mUnboundTextures = new IntArray();
    private final IntArray mDeleteBuffers = new IntArray();

    /**
     * GL buffer name of the unit-square data; it must be the bound array buffer whenever the
     * vertex and texcoord pointers are set for box drawing.
     */
    private int mBoxCoords;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mAlpha = 1f;
    private boolean mBlendEnabled = true;
    /**
     * Mirror GL's enable state, so setBlend and setTextureEnabled make GL calls only on a change;
     * they match GL only while no other code toggles these capabilities.
     */
    private boolean mGLBlendEnabled;
    private boolean mTexture2DEnabled;
    /**
     * Name last bound to GL_TEXTURE_2D; -1 means none is known, which forces the next bindTexture
     * to bind.
     */
    private int mBoundTextureId = -1;
    /**
     * Set by setCurrentAnimationTimeMillis and passed by GLView.renderChild to each animation's
     * calculate, so all animations in one frame use the same time.
     */
    private long mAnimationTime;

    public GLCanvasImpl(GL11 gl) {
        mGL = gl;
        initialize();
    }

    private void initialize() {
        GL11 gl = mGL;
        // A direct buffer in native order with four bytes per float, so the 16 coordinates take 64
        // bytes laid out as GL reads them.
        FloatBuffer xyBuffer = allocateDirectNativeOrderBuffer(BOX_COORDINATES.length * 4).asFloatBuffer();
        // position(0) rewinds after put, so glBufferData uploads from the start.
        xyBuffer.put(BOX_COORDINATES, 0, BOX_COORDINATES.length).position(0);

        int[] name = new int[1];
        gl.glGenBuffers(1, name, 0);
        mBoxCoords = name[0];
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, mBoxCoords);
        // STATIC_DRAW because the square is uploaded once here and then read by every box draw.
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, xyBuffer.capacity() * 4, xyBuffer, GL11.GL_STATIC_DRAW);

        // The same unit square gives the vertices and the texture coordinates.
        gl.glVertexPointer(2, GL11.GL_FLOAT, 0, 0);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
        gl.glClientActiveTexture(GL11.GL_TEXTURE0);
        // Both arrays stay enabled for the canvas's whole life; drawMesh points them at its own
        // buffers and then points them back at mBoxCoords.
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glDisable(GL11.GL_LIGHTING);
        gl.glDisable(GL11.GL_DITHER);
        // Premultiplied blending: the source colour is added unscaled, and the destination is kept
        // in proportion to one minus the source alpha.
        gl.glEnable(GL11.GL_BLEND);
        mGLBlendEnabled = true;
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // MODULATE multiplies each texel by the primary colour, which is how setTextureColor fades
        // textures.
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
        // Byte-aligned rows let texture data whose row length is not a multiple of four bytes,
        // such as odd-width RGB, upload without padding.
        gl.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
        gl.glEnable(GL11.GL_TEXTURE_2D);
        mTexture2DEnabled = true;
    }

    private static ByteBuffer allocateDirectNativeOrderBuffer(int size) {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    /**
     * Must run with the surface size before drawing and on every resize. It also resets alpha to 1
     * and discards saved states, so a restore left over from before then finds an empty stack and
     * throws.
     */
    public void setSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        mAlpha = 1f;
        mRestoreStack.clear();

        GL11 gl = mGL;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        // A deep z range, so that views turned in 3-D (rotate, multiplyMatrix) are not clipped.
        gl.glOrthof(0, width, 0, height, -10000f, 10000f);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Flip y so that the origin is the top-left corner.
        float[] matrix = mMatrixValues;
        // Example with height 800: the point (10, 20) maps to GL (10, 780), so y grows downward as
        // in Android views.
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0, height, 0);
        Matrix.scaleM(matrix, 0, 1, -1, 1);

        // The clip covers the whole surface; only clipRect turns the scissor test on.
        mClipRect.set(0, 0, width, height);
        gl.glScissor(0, 0, width, height);
    }

    public void clearBuffer() {
        mGL.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void multiplyAlpha(float alpha) {
        // Compounds with the current value, e.g. 0.5 followed by multiplyAlpha(0.5) gives 0.25; a
        // surrounding save/restore undoes it.
        mAlpha *= alpha;
    }

    public void setBlendEnabled(boolean enabled) {
        mBlendEnabled = enabled;
    }

    public long currentAnimationTimeMillis() {
        return mAnimationTime;
    }

    public void setCurrentAnimationTimeMillis(long time) {
        mAnimationTime = time;
    }

    public GL11 getGLInstance() {
        return mGL;
    }

    public int[] getTextureIdBuffer() {
        return mTextureIdBuffer;
    }

    public float[] getViewMatrix() {
        // Returns the live array, not a copy, so writing into it changes the transform of the next
        // draw.
        return mMatrixValues;
    }

    public void translate(float x, float y, float z) {
        // Post-multiplies, so the offset applies in the current, already transformed, coordinates.
        Matrix.translateM(mMatrixValues, 0, x, y, z);
    }

    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(mMatrixValues, 0, sx, sy, sz);
    }

    public void rotate(float angle, float x, float y, float z) {
        // A zero angle leaves the matrix unchanged and skips the multiply.
        if (angle == 0) return;
        float[] temp = mTempMatrix;
        Matrix.setRotateM(temp, 0, angle, x, y, z);
        // view × rotation goes into temp[16..31], so neither operand is overwritten while it is
        // read, and is then copied back.
        Matrix.multiplyMM(temp, 16, mMatrixValues, 0, temp, 0);
        System.arraycopy(temp, 16, mMatrixValues, 0, 16);
    }

    public void multiplyMatrix(float[] matrix, int offset) {
        float[] temp = mTempMatrix;
        // offset lets callers pass a matrix stored inside a larger array; the product goes through
        // temp so mMatrixValues is not written while it is read.
        Matrix.multiplyMM(temp, 0, mMatrixValues, 0, matrix, offset);
        System.arraycopy(temp, 0, mMatrixValues, 0, 16);
    }

    /**
     * Narrows the clip to the rectangle (in the current coordinates, without rotation); returns
     * whether anything is left to draw.
     */
    public boolean clipRect(int left, int top, int right, int bottom) {
        float[] point = new float[8];
        float[] in = {left, top, 0, 1};
        Matrix.multiplyMV(point, 0, mMatrixValues, 0, in, 0);
        in[0] = right;
        in[1] = bottom;
        Matrix.multiplyMV(point, 4, mMatrixValues, 0, in, 0);
        // The points are in GL window coordinates (y up).
        int l = Math.round(Math.min(point[0], point[4]));
        int r = Math.round(Math.max(point[0], point[4]));
        int b = Math.round(Math.min(point[1], point[5]));
        int t = Math.round(Math.max(point[1], point[5]));
        Rect clip = mClipRect;
        // Passing b before t keeps the Rect's top at or below its bottom. With no overlap the clip
        // becomes empty, and later clipRect calls keep it empty until a restore puts back a wider
        // one.
        boolean intersect = clip.intersect(l, b, r, t);
        if (!intersect) clip.set(0, 0, 0, 0);
        // The scissor test stays enabled afterwards; restore resets only the rectangle.
        mGL.glEnable(GL11.GL_SCISSOR_TEST);
        mGL.glScissor(clip.left, clip.top, clip.width(), clip.height());
        return intersect;
    }

    private void setBlend(boolean enabled) {
        if (mGLBlendEnabled == enabled) return;
        mGLBlendEnabled = enabled;
        if (enabled) {
            mGL.glEnable(GL11.GL_BLEND);
        } else {
            mGL.glDisable(GL11.GL_BLEND);
        }
    }

    private void setTextureEnabled(boolean enabled) {
        if (mTexture2DEnabled == enabled) return;
        mTexture2DEnabled = enabled;
        if (enabled) {
            mGL.glEnable(GL11.GL_TEXTURE_2D);
        } else {
            mGL.glDisable(GL11.GL_TEXTURE_2D);
        }
    }

    /** Sets the primary colour to the (premultiplied) colour times the canvas alpha. */
    private void setColor(int color, float alpha) {
        // Example: colour 0x80FF0000 at canvas alpha 1 gives a = 128/255 ≈ 0.502 and red = 255 ×
        // 0.502 / 255 ≈ 0.502, so the primary colour is (0.502, 0, 0, 0.502), already
        // premultiplied as the blend function needs.
        float a = Color.alpha(color) / 255f * alpha;
        float prealpha = a / 255f;
        mGL.glColor4f(Color.red(color) * prealpha, Color.green(color) * prealpha,
                Color.blue(color) * prealpha, a);
    }

    private void setTextureColor(float alpha) {
        // Equal channels under MODULATE scale premultiplied texels evenly, which fades the texture
        // without tinting it.
        mGL.glColor4f(alpha, alpha, alpha, alpha);
    }

    /** Loads the model-view matrix placing the unit square at (x, y) with size (w, h). */
    private void loadBoxMatrix(float x, float y, float w, float h) {
        float[] temp = mTempMatrix;
        // Works on a copy, so the per-shape translate and scale leave the view matrix itself
        // unchanged.
        System.arraycopy(mMatrixValues, 0, temp, 0, 16);
        Matrix.translateM(temp, 0, x, y, 0);
        Matrix.scaleM(temp, 0, w, h, 1);
        // GL is in MODELVIEW mode here, because setTextureCoords always switches back to it after
        // loading the texture matrix.
        mGL.glLoadMatrixf(temp, 0);
    }

    private void drawBox(int mode, int offset, int count, float x, float y, float w, float h) {
        loadBoxMatrix(x, y, w, h);
        mGL.glDrawArrays(mode, offset, count);
    }

    public void drawLine(float x1, float y1, float x2, float y2, GLPaint paint) {
        setTextureEnabled(false);
        setColor(paint.getColor(), mAlpha);
        setBlend(mBlendEnabled);
        mGL.glLineWidth(paint.getLineWidth());
        // The diagonal (0,0)-(1,1), scaled by the deltas and moved to (x1, y1), ends at (x2, y2);
        // negative deltas simply mirror it.
        drawBox(GL11.GL_LINE_STRIP, OFFSET_DRAW_LINE, 2, x1, y1, x2 - x1, y2 - y1);
    }

    public void drawRect(float x, float y, float width, float height, GLPaint paint) {
        setTextureEnabled(false);
        setColor(paint.getColor(), mAlpha);
        setBlend(mBlendEnabled);
        // The line width is not cached, so it is set on every call.
        mGL.glLineWidth(paint.getLineWidth());
        drawBox(GL11.GL_LINE_LOOP, OFFSET_DRAW_RECT, 4, x, y, width, height);
    }

    /** The rectangle from (x, y) to (width, height): the last two are a corner, not a size. */
    public void drawRelativeRect(float x, float y, float width, float height, GLPaint paint) {
        // Example: (10, 20, 50, 80) outlines the 40 by 60 rectangle from (10, 20) to (50, 80).
        drawRect(x, y, width - x, height - y, paint);
    }

    public void fillRect(float x, float y, float width, float height, int color) {
        setTextureEnabled(false);
        setColor(color, mAlpha);
        // Blending is turned off only when the colour's alpha is 255 and the canvas alpha is at
        // least 0.95; e.g. alpha 0.97 with an opaque colour writes pixels without reading the
        // destination.
        setBlend(mBlendEnabled && (Color.alpha(color) < 255 || mAlpha < 0.95f));
        drawBox(GL11.GL_TRIANGLE_STRIP, OFFSET_FILL_RECT, 4, x, y, width, height);
    }

    /** Binds the texture (uploading it if needed); false when it can't be drawn. */
    private boolean bindTexture(BasicTexture texture) {
        // onBind is the texture's own check (RawTexture's tests isLoaded); a false result skips
        // the draw before any GL state is touched.
        if (!texture.onBind(this)) return false;
        setTextureEnabled(true);
        int id = texture.getId();
        // The bind is skipped when the name matches, so mBoundTextureId must be reset when that
        // name is deleted (deleteRecycledResources) or updated when another name is bound
        // (copyTexture).
        if (id != mBoundTextureId) {
            mGL.glBindTexture(GL11.GL_TEXTURE_2D, id);
            mBoundTextureId = id;
        }
        return true;
    }

    /** Sets the texture matrix so that the unit square maps onto the source rectangle (in image pixels). */
    private void setTextureCoords(BasicTexture texture, RectF source) {
        // A bordered texture has one pixel of padding before the image, so sampling starts one
        // texel in.
        float border = texture.hasBorder() ? 1 : 0;
        float tw = texture.getTextureWidth();
        float th = texture.getTextureHeight();
        float[] m = mTextureMatrixValues;
        Matrix.setIdentityM(m, 0);
        // Example: a 100 by 50 source at (0, 0) in a 128 by 64 texture with no border gives a
        // scale of 0.78125 on both axes and an offset of 0, so the unit square covers texels 0-100
        // by 0-50.
        m[0] = source.width() / tw;
        m[5] = source.height() / th;
        m[12] = (source.left + border) / tw;
        m[13] = (source.top + border) / th;
        if (texture instanceof RawTexture) {
            // A copy of the screen holds its rows bottom-up.
            m[5] = -m[5];
            // Flipped: unit y 0 maps to (height - top) / th and unit y 1 to (height - top - source
            // height) / th; e.g. height 50, top 0 and the full source give 50/64 down to 0. The
            // border is not added on this axis.
            m[13] = (texture.getHeight() - source.top) / th;
        }
        GL11 gl = mGL;
        // The texture matrix can be loaded only in TEXTURE mode; switching back to MODELVIEW keeps
        // loadBoxMatrix writing the right matrix.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadMatrixf(m, 0);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
    }

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height) {
        drawTexture(texture, x, y, width, height, mAlpha);
    }

    public void drawTexture(BasicTexture texture, int x, int y, int width, int height, float alpha) {
        // Empty sizes draw nothing. The source is the whole image, getWidth by getHeight, in image
        // pixels.
        if (width <= 0 || height <= 0) return;
        RectF source = mDrawTextureSourceRect;
        RectF target = mDrawTextureTargetRect;
        source.set(0, 0, texture.getWidth(), texture.getHeight());
        target.set(x, y, x + width, y + height);
        drawTextureAlpha(texture, source, target, alpha);
    }

    public void drawTexture(BasicTexture texture, RectF source, RectF target) {
        drawTextureAlpha(texture, source, target, mAlpha);
    }

    public void drawTextureAlpha(BasicTexture texture, RectF source, RectF target, float alpha) {
        if (target.width() <= 0 || target.height() <= 0) return;
        if (!bindTexture(texture)) return;
        // Same opacity rule as fillRect, with the texture's own opacity in place of the colour's
        // alpha.
        setBlend(mBlendEnabled && (!texture.isOpaque() || alpha < 0.95f));
        setTextureColor(alpha);
        setTextureCoords(texture, source);
        drawBox(GL11.GL_TRIANGLE_STRIP, OFFSET_FILL_RECT, 4,
                target.left, target.top, target.width(), target.height());
    }

    /** Draws the texture and over it the colour at the given ratio (0: the texture, 1: the colour). */
    public void drawMixed(BasicTexture from, int toColor, float ratio, int x, int y, int width, int height) {
        float alpha = mAlpha;
        drawTexture(from, x, y, width, height, alpha);
        // Example: toColor alpha 255 and ratio 0.4 give an overlay alpha of 102, and fillRect then
        // multiplies in the canvas alpha as well.
        fillRect(x, y, width, height, Color.argb(Math.round(Color.alpha(toColor) * ratio),
                Color.red(toColor), Color.green(toColor), Color.blue(toColor)));
    }

    /** Cross-fades: draws from, and to over it at the given ratio. */
    public void drawMixed(BasicTexture from, BasicTexture to, float ratio, int x, int y, int width, int height) {
        float alpha = mAlpha;
        drawTexture(from, x, y, width, height, alpha);
        // The second texture is drawn over the first at alpha × ratio, so ratio 1 shows it at the
        // full canvas alpha.
        drawTexture(to, x, y, width, height, alpha * ratio);
    }

    /**
     * Draws the texture over a triangle strip whose vertices (xyBuffer), texture coordinates
     * (uvBuffer, in image pixels of the texture) and byte indices are in GL buffers.
     */
    public void drawMesh(BasicTexture texture, int x, int y, int xyBuffer, int uvBuffer, int indexBuffer,
            int indexCount) {
        if (!bindTexture(texture)) return;
        float alpha = mAlpha;
        setBlend(mBlendEnabled && (!texture.isOpaque() || alpha < 0.95f));
        setTextureColor(alpha);
        RectF source = mDrawTextureSourceRect;
        // A 1 by 1 source makes the texture matrix divide by the texture size and add the border
        // offset, which turns uvBuffer values in image pixels into normalized coordinates.
        source.set(0, 0, 1, 1);
        setTextureCoords(texture, source);

        GL11 gl = mGL;
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, xyBuffer);
        gl.glVertexPointer(2, GL11.GL_FLOAT, 0, 0);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, uvBuffer);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        // Scale 1 keeps the mesh's xy values in pixels, shifted to (x, y) under the view matrix.
        loadBoxMatrix(x, y, 1, 1);
        // Unsigned byte indices limit the strip to vertices 0-255.
        gl.glDrawElements(GL11.GL_TRIANGLE_STRIP, indexCount, GL11.GL_UNSIGNED_BYTE, 0);

        // The pointers recorded the mesh buffers, so they are pointed back at mBoxCoords and the
        // index buffer is unbound, restoring the state every box draw assumes.
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, mBoxCoords);
        gl.glVertexPointer(2, GL11.GL_FLOAT, 0, 0);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /** Copies the screen rectangle into a new texture. */
    public BasicTexture copyTexture(int x, int y, int width, int height) {
        RawTexture texture = new RawTexture(this, width, height);
        GL11 gl = mGL;
        int[] ids = mTextureIdBuffer;
        // Uses the shared name array and reads the name out at once.
        gl.glGenTextures(1, ids, 0);
        texture.setId(ids[0]);
        gl.glBindTexture(GL11.GL_TEXTURE_2D, ids[0]);
        // Recorded so that a following bindTexture of this texture skips a redundant bind.
        mBoundTextureId = ids[0];
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        // Null data only allocates storage of the padded texture size. RGB storage has no alpha,
        // which matches RawTexture reporting itself opaque.
        gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, texture.getTextureWidth(),
                texture.getTextureHeight(), 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, null);
        // The frame buffer's rows run bottom-up; the copy lands upside down in the texture.
        gl.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, x, mScreenHeight - y - height, width, height);
        return texture;
    }

    /** A texture whose content was made on the GL side (copyTexture). */
    private static class RawTexture extends BasicTexture {
        /**
         * Created in the loaded state; copyTexture gives it its GL name through setId before
         * returning it.
         */
        RawTexture(GLCanvas canvas, int width, int height) {
            super(canvas, 0, STATE_LOADED);
            setSize(width, height);
        }

        void setId(int id) {
            mId = id;
        }

        @Override
        protected boolean onBind(GLCanvas canvas) {
            // Never uploads, because its content exists only on the GL side; it can be drawn only
            // while it is loaded on this canvas.
            return isLoaded(canvas);
        }

        @Override
        public boolean isOpaque() {
            // Always opaque because its storage is RGB, so draws at alpha 0.95 or above skip
            // blending.
            return true;
        }
    }

    /**
     * Only queues the name; the GL deletion happens later in deleteRecycledResources. A texture
     * not loaded on this canvas queues nothing and returns false.
     */
    public boolean unloadTexture(BasicTexture texture) {
        synchronized (mUnboundTextures) {
            if (!texture.isLoaded(this)) return false;
            mUnboundTextures.add(texture.getId());
            return true;
        }
    }

    public void unloadTexture(int textureId) {
        synchronized (mUnboundTextures) {
            mUnboundTextures.add(textureId);
        }
    }

    public void deleteBuffer(int bufferId) {
        // Takes mUnboundTextures' lock, the single lock for both queues, so
        // deleteRecycledResources drains them together.
        synchronized (mUnboundTextures) {
            mDeleteBuffers.add(bufferId);
        }
    }

    public void deleteRecycledResources() {
        synchronized (mUnboundTextures) {
            IntArray ids = mUnboundTextures;
            if (ids.size() > 0) {
                // toArray copies exactly size() names, because the backing array may hold stale
                // entries past mSize.
                mGL.glDeleteTextures(ids.size(), ids.toArray(), 0);
                // Forgetting a deleted bound name forces the next bindTexture to bind again, even
                // if GL hands out the same name later.
                if (ids.contains(mBoundTextureId)) mBoundTextureId = -1;
                ids.clear();
            }
            ids = mDeleteBuffers;
            if (ids.size() > 0) {
                mGL.glDeleteBuffers(ids.size(), ids.toArray(), 0);
                ids.clear();
            }
        }
    }

    public int save() {
        return save(SAVE_FLAG_ALL);
    }

    /**
     * Returns the stack depth before the push, so the first save returns 0. Parts not chosen by
     * saveFlags get sentinels that restore skips.
     */
    public int save(int saveFlags) {
        ConfigState config = obtainRestoreConfig();
        if ((saveFlags & SAVE_FLAG_ALPHA) != 0) {
            config.mAlpha = mAlpha;
        } else {
            // -1 is never a valid alpha, so restore leaves alpha as it is.
            config.mAlpha = -1;
        }
        if ((saveFlags & SAVE_FLAG_CLIP) != 0) {
            config.mRect.set(mClipRect);
        } else {
            config.mRect.left = Integer.MAX_VALUE;
        }
        if ((saveFlags & SAVE_FLAG_MATRIX) != 0) {
            System.arraycopy(mMatrixValues, 0, config.mMatrix, 0, 16);
        } else {
            config.mMatrix[0] = Float.NEGATIVE_INFINITY;
        }
        mRestoreStack.add(config);
        return mRestoreStack.size() - 1;
    }

    public void restore() {
        // An unbalanced restore throws instead of silently doing nothing.
        if (mRestoreStack.isEmpty()) throw new IllegalStateException("restore without save");
        ConfigState config = mRestoreStack.remove(mRestoreStack.size() - 1);
        // The state is applied before the object is recycled, because obtainRestoreConfig may hand
        // it out again on the next save.
        config.restore(this);
        freeRestoreConfig(config);
    }

    private void freeRestoreConfig(ConfigState action) {
        action.mNextFree = mRecycledRestoreAction;
        mRecycledRestoreAction = action;
    }

    private ConfigState obtainRestoreConfig() {
        if (mRecycledRestoreAction != null) {
            ConfigState result = mRecycledRestoreAction;
            mRecycledRestoreAction = result.mNextFree;
            return result;
        }
        return new ConfigState();
    }

    /** What a save kept: the alpha (or -1), the clip (or left MAX_VALUE), the matrix (or -inf). */
    private static class ConfigState {
        float mAlpha;
        final Rect mRect = new Rect();
        final float[] mMatrix = new float[16];
        /**
         * Link used only while the object sits on the free list.
         */
        ConfigState mNextFree;

        void restore(GLCanvasImpl canvas) {
            // Alpha goes back through setAlpha. The clip resets only the scissor rectangle and
            // leaves the scissor test enabled. The matrix is written only into the canvas array,
            // which the next draw loads.
            if (mAlpha >= 0) canvas.setAlpha(mAlpha);
            if (mRect.left != Integer.MAX_VALUE) {
                Rect rect = mRect;
                canvas.mClipRect.set(rect);
                canvas.mGL.glScissor(rect.left, rect.top, rect.width(), rect.height());
            }
            if (mMatrix[0] != Float.NEGATIVE_INFINITY) {
                System.arraycopy(mMatrix, 0, canvas.mMatrixValues, 0, 16);
            }
        }
    }

    /** A growable list of ints (texture and buffer names). */
    private static class IntArray {
        /**
         * Starts at 8 slots and doubles when full, e.g. the ninth add grows it to 16.
         */
        private int[] mData = new int[8];
        private int mSize;

        void add(int value) {
            if (mSize == mData.length) {
                int[] data = new int[mSize * 2];
                System.arraycopy(mData, 0, data, 0, mSize);
                mData = data;
            }
            mData[mSize++] = value;
        }

        int size() {
            return mSize;
        }

        boolean contains(int value) {
            for (int i = 0; i < mSize; i++) if (mData[i] == value) return true;
            return false;
        }

        int[] toArray() {
            int[] result = new int[mSize];
            System.arraycopy(mData, 0, result, 0, mSize);
            return result;
        }

        /**
         * Keeps the array; contains and toArray ignore values past mSize.
         */
        void clear() {
            mSize = 0;
        }
    }
}
