/*
 * A range of input elements: a pointer to the elements and a count held in a pointer-sized field.
 */
package com.zensatro.myscript.internal.hwr;

import com.zensatro.myscript.internal.engine.Structure;

public final class voInputRange extends Structure
{

  public final Pointer elements = new Pointer();

  public final OpaquePointer count = new OpaquePointer();

}
