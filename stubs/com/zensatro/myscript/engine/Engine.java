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
     * Loads the engine library named by the system property and checks the certificate: a
     * "VOCERT" block followed by the licensee name and a CRC-32 of both.
     */
    public static Engine create(byte[] certificate) throws NullPointerException, IllegalArgumentException {
        if (certificate == null) {
            throw new NullPointerException("invalid certificate: null is not allowed");
        }
        String library = System.getProperty(LIBRARY_PROPERTY);
        if (library == null || !new File(library).isFile()) {
            throw new UnsatisfiedLinkError("engine library not found: " + library);
        }
        if (!isValid(certificate)) {
            throw new IllegalArgumentException("invalid certificate");
        }
        return new Engine(Library.createEngine());
    }

    private static boolean isValid(byte[] c) {
        if (c.length < 10 || c[0] != 'V' || c[1] != 'O' || c[2] != 'C' || c[3] != 'E' || c[4] != 'R' || c[5] != 'T') {
            return false;
        }
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(c, 0, c.length - 4);
        long stored = ((c[c.length - 4] & 0xffL) << 24) | ((c[c.length - 3] & 0xffL) << 16)
                | ((c[c.length - 2] & 0xffL) << 8) | (c[c.length - 1] & 0xffL);
        return stored == crc.getValue();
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
