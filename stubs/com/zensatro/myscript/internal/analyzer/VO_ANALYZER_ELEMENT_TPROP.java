/* Stand-in for the recognition engine's internal VO_ANALYZER_ELEMENT_TPROP constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_ELEMENT_TPROP extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_ELEMENT_TPROP() {
        super();
    }

    private VO_ANALYZER_ELEMENT_TPROP(int value) {
        super(value);
    }

    public static final VO_ANALYZER_ELEMENT_TPROP VO_USER_ANALYZER_ELEMENT_COUNT = new VO_ANALYZER_ELEMENT_TPROP(3300);
    public static final VO_ANALYZER_ELEMENT_TPROP VO_USER_ANALYZER_ELEMENT_LIMIT = new VO_ANALYZER_ELEMENT_TPROP();
}
