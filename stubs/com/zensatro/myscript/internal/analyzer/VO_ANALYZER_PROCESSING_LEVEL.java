/* Stand-in for the recognition engine's internal VO_ANALYZER_PROCESSING_LEVEL constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_PROCESSING_LEVEL extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_PROCESSING_LEVEL() {
        super();
    }

    private VO_ANALYZER_PROCESSING_LEVEL(int value) {
        super(value);
    }

    public static final VO_ANALYZER_PROCESSING_LEVEL VO_ANALYZER_PROCESSING_LEVEL_STROKE_TYPE = new VO_ANALYZER_PROCESSING_LEVEL(0);
    public static final VO_ANALYZER_PROCESSING_LEVEL VO_ANALYZER_PROCESSING_LEVEL_TEXTLINE = new VO_ANALYZER_PROCESSING_LEVEL();
    public static final VO_ANALYZER_PROCESSING_LEVEL VO_ANALYZER_PROCESSING_LEVEL_RECOGNITION = new VO_ANALYZER_PROCESSING_LEVEL();
    public static final VO_ANALYZER_PROCESSING_LEVEL VO_ANALYZER_PROCESSING_LEVEL_BEAUTIFICATION = new VO_ANALYZER_PROCESSING_LEVEL();
    public static final VO_ANALYZER_PROCESSING_LEVEL VO_ANALYZER_PROCESSING_LEVEL_ALL = new VO_ANALYZER_PROCESSING_LEVEL();
}
