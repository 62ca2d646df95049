/*
 * Writes ints and floats to the wrapped stream four bytes at a time, lowest byte first. writeFloat
 * goes through writeInt with the float's IEEE bit pattern.
 */
package com.dordefen.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ints and floats low byte first, the order Geometry3D.Read expects from a ByteBuffer set
 * to LITTLE_ENDIAN.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream
{
	public LittleEndianDataOutputStream(OutputStream p_oStream)
	{
		super(p_oStream);
	}

	public void writeInt(int p_nValue) throws IOException
	{
		// For 0x01020304 the bytes written are 04, 03, 02, 01. The mask keeps only the low eight
		// bits of each shift.
		out.write(p_nValue & 0xFF);
		out.write((p_nValue >>> 8) & 0xFF);
		out.write((p_nValue >>> 16) & 0xFF);
		out.write((p_nValue >>> 24) & 0xFF);
	}

	public void writeFloat(float p_fValue) throws IOException
	{
		writeInt(Float.floatToIntBits(p_fValue));
	}
}
