/* Stand-in for the recognition engine's internal EngineObjectFactory (vendor handwriting SDK). */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps engine type ids to the Java classes that wrap them, so objects the engine makes (a loaded
 * resource, an element of a result) come back as the right class.
 */
public final class EngineObjectFactory {
    /** Modules whose ServiceInitializer registers their classes, loaded on first need. */
    private static final String[] MODULES = {
            "com.zensatro.myscript.internal.analyzer.ServiceInitializer",
            "com.zensatro.myscript.internal.usersymbols.ServiceInitializer",
            "com.zensatro.myscript.internal.writeradaptation.ServiceInitializer" };

    private static final Map<Integer, Class<?>> classes = new HashMap<Integer, Class<?>>();
    private static boolean modulesLoaded;

    static {
        // the hwr module is part of the engine core
        Class<?> resource = com.zensatro.myscript.hwr.Resource.class;
        classes.put(com.zensatro.myscript.internal.hwr.VO_HWR_T.VO_AlphabetKnowledge.getValue(), resource);
        classes.put(com.zensatro.myscript.internal.hwr.VO_HWR_T.VO_IsolatedAlphabetKnowledge.getValue(), resource);
        classes.put(com.zensatro.myscript.internal.hwr.VO_HWR_T.VO_LinguisticKnowledge.getValue(), resource);
        classes.put(com.zensatro.myscript.internal.hwr.VO_HWR_T.VO_Lexicon.getValue(), com.zensatro.myscript.hwr.Lexicon.class);
        classes.put(com.zensatro.myscript.internal.hwr.VO_HWR_T.VO_StructuredInputRecognizer.getValue(),
                com.zensatro.myscript.hwr.StructuredInputRecognizer.class);
    }

    private EngineObjectFactory() {
    }

    public static synchronized void register(int type, Class c) {
        classes.put(type, c);
    }

    /** Wraps the engine object of the given type in the class registered for it. */
    public static EngineObject create(Engine engine, int type, long reference) {
        Class<?> c;
        synchronized (EngineObjectFactory.class) {
            c = classes.get(type);
        }
        if (c == null && !modulesLoaded) {
            loadModules();
            synchronized (EngineObjectFactory.class) {
                c = classes.get(type);
            }
        }
        if (c == null) {
            throw new IllegalStateException("no class registered for engine type " + type);
        }
        try {
            Constructor<?> ctor = c.getDeclaredConstructor(Engine.class, long.class);
            ctor.setAccessible(true);
            return (EngineObject) ctor.newInstance(engine, reference);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot wrap engine type " + type, e);
        }
    }

    private static void loadModules() {
        for (String name : MODULES) {
            try {
                Class.forName(name, true, EngineObjectFactory.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // module not built in
            }
        }
        modulesLoaded = true;
    }
}
