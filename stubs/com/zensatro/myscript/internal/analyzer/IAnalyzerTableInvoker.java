/* Stand-in for the recognition engine's internal analyzer table invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.analyzer.AnalyzerCell;
import com.zensatro.myscript.analyzer.AnalyzerLine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Library;

public final class IAnalyzerTableInvoker {
    private static final int CELL = VO_ANALYZER_T.VO_AnalyzerCell.getValue();

    public voAnalyzerTableData getData(EngineObject table) {
        return (voAnalyzerTableData) ElementState.of(table).data;
    }

    public int getInkRangeCount(EngineObject table) {
        return ElementState.of(table).inkRanges.size();
    }

    public voAnalyzerInkRange getInkRangeAt(EngineObject table, int index) {
        return ElementState.inkRange(ElementState.of(table), index);
    }

    public int getCellCount(EngineObject table) {
        return count(table, true);
    }

    public AnalyzerCell getCellAt(EngineObject table, int index) {
        return ElementState.wrap(table.getEngine(), ElementState.of(table).children.subList(0, count(table, true)), index);
    }

    public int getLineCount(EngineObject table) {
        return count(table, false);
    }

    public AnalyzerLine getLineAt(EngineObject table, int index) {
        java.util.List<Library.NativeObject> all = ElementState.of(table).children;
        return ElementState.wrap(table.getEngine(), all.subList(count(table, true), all.size()), index);
    }

    /** A table's children hold its cells first, then its lines. */
    private static int count(EngineObject table, boolean cells) {
        int n = 0;
        java.util.List<Library.NativeObject> all = ElementState.of(table).children;
        for (Library.NativeObject o : all) {
            if ((o.type == CELL) == cells) {
                n++;
            }
        }
        return n;
    }
}
