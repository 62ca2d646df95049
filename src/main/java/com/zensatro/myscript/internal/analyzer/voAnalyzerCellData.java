/*
 * Describes one table cell: the first and last rows and columns it spans, its top-left point,
 * width, height and orientation, and one signed byte for each of its four borders.
 */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.Structure;

public final class voAnalyzerCellData extends Structure
{

  public final UInt32 firstRow = new UInt32();

  public final UInt32 lastRow = new UInt32();

  public final UInt32 firstColumn = new UInt32();

  public final UInt32 lastColumn = new UInt32();

  /**
   * The point structure is nested through inner, and the result is cast back to its own type.
   */
  public final voAnalyzerPointData topLeftPoint = (voAnalyzerPointData) inner(new voAnalyzerPointData());

  public final Float32 width = new Float32();

  public final Float32 height = new Float32();

  public final Float32 orientation = new Float32();

  public final Int8 leftBorder = new Int8();

  public final Int8 topBorder = new Int8();

  public final Int8 rightBorder = new Int8();

  public final Int8 bottomBorder = new Int8();

}
