/*
 * Keeps per-image arrays of one shared length, fixed at construction; index i in every array
 * describes the same source image.
 */
package siso.AutoCollage;

/**
 * The source images of a collage and the region each one takes in it: entry i holds the file
 * path, the region's left and top (x, y), its width and height, and the key of the buffer the
 * image was given with. QuickLoad fills it from the block after a collage file's image data.
 */
public class ImageROIInfo
{
	/** 0 for RGB_565, anything else for ARGB_8888 (see Collage.loadCollage). */
	public int pixelFormat;
	private String[] m_szFilePath;
	private int[] m_xROI;
	private int[] m_yROI;
	private int[] m_Width;
	private int[] m_Height;
	private int[] m_BufferKey;

	/**
	 * count fixes the length of all six arrays, which never grow. An index outside 0..count-1
	 * throws ArrayIndexOutOfBoundsException in every getter and setter.
	 */
	public ImageROIInfo(int count)
	{
		m_szFilePath = new String[count];
		m_xROI = new int[count];
		m_yROI = new int[count];
		m_Width = new int[count];
		m_Height = new int[count];
		m_BufferKey = new int[count];
	}

	public int getCount()
	{
		return m_szFilePath.length;
	}

	public String getImageFilePath(int index)
	{
		return m_szFilePath[index];
	}

	public void setImageFilePath(String filePath, int index)
	{
		m_szFilePath[index] = filePath;
	}

	/**
	 * x and y are the region's left and top, so its right edge is x + width: a region of 48, 0,
	 * 48, 64 covers columns 48 to 95 and rows 0 to 63.
	 */
	public int getxROI(int index)
	{
		return m_xROI[index];
	}

	public void setxROI(int x, int index)
	{
		m_xROI[index] = x;
	}

	public int getyROI(int index)
	{
		return m_yROI[index];
	}

	public void setyROI(int y, int index)
	{
		m_yROI[index] = y;
	}

	public int getWidth(int index)
	{
		return m_Width[index];
	}

	public void setWidth(int width, int index)
	{
		m_Width[index] = width;
	}

	public int getHeight(int index)
	{
		return m_Height[index];
	}

	public void setHeight(int height, int index)
	{
		m_Height[index] = height;
	}

	/** The key of the NativeBuffer the image was given with; 0 when it came as a path only. */
	public int getBufferKey(int index)
	{
		return m_BufferKey[index];
	}
}
