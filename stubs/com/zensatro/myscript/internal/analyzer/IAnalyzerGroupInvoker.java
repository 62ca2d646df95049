/* Stand-in for the recognition engine's internal analyzer group invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.analyzer.AnalyzerElement;
import com.zensatro.myscript.engine.EngineObject;

public final class IAnalyzerGroupInvoker {

    public AnalyzerElement getElementAt(EngineObject group, int index) {
        return ElementState.wrap(group.getEngine(), ElementState.of(group).children, index);
    }

    public int getElementCount(EngineObject group) {
        return ElementState.of(group).children.size();
    }

    public int getType(EngineObject group) {
        return ElementState.of(group).groupType;
    }
}
