/*
 * Holds a mesh of vertices, edges that refer to those vertices, and polygons that refer to both,
 * and exchanges it with a binary stream through Read and Write. The layout is a version int, the
 * vertices, the edges as pairs of vertex indices, then each polygon's normal, vertex indices and
 * edge index/direction pairs. References are stored as list positions, so edges must come after
 * vertices and polygons after both. Transform moves vertices and normals by a matrix.
 * TestCollision takes its hit point from the first polygon in list order that reports a crossing.
 */
package com.dordefen.voo3d.geometry;

import com.dordefen.io.Input;
import com.dordefen.io.LittleEndianDataOutputStream;
import com.dordefen.io.Output;
import com.dordefen.voo3d.data.Matrix4;
import com.dordefen.voo3d.data.Vector3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Geometry3D
{
	public ArrayList<Vertex3D>		m_aVertices	= new ArrayList<Vertex3D>();
	public ArrayList<Edge3D>		m_aEdges	= new ArrayList<Edge3D>();
	public ArrayList<Polygon3D>		m_aPolygons	= new ArrayList<Polygon3D>();

	/**
	 * Appends to the existing lists rather than replacing them, so reading into a filled object
	 * adds to its contents. The buffer's byte order must match the order the data was written in.
	 */
	public void Read(ByteBuffer p_oStream)
	{
		// Skip version number
		p_oStream.getInt();

		// Read vertices
		int nVertices = p_oStream.getInt();
		for (int i = 0; i < nVertices; i++)
		{
			Vertex3D oVertex = new Vertex3D();
			Input.ReadVector3(p_oStream, oVertex);
			m_aVertices.add(oVertex);
		}

		// Read edges
		int nEdges = p_oStream.getInt();
		for (int i = 0; i < nEdges; i++)
		{
			int nVertexIndexA = p_oStream.getInt();
			int nVertexIndexB = p_oStream.getInt();
			// Endpoints are looked up among the vertices already read, and an index outside the
			// list throws IndexOutOfBoundsException.
			Edge3D oEdge = new Edge3D(m_aVertices.get(nVertexIndexA), m_aVertices.get(nVertexIndexB)); 
			m_aEdges.add(oEdge);
		}

		// Read polygons
		int nPolygons = p_oStream.getInt();
		for (int i = 0; i < nPolygons; i++)
		{
			Polygon3D oPolygon = new Polygon3D();
			// Ids follow file order, starting at 0.
			oPolygon.m_nId = i;

			Vector3 vN = new Vector3();
			Input.ReadVector3(p_oStream, vN);

			// The mesh-wide counters are reused here for each polygon's own counts, since the
			// outer loops are finished.
			nVertices = p_oStream.getInt();
			for (int j = 0; j < nVertices; j++)
			{
				int nVertexIndex = p_oStream.getInt();
				oPolygon.AddVertex(m_aVertices.get(nVertexIndex));
			}

			nEdges = p_oStream.getInt();
			for (int j = 0; j < nEdges; j++)
			{
				int nEdgeIndex = p_oStream.getInt();
				float fEdgeDir = p_oStream.getFloat();
				oPolygon.AddEdge(m_aEdges.get(nEdgeIndex), fEdgeDir);
			}

			// SetNormal reads the first vertex for the plane offset, so a polygon with no vertices
			// skips it and keeps its initial normal.
			if (nVertices > 0)
				oPolygon.SetNormal(vN);
			m_aPolygons.add(oPolygon);
		}
	}

	/**
	 * Writes the same layout Read expects. Each reference is turned back into a list position with
	 * indexOf, which is a linear search using equals, so an element that is not in the mesh lists
	 * is written as -1.
	 */
	public void Write(LittleEndianDataOutputStream p_oStream) throws IOException
	{
		// Write version number
		final int nVersion = 1;
		p_oStream.writeInt(nVersion);

		// Write vertices
		int nVertices = m_aVertices.size();
		p_oStream.writeInt(nVertices);
		for (int i = 0; i < nVertices; i++)
		{
			Output.WriteVector3(p_oStream, m_aVertices.get(i));
		}

		// Write edges
		int nEdges = m_aEdges.size();
		p_oStream.writeInt(nEdges);
		for (int i = 0; i < nEdges; i++)
		{
			Edge3D oEdge = m_aEdges.get(i);

			int nVertexIndex = m_aVertices.indexOf(oEdge.m_v0);
			p_oStream.writeInt(nVertexIndex);

			nVertexIndex = m_aVertices.indexOf(oEdge.m_v1);
			p_oStream.writeInt(nVertexIndex);
		}

		// Write polygons
		int nPolygons = m_aPolygons.size();
		p_oStream.writeInt(nPolygons);
		for (int i = 0; i < nPolygons; i++)
		{
			Polygon3D oPolygon = m_aPolygons.get(i);

			Output.WriteVector3(p_oStream, oPolygon.m_vN);

			nVertices = oPolygon.m_aVertices.size();
			p_oStream.writeInt(nVertices);
			for (int j = 0; j < nVertices; j++)
			{
				Vertex3D oVertex = oPolygon.m_aVertices.get(j);
				int nVertexIndex = m_aVertices.indexOf(oVertex);
				p_oStream.writeInt(nVertexIndex);
			}

			nEdges = oPolygon.m_aEdges.size();
			p_oStream.writeInt(nEdges);
			for (int j = 0; j < nEdges; j++)
			{
				Edge3D oEdge = oPolygon.m_aEdges.get(j);
				int nEdgeIndex = m_aEdges.indexOf(oEdge);

				// AddEdge has already reduced each stored direction to 1 or -1.
				float fEdgeDir = oPolygon.m_aEdgeDirs.get(j);
				p_oStream.writeInt(nEdgeIndex);
				p_oStream.writeFloat(fEdgeDir);
			}
		}
	}

	public void Transform(Matrix4 p_oM)
	{
		// Transform vertices
		for (int i = 0; i < m_aVertices.size(); i++)
		{
			p_oM.vectorMult(m_aVertices.get(i));
		}

		// Recalculate the normal of each polygon to reflect the new orientation
		// of the geometry
		Matrix4 oMatrix = p_oM.clone();
		// Normals are multiplied by the inverse-transpose so they stay perpendicular to the moved
		// surfaces even under non-uniform scaling.
		oMatrix.inverse();
		oMatrix.transpose();
		for (int i = 0; i < m_aPolygons.size(); i++)
		{
			Vector3 vN = m_aPolygons.get(i).m_vN;
			oMatrix.vectorMult(vN);
			// SetNormal normalises the normal in place. It also recomputes the plane offset and
			// slide directions from the moved first vertex.
			m_aPolygons.get(i).SetNormal(vN);
		}
	}

	/**
	 * Returns v1 unchanged when no polygon is hit. Otherwise it returns the pulled-back point
	 * m_ptI of the first polygon in list order that reports a crossing, which is not necessarily
	 * the nearest hit.
	 */
	public Vector3 TestCollision(Vector3 v0, Vector3 v1)
	{
		int len = m_aPolygons.size();
		for (int i = 0; i < len; i++)
		{
			Polygon3D oPolygon = m_aPolygons.get(i);
			if (oPolygon.TestCollision(v0, v1) == true)
			{
				v1 = oPolygon.m_ptI;
				break;
			}
		}

		return v1;
	}
}
