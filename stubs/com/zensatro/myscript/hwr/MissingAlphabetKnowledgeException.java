/* Stand-in for the recognition engine's MissingAlphabetKnowledgeException (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

/** A recognizer was run with no alphabet or symbol knowledge attached. */
public class MissingAlphabetKnowledgeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MissingAlphabetKnowledgeException(String message) {
        super(message);
    }
}
