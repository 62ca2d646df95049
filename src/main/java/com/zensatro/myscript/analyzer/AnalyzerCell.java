package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.internal.analyzer.IAnalyzerCellInvoker;
import com.zensatro.myscript.internal.analyzer.voAnalyzerCellData;

/**
 * This class represents a cell element of a table element.
 * 
 * 
 */
public final class AnalyzerCell extends AnalyzerElement {
  /**
   * Invoker for analyzer cell service.
   */
  private static final IAnalyzerCellInvoker iAnalyzerCellInvoker = new IAnalyzerCellInvoker();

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
  AnalyzerCell(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException {
    super(engine, nativeReference);
  }

  /**
   * Gets the data of the cell.
   * 
   * @return a snapshot of the cell data.
   * @throws IllegalStateException
   *           if the object has been disposed.
   */
  public final AnalyzerCellData getData() throws IllegalStateException {
    // One native call fills the whole structure, so every field below comes from the same read.
    final voAnalyzerCellData data = iAnalyzerCellInvoker.getData(this);
    // Any non-zero native border flag becomes true. For example, a flag of 2 maps to
    // hasLeftBorder() == true. Row and column indices are narrowed to int.
    return new AnalyzerCellData((int) data.firstRow.get(), (int) data.lastRow.get(), (int) data.firstColumn.get(),
            (int) data.lastColumn.get(), new AnalyzerPointData(data.topLeftPoint.x.get(), data.topLeftPoint.y.get()),
            data.width.get(), data.height.get(), data.orientation.get(), data.leftBorder.get() == 0 ? false : true,
            data.topBorder.get() == 0 ? false : true, data.rightBorder.get() == 0 ? false : true, data.bottomBorder
                    .get() == 0 ? false : true);
  }
}
