/*
 * Adds per-vertex classification data to a Vector3 point, so vertices pass straight into
 * VectorMath and Triangle3D. The CLASS constants are what Triangle3D.TestPointSide returns; the
 * STATE constants are the values meant for m_nState.
 */
package com.dordefen.voo3d.geometry;

import com.dordefen.voo3d.data.Vector3;

public class Vertex3D extends Vector3
{
	/**
	 * Four slots, each starting as unclassified.
	 */
	public int m_aClass[] = { 
		LVERTEX_CLASS_UNCLASSIFIED, 
		LVERTEX_CLASS_UNCLASSIFIED,
		LVERTEX_CLASS_UNCLASSIFIED,
		LVERTEX_CLASS_UNCLASSIFIED,
	};
	
	public static int LVERTEX_CLASS_UNCLASSIFIED = -1;	
	public static int LVERTEX_CLASS_FRONT = 0;
	public static int LVERTEX_CLASS_BACK = 1;
	public static int LVERTEX_CLASS_COINCIDE = 2;
	
	public static int LVERTEX_STATE_UNDEFINED = -1;
	public static int LVERTEX_STATE_OUTSIDE = 0;
	public static int LVERTEX_STATE_INSIDE = 1;
	public static int LVERTEX_STATE_BOUNDARY = 2;
	
	public int m_nState = LVERTEX_STATE_UNDEFINED;
	
	public Vertex3D(){
		this( 0, 0, 0 );
	}
	
	public Vertex3D( float nX, float nY, float nZ ){
		super( nX, nY, nZ );
	}
	
	/**
	 * Copies coordinates only; the copy's m_aClass and m_nState start at their defaults, as in
	 * createFromVector3.
	 */
	public Vertex3D Clone(){
		return new Vertex3D( x, y, z );
	}

    public static Vertex3D createFromVector3( Vector3 v )
    {
        return new Vertex3D( v.x, v.y, v.z );
    }
}
