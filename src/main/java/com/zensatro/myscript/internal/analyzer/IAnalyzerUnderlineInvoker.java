package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;

/**
 * Utility class for the invocation of the IAnalyzerUnderline interface 
 */
public final class IAnalyzerUnderlineInvoker
{
  
  /** Interface identifier */
  private final static int IFACE = VO_ANALYZER_I.VO_IAnalyzerUnderline.getValue();
  
  /** getData function code */
  private final static int GET_DATA = 0;
  
  /** getInkRangeCount function code */
  private final static int GET_INK_RANGE_COUNT = 1;
  
  /** getInkRangeAt function code */
  private final static int GET_INK_RANGE_AT = 2;
  
  
  /**
   * Get data function implementation
   * @param underline target underline to get underline data from
   * @return underline data
   * @throws NullPointerException if the underline parameter is null
   * @throws IllegalStateException if the engine is disposed
   * @throws InvalidOperationException if the underline is invalid or removed
   */
  public final voAnalyzerUnderlineData getData(EngineObject underline) throws NullPointerException,
                                                                               IllegalStateException,
                                                                               InvalidOperationException
  {
    // Checked before any dereference so a null target fails with this message rather than inside
    // getEngine().
    if (underline == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // Both native references come from the target itself, so the interface lookup and the call use
    // the same engine the underline belongs to.
    long engine = underline.getEngine().getNativeReference();
    long interfc = Library.getInterface(engine, underline.getNativeReference(), IFACE);
    
    // A fresh parameter list per call keeps concurrent calls from sharing marshalling state.
    GetDataParameters p = new GetDataParameters();
    p.engine.set(engine);
    p.target.set(underline.getNativeReference());
    
    // The structure is allocated here and passed by pointer; the native function fills it in
    // place, so the returned object is the one given to the call.
    voAnalyzerUnderlineData data = new voAnalyzerUnderlineData(); 
    p.data.set(data);
    
    // A false result means the engine reported a failure; getError(engine) reads that engine's
    // error so it surfaces as the documented exceptions.
    if (!Library.invokeBooleanInterfaceFunction(engine, interfc, GET_DATA, p))
      Library.getError(engine);
    
    return data;
  }


  /**
   * Get ink range count function implementation
   * @param underline target underline to get ink range count from
   * @return ink range count
   * @throws NullPointerException if the underline parameter is null
   * @throws IllegalStateException if the engine is disposed
   * @throws InvalidOperationException if the underline is invalid or removed
   */
  public final int getInkRangeCount(EngineObject underline) throws NullPointerException,
                                                                   IllegalStateException,
                                                                   InvalidOperationException
  {
    if (underline == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engine = underline.getEngine().getNativeReference();
    long interfc = Library.getInterface(engine, underline.getNativeReference(), IFACE);
    
    GetInkRangeCountParameters p = new GetInkRangeCountParameters();
    p.engine.set(engine);
    p.target.set(underline.getNativeReference());
    
    // -1 is the only failure marker; any other value, including 0 for an underline with no ink, is
    // a valid count.
    int count = Library.invokeIntInterfaceFunction(engine, interfc, GET_INK_RANGE_COUNT, p);
    if (count == -1)
      Library.getError(engine);
    
    return count;
  }
  
  
  /**
   * Get ink range at function implementation
   * @param underline target underline to get ink range from
   * @param index index of the ink range
   * @return ink range
   * @throws NullPointerException if the underline parameter is null
   * @throws IllegalStateException if the engine is disposed
   * @throws InvalidOperationException if the underline is invalid or removed
   * @throws IndexOutOfBoundsException if the index parameter is negative (< 0)
   * @throws LimitExceededException if the index parameter is out of the underline ink range count
   */
  public final voAnalyzerInkRange getInkRangeAt(EngineObject underline,
                                                int index) throws NullPointerException,
                                                                  IllegalStateException,
                                                                  InvalidOperationException,
                                                                  IndexOutOfBoundsException,
                                                                  LimitExceededException
  {
    if (underline == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // Rejected here because the index is marshalled as UInt32: -1 would reach the engine as
    // 4294967295. The upper bound is left to the engine.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    long engine = underline.getEngine().getNativeReference();
    long interfc = Library.getInterface(engine, underline.getNativeReference(), IFACE);
    
    GetInkRangeAtParameters p = new GetInkRangeAtParameters();
    p.engine.set(engine);
    p.target.set(underline.getNativeReference());
    p.index.set(index);
    
    // Filled in place by the native call, like the data structure in getData.
    voAnalyzerInkRange range = new voAnalyzerInkRange();
    p.range.set(range);
    
    if (!Library.invokeBooleanInterfaceFunction(engine, interfc, GET_INK_RANGE_AT, p))
      Library.getError(engine);
    
    return range;
  }
  
  
  /** Parameters wrappper for getInkRangeAt function */
  private final static class GetInkRangeAtParameters extends ParameterList
  {
    /**
     * Keep field order and types aligned with the native arguments: engine, target, then the
     * function-specific values.
     */
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
    final Pointer range = new Pointer();
  }
  
  
  /** Parameters wrappper for getInkRangeCount function */
  private final static class GetInkRangeCountParameters extends ParameterList
  {
    /**
     * Only engine and target are passed; the count comes back as the call's return value.
     */
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  
  /** Parameters wrappper for getData function */
  private final static class GetDataParameters extends ParameterList
  {
    /**
     * The data structure travels by pointer, not as inline fields.
     */
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer data = new Pointer();
  }

}
