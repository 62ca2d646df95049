/* Stand-in for the recognition engine's internal Structure (vendor handwriting SDK): the Java side of the
 * engine's C structures, here kept as Java cells that the engine stand-in reads and fills. */
package com.zensatro.myscript.internal.engine;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A structure lists its cells in declaration order (each cell made inside a subclass registers
 * itself), so the engine reads a parameter list by position, as the C side reads it by offset.
 */
public class Structure {
    private static final AtomicLong nextAddress = new AtomicLong(0x1000);

    private final List<Object> cells = new ArrayList<Object>();
    private long address;
    private ByteBuffer buffer;

    /** The cells, in declaration order; an inner structure is one entry. */
    public final List<Object> cells() {
        return Collections.unmodifiableList(cells);
    }

    /** Embeds the structure inline as the next cell and returns it. */
    protected final Structure inner(Structure structure) {
        cells.add(structure);
        return structure;
    }

    public static Structure[] newArray(Class type, int count) {
        Structure[] array = (Structure[]) java.lang.reflect.Array.newInstance(type, count);
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            for (int i = 0; i < count; i++) {
                array[i] = (Structure) c.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
        return array;
    }

    public final synchronized long getAddress() {
        if (address == 0) {
            address = nextAddress.getAndAdd(16);
        }
        return address;
    }

    /** A native-order buffer of 8 bytes per cell, kept for the life of the structure. */
    public final synchronized ByteBuffer getByteBuffer() {
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(Math.max(8, cells.size() * 8)).order(ByteOrder.nativeOrder());
        }
        return buffer;
    }

    private abstract class Cell {
        Cell() {
            cells.add(this);
        }
    }

    public final class Float32 extends Cell {
        private float value;

        public float get() {
            return value;
        }

        public void set(float value) {
            this.value = value;
        }
    }

    public final class Int8 extends Cell {
        private byte value;

        public byte get() {
            return value;
        }

        public void set(byte value) {
            this.value = value;
        }
    }

    public final class UInt8 extends Cell {
        private short value;

        public short get() {
            return value;
        }

        public void set(int value) {
            this.value = (short) (value & 0xff);
        }
    }

    public final class Int16 extends Cell {
        private short value;

        public short get() {
            return value;
        }

        public void set(int value) {
            this.value = (short) value;
        }
    }

    public final class UInt16 extends Cell {
        private int value;

        public int get() {
            return value;
        }

        public void set(int value) {
            this.value = value & 0xffff;
        }
    }

    public final class Int32 extends Cell {
        private int value;

        public int get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }
    }

    public final class UInt32 extends Cell {
        private long value;

        public long get() {
            return value;
        }

        public void set(long value) {
            this.value = value & 0xffffffffL;
        }
    }

    public final class OpaquePointer extends Cell {
        private long value;

        public long get() {
            return value;
        }

        public void set(long value) {
            this.value = value;
        }
    }

    /** Points at a structure or at a cell of a Float32 block. */
    public final class Pointer extends Cell {
        private Object target;

        public Object get() {
            return target;
        }

        public void set(Structure structure) {
            target = structure;
        }

        public void set(com.zensatro.myscript.internal.engine.Float32 cell) {
            target = cell;
        }
    }
}
