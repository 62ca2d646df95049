/* Stand-in for the recognition engine's internal VO_ANALYZER_PROP constants (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_ANALYZER_PROP extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    private VO_ANALYZER_PROP() {
        super();
    }

    private VO_ANALYZER_PROP(int value) {
        super(value);
    }

    public static final VO_ANALYZER_PROP VO_ANALYZER_PROCESSING_LEVEL = new VO_ANALYZER_PROP(3200);
}
