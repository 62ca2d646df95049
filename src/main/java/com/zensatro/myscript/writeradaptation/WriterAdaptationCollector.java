package com.zensatro.myscript.writeradaptation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IAttachTarget;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.engine.OutOfMemoryException;
import com.zensatro.myscript.internal.engine.IAttachTargetInvoker;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.writeradaptation.ServiceInitializer;
import com.zensatro.myscript.internal.writeradaptation.VO_WRITERADAPTATION_T;

/**
 * This class allows adding strokes to a IWriterAdaptationProfile.
 */
public final class WriterAdaptationCollector extends EngineObject implements IAttachTarget {
    static {
        // This class is one that ServiceInitializer loads itself. When that happens, this call
        // re-enters initialize() during ServiceInitializer's own initialization and returns
        // immediately.
        ServiceInitializer.initialize();
    }

    /**
     * Package-private, so instances come from create(). EngineObject's constructor declares the
     * failures for a null engine or a bad reference.
     */
    WriterAdaptationCollector(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }

    /** A static instance of the IAttachTargetInvoker used to invoke methods from the mother class (EngineObject). */
    private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

    /**
     * Creates a standalone instance of the <code>WriterAdaptationCollector</code> object.
     *
     * @param engine
     *            The engine parent for the created object.
     * @return the new instance of the <code>WriterAdaptationCollector</code> class.
     * @throws NullPointerException
     *             if <code>engine</code> is <code>null</code>.
     * @throws IllegalStateException
     *             if <code>engine</code> is invalid.
     * @throws LimitExceededException
     *             if the maximum number of objects that the engine or a parent of this object can have is reached.
     * @throws OutOfMemoryException
     *             if there is not enough memory to complete the operation.
     *
     */
    public static final WriterAdaptationCollector create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
        // The explicit check gives a clear message before getNativeReference() would dereference
        // null.
        if (engine == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        // Uses the same id that ServiceInitializer registers for this class. If they diverge, the
        // native type and the Java class no longer match.
        return new WriterAdaptationCollector(engine, Library.createObject(engine.getNativeReference(), VO_WRITERADAPTATION_T.VO_WriterAdaptationCollector.getValue()));
    }

    /**
     * Attach this object to another object. <br>
     * This call add an EngineObject as a child
     *
     * @param object
     *            the engine object to attach
     * @throws IllegalStateException
     *             Thrown if this object or the <i>object</i> is disposed
     * @throws NullPointerException
     *             Thrown if <i>object</i> is null
     * @throws IllegalArgumentException
     *             Thrown if <i>object</i> cannot be attached to this object
     * @throws InvalidObjectException
     *             Thrown if <i>object</i> is not granted to have the same engine ancestor the object
     * @throws ModificationAccessDeniedException
     *             Thrown if an engine was granted when attaching <i>object</i>.
     */
    @Override
    public final void attach(EngineObject object) throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
        // The shared static invoker does every check, including for disposed objects and differing
        // engine ancestors.
        iAttachTargetInvoker.attach(this, object);
    }

    /**
     * Detach this object from another object.
     *
     * @param object
     *            the engine object to detach
     * @throws IllegalStateException
     *             Thrown if this object or the <i>object</i> is disposed
     * @throws NullPointerException
     *             Thrown if <i>object</i> is null
     * @throws IllegalArgumentException
     *             Thrown if <i>object</i> cannot be attached to this object
     * @throws InvalidObjectException
     *             Thrown if <i>object</i> is not granted to have the same engine ancestor the object or if it has not been attached
     * @throws ModificationAccessDeniedException
     *             Thrown if an engine was granted when attaching <i>object</i>.
     */
    @Override
    public final void detach(EngineObject object) throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
        // Detaching an object that is not attached raises InvalidObjectException.
        iAttachTargetInvoker.detach(this, object);
    }

    /**
     * Get the attached object at the specified position.
     *
     * @param position
     *            the position in the list of the attached object
     * @return the engine object attached
     * @throws IllegalStateException
     *             Thrown if this object is disposed
     * @throws IndexOutOfBoundsException
     *             Thrown if <i>position</i> is outside the attached objects range
     * @throws LimitExceededException
     *             if the maximum number of objects that the engine or a parent of this object can have is reached.
     */
    @Override
    public final EngineObject getAttachedAt(int position) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
        // position must be in 0 to getAttachedCount() - 1.
        return iAttachTargetInvoker.getAttachedAt(this, position);
    }

    /**
     * Get the number of attached objects
     *
     * @return The number of attached objects
     * @throws IllegalStateException
     *             Thrown if this object is disposed
     */
    @Override
    public final int getAttachedCount() throws IllegalStateException {
        return iAttachTargetInvoker.getAttachedCount(this);
    }

}
