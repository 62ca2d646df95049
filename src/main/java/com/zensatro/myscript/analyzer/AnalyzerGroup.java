package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.analyzer.IAnalyzerGroupInvoker;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * This class represents a group of like elements in a document (e.g.
 * paragraph).
 * 
 * 
 */
public final class AnalyzerGroup extends AnalyzerElement {
  /**
   * Invoker for analyzer group object.
   */
  private static final IAnalyzerGroupInvoker iAnalyzerGroupInvoker = new IAnalyzerGroupInvoker();

  /**
   * Constructor.
   * 
   * @param engine
   *          is the engine managing the object.
   * @param nativeReference
   *          is the native reference associated with the object.
   * @throws NullPointerException
   *           if the engine is null.
   * @throws IllegalArgumentException
   *           if the native reference is invalid, that is if it is
   *           {@link com.zensatro.myscript.engine.EngineObject#NULL_REFERENCE}
   */
  AnalyzerGroup(final Engine engine, final long nativeReference) throws NullPointerException,
          IllegalArgumentException {
    // The superclass rejects a null engine and EngineObject.NULL_REFERENCE.
    super(engine, nativeReference);
  }

  /**
   * Gets the group element at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getElementCount()}.
   * @return the element requested by index.
   * @throws IllegalStateException
   *           if object has been disposed.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   * @throws LimitExceededException
   *           if engine's element limit has been exceeded. See
   *           {@link AnalyzerElement#setUserLimit(Engine, int)} and
   *           {@link AnalyzerElement#DEFAULT_USER_LIMIT}.
   */
  public final AnalyzerElement getElementAt(final int index) throws IllegalStateException, IndexOutOfBoundsException,
          LimitExceededException {
    // The static return type is the base class, so callers check the runtime subtype of what they
    // get back. Each call counts toward the per-engine element limit.
    return iAnalyzerGroupInvoker.getElementAt(this, index);
  }

  /**
   * Gets the number of elements.
   * 
   * @return the number of elements.
   * @throws IllegalStateException
   *           if object has been disposed.
   */
  public final int getElementCount() throws IllegalStateException {
    return iAnalyzerGroupInvoker.getElementCount(this);
  }

  /**
   * Gets the type of group.
   * 
   * @return the type of group.
   * @throws IllegalStateException
   *           if object has been disposed.
   */
  public final AnalyzerGroupType getType() throws IllegalStateException {
    // The native group type arrives as an int and is mapped to an enum instance below.
    final int analyzerGroupType = iAnalyzerGroupInvoker.getType(this);
    // The class is loaded on first use and cached in the static field. Only the first entry of the
    // returned array is used.
    return (AnalyzerGroupType) TypeSafeEnum.valueOf(
            analyzerGroupTypeClass != null ? analyzerGroupTypeClass : (analyzerGroupTypeClass = loadClass("com.zensatro.myscript.analyzer.AnalyzerGroupType")),
            analyzerGroupType)[0];
  }

  /**
   * Lazily filled cache for getType(). It is package-private and not volatile.
   */
  static Class analyzerGroupTypeClass;

  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an Error that keeps it as the cause. The
      // cast is needed because initCause returns Throwable.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
