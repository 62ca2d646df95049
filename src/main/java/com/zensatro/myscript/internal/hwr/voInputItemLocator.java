package com.zensatro.myscript.internal.hwr;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * A voInputItemLocator object represents the address of a particular point or segment in the engine input data.
 * Locators have three indices, that point successively to the input unit, the component within that unit, and the point inside that component.
 * @ingroup   IntegrationUtilities
 */      
public final class voInputItemLocator extends Structure
{
  /**
   * Each index is a signed 16-bit value, at most 32767.
   */
  public final Int16 unitIndex = new Int16();    /**< input unit index */
  public final Int16 componentIndex = new Int16();    /**< input unit component index */
  public final Int16 itemIndex = new Int16();    /**< input unit geometric object index */
}
