/* Stand-in for the recognition engine's internal TypeSafeEnum (the vendor handwriting SDK, not served by any registry). */
package com.zensatro.myscript.internal.engine;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the int-valued constant classes. A constant made without a value takes the previous
 * constant of its class plus one; valueOf finds the constants of a class by value.
 */
public class TypeSafeEnum implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Map<Class<?>, Integer> lastValues = new HashMap<Class<?>, Integer>();
    private static final Map<Class<?>, List<TypeSafeEnum>> constants = new HashMap<Class<?>, List<TypeSafeEnum>>();

    private final int value;

    protected TypeSafeEnum() {
        synchronized (constants) {
            Integer last = lastValues.get(getClass());
            value = last == null ? 0 : last + 1;
            record();
        }
    }

    protected TypeSafeEnum(int value) {
        synchronized (constants) {
            this.value = value;
            record();
        }
    }

    protected TypeSafeEnum(TypeSafeEnum other) {
        this(other.getValue());
    }

    private void record() {
        lastValues.put(getClass(), value);
        List<TypeSafeEnum> list = constants.get(getClass());
        if (list == null) {
            list = new ArrayList<TypeSafeEnum>();
            constants.put(getClass(), list);
        }
        list.add(this);
    }

    public final int getValue() {
        return value;
    }

    /** The constants of the given class that carry the value, in declaration order. */
    public static TypeSafeEnum[] valueOf(Class type, int value) {
        try {
            // makes sure the constants of the class exist
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        List<TypeSafeEnum> found = new ArrayList<TypeSafeEnum>();
        synchronized (constants) {
            List<TypeSafeEnum> list = constants.get(type);
            if (list != null) {
                for (TypeSafeEnum e : list) {
                    if (e.value == value) {
                        found.add(e);
                    }
                }
            }
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("unknown value " + value + " of " + type.getName());
        }
        TypeSafeEnum[] result = (TypeSafeEnum[]) Array.newInstance(type, found.size());
        return found.toArray(result);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeSafeEnum && ((TypeSafeEnum) o).value == value
                && (o.getClass() == getClass());
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }
}
