package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.internal.analyzer.IAnalyzerShapeInvoker;
import com.zensatro.myscript.shape.ShapeSegment;

/**
 * <p>
 * Representation of a fitted shape in a document.
 * </p>
 */
public final class AnalyzerShape extends AnalyzerElement {
    /**
     * A single invoker instance is shared by every AnalyzerShape.
     */
    private static final IAnalyzerShapeInvoker iAnalyzerShapeInvoker = new IAnalyzerShapeInvoker();

    AnalyzerShape(final Engine engine, final long pointer)
            throws NullPointerException, IllegalArgumentException {
        super(engine, pointer);
    }

    /**
     * <p>
     * Get the ShapeSegment of this shape.
     * </p>
     *
     * @return ShapeSegment
     * @throws IllegalStateException
     *             if the shape is invalid
     */
    public final ShapeSegment getSegment() throws IllegalStateException {
        // The validity check and the building of the ShapeSegment both happen inside the invoker.
        // An invalid shape surfaces as IllegalStateException.
        return AnalyzerShape.iAnalyzerShapeInvoker.getSegment(this);
    }
}
