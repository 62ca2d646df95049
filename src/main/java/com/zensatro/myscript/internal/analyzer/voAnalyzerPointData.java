/*
 * A point as two floats, nested in the cell and text-line structures.
 */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.Structure;

public final class voAnalyzerPointData extends Structure
{

  public final Float32 x = new Float32();

  public final Float32 y = new Float32();

}
