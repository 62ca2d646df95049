package com.dordefen.util;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ArrayUtil
{
	/**
	 * Appends a new value to the end of the given array.
	 */
	public static <T> T[] append(T[] p_aArray, T p_oValue)
	{
		int nLen = p_aArray.length;
        // Arrays.copyOf keeps the runtime component type; the new last slot
        // stays null until set below.
        T[] aNewArray = Arrays.copyOf(p_aArray, nLen + 1);
        aNewArray[nLen] = p_oValue;
        return aNewArray;
	}

	/**
	 * Removes item at the specified index from the given array.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] remove(T[] p_aArray, int p_nIndex)
	{
		int nLen = p_aArray.length;
		// p_nIndex must be 0 to length - 1. For example, length 5 with index 2 copies two items
		// before the index and two after it.
		T[] aNewArray = (T[]) Array.newInstance(p_aArray.getClass().getComponentType(), nLen - 1);
        System.arraycopy(p_aArray, 0, aNewArray, 0, p_nIndex);
        System.arraycopy(p_aArray, p_nIndex + 1, aNewArray, p_nIndex, (nLen - p_nIndex) - 1);
        return aNewArray;
	}

	/**
	 * Removes item at the specified index from the given array.
	 */
	public static float[] remove(float[] p_aArray, int p_nIndex)
	{
		int nLen = p_aArray.length;
		float[] aNewArray = new float[nLen - 1];
        System.arraycopy(p_aArray, 0, aNewArray, 0, p_nIndex);
        System.arraycopy(p_aArray, p_nIndex + 1, aNewArray, p_nIndex, (nLen - p_nIndex) - 1);
        return aNewArray;
	}
}
