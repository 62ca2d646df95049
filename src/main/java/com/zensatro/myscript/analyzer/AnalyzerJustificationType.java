package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_JUSTIFICATION_TYPE;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * <p>
 * Possible justification modes for a text line.
 * </p>
 */
public final class AnalyzerJustificationType extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    /** Type for left aligned justification. */
    public static final AnalyzerJustificationType LEFT_ALIGN = new AnalyzerJustificationType(
            VO_ANALYZER_JUSTIFICATION_TYPE.VO_ANALYZER_JUSTIFICATION_TYPE_LEFT_ALIGN);
    /** Type for centered justification. */
    public static final AnalyzerJustificationType CENTER = new AnalyzerJustificationType(
            VO_ANALYZER_JUSTIFICATION_TYPE.VO_ANALYZER_JUSTIFICATION_TYPE_CENTER);

    /**
     * The constructor is private, so LEFT_ALIGN and CENTER are the only instances.
     * AnalyzerTextLine.getData maps the native justification value back to one of them.
     */
    private AnalyzerJustificationType(final TypeSafeEnum type) {
        super(type);
    }
}
