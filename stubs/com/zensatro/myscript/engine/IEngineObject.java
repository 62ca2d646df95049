/* Stand-in for the recognition engine's IEngineObject (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

public interface IEngineObject {
    Engine getEngine();

    long getNativeReference();

    boolean isDisposed();

    void dispose();
}
