package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IAttachTarget;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.engine.OutOfMemoryException;
import com.zensatro.myscript.internal.analyzer.IAnalyzerDocumentProcessorInvoker;
import com.zensatro.myscript.internal.analyzer.ServiceInitializer;
import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_PROP;
import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_T;
import com.zensatro.myscript.internal.engine.IAttachTargetInvoker;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.Pointer;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;
import com.zensatro.myscript.internal.engine.UInt32;

/**
 * This class is the entry class of the analyzer. It allows to initialize and
 * release resources needed by the rest of the analyzer objects.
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
public final class Analyzer extends EngineObject implements IAttachTarget, IAnalyzerDocumentProcessor {

  /**
   * Invoker for attach services.
   */
  private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

  /**
   * Invoker for analyzer document processor services.
   */
  private final static IAnalyzerDocumentProcessorInvoker iAnalyzerDocumentProcessorInvoker = new IAnalyzerDocumentProcessorInvoker();

  static {
    // Runs once, when the class is first initialized, which is before create() or any instance
    // method can run. Here the two invoker fields above are built first, because static
    // initializers run in textual order.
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
  Analyzer(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException {
    // The superclass rejects a null engine and EngineObject.NULL_REFERENCE, as the javadoc above
    // states.
    super(engine, nativeReference);
  }

  /**
   * Creates an Analyzer lib instance.
   * 
   * @param engine
   *          is the engine managing the new object.
   * @return the newly created Analyzer lib instance.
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
  public final static Analyzer create(final Engine engine) throws NullPointerException, IllegalStateException,
          LimitExceededException, OutOfMemoryException {
    // Checked before engine.getNativeReference() is called, so no native object is created and the
    // caller gets a message naming the engine.
    if (engine == null) {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    // The native object is created first and its reference is handed to the constructor. The type
    // value selects the analyzer among the engine's object types.
    return new Analyzer(engine,
            Library.createObject(engine.getNativeReference(), VO_ANALYZER_T.VO_Analyzer.getValue()));
  }

  /**
   * {@inheritDoc}
   */
  public final void attach(final EngineObject object) throws IllegalStateException, NullPointerException,
          IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
    // Both attach calls go through one shared static invoker, with this analyzer as the target.
    iAttachTargetInvoker.attach(this, object);
  }

  /**
   * {@inheritDoc}
   */
  public final void detach(final EngineObject object) throws IllegalStateException, NullPointerException,
          IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
    iAttachTargetInvoker.detach(this, object);
  }

  /**
   * {@inheritDoc}
   */
  public final EngineObject getAttachedAt(final int index) throws IllegalStateException, IndexOutOfBoundsException,
          LimitExceededException {
    // The index is passed unchecked; range errors come back from the invoker as
    // IndexOutOfBoundsException.
    return iAttachTargetInvoker.getAttachedAt(this, index);
  }

  /**
   * {@inheritDoc}
   */
  public final int getAttachedCount() throws IllegalStateException {
    return iAttachTargetInvoker.getAttachedCount(this);
  }

  /**
   * Gets the processing level.
   * 
   * @return the processing level used of this analyzer.
   * @throws IllegalStateException
   *           if this object is disposed.
   */
  public final AnalyzerProcessingLevel getProcessingLevel() throws IllegalStateException {
    // The native side writes the level into this holder through the Pointer.
    final UInt32 pLevel = new UInt32();
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
            VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(), new Pointer(pLevel));

    // The enum lookup below takes the level as an int.
    final int pLevelInt = (int) pLevel.get();
    // The class is loaded on first use and cached in the static field. Two threads may both load
    // it on a first call, and they get the same Class object. Only the first entry of the returned
    // array is used.
    return (AnalyzerProcessingLevel) TypeSafeEnum.valueOf(
            analyzerProcessingLevelClass != null ? analyzerProcessingLevelClass
                    : (analyzerProcessingLevelClass = loadClass("com.zensatro.myscript.analyzer.AnalyzerProcessingLevel")),
            pLevelInt)[0];
  }

  /**
   * {@inheritDoc}
   */
  public final void process(final AnalyzerDocument document) throws IllegalStateException, InvalidObjectException,
          MissingAnalyzerKnowledgeException {
    // Passes null as the progress callback, so this overload declares no CanceledException.
    iAnalyzerDocumentProcessorInvoker.process(this, document, null);
  }

  /**
   * {@inheritDoc}
   */
  public final void process(final AnalyzerDocument document, final IProgress progress) throws IllegalStateException,
          InvalidObjectException, MissingAnalyzerKnowledgeException, CanceledException {
    iAnalyzerDocumentProcessorInvoker.process(this, document, progress);
  }

  /**
   * Resets the processing level to default value.
   * 
   * @throws IllegalStateException
   *           if the engine is invalid.
   */
  public final void resetProcessingLevel() throws IllegalStateException {
    // Pointer.NULL as the value asks the native side to restore the default level, not to store a
    // level.
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
            VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(), Pointer.NULL);
  }

  /**
   * Sets the processing level.
   * 
   * @param pLevel
   *          is the processing level to use.
   * @throws IllegalStateException
   *           if the object is disposed.
   * @throws NullPointerException
   *           if the processing level is null.
   */
  public final void setProcessingLevel(final AnalyzerProcessingLevel pLevel) throws IllegalStateException,
          NullPointerException {
    // Rejected here, before the native holder is built, so setProperty never sees a null level.
    if (pLevel == null) {
      throw new NullPointerException("invalid processing level: null is not allowed");
    }

    final UInt32 pLevelInt = new UInt32();
    pLevelInt.set(pLevel.getValue());

    Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
            VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(), new Pointer(pLevelInt));
  }

  /**
   * Lazily filled cache for getProcessingLevel(). It is package-private and not volatile.
   */
  static Class analyzerProcessingLevelClass;

  /**
   * Loads a class by its fully qualified name.
   */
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
