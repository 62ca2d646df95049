/*
 * Holds the returned pixels and their size until CleanBuffer drops them; other code in the package
 * writes its package-private fields.
 */
package siso.AutoCollage;

import java.nio.ByteBuffer;

/**
 * The collage's pixels as the engine hands them back: width x height pixels in the collage's
 * pixel format, which Collage copies into its output bitmap.
 */
public class Savedbuffer
{
	ByteBuffer m_Buffer;
	int m_Width;
	int m_Height;

	public ByteBuffer GetBuffer()
	{
		return m_Buffer;
	}

	public int GetWidth()
	{
		return m_Width;
	}

	public int GetHeight()
	{
		return m_Height;
	}

	/** Lets go of the pixels; the sizes read 0 afterwards. */
	public void CleanBuffer()
	{
		m_Buffer = null;
		m_Width = 0;
		m_Height = 0;
	}
}
