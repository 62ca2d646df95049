/*
 * Runs every message dispatch inside the GL root's render lock, so handlers posted here run
 * between frames. The lock is released in a finally block even if a handler throws.
 */
package com.sec.android.gallery3d.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler whose messages run while the GL root's render lock is held, so they never change the
 * views in the middle of a frame.
 */
public class SynchronizedHandler extends Handler {
    private final GLRoot mRoot;

    /**
     * Uses the calling thread's looper, as the default Handler constructor does.
     */
    public SynchronizedHandler(GLRoot root) {
        mRoot = root;
    }

    public SynchronizedHandler(GLRoot root, Looper looper) {
        super(looper);
        mRoot = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        mRoot.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            mRoot.unlockRenderThread();
        }
    }
}
