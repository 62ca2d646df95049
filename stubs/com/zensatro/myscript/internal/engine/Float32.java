/* Stand-in for the recognition engine's internal Float32 cell (vendor handwriting SDK). */
package com.zensatro.myscript.internal.engine;

/**
 * A float cell; cells made by newArray lie side by side (4 bytes each), so a Pointer to one
 * cell with a byte stride reaches the others.
 */
public final class Float32 {
    final float[] block;
    final int index;

    public Float32() {
        this(new float[1], 0);
    }

    private Float32(float[] block, int index) {
        this.block = block;
        this.index = index;
    }

    public static Float32[] newArray(int count) {
        float[] block = new float[count];
        Float32[] cells = new Float32[count];
        for (int i = 0; i < count; i++) {
            cells[i] = new Float32(block, i);
        }
        return cells;
    }

    public float get() {
        return block[index];
    }

    public void set(float value) {
        block[index] = value;
    }

    /** Reads count values starting at this cell, stepping byteStride bytes. */
    float[] read(long byteStride, int count) {
        int step = (int) (byteStride / 4);
        float[] out = new float[count];
        for (int i = 0; i < count; i++) {
            out[i] = block[index + i * step];
        }
        return out;
    }
}
