/* Stand-in for the recognition engine's Engine (vendor handwriting SDK). The device's engine library is
 * named by the system property that the caller sets before creating the engine. */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.engine.Library;

import java.io.File;

/** The engine every other object belongs to; disposing it disposes them all. */
public final class Engine {
    static final String LIBRARY_PROPERTY = "com.zensatro.myscript.engine.library";

    private final long reference;
    private boolean disposed;

    private Engine(long reference) {
        this.reference = reference;
    }

    /**
     * Set by a test's own call alone. No licence for the engine can be had here, so the stand-in refuses
     * every certificate unless a test sets this.
     */
    public static boolean acceptsCertificate;

    /**
     * Loads the engine library named by the system property and checks the certificate: a refused one
     * gives null.
     */
    public static Engine create(byte[] certificate) throws NullPointerException {
        if (certificate == null) {
            throw new NullPointerException("invalid certificate: null is not allowed");
        }
        String library = System.getProperty(LIBRARY_PROPERTY);
        if (library == null || !new File(library).isFile()) {
            throw new UnsatisfiedLinkError("engine library not found: " + library);
        }
        return acceptsCertificate ? new Engine(Library.createEngine()) : null;
    }

    public long getNativeReference() {
        if (disposed) {
            throw new IllegalStateException("invalid engine: it is disposed");
        }
        return reference;
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    public synchronized void dispose() {
        if (!disposed) {
            disposed = true;
            Library.destroyEngine(reference);
        }
    }
}
