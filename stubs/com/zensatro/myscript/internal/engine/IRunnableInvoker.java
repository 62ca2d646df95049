/* Stand-in for the recognition engine's internal run invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IProgress;

public final class IRunnableInvoker {

    public void run(EngineObject target, IProgress progress) {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        Library.run(target.getNativeReference(), progress);
    }
}
