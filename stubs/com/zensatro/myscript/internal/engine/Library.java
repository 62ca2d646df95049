/* Stand-in for the recognition engine's native library binding (vendor handwriting SDK; the native
 * libMyScriptEngine.so can't be had). The engine's objects live here as Java objects under numeric
 * references, the way the native side keeps them behind its handles. */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Library {
    /** Makes the engine-side state of a new object. */
    public interface TypeDefinition {
        Object newState();
    }

    /** The functions of one engine interface, called with the parameter cells in order. */
    public interface InterfaceDefinition {
        /** Returns the function's result; a failure is thrown and becomes the engine's error. */
        long invoke(NativeObject target, int function, List<Object> parameters);
    }

    /** The work of an engine object that runs (a trainer). */
    public interface RunDefinition {
        void run(NativeObject target, IProgress progress);
    }

    /** One engine object. */
    public static final class NativeObject {
        public final long reference;
        public final long engine;
        public final int type;
        public final Object state;
        public final List<NativeObject> attached = new ArrayList<NativeObject>();
        final Map<Integer, Long> properties = new HashMap<Integer, Long>();

        NativeObject(long reference, long engine, int type, Object state) {
            this.reference = reference;
            this.engine = engine;
            this.type = type;
            this.state = state;
        }
    }

    private static final class NativeEngine {
        RuntimeException error;
        final Map<Long, Long> typeProperties = new HashMap<Long, Long>();
    }

    private static final class TypeProperty {
        final long defaultValue;
        final boolean readOnly;

        TypeProperty(long defaultValue, boolean readOnly) {
            this.defaultValue = defaultValue;
            this.readOnly = readOnly;
        }
    }

    private static final AtomicLong nextReference = new AtomicLong(1);
    private static final Map<Long, NativeEngine> engines = new HashMap<Long, NativeEngine>();
    private static final Map<Long, NativeObject> objects = new HashMap<Long, NativeObject>();
    private static final Map<Integer, TypeDefinition> types = new HashMap<Integer, TypeDefinition>();
    private static final Map<Long, Long> propertyDefaults = new HashMap<Long, Long>();
    private static final Map<Long, TypeProperty> typeProperties = new HashMap<Long, TypeProperty>();
    private static final Map<Long, InterfaceDefinition> interfaces = new HashMap<Long, InterfaceDefinition>();
    private static final Map<Long, Object[]> interfaceRefs = new HashMap<Long, Object[]>();
    private static final Map<Integer, RunDefinition> runnables = new HashMap<Integer, RunDefinition>();
    private static final Map<Long, IProgress> progressStubs = new HashMap<Long, IProgress>();
    /** Type properties holding a live-object count: the counted types. */
    private static final Map<Long, int[]> countedTypes = new HashMap<Long, int[]>();
    /** Count property -> the type property that limits that count. */
    private static final Map<Long, Long> countLimits = new HashMap<Long, Long>();
    private static final Map<ByteBuffer, Long> progressContexts = new HashMap<ByteBuffer, Long>();

    static {
        WriterAdaptationModule.install();
    }

    private Library() {
    }

    private static long key(int a, int b) {
        return ((long) a << 32) | (b & 0xffffffffL);
    }

    // ---- set-up by the engine modules ----

    public static synchronized void defineType(int type, TypeDefinition definition) {
        types.put(type, definition);
    }

    public static synchronized void defineProperty(int type, int property, long defaultValue) {
        propertyDefaults.put(key(type, property), defaultValue);
    }

    public static synchronized void defineTypeProperty(int type, int property, long defaultValue) {
        typeProperties.put(key(type, property), new TypeProperty(defaultValue, false));
    }

    /**
     * A read-only type property giving the number of live objects of the listed types; creating
     * one more than limitProperty allows fails.
     */
    public static synchronized void defineCountProperty(int type, int property, int limitProperty, int... counted) {
        typeProperties.put(key(type, property), new TypeProperty(0, true));
        countedTypes.put(key(type, property), counted);
        countLimits.put(key(type, property), key(type, limitProperty));
    }

    public static synchronized void defineInterface(int type, int iface, InterfaceDefinition definition) {
        interfaces.put(key(type, iface), definition);
    }

    public static synchronized void defineRunnable(int type, RunDefinition definition) {
        runnables.put(type, definition);
    }

    /** Runs a runnable object. */
    public static void run(long object, IProgress progress) {
        NativeObject o = object(object);
        RunDefinition d;
        synchronized (Library.class) {
            d = runnables.get(o.type);
        }
        if (d == null) {
            throw new InvalidOperationException("object type " + o.type + " does not run");
        }
        d.run(o, progress);
    }

    // ---- engines and objects ----

    public static synchronized long createEngine() {
        long ref = nextReference.getAndIncrement();
        engines.put(ref, new NativeEngine());
        return ref;
    }

    public static synchronized boolean isEngineAlive(long engine) {
        return engines.containsKey(engine);
    }

    public static synchronized void destroyEngine(long engine) {
        engines.remove(engine);
        List<Long> gone = new ArrayList<Long>();
        for (NativeObject o : objects.values()) {
            if (o.engine == engine) {
                gone.add(o.reference);
            }
        }
        for (Long ref : gone) {
            objects.remove(ref);
        }
    }

    private static NativeEngine engine(long engine) {
        NativeEngine e = engines.get(engine);
        if (e == null) {
            throw new IllegalStateException("invalid engine: it is disposed");
        }
        return e;
    }

    public static long createObject(long engine, int type) {
        TypeDefinition definition;
        synchronized (Library.class) {
            definition = types.get(type);
        }
        if (definition == null) {
            throw new InvalidOperationException("the engine has no object type " + type);
        }
        return newObject(engine, type, definition.newState());
    }

    /** Registers an object the engine made itself (a loaded resource, a result, an element). */
    public static synchronized long newObject(long engine, int type, Object state) {
        engine(engine);
        for (Map.Entry<Long, int[]> counted : countedTypes.entrySet()) {
            for (int t : counted.getValue()) {
                if (t == type) {
                    long limitKey = countLimits.get(counted.getKey());
                    TypeProperty limit = typeProperties.get(limitKey);
                    if (limit != null && countLive(engine, counted.getValue()) >= typeProperty(engine, limitKey, limit)) {
                        throw new LimitExceededException("too many live objects of type " + type);
                    }
                }
            }
        }
        long ref = nextReference.getAndIncrement();
        objects.put(ref, new NativeObject(ref, engine, type, state));
        return ref;
    }

    private static long countLive(long engine, int[] counted) {
        long n = 0;
        for (NativeObject o : objects.values()) {
            for (int t : counted) {
                if (o.engine == engine && o.type == t) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The live object behind a reference. */
    public static synchronized NativeObject object(long reference) {
        NativeObject o = objects.get(reference);
        if (o == null || !engines.containsKey(o.engine)) {
            throw new IllegalStateException("invalid object: it is disposed");
        }
        return o;
    }

    public static synchronized boolean isAlive(long reference) {
        NativeObject o = objects.get(reference);
        return o != null && engines.containsKey(o.engine);
    }

    /** A new reference to an object reached through another one (an attached object). */
    public static synchronized long reference(NativeObject o) {
        engine(o.engine);
        long ref = nextReference.getAndIncrement();
        objects.put(ref, o);
        return ref;
    }

    /** Drops the handle; objects attached elsewhere stay reachable from there. */
    public static synchronized void destroyObject(long reference) {
        objects.remove(reference);
    }

    // ---- attach ----

    public static void attach(long target, long object) {
        NativeObject t = object(target);
        NativeObject o = object(object);
        if (t.engine != o.engine) {
            throw new InvalidObjectException("object belongs to another engine");
        }
        synchronized (t.attached) {
            if (!t.attached.contains(o)) {
                t.attached.add(o);
            }
        }
    }

    public static void detach(long target, long object) {
        NativeObject t = object(target);
        NativeObject o = object(object);
        synchronized (t.attached) {
            if (!t.attached.remove(o)) {
                throw new InvalidObjectException("object is not attached");
            }
        }
    }

    // ---- errors ----

    public static synchronized void setError(long engine, RuntimeException error) {
        NativeEngine e = engines.get(engine);
        if (e != null) {
            e.error = error;
        }
    }

    /** Throws the error left by the last failed call. */
    public static synchronized void getError(long engine) {
        NativeEngine e = engine(engine);
        RuntimeException error = e.error;
        e.error = null;
        throw error != null ? error : new IllegalStateException("engine call failed");
    }

    // ---- properties ----

    public static void getProperty(long engine, long object, int property, Pointer value) {
        NativeObject o = object(object);
        synchronized (Library.class) {
            Long def = propertyDefaults.get(key(o.type, property));
            if (def == null) {
                throw new InvalidOperationException("object type " + o.type + " has no property " + property);
            }
            Long v = o.properties.get(property);
            value.target.set(v != null ? v : def);
        }
    }

    public static void setProperty(long engine, long object, int property, Pointer value) {
        NativeObject o = object(object);
        synchronized (Library.class) {
            if (!propertyDefaults.containsKey(key(o.type, property))) {
                throw new InvalidOperationException("object type " + o.type + " has no property " + property);
            }
            if (value == null || value.target == null) {
                o.properties.remove(property);
            } else {
                o.properties.put(property, value.target.get());
            }
        }
    }

    /** The value of a property, its default when unset. */
    public static synchronized long property(NativeObject o, int property) {
        Long v = o.properties.get(property);
        return v != null ? v : propertyDefaults.get(key(o.type, property));
    }

    public static synchronized void getTypeProperty(long engine, int type, int property, Pointer value) {
        long k = key(type, property);
        TypeProperty p = typeProperties.get(k);
        if (p == null) {
            throw new InvalidOperationException("type " + type + " has no property " + property);
        }
        int[] counted = countedTypes.get(k);
        engine(engine);
        value.target.set(counted != null ? countLive(engine, counted) : typeProperty(engine, k, p));
    }

    private static long typeProperty(long engine, long k, TypeProperty p) {
        Long v = engine(engine).typeProperties.get(k);
        return v != null ? v : p.defaultValue;
    }

    public static synchronized void setTypeProperty(long engine, int type, int property, Pointer value) {
        long k = key(type, property);
        TypeProperty p = typeProperties.get(k);
        if (p == null || p.readOnly) {
            throw new InvalidOperationException("type " + type + " property " + property + " cannot be set");
        }
        if (value == null || value.target == null) {
            engine(engine).typeProperties.remove(k);
        } else {
            engine(engine).typeProperties.put(k, value.target.get());
        }
    }

    // ---- interfaces ----

    /** A reference to the object's implementation of the interface, 0 when it has none. */
    public static synchronized long getInterface(long engine, long object, int iface) {
        NativeObject o = object(object);
        InterfaceDefinition d = interfaces.get(key(o.type, iface));
        if (d == null) {
            setError(engine, new InvalidOperationException("object type " + o.type + " has no interface " + iface));
            return 0;
        }
        long ref = nextReference.getAndIncrement();
        interfaceRefs.put(ref, new Object[] { o, d });
        return ref;
    }

    private static long invoke(long engine, long iface, int function, ParameterList parameters) {
        Object[] entry;
        synchronized (Library.class) {
            entry = interfaceRefs.remove(iface);
        }
        if (entry == null) {
            setError(engine, new InvalidOperationException("no such interface"));
            return -1;
        }
        try {
            return ((InterfaceDefinition) entry[1]).invoke((NativeObject) entry[0], function, parameters.cells());
        } catch (RuntimeException e) {
            setError(engine, e);
            return -1;
        }
    }

    public static boolean invokeBooleanInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
        return invoke(engine, iface, function, parameters) != -1;
    }

    public static int invokeIntInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
        return (int) invoke(engine, iface, function, parameters);
    }

    // ---- progress callbacks ----

    public static synchronized long voInitializeNotifyProgressFuncStub(IProgress progress, ByteBuffer context) {
        long ref = nextReference.getAndIncrement();
        progressStubs.put(ref, progress);
        progressContexts.put(context, ref);
        return ref;
    }

    public static synchronized void voFinalizeNotifyProgressFuncStub(ByteBuffer context) {
        Long ref = progressContexts.remove(context);
        if (ref != null) {
            progressStubs.remove(ref);
        }
    }

    /** Reports progress through a stub; a false answer cancels the running function. */
    public static void notifyProgress(long stub, int done, int todo) {
        IProgress progress;
        synchronized (Library.class) {
            progress = progressStubs.get(stub);
        }
        if (progress != null && !progress.update(done, todo)) {
            throw new CanceledException("canceled by the progress callback");
        }
    }

    /** Reads pointCount floats from a Float32 block cell with the given byte stride. */
    public static float[] readFloats(Object cell, long byteStride, int count) {
        return ((Float32) cell).read(byteStride, count);
    }
}
