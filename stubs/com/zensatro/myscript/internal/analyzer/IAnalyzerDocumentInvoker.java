/* Stand-in for the recognition engine's internal analyzer document invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.analyzer.AnalyzerGroup;
import com.zensatro.myscript.analyzer.AnalyzerShape;
import com.zensatro.myscript.analyzer.AnalyzerTable;
import com.zensatro.myscript.analyzer.AnalyzerTextLine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IFloatStroke;

/** The ink of an analyzer document and what its analysis found. */
public final class IAnalyzerDocumentInvoker {

    public void addStroke(EngineObject document, IFloatStroke stroke) {
        if (stroke == null) {
            throw new NullPointerException("invalid stroke: null is not allowed");
        }
        int n = stroke.getPointCount();
        float[] x = new float[n];
        float[] y = new float[n];
        for (int i = 0; i < n; i++) {
            x[i] = stroke.getX(i);
            y[i] = stroke.getY(i);
        }
        addStroke(document, x, y);
    }

    public void addStroke(EngineObject document, float[] xs, int xStart, int xIncrement, float[] ys, int yStart,
            int yIncrement, int count) {
        if (xs == null || ys == null) {
            throw new NullPointerException("invalid coordinates: null is not allowed");
        }
        if (count <= 0 || xIncrement < 1 || yIncrement < 1 || xStart < 0 || yStart < 0
                || xStart + (count - 1) * xIncrement >= xs.length || yStart + (count - 1) * yIncrement >= ys.length) {
            throw new IllegalArgumentException("invalid offsets, increments and count combination");
        }
        float[] x = new float[count];
        float[] y = new float[count];
        for (int i = 0; i < count; i++) {
            x[i] = xs[xStart + i * xIncrement];
            y[i] = ys[yStart + i * yIncrement];
        }
        ElementState s = ElementState.of(document);
        synchronized (s) {
            s.strokes.add(new float[][] { x, y });
        }
    }

    public void addStroke(EngineObject document, float[] xs, int xStart, float[] ys, int yStart, int count) {
        addStroke(document, xs, xStart, 1, ys, yStart, 1, count);
    }

    public void addStroke(EngineObject document, float[] xs, float[] ys) {
        if (xs == null || ys == null) {
            throw new NullPointerException("invalid coordinates: null is not allowed");
        }
        if (xs.length != ys.length) {
            throw new IllegalArgumentException("x and y differ in length");
        }
        addStroke(document, xs, 0, 1, ys, 0, 1, xs.length);
    }

    public void clear(EngineObject document) {
        ElementState s = ElementState.of(document);
        synchronized (s) {
            s.strokes.clear();
            s.strokeTypes = new int[0];
            s.confidences = new float[0];
            s.textLines.clear();
            s.shapes.clear();
            s.tables.clear();
            s.groups.clear();
        }
    }

    public AnalyzerGroup getGroupAt(EngineObject document, int index) {
        return ElementState.wrap(document.getEngine(), ElementState.of(document).groups, index);
    }

    public int getGroupCount(EngineObject document) {
        return ElementState.of(document).groups.size();
    }

    public AnalyzerShape getShapeAt(EngineObject document, int index) {
        return ElementState.wrap(document.getEngine(), ElementState.of(document).shapes, index);
    }

    public int getShapeCount(EngineObject document) {
        return ElementState.of(document).shapes.size();
    }

    public AnalyzerTable getTableAt(EngineObject document, int index) {
        return ElementState.wrap(document.getEngine(), ElementState.of(document).tables, index);
    }

    public int getTableCount(EngineObject document) {
        return ElementState.of(document).tables.size();
    }

    public AnalyzerTextLine getTextLineAt(EngineObject document, int index) {
        return ElementState.wrap(document.getEngine(), ElementState.of(document).textLines, index);
    }

    public int getTextLineCount(EngineObject document) {
        return ElementState.of(document).textLines.size();
    }

    public int getStrokeCount(EngineObject document) {
        return ElementState.of(document).strokes.size();
    }

    private static float[][] stroke(EngineObject document, int index) {
        ElementState s = ElementState.of(document);
        if (index < 0 || index >= s.strokes.size()) {
            throw new IndexOutOfBoundsException("invalid stroke index: " + index);
        }
        return s.strokes.get(index);
    }

    /** The stroke's type; UNKNOWN until the document is processed. */
    public int getStrokeTypeAt(EngineObject document, int index) {
        stroke(document, index);
        int[] types = ElementState.of(document).strokeTypes;
        return index < types.length ? types[index]
                : VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_UNKNOWN.getValue();
    }

    public float getStrokeConfidenceAt(EngineObject document, int index) {
        stroke(document, index);
        float[] c = ElementState.of(document).confidences;
        return index < c.length ? c[index] : 0f;
    }

    public float[] getStrokeXAt(EngineObject document, int index) {
        return stroke(document, index)[0].clone();
    }

    public float[] getStrokeYAt(EngineObject document, int index) {
        return stroke(document, index)[1].clone();
    }

    public float[] getStrokeXYAt(EngineObject document, int index) {
        float[][] s = stroke(document, index);
        float[] xy = new float[s[0].length * 2];
        for (int i = 0; i < s[0].length; i++) {
            xy[i * 2] = s[0][i];
            xy[i * 2 + 1] = s[1][i];
        }
        return xy;
    }

    public void setCoordinateResolution(EngineObject document, float resolution) {
        if (resolution < 0) {
            throw new IllegalArgumentException("invalid resolution: must be >= 0");
        }
        ElementState.of(document).resolution = resolution;
    }
}
