/* Stand-in for the recognition engine's NotCompiledException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** The object must be compiled first. */
public class NotCompiledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotCompiledException(String message) {
        super(message);
    }
}
