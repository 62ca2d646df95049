package com.dordefen.sweep;

import com.dordefen.voo3d.data.Matrix4;
import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.data.Vector3Pool;
import com.dordefen.voo3d.math.VectorMath;
import com.dordefen.voo3d.scenegraph.Camera3D;

/**
 * Keeps the camera's pitch (X) and yaw (Y) inside limits so the view never reaches past the
 * sweep's top, bottom, left or right edge. Limits are kept in degrees, but rotateAxis takes
 * radians.
 */
class FrustumLimiter
{
	//For camera rotation limiting:----------------------------------------------------------------
	private Vector3			m_vCamOrgDir		= null;//Original starting direction, never modify!
	private Vector3			m_vCamOrgSide		= null;//Original starting side, never modify!
	Vector3					m_vDir				= null;
	Vector3					m_vTop				= null;
	Vector3					m_vBottom			= null;
	Vector3					m_vLeft				= null;
	Vector3					m_vRight			= null;

	private float			m_fW2				= 0.0f;//Sweep width/2
	private float			m_fH2				= 0.0f;//Sweep height/2
	private float			m_fMinAngleX		= -10.0f;
	private float			m_fMaxAngleX		= 10.0f;
	private float			m_fMinAngleY		= -10.0f;
	private float			m_fMaxAngleY		= 10.0f;

	//----------------------------------------------------------------------------------------------
	
	//For calculating frustum:---------------------------------------------------------------------
	private Matrix4			m_oM				= null;
	//----------------------------------------------------------------------------------------------

	public				FrustumLimiter					( )
						{
							m_vCamOrgDir	= VectorMath.UNIT_X;
							// UNIT_Y cross UNIT_X, which is (0,0,-1) under the standard cross
							// product. Pitch always rotates about this fixed axis.
							m_vCamOrgSide	= VectorMath.UNIT_Y.cross( m_vCamOrgDir );

							m_vDir			= new Vector3( );
							m_vTop			= new Vector3( );
							m_vBottom		= new Vector3( );
							m_vLeft			= new Vector3( );
							m_vRight		= new Vector3( );

							m_oM			= new Matrix4( );
						}
	public		void	Init							( Sweep oSweep )
						{
							// Half extents. Example: a 1000 x 600 sweep gives 500 and 300, so the
							// edges lie at z = +-m_fW2 and y = +-m_fH2.
							m_fW2		= oSweep.m_nWidth	* 0.5f;
							m_fH2		= oSweep.m_nHeight	* 0.5f;
						}

	/******************************************************************************* 
	 * Method for updating frustum. Must be called upon any change in camera position or direction.
	 * 
	 *******************************************************************************/
	public		void	UpdateFrustum					( Camera3D oCamera )
						{
							// Degrees to radians. Example: a 60 degree FOV gives fFOV_V_2 = 0.5236
							// rad.
							final float tStep = 0.017453292f;

							float fFOV_V_2 = 0.5f * oCamera.getFov( ) * tStep;//half of vertical field of view

							Vector3 vDir	= Vector3Pool.getVector3( );
							Vector3 vSide	= Vector3Pool.getVector3( );

							//calc max angle, where camera does not see top:
							m_vTop.x = -oCamera.m_ptPos.x;
							// Vector from the camera to the top edge's near corner (x = 0, y =
							// +H/2, z = -W/2). It is measured against its own horizontal part vDir
							// and the horizontal perpendicular vSide.
							m_vTop.y = +m_fH2 - oCamera.m_ptPos.y;
							m_vTop.z = -m_fW2 - oCamera.m_ptPos.z;

							vDir.reset( m_vTop.x, 0.0f, m_vTop.z );
							vDir.normalize( );
							vSide.reset( +m_vTop.z, 0.0f, +-m_vTop.x );
							vSide.normalize( );

							m_fMaxAngleX = m_vTop.getAngle( vDir, vSide );

							// Usable pitch is the corner's angle less half the vertical FOV, in
							// degrees. Example: a corner at 40 degrees with a 60 degree FOV leaves
							// 10. The clamp at 0 means a camera that already sees the edge gets no
							// room instead of a negative range.
							m_fMaxAngleX = ( Math.abs( m_fMaxAngleX ) - fFOV_V_2 ) * 57.295776f;
							m_fMaxAngleX = Math.max( m_fMaxAngleX, 0 );

							//calc min angle where camera does not see bottom:
							m_vBottom.x = -oCamera.m_ptPos.x;
							m_vBottom.y = -m_fH2 - oCamera.m_ptPos.y;
							m_vBottom.z = -m_fW2 - oCamera.m_ptPos.z;

							vDir.reset( m_vBottom.x, 0.0f, m_vBottom.z );
							vDir.normalize( );
							vSide.reset( +m_vBottom.z, 0.0f, +-m_vBottom.x );
							vSide.normalize( );
							
							m_fMinAngleX = m_vBottom.getAngle( vDir, vSide );

							m_fMinAngleX = ( Math.abs( m_fMinAngleX ) - fFOV_V_2 ) * 57.295776f;
							// Negated, so the pitch range always satisfies min <= 0 <= max.
							m_fMinAngleX = -Math.max( m_fMinAngleX, 0 );
							
							// Pool vectors go back before GetFOV_H2, which takes its own. That
							// call must follow the final m_fMaxAngleX, because it reads it.
							Vector3Pool.returnVector3( vDir );
							Vector3Pool.returnVector3( vSide );

							//--------------------

							float fFOV_H_2 = GetFOV_H2( oCamera, m_fMaxAngleX );

							//calc max angle, where camera does not see right:
							m_vRight.x = -oCamera.m_ptPos.x;
							// m_vRight.y and m_vLeft.y are never assigned, so these edge points
							// stay at y = 0. Yaw is measured about world Y from the original
							// direction.
							m_vRight.z = +m_fW2 - oCamera.m_ptPos.z;
							m_fMaxAngleY = m_vRight.getAngle( m_vCamOrgDir, VectorMath.UNIT_Y );
							// Same rule as pitch, using the horizontal half FOV taken at the pitch
							// limit.
							m_fMaxAngleY = ( Math.abs( m_fMaxAngleY ) - fFOV_H_2 ) * 57.295776f;
							m_fMaxAngleY = Math.max( m_fMaxAngleY, 0 );

							//calc min angle, where camera does not see left:
							m_vLeft.x = -oCamera.m_ptPos.x;
							m_vLeft.z = -m_fW2 - oCamera.m_ptPos.z;
							m_fMinAngleY = m_vLeft.getAngle( m_vCamOrgDir, VectorMath.UNIT_Y );
							m_fMinAngleY = ( Math.abs( m_fMinAngleY ) - fFOV_H_2 ) * 57.295776f;
							m_fMinAngleY = -Math.max( m_fMinAngleY, 0 );
						}

	/******************************************************************************* 
	 * Method for getting H FOV angle at far clipping plane at height of camera.
	 * // NOTE: for internal use only!
	 *******************************************************************************/
	private		float	GetFOV_H2						( Camera3D oCamera, float fAngleX )
						{
							// Gives the half horizontal FOV as seen at the largest pitch, because
							// a tilted frustum's side edge lands at a different horizontal bearing
							// than at level view. Example: aspect 16:9 with a 60 degree FOV gives
							// atan(1.778 * tan 30) = about 45.7 degrees before the tilt.
							final float tStep = 0.017453292f;
							//half of horizontal field of view:
							float fAspectRatio	= (float)oCamera.getViewport( ).getWidth( ) / oCamera.getViewport( ).getHeight( );
							float fFOV_V_A		= 0.5f * oCamera.getFov( ) * tStep;
							float fFOV_H_A2		= (float)Math.atan( fAspectRatio * Math.tan( fFOV_V_A ) );

							float fAngOff = 0.0026179939f;//---------------------MAGIC

							// The distance to the plane x = 0 is taken as -m_ptPos.x.
							float fY	= (float)Math.tan( fFOV_V_A + fAngOff ) * -oCamera.m_ptPos.x;
							float fZ	= -(float)Math.tan( fFOV_H_A2 + fAngOff) * -oCamera.m_ptPos.x;
							Vector3 pt	= Vector3Pool.getVector3( );
							pt.reset( -oCamera.m_ptPos.x, fY, fZ );

							// m_oM is scratch shared by every call and is overwritten here. The
							// corner is tilted by the pitch limit, then flattened to y = 0 so only
							// its bearing from UNIT_X is left.
							m_oM.rotationX( -Math.abs( fAngleX ) );
							m_oM.vectorMult( pt );
							pt.y = 0.0f;
							pt.normalize( );

							float fFOV_H_B2 = pt.getAngle( VectorMath.UNIT_X );

							Vector3Pool.returnVector3( pt );

							return fFOV_H_B2;
						}

	/******************************************************************************* 
	 * Method for testing frustum (for rotation and movement).
	 * Frustum can be changed during rotation (angleX, angleY).
	 * 
	 *******************************************************************************/
	public		boolean	Test							( Camera3D oCamera, Dordefen oDordefen, float fX, float fY, float fZ, float fAngleX, float fAngleY )
						{
							boolean bHitWall = false;

							// Limits depend on position, so after a move they are recomputed
							// before clamping. Without a move, the limits from the last
							// UpdateFrustum apply.
							if( 0 != fX || 0 != fY || 0 != fZ )
							{
								//Update frustum for movement:
								oCamera.setPosition( oCamera.m_ptPos.x + fX
												   , oCamera.m_ptPos.y + fY
												   , oCamera.m_ptPos.z + fZ
												   , true );

								UpdateFrustum( oCamera );//first update frustum
							}

							//rotation test:
							float fCurAngleY = oCamera.m_vOut.getAngle( m_vCamOrgDir, VectorMath.UNIT_Y ) * 57.295776f;
							float fCurAngleX = oCamera.m_vOut.getAngle( m_vCamOrgDir, oCamera.m_vSide ) * 57.295776f;

							// Requested deltas are added to the current angles and clamped, so a
							// rotation past a limit stops exactly at it.
							float fNewAngleY = fCurAngleY + fAngleY;

							if( fNewAngleY < m_fMinAngleY )
							{
								fNewAngleY = m_fMinAngleY;
							}
							else
							if( fNewAngleY > m_fMaxAngleY )
							{
								fNewAngleY = m_fMaxAngleY;
							}

							float fNewAngleX = fCurAngleX + fAngleX;

							if( fNewAngleX < m_fMinAngleX )
							{
								fNewAngleX = m_fMinAngleX;
							}
							else
							if( fNewAngleX > m_fMaxAngleX )
							{
								fNewAngleX = m_fMaxAngleX;
							}

							// The direction is rebuilt from the original direction each time, not
							// rotated step by step. Pitch about the fixed side axis comes first,
							// then yaw about world Y. Angles are negated and converted to radians.
							m_vDir.copy( m_vCamOrgDir );
							m_vDir.rotateAxis( -fNewAngleX * 0.017453292f, m_vCamOrgSide );
							m_vDir.rotateAxis( -fNewAngleY * 0.017453292f, VectorMath.UNIT_Y );

							oCamera.setDirection( m_vDir.x, m_vDir.y, m_vDir.z, true );

							return bHitWall;
						}

	/******************************************************************************* 
	 * Method for limiting ROTATION to limits.
	 * Updates the frustum first.
	 * After this funcion is called, it is impossible to see top, bottom, left or right. 
	 * 
	 *******************************************************************************/
	public		boolean	TestLimits						( Camera3D oCamera, Dordefen oDordefen )
						{
							UpdateFrustum( oCamera );//first update frustum

							//rotation test:
							float fAngleX = oCamera.m_vOut.getAngle( m_vCamOrgDir, oCamera.m_vSide ) * 57.295776f;
							float fAngleY = oCamera.m_vOut.getAngle( m_vCamOrgDir, VectorMath.UNIT_Y ) * 57.295776f;

							//X rot:
							float fNewAngleX = fAngleX;

							if( fNewAngleX < m_fMinAngleX )
							{
								fNewAngleX = m_fMinAngleX;
							}
							else
							if( fAngleX > m_fMaxAngleX )
							{
								fNewAngleX = m_fMaxAngleX;
							}

							//Y rot:
							float fNewAngleY = fAngleY;
		
							if( fNewAngleY < m_fMinAngleY )
							{
								fNewAngleY = m_fMinAngleY;
							}
							else
							if( fNewAngleY > m_fMaxAngleY )
							{
								fNewAngleY = m_fMaxAngleY;
							}

							// setDirection is skipped when both angles already lie within the
							// limits.
							if( fNewAngleX != fAngleX || fNewAngleY != fAngleY )
							{
								m_vDir.copy( m_vCamOrgDir );
								m_vDir.rotateAxis( -fNewAngleX * 0.017453292f, m_vCamOrgSide );
								m_vDir.rotateAxis( -fNewAngleY * 0.017453292f, VectorMath.UNIT_Y );

								oCamera.setDirection( m_vDir.x, m_vDir.y, m_vDir.z, true );
							}

							return false;
						}
	//----------------------------------------------------------------------------------------------
}
