/*
 * Static Vector3 helpers: add, sub, scale and negate each build a new Vector3 and leave their
 * inputs untouched, so callers such as Triangle3D can chain them freely.
 */
package com.dordefen.voo3d.math;

import com.dordefen.voo3d.data.Vector3;

public final class VectorMath
{
	/**
	 * Half-width of the band that TestPointSide treats as lying on the plane.
	 */
	public static float ZERO_TOLERANCE = 1e-6f;
	
	public static Vector3 UNIT_X = new Vector3(1.0f, 0.0f, 0.0f);
	public static Vector3 UNIT_Y = new Vector3(0.0f, 1.0f, 0.0f);
	public static Vector3 UNIT_Z = new Vector3(0.0f, 0.0f, 1.0f);
	
	public static Vector3 add( Vector3 vA, Vector3 vB ){
		return new Vector3( vA.x + vB.x, vA.y + vB.y, vA.z + vB.z );
	}
	
	public static Vector3 sub( Vector3 vA, Vector3 vB ){
		return new Vector3( vA.x - vB.x, vA.y - vB.y, vA.z - vB.z );
	}
	
	public static Vector3 scale( Vector3 vA, float fScale ){
		return new Vector3( vA.x * fScale, vA.y * fScale, vA.z * fScale );
	}

	public static Vector3 negate( Vector3 vA ){
		return new Vector3( -vA.x, -vA.y, -vA.z );
	}
	
	public static float distance( Vector3 vA, Vector3 vB ){
		float dx = vA.x - vB.x;
        float dy = vA.y - vB.y;
        float dz = vA.z - vB.z;

        float l2 = dx * dx + dy * dy + dz * dz;
        return (float)Math.sqrt( l2 );
	}
	
	/**
	 * The sign of (A×B)·N tells which way B turns from A as seen from N: positive when
	 * counterclockwise. For A = (1,0,0), B = (0,1,0), N = (0,0,1) it gives 1.
	 */
	public static float dotPerp( Vector3 vA, Vector3 vB, Vector3 vN ){
		return ( vA.cross( vB ) ).dot( vN );
	}
}
