/*
 * Models one triangle for plane-side, segment-hit and nearest-point queries. Vertices arrive one
 * at a time through AddVertex, which builds the three edges once the third is in. SetNormal must
 * then run before TestPointSide or TestSegmentIntersection, since both read the plane kept in m_vN
 * and m_fd. The segment test and GetPointD2 leave extra results (hit point, segment parameter,
 * closest point) in public fields that each call overwrites, so read them right after the call.
 */
package com.dordefen.voo3d.geometry;

import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.math.VectorMath;

import java.util.ArrayList;

public class Triangle3D
{
	public ArrayList<Vertex3D> 			m_aVertices = null;	
	public ArrayList<Edge3D> 			m_aEdges = null;
	/**
	 * Unit plane normal and offset: a point p lies on the plane when m_vN·p + m_fd is zero. They
	 * stay null and 0 until SetNormal runs.
	 */
	public Vector3 						m_vN = null;
	public float 						m_fd = 0;
	
	/**
	 * Hit point and segment parameter t from the last TestSegmentIntersection; t is a fraction of
	 * the segment in 0..1, not a length, and a miss leaves null and 0.
	 */
	public Vector3 						m_ptI = null;
	public float 						m_fIDist = 0;
	/**
	 * Closest point found by the last GetPointD2 call.
	 */
	public Vector3						m_ptClosestPoint = null;
	
	public Triangle3D(){
		m_aVertices = new ArrayList<Vertex3D>();
		m_aEdges = new ArrayList<Edge3D>();
	}
	
	/**
	 * Vertices past the third are dropped without notice; the edges run 0→1, 1→2, 2→0, in the same
	 * winding as the vertices.
	 */
	public void AddVertex( Vertex3D v ){
		if( m_aVertices.size() < 3 ){
			m_aVertices.add( v );
			
			if( m_aVertices.size() == 3 ){
				Edge3D oEdge0 = new Edge3D( m_aVertices.get(0), m_aVertices.get(1) );
				Edge3D oEdge1 = new Edge3D( m_aVertices.get(1), m_aVertices.get(2) );
				Edge3D oEdge2 = new Edge3D( m_aVertices.get(2), m_aVertices.get(0) );
				
				m_aEdges.add( oEdge0 );
				m_aEdges.add( oEdge1 );
				m_aEdges.add( oEdge2 );
			}
		}
	}

	/**
	 * Needs all three vertices. The normal follows the right-hand rule over vertex order: for
	 * (0,0,0), (1,0,0), (0,1,0), AB×AC is (0,0,1) and m_fd is 0.
	 */
	public void SetNormal(){
		Vector3 vAB = VectorMath.sub( m_aVertices.get( 1 ), m_aVertices.get( 0 ) );
		Vector3 vAC = VectorMath.sub( m_aVertices.get( 2 ), m_aVertices.get( 0 ) );
		m_vN = vAB.cross( vAC );
		m_vN.normalize();
		
		m_fd = -((m_vN.x * m_aVertices.get( 0 ).x) + (m_vN.y * m_aVertices.get( 0 ).y) + (m_vN.z * m_aVertices.get( 0 ).z));		
	}
	
	public int TestPointSide( Vertex3D v ){
		// Because the normal is unit length, fd is the signed distance to the plane; within
		// ±ZERO_TOLERANCE the point counts as on it. With the plane above, (0,0,2) gives 2, so
		// FRONT.
		float fd = m_vN.dot( v ) + m_fd;
		if( fd > VectorMath.ZERO_TOLERANCE ){
			return Vertex3D.LVERTEX_CLASS_FRONT;
		}
		
		if( fd < -VectorMath.ZERO_TOLERANCE ){
			return Vertex3D.LVERTEX_CLASS_BACK;
		}
		
		return Vertex3D.LVERTEX_CLASS_COINCIDE;
	}
	
	public boolean TestSegmentIntersection( Vector3 pt0, Vector3 pt1 ){
		m_ptI = null;
		m_fIDist = 0;
		Vector3 vS = VectorMath.sub( pt1, pt0 );
		// Solves n·(pt0 + t·vS) + d = 0. For the plane z = 0, pt0 (0.2,0.2,1) and pt1 (0.2,0.2,-1)
		// give t = -1/-2 = 0.5 and a hit at (0.2,0.2,0).
		float fT = -(m_vN.dot( pt0 ) + m_fd) / m_vN.dot( vS );
		// A parallel segment gives NaN or an infinite fT; only hits within the segment count.
		if( !(fT >= 0 && fT <= 1) ){
			return false;
		}
		Vector3 ptI = VectorMath.add( pt0, VectorMath.scale( vS, fT ) );
		int nVertex = m_aVertices.size();
		// Starting from the last vertex makes the first edge 2→0, so all three edges are checked.
		int nPrevious = nVertex - 1;
		// the plane hit point must lie on the inner side of every edge
		for( int i = 0; i < nVertex; i++ ){
			Vector3 vSi = VectorMath.sub( m_aVertices.get( i ), m_aVertices.get( nPrevious ) );
			Vector3 vV = VectorMath.sub( ptI, m_aVertices.get( nPrevious ) );
			
			float fPerpDpt = VectorMath.dotPerp( vSi, vV, m_vN );
			// A zero value passes, so points exactly on an edge count as hits; the sign test
			// relies on the counterclockwise winding about m_vN that SetNormal gives.
			if( fPerpDpt < 0 ){
				return false;
			}
			nPrevious = i;
		}
		
		m_ptI = ptI;
		m_fIDist = fT;
		return true;
	}
	
	// Squared distance from ptP to the triangle; the closest point is kept in m_ptClosestPoint.
	// (fS, fT) are the barycentric parameters along the two edges from vertex 0.
	public float GetPointD2( Vector3 ptP ){
		Vector3 kDiff = VectorMath.sub( m_aVertices.get( 0 ), ptP );
		Vector3 kEdge0 = VectorMath.sub( m_aVertices.get( 1 ), m_aVertices.get( 0 ) );
		Vector3 kEdge1 = VectorMath.sub( m_aVertices.get( 2 ), m_aVertices.get( 0 ) );
		float fA00 = kEdge0.getSquaredNorm();
		float fA01 = kEdge0.dot( kEdge1 );
		float fA11 = kEdge1.getSquaredNorm();
		float fB0 = kDiff.dot( kEdge0 );
		float fB1 = kDiff.dot( kEdge1 );
		float fC = kDiff.getSquaredNorm();
		float fDet = Math.abs( fA00 * fA11 - fA01 * fA01 );
		// fS and fT are the unconstrained minimiser scaled by fDet; the branches below pick the
		// region of the (s,t) plane it falls in and clamp to the nearest edge or vertex.
		float fS = fA01 * fB1 - fA11 * fB0;
		float fT = fA01 * fB0 - fA00 * fB1;
		float fSqrDistance;
		
		if( fS + fT <= fDet ){
			if( fS < 0 ){
				if( fT < 0 ){
					// Minimiser lies beyond vertex 0: follow edge 0 if the distance falls in that
					// direction (fB0 < 0), otherwise edge 1.
					if( fB0 < 0 ){
						fT = 0;
						if( -fB0 >= fA00 ){
							fS = 1;
							fSqrDistance = 2 * fB0 + fA00 + fC;
						}
						else{
							// On edge 0 the minimum is at s = -fB0/fA00, where the quadratic
							// reduces to fB0·s + fC.
							fS = -fB0 / fA00;
							fSqrDistance = fB0 * fS + fC;
						}
					}
					else{
						fS = 0;
						if( fB1 >= 0 ){
							fT = 0;
							fSqrDistance = fC;
						}
						else if( -fB1 >= fA11 ){
							fT = 1;
							fSqrDistance = 2 * fB1 + fA11 + fC;
						}
						else{
							fT = -fB1 / fA11;
							fSqrDistance = fB1 * fT + fC;
						}
					}
				}
				else{
					fS = 0;
					if( fB1 >= 0 ){
						fT = 0;
						fSqrDistance = fC;
					}
					else if( -fB1 >= fA11 ){
						fT = 1;
						fSqrDistance = 2 * fB1 + fA11 + fC;
					}
					else{
						fT = -fB1 / fA11;
						fSqrDistance = fB1 * fT + fC;
					}
				}
			}
			else if( fT < 0 ){
				fT = 0;
				if( fB0 >= 0 ){
					fS = 0;
					fSqrDistance = fC;
				}
				else if( -fB0 >= fA00 ){
					fS = 1;
					fSqrDistance = 2 * fB0 + fA00 + fC;
				}
				else{
					fS = -fB0 / fA00;
					fSqrDistance = fB0 * fS + fC;
				}
			}
			else{
				// Interior case. For the triangle above and P = (0.2,0.2,1): fS = fT = 0.2, fDet =
				// 1, distance² is 1 and the closest point is (0.2,0.2,0).
				float fInvDet = 1 / fDet;
				fS *= fInvDet;
				fT *= fInvDet;
				fSqrDistance = (fA00 * fS + fA01 * fT + 2 * fB0) * fS + (fA01 * fS + fA11 * fT + 2 * fB1) * fT + fC;
			}
		}
		else if( fS < 0 ){
			// Minimiser lies past both edge 1 and the far edge: the slopes decide whether the
			// minimum sits on s + t = 1 or on s = 0.
			float fTmp0 = fA01 + fB0;
			float fTmp1 = fA11 + fB1;
			if( fTmp1 > fTmp0 ){
				float fNumer = fTmp1 - fTmp0;
				float fDenom = fA00 - 2 * fA01 + fA11;
				if( fNumer >= fDenom ){
					fS = 1;
					fT = 0;
					fSqrDistance = 2 * fB0 + fA00 + fC;
				}
				else{
					fS = fNumer / fDenom;
					fT = 1 - fS;
					fSqrDistance = (fA00 * fS + fA01 * fT + 2 * fB0) * fS + (fA01 * fS + fA11 * fT + 2 * fB1) * fT + fC;
				}
			}
			else{
				fS = 0;
				if( fTmp1 <= 0 ){
					fT = 1;
					fSqrDistance = 2 * fB1 + fA11 + fC;
				}
				else if( fB1 >= 0 ){
					fT = 0;
					fSqrDistance = fC;
				}
				else{
					fT = -fB1 / fA11;
					fSqrDistance = fB1 * fT + fC;
				}
			}
		}
		else if( fT < 0 ){
			float fTmp0 = fA01 + fB1;
			float fTmp1 = fA00 + fB0;
			if( fTmp1 > fTmp0 ){
				float fNumer = fTmp1 - fTmp0;
				float fDenom = fA00 - 2 * fA01 + fA11;
				if( fNumer >= fDenom ){
					fT = 1;
					fS = 0;
					fSqrDistance = 2 * fB1 + fA11 + fC;
				}
				else{
					fT = fNumer / fDenom;
					fS = 1 - fT;
					fSqrDistance = (fA00 * fS + fA01 * fT + 2 * fB0) * fS + (fA01 * fS + fA11 * fT + 2 * fB1) * fT + fC;
				}
			}
			else{
				fT = 0;
				if( fTmp1 <= 0 ){
					fS = 1;
					fSqrDistance = 2 * fB0 + fA00 + fC;
				}
				else if( fB0 >= 0 ){
					fS = 0;
					fSqrDistance = fC;
				}
				else{
					fS = -fB0 / fA00;
					fSqrDistance = fB0 * fS + fC;
				}
			}
		}
		else{
			// Beyond the edge from vertex 1 to vertex 2: minimise along s + t = 1, where fDenom is
			// that edge's squared length, clamping s to 0..1.
			float fNumer = fA11 + fB1 - fA01 - fB0;
			if( fNumer <= 0 ){
				fS = 0;
				fT = 1;
				fSqrDistance = 2 * fB1 + fA11 + fC;
			}
			else{
				float fDenom = fA00 - 2 * fA01 + fA11;
				if( fNumer >= fDenom ){
					fS = 1;
					fT = 0;
					fSqrDistance = 2 * fB0 + fA00 + fC;
				}
				else{
					fS = fNumer / fDenom;
					fT = 1 - fS;
					fSqrDistance = (fA00 * fS + fA01 * fT + 2 * fB0) * fS + (fA01 * fS + fA11 * fT + 2 * fB1) * fT + fC;
				}
			}
		}
		
		// Float rounding can push the expanded quadratic slightly below zero.
		if( fSqrDistance < 0 ){
			fSqrDistance = 0;
		}
		
		// Closest point = vertex 0 + fS·edge0 + fT·edge1.
		m_ptClosestPoint = VectorMath.add( VectorMath.scale( kEdge0, fS ), VectorMath.scale( kEdge1, fT ) );
		m_ptClosestPoint = VectorMath.add( m_aVertices.get( 0 ), m_ptClosestPoint );
		return fSqrDistance;
	}
}
