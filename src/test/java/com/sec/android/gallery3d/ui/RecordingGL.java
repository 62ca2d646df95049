/*
 * Provides a GL11 on which every call is only logged by its method name. Tests use it to count how
 * often the canvas generated, uploaded or drew textures without a real GL context.
 */
package com.sec.android.gallery3d.ui;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/** A GL11 that draws nothing and records the names of the calls made on it. */
public final class RecordingGL {
    public final List<String> calls = new ArrayList<String>();
    /**
     * A dynamic proxy implements all of GL11 at once; the handler must return a value matching a
     * primitive return type, since the proxy throws when null is returned for a primitive result.
     */
    public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                Class<?> t = method.getReturnType();
                // Boolean, int and float results get false or zero, while void and object results
                // get null.
                if (t == boolean.class) return false;
                if (t == int.class) return 0;
                if (t == float.class) return 0f;
                return null;
            });

    /**
     * A linear scan counting exact name matches, e.g. two draws give count("glDrawArrays") == 2.
     */
    int count(String name) {
        int n = 0;
        for (String c : calls) if (c.equals(name)) n++;
        return n;
    }
}
