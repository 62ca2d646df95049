/*
 * Geometry of one text line: a nested top-left point, width, height and orientation, then the
 * baseline position, the text height and a 32-bit justification type code.
 */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.Structure;

public final class voAnalyzerTextLineData extends Structure
{

  public final voAnalyzerPointData topLeftPoint = (voAnalyzerPointData) inner(new voAnalyzerPointData());

  public final Float32 width = new Float32();

  public final Float32 height = new Float32();

  public final Float32 orientation = new Float32();

  public final Float32 baselinePos = new Float32();

  public final Float32 textHeight = new Float32();

  public final Int32 justificationType = new Int32();

}
