package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;

/**
 * <p>
 * Object containing knowledge to be used by an Analyzer.
 * </p>
 */
public final class AnalyzerKnowledge extends EngineObject {
    /**
     * The constructor is package-private, so only this package wraps a native knowledge pointer.
     * Checks on engine and pointer belong to EngineObject.
     */
    AnalyzerKnowledge(final Engine engine, final long pointer)
            throws NullPointerException, IllegalArgumentException {
        super(engine, pointer);
    }
}
