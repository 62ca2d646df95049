package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_STROKE_TYPE;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * <p>
 * Semantic type of stroke subset.
 * </p>
 */
public final class AnalyzerStrokeType extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    /** Stroke type not identified. */
    public static final AnalyzerStrokeType UNKNOWN = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_UNKNOWN);
    /** This stroke is part of a text line. */
    public static final AnalyzerStrokeType TEXT = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TEXT);
    /** This stroke is not part of a text line. */
    public static final AnalyzerStrokeType NON_TEXT = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_NON_TEXT);
    /** This stroke is an underline. */
    public static final AnalyzerStrokeType UNDERLINE = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_UNDERLINE);
    /** This stroke is part of a table. */
    public static final AnalyzerStrokeType TABLE = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TABLE);
    /** This stroke is part of a shape. */
    public static final AnalyzerStrokeType SHAPE = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_SHAPE);
    /** This stroke is a correction. */
    public static final AnalyzerStrokeType CORRECTION = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_CORRECTION);
    /** This stroke is part of erased text. */
    public static final AnalyzerStrokeType ERASED_TEXT = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_ERASED_TEXT);
    /** Number of stroke types. */
    public static final AnalyzerStrokeType COUNT = new AnalyzerStrokeType(
            VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_COUNT);

    /**
     * The constructor is private, so the nine constants above are the only instances. COUNT wraps
     * the native number of stroke types rather than a real classification, so a stroke is never
     * meant to carry it as its type.
     */
    private AnalyzerStrokeType(final TypeSafeEnum type) {
        super(type);
    }
}
