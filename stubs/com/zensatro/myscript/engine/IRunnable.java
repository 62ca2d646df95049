/* Stand-in for the recognition engine's IRunnable (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

public interface IRunnable {
    void run() throws IllegalStateException;

    void run(IProgress progress) throws IllegalStateException, CanceledException;
}
