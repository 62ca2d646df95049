/* Stand-in for the recognition engine's IProgress (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** Told how far a long engine function is; returning false cancels it. */
public interface IProgress {
    boolean update(int amountDone, int amountTodo);
}
