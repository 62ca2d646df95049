package com.zensatro.myscript.writeradaptation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.writeradaptation.ServiceInitializer;
import com.zensatro.myscript.internal.writeradaptation.VO_WRITERADAPTATION_T;

/**
 * This class allows handling a profile for adapting the recognizer to a specific user.
 */
public final class WriterAdaptationProfile extends EngineObject {
    static {
        // Ensures this class's type mapping is registered before an instance is used.
        ServiceInitializer.initialize();
    }

    WriterAdaptationProfile(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }

    /**
     * Creates a standalone instance of the <code>WriterAdaptationProfile</code> object.
     *
     * @param engine
     *            The engine parent for the created object.
     * @return the new instance of the <code>WriterAdaptationProfile</code> class.
     * @throws NullPointerException
     *             if <code>engine</code> is <code>null</code>.
     *
     */
    public static final WriterAdaptationProfile create(Engine engine) throws NullPointerException {
        // Only this null check is made here. Other failures come from Library.createObject.
        if (engine == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        // Must use the same id that ServiceInitializer registers for this class.
        return new WriterAdaptationProfile(engine, Library.createObject(engine.getNativeReference(), VO_WRITERADAPTATION_T.VO_WriterAdaptationProfile.getValue()));
    }

}
