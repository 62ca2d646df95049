package com.zensatro.myscript.internal.writeradaptation;

import com.zensatro.myscript.internal.engine.EngineObjectFactory;

/**
 * ServiceInitializer is an internal SDK class to setup correct bindings between internal types/classes and external ones at runtime.
 */
public final class ServiceInitializer {
    /**
     * Do not instantiate this class.
     */
    private ServiceInitializer() {
    }

    /**
     * Ensures this class is loaded, so that the type mapping for VO_WRITERADAPTATION_T is registered once.
     */
    public static final void initialize() {
    }

    /**
     * Caches for the three classes registered below. They have no initializer, so they are still
     * null when the static block runs, and each class is then loaded by name.
     */
    static Class writerAdaptationCollectorClass;
    static Class writerAdaptationProfileClass;
    static Class writerAdaptationTrainerClass;

    // Registers the internal (native) C type mapping for VO_WRITERADAPTATION_T when the class is loaded.
    static {
        // Loading the three classes also runs their static blocks, which call initialize() again.
        // The JVM sees this same-thread class initialization is already in progress and returns at
        // once, so there is no loop. Each id must match the one its class's create() passes to
        // Library.createObject.
        EngineObjectFactory.register(VO_WRITERADAPTATION_T.VO_WriterAdaptationCollector.getValue(), writerAdaptationCollectorClass == null ? (writerAdaptationCollectorClass = loadClass("com.zensatro.myscript.writeradaptation.WriterAdaptationCollector")) : writerAdaptationCollectorClass);
        EngineObjectFactory.register(VO_WRITERADAPTATION_T.VO_WriterAdaptationProfile.getValue(), writerAdaptationProfileClass == null ? (writerAdaptationProfileClass = loadClass("com.zensatro.myscript.writeradaptation.WriterAdaptationProfile")) : writerAdaptationProfileClass);
        EngineObjectFactory.register(VO_WRITERADAPTATION_T.VO_WriterAdaptationTrainer.getValue(), writerAdaptationTrainerClass == null ? (writerAdaptationTrainerClass = loadClass("com.zensatro.myscript.writeradaptation.WriterAdaptationTrainer")) : writerAdaptationTrainerClass);
    }

    /**
     * Loads and initializes the named class. A missing class becomes an Error, because a static
     * initializer cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause. The cast is needed because
            // initCause returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
