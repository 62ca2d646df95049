/*
 * Contract for engine objects that process an AnalyzerDocument. Both overloads declare
 * IllegalStateException and InvalidObjectException.
 */
package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.IEngineObject;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;

/**
 * <p>
 * Interface for a document Analyzer Processor.
 * </p>
 */
public interface IAnalyzerDocumentProcessor extends IEngineObject {
    void process(AnalyzerDocument document) throws IllegalStateException,
            InvalidObjectException;

    /**
     * Takes an extra IProgress argument, and only this overload declares CanceledException.
     */
    void process(AnalyzerDocument document, IProgress progress)
            throws IllegalStateException, InvalidObjectException,
            CanceledException;
}
