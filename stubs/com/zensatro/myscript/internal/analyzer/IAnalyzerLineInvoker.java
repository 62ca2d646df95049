/* Stand-in for the recognition engine's internal analyzer line invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.engine.EngineObject;

public final class IAnalyzerLineInvoker {

    public voAnalyzerLineData getData(EngineObject line) {
        return (voAnalyzerLineData) ElementState.of(line).data;
    }
}
