/*
 * Bridges Java callers to a native user-symbol collector interface. Each public method checks its
 * arguments, resolves the interface handle for the target through Library.getInterface, fills a
 * private parameter list and invokes one function index on that interface. A false result is
 * reported through Library.getError. The four addStroke overloads differ only in how they read
 * coordinates: each copies the points into one interleaved Float32 array, which the native call
 * reads through two strided pointers. No state is kept between calls, and this class enforces no
 * order among prepareNewSymbol, addStroke and processNewSymbol.
 */
package com.zensatro.myscript.internal.usersymbols;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IFloatStroke;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.internal.engine.Float32;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.Structure;

public final class IUserSymbolCollectorInvoker {

  /**
   * Reads the point count and coordinates through the stroke's getters, so the stroke is sampled
   * once at call time into the native buffer.
   */
  public void addStroke(EngineObject i_target, IFloatStroke i_stroke) throws IllegalStateException,
      InvalidOperationException, NullPointerException {
    if (i_target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (i_stroke == null) {
      throw new NullPointerException("invalid stroke: null is not allowed");
    }
    long engineRef = i_target.getEngine().getNativeReference();
    long targetRef = i_target.getNativeReference();
    long iref = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    int cc = i_stroke.getPointCount();
    // Two slots per point, x at even indices and y at odd ones; for example, 3 points give 6 slots
    // laid out as x0, y0, x1, y1, x2, y2.
    Float32[] xy = Float32.newArray(cc * 2);
    for (int i = 0, k = 0; i < cc; i++) {
      xy[k++].set(i_stroke.getX(i));
      xy[k++].set(i_stroke.getY(i));
    }
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    // x begins at slot 0 and y at slot 1, and the 8-byte stride steps over one x,y pair of 4-byte
    // floats, so each pointer walks only its own coordinate.
    parameters.x.set(xy[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(xy[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(cc);
    // A false return from the native function is the failure signal, and the details are then
    // fetched through Library.getError for this engine.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iref, ADD_STROKE, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Strided overload that reads point i from i_x at i_px + i*i_strideX and from i_y at i_py +
   * i*i_strideY, so callers can pass coordinates embedded in larger arrays.
   */
  public final void addStroke(EngineObject i_target, float[] i_x, int i_px,
      int i_strideX, float[] i_y, int i_py, int i_strideY, int i_count)
      throws IllegalStateException, InvalidOperationException, NullPointerException,
      IllegalArgumentException {
    if (i_target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (i_x == null) {
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    }
    if (i_y == null) {
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    }
    if (i_count <= 0) {
      throw new IllegalArgumentException("invalid count: must be >= 0");
    }
    if (i_x.length < i_count) {
      throw new IllegalArgumentException("invalid x: not enough elements");
    }
    if (i_y.length < i_count) {
      throw new IllegalArgumentException("invalid y: not enough elements");
    }
    if (i_px < 0 || i_px >= i_x.length) {
      throw new IllegalArgumentException("invalid xOffset: out of range");
    }
    if (i_strideX < 1) {
      throw new IllegalArgumentException("invalid xStride: out of range");
    }
    // The last x index read must stay inside the array. With count 3, stride 2, offset 1 and
    // length 6, the last index is 1 + 2*2 = 5, which passes; offset 2 would reach index 6 and
    // fail.
    if (((i_count - 1) * i_strideX) + i_px >= i_x.length) {
      throw new IllegalArgumentException(
          "invalid xOffset, xStride and count combination: out of range");
    }
    if (i_py < 0 || i_py >= i_y.length) {
      throw new IllegalArgumentException("invalid yOffset: out of range");
    }
    if (i_strideY < 1) {
      throw new IllegalArgumentException("invalid yStride: out of range");
    }
    if (((i_count - 1) * i_strideY) + i_py >= i_y.length) {
      throw new IllegalArgumentException(
          "invalid yOffset, yStride and count combination: out of range");
    }

    long engineRef = i_target.getEngine().getNativeReference();
    long targetRef = i_target.getNativeReference();
    long iref = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    Float32[] xy = Float32.newArray(i_count * 2);
    for (int i = 0, j = 0; i < i_count; i++) {
      xy[j++].set(i_x[i_px]);
      xy[j++].set(i_y[i_py]);
      // The offset parameters are advanced in place as cursors; since they are parameters, the
      // caller's values are untouched.
      i_px += i_strideX;
      i_py += i_strideY;
    }
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.x.set(xy[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(xy[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(i_count);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iref, ADD_STROKE, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Contiguous overload that reads i_count consecutive values starting at i_px in i_x and at i_py
   * in i_y.
   */
  public final void addStroke(EngineObject i_target, float[] i_x, int i_px,
      float[] i_y, int i_py, int i_count) throws IllegalStateException,
      InvalidOperationException, NullPointerException, IllegalArgumentException {
    if (i_target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (i_x == null) {
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    }
    if (i_y == null) {
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    }
    if (i_count <= 0) {
      throw new IllegalArgumentException("invalid count: must be >= 0");
    }
    if (i_x.length < i_count) {
      throw new IllegalArgumentException("invalid x: not enough elements");
    }
    if (i_y.length < i_count) {
      throw new IllegalArgumentException("invalid y: not enough elements");
    }
    if (i_px < 0 || i_px >= i_x.length) {
      throw new IllegalArgumentException("invalid xOffset: out of range");
    }
    if (i_py < 0 || i_py >= i_y.length) {
      throw new IllegalArgumentException("invalid yOffset: out of range");
    }
    // Ensures the window fits. Offset 2 with count 4 over length 6 reads indices 2 to 5 and
    // passes, while count 5 would need index 6 and fails.
    if (i_px + i_count > i_x.length || i_py + i_count > i_y.length) {
      throw new IllegalArgumentException("invalid count: out of range");
    }

    long engineRef = i_target.getEngine().getNativeReference();
    long targetRef = i_target.getNativeReference();
    long iref = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    Float32[] xy = Float32.newArray(i_count * 2);
    for (int i = 0, j = 0; i < i_count; ++i) {
      xy[j++].set(i_x[i + i_px]);
      xy[j++].set(i_y[i + i_py]);
    }
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.x.set(xy[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(xy[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(i_count);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iref, ADD_STROKE, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Uses every element of both arrays, one point per index pair, which is why the two lengths must
   * match.
   */
  public final void addStroke(EngineObject i_target, float[] i_x,
      float[] i_y) throws IllegalStateException, InvalidOperationException,
      NullPointerException, IllegalArgumentException {
    if (i_target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (i_x == null) {
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    }
    if (i_y == null) {
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    }
    if (i_x.length != i_y.length) {
      throw new IllegalArgumentException(
          "invalid x and y coordinate arrays: must have the same length");
    }

    long engineRef = i_target.getEngine().getNativeReference();
    long targetRef = i_target.getNativeReference();
    long iref = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    int cc = i_x.length;
    Float32[] xy = Float32.newArray(cc * 2);
    for (int i = 0, j = 0; i < cc; i++) {
      xy[j++].set(i_x[i]);
      xy[j++].set(i_y[i]);
    }
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.x.set(xy[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(xy[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(cc);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iref, ADD_STROKE, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Invokes PREPARE_NEW_SYMBOL with only the engine and target handles; no coordinates or code
   * point are sent.
   */
  public final void prepareNewSymbol(EngineObject i_target) throws NullPointerException,
      InvalidOperationException {
    if (i_target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = i_target.getEngine().getNativeReference();
    long targetRef = i_target.getNativeReference();
    long iref = Library.getInterface(engineRef, targetRef, IFACE);
    PrepareNewSymbolParameters parameters = new PrepareNewSymbolParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iref, PREPARE_NEW_SYMBOL, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Sends the code point to PROCESS_NEW_SYMBOL. With a callback, a native progress stub is set up
   * around the call; without one, the call runs with the progress and param fields left unset.
   */
  public final void processNewSymbol(EngineObject i_target, int i_codePoint,
      IProgress i_callback /* may be null */) throws NullPointerException, IllegalStateException,
      InvalidOperationException, CanceledException {
    if (i_target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = i_target.getEngine().getNativeReference();
    long targetRef = i_target.getNativeReference();
    long iref = Library.getInterface(engineRef, targetRef, IFACE);
    ProcessNewSymbolParameters parameters = new ProcessNewSymbolParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.codePoint.set(i_codePoint);
    if (i_callback != null) {
      // The context's native address goes into param and its byte buffer goes to the stub
      // initializer, so the stub and the call refer to the same context memory.
      ProgressContext progressContext = new ProgressContext();
      long environment = progressContext.getAddress();
      parameters.progress.set(Library.voInitializeNotifyProgressFuncStub(i_callback,
          progressContext.getByteBuffer()));
      parameters.param.set(environment);
      boolean success = Library.invokeBooleanInterfaceFunction(engineRef, iref, PROCESS_NEW_SYMBOL,
          parameters);
      // The stub is finalized before the success flag is checked, so it is released whether or not
      // the call failed and before any error reporting runs.
      Library.voFinalizeNotifyProgressFuncStub(progressContext.getByteBuffer());
      if (!success) {
        Library.getError(engineRef);
      }
    } else {
      if (!Library.invokeBooleanInterfaceFunction(engineRef, iref, PROCESS_NEW_SYMBOL, parameters)) {
        Library.getError(engineRef);
      }
    }
  }

  /**
   * Interface identifier passed to Library.getInterface; the three constants below are function
   * indices within that interface.
   */
  private static final int IFACE = VO_USERSYMBOLS_I.VO_IUserSymbolCollector.getValue();
  private static final int PREPARE_NEW_SYMBOL = 0;
  private static final int ADD_STROKE = 1;
  private static final int PROCESS_NEW_SYMBOL = 2;

  /**
   * Argument list for PREPARE_NEW_SYMBOL, holding the engine and target handles.
   */
  private static final class PrepareNewSymbolParameters extends ParameterList {
    public PrepareNewSymbolParameters() {
    }

    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Argument list for ADD_STROKE: the two handles, the coordinate pointers with their byte
   * strides, and the point count.
   */
  private static final class AddStrokeParameters extends ParameterList {
    public AddStrokeParameters() {
    }

    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer x = new Pointer();
    final OpaquePointer xByteStride = new OpaquePointer();
    final Pointer y = new Pointer();
    final OpaquePointer yByteStride = new OpaquePointer();
    final UInt32 pointCount = new UInt32();
  }

  /**
   * Argument list for PROCESS_NEW_SYMBOL; progress and param are set only when a callback is
   * given.
   */
  private static final class ProcessNewSymbolParameters extends ParameterList {
    public ProcessNewSymbolParameters() {
    }

    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 codePoint = new Int32();
    final OpaquePointer progress = new OpaquePointer();
    final OpaquePointer param = new OpaquePointer();
  }

  /**
   * Memory block whose address and buffer are given to the progress stub during processNewSymbol;
   * this class never writes its fields.
   */
  private static final class ProgressContext extends Structure {
    public ProgressContext() {
    }

    final OpaquePointer environment = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer update = new OpaquePointer();
  }

}
