/* Stand-in for the recognition engine's FloatStructuredInput (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.engine.Library;

import java.util.ArrayList;
import java.util.List;

/** Digital ink with float coordinates, one stroke per addStroke, fed to a recognizer. */
public final class FloatStructuredInput extends EngineObject {
    static final int TYPE = 110;

    static {
        Library.defineType(TYPE, new Library.TypeDefinition() {
            public Object newState() {
                return new ArrayList<float[][]>();
            }
        });
    }

    private FloatStructuredInput(Engine engine, long reference) {
        super(engine, reference);
    }

    public static FloatStructuredInput create(Engine engine) throws NullPointerException {
        if (engine == null) {
            throw new NullPointerException("invalid engine: null is not allowed");
        }
        return new FloatStructuredInput(engine, Library.createObject(engine.getNativeReference(), TYPE));
    }

    @SuppressWarnings("unchecked")
    static List<float[][]> strokes(EngineObject input) {
        return (List<float[][]>) Library.object(input.getNativeReference()).state;
    }

    /** Empties the input; the flag keeps the input's recognition state, which a stand-in has none of. */
    public void clear(boolean keepState) {
        strokes(this).clear();
    }

    public void addStroke(float[] x, float[] y) throws NullPointerException, IllegalArgumentException {
        if (x == null || y == null) {
            throw new NullPointerException("invalid stroke: null is not allowed");
        }
        if (x.length != y.length || x.length == 0) {
            throw new IllegalArgumentException("invalid stroke: x and y must have the same, non-zero length");
        }
        strokes(this).add(new float[][] { x.clone(), y.clone() });
    }

    /** The strokes of either input class, for the recognizer. */
    public static List<float[][]> strokesOf(EngineObject input) {
        return strokes(input);
    }
}
