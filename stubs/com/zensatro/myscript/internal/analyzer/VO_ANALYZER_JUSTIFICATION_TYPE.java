/* Stand-in for the recognition engine's internal VO_ANALYZER_JUSTIFICATION_TYPE constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_JUSTIFICATION_TYPE extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_JUSTIFICATION_TYPE() {
        super();
    }

    private VO_ANALYZER_JUSTIFICATION_TYPE(int value) {
        super(value);
    }

    public static final VO_ANALYZER_JUSTIFICATION_TYPE VO_ANALYZER_JUSTIFICATION_TYPE_LEFT_ALIGN = new VO_ANALYZER_JUSTIFICATION_TYPE(0);
    public static final VO_ANALYZER_JUSTIFICATION_TYPE VO_ANALYZER_JUSTIFICATION_TYPE_CENTER = new VO_ANALYZER_JUSTIFICATION_TYPE();
}
