/* Stand-in for the recognition engine's IntStructuredInput (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.engine.Library;

import java.util.ArrayList;

/** Digital ink with integer coordinates, one stroke per addStroke. */
public final class IntStructuredInput extends EngineObject {
    static final int TYPE = 111;

    static {
        Library.defineType(TYPE, new Library.TypeDefinition() {
            public Object newState() {
                return new ArrayList<float[][]>();
            }
        });
    }

    private IntStructuredInput(Engine engine, long reference) {
        super(engine, reference);
    }

    public static IntStructuredInput create(Engine engine) throws NullPointerException {
        if (engine == null) {
            throw new NullPointerException("invalid engine: null is not allowed");
        }
        return new IntStructuredInput(engine, Library.createObject(engine.getNativeReference(), TYPE));
    }

    public void addStroke(int[] x, int[] y) throws NullPointerException, IllegalArgumentException {
        if (x == null || y == null) {
            throw new NullPointerException("invalid stroke: null is not allowed");
        }
        if (x.length != y.length || x.length == 0) {
            throw new IllegalArgumentException("invalid stroke: x and y must have the same, non-zero length");
        }
        float[][] xy = new float[2][x.length];
        for (int i = 0; i < x.length; i++) {
            xy[0][i] = x[i];
            xy[1][i] = y[i];
        }
        FloatStructuredInput.strokes(this).add(xy);
    }
}
