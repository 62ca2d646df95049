/* Stand-in for the recognition engine's internal VO_ANALYZER_STROKE_TYPE constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_STROKE_TYPE extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_STROKE_TYPE() {
        super();
    }

    private VO_ANALYZER_STROKE_TYPE(int value) {
        super(value);
    }

    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_UNKNOWN = new VO_ANALYZER_STROKE_TYPE(0);
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_TEXT = new VO_ANALYZER_STROKE_TYPE();
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_NON_TEXT = new VO_ANALYZER_STROKE_TYPE();
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_UNDERLINE = new VO_ANALYZER_STROKE_TYPE();
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_TABLE = new VO_ANALYZER_STROKE_TYPE();
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_SHAPE = new VO_ANALYZER_STROKE_TYPE();
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_CORRECTION = new VO_ANALYZER_STROKE_TYPE();
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_ERASED_TEXT = new VO_ANALYZER_STROKE_TYPE();
    public static final VO_ANALYZER_STROKE_TYPE VO_ANALYZER_STROKE_TYPE_COUNT = new VO_ANALYZER_STROKE_TYPE();
}
