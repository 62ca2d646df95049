/* Stand-in for the recognition engine's LimitExceededException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** A limit on live engine objects was reached. */
public class LimitExceededException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LimitExceededException(String message) {
        super(message);
    }
}
