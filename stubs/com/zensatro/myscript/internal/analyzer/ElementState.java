/* Part of the recognition engine stand-in (vendor handwriting SDK): the engine-side state of an analyzer
 * document and of the elements its analysis produces. */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.Structure;

import java.util.ArrayList;
import java.util.List;

/** The state of one analyzer element: its ink, its data and the elements below it. */
final class ElementState {
    /** Strokes of a document. */
    final List<float[][]> strokes = new ArrayList<float[][]>();
    /** Stroke types and confidences of a document, after processing. */
    int[] strokeTypes = new int[0];
    float[] confidences = new float[0];
    float resolution;
    /** Ink ranges of an element: stroke, first point, last point. */
    final List<float[]> inkRanges = new ArrayList<float[]>();
    /** The element's data structure (text line, table, cell, line, underline data). */
    Structure data;
    int groupType;
    com.zensatro.myscript.shape.ShapeSegment segment;
    /** Elements below this one, by kind (text lines, shapes, tables, groups, lines, cells, underlines). */
    final List<Library.NativeObject> textLines = new ArrayList<Library.NativeObject>();
    final List<Library.NativeObject> shapes = new ArrayList<Library.NativeObject>();
    final List<Library.NativeObject> tables = new ArrayList<Library.NativeObject>();
    final List<Library.NativeObject> groups = new ArrayList<Library.NativeObject>();
    final List<Library.NativeObject> children = new ArrayList<Library.NativeObject>();
    final List<Library.NativeObject> underlines = new ArrayList<Library.NativeObject>();
    /** The recognizer a text line is read with, and the strokes it covers. */
    Library.NativeObject recognizer;
    final List<float[][]> ink = new ArrayList<float[][]>();

    static ElementState of(EngineObject element) {
        if (element == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        return (ElementState) Library.object(element.getNativeReference()).state;
    }

    static <T> T wrap(Engine engine, List<Library.NativeObject> list, int index) {
        if (index < 0 || index >= list.size()) {
            throw new IndexOutOfBoundsException("invalid index: " + index);
        }
        Library.NativeObject o = list.get(index);
        @SuppressWarnings("unchecked")
        T t = (T) EngineObjectFactory.create(engine, o.type, Library.reference(o));
        return t;
    }

    static voAnalyzerInkRange inkRange(ElementState s, int index) {
        if (index < 0 || index >= s.inkRanges.size()) {
            throw new IndexOutOfBoundsException("invalid index: " + index);
        }
        float[] r = s.inkRanges.get(index);
        voAnalyzerInkRange range = new voAnalyzerInkRange();
        range.stroke.set((int) r[0]);
        range.firstPoint.set(r[1]);
        range.lastPoint.set(r[2]);
        return range;
    }
}
