/*
 * Represents a planar polygon used for segment collision, storing its plane as unit normal m_vN
 * and offset m_fd so that n·p + d is the signed distance of p. SetNormal must run after the
 * vertices are added and before any test, because it fixes the plane and the horizontal slide
 * directions. TestCollision stores its result in m_ptI and m_fIDist, and GetSlidePoint reads m_ptI
 * from the last successful test.
 */
package com.dordefen.voo3d.geometry;

import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.math.VectorMath;

import java.util.ArrayList;

public class Polygon3D
{
	public static int POINT_SIDE_COINCIDE							= 0;
	public static int POINT_SIDE_FRONT								= 1;
	public static int POINT_SIDE_BACK								= 2;
	public static int RAY_NO_INTERSECTION							= 0;
	public static int RAY_VERTEX_INTERSECTION						= 1;
	public static int RAY_EDGE_INTERSECTION							= 2;
	public static int RAY_INTERIOR_INTERSECTION						= 3;

	public int m_nId												= -1;
	public ArrayList<Vertex3D> m_aVertices							= new ArrayList<Vertex3D>();
	public ArrayList<Edge3D> m_aEdges								= new ArrayList<Edge3D>();
	public ArrayList<Float> m_aEdgeDirs								= new ArrayList<Float>();
	public Vector3 m_vN												= new Vector3();
	public float m_fd												= 0.0f;

	public Vector3 m_ptI											= new Vector3();
	public float m_fIDist											= 0.0f;
	public boolean m_bCrossed										= false;

	public Vector3 m_vSlideDir										= null;
	public Vector3 m_vSlidePerpDir									= null;

	public void AddVertex(Vertex3D p_oVertex)
	{
		m_aVertices.add(p_oVertex);
	}

	public void AddEdge(Edge3D p_oEdge, float p_fEdgeDir)
	{
		m_aEdges.add(p_oEdge);
		// Only the sign is kept, and zero counts as positive.
		m_aEdgeDirs.add(p_fEdgeDir >= 0.0f ? 1.0f : -1.0f);
	}

	public void SetNormal()
	{
		SetNormal(null);
	}

	/**
	 * With null, the normal is the unit cross of v1-v0 and v2-v1, so this needs at least three
	 * vertices and their winding decides which way the normal faces.
	 */
	public void SetNormal(Vector3 p_vN)
	{
		if (p_vN == null)
		{
			Vector3 vSub01 = VectorMath.sub(m_aVertices.get(1), m_aVertices.get(0));
			Vector3 vSub12 = VectorMath.sub(m_aVertices.get(2), m_aVertices.get(1));
			m_vN = vSub01.unitCross(vSub12);
		}
		else
		{
			m_vN.copy(p_vN);
		}

		// Snap near-zero components, then make it a unit normal
		if (Math.abs(m_vN.x) < VectorMath.ZERO_TOLERANCE)
			m_vN.x = 0.0f;
		if (Math.abs(m_vN.y) < VectorMath.ZERO_TOLERANCE)
			m_vN.y = 0.0f;
		if (Math.abs(m_vN.z) < VectorMath.ZERO_TOLERANCE)
			m_vN.z = 0.0f;
		m_vN.normalize();

		Vertex3D v0 = m_aVertices.get(0);
		// d = -(n·v0), so n·p + d is zero on the plane; e.g. normal (0,1,0) through (0,2,0) gives
		// d = -2.
		m_fd = -(m_vN.x * v0.x + m_vN.y * v0.y + m_vN.z * v0.z);

		// Horizontal slide direction along the polygon, and its perpendicular in the horizontal plane
		m_vSlideDir = VectorMath.UNIT_Y.unitCross(m_vN);
		m_vSlidePerpDir = m_vSlideDir.unitCross(VectorMath.UNIT_Y);
	}

	public int TestPointSide(Vector3 pPt)
	{
		return TestPointSide(pPt, 0.0f);
	}

	/**
	 * fR moves the plane along its normal. For example, with n·p + d = 0.5 and fR 0.3, the point
	 * is FRONT, and within ZERO_TOLERANCE of fR it counts as COINCIDE.
	 */
	public int TestPointSide(Vector3 pPt, float fR)
	{
		float p = m_vN.dot(pPt) + m_fd;
		if (p > VectorMath.ZERO_TOLERANCE + fR)
			return POINT_SIDE_FRONT;
		else
		if (p < fR - VectorMath.ZERO_TOLERANCE)
			return POINT_SIDE_BACK;

		return POINT_SIDE_COINCIDE;
	}

	public boolean TestCollision(Vector3 pPa, Vector3 pPb)
	{
		return TestCollision(pPa, pPb, 0.0f);
	}

	public boolean TestCollision(Vector3 pPa, Vector3 pPb, float p_fR)
	{
		int nSidePa = TestPointSide(pPa, p_fR);
		int nSidePb = TestPointSide(pPb, p_fR);
		// A hit needs the segment to start on or in front of the offset plane and end behind it,
		// so a segment leaving through the back is ignored.
		boolean bIntersection = (nSidePa != POINT_SIDE_BACK && nSidePb == POINT_SIDE_BACK);

		if (bIntersection == false)
		{
			// Every miss sets m_ptI to null, so GetSlidePoint may only follow a true result.
			m_ptI = null;
			m_fIDist = 0.0f;
			return false;
		}
		else
		{
			Vector3 vRay = VectorMath.sub(pPb, pPa);
			// vRay becomes a unit direction, so t is a distance along the segment and fLength is
			// its length.
			float fLength = vRay.normalize();

			float t = 0.0f;
			float fDiv = m_vN.dot(vRay);
			// t is where the offset plane is crossed; e.g. pPa 1 unit in front moving straight
			// back with fR 0 gives t = 1. If the ray is parallel within tolerance, t stays 0.
			if (Math.abs(fDiv) > VectorMath.ZERO_TOLERANCE)
				t = -(m_vN.dot(pPa) + m_fd - p_fR) / fDiv;

			if (t > fLength)
			{
				// The polygon bounds are not checked here, and m_ptI refers to the caller's pPa
				// object itself.
				m_ptI = pPa;
				m_fIDist = 0.0f;
				return true;
			}

			Vector3 ptI = VectorMath.add(pPa, VectorMath.scale(vRay, t));

			int nVertex = m_aVertices.size();
			// Walks each edge, starting with the closing edge from the last vertex to the first. A
			// negative dotPerp for any edge rejects the point, while zero (on an edge) counts as
			// inside.
			for (int v0 = nVertex - 1, v1 = 0; v1 < nVertex; v0 = v1++)
			{
				Vector3 v_v0_v1 = VectorMath.sub(m_aVertices.get(v1), m_aVertices.get(v0));
				Vector3 v_v0_ptI = VectorMath.sub(ptI, m_aVertices.get(v0));
				float fCrossP = VectorMath.dotPerp(v_v0_v1, v_v0_ptI, m_vN);
				if (fCrossP < 0.0f)
				{
					m_ptI = null;
					m_fIDist = 0.0f;
					return false;
				}
			}

			// Move the collision point slightly back along the ray
			m_ptI = VectorMath.sub(ptI, VectorMath.scale(vRay, t > 0.01f ? 0.01f : t));
			// The pull-back is at most 0.01 and never more than t, so t 0.004 puts the point back
			// at pPa's position. m_fIDist keeps the unadjusted t.
			m_fIDist = t;
			return true;
		}
	}

	/**
	 * Keeps only the target's movement along the horizontal slide direction, so the height stays
	 * that of the hit point. For example, hit (0,0,0), slide (0,0,-1) and target (-0.5,0,-2) give
	 * (0,0,-2), which is then pushed 0.01 along m_vSlidePerpDir.
	 */
	public Vector3 GetSlidePoint(Vector3 p_ptP1)
	{
		float fSlideLength = VectorMath.sub(p_ptP1, m_ptI).dot(m_vSlideDir);
		Vector3 ptAux = VectorMath.add(m_ptI, VectorMath.scale(m_vSlideDir, fSlideLength));

		// Push the slide point out by 0.01 units along the horizontal perpendicular of the slide direction
		final float fPushDist = 0.01f;
		return VectorMath.add(ptAux, VectorMath.scale(m_vSlidePerpDir, fPushDist));
	}
}
