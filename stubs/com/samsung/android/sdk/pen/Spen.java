/*
 * Stand-in for the vendor pen SDK's entry point Spen. The real one loads the pen engine and
 * refuses devices without it; this stand-in's engine is plain Java (pen.engine.SpenSurfaceView
 * draws with android.graphics), so it starts on any device, with finger or stylus.
 */
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/** Starts the pen SDK for a process. */
public class Spen {
    private static Context sAppContext;

    /**
     * Makes the SDK usable in this process. Throws SsdkUnsupportedException when the process has
     * no application to run the pen engine in.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        if (app == null) {
            throw new SsdkUnsupportedException("no application context to run the pen engine in");
        }
        synchronized (Spen.class) {
            sAppContext = app;
        }
    }

    /** The pen documents and canvas refuse to work before initialize. */
    public static synchronized void checkInitialized() {
        if (sAppContext == null) {
            throw new IllegalStateException("Spen is not initialized");
        }
    }
}
