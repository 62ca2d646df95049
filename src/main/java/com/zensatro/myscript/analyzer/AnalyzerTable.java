package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.analyzer.IAnalyzerTableInvoker;
import com.zensatro.myscript.internal.analyzer.voAnalyzerInkRange;
import com.zensatro.myscript.internal.analyzer.voAnalyzerTableData;

/**
 * <p>
 * Representation of a table in a document.
 * </p>
 */
public final class AnalyzerTable extends AnalyzerElement {
    /**
     * A single invoker instance is shared by every AnalyzerTable.
     */
    private static final IAnalyzerTableInvoker iAnalyzerTableInvoker = new IAnalyzerTableInvoker();

    /**
     * The constructor is package-private, so tables are only created from native pointers inside
     * this package.
     */
    AnalyzerTable(final Engine engine, final long pointer)
            throws NullPointerException, IllegalArgumentException {
        super(engine, pointer);
    }

    /**
     * <p>
     * Get the AnalyzerCell object at the given position in the table.
     * </p>
     *
     * @param index
     *            cell position
     * @return AnalyzerCell
     * @throws IllegalStateException
     *             if the table is invalid
     * @throws IndexOutOfBoundsException
     *             if the index out of range (index < 0 || index >= count)
     * @throws LimitExceededException
     *             if a limit is exceeded while getting the cell
     */
    public final AnalyzerCell getCellAt(final int index)
            throws IllegalStateException, IndexOutOfBoundsException,
            LimitExceededException {
        // No bounds check is made here; the invoker handles indexes outside 0 to getCellCount() -
        // 1. Cell creation can also fail with LimitExceededException.
        return AnalyzerTable.iAnalyzerTableInvoker.getCellAt(this, index);
    }

    /**
     * <p>
     * Get the number of cells in the table.
     * </p>
     *
     * @return int
     * @throws IllegalStateException
     *             if the table is invalid
     */
    public final int getCellCount() throws IllegalStateException {
        // The count is read from the native table on every call and is not cached.
        return AnalyzerTable.iAnalyzerTableInvoker.getCellCount(this);
    }

    /**
     * <p>
     * Get the table as a grid (rows and columns).
     * </p>
     *
     * @return AnalyzerTableData
     * @throws IllegalStateException
     *             if the table is invalid
     */
    public final AnalyzerTableData getData() throws IllegalStateException {
        // Data is fetched once, so the row and column counts come from the same native snapshot.
        final voAnalyzerTableData data = AnalyzerTable.iAnalyzerTableInvoker
                .getData(this);

        // The counts are narrowed to int and passed rows first, then columns, matching the
        // AnalyzerTableData constructor order.
        return new AnalyzerTableData((int) data.rowCount.get(),
                (int) data.columnCount.get());
    }

    /**
     * <p>
     * Get the AnalyzerInkRange object at the given position in the table.
     * </p>
     *
     * @param index
     *            ink range position
     * @return AnalyzerInkRange
     * @throws IllegalStateException
     *             if the table is invalid
     * @throws IndexOutOfBoundsException
     *             if the index out of range (index < 0 || index >= count)
     */
    public final AnalyzerInkRange getInkRangeAt(final int index)
            throws IllegalStateException, IndexOutOfBoundsException {
        // Valid indexes run from 0 to getInkRangeCount() - 1; range checking is left to the
        // invoker.
        final voAnalyzerInkRange inkRange = AnalyzerTable.iAnalyzerTableInvoker
                .getInkRangeAt(this, index);

        // The stroke, first point and last point are copied into an AnalyzerInkRange, in
        // constructor order.
        return new AnalyzerInkRange(inkRange.stroke.get(),
                inkRange.firstPoint.get(), inkRange.lastPoint.get());
    }

    /**
     * <p>
     * Get the number of ranges of ink points in the table.
     * </p>
     *
     * @return int
     * @throws IllegalStateException
     *             if the table is invalid
     */
    public final int getInkRangeCount() throws IllegalStateException {
        // The count is read from the native table on every call and is not cached.
        return AnalyzerTable.iAnalyzerTableInvoker.getInkRangeCount(this);
    }

    /**
     * <p>
     * Get the AnalyzerLine object at the given position in the table.
     * </p>
     *
     * @param index
     *            line position
     * @return AnalyzerLine
     * @throws IllegalStateException
     *             if the table is invalid
     * @throws IndexOutOfBoundsException
     *             if the index out of range (index < 0 || index >= count)
     * @throws LimitExceededException
     *             if a limit is exceeded while getting the line
     */
    public final AnalyzerLine getLineAt(final int index)
            throws IllegalStateException, IndexOutOfBoundsException,
            LimitExceededException {
        // Valid indexes run from 0 to getLineCount() - 1. Creating the line wrapper can fail with
        // LimitExceededException.
        return AnalyzerTable.iAnalyzerTableInvoker.getLineAt(this, index);
    }

    /**
     * <p>
     * Get the number of lines in the table.
     * </p>
     *
     * @return int
     * @throws IllegalStateException
     *             if the table is invalid
     */
    public final int getLineCount() throws IllegalStateException {
        // The count is read from the native table on every call and is not cached.
        return AnalyzerTable.iAnalyzerTableInvoker.getLineCount(this);
    }
}
