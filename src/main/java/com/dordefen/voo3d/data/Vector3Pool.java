/*
 * Keeps a shared stack of reusable Vector3 objects guarded by one lock: getVector3 pops the top
 * entry and creates one when the stack is empty, returnVector3 pushes a vector back, and clear
 * drops every pooled vector.
 */
package com.dordefen.voo3d.data;

import android.annotation.TargetApi;

import java.util.Arrays;

@TargetApi(9)
public final class Vector3Pool
{
	private static Object m_oPoolLock	= new Object();
	private static Vector3[] m_aPool	= new Vector3[0];
	/**
	 * Index of the top pooled vector; -1 means the stack is empty, and each getVector3 leaves its
	 * slot null.
	 */
	private static int m_nPointer		= -1;

	public static Vector3 getVector3()
	{
		Vector3 oVector = null;

		synchronized (m_oPoolLock)
		{
			if (m_nPointer == -1)
			{
				m_aPool = Arrays.copyOf(m_aPool, m_aPool.length + 1);
				m_aPool[0] = new Vector3();
				m_nPointer++;
			}

			oVector = m_aPool[m_nPointer];
			m_aPool[m_nPointer--] = null;
		}

		return oVector;
	}

	public static void returnVector3(Vector3 p_oVector)
	{
		synchronized (m_oPoolLock)
		{
			m_aPool[++m_nPointer] = p_oVector;
		}
	}

	public static void clear()
	{
		synchronized (m_oPoolLock)
		{
			m_aPool = new Vector3[0];
			m_nPointer = -1;
		}
	}
}
