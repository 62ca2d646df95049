/* Stand-in for the recognition engine's CanceledException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** The running function was canceled through its progress callback. */
public class CanceledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CanceledException(String message) {
        super(message);
    }
}
