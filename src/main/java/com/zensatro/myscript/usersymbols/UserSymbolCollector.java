package com.zensatro.myscript.usersymbols;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IAttachTarget;
import com.zensatro.myscript.engine.IFloatStroke;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.engine.OutOfMemoryException;
import com.zensatro.myscript.internal.engine.IAttachTargetInvoker;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.usersymbols.IUserSymbolCollectorInvoker;
import com.zensatro.myscript.internal.usersymbols.VO_USERSYMBOLS_T;
import com.zensatro.myscript.internal.usersymbols.ServiceInitializer;

/**
 * This class handles the addition of strokes to the IUserSymbolCollector.
 */
public final class UserSymbolCollector extends EngineObject implements IAttachTarget {
    static {
        // Forces ServiceInitializer's static block to run before this class is used, so its type
        // mappings are registered first.
        ServiceInitializer.initialize();
    }

    /**
     * Package-private, so outside code goes through create(). It wraps an existing native
     * reference, and EngineObject's constructor declares the null and illegal-argument failures.
     */
    UserSymbolCollector(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }

    /** A static instance of the IAttachTargetInvoker used to invoke methods from the mother class (EngineObject). */
    private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

    /**
     * Creates a standalone instance of the <code>UserSymbolCollector</code> object.
     *
     * @param engine
     *            The engine parent for the created object.
     * @return the new instance of the <code>UserSymbolCollector</code> class.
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
    public static final UserSymbolCollector create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
        // Checked here so a null engine fails with a descriptive message before
        // getNativeReference() is dereferenced.
        if (engine == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        // The native object is created first. If createObject throws, no wrapper is built.
        return new UserSymbolCollector(engine, Library.createObject(engine.getNativeReference(), VO_USERSYMBOLS_T.VO_UserSymbolCollector.getValue()));
    }

    /** A static instance of the IUserSymbolCollectorInvoker used to invoke methods from the mother class (UserSymbolCollector). */
    private final static IUserSymbolCollectorInvoker iUserSymbolCollectorInvoker = new IUserSymbolCollectorInvoker();

    /**
     * Add a stroke interface
     *
     * @param stroke
     *            The stroke to add
     * @throws IllegalStateException
     *             This exception is thrown when the instance is disposed.
     * @throws NullPointerException
     *             This exception is thrown when an argument is null.
     */
    public final void addStroke(IFloatStroke stroke) throws IllegalStateException, NullPointerException {
        // All validation, including the disposed check, is left to the invoker. This class holds
        // no state of its own beyond EngineObject.
        iUserSymbolCollectorInvoker.addStroke(this, stroke);
    }

    /**
     * Add a stroke. <br>
     * All arrays must have at least <tt>count</tt> items.
     *
     * @param xs
     *            The x coordinates of the points to add to the stroke.
     * @param xOffset
     *            The first index to retrieve from <tt>xs</tt>.
     * @param xCount
     *            The number of component in the <tt>xs</tt> array.
     * @param ys
     *            The y coordinates of the points to add to the stroke.
     * @param yOffset
     *            The first index to retrieve from <tt>ys</tt>.
     * @param yCount
     *            The number of component in the <tt>ys</tt> array.
     * @param count
     *            The number of points in the stroke
     * @throws IllegalStateException
     *             This exception is thrown when the instance is disposed.
     * @throws NullPointerException
     *             This exception is thrown when an argument is null.
     * @throws IllegalArgumentException
     *             Thrown if <tt>count</tt> is 0 or negative OR <tt>xOffset</tt> is outside range of xs[]OR <tt>yOffset</tt> is outside range of ys[]<br>
     *             OR <tt>xCount</tt> is different from <tt>count</tt> OR <tt>yCount</tt> is different from <tt>count</tt>
     */
    public void addStroke(float[] xs, int xOffset, int xCount, float[] ys, int yOffset, int yCount, int count) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Per the contract, xCount and yCount must both equal count, and each offset must lie
        // inside its array.
        iUserSymbolCollectorInvoker.addStroke(this, xs, xOffset, xCount, ys, yOffset, yCount, count);
    }

    /**
     * Add a stroke of <tt>count</tt> points read from the given offsets.
     */
    public void addStroke(float[] xs, int xOffset, float[] ys, int yOffset, int count) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Reads count points from each array starting at the given offset. Range checks happen in
        // the invoker.
        iUserSymbolCollectorInvoker.addStroke(this, xs, xOffset, ys, yOffset, count);
    }

    /**
     * Add a stroke from the x and y coordinate arrays.
     */
    public void addStroke(float[] xs, float[] ys) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Both arrays are passed as given. Any length check is left to the invoker.
        iUserSymbolCollectorInvoker.addStroke(this, xs, ys);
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
        // One static invoker serves every instance, so the target is passed explicitly on each
        // call.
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
        // Detaching an object that was never attached is reported as InvalidObjectException, not
        // ignored.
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
        // Valid positions run from 0 to getAttachedCount() - 1. Others raise
        // IndexOutOfBoundsException.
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

    /**
     * Initialize a new symbol.
     */
    public final void prepareNewSymbol() {
        iUserSymbolCollectorInvoker.prepareNewSymbol(this);
    }

    /**
     * Process the new symbol.
     *
     * @param labelId
     *            the label id for the new symbol
     * @throws IllegalStateException
     *             Thrown if this object is disposed
     */
    public final void processNewSymbol(int labelId) throws IllegalStateException {
        // Same as processNewSymbol(labelId, null): no progress object is supplied.
        iUserSymbolCollectorInvoker.processNewSymbol(this, labelId, null);
    }

    /**
     * Process the new symbol.
     *
     * @param labelId
     *            the label id for the new symbol
     * @param progress
     *            the progress object, or null
     * @throws IllegalStateException
     *             Thrown if this object is disposed
     */
    public final void processNewSymbol(int labelId, IProgress progress) throws IllegalStateException {
        // progress may be null, which is the same as the one-argument overload.
        iUserSymbolCollectorInvoker.processNewSymbol(this, labelId, progress);
    }
}
