package siso.AutoCollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Collage
{
	static String TAG = "COLLAGE";
	/**
	 * Static, so this request gate is shared by every Collage instance. Each constructor sets it
	 * back to true for all of them.
	 */
	private static boolean m_bAllowRequest;
	public static enum FileFormat 
	{
		JPEG, PNG, RAW
	}
	
	public static enum PixelFormat 
	{
		RGB_565, ARGB_8888
	}
	
	private String m_eLastError;
	SaCConfig m_SacConfig;
	ImageROIInfo m_ImageROIInfo;
	Savedbuffer m_CollageBuffer;
	ArrayList<NativeBuffer> m_szInputImageBuffers;
	ArrayList<String> m_szInputFileList;
	ArrayList<Integer> m_szImageID;
	ArrayList<rectpos[]> m_szFaceRectInfo;
	ArrayList<Integer> m_szOrientInfo;
	ArrayList<Boolean> m_szIsAlreadySent;
	ArrayList<Integer> m_szAngleList;
	AndroidApiCalls m_AndroidApiCalls;
	CollageResponse m_CollageResponseHandler;
	Context context;
	boolean m_WaitingOver;
	int m_nSacControllerID;
	boolean m_IsEngineError;
	Bitmap m_outputBitmap;
	int m_iBufferKey;
	
	private interface CollageResponse{
		int SAC_RESPONSE_INIT_COLLAGE_DONE = 1;
		int SAC_RESPONSE_CREATE_COLLAGE_DONE = 2;
		int SAC_RESPONSE_EVENT_DEINIT_DONE = 3;
		int SAC_RESPONSE_EVENT_READY_FOR_PREVIEW = 4;
		int SAC_RESPONSE_EVENT_PROCESSING = 5;
		int SAC_RESPONSE_GENERIC_ERROR = 6;
		int SAC_RESPONSE_INSUFFICIENT_MEMORY = 7;
		int SAC_RESPONSE_ROI_SWAPPING_DONE = 8;
		int SAC_RESPONSE_ROI_TRANSLATION_DONE = 9;
		int SAC_RESPONSE_ROI_RESIZE_DONE = 10;
		int SAC_RESPONSE_ROI_REPLACE_DONE = 11;
		int SAC_RESPONSE_ADD_IMAGE_DONE = 12;
		int SAC_RESPONSE_DELETE_IMAGE_DONE = 13;
		int SAC_RESPONSE_SAVE_ROI_INFO_DONE = 14;
		int SAC_RESPONSE_LOAD_ROI_INFO_DONE = 15;
		int SAC_RESPONSE_EDITING_OPERATION_FAILED = 16;
		int SAC_RESPONSE_LOAD_DECODED_BUFFER_DATA_DONE = 17;
		int SAC_RESPONSE_LOAD_ROI_INFO_WO_BUFFER_DONE = 18;
	    void onCollageResponse(int resp);
	    
	}
	/**
	 *
	 * <p>
	 * This constructor should be used in case when get called back from engine is treated as synchronous 
	 */
	public Collage(Context c)
	{
		
		Log.i(TAG , "jar LIB Version " + "CollageLib_WK11Y2013R01");
		context = c;
		m_SacConfig = new SaCConfig();
		m_ImageROIInfo = null;
		m_CollageBuffer = null;
		m_szInputFileList = null;
		m_WaitingOver = false;
		m_szAngleList = new ArrayList<Integer>();
		m_SacConfig.m_bEnableBlending = true;
		m_SacConfig.m_bEnableFaceDetection = true;
		m_SacConfig.m_bMediaDBEnabled = true;
		m_szInputImageBuffers = new  ArrayList<NativeBuffer>();
		m_szImageID = new ArrayList<Integer>();
		m_szFaceRectInfo = new ArrayList<rectpos[]>();
		m_szOrientInfo = new ArrayList<Integer>();
		m_szIsAlreadySent = new ArrayList<Boolean>();
		m_szInputFileList = new ArrayList<String>();
		m_AndroidApiCalls = null;
		m_CollageResponseHandler = null;
		m_IsEngineError = false;
		m_nSacControllerID = 0;
		m_iBufferKey = 0;
		m_outputBitmap = null;
		// Opens the shared request gate, including for any instance that already exists.
		m_bAllowRequest = true;
	}
	
	/**
	 *<p>
	 * This constructor should be used in case when get called back from engine is treated as world of async calls
	 * 
	 */	
	public Collage(Context c, CollageResponse cResponse)
	{
		Log.i(TAG, "jar LIB Version " + "CollageLib_WK11Y2013R01");
		context = c;
		m_SacConfig = new SaCConfig();
		m_ImageROIInfo = null;
		m_CollageBuffer = null;
		m_szInputFileList = null;
		m_WaitingOver = false;
		m_szAngleList = new ArrayList<Integer>();
		m_SacConfig.m_bEnableBlending = true;
		m_SacConfig.m_bEnableFaceDetection = true;
		m_SacConfig.m_bMediaDBEnabled = true;
		m_szInputImageBuffers = new  ArrayList<NativeBuffer>();
		m_szImageID = new ArrayList<Integer>();
		m_szFaceRectInfo = new ArrayList<rectpos[]>();
		m_szOrientInfo = new ArrayList<Integer>();
		m_szIsAlreadySent = new ArrayList<Boolean>();
		m_szInputFileList = new ArrayList<String>();
		m_AndroidApiCalls = null;
		m_CollageResponseHandler = cResponse;
		m_IsEngineError = false;
		m_nSacControllerID = 0;
		m_iBufferKey = 0;
		m_bAllowRequest = true;
	}
	
	/**
	 * <p>
	 * Private method, should not be called from outside
	 */
	private void initWaitFlag()
	{
		// Must be called before each engine call, not after it. A response that arrives while the
		// call is still running then leaves the flag set, and waitForResponse returns at once
		// instead of missing it.
		m_WaitingOver = false;
	}
	
	/**
	 * <p>
	 * Private method, This method should be used in case of Synchronous call back
	 */
	private void waitForResponse()
	{
		if(m_CollageResponseHandler == null)
		{
			Log.i(Collage.TAG , "waitForResponse start "+ m_WaitingOver);
			try 
			{
				// Polls every 10 ms with no timeout. It returns only when response() sets
				// m_WaitingOver or the thread is interrupted.
				while (m_WaitingOver == false)					
					Thread.sleep(10);
			} 
			catch (InterruptedException e) 
			{
				// Restores the interrupted status. The loop has already exited, so the caller goes
				// on with whatever m_IsEngineError currently holds.
				Thread.currentThread().interrupt(); //restore the dirty flag                   
				Log.e(Collage.TAG , "waitForResponse m_CollageBuffer exception");
			}
			// Cleared so the next synchronous call has to wait for a new response instead of
			// seeing this one.
			m_WaitingOver = false;		//reset flag
			Log.i(Collage.TAG , "waitForResponse end "+ m_WaitingOver);
		}
	}
	
	/**
	 * <p>
	 * java interface for engine to notify the completion event
	 */
	//this function is called from native code 
	public void response(int resp)
	{
		Log.i(Collage.TAG , "response from engine  "+ resp );
		if(m_CollageResponseHandler != null)
		{
			switch(resp)
			{
				case CollageResponse.SAC_RESPONSE_CREATE_COLLAGE_DONE: 
				case CollageResponse.SAC_RESPONSE_EVENT_DEINIT_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_SWAPPING_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_TRANSLATION_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_RESIZE_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_REPLACE_DONE: 
				case CollageResponse.SAC_RESPONSE_ADD_IMAGE_DONE: 
				case CollageResponse.SAC_RESPONSE_DELETE_IMAGE_DONE: 
				case CollageResponse.SAC_RESPONSE_SAVE_ROI_INFO_DONE: 
				case CollageResponse.SAC_RESPONSE_LOAD_ROI_INFO_DONE: 
				case CollageResponse.SAC_RESPONSE_LOAD_DECODED_BUFFER_DATA_DONE:
				case CollageResponse.SAC_RESPONSE_LOAD_ROI_INFO_WO_BUFFER_DONE:
					 // In async mode the output bitmap is rebuilt before the handler runs, so the
					 // handler can read getOutputBitmap() straight away.
					 m_IsEngineError = false;
					 createOutputBitmap();
					 m_CollageResponseHandler.onCollageResponse(resp);
					 break;

				case CollageResponse.SAC_RESPONSE_GENERIC_ERROR: 
				case CollageResponse.SAC_RESPONSE_EDITING_OPERATION_FAILED:
					// On error the bitmap is still rebuilt from whatever buffer exists, and the
					// handler receives the error code.
					m_IsEngineError = true;
					createOutputBitmap();
					m_CollageResponseHandler.onCollageResponse(resp);
					break;
					
				// Insufficient memory and unknown codes are only logged. They neither set
				// m_WaitingOver nor reach the handler.
				case CollageResponse.SAC_RESPONSE_INSUFFICIENT_MEMORY:
					break;	
				default:
					break;
			}
		}
		else
		{
			switch(resp)
			{
				case CollageResponse.SAC_RESPONSE_CREATE_COLLAGE_DONE: 
				case CollageResponse.SAC_RESPONSE_EVENT_DEINIT_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_SWAPPING_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_TRANSLATION_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_RESIZE_DONE: 
				case CollageResponse.SAC_RESPONSE_ROI_REPLACE_DONE: 
				case CollageResponse.SAC_RESPONSE_ADD_IMAGE_DONE: 
				case CollageResponse.SAC_RESPONSE_DELETE_IMAGE_DONE: 
				case CollageResponse.SAC_RESPONSE_SAVE_ROI_INFO_DONE: 
				case CollageResponse.SAC_RESPONSE_LOAD_ROI_INFO_DONE: 
				case CollageResponse.SAC_RESPONSE_LOAD_DECODED_BUFFER_DATA_DONE:
				case CollageResponse.SAC_RESPONSE_LOAD_ROI_INFO_WO_BUFFER_DONE: 
					 // The error state is written before m_WaitingOver, so the waiting thread
					 // reads the result of this response once the flag is set.
					 m_IsEngineError = false;
					 m_WaitingOver = true;
					 break;

				case CollageResponse.SAC_RESPONSE_GENERIC_ERROR: 
				case CollageResponse.SAC_RESPONSE_EDITING_OPERATION_FAILED:
					m_IsEngineError = true;
					m_WaitingOver = true;
					break;
					
				case CollageResponse.SAC_RESPONSE_INSUFFICIENT_MEMORY:
					break;	
				default:
					break;
			}
		}
			
	}
	
	/**
	 * <p>
	 * This function should only be called to set the properties(Width,Height,PixelFormat) before calling create collage
	 */
	public void setConfig(int width, int height, PixelFormat pix_format)
	{
		m_SacConfig.m_collageHeight = height;
		m_SacConfig.m_collageWidth = width;
		m_SacConfig.setPixelFormat(pix_format);
	}
	
	/**
	 * <p>
	 *  This method returns the width of collage for which it has been created
	 */	
	public int getCollageWidth(){
		return m_SacConfig.m_collageWidth;
	}
	
	/**
	 * <p>
	 *  This method returns the height of collage for which it has been created
	 */	
	public int getCollageHeight(){
		return m_SacConfig.m_collageHeight;
	}
	
	/**
	 * <p>
	 *  This method returns the PixelFormat of collage for which it has been created
	 */	
	public int getCollagePixelFormat(){
		return m_SacConfig.getPixelFormat();
	}
	
	/**
	 * <p>
	 *  This method is used to set the property to create random placement of images 
	 */	
	public void setRandomPlacementEnabled(boolean bRandomPlacement){
		m_SacConfig.m_bRandomPlacementEnabled = bRandomPlacement;
	}
	
	/**
	 * <p>
	 *  This method is used to set the property to blend the colliding images
	 */	
	public void setBlendingEnabled(boolean bBlendingEnabled){
		m_SacConfig.m_bEnableBlending = bBlendingEnabled;
	}
	/**
	 * <p>
	 *  This method is used to set the property to face detection in the input images passing for collage creation
	 */	
	public void setFaceDetectionEnabled(boolean bFaceDetectionEnabled){
		m_SacConfig.m_bEnableFaceDetection = bFaceDetectionEnabled;
	}
	/**
	 * <p>
	 *  This method is used to set the property of media DB to extract exif data from image and also use media DB to create collage.
	 */	
	public void setMediaDBUsageEnabled(boolean bMediaDBEnabled){
		m_SacConfig.m_bMediaDBEnabled = bMediaDBEnabled;
	}
	
	/**
	 * <p>
	 *  This method is used to get the collage bitmap which is available when create collage or load collage method successful 
	 */	
	public Bitmap getOutputBitmap(){
		return m_outputBitmap;
	}
	
	/**
	 * <p>
	 * This method is used to create a collage with the supplied input images
	 * @param inputImages - list of all the input images that will be used for collage 
	 * @return if Collage creation is failed it will return false and consider it as fatal error and start from fresh session and create new collage.
	 */
	public boolean create(ArrayList<String> inputImages)
	{
		int i;
		boolean bRet = false;
		String Error = null;
		
		if(inputImages == null )
		{
			Error = "Input Parameters are null in create method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(inputImages.size() <= 1 || inputImages.size() > 6)
		{
			Error = "Number of Input Images are less then 2, Minimum expectation is 2";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}	
					
		// Each image takes one entry at the same index in the file, buffer, ID, face-rect,
		// orientation and sent lists. Replace sets these entries and delete removes them together,
		// so the indexes stay aligned.
		for (i = 0; i < inputImages.size(); i++)
		{
			m_szInputFileList.add(inputImages.get(i));
			m_szInputImageBuffers.add(null); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}
		m_SacConfig.m_nImages =  inputImages.size();

		// Angles are filled only when the list is empty, so angles already present are kept.
		// Images without a given angle get 0.
		if(m_szAngleList.size() == 0)
			for (i = 0; i < m_szInputFileList.size(); i++)
				m_szAngleList.add(0);
		
		m_AndroidApiCalls = new AndroidApiCalls(this);
		bRet = createCollage();
		return bRet;
	}
	/**
	 * <p>
	 * This method is used to create a collage with the supplied input images and the buffers
	 * @param inputImages - list of all the input images that will be used for collage 
	 * @param inputBitmaps - buffer for all the input images
	 * @return if Collage creation is failed it will return false and consider it as fatal error and start from fresh session and create new collage.
	 */
	public boolean create(ArrayList<String> inputImages, ArrayList<Bitmap> inputBitmaps)
	{
		int i;
		boolean bRet = false;
		String Error = null;
		
		if(inputImages == null || inputBitmaps == null )
		{
			Error = "Input Parameters are null in create method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(inputImages.size() <= 1 || inputImages.size() > 6)
		{
			Error = "Number of Input Images are less then 2, Minimum expectation is 2";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(inputBitmaps.size() != inputImages.size())
		{
			Error = "Number of Input Bitmaps is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		
		for (i = 0; i < inputImages.size(); i++)
		{
			m_szInputFileList.add(inputImages.get(i));
			m_szInputImageBuffers.add(getNativeBuffer(inputImages.get(i), inputBitmaps.get(i)));
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}
		m_SacConfig.m_nImages =  inputImages.size();

		if(m_szAngleList.size() == 0)
			for (i = 0; i < m_szInputFileList.size(); i++)
				m_szAngleList.add(0);
		
		m_AndroidApiCalls = new AndroidApiCalls(this);
		bRet = createCollage();		
		return bRet;
	}
	/**
	 * <p>
	 * This method is used to create a collage with the supplied input images and the angles
	 * @param inputImages - list of all the input images that will be used for collage 
	 * @param angleList - The angle in which the particular image should be rotated in collage
	 * @return if Collage creation is failed it will return false and consider it as fatal error and start from fresh session and create new collage.
	 */
	public boolean create(ArrayList<String> inputImages, int[] angleList)
	{
		int i;
		boolean bRet = false;
		String Error = null;
		
		if(inputImages == null || angleList == null )
		{
			Error = "Input Parameters are null in create method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(inputImages.size() <= 1 || inputImages.size() > 6)
		{
			Error = "Number of Input Images are less then 2, Minimum expectation is 2";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(angleList.length != inputImages.size())
		{
			Error = "Number of Input Angles is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
					
		for (i = 0; i < inputImages.size(); i++)
		{
			m_szInputFileList.add(inputImages.get(i));
			m_szInputImageBuffers.add(null); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}
		m_SacConfig.m_nImages =  inputImages.size();

		// The supplied angles are used only if no angles are stored yet.
		if(m_szAngleList.size() == 0)
			for (i = 0; i < m_szInputFileList.size(); i++)
				m_szAngleList.add(angleList[i]);
		
		m_AndroidApiCalls = new AndroidApiCalls(this);
		bRet = createCollage();
		return bRet;
	}
	
	/**
	 * <p>
	 * This method is used to create a collage with the supplied input images, the buffers and the angles
	 * @param inputImages - list of all the input images that will be used for collage 
	 * @param inputBitmaps - buffer for all the input images
	 * @param angleList - The angle in which the particular image should be rotated in collage
	 * @return if Collage creation is failed it will return false and consider it as fatal error and start from fresh session and create new collage.
	 */
	public boolean create(ArrayList<String> inputImages, ArrayList<Bitmap> InputBitmaps, int[] angleList)
	{
		int i;
		boolean bRet = false;
		String Error = null;
		
		if(inputImages == null || InputBitmaps == null || angleList == null)
		{
			Error = "Input Parameters are null in create method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(inputImages.size() <= 1 || inputImages.size() > 6)
		{
			Error = "Number of Input Images are less then 2, Minimum expectation is 2";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(InputBitmaps.size() != inputImages.size())
		{
			Error = "Number of Input Bitmaps is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(angleList.length != inputImages.size())
		{
			Error = "Number of Input Angles is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
					
		for (i = 0; i < inputImages.size(); i++)
		{
			m_szInputFileList.add(inputImages.get(i));
			m_szInputImageBuffers.add(getNativeBuffer(inputImages.get(i), InputBitmaps.get(i))); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}
		m_SacConfig.m_nImages =  inputImages.size();
		
		if(m_szAngleList.size() == 0)
			for (i = 0; i < m_szInputFileList.size(); i++)
				m_szAngleList.add(angleList[i]);
		
		m_AndroidApiCalls = new AndroidApiCalls(this);
		bRet = createCollage();
		return bRet;
	}
	
	/**
	 * <p>
	 * This method is used to load the collage which previously created or dumped  
	 * @param dumpfilePath - file path containing dump collage info
	 * @return if loading of previous collage is success it will return true, otherwise false.
	 */
	public boolean loadCollageROI(String dumpfilePath)
	{
		String Error = null;
		boolean bRet = false;
		int SacControllerID = 0;
		
		if (dumpfilePath == null) 
		{
			Error = "FilePath is null for Loading collage";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		
		m_AndroidApiCalls = new AndroidApiCalls(this);
		initWaitFlag();
		
		SacControllerID = AutoCollageEngineLib.LoadCollageROI(m_AndroidApiCalls, dumpfilePath);
		if (SacControllerID == 0) 
		{
			Log.e(Collage.TAG, "LoadCollage failed");
			return bRet;
		} 
		
		// The controller ID is stored before waiting, so it is kept even if the load response
		// reports an error.
		m_nSacControllerID = SacControllerID;
		Log.i(Collage.TAG, "SacController ID : " + m_nSacControllerID);
		
		//wait for the Response
		if(m_CollageResponseHandler == null)
		{
			waitForResponse();
			if (m_IsEngineError) 
			{
				Error = "loadCollageROI failed";
				Log.e(Collage.TAG , Error);
				setLastErr(Error);
				return bRet;
			}
		} 
		bRet = true;
		return bRet;
	}
	/**
	 * <p>
	 * This method is used to load the collage which previously created and dumped  
	 * @param bufferfilePath - the path in which collage is dumped
	 * @return if loading of previous collage is success it will return true, otherwise false.
	 */
	public boolean loadCollage(String bufferfilePath)
	{
		int i;
		String Error = null;
		boolean bRet = false;
		int SacControllerID = 0;
		String fileName;
		if(bufferfilePath == null) 
		{
			Error = "FilePath is null for Loading collage";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return bRet;
		}								
		// The decoded file becomes the output bitmap at once, before the engine has loaded
		// anything.
		Bitmap bitmap = BitmapFactory.decodeFile(bufferfilePath);
		if(bitmap == null)
		{
			Error = "Unable to decode specified file : " + bufferfilePath;
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		m_outputBitmap = bitmap;
		
		m_AndroidApiCalls = new AndroidApiCalls(this);
		initWaitFlag();
		
		SacControllerID = AutoCollageEngineLib.LoadCollage(m_AndroidApiCalls, bufferfilePath);
		if (SacControllerID == 0) 
		{
			Log.e(Collage.TAG , "LoadCollage failed");
			return bRet;
		} 
		
		//wait for the Response
		if(m_CollageResponseHandler == null)
		{
			waitForResponse();
			if (m_IsEngineError) 
			{
				Error = "loadCollage Failed";
				Log.e(Collage.TAG, Error);
				setLastErr(Error);
				return bRet;
			}
		} 
		// Unlike loadCollageROI, the ID is stored only after the wait succeeds.
		m_nSacControllerID = SacControllerID;
		// m_ImageROIInfo must be non-null by now, because the input lists are rebuilt from its
		// entries.
		Log.i(Collage.TAG , "LoadCollage count = " + m_ImageROIInfo.getCount());
		for (i = 0; i < m_ImageROIInfo.getCount(); i++) 
		{
			fileName = m_ImageROIInfo.getImageFilePath(i);
			Log.i(Collage.TAG , "LoadCollage file name " + fileName);
			
			m_szInputFileList.add(fileName);
			m_szInputImageBuffers.add(null); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}
		m_SacConfig.m_nImages =  m_szInputFileList.size();
		if(m_szAngleList.size() == 0)
			for (i = 0; i < m_szInputFileList.size(); i++)
				m_szAngleList.add(0);
		
		// Pixel format 0 maps to RGB_565 (ordinal 0) and anything else to ARGB_8888. The collage
		// size is taken from the decoded file.
		if(m_ImageROIInfo.pixelFormat == 0)
			setConfig(bitmap.getWidth(), bitmap.getHeight(), PixelFormat.RGB_565);
		else
			setConfig(bitmap.getWidth(), bitmap.getHeight(), PixelFormat.ARGB_8888);
		
		bRet = false;
		if(m_SacConfig.m_bMediaDBEnabled){
			if(!m_AndroidApiCalls.init())
				return bRet;
		}
		else{
			if(!m_AndroidApiCalls.initWithoutMediaDB())
			    return bRet;
		}
		
		initWaitFlag();
		// A non-zero return means decoding started. A zero return ends the load with false and no
		// error text.
		if(AutoCollageEngineLib.DecodeImages(m_nSacControllerID, m_AndroidApiCalls) != 0)
		{
			//wait for the Response
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "loadCollage Failed";
					Log.e(Collage.TAG, Error);
					setLastErr(Error);
					return bRet;
				}
			} 
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * <p>
	 * This method is used to save the collage ROI information to the given file
	 * @param dumpfilePath - file path for the dump
	 * @param fileFormat - format of the file
	 * @return return true if save is done properly
	 */
	public boolean saveROI(String dumpfilePath, FileFormat fileFormat)
	{
		boolean bRet = false;
		String Error = null;
		
		if(dumpfilePath == null) 
		{
			Error = "FilePath is null for Save collage";
			setLastErr(Error);
			Log.e(Collage.TAG , Error);
			return bRet;
		}
		
		initWaitFlag();
		Log.i(Collage.TAG , "Saving ROI SacController ID : " + m_nSacControllerID);
		// A non-zero return means the dump started. A zero return gives false and sets no error
		// text.
		if(AutoCollageEngineLib.DumpROI(m_nSacControllerID, dumpfilePath)  != 0)
		{//wait for the Response
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "saveROI failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
			} 
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * <p>
	 * This method is used to save the collage output image, and for JPEG and PNG also the collage dump
	 * @param filePath - path of the output file
	 * @param fileFormat - format of the output based on the value set to Collage#FileFormat
	 * @return return true if save is done properly
	 */
	public boolean save(String filePath, FileFormat fileFormat)
	{
		FileOutputStream out = null;
		boolean bRet = false;
		String Error = null;
		Bitmap bitmap;
		
		if(filePath == null) 
		{
			Error = "FilePath is null for Save collage";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
				
		bitmap = getOutputBitmap();
		if(bitmap == null)
		{
			Error = "Output Bitmap is not Available, First create collage an then save";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}

		try 
		{
			out = new FileOutputStream(filePath);
			// JPEG is encoded first, and then the ROI dump is written for the same path. In
			// synchronous mode the method waits for the dump to finish.
			if (FileFormat.JPEG == fileFormat) 
			{	   
				// Quality 80 applies to JPEG. For PNG, which is lossless, the platform ignores the
				// quality value.
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) == false)
				{
					Error = "Encoding to JPG file is failed";
					Log.e(Collage.TAG , Error);
					setLastErr(Error);
					out.close();
					return bRet;
				}				
				initWaitFlag();
				
				if(AutoCollageEngineLib.DumpROI(m_nSacControllerID, filePath) == 0)
				{
					Log.e(Collage.TAG , "DumpROI Failed!!");
					out.close();
					return bRet;
				}
				
				//wait for the Response
				if(m_CollageResponseHandler == null)
				{
					waitForResponse();
					if(m_IsEngineError)
					{
						Error = "DumpROI failed";
						Log.e(Collage.TAG , Error);
						setLastErr(Error);
						return bRet;
					}
				} 
			} 
			else if (FileFormat.PNG == fileFormat) 
			{
				if(bitmap.compress(Bitmap.CompressFormat.PNG, 80, out) == false)
				{
					Error = "Encoding to PNG file is failed";
					Log.e(Collage.TAG , Error);
					setLastErr(Error);
					out.close();
					return bRet;
				}
				
				// The PNG path writes the dump but does not wait for a response.
				if(AutoCollageEngineLib.DumpROI(m_nSacControllerID, filePath) == 0)
				{
					Log.e(Collage.TAG , "DumpROI Failed!!");
					out.close();
					return bRet;
				}
			} 
			else if (FileFormat.RAW == fileFormat) 
			{
				// RAW output is the pixel bytes with no header and no ROI dump: rowBytes * height
				// bytes. For example, 640x480 ARGB_8888 gives 2560 * 480 = 1228800.
				int bytes = bitmap.getRowBytes() * bitmap.getHeight();
				ByteBuffer b = ByteBuffer.allocate(bytes);
				bitmap.copyPixelsToBuffer(b);
				byte[] bitmapdata = b.array();
				out.write(bitmapdata);	
			}
			// True is returned only after the stream closes without an exception. Any IOException
			// yields false and sets no error text.
			out.close();
			bRet = true;
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
		}
		return bRet;
	}
	
	/**
	 * <p>
	 * This method returns all the image ROI information. 
	 */
	public ImageROIInfo getAllImageROI()
	{
		return m_ImageROIInfo;
	}
	
	/**
	 * <p>
	 * This method returns the image index for the specified point
	 * @param x,y  - x and y coordinates
	 */
	public int getImageIndexForPoint(float x, float y)
	{
		int i = 0;
		if(m_ImageROIInfo != null)
		{
			for (i = 0; i < m_ImageROIInfo.getCount(); i++) 
			{
				// Edges count as inside. Where regions overlap, the lowest index in the ROI info
				// wins. Returns -1 and sets the error text when nothing matches or no ROI info
				// exists.
				if((x < m_ImageROIInfo.getxROI(i)) || (x > (m_ImageROIInfo.getWidth(i) + m_ImageROIInfo.getxROI(i))) || (y < m_ImageROIInfo.getyROI(i)) || (y > (m_ImageROIInfo.getHeight(i) + m_ImageROIInfo.getyROI(i))))
				{
					continue;
				}
				else
					return i;
			}
		}
		String Error = "Specified X Y cordinates are out of range";
		Log.e(Collage.TAG , Error);
		setLastErr(Error);
		return -1;
	}
	
	/**
	 * <p>
	 * This method returns the image path  for the specified point
	 * @param x,y  - x and y coordinates
	 */
	public String getImagePathForPoint(float x, float y)
	{
		int i = 0;
		if(m_ImageROIInfo != null)
		{
			for (i = 0; i < m_ImageROIInfo.getCount(); i++) 
			{
				if((x < m_ImageROIInfo.getxROI(i)) || (x > (m_ImageROIInfo.getWidth(i) + m_ImageROIInfo.getxROI(i))) || (y < m_ImageROIInfo.getyROI(i)) || (y > (m_ImageROIInfo.getHeight(i) + m_ImageROIInfo.getyROI(i))))
				{
					continue;
				}
				else
					return m_ImageROIInfo.getImageFilePath(i);
			}
		}
		String Error = "Specified X Y cordinates are out of range";
		Log.e(Collage.TAG , Error);
		setLastErr(Error);
		return null;
	}
	
	/**
	 * <p>
	 * This method returns the specified image's ROI information 
	 * @param filePath - filePath of the image for which ROI information required
	 */
	public Rect getSpecificROI(String filePath)
	{
		Rect rect = new Rect();
		int i;
		
		if (m_ImageROIInfo != null) 
		{
			for (i = 0; i < m_ImageROIInfo.getCount(); i++) 
			{
				if (m_ImageROIInfo.getImageFilePath(i).equals(filePath))
				{
					rect.left = m_ImageROIInfo.getxROI(i);
					rect.top = m_ImageROIInfo.getyROI(i);
					// Right and bottom are left + width and top + height.
					rect.right = rect.left + m_ImageROIInfo.getWidth(i);
					rect.bottom = rect.top + m_ImageROIInfo.getHeight(i);
					return rect;
				}
			}
		}
		String Error = "Invalid Filepath in getSpecificROi function : " + filePath;
		Log.e(Collage.TAG , Error);
		setLastErr(Error);
		return null;
	}
	
	/**
	 * <p>
	 * This method returns the specified point's ROI information
	 * @param x,y  - x and y coordinates
	 */
	public Rect getSpecificROI(float x, float y)
	{
		// Resolves the point to a path, then looks the rect up by that path.
		String filepath = getImagePathForPoint(x, y);
		
		if (filepath != null)
			return getSpecificROI(filepath);
		
		String Error = "Invalid Cordinates in getSpecificROi function : " + filepath;
		Log.e(Collage.TAG , Error);
		setLastErr(Error);
		return null;
	}
	
	/**
	 * <p>
	 *  This method is used to swap two images in collage passed as parameter
	 *  @param index1 - Index of first image which is required to Swapped
	 *  @param index2 - Index of second image which is required to Swapped
	 *  @return return true if swap is completed properly else it will return false
	 */		
	public boolean swapROI(int index1, int index2)
	{
		boolean bRet = false;
		String Error = null;
		
		// Indexes are checked against the input list. The engine is given them unchanged.
		if (index1 >= m_szInputFileList.size() || index2 >= m_szInputFileList.size() || index1 < 0 || index2 < 0) 
		{
			Error = "Invalid Indexes passed in swapROI function : indexes - " + index1 +  " " + index2;
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return bRet;
		}
						
		initWaitFlag();
		// Only a return of 1 counts as the request being accepted.
		if (AutoCollageEngineLib.SwapROI(m_nSacControllerID, m_AndroidApiCalls, index1, index2) == 1)
		{
			//wait for the Response
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine Swap Image failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
				createOutputBitmap();
			}
			bRet = true;
		}
		else
		{
			Error = "Engine Swap Image failed";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
		}
		
		return bRet;
	}
	
	/**
	 *  This method is used to replace the existing image being used in collage with the new image.
	 *  @param filePath - New image filepath being used
	 *  @param indexROI - Collage position for which image has to be replaced
	 *  @return return true if replace is done properly
	 */	
	public boolean replaceROI(String filePath, int indexROI)
	{
		boolean bRet = false;
		String Error = null;
		int ROIIndex;
		
		if(indexROI < 0 || indexROI >= m_szInputFileList.size())
	    {
			Error = "Invalid Indexe passed in replaceROI function : index - " + indexROI;
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
	    }
		
		// indexROI is a position in the ROI info; ROIIndex is the matching position in the input
		// lists. The engine call still receives indexROI.
		ROIIndex = convertIndex(indexROI);
		m_szInputFileList.set(ROIIndex, filePath);
		m_szInputImageBuffers.set(ROIIndex, null);
		m_szFaceRectInfo.set(ROIIndex, null);
		m_szImageID.set(ROIIndex, 0);
		m_szOrientInfo.set(ROIIndex, 0);
		m_szIsAlreadySent.set(ROIIndex, false);
		// The replacing image starts with angle 0, whatever the old one had.
		m_szAngleList.set(ROIIndex, 0);
		
		if(m_SacConfig.m_bMediaDBEnabled){
			if(!m_AndroidApiCalls.init())
				return bRet;
		}
		else{
			if(!m_AndroidApiCalls.initWithoutMediaDB())
				return bRet;
		}
		
		initWaitFlag();
		if (AutoCollageEngineLib.ReplaceROI(m_nSacControllerID, m_AndroidApiCalls, indexROI, filePath) == 1) 
		{
			//wait for the Response
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError)
				{
					Error = "Engine Replace Image failed";
					Log.e(Collage.TAG , Error);
					setLastErr(Error);
					return bRet;
				}
				
				// Rotation flag and output bitmap are updated here only in synchronous mode and
				// only after success.
				setRotationDoneFlag(ROIIndex);
				createOutputBitmap();
			} 
			
			bRet = true;
		}
		else
		{
			Error = "Engine Replace Image failed";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
		}
		return bRet;
	}
	
	/**
	 *  This method is used to replace the existing image being used in collage with the new image with supplied buffer
	 *  @param filePath - New image filepath being used
	 *  @param inputBitMap - image buffer that needs to be replaced
	 *  @param indexROI - Collage position for which image has to be replaced
	 *  @return return true if replace is done properly
	 */
	public boolean replaceROI(String filePath, Bitmap inputBitMap, int indexROI)
	{
		Log.i(Collage.TAG , "replaceROI invoked " + filePath);
		
		boolean bRet = false;
		String Error = null;
		int ROIIndex;
		
		if(indexROI < 0 || indexROI >= m_szInputFileList.size())
		{
			Error = "Invalid Indexe passed in replaceROI function : index - " + indexROI;
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
			
		ROIIndex = convertIndex(indexROI);
		m_szInputFileList.set(ROIIndex, filePath);
		m_szInputImageBuffers.set(ROIIndex, getNativeBuffer(filePath, inputBitMap));
		m_szFaceRectInfo.set(ROIIndex, null);
		m_szImageID.set(ROIIndex, 0);
		m_szOrientInfo.set(ROIIndex, 0);
		m_szIsAlreadySent.set(ROIIndex, false);
		m_szAngleList.set(ROIIndex, 0);
		
		if(m_SacConfig.m_bMediaDBEnabled){
			if(!m_AndroidApiCalls.init())
				return bRet;
		}
		else{
			if(!m_AndroidApiCalls.initWithoutMediaDB())
				return bRet;
		}
		
		initWaitFlag();
		if (AutoCollageEngineLib.ReplaceROI(m_nSacControllerID, m_AndroidApiCalls, indexROI, filePath) == 1) 
		{
			//wait for the Response
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine Replace Image failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
				
				setRotationDoneFlag(ROIIndex);
				createOutputBitmap();
			} 

			bRet = true;
		}
		else
		{
			Error = "Engine Replace Image failed";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
		}
		
		return bRet;
	}
	
	/**
	 *  This method is used to translate the position on particular image that needs to put in collage
	 *  @param indexi - index of the image for which ROI translation has to done
	 *  @param translatefactorX - x-value of the translated factor
	 *  @param translatefactorY - y-value of the translated factor
	 *  @return return true if translation is done properly
	 */
	public boolean translateROI(int indexi, int translatefactorX, int translatefactorY)
	{
		boolean bRet = false;
		String Error = null;
		
		Log.i(Collage.TAG , "translateROI m_bAllowRequest = " + m_bAllowRequest + "m_nSacControllerID = " + m_nSacControllerID);
		
		// Rejects a request while another gated request is running, or before any collage exists
		// (controller ID 0). Every return after the gate is taken sets it back to true.
		if(m_bAllowRequest == false || m_nSacControllerID == 0)
		{
			return bRet;
		}
		
		// From here on, each exit path must reset m_bAllowRequest, or all later gated calls are
		// refused.
		m_bAllowRequest = false;
		if(indexi < 0 || indexi >= m_szInputFileList.size())
		{
			Error = "Invalid Indexe passed in translateROI function : index - " + indexi;
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			m_bAllowRequest = true;
			return bRet;
		}
		
		// A zero move is reported as success without calling the engine.
		if(translatefactorX == 0 && translatefactorY == 0)
		{
			Log.e(Collage.TAG , "translate factor is 0..returning!!" );
			m_bAllowRequest = true;
			return true;
		}
		
		initWaitFlag();
		if (AutoCollageEngineLib.TranslateRoiAndRecreateCollage(m_nSacControllerID, m_AndroidApiCalls, indexi, translatefactorX, translatefactorY) == 1)
		{
			//wait for the Response
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine Translate Image failed, may not consider as en err since user is not allowed to Translate it after some factor from engine itself";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					m_bAllowRequest = true;
					return bRet;
				}
				
				createOutputBitmap();
			}
			m_bAllowRequest = true;
			bRet = true;
		}
		else
		{
			Error = "Engine Translate Image failed, may not consider as en err since user is not allowed to Translate it after some factor from engine itself";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			m_bAllowRequest = true;
		}
		return bRet;
	}
	
	/**
	 *  This method is used to resize the position on particular image that needs to put in collage
	 *  @param indexROI - index of the image for which ROI resizing has to done
	 *  @param resizefactor - factor by which image need to resized
	 *  @return return true if resizing is done properly
     */
	
	public boolean resizeROI(int indexROI, int resizefactor)
	{
		boolean bRet = false;
		String Error = null;
		if(m_bAllowRequest == false || m_nSacControllerID == 0)
		{
			return bRet;
		}
		
		m_bAllowRequest = false;
		
		if(indexROI < 0 || indexROI >= m_szInputFileList.size())
		{
			Error = "Invalid Indexe passed in resizeROI function : index - " + indexROI;
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			m_bAllowRequest = true;
			return bRet;
		}
		
		// A zero resize factor is reported as success without calling the engine.
		if(resizefactor == 0)
		{
			Log.e(Collage.TAG , "Resize factor is 0..returning!!" );
			m_bAllowRequest = true;
			return true;
		}
		
		initWaitFlag();
		if (AutoCollageEngineLib.ResizeRoiAndRecreateCollage(m_nSacControllerID, m_AndroidApiCalls, indexROI, resizefactor) == 1) 
		{
			//wait for the Response
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine Resize Image failed, may not consider as en err since user is not allowed to resize it after some factor from engine itself";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					m_bAllowRequest = true;
					return bRet;
				}
				
				createOutputBitmap();
			}

			m_bAllowRequest = true;
			bRet = true;
		}
		else
		{
			Error = "Engine Resize Image failed, may not consider as en err since user is not allowed to resize it after some factor from engine itself";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			m_bAllowRequest = true;
		}
		return bRet;
	}
	
	/**
	 *  This method is used to add new image in collage 
	 *  @param addImageFiles - lists the images which needs to added by the engine to collage
	 *  @param addAngleList - List of angles of input images that needs to be added to collage.
	 *  @return return true if add Image done properly
	 */
	public boolean addImage(ArrayList<String> addImageFiles, int[] addAngleList) 
	{
		boolean bRet = false;
		String Error = null;
		int i,retVal;
	
		if(addImageFiles == null || addAngleList == null)
		{
			Error = "Input Parameters are null for Add method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addImageFiles.size() <= 0)
		{
			Error = "Number of Input Images are less then 1, Minimum expectation is 1";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addAngleList.length != addImageFiles.size())
		{
			Error = "Number of Input Angles is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		
		initWaitFlag();
		// DoDeInit returns 0 on failure. A result of 1 means a response follows, which the
		// synchronous mode waits for. Any other non-zero value continues without waiting.
		retVal = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
		if (retVal == 0 )
		{
			Error = "Engine Data Clearance failed";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return bRet;
		}
		else if(retVal == 1)
		{
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine DoDeInit  failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
			}
		}
		
		//reset SrcBufferRead in NativeBuffer
		resetNativeBufferReadFlag();
		
		for (i = 0; i < addImageFiles.size(); i++) 
		{
			m_szInputFileList.add(addImageFiles.get(i));
			m_SacConfig.m_nImages++;
			m_szAngleList.add(addAngleList[i]);
			m_szInputImageBuffers.add(null); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}
		
		bRet = createCollage();
		return bRet;
	}
	
	/**
	 *  This method is used to add new image in collage 
	 *  @param addImageFiles - lists the images which needs to added by the engine to collage
	 *  @param AddImageBitmaps - List of buffers of input images that needs to be added
	 *  @param addAngleList - List of angles of input images that needs to be added to collage.
	 *  @return return true if add Image done properly
	 */
	public boolean addImage(ArrayList<String> addImageFiles, ArrayList<Bitmap> AddImageBitmaps, int[] addAngleList) 
	{
		boolean bRet = false;
		String Error = null;
		int i, retVal;
		
		if(addImageFiles == null || AddImageBitmaps == null || addAngleList == null)
		{
			Error = "Input Parameters are null for Add method" ;
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addImageFiles.size() <= 0)
		{
			Error = "Number of Input Images are less then 1, Minimum expectation is 1";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addImageFiles.size() != AddImageBitmaps.size())
		{
			Error = "Number of Input Bitmaps is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addAngleList.length != addImageFiles.size())
		{
			Error = "Number of Input Angles is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		
		initWaitFlag();
		retVal = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
		if (retVal == 0)
		{
			Error = "Engine Data Clearance failed";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return bRet;
		}
		else if(retVal == 1)
		{
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine DoDeInit  failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
			}
		}
		
		//reset SrcBufferRead in NativeBuffer
		resetNativeBufferReadFlag();
		
		for (i = 0; i < addImageFiles.size(); i++)
		{
			m_szInputFileList.add(addImageFiles.get(i));
			m_SacConfig.m_nImages++;
			m_szAngleList.add(addAngleList[i]);
			m_szInputImageBuffers.add(getNativeBuffer(addImageFiles.get(i), AddImageBitmaps.get(i))); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}

		bRet = createCollage();	
		return bRet;
	}
	
	/**
	 *  This method is used to add new image in collage 
	 *  @param addImageFiles - lists the images which needs to added by the engine to collage
	 */
	public boolean addImage(ArrayList<String> addImageFiles)
	{
		boolean bRet = false;
		String Error = null;
		int i, retVal;
		
		if(addImageFiles == null)
		{
			Error = "Input Parameters are null for Add method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addImageFiles.size() <= 0)
		{
			Error = "Number of Input Images are less then 1, Minimum expectation is 1";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		
		initWaitFlag();
		retVal = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
		if (retVal == 0)
		{
			Error = "Engine Data Clearance failed";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if(retVal == 1)
		{
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine DoDeInit  failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
			}
		}
		//reset SrcBufferRead in NativeBuffer
		resetNativeBufferReadFlag();
		
		for (i = 0; i < addImageFiles.size(); i++)
		{
			m_szInputFileList.add(addImageFiles.get(i));
			m_SacConfig.m_nImages++;
			m_szAngleList.add(0);
			m_szInputImageBuffers.add(null); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}
		
		// Only this overload drops the old collage buffer and output bitmap before recreating.
		// createOutputBitmap does nothing while m_CollageBuffer is null.
		if(m_CollageBuffer != null)
		{
			m_CollageBuffer.CleanBuffer();
			m_CollageBuffer = null;
		}
		m_outputBitmap = null;
		bRet = createCollage();
		return bRet;
	}
	/**
	 *  This method is used to add new image in collage 
	 *  @param addImageFiles - lists the images which needs to added by the engine to collage
	 *  @param AddImageBitmaps - List of buffers of input images that needs to be added
	 */
	public boolean addImage(ArrayList<String> addImageFiles, ArrayList<Bitmap> AddImageBitmaps)
	{
		boolean bRet = false;
		String Error = null;
		int i, retVal;
		
		if(addImageFiles == null || AddImageBitmaps == null)
		{
			Error = "Input Parameters are null for Add method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addImageFiles.size() <= 0)
		{
			Error = "Number of Input Images are less then 1, Minimum expectation is 1";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		else if (addImageFiles.size() != AddImageBitmaps.size())
		{
			Error = "Number of Input Bitmaps is not equal to Number of Input Images, Expected same";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
		
		initWaitFlag();
		retVal = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
		if (retVal == 0 )
		{
			Error = "Engine Data Clearance failed";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return bRet;
		}
		else if(retVal == 1)
		{
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine DoDeInit  failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
			}
		}
		//reset SrcBufferRead in NativeBuffer
		resetNativeBufferReadFlag();
		
		for (i = 0; i < addImageFiles.size(); i++)
		{
			m_szInputFileList.add(addImageFiles.get(i));
			m_SacConfig.m_nImages++;
			m_szAngleList.add(0);
			m_szInputImageBuffers.add(getNativeBuffer(addImageFiles.get(i), AddImageBitmaps.get(i))); //bufferlist
			m_szImageID.add(0);
			m_szFaceRectInfo.add(null);
			m_szOrientInfo.add(0);
			m_szIsAlreadySent.add(false);
		}

		bRet = createCollage();
		return bRet;
	}
	/**
	 *  This method is used to delete the image in collage 
	 *  @param deleteIndexes - index of the image which needs to deleted by the engine from collage
	 *  @return return true if delete is done properly
	 */	
	public boolean deleteImage(ArrayList<Integer> deleteIndexes)
	{
		boolean bRet = false;
		String Error = null;
		int count = 0,ROIIndex, retVal, i, controllerID;
	
		if(deleteIndexes == null)
		{
			Error = "Input Parameters are null for Add method";
			Log.e(Collage.TAG , Error);
			setLastErr(Error);
			return bRet;
		}
	    else if (deleteIndexes.size() >= (m_szInputFileList.size() - 1) || deleteIndexes.size() <= 0) 
	    {
			Error = "Number of Images to be deleted are 0, Expected more then 0";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return bRet;
		}
		
		initWaitFlag();
		retVal = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
		if (retVal == 0)
		{
			Error = "Engine Data Clearance failed";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return bRet;
		} 
		else if(retVal == 1)
		{
			if(m_CollageResponseHandler == null)
			{
				waitForResponse();
				if (m_IsEngineError) 
				{
					Error = "Engine DoDeInit  failed";
					Log.e(Collage.TAG , Error );
					setLastErr(Error);
					return bRet;
				}
			}
		}
		//reset SrcBufferRead in NativeBuffer, Delete Image it has to be cleared
		resetNativeBufferReadFlag();
			
		for (i = 0; i < deleteIndexes.size(); i++)
		{
    		ROIIndex = convertIndex(deleteIndexes.get(i));
    		if(ROIIndex < 0 || ROIIndex >= m_szInputFileList.size())
    		{
    			Error = "Invalid Indexe passed in deleteImage function : index - " + ROIIndex;
    			  Log.e(Collage.TAG , Error );
    			  setLastErr(Error);
    			  return bRet;
    		}
    			
    			m_szInputFileList.remove(ROIIndex);
    			m_szInputImageBuffers.remove(ROIIndex);
    			m_szFaceRectInfo.remove(ROIIndex);
    			m_szImageID.remove(ROIIndex);
    			m_szOrientInfo.remove(ROIIndex);
    			m_szIsAlreadySent.remove(ROIIndex);
    			m_SacConfig.m_nImages--;
    			m_szAngleList.remove(ROIIndex);
    			count--;
		}
		//now create collage
		initWaitFlag();
		// Calls the engine directly rather than through createCollage(). There is no request gate,
		// no width/height check, no re-init of m_AndroidApiCalls and no rotation-flag pass.
		controllerID = AutoCollageEngineLib.CreateCollage(m_AndroidApiCalls, m_SacConfig, ArrayListToArrayString(m_szInputFileList), 0, ArrayListToArrayInt(m_szAngleList));
		if (controllerID == 0)
		{
		    Error = "Create Collage Failed";
		    Log.e(Collage.TAG , Error );
			setLastErr(Error);
			return false;
		}
		// The new controller replaces the one released by DoDeInit above.
		m_nSacControllerID = controllerID;
		if(m_CollageResponseHandler == null)
		{
			waitForResponse();
			if (m_IsEngineError)
			{
				Error = "Engine Delete Image failed";
				Log.e(Collage.TAG , Error );
				setLastErr(Error);
				return false;
			}
			createOutputBitmap();		
		}
		bRet = true;	
		return bRet;
	}
	
	/**
	 *  This method is used to clear the all temporary resources created during create collage
	 */	
	public void clear()
	{
		int status;
		
		// Waits in 10 ms steps until no gated request is running, then holds the gate while
		// resources are released.
		if(m_bAllowRequest == false)
		{
			while(m_bAllowRequest == false){
				try 
				{
					Thread.sleep(10);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
				
		}
		m_bAllowRequest = false;
		Log.i(Collage.TAG , "clear called with m_nSacControllerID = " + m_nSacControllerID );
		if(m_nSacControllerID != 0 )
		{
			initWaitFlag();
			status = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
			
			if (status == 0)
			{
				String Error = "Engine Data Clearance failed";
				Log.e(Collage.TAG , Error );
				setLastErr(Error);
			
			}
			else if(status == 1)
			{
				if(m_CollageResponseHandler == null)
				{
					waitForResponse();
					if (m_IsEngineError)
					{
						String Error = "Engine DoDeInit  failed";
						Log.e(Collage.TAG , Error );
						setLastErr(Error);
					}
				}
			}
			// The controller ID is cleared even if DoDeInit failed, so later gated calls are
			// refused until a new collage is created.
			m_nSacControllerID = 0;
		}
		
		if (m_CollageBuffer != null)
		{
			m_CollageBuffer.CleanBuffer();
			m_CollageBuffer = null;
		}
		
		// Closes the database used by the API helper before dropping it.
		if (m_AndroidApiCalls != null)
			m_AndroidApiCalls.closeDb();

		m_AndroidApiCalls = null;
		// Buffer keys restart from 1 for the next session.
		m_iBufferKey = 0;
		if(m_szAngleList != null)
			m_szAngleList.clear();
		
		if(m_szInputImageBuffers != null)
			m_szInputImageBuffers.clear(); 
		
		if(m_szImageID != null)
			m_szImageID.clear();
		
		if(m_szFaceRectInfo != null)
			m_szFaceRectInfo.clear();
		
		if(m_szOrientInfo != null)
			m_szOrientInfo.clear();
		
		if(m_szInputFileList != null)
			m_szInputFileList.clear();
		
		if(m_szIsAlreadySent != null)
			m_szIsAlreadySent.clear();
	
		m_bAllowRequest = true;
	}

	
	/**
	 * <p>
	 * If any error occurs this method returns the error string 
	 */	
	public String getLastError() 
	{
		return m_eLastError;
	}

	/**
	 * <p>
	 * to set the eror string
	 */	
	void setLastErr(String Error) 
	{
		m_eLastError = Error;
	}

	private String[] ArrayListToArrayString(ArrayList<String> ArrayList) 
	{
		String[] StringArray = new String[ArrayList.size()];
		for (int i = 0; i < ArrayList.size(); i++) 
		{
			StringArray[i] = ArrayList.get(i);
		}
		return StringArray;
	}

	/**
	 * Unboxes each angle. A null element would throw.
	 */
	private int[] ArrayListToArrayInt(ArrayList<Integer> ArrayList) 
	{
		int[] IntArray = new int[ArrayList.size()];
		for (int i = 0; i < ArrayList.size(); i++) 
		{
			IntArray[i] = ArrayList.get(i).intValue();
		}
		return IntArray;
	}
	
	/**
	 * <p>
	 * private method, used to create bitmap from the buffer that is came as part of call back from engine.
	 */
	private void  createOutputBitmap()
	{
		Log.i(Collage.TAG, "Profiling: createOutputBitmap "
				+ m_SacConfig.getPixelFormat());
		if ( m_CollageBuffer == null)
		{
			Log.e(Collage.TAG, "createOutputBitmap return null as there is no buffer");
			return;
		}

		//check if bitmap is against size of current collage buffer.
		int bitmapByteCountExpected = 0;
		// Expected size of the engine buffer in bytes: 2 bytes per pixel for RGB_565 and 4 for
		// ARGB_8888. For example, 640x480 needs 614400 bytes in RGB_565 and 1228800 in ARGB_8888.
		// When this differs from the current bitmap's byte count, the bitmap is rebuilt so
		// copyPixelsFromBuffer gets a bitmap of matching size.
		bitmapByteCountExpected =  m_CollageBuffer.GetWidth() * m_CollageBuffer.GetHeight();
		// getPixelFormat() returns an int, so it is compared with the enum ordinal. Only RGB_565
		// is tested, and any other value is treated as ARGB_8888.
		if(m_SacConfig.getPixelFormat() == Collage.PixelFormat.RGB_565.ordinal())
			bitmapByteCountExpected = bitmapByteCountExpected * 2;
		else
			bitmapByteCountExpected = bitmapByteCountExpected * 4;
		
		//if bitmap size different from current collage buffer, regenerate bitmap.
		if((m_outputBitmap == null)
				|| m_outputBitmap.isRecycled()
				|| (m_outputBitmap.getByteCount() != bitmapByteCountExpected))
		{
			//create new bitmap
			if(m_SacConfig.getPixelFormat() == Collage.PixelFormat.RGB_565.ordinal())
				m_outputBitmap = Bitmap.createBitmap(m_CollageBuffer.GetWidth(),  m_CollageBuffer.GetHeight(),
                                                	Bitmap.Config.RGB_565);
			else
				 m_outputBitmap = Bitmap.createBitmap(m_CollageBuffer.GetWidth(),  m_CollageBuffer.GetHeight(),
            	                                Bitmap.Config.ARGB_8888);
		}

		// copy the buffer with bitmap provisioned
		ByteBuffer BB = m_CollageBuffer.GetBuffer().duplicate();

		// The duplicate shares content with the engine buffer but has its own position. Copying
		// from it leaves that buffer's position alone, so every later call copies again from the
		// same start.
		m_outputBitmap.copyPixelsFromBuffer(BB);
		return;
	}
	
	// Bitmap assumed to be decoded on image file which is now scaled for collage
	// Useful in scenario to get buffer against decoded image that is provided by 
	// application through create/add/replace apis
	private NativeBuffer getNativeBuffer(String InputImage, Bitmap InputBitmap) 
	{
		BitmapFactory.Options optionss = new BitmapFactory.Options();
		optionss.inJustDecodeBounds = true;

		int iOriginalDecodedWidth = 0;
		int iOriginalDecodedHeight = 0;
		FileInputStream fp = null;
		try 
		{
			// A missing file gives a null buffer entry, and the bitmap is not recycled.
			fp = new FileInputStream(InputImage);
		} 
		catch (FileNotFoundException e)
		{
			Log.e(Collage.TAG, "file not found");
			return null;
		}

		// With inJustDecodeBounds only the header is read, so outWidth and outHeight are filled
		// and no pixels are allocated.
		BitmapFactory.decodeStream(fp, null, optionss);
		iOriginalDecodedWidth = optionss.outWidth;
		iOriginalDecodedHeight = optionss.outHeight;

		int bytes = 0;

		// A null bitmap gives a null entry, the same as when only a path is supplied.
		if (InputBitmap == null)
			return null;

		bytes = InputBitmap.getRowBytes() * InputBitmap.getHeight();

		// Scale of the supplied bitmap against the file's own dimensions. For example, a 4000x3000
		// file passed as a 1000x750 bitmap gives 0.25 for both scaleX and scaleY.
		float scaleX = (float)InputBitmap.getWidth()/iOriginalDecodedWidth;
		float scaleY = (float)InputBitmap.getHeight()/iOriginalDecodedHeight;

		// One direct buffer per image, sized rowBytes * height, which is the amount
		// copyPixelsToBuffer writes. For example, 1000x750 ARGB_8888 is 4000 * 750 = 3000000
		// bytes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes);

		// Move the byte data to the buffer
		InputBitmap.copyPixelsToBuffer(buffer);
		// The key from generateBufferKey ties this buffer to its ROI entry. convertIndex relies on
		// it to tell apart two images with the same path.
		NativeBuffer pbNativeBuffer = new NativeBuffer(buffer, InputBitmap.getWidth(),
				InputBitmap.getHeight(), scaleX, scaleY,
				generateBufferKey());

		// The caller's bitmap is recycled here. A bitmap handed to create, addImage or replaceROI
		// must not be drawn or read afterwards.
		InputBitmap.recycle();

		return pbNativeBuffer;
	}
	
	/**
	 * <p>
	 * private method, used by java to call create collage api of the engine, Should not be called from outside
	 */
	private boolean createCollage()
	{
		int controllerID;
		boolean bRet = false;
		long start = System.currentTimeMillis();
		
		// Refuses to start while another gated request is running. It never waits.
		if(m_bAllowRequest == false)
		{
			Log.e(Collage.TAG , "createCollage m_bAllowRequest = " + m_bAllowRequest +  " Controller id = " + m_nSacControllerID);
			return bRet;
		}
		m_bAllowRequest = false;
		// Width and height must be set through setConfig before any create or add. Zero or
		// negative values are refused.
		if(m_SacConfig.m_collageWidth <= 0 || m_SacConfig.m_collageHeight <= 0)
		{
			String Error = "Width or Height are not Properly initialised";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			m_bAllowRequest = true;
			return bRet;
		}
		
		//init android calls
		if(m_SacConfig.m_bMediaDBEnabled){
			if(!m_AndroidApiCalls.init()){
				m_bAllowRequest = true;
				Log.e(Collage.TAG , "createCollage m_bAllowRequest 2 " + m_bAllowRequest);
				return bRet;
			}
		}

		else{
			if(!m_AndroidApiCalls.initWithoutMediaDB()){
				Log.e(Collage.TAG , "createCollage m_bAllowRequest 3 " + m_bAllowRequest);
				m_bAllowRequest = true;
				return bRet;
			}
		}
				
		initWaitFlag();
		// The file list and angle list are passed as parallel arrays, so index i in each must
		// describe the same image.
		controllerID = AutoCollageEngineLib.CreateCollage(m_AndroidApiCalls, m_SacConfig, ArrayListToArrayString(m_szInputFileList), 0, ArrayListToArrayInt(m_szAngleList));
		
		if (controllerID == 0)
		{
			String Error = "Create Collage Failed";
			Log.e(Collage.TAG , Error );
			setLastErr(Error);
			m_bAllowRequest = true;
			return bRet;
		}

		Log.i(Collage.TAG, "Controller id at Java : " + controllerID);
		
		m_nSacControllerID = controllerID;
		//wait for the Response in case of synchronose operation
		if(m_CollageResponseHandler == null)
		{
			waitForResponse();
			if (m_IsEngineError) 
			{
				String Error = "Create Collage Failed";
				Log.e(Collage.TAG , Error);
				setLastErr(Error);
				m_bAllowRequest = true;
				return bRet;
			}
			
			createOutputBitmap();
		}
		
		// Marks every image buffer as rotated. Width and height are swapped at most once per
		// buffer.
		for(int i = 0; i<m_szInputFileList.size(); i++)
			setRotationDoneFlag(i);
		
		long end	= System.currentTimeMillis();
		long elapsed = end - start;
		Log.i(Collage.TAG, "Time Profiling async in create" + elapsed);
	    m_bAllowRequest = true;
		return true;
	}

	private int convertIndex(int indexROI) 
		{
		for (int i = 0; i < m_ImageROIInfo.getCount(); i++) {
			Log.i(Collage.TAG , "indedx = " + i);
			Log.i(Collage.TAG , "ImageRoiFile file " + m_ImageROIInfo.getImageFilePath(indexROI));
			Log.i(Collage.TAG , "m_szInputFileList  file " + m_szInputFileList.get(i));
			// First matches the path at indexROI in the ROI info against the input list, then
			// requires equal buffer keys. Returns -1 when no entry matches both.
			if (m_ImageROIInfo.getImageFilePath(indexROI).equals(m_szInputFileList.get(i))) {
				NativeBuffer buffer = m_szInputImageBuffers.get(i);
				int roiInfoKey = m_ImageROIInfo.getBufferKey(indexROI);
				int bufferKey = buffer.getBufferKey();

				Log.i(Collage.TAG , "roiInfoKey  " + roiInfoKey+ "  bufferKey "+ bufferKey);

				//if same file name in string but contains different key means image
				//replaced by image having same name.
				if(roiInfoKey == bufferKey)
				{
					Log.i(Collage.TAG , "convertIndex index match " + i);
					return i;
				}
			}
		}
		Log.i(Collage.TAG , "convertIndex index not matching match " );
		return -1;
	}
	// unique key to identify the buffer.
	public int generateBufferKey()
	{
		// Pre-increment, so the first key after construction or clear() is 1. Keys only grow until
		// the next clear().
		m_iBufferKey++;
		Log.i(Collage.TAG , "generateBufferKey return " + m_iBufferKey );
		return m_iBufferKey;
	}
	/**
	 * Marks every existing source buffer as unread, so the engine reads them again when the
	 * collage is rebuilt. Null entries are skipped.
	 */
	private void resetNativeBufferReadFlag()
	{
		for (int i = 0; i < m_szInputFileList.size(); i++)
		{
			NativeBuffer pbSavedbuffer = m_szInputImageBuffers.get(i);

			if (null != pbSavedbuffer) 
			{
					pbSavedbuffer.setBufferReadFlag(false);
			}
		}
	}
	
	/**
	 * Uses the orientation stored at iPos. The m_bIsRotated guard makes repeated calls harmless:
	 * for example, a 4000x3000 buffer at 90 degrees becomes 3000x4000 once and stays so.
	 */
	private void setRotationDoneFlag(int iPos)
	{
		int   iTempWidth          = 0;
		int   iDescOrient         = 0;
		
		NativeBuffer pbSavedbuffer = m_szInputImageBuffers.get(iPos);
		iDescOrient = m_szOrientInfo.get(iPos);
		//if orientaion against the image is already applied do not reapply
		//as buffer is constant, for rotation check is to avoid reapplying
		if(pbSavedbuffer.m_bIsRotated == false)
		{
			pbSavedbuffer.m_bIsRotated = true;
			
			if(iDescOrient == 90 || iDescOrient == 270)
			{
				// for 90 and 270 degrees swap buffer height and width
				iTempWidth = pbSavedbuffer.bufWidth;
				pbSavedbuffer.bufWidth = pbSavedbuffer.bufHeight;
				pbSavedbuffer.bufHeight = iTempWidth;
			}
		}
	}
	
}
