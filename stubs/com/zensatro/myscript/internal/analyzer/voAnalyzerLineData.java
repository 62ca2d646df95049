/* Stand-in for the recognition engine's internal voAnalyzerLineData structure (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.Structure;

/** A line of a table, from p1 to p2. */
public final class voAnalyzerLineData extends Structure {
    public final voAnalyzerPointData p1 = (voAnalyzerPointData) inner(new voAnalyzerPointData());
    public final voAnalyzerPointData p2 = (voAnalyzerPointData) inner(new voAnalyzerPointData());
}
