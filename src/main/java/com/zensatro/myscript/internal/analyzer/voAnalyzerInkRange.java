/*
 * Filled by IAnalyzerUnderlineInvoker.getInkRangeAt with a stroke value and float first and last
 * point positions.
 */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.Structure;

public final class voAnalyzerInkRange extends Structure
{

  public final Int32 stroke = new Int32();

  public final Float32 firstPoint = new Float32();

  public final Float32 lastPoint = new Float32();

}
