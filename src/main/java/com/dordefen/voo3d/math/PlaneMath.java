/*
 * Intersects an infinite line, given by origin and direction, with a plane; t has no range check,
 * so hits behind ptO are returned too.
 */
package com.dordefen.voo3d.math;

import com.dordefen.voo3d.data.Vector3;

public final class PlaneMath
{
	public static boolean lineIntersectPlane( Vector3 ptO, Vector3 vDir, Vector3 vN, float [] fCoeffs, Vector3 ptResultI ){
		boolean bResult = false;
		float fDenominator = vDir.dot( vN );
		// Line parallel to the plane: it hits only when ptO lies on the plane, and ptO is then the
		// result.
		if( Math.abs(fDenominator) < 0.000001 )
		{
			float fValTest = ptO.x * fCoeffs[0] + ptO.y * fCoeffs[1] + ptO.z * fCoeffs[2] + fCoeffs[3];
			if( Math.abs( fValTest ) < 0.000001 ){
				ptResultI.copy( ptO );
				bResult = true;
			}
		}
		else
		{
			// For coefficients (0,0,1,-1), vN (0,0,1), ptO at the origin and vDir (0,0,2): t =
			// 1/2, result (0,0,1).
			float t = - ( fCoeffs[0] * ptO.x + fCoeffs[1] * ptO.y + fCoeffs[2] * ptO.z + fCoeffs[3] );
			t = t / fDenominator;
			
			Vector3 pDir = vDir.clone();
			pDir.scale( t );
			
			ptResultI.copy( VectorMath.add( ptO, pDir ) );
			bResult = true;
		}		
		
		return bResult;
	}
	
}
