/*
 * Bundles one image's pixel buffer with its size, scale, rotation flag and key. Apart from the key
 * and the read flag, the fields are package-private, set by the constructor or written directly
 * within the package.
 */
package siso.AutoCollage;

import java.nio.ByteBuffer;

/**
 * The decoded pixels of one input image handed to the engine, with the scale of the bitmap
 * against the file's own size and the key (Collage.generateBufferKey) that ties it to its ROI
 * entry. m_bIsRotated tells that the width and height already follow the image's orientation.
 */
public class NativeBuffer
{
	ByteBuffer buffer;
	int bufWidth;
	int bufHeight;
	float scaleX;
	float scaleY;
	boolean m_bIsRotated;
	/**
	 * Starts false; only setBufferReadFlag changes it.
	 */
	private boolean m_bIsRead;
	private final int m_iBufferKey;

	public NativeBuffer(ByteBuffer buffer, int width, int height, float scaleX, float scaleY, int bufferKey)
	{
		this.buffer = buffer;
		bufWidth = width;
		bufHeight = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		m_iBufferKey = bufferKey;
	}

	public int getBufferKey()
	{
		return m_iBufferKey;
	}

	/** False asks the engine to read the pixels again when the collage is rebuilt. */
	public void setBufferReadFlag(boolean isRead)
	{
		m_bIsRead = isRead;
	}
}
