package com.dordefen.sweep;

import com.dordefen.voo3d.data.Vector3;

/**
 * Identifies a view by its dordefen, position, direction and FOV.
 */
class Node
{
	public Dordefen			m_oDordefen		= null;
	public Vector3			m_ptPos			= null;
	public Vector3			m_vDir			= null;
	public float			m_fFOV			= 0;
	public int				m_nPosition		= 0;

	public Node( Dordefen oDordefen, Vector3 ptPos, Vector3 vDir, float fFOV )
	{
		this.m_oDordefen		= oDordefen;
		this.m_ptPos		= ptPos.clone( );
		this.m_vDir			= vDir.clone( );
		this.m_fFOV			= fFOV;
	}

	/**
	 * This overloads Object.equals rather than overriding it, so collections still compare Nodes
	 * by reference. The dordefen is matched by reference and the FOV by exact float equality.
	 */
	public boolean equals( Node _oNode )
	{
		return		( this.m_oDordefen	==	_oNode.m_oDordefen )
				&&	( this.m_ptPos.equals( _oNode.m_ptPos ) )
				&&	( this.m_vDir.equals( _oNode.m_vDir ) )
				&&	( this.m_fFOV		==	_oNode.m_fFOV );
	}
	
	public boolean equals( Dordefen _oDordefen, Vector3 _ptPos, Vector3 _vDir, float _fFOV  )
	{
		return		( this.m_oDordefen	==	_oDordefen )
				&&	( this.m_ptPos.equals( _ptPos ) )
				&&	( this.m_vDir.equals( _vDir ) )
				&&	( this.m_fFOV		==	_fFOV );
	}
}
