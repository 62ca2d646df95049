/*
 * A mutable three-float vector with the usual arithmetic, length and angle queries, and rotations
 * about Y or about any unit axis. The fields are public and most operations rewrite them, so a
 * caller that needs the old value should clone first.
 */
package com.dordefen.voo3d.data;

/**
 * A 3-D vector or point. The in-place operations (copy, reset, sub, scale, normalize, rotateY,
 * rotateAxis) change this vector; cross and unitCross return a new one and leave both inputs
 * unchanged. Angles are in radians, and rotations follow the right-hand rule.
 */
public class Vector3
{
	public float x = 0;
	public float y = 0;
	public float z = 0;

	public Vector3()
	{
	}

	public Vector3(float p_x, float p_y, float p_z)
	{
		x = p_x;
		y = p_y;
		z = p_z;
	}

	public Vector3 clone()
	{
		return new Vector3(x, y, z);
	}

	public void copy(Vector3 p_oVector)
	{
		x = p_oVector.x;
		y = p_oVector.y;
		z = p_oVector.z;
	}

	public void reset(float p_x, float p_y, float p_z)
	{
		x = p_x;
		y = p_y;
		z = p_z;
	}

	/**
	 * Exact float comparison with no tolerance.
	 */
	public boolean equals(Vector3 p_oVector)
	{
		return (x == p_oVector.x && y == p_oVector.y && z == p_oVector.z);
	}

	public void sub(Vector3 p_oVector)
	{
		x -= p_oVector.x;
		y -= p_oVector.y;
		z -= p_oVector.z;
	}

	public void scale(float p_fScale)
	{
		x *= p_fScale;
		y *= p_fScale;
		z *= p_fScale;
	}

	public float dot(Vector3 p_oVector)
	{
		return x * p_oVector.x + y * p_oVector.y + z * p_oVector.z;
	}

	public Vector3 cross(Vector3 p_oVector)
	{
		return new Vector3(
			y * p_oVector.z - z * p_oVector.y,
			z * p_oVector.x - x * p_oVector.z,
			x * p_oVector.y - y * p_oVector.x
		);
	}

	public Vector3 unitCross(Vector3 p_oVector)
	{
		Vector3 oResult = cross(p_oVector);
		oResult.normalize();
		return oResult;
	}

	public float getSquaredNorm()
	{
		return x * x + y * y + z * z;
	}

	private float getNorm()
	{
		return (float) Math.sqrt(getSquaredNorm());
	}

	/**
	 * Makes this vector unit length and returns the length it had. A zero vector stays zero.
	 */
	public float normalize()
	{
		float fNorm = getNorm();
		// The old length is returned even when it is zero, so a caller can tell that a degenerate
		// vector was left unchanged.
		if (fNorm > 0.0f)
		{
			x /= fNorm;
			y /= fNorm;
			z /= fNorm;
		}
		return fNorm;
	}

	/**
	 * Unsigned angle between this vector and p_oVector, 0 to PI.
	 */
	public float getAngle(Vector3 p_oVector)
	{
		float fNorms = getNorm() * p_oVector.getNorm();
		if (fNorms == 0.0f)
		{
			return 0.0f;
		}
		float fCos = dot(p_oVector) / fNorms;
		// Rounding can push the ratio slightly past 1 or -1, where acos returns NaN. Clamping
		// keeps parallel vectors at 0 and opposite vectors at PI.
		fCos = Math.max(-1.0f, Math.min(1.0f, fCos));
		return (float) Math.acos(fCos);
	}

	/**
	 * Signed angle, -PI to PI, of the turn about p_vAxis that takes this vector to p_vRef. So a
	 * vector made by rotateAxis(-a, p_vAxis) from p_vRef gives back a.
	 */
	public float getAngle(Vector3 p_vRef, Vector3 p_vAxis)
	{
		// Both parts carry the factor |this|*|p_vRef|, which atan2 cancels, so neither vector
		// needs unit length. For example, this (1,0,0), p_vRef (0,1,0) and axis (0,0,1) give sin 1
		// and cos 0, so the angle is PI/2.
		float fSin = cross(p_vRef).dot(p_vAxis);
		float fCos = dot(p_vRef);
		return (float) Math.atan2(fSin, fCos);
	}

	/**
	 * Rotates this vector about the world Y axis.
	 */
	public void rotateY(float p_fAngle)
	{
		float fCos = (float) Math.cos(p_fAngle);
		float fSin = (float) Math.sin(p_fAngle);
		// For PI/2, (1,0,0) becomes (0,0,-1): X turns toward -Z, which is the right-hand turn
		// about +Y. Y is left untouched.
		float fX = fCos * x + fSin * z;
		float fZ = -fSin * x + fCos * z;
		x = fX;
		z = fZ;
	}

	/**
	 * Rotates this vector about a unit axis through the origin (Rodrigues' formula).
	 */
	public void rotateAxis(float p_fAngle, Vector3 p_vAxis)
	{
		float fCos = (float) Math.cos(p_fAngle);
		float fSin = (float) Math.sin(p_fAngle);
		// These are the projection term (v·k)(1-cos) and k×v. Rotating (1,0,0) about (0,0,1) by
		// PI/2 gives fDot 0 and a cross of (0,1,0), so the result is (0,1,0).
		float fDot = dot(p_vAxis) * (1.0f - fCos);
		Vector3 vCross = p_vAxis.cross(this);

		float fX = x * fCos + vCross.x * fSin + p_vAxis.x * fDot;
		float fY = y * fCos + vCross.y * fSin + p_vAxis.y * fDot;
		float fZ = z * fCos + vCross.z * fSin + p_vAxis.z * fDot;
		x = fX;
		y = fY;
		z = fZ;
	}
}
