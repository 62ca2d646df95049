/*
 * Filled by IAnalyzerUnderlineInvoker.getData with the first and last character positions of one
 * underline, as unsigned values.
 */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.Structure;

public final class voAnalyzerUnderlineData extends Structure
{

  public final UInt32 firstCharacter = new UInt32();

  public final UInt32 lastCharacter = new UInt32();

}
