package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_PROCESSING_LEVEL;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * <p>
 * Available values for the processing level of the Analyzer.
 * </p>
 */
public final class AnalyzerProcessingLevel extends TypeSafeEnum {
    private static final long serialVersionUID = 1L;

    /**
     * Analyzes the document to determine the type and role of stroke subsets
     * (text, non-text, underline...).
     */
    public static final AnalyzerProcessingLevel STROKE_TYPE = new AnalyzerProcessingLevel(
            VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_STROKE_TYPE);
    /** Analyzes the document to determine the text line structure. */
    public static final AnalyzerProcessingLevel TEXTLINE = new AnalyzerProcessingLevel(
            VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_TEXTLINE);
    /** Adds structured content extraction (text or shape). */
    public static final AnalyzerProcessingLevel RECOGNITION = new AnalyzerProcessingLevel(
            VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_RECOGNITION);
    /** Computes the beautified segments. */
    public static final AnalyzerProcessingLevel BEAUTIFICATION = new AnalyzerProcessingLevel(
            VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_BEAUTIFICATION);
    /**
     * ALL wraps the native ALL level. What it covers is decided by the engine, not by this class.
     */
    public static final AnalyzerProcessingLevel ALL = new AnalyzerProcessingLevel(
            VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_ALL);

    /**
     * The constructor is private, so these five constants are the only instances. Each one wraps
     * the matching native processing level.
     */
    private AnalyzerProcessingLevel(final TypeSafeEnum type) {
        super(type);
    }
}
