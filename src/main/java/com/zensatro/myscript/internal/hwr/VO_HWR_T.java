/*
 * Type identifiers for handwriting engine objects, grouped into the context, the recognizers, the
 * knowledge sources, and other archive, result, iterator and tag objects. Each constant gets its
 * value either from an explicit number or from the no-argument TypeSafeEnum constructor. Both
 * constructors are private, so these constants are the only instances.
 */
package com.zensatro.myscript.internal.hwr;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
* type identifiers
*/
public final class VO_HWR_T extends TypeSafeEnum
  {
    /** Allow java seralization to work properly with this class */
    private static final long serialVersionUID = 1L;

    /**
    * Predefined types.
    */
    public static final VO_HWR_T VO_HandwritingContext = new VO_HWR_T( 300 );

    /**
    * Basic Recognizers
    */
    public static final VO_HWR_T VO_Recognizer = new VO_HWR_T();

    public static final VO_HWR_T VO_UnstructuredInputRecognizer = new VO_HWR_T();

    public static final VO_HWR_T VO_StructuredInputRecognizer = new VO_HWR_T();

    /**
     * The value is derived from VO_StructuredInputRecognizer, so that constant must stay declared
     * above this one. Static fields initialize in text order, and a later declaration would still
     * be null here, making getValue throw.
     */
    public static final VO_HWR_T VO_DigitalTextMatcher = new VO_HWR_T(
        VO_StructuredInputRecognizer.getValue() + 3 );

    /**
    * Knowledge Sources
    */
    public static final VO_HWR_T VO_Resource = new VO_HWR_T();

    public static final VO_HWR_T VO_AlphabetKnowledge = new VO_HWR_T();

    public static final VO_HWR_T VO_CursiveAlphabetKnowledge = new VO_HWR_T();

    public static final VO_HWR_T VO_HandPrintedAlphabetKnowledge = new VO_HWR_T();

    public static final VO_HWR_T VO_IsolatedAlphabetKnowledge = new VO_HWR_T();

    public static final VO_HWR_T VO_LinguisticKnowledge = new VO_HWR_T();

    public static final VO_HWR_T VO_Vocabulary = new VO_HWR_T();

    public static final VO_HWR_T VO_LexicalUnit = new VO_HWR_T();

    public static final VO_HWR_T VO_Lexicon = new VO_HWR_T();

    /**
     * VO_Grammar is pinned to 317 explicitly instead of being left to the no-argument constructor.
     */
    public static final VO_HWR_T VO_Grammar = new VO_HWR_T( 317 );

    public static final VO_HWR_T VO_SubsetKnowledge = new VO_HWR_T();

    /**
    * Others
    */
    public static final VO_HWR_T VO_Archive = new VO_HWR_T();

    public static final VO_HWR_T VO_WordIterator = new VO_HWR_T();

    public static final VO_HWR_T VO_RecognitionResult = new VO_HWR_T();

    public static final VO_HWR_T VO_CandidateIterator = new VO_HWR_T();

    public static final VO_HWR_T VO_SegmentIterator = new VO_HWR_T();

    public static final VO_HWR_T VO_DigitalInkTagger = new VO_HWR_T();

    public static final VO_HWR_T VO_TagList = new VO_HWR_T();

    public static final VO_HWR_T VO_TagIterator = new VO_HWR_T();

    private VO_HWR_T( int value )
    {
      super( value );
    }

    /**
     * Most constants use this constructor, which leaves the value to TypeSafeEnum.
     */
    private VO_HWR_T()
    {
      super();
    }

  }
