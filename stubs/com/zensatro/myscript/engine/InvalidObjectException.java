/* Stand-in for the recognition engine's InvalidObjectException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** An object given to the engine is not usable there. */
public class InvalidObjectException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidObjectException(String message) {
        super(message);
    }
}
