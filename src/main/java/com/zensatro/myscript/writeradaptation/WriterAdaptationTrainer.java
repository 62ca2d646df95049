package com.zensatro.myscript.writeradaptation;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IAttachTarget;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.IRunnable;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.NotCompiledException;
import com.zensatro.myscript.internal.engine.IAttachTargetInvoker;
import com.zensatro.myscript.internal.engine.IRunnableInvoker;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.writeradaptation.ServiceInitializer;
import com.zensatro.myscript.internal.writeradaptation.VO_WRITERADAPTATION_T;

/**
 * This class allows to initie an interactive session for a WriterAdaptation profile.
 */
public final class WriterAdaptationTrainer extends EngineObject implements IAttachTarget, IRunnable {
    static {
        // Also reached while ServiceInitializer itself loads this class. The re-entrant call
        // returns without running the static block twice.
        ServiceInitializer.initialize();
    }

    /**
     * Package-private, so instances come from create(). EngineObject's constructor declares the
     * failures for a null engine or a bad reference.
     */
    WriterAdaptationTrainer(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }

    /** A static instance of the IAttachTargetInvoker used to invoke methods from the mother class (EngineObject). */
    private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

    /** A static instance of the IRunnableInvoker used to invoke methods from the mother class (EngineObject). */
    private final static IRunnableInvoker iRunnableInvoker = new IRunnableInvoker();

    /**
     * Creates a standalone instance of the <code>WriterAdaptationTrainer</code> object.
     *
     * @param engine
     *            The engine parent for the created object.
     * @return the new instance of the <code>WriterAdaptationTrainer</code> class.
     * @throws NullPointerException
     *             if <code>engine</code> is <code>null</code>.
     *
     */
    public static final WriterAdaptationTrainer create(Engine engine) throws NullPointerException {
        // The explicit check gives a clear message before getNativeReference() would dereference
        // null.
        if (engine == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        // The id must match the one ServiceInitializer registers for this class.
        return new WriterAdaptationTrainer(engine, Library.createObject(engine.getNativeReference(), VO_WRITERADAPTATION_T.VO_WriterAdaptationTrainer.getValue()));
    }

    /**
     * Attach the object to the this object. <br>
     * This call add a first level attached object to a writer adaptation training
     *
     * @param object
     *            The engine object to attach
     * @throws NullPointerException
     *             Throw if the engine object is null
     * @throws InvalidObjectException
     *             Throw if an engine object has not be granted for results updateton or if a engine object has not the same ancestor than the object
     * @throws IllegalStateException
     *             Throw if the object to attach is in a disposed state
     * @throws NotCompiledException
     *             Throw if the engine object has not been compiled
     */
    @Override
    public final void attach(EngineObject object) throws NullPointerException, InvalidObjectException, IllegalStateException, NotCompiledException {
        // Unlike the collector's attach, this declares NotCompiledException, so an object that
        // must be compiled is rejected until it is.
        iAttachTargetInvoker.attach(this, object);
    }

    /**
     * Detach a writer adaptation profile configure object to the this object
     *
     * @param object
     *            The engine object to detach
     * @throws NullPointerException
     *             Throw if the engine object is null
     * @throws InvalidObjectException
     *             Throw if no engine object has not be granted for results update or if a engine object has not the same ancestor than the object
     * @throws IllegalStateException
     *             Throw if the object to attach is in a disposed state
     */
    @Override
    public final void detach(EngineObject object) throws NullPointerException, IllegalStateException, InvalidObjectException {
        // The invoker reports a disposed object or one that is not attached. This method adds no
        // checks of its own.
        iAttachTargetInvoker.detach(this, object);
    }

    /**
     * Get the attached WriterAdaptation profile configure object that are attached to this object at a position.
     *
     * @param position
     *            position of the object to be attached
     * @return the engine object attached at position position
     * @throws IllegalStateException
     *             Throw if this object is in an disposed state
     * @throws IndexOutOfBoundsException
     *             Throw if position does not correspond to an attached WriterAdaptation profile configure object to this object
     * @throws LimitExceededException
     *             if the maximum number of objects that the engine or a parent of this object can have is reached.
     */
    @Override
    public final EngineObject getAttachedAt(int position) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
        // position must be in 0 to getAttachedCount() - 1.
        return iAttachTargetInvoker.getAttachedAt(this, position);
    }

    /**
     * Get the number of attached WriterAdaptation profile configure object to this object
     *
     * @return The number of WriterAdaptation profile configure object attached to this object
     * @throws IllegalStateException
     *             Throw if this object is in an disposed state
     */
    @Override
    public final int getAttachedCount() throws IllegalStateException {
        // Delegates to the shared static invoker, with this object as the target.
        return iAttachTargetInvoker.getAttachedCount(this);
    }

    /**
     * @exclude Call run() method (synchronous). <br/>
     *          Note: this call is equivalent to <code>run(null)</code>
     *
     * @throws IllegalStateException
     *             Thrown if this object is disposed
     */
    @Override
    public final void run() throws IllegalStateException {
        // Passes null, so no progress updates are made. It does not declare CanceledException,
        // unlike run(IProgress).
        iRunnableInvoker.run(this, null);
    }

    /**
     * @exclude Call run(progressController) method (synchronous).
     *
     * @param progressController
     *            If != <code>null</code> then progressUpdate is regularly called
     *
     * @throws IllegalStateException
     *             Thrown if this object is disposed
     * @throws CanceledException
     *             Thrown if the computation was cancelled manually
     */
    @Override
    public final void run(IProgress progressController) throws IllegalStateException, CanceledException {
        // Synchronous: the calling thread waits until the run ends or is canceled through
        // progressController.
        iRunnableInvoker.run(this, progressController);
    }

}
