/* Stand-in for the recognition engine's internal analyzer shape invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.shape.ShapeSegment;

public final class IAnalyzerShapeInvoker {

    public ShapeSegment getSegment(EngineObject shape) {
        return ElementState.of(shape).segment;
    }
}
