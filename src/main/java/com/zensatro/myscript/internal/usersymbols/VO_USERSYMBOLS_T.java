package com.zensatro.myscript.internal.usersymbols;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Type-safe enum holding the type identifier under which ServiceInitializer registers the
 * user-symbol collector class with EngineObjectFactory.
 */
public final class VO_USERSYMBOLS_T extends TypeSafeEnum {
  private VO_USERSYMBOLS_T() {
  }

  private VO_USERSYMBOLS_T(int value) {
    super(value);
  }

  private static final long serialVersionUID = 1L;

  public static final VO_USERSYMBOLS_T VO_UserSymbolCollector = new VO_USERSYMBOLS_T(7100);

}
