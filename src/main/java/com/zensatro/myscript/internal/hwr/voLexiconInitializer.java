package com.zensatro.myscript.internal.hwr;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * Initializer structure passed to the lexicon constructors.
 */
public final class voLexiconInitializer extends Structure
{

  /**
   * A single unsigned byte, 0 to 255.
   */
  public final UInt8 enableWordRetrieval = new UInt8();

}
