/* Stand-in for the recognition engine's EngineObject (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_T;
import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.InkData;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.hwr.VO_HWR_T;
import com.zensatro.myscript.internal.writeradaptation.VO_WRITERADAPTATION_T;

import java.io.File;
import java.io.IOException;

/** Base of every object that belongs to an engine. */
public class EngineObject implements IEngineObject {
    public static final long NULL_REFERENCE = 0;

    private final Engine engine;
    private final long nativeReference;
    private boolean disposed;

    protected EngineObject(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        if (engine == null) {
            throw new NullPointerException("invalid engine: null is not allowed");
        }
        if (nativeReference == NULL_REFERENCE) {
            throw new IllegalArgumentException("invalid native reference");
        }
        this.engine = engine;
        this.nativeReference = nativeReference;
    }

    /**
     * Loads a resource file: alphabet, linguistic and symbol knowledge give a hwr.Resource,
     * analyzer knowledge an AnalyzerKnowledge, a profile a WriterAdaptationProfile.
     */
    public static EngineObject load(Engine engine, String path) throws NullPointerException, IOFailureException {
        if (engine == null) {
            throw new NullPointerException("invalid engine: null is not allowed");
        }
        if (path == null) {
            throw new NullPointerException("invalid path: null is not allowed");
        }
        InkData data;
        try {
            data = InkData.read(new File(path));
        } catch (IOException e) {
            throw new IOFailureException("cannot load " + path + ": " + e.getMessage());
        }
        int type;
        if (InkData.ALPHABET.equals(data.kind)) {
            type = VO_HWR_T.VO_AlphabetKnowledge.getValue();
        } else if (InkData.SYMBOLS.equals(data.kind)) {
            type = VO_HWR_T.VO_IsolatedAlphabetKnowledge.getValue();
        } else if (InkData.LINGUISTIC.equals(data.kind)) {
            type = VO_HWR_T.VO_LinguisticKnowledge.getValue();
        } else if (InkData.ANALYZER.equals(data.kind)) {
            type = VO_ANALYZER_T.VO_AnalyzerKnowledge.getValue();
        } else if (InkData.PROFILE.equals(data.kind)) {
            type = VO_WRITERADAPTATION_T.VO_WriterAdaptationProfile.getValue();
        } else {
            throw new IOFailureException("unknown resource kind " + data.kind + " in " + path);
        }
        long ref = Library.newObject(engine.getNativeReference(), type, data);
        return EngineObjectFactory.create(engine, type, ref);
    }

    public final Engine getEngine() {
        return engine;
    }

    public final long getNativeReference() {
        if (isDisposed()) {
            throw new IllegalStateException("invalid object: it is disposed");
        }
        return nativeReference;
    }

    public final synchronized boolean isDisposed() {
        return disposed || engine.isDisposed();
    }

    public synchronized void dispose() {
        if (!disposed) {
            disposed = true;
            Library.destroyObject(nativeReference);
        }
    }
}
