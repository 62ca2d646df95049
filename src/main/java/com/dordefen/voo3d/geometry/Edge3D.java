/*
 * Pairs two Vertex3D references as one edge; the constructor stores them exactly as given, null
 * included.
 */
package com.dordefen.voo3d.geometry;

/**
 * An edge between two vertices. The vertices are shared with the geometry, not copied, so
 * Geometry3D.Write can find them again by identity.
 */
public class Edge3D
{
	public Vertex3D m_v0 = null;
	public Vertex3D m_v1 = null;

	public Edge3D(Vertex3D p_v0, Vertex3D p_v1)
	{
		m_v0 = p_v0;
		m_v1 = p_v1;
	}
}
