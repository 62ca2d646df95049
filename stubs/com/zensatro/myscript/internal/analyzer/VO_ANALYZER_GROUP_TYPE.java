/* Stand-in for the recognition engine's internal VO_ANALYZER_GROUP_TYPE constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_GROUP_TYPE extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_GROUP_TYPE() {
        super();
    }

    private VO_ANALYZER_GROUP_TYPE(int value) {
        super(value);
    }

    public static final VO_ANALYZER_GROUP_TYPE VO_ANALYZER_GROUP_TYPE_PARAGRAPH = new VO_ANALYZER_GROUP_TYPE(0);
    public static final VO_ANALYZER_GROUP_TYPE VO_ANALYZER_GROUP_TYPE_LIST = new VO_ANALYZER_GROUP_TYPE();
    public static final VO_ANALYZER_GROUP_TYPE VO_ANALYZER_GROUP_TYPE_TEXT_INSIDE_GRAPHICS = new VO_ANALYZER_GROUP_TYPE();
}
