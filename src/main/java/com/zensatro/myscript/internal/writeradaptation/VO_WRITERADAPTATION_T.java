package com.zensatro.myscript.internal.writeradaptation;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Internal type identifiers of the writer adaptation engine objects.
 */
public final class VO_WRITERADAPTATION_T extends TypeSafeEnum {
    /**
     * Constructs the next enumerated value.
     */
    private VO_WRITERADAPTATION_T() {
        // Declaration order matters here. Per this constructor's comment, the value comes from the
        // previous constant, so reordering the constants below would change their ids.
        super();
    }

    /**
     * Private constructor
     * @param value
     *            the type safe enum value to construct
     */
    private VO_WRITERADAPTATION_T(int value) {
        // Only the first constant sets an explicit value. The others derive theirs.
        super(value);
    }

    private static final long serialVersionUID = 1L;

    /** Start value of the enumerated values */
    public static final VO_WRITERADAPTATION_T VO_WriterAdaptationCollector = new VO_WRITERADAPTATION_T(7000);
    /**
     * These ids are registered by ServiceInitializer and passed to Library.createObject. They must
     * stay stable across both.
     */
    public static final VO_WRITERADAPTATION_T VO_WriterAdaptationProfile = new VO_WRITERADAPTATION_T();
    public static final VO_WRITERADAPTATION_T VO_WriterAdaptationTrainer = new VO_WRITERADAPTATION_T();
}
