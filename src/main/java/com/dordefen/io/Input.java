/*
 * Reads a Vector3 from a ByteBuffer as three floats, x then y then z, moving the position on by
 * twelve bytes.
 */
package com.dordefen.io;

import com.dordefen.voo3d.data.Vector3;

import java.nio.ByteBuffer;

public final class Input
{
	/**
	 * Reads x, y and z as three floats in the buffer's byte order into p_oVector.
	 */
	public static void ReadVector3(ByteBuffer p_oStream, Vector3 p_oVector)
	{
		p_oVector.x = p_oStream.getFloat();
		p_oVector.y = p_oStream.getFloat();
		p_oVector.z = p_oStream.getFloat();
	}
}
