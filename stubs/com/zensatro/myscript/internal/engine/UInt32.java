/* Stand-in for the recognition engine's internal UInt32 cell (vendor handwriting SDK). */
package com.zensatro.myscript.internal.engine;

/** An unsigned 32-bit cell handed to the engine through a Pointer. */
public final class UInt32 {
    private long value;

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value & 0xffffffffL;
    }
}
