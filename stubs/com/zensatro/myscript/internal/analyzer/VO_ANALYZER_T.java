/* Stand-in for the recognition engine's internal VO_ANALYZER_T constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_T extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_T() {
        super();
    }

    private VO_ANALYZER_T(int value) {
        super(value);
    }

    public static final VO_ANALYZER_T VO_AnalyzerElement = new VO_ANALYZER_T(3000);
    public static final VO_ANALYZER_T VO_Analyzer = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerDocument = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerKnowledge = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerGroup = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerShape = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerTable = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerTextLine = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerLine = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerCell = new VO_ANALYZER_T();
    public static final VO_ANALYZER_T VO_AnalyzerUnderline = new VO_ANALYZER_T();
}
