/* Stand-in for the recognition engine's internal analyzer cell invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.engine.EngineObject;

public final class IAnalyzerCellInvoker {

    public voAnalyzerCellData getData(EngineObject cell) {
        return (voAnalyzerCellData) ElementState.of(cell).data;
    }
}
