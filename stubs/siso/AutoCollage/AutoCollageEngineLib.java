/*
 * Stand-in for the native auto-collage engine (the JNI entry points of siso.AutoCollage), which
 * can't be had. It keeps the collage's region block: LoadCollageROI / LoadCollage read it from a
 * collage file into the Collage's ImageROIInfo, DumpROI appends it to a file, DoDeInit lets a
 * controller go. Laying out, decoding and drawing images is the native engine's work: those calls
 * refuse with 0, as Collage reads an engine call that did not start.
 */
package siso.AutoCollage;

import com.sec.android.app.collage.QuickLoad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class AutoCollageEngineLib
{
	private static final int SAC_RESPONSE_EVENT_DEINIT_DONE = 3;
	private static final int SAC_RESPONSE_SAVE_ROI_INFO_DONE = 14;
	private static final int SAC_RESPONSE_LOAD_ROI_INFO_DONE = 15;
	private static final String MARKER = "COLLAGE_21061981_15011982";

	private static final HashMap<Integer, AndroidApiCalls> sControllers = new HashMap<Integer, AndroidApiCalls>();
	private static int sLastID = 0;

	/** Reads the region block of filePath; returns the new controller's ID, or 0. */
	public static synchronized int LoadCollageROI(AndroidApiCalls api, String filePath)
	{
		QuickLoad quickLoad = new QuickLoad();
		if (!quickLoad.load(filePath))
			return 0;
		api.m_Collage.m_ImageROIInfo = quickLoad.GetImageRoi();
		sControllers.put(++sLastID, api);
		api.m_Collage.response(SAC_RESPONSE_LOAD_ROI_INFO_DONE);
		return sLastID;
	}

	public static int LoadCollage(AndroidApiCalls api, String filePath)
	{
		return LoadCollageROI(api, filePath);
	}

	/** Appends the controller's region block and the collage trailer to filePath. */
	public static synchronized int DumpROI(int controllerID, String filePath)
	{
		AndroidApiCalls api = sControllers.get(controllerID);
		if (api == null || api.m_Collage.m_ImageROIInfo == null)
			return 0;
		ImageROIInfo roi = api.m_Collage.m_ImageROIInfo;
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		writeInt(block, roi.getCount());
		for (int i = 0; i < roi.getCount(); i++)
		{
			byte[] name = roi.getImageFilePath(i).getBytes();
			// the name follows its length with no separator between them
			block.write(littleEndian(name.length), 0, 4);
			block.write(name, 0, name.length);
			block.write('\n');
		}
		for (int i = 0; i < roi.getCount(); i++)
		{
			writeInt(block, roi.getxROI(i));
			writeInt(block, roi.getyROI(i));
			writeInt(block, roi.getWidth(i));
			writeInt(block, roi.getHeight(i));
		}
		int blockSize = block.size();
		// trailer: block size, separator, marker
		writeInt(block, blockSize);
		block.write(MARKER.getBytes(), 0, MARKER.length());
		try
		{
			RandomAccessFile file = new RandomAccessFile(filePath, "rw");
			file.seek(file.length());
			file.write(block.toByteArray());
			file.close();
		}
		catch (IOException e)
		{
			return 0;
		}
		api.m_Collage.response(SAC_RESPONSE_SAVE_ROI_INFO_DONE);
		return 1;
	}

	public static synchronized int DoDeInit(int controllerID)
	{
		AndroidApiCalls api = sControllers.remove(controllerID);
		if (api == null)
			return 0;
		api.m_Collage.response(SAC_RESPONSE_EVENT_DEINIT_DONE);
		return 1;
	}

	public static int CreateCollage(AndroidApiCalls api, SaCConfig config, String[] inputFiles, int flags, int[] angles)
	{
		return 0;
	}

	public static int DecodeImages(int controllerID, AndroidApiCalls api)
	{
		return 0;
	}

	public static int SwapROI(int controllerID, AndroidApiCalls api, int index1, int index2)
	{
		return 0;
	}

	public static int ReplaceROI(int controllerID, AndroidApiCalls api, int indexROI, String filePath)
	{
		return 0;
	}

	public static int TranslateRoiAndRecreateCollage(int controllerID, AndroidApiCalls api, int indexROI, int x, int y)
	{
		return 0;
	}

	public static int ResizeRoiAndRecreateCollage(int controllerID, AndroidApiCalls api, int indexROI, int factor)
	{
		return 0;
	}

	private static byte[] littleEndian(int value)
	{
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	/** A little-endian int and its separator. */
	private static void writeInt(ByteArrayOutputStream out, int value)
	{
		out.write(littleEndian(value), 0, 4);
		out.write('\n');
	}
}
