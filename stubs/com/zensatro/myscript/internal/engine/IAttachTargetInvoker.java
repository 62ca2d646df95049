/* Stand-in for the recognition engine's internal attach invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.EngineObject;

/** Attaches objects to a target engine object, which keeps them as long as it lives. */
public final class IAttachTargetInvoker {

    public void attach(EngineObject target, EngineObject object) {
        if (target == null || object == null) {
            throw new NullPointerException("invalid target or object: null is not allowed");
        }
        Library.attach(target.getNativeReference(), object.getNativeReference());
    }

    public void detach(EngineObject target, EngineObject object) {
        if (target == null || object == null) {
            throw new NullPointerException("invalid target or object: null is not allowed");
        }
        Library.detach(target.getNativeReference(), object.getNativeReference());
    }

    public EngineObject getAttachedAt(EngineObject target, int index) {
        Library.NativeObject o = Library.object(target.getNativeReference());
        Library.NativeObject a;
        synchronized (o.attached) {
            if (index < 0 || index >= o.attached.size()) {
                throw new IndexOutOfBoundsException("invalid index: " + index);
            }
            a = o.attached.get(index);
        }
        return EngineObjectFactory.create(target.getEngine(), a.type, Library.reference(a));
    }

    public int getAttachedCount(EngineObject target) {
        Library.NativeObject o = Library.object(target.getNativeReference());
        synchronized (o.attached) {
            return o.attached.size();
        }
    }
}
