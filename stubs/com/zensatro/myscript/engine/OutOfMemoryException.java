/* Stand-in for the recognition engine's OutOfMemoryException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** The engine ran out of memory. */
public class OutOfMemoryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OutOfMemoryException(String message) {
        super(message);
    }
}
