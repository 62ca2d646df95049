/* Stand-in for the recognition engine's hwr Resource (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;

/** Knowledge loaded from a resource file (alphabet, linguistic or symbol knowledge). */
public final class Resource extends EngineObject {
    Resource(Engine engine, long reference) {
        super(engine, reference);
    }
}
