/* Stand-in for the recognition engine's IOFailureException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** A resource could not be read. */
public class IOFailureException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IOFailureException(String message) {
        super(message);
    }
}
