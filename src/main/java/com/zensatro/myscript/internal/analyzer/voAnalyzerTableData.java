/*
 * Table size as two unsigned 32-bit counts, one for rows and one for columns.
 */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.Structure;

public final class voAnalyzerTableData extends Structure
{

  public final UInt32 rowCount = new UInt32();

  public final UInt32 columnCount = new UInt32();

}
