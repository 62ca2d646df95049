/*
 * Holds plain settings whose fields the package writes and reads directly; only the pixel format
 * goes through accessors.
 */
package siso.AutoCollage;

/**
 * The settings a collage is created with: its size, pixel format, the number of input images and
 * the engine's options (blending of colliding images, face detection, random placement, use of
 * the media DB).
 */
public class SaCConfig
{
	int m_collageWidth;
	int m_collageHeight;
	int m_nImages;
	boolean m_bEnableBlending;
	boolean m_bEnableFaceDetection;
	boolean m_bRandomPlacementEnabled;
	boolean m_bMediaDBEnabled;
	private int m_pixelFormat;

	/** The ordinal of the Collage.PixelFormat set last (RGB_565 is 0). */
	public int getPixelFormat()
	{
		return m_pixelFormat;
	}

	public void setPixelFormat(Collage.PixelFormat pixelFormat)
	{
		// Stores the ordinal, so reordering Collage.PixelFormat changes the number that every
		// reader compares against.
		m_pixelFormat = pixelFormat.ordinal();
	}
}
