/*
 * Holds a four-component float vector and offers copying, exact comparison, multiplication by a
 * Matrix4 and formatted text output.
 */
package com.dordefen.voo3d.data;

import java.text.DecimalFormat;

public class Vector4
{
	public float x = 0;
	public float y = 0;
	public float z = 0;
	public float w = 0;

	public Vector4()
	{
	}

	public Vector4(float p_x, float p_y, float p_z, float p_w)
	{
		x = p_x;
		y = p_y;
		z = p_z;
		w = p_w;
	}

	public Vector4 clone()
	{
		return new Vector4(x, y, z, w);
	}

	public void copy(Vector4 p_oVector)
	{
		x = p_oVector.x;
		y = p_oVector.y;
		z = p_oVector.z;
		w = p_oVector.w;
	}

	/**
	 * Compares each float with ==, so no tolerance is applied.
	 */
	public boolean equals(Vector4 p_oVector)
	{
		return (x == p_oVector.x && y == p_oVector.y && z == p_oVector.z && w == p_oVector.w);
	}

	/**
	 * Each result component is this vector dotted with one group of four matrix elements (e0..e3,
	 * e4..e7 and so on). The result is a new vector, and this one is left unchanged.
	 */
	public Vector4 multMatrix4(Matrix4 m)
	{
		return new Vector4(
			(x * m.e0) + (y * m.e1) + (z * m.e2) + (w * m.e3),
			(x * m.e4) + (y * m.e5) + (z * m.e6) + (w * m.e7),
			(x * m.e8) + (y * m.e9) + (z * m.e10) + (w * m.e11),
			(x * m.e12) + (y * m.e13) + (z * m.e14) + (w * m.e15)
		);
	}

	public String toString()
	{
		return toString(2);
	}

	/**
	 * DecimalFormat rounds to the given number of places using the default locale, e.g. decPlaces
	 * 2 shows 1.23456 as 1.23.
	 */
	public String toString(int decPlaces)
	{
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decPlaces);
		return "{" + df.format(x) + ", " + df.format(y) + ", " + df.format(z) + ", " + df.format(w) + "}";
	}
}
