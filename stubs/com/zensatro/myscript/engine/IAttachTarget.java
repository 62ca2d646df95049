/* Stand-in for the recognition engine's IAttachTarget (vendor handwriting SDK). */
package com.zensatro.myscript.engine;

/** An object that takes other objects (resources, lexicons, profiles) attached to it. */
public interface IAttachTarget {
    void attach(EngineObject object);

    void detach(EngineObject object);

    EngineObject getAttachedAt(int index);

    int getAttachedCount();
}
