/* Stand-in for the recognition engine's internal VO_ANALYZER_I constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_I extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_I() {
        super();
    }

    private VO_ANALYZER_I(int value) {
        super(value);
    }

    public static final VO_ANALYZER_I VO_IAnalyzerDocument = new VO_ANALYZER_I(3100);
    public static final VO_ANALYZER_I VO_IAnalyzerDocumentProcessor = new VO_ANALYZER_I();
    public static final VO_ANALYZER_I VO_IAnalyzerGroup = new VO_ANALYZER_I();
    public static final VO_ANALYZER_I VO_IAnalyzerShape = new VO_ANALYZER_I();
    public static final VO_ANALYZER_I VO_IAnalyzerTable = new VO_ANALYZER_I();
    public static final VO_ANALYZER_I VO_IAnalyzerTextLine = new VO_ANALYZER_I();
    public static final VO_ANALYZER_I VO_IAnalyzerLine = new VO_ANALYZER_I();
    public static final VO_ANALYZER_I VO_IAnalyzerCell = new VO_ANALYZER_I();
    public static final VO_ANALYZER_I VO_IAnalyzerUnderline = new VO_ANALYZER_I();
}
