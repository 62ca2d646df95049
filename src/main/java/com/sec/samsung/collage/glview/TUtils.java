/*
 * Owns the shared quad and the texture-name pool of one GL context. The quad arrays are copied
 * into direct, native-order buffers once at construction, and setObjectVertex points the GL client
 * arrays at them. initTexture generates BASE_COUNT + POOL_COUNT names in one call. The pool
 * methods are synchronized because they share mUsed and mIds across threads. glhPerspectivef2 is
 * static and needs no instance.
 */
package com.sec.samsung.collage.glview;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * GL helpers of the collage root: the unit quad every object draws (vertices, a fan of four
 * corners centred on the origin, first corner top-left, texture coordinates matching), and the
 * pool of texture names. initTexture makes the pool on the GL thread; objects and canvases take
 * names with getAvailable and give them back with freeId from any thread; getBase(n) are fixed
 * names kept for the background. clearTexture gives every name back; finalizeTexture deletes them.
 */
public class TUtils {
    /**
     * The first BASE_COUNT entries of mIds are the fixed names that getBase returns; the
     * POOL_COUNT names after them are lent out.
     */
    private static final int BASE_COUNT = 2;
    private static final int POOL_COUNT = 512;

    /**
     * This quad is copied into mVertexBuffer at construction, so later edits to this public array
     * do not reach the drawn quad.
     */
    public float[] vertices = {
            -0.5f, 0.5f, 0.0f,
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            0.5f, 0.5f, 0.0f};

    private final float[] mTexCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f};

    private final int[] mIds = new int[BASE_COUNT + POOL_COUNT];
    /**
     * mUsed[i] tracks mIds[BASE_COUNT + i]; the base names have no flag.
     */
    private final boolean[] mUsed = new boolean[POOL_COUNT];
    private boolean mInitialized = false;
    private GL11 mGL;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexBuffer;

    public TUtils() {
        mVertexBuffer = floatBuffer(vertices);
        mTexBuffer = floatBuffer(mTexCoords);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads client arrays straight from memory, which needs direct, native-order buffers.
        // Each float takes 4 bytes, and position(0) rewinds after put so GL reads from the first
        // value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Perspective projection (like gluPerspective) into matrix: fovy in degrees, the aspect
     * ratio width / height, and the near and far planes.
     */
    public static void glhPerspectivef2(float[] matrix, float fovyInDegrees, float aspectRatio,
            float znear, float zfar) {
        // fovy * PI / 360 is half the field of view in radians, so ymax is half the height of the
        // near plane. Example: fovy 90, znear 1 and aspect 1.5 give ymax 1 and xmax 1.5.
        float ymax = znear * (float) Math.tan(fovyInDegrees * Math.PI / 360.0);
        float xmax = ymax * aspectRatio;
        glhFrustumf2(matrix, -xmax, xmax, -ymax, ymax, znear, zfar);
    }

    private static void glhFrustumf2(float[] matrix, float left, float right, float bottom, float top,
            float znear, float zfar) {
        float temp = 2.0f * znear;
        float temp2 = right - left;
        float temp3 = top - bottom;
        float temp4 = zfar - znear;
        // Column-major frustum: matrix[11] = -1 and matrix[15] = 0 make the result's w equal -z.
        // For the symmetric frustum from the example above with zfar 101, matrix[8] and matrix[9]
        // are 0, matrix[0] = 2/3, matrix[5] = 1, matrix[10] = -1.02 and matrix[14] = -2.02.
        matrix[0] = temp / temp2;
        matrix[1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[4] = 0.0f;
        matrix[5] = temp / temp3;
        matrix[6] = 0.0f;
        matrix[7] = 0.0f;
        matrix[8] = (right + left) / temp2;
        matrix[9] = (top + bottom) / temp3;
        matrix[10] = (-zfar - znear) / temp4;
        matrix[11] = -1.0f;
        matrix[12] = 0.0f;
        matrix[13] = 0.0f;
        matrix[14] = (-temp * zfar) / temp4;
        matrix[15] = 0.0f;
    }

    /** Makes the texture names on the GL context (again after finalizeTexture). */
    public synchronized void initTexture(GL11 gl) {
        // Returns early only for the same GL object already set up. A new GL object regenerates
        // every name and marks the whole pool free.
        if (mInitialized && mGL == gl) return;
        mGL = gl;
        gl.glGenTextures(mIds.length, mIds, 0);
        java.util.Arrays.fill(mUsed, false);
        mInitialized = true;
    }

    /** Points the vertex and texture coordinate arrays at the shared quad. */
    public void setObjectVertex() {
        GL11 gl = mGL;
        // Does nothing before initTexture has stored a GL object.
        if (gl == null) return;
        // Unbinding the array buffer makes GL read the pointers below as client memory, not as
        // offsets into a buffer object.
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, mVertexBuffer);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, mTexBuffer);
    }

    public int getBase(int index) {
        // Only indexes below BASE_COUNT are base names; larger ones reach pool names. Before
        // initTexture every entry is 0.
        return mIds[index];
    }

    /** A free name of the pool, or 0 when all are taken. */
    public synchronized int getAvailable() {
        // First fit: the lowest free slot is taken. 0 can mean none because glGenTextures does not
        // hand out name 0.
        for (int i = 0; i < POOL_COUNT; i++) {
            if (!mUsed[i]) {
                mUsed[i] = true;
                return mIds[BASE_COUNT + i];
            }
        }
        return 0;
    }

    public synchronized void freeId(int id) {
        // Linear search over the pool; a base name or an id the pool did not make changes nothing.
        for (int i = 0; i < POOL_COUNT; i++) {
            if (mIds[BASE_COUNT + i] == id) {
                mUsed[i] = false;
                return;
            }
        }
    }

    public synchronized void clearTexture() {
        // Only the flags are reset and no GL texture is deleted, so a name still held elsewhere
        // can be handed out again.
        java.util.Arrays.fill(mUsed, false);
    }

    public synchronized void finalizeTexture(GL11 gl) {
        if (mInitialized && gl != null) {
            // Deletion needs an initialized set of names and a GL object. The flags are cleared
            // and mInitialized dropped in any case, so the next initTexture generates new names.
            gl.glDeleteTextures(mIds.length, mIds, 0);
        }
        mInitialized = false;
        java.util.Arrays.fill(mUsed, false);
    }
}
