package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.internal.analyzer.IAnalyzerUnderlineInvoker;
import com.zensatro.myscript.internal.analyzer.voAnalyzerInkRange;
import com.zensatro.myscript.internal.analyzer.voAnalyzerUnderlineData;

/**
 * <p>
 * Representation of underline.
 * </p>
 */
public final class AnalyzerUnderline extends AnalyzerElement {
    /**
     * A single invoker instance is shared by every AnalyzerUnderline.
     */
    private static final IAnalyzerUnderlineInvoker iAnalyzerUnderlineInvoker = new IAnalyzerUnderlineInvoker();

    AnalyzerUnderline(final Engine engine, final long pointer)
            throws NullPointerException, IllegalArgumentException {
        super(engine, pointer);
    }

    /**
     * <p>
     * Get the first and last underlined characters of the underline.
     * </p>
     *
     * @return AnalyzerUnderlineData
     * @throws IllegalStateException
     *             if the underline is invalid
     */
    public final AnalyzerUnderlineData getData() throws IllegalStateException {
        // The first and last character come from a single native data fetch.
        final voAnalyzerUnderlineData data = AnalyzerUnderline.iAnalyzerUnderlineInvoker
                .getData(this);

        // Both positions are narrowed to int and passed first, then last, matching the
        // AnalyzerUnderlineData constructor order.
        return new AnalyzerUnderlineData((int) data.firstCharacter.get(),
                (int) data.lastCharacter.get());
    }

    /**
     * <p>
     * Get the AnalyzerInkRange object at the given position in the underline.
     * </p>
     *
     * @param index
     *            ink range position
     * @return AnalyzerInkRange
     * @throws IllegalStateException
     *             if the underline is invalid
     * @throws IndexOutOfBoundsException
     *             if the index out of range (index < 0 || index >= count)
     */
    public final AnalyzerInkRange getInkRangeAt(final int index)
            throws IllegalStateException, IndexOutOfBoundsException {
        // Valid indexes run from 0 to getInkRangeCount() - 1; range checking is left to the
        // invoker.
        final voAnalyzerInkRange inkRange = AnalyzerUnderline.iAnalyzerUnderlineInvoker
                .getInkRangeAt(this, index);

        // The stroke, first point and last point are copied into an AnalyzerInkRange, in
        // constructor order.
        return new AnalyzerInkRange(inkRange.stroke.get(),
                inkRange.firstPoint.get(), inkRange.lastPoint.get());
    }

    /**
     * <p>
     * Get the number of ranges of ink points in the underline.
     * </p>
     *
     * @return int
     * @throws IllegalStateException
     *             if the underline is invalid
     */
    public final int getInkRangeCount() throws IllegalStateException {
        // The count is read from the native underline on every call and is not cached.
        return AnalyzerUnderline.iAnalyzerUnderlineInvoker
                .getInkRangeCount(this);
    }
}
