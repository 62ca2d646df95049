package com.zensatro.myscript.internal.hwr;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * The voInputRangeElement object is used to mark up a specific sub-range in an input.
 * It defines a range of items by the locator of its first and last items.
 *
 * @see         voInputItemLocator
 * @ingroup     IntegrationUtilities
 */
public final class voInputRangeElement extends Structure
{
  /**
   * Both locators are embedded inline through inner(), first before last, matching the native
   * layout.
   */
  public final voInputItemLocator first = (voInputItemLocator) inner(new voInputItemLocator());     /**< locator of the first element of the range */
  public final voInputItemLocator last = (voInputItemLocator) inner(new voInputItemLocator());      /**< locator of the last element of the range */

  /** Creates an array of range elements */
  public static final voInputRangeElement[] newArray(int count)
  {
    // The cast holds because the array is created for voInputRangeElement.class.
    return (voInputRangeElement[]) Structure.newArray(voInputRangeElement.class, count);
  }
}
