/* Stand-in for the recognition engine's ModificationAccessDeniedException (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** The object can no longer be modified. */
public class ModificationAccessDeniedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ModificationAccessDeniedException(String message) {
        super(message);
    }
}
