package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.analyzer.ServiceInitializer;
import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_ELEMENT_TPROP;
import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_T;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.Pointer;
import com.zensatro.myscript.internal.engine.UInt32;

/**
 * This class is the superclass of all analyzer elements types.
 * 
 */
public abstract class AnalyzerElement extends EngineObject {

  /**
   * Default number of instances for each element per engine.
   */
  public static final int DEFAULT_USER_LIMIT = 1024;

  static {
    // Superclass initialization runs before any element subclass's, so every subclass has this
    // call done before its own static block.
    ServiceInitializer.initialize();
  }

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
  AnalyzerElement(final Engine engine, final long nativeReference) throws NullPointerException,
          IllegalArgumentException {
    // The superclass rejects a null engine and EngineObject.NULL_REFERENCE.
    super(engine, nativeReference);
  }

  /**
   * Gets the number of user elements.
   * 
   * @param engine
   *          is the engine.
   * @return the number of user elements.
   * @throws NullPointerException
   *           if engine is null.
   * @throws IllegalStateException
   *           if engine is invalid.
   */
  public final static int getUserCount(final Engine engine) throws NullPointerException, IllegalStateException {
    // Checked before dereferencing, so the message names the engine instead of a bare
    // NullPointerException.
    if (engine == null) {
      throw new NullPointerException("invalid engine: null is not allowed");
    }

    final UInt32 userCount = new UInt32();
    // This is a type property, so the count is shared by all analyzer elements of the engine, not
    // held per instance.
    Library.getTypeProperty(engine.getNativeReference(), VO_ANALYZER_T.VO_AnalyzerElement.getValue(),
            VO_ANALYZER_ELEMENT_TPROP.VO_USER_ANALYZER_ELEMENT_COUNT.getValue(), new Pointer(userCount));

    return (int) userCount.get();
  }

  /**
   * Gets the user limit.
   * 
   * @param engine
   *          is the engine.
   * @return the user limit.
   * @throws NullPointerException
   *           if engine is null.
   * @throws IllegalStateException
   *           if engine is invalid
   */
  public final static int getUserLimit(final Engine engine) throws NullPointerException, IllegalStateException {
    if (engine == null) {
      throw new NullPointerException("invalid engine: null is not allowed");
    }

    final UInt32 userLimit = new UInt32();
    Library.getTypeProperty(engine.getNativeReference(), VO_ANALYZER_T.VO_AnalyzerElement.getValue(),
            VO_ANALYZER_ELEMENT_TPROP.VO_USER_ANALYZER_ELEMENT_LIMIT.getValue(), new Pointer(userLimit));

    // The limit, like the count above, comes back through a UInt32 and is narrowed to int.
    return (int) userLimit.get();
  }

  /**
   * Resets the user limit.
   * 
   * @param engine
   *          is the engine.
   * @throws NullPointerException
   *           if engine is null.
   * @throws IllegalStateException
   *           if engine is invalid.
   */
  public final static void resetUserLimit(final Engine engine) throws NullPointerException, IllegalStateException {
    if (engine == null) {
      throw new NullPointerException("invalid engine: null is not allowed");
    }

    // Pointer.NULL as the value restores the default limit instead of storing one.
    Library.setTypeProperty(engine.getNativeReference(), VO_ANALYZER_T.VO_AnalyzerElement.getValue(),
            VO_ANALYZER_ELEMENT_TPROP.VO_USER_ANALYZER_ELEMENT_LIMIT.getValue(), Pointer.NULL);
  }

  /**
   * Sets the user limit of the element.
   * 
   * @param engine
   *          is the engine.
   * @param limit
   *          is the limit value.
   * @throws NullPointerException
   *           if engine is null.
   * @throws IllegalArgumentException
   *           if limit value is negative.
   * @throws IllegalStateException
   *           if engine is invalid.
   */
  public final static void setUserLimit(final Engine engine, final int limit) throws NullPointerException,
          IllegalStateException, IllegalArgumentException {
    if (engine == null) {
      throw new NullPointerException("invalid engine: null is not allowed");
    }

    // Negative values are refused because the limit goes into an unsigned 32-bit holder. Zero is
    // accepted.
    if (limit < 0) {
      throw new IllegalArgumentException("invalid limit: must be >= 0");
    }

    final UInt32 userLimit = new UInt32();
    userLimit.set(limit);

    // The limit applies engine-wide to every AnalyzerElement subtype.
    Library.setTypeProperty(engine.getNativeReference(), VO_ANALYZER_T.VO_AnalyzerElement.getValue(),
            VO_ANALYZER_ELEMENT_TPROP.VO_USER_ANALYZER_ELEMENT_LIMIT.getValue(), new Pointer(userLimit));
  }
}
