/*
 * Immutable row and column counts of a table grid. The constructor takes rows first, the same
 * order used by hashCode and toString.
 */
package com.zensatro.myscript.analyzer;

/**
 * <p>
 * Representation of Table data.
 * </p>
 */
public final class AnalyzerTableData {
    private final int columnCount;
    private final int rowCount;

    /**
     * Argument order is rows then columns, the reverse of the field declarations, so callers must
     * not swap them.
     */
    AnalyzerTableData(final int rowCount, final int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    @Override
    public final boolean equals(final Object object) {
        return object == this
                || (object != null
                        && object.getClass() == this.getClass()
                        && this.rowCount == ((AnalyzerTableData) object).rowCount && this.columnCount == ((AnalyzerTableData) object).columnCount);
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    @Override
    public final int hashCode() {
        // For 2 rows and 3 columns: (629 + 2) * 37 + 3 = 23350.
        return (629 + this.rowCount) * 37 + this.columnCount;
    }

    @Override
    public final String toString() {
        // The same table prints as "2-3", rows before columns.
        return new StringBuffer().append(this.rowCount).append('-')
                .append(this.columnCount).toString();
    }
}
