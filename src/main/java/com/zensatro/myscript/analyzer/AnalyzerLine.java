package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.internal.analyzer.IAnalyzerLineInvoker;
import com.zensatro.myscript.internal.analyzer.voAnalyzerLineData;

/**
 * <p>
 * Representation of a straight line in a document.
 * </p>
 */
public final class AnalyzerLine extends AnalyzerElement {
    /**
     * A single invoker instance is shared by every AnalyzerLine.
     */
    private static final IAnalyzerLineInvoker iAnalyzerLineInvoker = new IAnalyzerLineInvoker();

    AnalyzerLine(final Engine engine, final long pointer)
            throws NullPointerException, IllegalArgumentException {
        super(engine, pointer);
    }

    /**
     * <p>
     * Get the line as a segment (two points).
     * </p>
     *
     * @return AnalyzerLineData
     * @throws IllegalStateException
     *             if the line is invalid
     */
    public final AnalyzerLineData getData() throws IllegalStateException {
        // The end points are read as floats at call time. The returned AnalyzerLineData holds only
        // Java values and no reference to this element.
        final voAnalyzerLineData data = AnalyzerLine.iAnalyzerLineInvoker
                .getData(this);

        return new AnalyzerLineData(
                new AnalyzerPointData(data.p1.x.get(), data.p1.y.get()),
                new AnalyzerPointData(data.p2.x.get(), data.p2.y.get()));
    }
}
