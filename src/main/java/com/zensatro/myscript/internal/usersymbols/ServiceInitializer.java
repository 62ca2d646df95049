/*
 * Registers the user-symbol collector class with EngineObjectFactory under its type identifier
 * when this class is first initialized. Calling the empty initialize method is enough to trigger
 * that registration.
 */
package com.zensatro.myscript.internal.usersymbols;

import com.zensatro.myscript.internal.engine.EngineObjectFactory;

public final class ServiceInitializer {

  static Class userSymbolCollectorClass;

  private ServiceInitializer() {
  }

  public static final void initialize() {
    // Calling this forces the static registration below to run.
  }

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original exception
   * as its cause.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  static {
    int me = VO_USERSYMBOLS_T.VO_UserSymbolCollector.getValue();
    Class c;
    if (userSymbolCollectorClass == null) {
      c = loadClass("com.zensatro.myscript.usersymbols.UserSymbolCollector");
      userSymbolCollectorClass = c;
    } else {
      c = userSymbolCollectorClass;
    }
    EngineObjectFactory.register(me, c);
  }
}
