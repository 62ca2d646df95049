/*
 * Hosts a GL-based collage viewer as an activity and forwards nearly all of its work to
 * GalleryFacade as named notifications. onCreate sets up the window, calls startApp to start the
 * facade and find the GL root view, then startView either restores the status and view-state
 * proxies from the saved bundle or picks an image URI from the intent and sends START_COLLAGE_APP.
 * Lifecycle, menu, key and back events are passed on as notifications, most of them while the GL
 * root's render thread is locked. loadCollageROI scans the Collage folder under external storage
 * on a background thread and fills the static COLLAGE_ROI_LIST. When that scan finishes it sets
 * CollageROILoadDoneSignal and registers the face receivers. The static stop flag, which onDestroy
 * sets, ends that scan early.
 */
package com.sec.android.app.collage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.sec.multiwindow.MultiWindow;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovio.agif.QuramAGIF;
import com.obrovio.xiv.XIV;
import com.obrovio.xiv.XIVConfig;
import com.obrovio.xiv.XIVDefinedValues;
import com.sec.android.collage.MultiGridCollage;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.app.GalleryMotion;
import com.sec.android.gallery3d.app.GalleryMotion.MotionType;
import com.sec.android.gallery3d.app.GalleryMultiWindow;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.data.ROIInfoHashMap;
import com.sec.android.gallery3d.nearby.NearbyUtils;
import com.sec.android.gallery3d.ui.GLRoot;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.ui.SynchronizedHandler;
import com.sec.android.gallery3d.util.ArcLog;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.controller.HideRootViewCmd.RootViewVisibility;
import com.sec.samsung.collage.controller.MediaScannerReceiverCmd.MediaScanner;
import com.sec.samsung.collage.controller.ShowBargeInNotificationCmd;
import com.sec.samsung.collage.controller.StartCollageCmd.CollageCmdType;
import com.sec.samsung.collage.controller.VoiceRecognizerCmd.VoiceRecognizerCmdType;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlLayer;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.model.IViewStateProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.util.DimensionUtil;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.common.CheckStorageDialog;
import com.sec.samsung.collage.view.detailview.DetailViewState;
import com.sec.samsung.collage.view.utils.MenuHelper;
import com.sec.samsung.collage.view.utils.SoundUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The GalleryActivity getters below cast getApplication() to GalleryApp, so the application class
 * declared for this activity must be a GalleryApp, or those calls throw ClassCastException.
 */
public class CollageView extends Activity implements GalleryActivity {
	public static final String ACTION_BUDDY_PHOTO_SHARING = "android.intent.action.BUDDY_PHOTO_SHARING"; 
	public static final String ACTION_MULTIPLE_PICK = "android.intent.action.MULTIPLE_PICK";
	public static final String ACTION_REVIEW = "com.android.camera.action.REVIEW";
	public static final String ACTION_PERSON_PICK = "android.intent.action.PERSON_PICK";
	public static final String ACTION_VIEW_MEMO = "android.intent.action.VIEW_GALLERY_TO_MEMO";

	public static final String KEY_IS_MULTI_PICK = "multi-pick";

	public static final String KEY_IS_PHOTOWALL = "from-photowall";


	public static final String KEY_IS_ALBUM_PICK = "album-pick";
	public static final String KEY_IS_PERSON_PICK = "person-pick";
	public static final String KEY_MAX_PICK_ITEM = "pick-max-item";
	public static final String KEY_TYPE_BITS = "type-bits";
	public static final String KEY_MEDIA_TYPES = "mediaTypes";

	public static final String KEY_FACE_NAME = "faceTagedName";
	public static final String KEY_GET_CONTENT = "get-content";
	public static final String KEY_IS_GALLERY_WIDGET = "photo-pick";  // launch from gallery widget
	public static final String KEY_MOTION_TILT = "from-motiontilt";
	private static final String TAG = "Gallery";
	/**
	 * Set in onCreate to the instance being created, so it refers to the most recently created
	 * activity for as long as the process lives.
	 */
	public static CollageView context;
	/**
	 * Found in startApp. getGLRoot returns it, and onResume, onPause, onDestroy,
	 * onOptionsItemSelected and onBackPressed call getGLRoot().lockRenderThread() without a null
	 * check, so the layout must contain gl_root_view.
	 */
	private GlRootView mRootView;

	private static final int CANDIDATES_CNT = 3;

	/**
	 * Evaluated once, when the class loads. onCreate, registerFileObserver, loadCollageROI and
	 * processIntent all build the Collage folder path from it.
	 */
	public static String SD_CARD_STORAGE=Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static String FACE_IMAGE_URI = "FACE_IMAGE_URI";
	public static String FACE_IMAGE_MODIFIED_DATE = "FACE_IMAGE_MODIFIED_DATE";
	public static String FACE_IMAGE_PATH = "FACE_IMAGE_PATH";
	public static String FACE_IMAGE_SIZE = "FACE_IMAGE_SIZE";
	/**
	 * fromCamera compares this extra key with APP_CAMERA: an intent whose startApp extra equals
	 * "camera" counts as a launch from the camera.
	 */
	public static String FACE_START_APP = "startApp";
	public static String APP_CAMERA = "camera";
	
	
	/**
	 * Created in processIntent through registerFileObserver and stopped in onDestroy. While the
	 * activity is being restored from a saved bundle without error, processIntent does not run and
	 * no observer is started.
	 */
	private CollageFileObserver mCollageFileObserver;

	public static volatile boolean mIsDocumentScanning = false;
	private boolean mIsContactsChanged = false;  
	/**
	 * Reset to false in every onCreate because static fields outlive a single activity instance in
	 * the same process.
	 */
	public static boolean isFavoriteChanged = false;

	public static volatile boolean isScanning = false;
	public static volatile boolean mIsContactDBAvailable = true;
	public static int scanCount = 0;
	/**
	 * Set only on the first BACK key-down (repeat count 0) and read in onKeyUp. Back therefore
	 * acts on release, and only when the press started while this activity had the key.
	 */
	private boolean isBackPressed = false;

	private static final Random ID_RANDOMER = new Random(System.currentTimeMillis());

	public boolean mIsInTouchMode = true;
	public boolean mIsFromCamera = false;

	public boolean mIsInViewMode = false;
	private boolean mIsDetailPreviewActionBarVisible = false;

	// flag for Stop or not while calling onPause.
	private boolean mPaused = false;

	/**
	 * Starts at -1, a value Configuration.orientation never takes, so the first
	 * onConfigurationChanged always sends SCREEN_ORIENTATION_CHANGED.
	 */
	private int mOrientation = -1;

	/**
	 * Drawn once per instance from a generator seeded with the current time and returned by
	 * getGalleryId. Two instances usually get different values, but nothing guarantees it.
	 */
	private final int mGalleryId = ID_RANDOMER.nextInt();
	private GalleryMotion mGalleryMotion = null;
	public static boolean mUseScaleWhenSlideImage = false;


	private RelativeLayout mMainLayout;
	private GalleryMultiWindow mMultiWindow;
	/**
	 * Start time recorded by registerFaceRecommendationObserver, so the observer can log the
	 * elapsed milliseconds when the content changes.
	 */
	private long mAutoRecommendTime = 0;

	private SoundUtils mSoundUtils = null;
	private CheckStorageDialog mCheckStorageDialog = null;
	/**
	 * A one-shot observer: on its first onChange it unregisters itself and sets this field back to
	 * null.
	 */
	private ContentObserver nFaceRecommendationObserver = null;
	/**
	 * Filled by the loader threads of loadCollageROI and LoadonThread, and cleared by onCreate and
	 * at the start of each loadCollageROI. Readers can use CollageROILoadDoneSignal to know that a
	 * full scan has been added.
	 */
	public static ArrayList<ROIInfoHashMap> COLLAGE_ROI_LIST = new ArrayList<ROIInfoHashMap>();
	/**
	 * Reset in onCreate. Set true only at the end of a loadCollageROI scan that finished without
	 * stop being raised.
	 */
	public static boolean CollageROILoadDoneSignal =false;
	/**
	 * Cancel flag for the loader threads, which check it before each file. onCreate clears it and
	 * onDestroy sets it first thing.
	 */
	public static boolean stop =false;
	private QuramAGIF mAGIF;
	private XIV mXiv;

	private BroadcastReceiver mSimilarPersonsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.media.FACE_GET_SIMILAR_PERSONS_FINISHED")) {

				// lockNotify is called on a DetailViewState top state before the URI is checked,
				// so it runs even when the broadcast has no data or bad data.
				IViewStateProxy viewStateProxyProxy = (IViewStateProxy) GalleryFacade.getInstance(CollageView.this).retrieveProxy("VIEW_STATE_PROXY");
				ViewState state = viewStateProxyProxy.getTopState();
				if (state instanceof DetailViewState) {
					((DetailViewState) state).lockNotify();
				}

				// path segments from index 3 on are the candidate ids for the face at index 2
				Uri uri = intent.getData();
				if (uri == null) {
					return;
				}
				List<String> paths = uri.getPathSegments();
				// Example: segments [a, b, 7, 12, 15] give cnt 2, face id 7 and candidates {12,
				// 15}. With three segments or fewer, nothing is passed on.
				int cnt = paths.size() - 3;
				if (cnt > 0) {
					int id;
					int[] ids = new int[cnt];
					// A single non-numeric segment drops the whole broadcast, so the state never
					// gets a partial candidate list.
					try {
						id = Integer.parseInt(paths.get(2));
						for (int k = 0; k < cnt; k++) {
							ids[k] = Integer.parseInt(paths.get(k + 3));
						}
					} catch (NumberFormatException e) {
						Log.w(TAG, "invalid similar persons uri: " + uri);
						return;
					}

					if (state instanceof DetailViewState) {
						((DetailViewState) state).setUnnamedFaceCandidates(id, ids);
					}
				}

			}
		}
	};
	
	private BroadcastReceiver mFaceScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			

		}
	};
	
	/**
	 * Each view lookup is null-checked, so this also works with a layout that lacks either
	 * progress view. The GL root view is made visible last.
	 */
	public void hideLoadingspinner() {
		ProgressBar prg = (ProgressBar) findViewById(R.id.main_progressbar);
		if (prg != null)
			prg.setVisibility(View.GONE);

		TextView prg_text = (TextView) findViewById(R.id.main_progresstext);
		if (prg_text != null)
			prg_text.setVisibility(View.GONE);

		if (mRootView != null) {
			mRootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from the background thread at the end of loadCollageROI, and only after a scan that
	 * was not stopped. onDestroy unregisters both receivers under the same mUseFaceTag flag.
	 */
	public void startFaceScanner() {
		if (GalleryFeature.mUseFaceTag) {
			IntentFilter similarPersons = new IntentFilter();
			similarPersons.addAction("com.android.media.FACE_GET_SIMILAR_PERSONS_FINISHED");
			// Because the filter names a data scheme, only broadcasts whose data URI uses the
			// content scheme match. A broadcast with no data is not delivered.
			similarPersons.addDataScheme("content");
			registerReceiver(mSimilarPersonsReceiver, similarPersons);

	
			IntentFilter faceScannerFilter = new IntentFilter();
			faceScannerFilter.addAction("com.android.media.FACE_SCANNER_STARTED");
			faceScannerFilter.addAction("com.android.media.FACE_SCANNER_PROGRESS");
			faceScannerFilter.addAction("com.android.media.FACE_SCANNER_FINISHED");
			faceScannerFilter.addAction("com.android.media.FACE_SCANNER_STOPPED");
			faceScannerFilter.addDataScheme("content");
			registerReceiver(mFaceScannerReceiver, faceScannerFilter);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If the framework throws while restoring from the saved bundle, onCreate is run again
		// with an empty bundle so the activity starts without its earlier state.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			super.onCreate(new Bundle());
		}
		// finish() only schedules teardown and does not return from onCreate, so the setup below
		// still runs when the Collage folder is missing.
		File fileCollage=new File(SD_CARD_STORAGE + "/Collage");
		if(!fileCollage.exists())
		{
			finish();
		}

		setTheme(android.R.style.Theme_DeviceDefault_Light);
		GalleryFeature.isMediaScannerNotCompleted = false;
		isFavoriteChanged = false;

		// Reads the current window attributes, adds the private flag, then writes them back, so
		// the flags already set on the window are kept.
		WindowManager.LayoutParams lp = getWindow().getAttributes();//retrieve 
		lp.privateFlags|=WindowManager.LayoutParams.PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED;
		getWindow().setAttributes(lp);//apply
		Log.d("Gallery", "Collage App Version 2 CollageApp_WK17Y2013_R02");
		if (GalleryUtils.isFullScreen(this) == true) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		}
		// requestFeature must come before setContentView below, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// Static fields outlive a single activity, so the ROI list, the done signal and the stop
		// flag are reset for each new instance.
		COLLAGE_ROI_LIST.clear();
		CollageROILoadDoneSignal = false;
		DetailViewState.DO_MEDIASETINIT = true;
		context = CollageView.this;

GalleryUtils.setFaceTagStatus(context,GalleryFeature.mUseFaceTag);
		stop=false;
		
		mGalleryMotion = new GalleryMotion(this);
		// Read once here and used both to hide the status icon and to set up the action bar for
		// the camera mode.
		MotionType motantionType = mGalleryMotion.getTutorialType();

		if (GalleryFeature.isSCAMEnabled()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}


		setContentView(R.layout.main);		
		mMainLayout = (RelativeLayout)findViewById(R.id.main_relativelayout);

		if (GalleryFeature.isTablet() || GalleryFeature.mUseWhiteTheme) {
			getActionBar().setIcon(android.R.color.transparent); 
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		else {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}

		if (motantionType == MotionType.MOTION_NONE) {
			MenuHelper.hideStatusIcon(this);
		}

		// startApp runs GalleryFacade.startup and looks up mRootView. The notifications sent below
		// and getGLRoot in later callbacks rely on both.
		startApp();
		registerMediaScannerReceiver();
		
		GalleryUtils.setDCIMName(getResources().getString(R.string.dcim_name));
		
		if(GalleryFeature.isSCAMEnabled()){
			initActionBarForSCamera(motantionType);
		}

			// With a translucent launch, the root view is hidden when the activity was launched
			// from the camera and shown otherwise; see hideRootView.
			if(GalleryFeature.mUseLaunchTranslucent) {
				hideRootView();
			}

			NearbyUtils.setActivity(this, getDataManager());
			// Must exist before onResume, which calls updateMultiWindowSize on it, and before
			// onDestroy, which calls onDestroy on it.
			mMultiWindow = new GalleryMultiWindow(this);
			startView(savedInstanceState);
			
		// Released in onDestroy through releaseSoundSet and handed to other code by getSoundUtils.
		mSoundUtils = SoundUtils.getInstance(this);
		mSoundUtils.soundSet(0);
	}

	
	
	private void registerFileObserver() {
		// Builds a new observer on every call and stores it in mCollageFileObserver, which
		// onDestroy later stops.
		mCollageFileObserver=new CollageFileObserver(SD_CARD_STORAGE + "/Collage") ;
		mCollageFileObserver.startWatching();
	}
	
	private void unregisterFileObserver() {
		if (mCollageFileObserver != null) {
			mCollageFileObserver.stopWatching();
		}
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row for the URI. It returns null for a null
	 * URI, for no cursor, for an empty cursor, or when any exception is thrown (its stack trace is
	 * printed). The cursor is closed whenever a row was found and when the result set is empty.
	 */
	public String getPath(Uri uri) {
		try {
			String path = null;
			if(uri!=null)
			{
			Cursor cur = MediaStore.Images.Media.query( getContentResolver(), uri,
					null );
			if ( cur == null) {
				path = null;
			} else if ( !cur.moveToFirst() ) {
				cur.close();
				path = null;
			} else {

				int nameIdx = cur.getColumnIndex(MediaStore.Images.Media.DATA);
				path = cur.getString(nameIdx);
				cur.close();
			}
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * The list is cleared on the caller's thread before the worker starts. The worker first adds
	 * the entry for itemUri, so it lands at index 0, then every image file in the folder. If
	 * itemUri's file is in the folder, the list can hold that file twice.
	 */
	public void loadCollageROI(final Uri itemUri){
		COLLAGE_ROI_LIST.clear();
		new Thread() {
			@Override
			public void run() {
				if(!stop)
				{
				File dir=new File(SD_CARD_STORAGE + "/Collage");
				if(dir.exists())
				{
				String[] files =dir.list(); 
				String filepath = null;
				if(itemUri!=null)
				{
					filepath = getPath(itemUri);
				}
			
				if (filepath != null) {

					// QuickLoad is tried first. If it cannot load the file, MultiGridCollage is
					// tried. If neither loads, the entry is still added with only its EXIF
					// orientation set.
					ROIInfoHashMap roiInfoHashMap = new ROIInfoHashMap(filepath);
					QuickLoad quickload = new QuickLoad();
					if (quickload.load(filepath)) {
						roiInfoHashMap.setImageROIInfo(quickload.GetImageRoi());
					} else {
						MultiGridCollage mGrid = new MultiGridCollage();
						if (mGrid.load(filepath)) {
							roiInfoHashMap.setMultiGridCollage(mGrid);    
					}
					}
					int ori = getOrientation(filepath);
					roiInfoHashMap.setOrientation(ori);
					COLLAGE_ROI_LIST.add(roiInfoHashMap);
			}
			
				
				// Replaced on every scan. LoadonThread reads indexes from whatever list is here at
				// that moment.
				mListMediaItems = new ArrayList<String>();

				for (int i = 0; i < files.length; i++) {

					if (stop) {
						break;
					}
					// These are substring tests that respect case: "a.jpg.bak" matches, but
					// "A.JPG" does not.
					if (files[i].contains(".jpg")
							|| files[i].contains(".png")
							|| files[i].contains(".jpeg")) {
						mListMediaItems.add(dir.getAbsolutePath()+"/"+files[i]);
						
					}
				}
				
				for (int i = 0; i < mListMediaItems.size(); i++) {
					
					if (!stop) {
						
						String filePath = mListMediaItems.get(i);
				if (filePath != null) {
						ROIInfoHashMap roiInfoHashMap = new ROIInfoHashMap(filePath);
						QuickLoad quickload = new QuickLoad();
						if (quickload.load(filePath)) {
							roiInfoHashMap.setImageROIInfo(quickload.GetImageRoi());
						} else {
							MultiGridCollage mGrid = new MultiGridCollage();
							if (mGrid.load(filePath)) {
								roiInfoHashMap.setMultiGridCollage(mGrid);    
								
						}
						}
						int ori = getOrientation(filePath);
						roiInfoHashMap.setOrientation(ori);
						
						COLLAGE_ROI_LIST.add(roiInfoHashMap);
				}
					}
				}

				// The done signal and the face receivers both depend on the scan not having been
				// stopped, so after onDestroy neither is set.
				if(!stop){
					CollageROILoadDoneSignal = true;
					startFaceScanner();	
				}
			}
				
			}
			}
			}.start();
	}
	

	ArrayList<String> mListMediaItems;
	/**
	 * Loads the ROI info for mListMediaItems entries in the range start (inclusive) to end
	 * (exclusive) on a new thread and appends them to COLLAGE_ROI_LIST. It needs a filled
	 * mListMediaItems with end no greater than its size, and it stops at the next index once stop
	 * is set.
	 */
	private void LoadonThread(final int start,final int end) {
		new Thread() {
			@Override
			public void run() {
			
				for (int i = start; i < end; i++) {

					if (stop) {
						break;
					}
					
					String filePath = mListMediaItems.get(i);
				if (filePath != null) {
						ROIInfoHashMap roiInfoHashMap = new ROIInfoHashMap(filePath);
						QuickLoad quickload = new QuickLoad();
						if (quickload.load(filePath)) {
							roiInfoHashMap.setImageROIInfo(quickload.GetImageRoi());
						} else {
							MultiGridCollage mGrid = new MultiGridCollage();
							if (mGrid.load(filePath)) {
								roiInfoHashMap.setMultiGridCollage(mGrid);    
								
						}
						}
						int ori = getOrientation(filePath);
						roiInfoHashMap.setOrientation(ori);
						
						COLLAGE_ROI_LIST.add(roiInfoHashMap);
				}
						

				}
			}
		}.start();
	}
	
	
	/**
	 * Converts the EXIF orientation tag to clockwise degrees. ORIENTATION_ROTATE_90, ROTATE_180
	 * and ROTATE_270 give 90, 180 and 270. Every other case gives 0: the normal value, a flipped
	 * or transposed value, a missing tag (default -1), or a file that ExifInterface cannot open.
	 */
	public static int getOrientation(String FileName) {
		ExifInterface ei = null;
		int angle = 0;
		try {
			ei = new ExifInterface(FileName);
		} catch (IOException ex) {
		}
		if (ei != null) {
			int orientation = ei.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {

			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
		}
		return angle;
	}
	
	/**
	 * True only when the resolver opens the URI for reading. The descriptor is closed straight
	 * away, and any Throwable on the way gives false.
	 */
	private boolean isValidDataUri(Uri dataUri) {
		if (dataUri != null) {
			try {
				AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(dataUri, "r");
				fd.close();
				return true;
			} catch (Throwable throwable) {
				Log.w(TAG, "cannot open uri: ", throwable);
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * When some view consumes the generic motion event, the GL root stops being focusable and
	 * cancels its pending generic motion, on the content pane if there is one, otherwise on the
	 * root layer. When no view consumes it, the root takes focus back.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent motion_event) {
		boolean ret_val = super.dispatchGenericMotionEvent(motion_event);
		if(ret_val)
		{
			mRootView.setFocusable(false);
			mRootView.setFocusableInTouchMode(false);
			
			if(mRootView.getContentPane()!=null){
				mRootView.getContentPane().onGenericMotionCancel();
			}
			else{
				GlLayer mRootLayer = mRootView.getRootLayer();
				if(mRootLayer != null) {
					if (mRootLayer.getGlGenericMotion() != null){
						mRootLayer.getGlGenericMotion().onGenericMotionCancel(-1, -1);
					}
				}
			}
		}
		else 
		{
			mRootView.setFocusable(true);
			mRootView.setFocusableInTouchMode(true);
			mRootView.requestFocus();
		}
		return ret_val;
	}
	
	@Override
	protected void onResume() {
		if (GalleryFeature.mUseUMS) {
			// Paired with the DISABLE_NONE call in onPause, so status-bar expansion is blocked
			// only while the activity is in the foreground.
			setStatusBarManager(StatusBarManager.DISABLE_EXPAND);
		}
		try {
			// The viewer is set up before super.onResume. If getXIV returns null, the global
			// feature flag is switched off, so later code in this class skips the XIV steps.
			if (GalleryFeature.mUseXiv){
				XIV xiv = getXIV();
				if ( xiv != null ){
				XIVDefinedValues.setWidthOfView(xiv, getWindowManager());
				xiv.setGalleryApp((GalleryApp) getApplication());
				XIVDefinedValues.setSlidingAnimationFactors(400, 100, 1000000);
					setXivFeature();
				}
				else {
					GalleryFeature.mUseXiv = false;
				}
			}
			super.onResume();
			adjustGalleryBrightness(getIntent());
			getGLRoot().lockRenderThread();

			// When the storage check fails, this returns early. The finally block still unlocks
			// the render thread and resumes mRootView.
			if (checkLowMemoryAndFinishActivity()) {
				return;
			}

			GalleryUtils.isContactDBAvailable(this, true);

			mMultiWindow.updateMultiWindowSize(this);

			if (mPaused) {
				StatusProxy statusProxy = (StatusProxy) GalleryFacade.getInstance(this).retrieveProxy("STATUS_PROXY");
				statusProxy.setReloadRequiredOnResume(true);
				mPaused = false;
			}

			getDataManager().resume();

			// Data is resumed before RESUME_STATE is sent, so the handlers of that notification
			// see a running DataManager.
			GalleryFacade.getInstance(this).sendNotification("RESUME_STATE", this);

			initVoiceCommand();

			if (GalleryFeature.mUseFaceThumbnail) {
				GalleryUtils.requestFaceScan(this, null, true);
			}
		} finally {            
			getGLRoot().unlockRenderThread();

			if (mRootView != null) {
				mRootView.onResume();
			}
			if (GalleryFeature.mUseXiv && mRootView != null){
					mRootView.setXiv(getXIV());
			}
		}
	}

	@Override
	protected void onPause() {
		
		final GalleryFacade mGalleryFecade = GalleryFacade.getInstance(this);
		
		// Switch DNIe mode off shortly after pausing
		final Handler handler = new Handler()
	      {
	          @Override
	          public void handleMessage(Message msg)
	          {
	        	  mGalleryFecade.sendNotification("SET_DNIE_MODE", false);
	          }
	      };
	      
	      
	    new Thread()
	    {
	      @Override
	      public void run()
	      {
	         try
	         {
	            Thread.sleep(2500);
	            handler.sendMessage(handler.obtainMessage());
	         }
	         catch (InterruptedException e)
	         {
	            e.printStackTrace();
	         }
	      }
	    }.start();
		
		
		if (GalleryFeature.mUseUMS) {
			setStatusBarManager(StatusBarManager.DISABLE_NONE);
		}
		try {
			// Unlike onResume, the root view is paused before the render thread is locked.
			// DataManager pause, PAUSE_STATE and the voice-command teardown then run under the
			// lock.
			super.onPause();
			if (mRootView != null) {
				mRootView.onPause();
			}

			getGLRoot().lockRenderThread();
			getDataManager().pause();
			GalleryFacade.getInstance(this).sendNotification("PAUSE_STATE", this);

			destroyVoiceCommand();

			mPaused = true;
		} finally {
			getGLRoot().unlockRenderThread();
		}
      
       }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Always returns true so the menu is shown. Its items are supplied by whatever handles
		// CREATE_OPTION_MENU.
		super.onCreateOptionsMenu(menu);
		
		
		Object[] params = {menu, this};
		GalleryFacade.getInstance(this).sendNotification("CREATE_OPTION_MENU", params);
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Assumes onCreate has already set mGalleryMotion.
		GalleryMotion gm = getGalleryMotion();

		if(GalleryFeature.isSCAMEnabled()){
			ActionBar actionBar = getActionBar();
			if (actionBar != null && gm.getTutorialType() == MotionType.MOTION_NONE)
			{
				actionBar.setIcon(R.drawable.menu_icon_back_selector);
			}		

			setArbitarySizeForSCamera();
		}

		if (gm.getTutorialType() == MotionType.MOTION_PANNING_PREVIEW	|| gm.getTutorialType() == MotionType.MOTION_TILT_PREVIEW) {
			gm.setMotionTutorialView();
		}

		// Only real orientation changes are passed on. Other configuration changes, such as
		// keyboard or screen size, send no notification.
		if (mOrientation != newConfig.orientation) {
			mOrientation = newConfig.orientation;
			Object[] params = {newConfig};
			GalleryFacade.getInstance(this).sendNotification("SCREEN_ORIENTATION_CHANGED", params);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The facade handles the item while the render thread is locked, and the method reports
		// every item as handled by returning true.
		getGLRoot().lockRenderThread();
		try {
			Object[] params = {item, this};
			GalleryFacade.getInstance(this).sendNotification("OPTIONS_ITEM_SELECTED", params);
		} finally {
			getGLRoot().unlockRenderThread();
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The facade sees the menu before super's default handling, and super's return value
		// decides whether the menu is shown.
		Object[] params = {menu, this};
		GalleryFacade.getInstance(this).sendNotification("PREPARE_OPTIONS_MENU", params);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * super.onBackPressed is never called, so the activity finishes on back only if a
	 * BACK_KEY_PRESSED handler finishes it.
	 */
	@Override
	public void onBackPressed() {
		Log.i("","Alex back");
        getGLRoot().lockRenderThread();
        try {
            GalleryFacade.getInstance(this).sendNotification("BACK_KEY_PRESSED", this);
        } finally {
            getGLRoot().unlockRenderThread();
        }
	}
	
	@Override
	protected void onDestroy() {
		try {
			// stop is raised first so the loader threads quit at their next check. The whole body
			// is in a try block, so any exception is logged and the finally block still unlocks.
			stop=true;
			DetailViewState.mStart=0;
			super.onDestroy();
			if (mSoundUtils != null) mSoundUtils.releaseSoundSet();
			getGLRoot().lockRenderThread();
			if (mRootView != null) {
				mRootView.clearStatus();
			}
			

			unregisterMediaScannerReceiver();
			
			unregisterFileObserver();


			// The receivers are registered only after a finished ROI scan. unregisterReceiver
			// throws IllegalArgumentException when they were never registered, and that exception
			// is caught here.
			if (GalleryFeature.mUseFaceTag) {
				try {
					if (mSimilarPersonsReceiver != null)
						unregisterReceiver(mSimilarPersonsReceiver);
					if (mFaceScannerReceiver != null)
						unregisterReceiver(mFaceScannerReceiver);
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "face receivers were not registered", e);
				}
				mSimilarPersonsReceiver = null;
				mFaceScannerReceiver = null;
			}

			// Only set when onResume's storage check showed a dialog.
			if (mCheckStorageDialog != null) mCheckStorageDialog.dismissDialog();
			
			if (GalleryFeature.isSCAMEnabled()){
				hideBargeInNotification();
			}

			mMultiWindow.onDestroy();
			NearbyUtils.deletePreviousCaches(this);
						
			GalleryFacade.getInstance(this).sendNotification("DESTROY", this);
			
		} catch (Exception e) {
			Log.e(TAG, "onDestroy failed", e);
		} finally {
			getGLRoot().unlockRenderThread();
		}
	}

	@Override
	public DataManager getDataManager() {
		return ((GalleryApp) getApplication()).getDataManager();
	}

	@Override
	public android.content.Context getAndroidContext() {
		return this;
	}

	@Override
	public ThreadPool getThreadPool() {
		return ((GalleryApp) getApplication()).getThreadPool();
	}

	@Override
	public GLRoot getGLRoot() {
		return mRootView;
	}

	/**
	 * BACK is only recorded here and returns false without calling super, because onKeyUp acts on
	 * it. For other keys on the camera build, the focus key starts the camera and the zoom keys
	 * return false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret_val = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				isBackPressed = true;
			}
		} else {
			if (mRootView == null) {
				Log.e(TAG, "onKeyDown mRootView == null, key = " + keyCode);
				return false;
			}

			if (GalleryFeature.isSCAMEnabled()) {
				if (keyCode == KeyEvent.KEYCODE_FOCUS) {
					GalleryFacade.getInstance(this).sendNotification("START_CAMERA", this);
					return true;
				}
				if(keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT)
				{
					return ret_val;
				}
			}

			// While the GL root has focus, the D-pad hands focus to the action bar's custom view
			// (when there is one) and, like TAB, cancels the GL generic motion. While it does not
			// have focus, DPAD_DOWN takes focus back and the key goes straight to the root view.
			if(mRootView.hasFocus())
			{
			int keyCode1 = event.getKeyCode();
			if(keyCode1 == KeyEvent.KEYCODE_DPAD_DOWN || keyCode1 == KeyEvent.KEYCODE_DPAD_UP || keyCode1 == KeyEvent.KEYCODE_DPAD_LEFT || keyCode1 == KeyEvent.KEYCODE_DPAD_RIGHT)
			{

				if(getActionBar() != null && (getActionBar().getCustomView() != null))
				{
					mRootView.setFocusable(false);
					getActionBar().getCustomView().requestFocus();
				}

				GlLayer mRootLayer = mRootView.getRootLayer();
				if(mRootLayer != null) {
					if (mRootLayer.getGlGenericMotion() != null){
						mRootLayer.getGlGenericMotion().onGenericMotionCancel(-1, -1);
					}
				}
			}
			else if (keyCode1 == KeyEvent.KEYCODE_TAB){
				GlLayer mRootLayer = mRootView.getRootLayer();
				if(mRootLayer != null) {
					if (mRootLayer.getGlGenericMotion() != null){
						mRootLayer.getGlGenericMotion().onGenericMotionCancel(-1, -1);
					}
				}
			}
		
			}
			else
			{
				int keyCode1 = event.getKeyCode();
				if (keyCode1 == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					mRootView.setFocusable(true);
					mRootView.requestFocus();
					return mRootView.onKeyDown(keyCode, event);
				}
			}

			ret_val = super.onKeyDown(keyCode, event);
		}

		return ret_val;
	}

	/**
	 * Back fires only if the press began here, the activity is not finishing, and the event was
	 * not canceled. In that case isBackPressed is cleared. If mRootView is null, the flag stays
	 * set.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret_val = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBackPressed && !isFinishing()) {
				if (mRootView == null) {
					Log.e(TAG, "onKeyUp mRootView == null, key = " + keyCode);
					ret_val = false;
				} else {
					if (!event.isCanceled()) {
						onBackPressed();
						ret_val = true;
						isBackPressed = false;
					}
				}
			}
		} else {
			ret_val = super.onKeyUp(keyCode, event);
		}

		return ret_val;
	}

	@Override
	public GlRootView getGlRootView() {
		return mRootView;
	}

	private void startApp() {
		GalleryFacade.getInstance(this).startup(this);
		mRootView = (GlRootView) findViewById(R.id.gl_root_view);
		if (mRootView != null) {
			mRootView.setOnDragListener(mDragListener);
		}
	}

	/**
	 * Without a saved bundle, the intent is processed. With one, the proxies are restored, and any
	 * exception during the restore falls back to processing the intent.
	 */
	private void startView(Bundle savedInstanceState) {

		if (savedInstanceState == null) {
			startView();
		} else {
			try {
				restoreViewState(savedInstanceState);
			} catch (Exception e) {
				startView();
			}
		}
	}

	/**
	 * STATUS_PROXY is restored before VIEW_STATE_PROXY, both from the same bundle.
	 */
	private void restoreViewState(Bundle savedInstanceState) {
		StatusProxy statusProxy = (StatusProxy) GalleryFacade.getInstance(CollageView.this).retrieveProxy("STATUS_PROXY");
		statusProxy.restoreFromState(savedInstanceState);

		ViewStateProxy viewState = (ViewStateProxy) GalleryFacade.getInstance(CollageView.this).retrieveProxy("VIEW_STATE_PROXY");

		viewState.restoreFromState(savedInstanceState);
	}

	private void startView() {
			processIntent();
	}

	@Override
	public GalleryApp getGalleryApplication() {
		return (GalleryApp) getApplication();
	}

	@Override
	public ImageDRMUtil getDrmUtil() {
		return ((GalleryApp) getApplication()).getDrmUtil();
	}

	@Override
	public ImageCacheService getImageCacheService() {
		return ((GalleryApp) getApplication()).getImageCacheService();
	}

	@Override
	public boolean isInTouchMode() {
		return mIsInTouchMode;
	}

	@Override
	public GalleryMotion getGalleryMotion() {
		return mGalleryMotion;
	}

	/**
	 * A URI containing "/Collage/" is passed on to a generic image viewer and the activity
	 * finishes. finish() does not return, so itemUri is still set and START_COLLAGE_APP is still
	 * sent. A null intent data makes toString throw, the exception is swallowed, and itemUri stays
	 * null.
	 */
	private void processIntent() {		
		Uri itemUri = null;
		Intent iData=getIntent();
		if(iData!=null)
		{
		try {
			String temp=getIntent().getData().toString();
			if(temp.contains("/Collage/"))
			{
				GalleryFeature.isMediaScannerNotCompleted=true;

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(getIntent().getData(),"image/*");
				startActivity(intent);

				finish();

			}

			itemUri = getIntent().getData();
		} catch (Exception e) {

		}
		}

		// without an incoming uri, open the first file in the Collage folder
		if (itemUri == null) {
			 String DirPath=SD_CARD_STORAGE + "/Collage/";
			 String imageName="";
		      File yourDir = new File(DirPath);
		      // listFiles returns null when the folder is missing or unreadable, and that case is
		      // treated as an empty folder. The File API does not define the order, so the first
		      // regular file it returns is used.
		      File[] files = yourDir.listFiles();
		      for (File f : files == null ? new File[0] : files) {
		            if (f.isFile()){
		                imageName = f.getPath();
		            	break;
		            } 
		      }
		      
				// Builds a MediaStore external-images content URI by appending the id that
				// PhotoView looks up for imageName.
				itemUri = Uri.parse("content://media/external/images/media/"+PhotoView.getImageOrignalID(getContentResolver(), imageName));
		}


		// The file observer and the start notification happen only on this path, that is on a
		// fresh start or when restoring failed.
		registerFileObserver();
		Object[] params = {this, CollageCmdType.START_COLLAGE_VIEWER, itemUri};
		GalleryFacade.getInstance(this).sendNotification("START_COLLAGE_APP", params);
	}

	@Override
	public int getGalleryId() {
		return mGalleryId;
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Object[] params = {requestCode, resultCode, data};
        GalleryFacade.getInstance(this).sendNotification("ACTIVITY_RESULT", params);
    }


	@Override
	public int getMinVisibleItemCount() {
		return 0;
	}

	@Override
	public void setWaitingStatus(boolean isWaiting) {

	}

	@Override
	public boolean isContactsChanged() {
		return mIsContactsChanged;
	}

	@Override
	public boolean isWaitingForRecommendation() {
		return false;
	}

	/**
	 * The observer watches the URI and its descendants (notifyForDescendants true). The first
	 * change logs how long it took and unregisters the observer. A second call before that change
	 * replaces the field with a new observer.
	 */
	@Override
	public void registerFaceRecommendationObserver(Uri uri, boolean showDialog) {
		ArcLog.i("reload", "auto recommend start");
		mAutoRecommendTime = System.currentTimeMillis();
		nFaceRecommendationObserver = new ContentObserver(new Handler(getMainLooper())) {

			@Override
			public void onChange(boolean selfChange) {
				ArcLog.i("reload", "auto recommend end, time cost = "
						+ (System.currentTimeMillis() - mAutoRecommendTime));
				if (nFaceRecommendationObserver != null) {
					getContentResolver().unregisterContentObserver(nFaceRecommendationObserver);
					nFaceRecommendationObserver = null;
				}
			}
		};

		getContentResolver().registerContentObserver(uri, true, nFaceRecommendationObserver);
	}

	@Override
	public void onDirty() {
	}

	

	/**
	 * Returning true for DRAG_STARTED tells Android that this view wants the drag, so it keeps
	 * receiving the events that follow. Only DROP is passed to the GL root, and its result is
	 * returned.
	 */
	private View.OnDragListener mDragListener = new View.OnDragListener() {
		@Override
		public boolean onDrag(View v, DragEvent event) {

			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
			case DragEvent.ACTION_DRAG_LOCATION:
			case DragEvent.ACTION_DRAG_ENTERED:
			case DragEvent.ACTION_DRAG_EXITED:
			case DragEvent.ACTION_DRAG_ENDED:
				return true;
			case DragEvent.ACTION_DROP:
				return mRootView.onDrag(event);
			default:
				break;
			}
			return false;  
		}
	};

	private void registerMediaScannerReceiver(){
		Object[] params = {this, MediaScanner.REGISTER};
		GalleryFacade.getInstance(this).sendNotification("MEDIASCANNER_RECEIVER", params);
	}


	private void unregisterMediaScannerReceiver(){
		Object[] params = {this, MediaScanner.UNREGISTER};
		GalleryFacade.getInstance(this).sendNotification("MEDIASCANNER_RECEIVER", params);
	}



	/**
	 * Returns false when GalleryUtils.checkLowStorage returns true. Otherwise it returns true
	 * after showing CheckStorageDialog or, on a USB mass-storage build whose sys.usb.config is not
	 * "mass_storage", after a toast and finish(). onResume stops early when this returns true.
	 */
	private boolean checkLowMemoryAndFinishActivity() {
		boolean ret = true;
		if (GalleryUtils.checkLowStorage(getGalleryApplication(), getAndroidContext())) {
			ret = false;
		} else {

			if (GalleryFeature.mUseUMS) {
				String usbCableConfig = SystemProperties.get("sys.usb.config", "none");
				boolean isConnected = usbCableConfig.equals("mass_storage");
				if (!isConnected) {
					Toast.makeText(getAndroidContext(), getAndroidContext().getString(R.string.no_usb_storage), Toast.LENGTH_LONG).show();
					finish();
				} else {
					mCheckStorageDialog = new CheckStorageDialog(getGalleryApplication(), getAndroidContext(), getIntent());
					mCheckStorageDialog.showDialog();
				}
			} else {
				mCheckStorageDialog = new CheckStorageDialog(getGalleryApplication(), getAndroidContext(), getIntent());
				mCheckStorageDialog.showDialog();
			}
		}

		return ret;
	}

	@Override
	public SoundUtils getSoundUtils() {
		return mSoundUtils;
	}

	@Override
	public GalleryMultiWindow getMultiWindow() {
		return mMultiWindow;
	}


	private void adjustGalleryBrightness(Intent intent) {

		// Runs only on the camera build and only for an intent with an action. The brightness
		// notification is sent for MAIN launches, camera launches, or when the buddy-photo-sharing
		// extra is true.
		if (!GalleryFeature.isSCAMEnabled() || intent == null || intent.getAction() == null) {
			return;
		}

		boolean isMain = intent.getAction().equals(Intent.ACTION_MAIN);
		boolean isFromCamera = fromCamera(intent); //Check if launched from Camera 
		boolean isFromGalleryBPS = intent.getBooleanExtra("buddy-photo-sharing", false);

		if (isMain || isFromCamera || isFromGalleryBPS) {

			Object[] Params = {this, isFromCamera, isFromGalleryBPS};
			GalleryFacade.getInstance(this).sendNotification("ADJUST_SCREEN_BRIGHTNESS", Params);
		}

	}

	

	private void initVoiceCommand() {
		// The command reads a three-slot array. The third slot is left null here and in
		// destroyVoiceCommand.
		Object[] params = new Object[3];
		params[0] = VoiceRecognizerCmdType.INIT;
		params[1] = this;
		GalleryFacade.getInstance(this).sendNotification("VOICE_RECOGNIZER", params);
	}

	private void destroyVoiceCommand() {

		Object[] params = new Object[3];
		params[0] = VoiceRecognizerCmdType.DESTROY;
		params[1] = this;
		GalleryFacade.getInstance(this).sendNotification("VOICE_RECOGNIZER", params);
	}

	/**
	 * Sizes the main layout to the full LCD rectangle. It needs mMainLayout, so it is only valid
	 * after setContentView in onCreate. It runs from initActionBarForSCamera and from
	 * onConfigurationChanged.
	 */
	private void setArbitarySizeForSCamera() {
		Rect LCDSize = GalleryUtils.getLcdRect(getApplicationContext());
		int LCDHeight = LCDSize.height();
		int LCDWidth = LCDSize.width();

		ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();
		lp.width = LCDWidth;
		lp.height = LCDHeight;
		mMainLayout.setLayoutParams(lp);  	  
	}

	private boolean fromCamera(Intent intent) {
		// Calling equals on the constant also handles a missing startApp extra, which gives false
		// rather than throwing.
		return intent.getBooleanExtra("from-Camera", false) || APP_CAMERA.equals(intent.getStringExtra(FACE_START_APP));
	}

	private void hideRootView() {
		if (fromCamera(getIntent())) { //launched from camera app
			hideRootView(true);
		} else {
			hideRootView(false);
		}

	}

	private void hideRootView(boolean hide) {
		Object[] params = new Object[2];
		params[0] = this;
		params[1] = hide ? RootViewVisibility.HIDE : RootViewVisibility.SHOW;
		GalleryFacade.getInstance(this).sendNotification("HIDE_ROOT_VIEW", params);
	}


	private void initActionBarForSCamera(MotionType motionType){
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(null);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_TITLE_MULTIPLE_LINES, ActionBar.DISPLAY_TITLE_MULTIPLE_LINES);
		// With no motion tutorial, the bar is hidden for ACTION_VIEW launches, and the back icon
		// is set whether or not the bar was hidden.
		if (motionType == MotionType.MOTION_NONE)
			{
			Intent intent = getIntent();			
			
			if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) )
			{
				actionBar.hide();
			}
			
			
					
				actionBar.setIcon(R.drawable.menu_icon_back_selector);

		}

		setArbitarySizeForSCamera();
	}

	private void hideBargeInNotification(){
		Object[] params = new Object[2];
		params[0] = this;
		params[1] = ShowBargeInNotificationCmd.BargiInNotiCmdType.HIDE;
		GalleryFacade.getInstance(this).sendNotification("SHOW_BARGEIN_NOTIFICATION", params);
	}

	private void glSurfaceChanged() {

		// Reads the size from the multi-window rectangle, then runs procSurfaceChanged with it
		// through a SynchronizedHandler on the GL root. The width and height are captured as
		// finals for the Runnable.
		MultiWindow mW= MultiWindow.createInstance(this);
		Rect r = mW.getRect();
		final int width = r.width();
		final int height = r.height();

		SynchronizedHandler h = new SynchronizedHandler(getGLRoot());
		h.post(new Runnable() {
			@Override
			public void run() {
				mRootView.procSurfaceChanged(width,height);
			}
		});
	}
	private void setStatusBarManager(int flag){
		StatusBarManager statusBar = (StatusBarManager) getSystemService(android.content.Context.STATUS_BAR_SERVICE);
		if(statusBar != null){ 
			statusBar.disable(flag);
		}
	}

	public boolean isPreviewActionBarVisible(){
		return mIsDetailPreviewActionBarVisible;
	}

	public void setPreviewActionBarVisible(boolean previewActionBar) {
		mIsDetailPreviewActionBarVisible = previewActionBar;
	}


	@Override
	public QuramAGIF getQuramAGIF() {
		// Created on first use and reused after that; getXIV and getDimensionUtil work the same
		// way.
		if ( mAGIF == null ){
			mAGIF = QuramAGIF.create();
		}
		return mAGIF;
	}

	/**
	 * Called from onResume only after getXIV returned a non-null viewer. The feature flags can
	 * only turn large thumbnails off and the zoom setting on; neither is set back here.
	 */
	private void setXivFeature() {
	    if ( GalleryFeature.mDisableUseXivLargeThumbnail ) {
	        XIVConfig.setUseLargeThumbnail(false);
	    }
		
	    if ( XIVConfig.isUseLargeThumbnail() == false && getXIV().getPhotoDataAdapter() != null ){
			getXIV().getPhotoDataAdapter().imagefetchForNotUseXivLargeThumbnail();	
	    }
	    
	    if ( GalleryFeature.mUseXivStopRDWhileZoomin ){
	        XIVConfig.setUseStopRDWhileZooming(true);
	    }
	}

	@Override
	public XIV getXIV() {
		if ( mXiv == null ){
			mXiv = XIV.create();
		}
		return mXiv;
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The facade gets the activity and the new focus state after the framework has handled the
		// change.
		Object[] params = {this, hasFocus};
		GalleryFacade.getInstance(this).sendNotification("WINDOW_FOCUS_CHANGED", params);
	}
	
	private DimensionUtil mDimensionUtil;
	@Override
	public DimensionUtil getDimensionUtil() {
		if (mDimensionUtil == null) mDimensionUtil = new DimensionUtil(this);
		return mDimensionUtil;
	}
	
	
	
}
