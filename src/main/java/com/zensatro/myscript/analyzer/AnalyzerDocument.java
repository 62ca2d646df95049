package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.IFloatStroke;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.OutOfMemoryException;
import com.zensatro.myscript.internal.analyzer.IAnalyzerDocumentInvoker;
import com.zensatro.myscript.internal.analyzer.ServiceInitializer;
import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_T;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * This class manages a document to analyze. It can also be used to access an
 * analyzed document contents.
 * <p>
 * An example of usage of this class follows:
 * 
 * <pre>
 * import com.zensatro.myscript.analyzer.*;
 * import com.zensatro.myscript.engine.*;
 * public class AppUseAnalyzer {
 *   ...
 *   private Engine engine;
 *   public AppUseAnalyzer(Engine engine) {
 *     this.engine = engine;
 *   }
 *   public void demo() throws CanceledException, LimitExceededException,
 *       MissingAnalyzerKnowledgeException, OutOfMemoryException {
 *       Analyzer analyzer;
 *       AnalyzerDocument analyzerDocument;
 *       try {
 *           analyzer = Analyzer.create(engine);
 *
 *           // Create a document
 *           analyzerDocument = AnalyzerDocument.create(engine);
 *           
 *           // Fill it
 *           // ...
 *
 *           // Analyze it
 *           analyzer.process(analyzerDocument);
 *
 *           // Exploit the result by getting all element of the document.
 *           
 *           // Free the used resource used by the document
 *           analyzerDocument.dispose();
 *           
 *           // Free the used resource used by the analyer
 *           analyzer.dispose();
 *       } catch (InvalidObjectException e) {
 *           // invalid engine object or invalid input
 *           System.out.println(e);
 *       } catch (MissingAnalyzerKnowledgeException e) {
 *           // missing language knowledge for analysis
 *           System.out.println(e);
 *       }
 *   }
 * }
 * </pre>
 * 
 * 
 */
public final class AnalyzerDocument extends AnalyzerElement {

  static {
    // The superclass AnalyzerElement is initialized first and has already made this call. This
    // block precedes the invoker field below, so it runs before that invoker is constructed.
    ServiceInitializer.initialize();
  }

  /**
   * Invoker for analyzer document service.
   */
  private static final IAnalyzerDocumentInvoker iAnalyzerDocumentInvoker = new IAnalyzerDocumentInvoker();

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
  AnalyzerDocument(final Engine engine, final long nativeReference) throws NullPointerException,
          IllegalArgumentException {
    super(engine, nativeReference);
  }

  /**
   * Creates a new AnalyzerDocument instance.
   * 
   * @param engine
   *          is the engine managing the new object.
   * @return the newly created document content instance.
   * @throws NullPointerException
   *           if the engine is null.
   * @throws IllegalStateException
   *           if the engine is invalid.
   * @throws LimitExceededException
   *           if the limit fixed by disposing objects
   *           ({@see AnalyzerElement#setUserLimit(Engine, int)}) has been
   *           exceeded. See {@link AnalyzerElement#DEFAULT_USER_LIMIT}, for the
   *           default value of this limit.
   * @throws OutOfMemoryException
   *           if there is no memory available.
   */
  public final static AnalyzerDocument create(final Engine engine) throws NullPointerException, IllegalStateException,
          LimitExceededException, OutOfMemoryException {
    // Checked before engine.getNativeReference(), so no native document is created for a null
    // engine.
    if (engine == null) {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    // The native document is created first and its reference is handed to the constructor.
    return new AnalyzerDocument(engine,
            Library.createObject(engine.getNativeReference(), VO_ANALYZER_T.VO_AnalyzerDocument.getValue()));
  }

  /**
   * Adds a stroke.
   * 
   * @param stroke
   *          is the stroke to add.
   * @throws NullPointerException
   *           if the stroke is null.
   * @throws IllegalStateException
   *           if the engine is invalid.
   */
  public final void addStroke(final IFloatStroke stroke) throws IllegalStateException, NullPointerException {
    // The stroke's points are read through IFloatStroke.getPointCount(), getX() and getY().
    iAnalyzerDocumentInvoker.addStroke(this, stroke);
  }

  /**
   * Adds a stroke.
   * 
   * @param xs
   *          is the x coordinates sequences.
   * @param xStart
   *          is the start index within the array of x coordinates.
   * @param xIncrement
   *          is the increment to apply to find the next x coordinate.
   * @param ys
   *          is the y coordinates sequences.
   * @param yStart
   *          is the start index within the array of y coordinates.
   * @param yIncrement
   *          is the increment to apply to find the next y coordinate.
   * @param count
   *          is the number of points in the stroke.
   * @throws NullPointerException
   *           if x or y array are null.
   * @throws IllegalArgumentException
   *           if the value of either
   *           <code>xStart + xIncrement * (count - 1)</code> or
   *           <code>yStart + yIncrement * (count - 1)</code> is equal or higher
   *           than the size of the related array, that is either ys or xs.
   * @throws IllegalStateException
   *           if the engine is invalid.
   */
  public final void addStroke(final float xs[], final int xStart, final int xIncrement, final float ys[],
          final int yStart, final int yIncrement, final int count) throws NullPointerException,
          IllegalArgumentException, IllegalStateException {
    // Strided read. With xStart 0, xIncrement 2 and count 3, x comes from xs[0], xs[2] and xs[4].
    // The last index, 0 + 2 * (3 - 1) = 4, must be below xs.length. The same rule applies to ys.
    iAnalyzerDocumentInvoker.addStroke(this, xs, xStart, xIncrement, ys, yStart, yIncrement, count);
  }

  /**
   * Adds a stroke.
   * 
   * @param xs
   *          is the x coordinates sequences.
   * @param xStart
   *          is the start index within the array of x coordinates, the increment
   *          to the next index equals 1.
   * @param ys
   *          is the y coordinates sequences.
   * @param yStart
   *          is the start index within the array of y coordinates, the increment
   *          to the next index equals 1.
   * @param count
   *          is the number of points in the stroke.
   * @throws NullPointerException
   *           if x or y array are null.
   * @throws IllegalArgumentException
   *           if the value of either
   *           <code>xStart + 1 * (count - 1)</code> or
   *           <code>yStart + 1 * (count - 1)</code> is equal or higher
   *           than the size of the related array, that is either ys or xs.
   * @throws IllegalStateException
   *           if the engine is invalid.
   */
  public final void addStroke(final float xs[], final int xStart, final float ys[], final int yStart, final int count)
          throws NullPointerException, IllegalArgumentException, IllegalStateException {
    // Unit stride. With xStart 5 and count 3, x comes from xs[5], xs[6] and xs[7], so xs.length
    // must be at least 8.
    iAnalyzerDocumentInvoker.addStroke(this, xs, xStart, ys, yStart, count);
  }

  /**
   * Adds a stroke.
   * 
   * @param xs
   *          is the x coordinates sequence.
   * @param ys
   *          is the y coordinates sequence of the stroke (both have a same
   *          number of elements.
   * @throws NullPointerException
   *           if xs or ys arrays are null
   * @throws IllegalArgumentException
   *           if xs and ys don't have a same number of elements.
   * @throws IllegalStateException
   *           if the engine is invalid.
   */
  public final void addStroke(final float xs[], final float ys[]) throws NullPointerException,
          IllegalArgumentException, IllegalStateException {
    // Every element of both arrays is one point, so xs.length must equal ys.length.
    iAnalyzerDocumentInvoker.addStroke(this, xs, ys);
  }

  /**
   * Removes all content from the document.
   * 
   * @throws IllegalStateException
   *           if the engine is invalid.
   */
  public final void clear() throws IllegalStateException {
    // Removes strokes and any analysis results alike, so elements fetched earlier describe content
    // no longer in the document.
    iAnalyzerDocumentInvoker.clear(this);
  }

  /**
   * Gets the group at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getGroupCount()}.
   * @return the group requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   * @throws LimitExceededException
   *           if engine's element limit has been exceeded. See
   *           {@link AnalyzerElement#setUserLimit(Engine, int)} and
   *           {@link AnalyzerElement#DEFAULT_USER_LIMIT}.
   */
  public final AnalyzerGroup getGroupAt(final int index) throws IllegalStateException, IndexOutOfBoundsException,
          LimitExceededException {
    // Each returned element counts toward the engine-wide limit set by
    // AnalyzerElement.setUserLimit. Repeated calls without dispose() can end in
    // LimitExceededException.
    return iAnalyzerDocumentInvoker.getGroupAt(this, index);
  }

  /**
   * Gets the number of groups.
   * 
   * @return the number of groups.
   * @throws IllegalStateException
   *           if the engine is invalid.
   */
  public final int getGroupCount() throws IllegalStateException {
    return iAnalyzerDocumentInvoker.getGroupCount(this);
  }

  /**
   * Gets the shape at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getShapeCount()}.
   * @return the shape requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   * @throws LimitExceededException
   *           if engine's element limit has been exceeded. See
   *           {@link AnalyzerElement#setUserLimit(Engine, int)} and
   *           {@link AnalyzerElement#DEFAULT_USER_LIMIT}.
   */
  public final AnalyzerShape getShapeAt(final int index) throws IllegalStateException, IndexOutOfBoundsException,
          LimitExceededException {
    // Same per-engine element limit as getGroupAt.
    return iAnalyzerDocumentInvoker.getShapeAt(this, index);
  }

  /**
   * Gets the number of shapes.
   * 
   * @return the number of shapes.
   * @throws IllegalStateException
   *           if engine is invalid.
   */
  public final int getShapeCount() throws IllegalStateException {
    return iAnalyzerDocumentInvoker.getShapeCount(this);
  }

  /**
   * Gets the stroke at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getStrokeCount()}.
   * @return the stroke requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   */
  public final IFloatStroke getStrokeAt(final int index) throws IllegalStateException, IndexOutOfBoundsException {
    // interleaved coordinates: x0, y0, x1, y1, ...
    final float strokeXY[] = getStrokeXYAt(index);
    // The coordinates are fetched once above. The returned stroke only reads that array and makes
    // no further native call.
    return new IFloatStroke() {

      /**
       * {@inheritDoc}
       */
      public final int getPointCount() {
        // Two floats per point. For example, a length of 6 gives 3 points.
        return strokeXY.length / 2;
      }

      /**
       * {@inheritDoc}
       */
      public final float getX(final int index) {
        // Point i has x at 2 * i and y at 2 * i + 1; for point 2 these are indices 4 and 5. There
        // is no check beyond the array's own: an index at or above getPointCount() throws
        // ArrayIndexOutOfBoundsException.
        return strokeXY[index * 2];
      }

      /**
       * {@inheritDoc}
       */
      public final float getY(final int index) {
        return strokeXY[index * 2 + 1];
      }
    };
  }

  /**
   * Gets the confidence on stroke at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getStrokeCount()}.
   * @return the confidence on stroke requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   */
  public final float getStrokeConfidenceAt(final int index) throws IllegalStateException, IndexOutOfBoundsException {
    // Same index range as getStrokeAt.
    return iAnalyzerDocumentInvoker.getStrokeConfidenceAt(this, index);
  }

  /**
   * Gets the number of strokes.
   * 
   * @return the number of strokes.
   * @throws IllegalStateException
   *           if engine is invalid.
   */
  public final int getStrokeCount() throws IllegalStateException {
    return iAnalyzerDocumentInvoker.getStrokeCount(this);
  }

  /**
   * Gets the stroke type at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getStrokeCount()}.
   * @return the stroke type requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   */
  public final AnalyzerStrokeType getStrokeTypeAt(final int index) throws IllegalStateException,
          IndexOutOfBoundsException {
    // The native stroke type arrives as an int and is mapped to an enum instance below.
    final int strokeTypeInt = iAnalyzerDocumentInvoker.getStrokeTypeAt(this, index);
    // The class is loaded on first use and cached in the static field. Only the first entry of the
    // returned array is used.
    return (AnalyzerStrokeType) TypeSafeEnum.valueOf(analyzerStrokeTypeClass != null
            ? analyzerStrokeTypeClass : (analyzerStrokeTypeClass = loadClass("com.zensatro.myscript.analyzer.AnalyzerStrokeType")), strokeTypeInt)[0];
  }

  /**
   * Gets the x coordinates at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getStrokeCount()}.
   * @return the x coordinates requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   */
  public final float[] getStrokeXAt(final int index) throws IllegalStateException, IndexOutOfBoundsException {
    // Returns only x values. getStrokeXYAt returns both coordinates interleaved in one call.
    return iAnalyzerDocumentInvoker.getStrokeXAt(this, index);
  }

  /**
   * Gets the xy coordinates at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and {@link #getStrokeCount()}.
   * @return the xy coordinates requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   */
  public final float[] getStrokeXYAt(final int index) throws IllegalStateException, IndexOutOfBoundsException {
    // Layout is x0, y0, x1, y1, and so on; getStrokeAt relies on it.
    return iAnalyzerDocumentInvoker.getStrokeXYAt(this, index);
  }

  /**
   * Gets the y coordinates at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getStrokeCount()}.
   * @return the y coordinates requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   */
  public final float[] getStrokeYAt(final int index) throws IllegalStateException, IndexOutOfBoundsException {
    return iAnalyzerDocumentInvoker.getStrokeYAt(this, index);
  }

  /**
   * Gets the table at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getTableCount()}.
   * @return the table requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   * @throws LimitExceededException
   *           if engine's element limit has been exceeded. See
   *           {@link AnalyzerElement#setUserLimit(Engine, int)} and
   *           {@link AnalyzerElement#DEFAULT_USER_LIMIT}.
   */
  public final AnalyzerTable getTableAt(final int index) throws IllegalStateException, IndexOutOfBoundsException,
          LimitExceededException {
    // Same per-engine element limit as getGroupAt.
    return iAnalyzerDocumentInvoker.getTableAt(this, index);
  }

  /**
   * Gets the number of tables.
   * 
   * @return the number of tables.
   * @throws IllegalStateException
   *           if engine is invalid.
   */
  public final int getTableCount() throws IllegalStateException {
    return iAnalyzerDocumentInvoker.getTableCount(this);
  }

  /**
   * Gets the text line at index.
   * 
   * @param index
   *          is the index. Valid index is ranging within 0 and
   *          {@link #getTextLineCount()}.
   * @return the text line requested by index.
   * @throws IllegalStateException
   *           if engine is invalid.
   * @throws IndexOutOfBoundsException
   *           if index is invalid.
   * @throws LimitExceededException
   *           if engine's element limit has been exceeded. See
   *           {@link AnalyzerElement#setUserLimit(Engine, int)} and
   *           {@link AnalyzerElement#DEFAULT_USER_LIMIT}.
   */
  public final AnalyzerTextLine getTextLineAt(final int index) throws IllegalStateException, IndexOutOfBoundsException,
          LimitExceededException {
    // Same per-engine element limit as getGroupAt.
    return iAnalyzerDocumentInvoker.getTextLineAt(this, index);
  }

  /**
   * Gets the number of text lines.
   * 
   * @return the number of text lines.
   * @throws IllegalStateException
   *           if engine is invalid.
   */
  public final int getTextLineCount() throws IllegalStateException {
    return iAnalyzerDocumentInvoker.getTextLineCount(this);
  }

  /**
   * Sets the coordinate resolution.
   * 
   * @param resolution
   *          is the resolution value.
   * @throws IllegalStateException
   *           if this object has been disposed.
   * @throws IllegalArgumentException
   *           if resolution value is invalid.
   */
  public final void setCoordinateResolution(final float resolution) throws IllegalStateException,
          IllegalArgumentException {
    // Range checking of the resolution is left to the invoker, which reports it as
    // IllegalArgumentException.
    iAnalyzerDocumentInvoker.setCoordinateResolution(this, resolution);
  }

  /**
   * Lazily filled cache for getStrokeTypeAt(). It is package-private and not volatile.
   */
  static Class analyzerStrokeTypeClass;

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
