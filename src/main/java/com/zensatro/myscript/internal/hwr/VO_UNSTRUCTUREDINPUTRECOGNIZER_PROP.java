package com.zensatro.myscript.internal.hwr;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Property identifiers carry their owning type in the upper 16 bits.
 */
public final class VO_UNSTRUCTUREDINPUTRECOGNIZER_PROP extends TypeSafeEnum
  {

    /** Allow java seralization to work properly with this class */
    private static final long serialVersionUID = 1L;

    /**
    * Identifiers of Properties for VO_UnstructuredInputRecognizer
    */
    public static final VO_UNSTRUCTUREDINPUTRECOGNIZER_PROP VO_DISABLE_MULTIPLE_LINES = new VO_UNSTRUCTUREDINPUTRECOGNIZER_PROP(
        ( VO_HWR_T.VO_UnstructuredInputRecognizer.getValue() << 16 ) );

    private VO_UNSTRUCTUREDINPUTRECOGNIZER_PROP( int value )
    {
      super( value );
    }

    private VO_UNSTRUCTUREDINPUTRECOGNIZER_PROP()
    {
      super();
    }
  }
