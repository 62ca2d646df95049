/* Stand-in for the recognition engine's internal Pointer (vendor handwriting SDK). */
package com.zensatro.myscript.internal.engine;

/** Points the engine at a value cell; NULL asks for the default. */
public final class Pointer {
    public static final Pointer NULL = new Pointer(null);

    final UInt32 target;

    public Pointer(UInt32 target) {
        this.target = target;
    }
}
