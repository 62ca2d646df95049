/*
 * Type-safe enum holding the interface identifier that IUserSymbolCollectorInvoker passes to
 * Library.getInterface when resolving the collector interface.
 */
package com.zensatro.myscript.internal.usersymbols;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

public final class VO_USERSYMBOLS_I extends TypeSafeEnum {
  private VO_USERSYMBOLS_I() {
  }

  private VO_USERSYMBOLS_I(int value) {
    super(value);
  }

  private static final long serialVersionUID = 1L;

  public static final VO_USERSYMBOLS_I VO_IUserSymbolCollector = new VO_USERSYMBOLS_I(7120);

}
