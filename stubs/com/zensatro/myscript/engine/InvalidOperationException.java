/* Stand-in for the recognition engine's InvalidOperationException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** The object does not support the operation. */
public class InvalidOperationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidOperationException(String message) {
        super(message);
    }
}
