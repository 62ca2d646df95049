/*
 * Writes a Vector3 as twelve little-endian bytes in the order x, y, z, the layout
 * Input.ReadVector3 reads from a LITTLE_ENDIAN buffer.
 */
package com.dordefen.io;

import com.dordefen.voo3d.data.Vector3;

import java.io.IOException;

public final class Output
{
	/**
	 * Writes x, y and z as three floats; Input.ReadVector3 reads them back.
	 */
	public static void WriteVector3(LittleEndianDataOutputStream p_oStream, Vector3 p_oVector) throws IOException
	{
		p_oStream.writeFloat(p_oVector.x);
		p_oStream.writeFloat(p_oVector.y);
		p_oStream.writeFloat(p_oVector.z);
	}
}
