/*
 * Property identifiers for vocabulary objects. They are keyed to the VO_Vocabulary type value,
 * which is shifted into the upper 16 bits.
 */
package com.zensatro.myscript.internal.hwr;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_VOCABULARY_PROP extends TypeSafeEnum
  {

    /** Allow java seralization to work properly with this class */
    private static final long serialVersionUID = 1L;

    /**
    * Identifiers of Properties for VO_Vocabulary
    */
    public static final VO_VOCABULARY_PROP VO_FREQUENCY_SCALE = new VO_VOCABULARY_PROP(
        ( VO_HWR_T.VO_Vocabulary.getValue() << 16 ) );

    /**
     * This constant follows VO_FREQUENCY_SCALE, whose value is the type value v shifted left by
     * 16, that is v × 65536, so v = 1 gives 65536 with the low 16 bits zero. This and the later
     * properties get their values from the no-argument constructor.
     */
    public static final VO_VOCABULARY_PROP VO_RESERVED_RECOGNITION_PATHS = new VO_VOCABULARY_PROP();

    public static final VO_VOCABULARY_PROP VO_DISABLE_CASING_RULES = new VO_VOCABULARY_PROP();

    public static final VO_VOCABULARY_PROP VO_RECOGNITION_PATH_LIMIT = new VO_VOCABULARY_PROP();

    public static final VO_VOCABULARY_PROP VO_CASING_SCHEME = new VO_VOCABULARY_PROP();

    public static final VO_VOCABULARY_PROP VO_ACCENTUATION_SCHEME = new VO_VOCABULARY_PROP();

    private VO_VOCABULARY_PROP( int value )
    {
      super( value );
    }

    private VO_VOCABULARY_PROP()
    {
      super();
    }
  }
