/* Stand-in for the recognition engine's MissingAnalyzerKnowledgeException (vendor handwriting SDK). */
package com.zensatro.myscript.analyzer;

/** An analyzer was run with no analyzer knowledge attached. */
public class MissingAnalyzerKnowledgeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MissingAnalyzerKnowledgeException(String message) {
        super(message);
    }
}
