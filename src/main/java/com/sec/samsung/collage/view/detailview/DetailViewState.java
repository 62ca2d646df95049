/*
 * Shows one media item full screen inside a GL root pane that holds a PhotoView, a film strip
 * created on demand and, when enabled, an image note view, and lets the user step through the
 * item's media set. onCreate reads the launch Bundle, picks the media set (a cached collage URI
 * set or one resolved by the data manager, or a lone item), wraps it in a PhotoDataAdapter or
 * SinglePhotoDataAdapter as the Model, wires listeners and registers a PureMVC mediator. onResume
 * and onPause attach and detach receivers, listeners and the model, and onDestroy releases them.
 * Input arrives as key and touch events, film strip callbacks, menu items, Observable events
 * through update() and mediator notifications, and most outward work is sent on as named
 * GalleryFacade notifications. A private Handler runs the bar auto-hide timer and the repeating
 * zoom steps, and several static fields carry state between instances.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.GateConfig;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovio.agif.QURAMWINKUTIL;
import com.obrovio.agif.QuramAGIF;
import com.obrovio.xiv.XIV;
import com.obrovio.xiv.XIVImageRotationAnimationManager;
import com.sec.android.app.collage.CollageView;
import com.sec.android.app.collage.QuickLoad;
import com.sec.android.app.collage.R;
import com.sec.android.collage.MultiGridCollage;
import com.sec.android.gallery3d.anim.FloatAnimation;
import com.sec.android.gallery3d.app.FilterUtils;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.app.GalleryMultiWindow;
import com.sec.android.gallery3d.app.PhotoDataAdapter;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.ClusterAlbum;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.LocalAlbum;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.LocalVideo;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.data.ROIInfoHashMap;
import com.sec.android.gallery3d.data.UriCollageMediaSet;
import com.sec.android.gallery3d.data.UriImage;
import com.sec.android.gallery3d.data.UriMediaSet;
import com.sec.android.gallery3d.nearby.ChangePlayerListDialog;
import com.sec.android.gallery3d.nearby.NearbyClient;
import com.sec.android.gallery3d.nearby.NearbyDevice;
import com.sec.android.gallery3d.nearby.NearbySource;
import com.sec.android.gallery3d.nearby.NearbyUtils;
import com.sec.android.gallery3d.ui.FaceIndicatorView;
import com.sec.android.gallery3d.ui.FilmStripView;
import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.ui.GLView;
import com.sec.android.gallery3d.ui.ImageNoteView;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.ui.PositionController;
import com.sec.android.gallery3d.ui.PositionRepository;
import com.sec.android.gallery3d.ui.SynchronizedHandler;
import com.sec.android.gallery3d.ui.UserInteractionListener;
import com.sec.android.gallery3d.util.ArcLog;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.android.gallery3d.util.KeyBoardManager;
import com.sec.samsung.collage.app.imagenote.photonote.PhotoNote;
import com.sec.samsung.collage.controller.DetailModel;
import com.sec.samsung.collage.controller.LastShareAppCmd;
import com.sec.samsung.collage.controller.SoundSceneCmd;
import com.sec.samsung.collage.controller.StartContactPickCmd;
import com.sec.samsung.collage.controller.VideoPlayCmd;
import com.sec.samsung.collage.controller.VoiceRecognizerCmd;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlAbsListView;
import com.sec.samsung.collage.glview.GlAirMotionDetector;
import com.sec.samsung.collage.glview.GlGenericMotion;
import com.sec.samsung.collage.glview.GlHoverGestureDetector;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.util.Consts;
import com.sec.samsung.collage.util.DirectShare;
import com.sec.samsung.collage.util.MotionUtils;
import com.sec.samsung.collage.util.Panorama3DUtil;
import com.sec.samsung.collage.util.SettingsUtil;
import com.sec.samsung.collage.view.ActionBarManager;
import com.sec.samsung.collage.view.DataHolderSelectShare;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.adapter.SinglePhotoDataAdapter;
import com.sec.samsung.collage.view.utils.EditModeHelper;
import com.sec.samsung.collage.view.utils.MenuHelper;
import com.sec.samsung.collage.view.utils.SelectionUpdateTask;
import com.sec.samsung.collage.view.utils.SlideshowSelectionTask;
import com.sec.samsung.collage.view.utils.SoundUtils;
import com.sec.samsung.collage.view.utils.WfdUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

import siso.AutoCollage.ImageROIInfo;

public class DetailViewState extends ViewState {
	private static final String TAG = "DetailViewState";
	/**
	 * Static so it outlives this instance: onDestroy stores the collage path at mCurrentIndex
	 * here, and a later onResume with mIsFromCollageSourceView set looks that source up in the
	 * reloaded set.
	 */
	public static String COLLAGE_SOURCE_IMAGE_PATH = "";
	/**
	 * Path of the ordinary (non-collage) media set given to onCreate; onResume reloads mMediaSet
	 * from it when coming back from the collage source view.
	 */
	private static String mCollageSetPath = "";
	/**
	 * 0 until onResume has asked CollageView.context to load collage ROI data for itemPath; this
	 * class only ever sets it to 1, so that load runs once while the value stays 1.
	 */
	public static int mStart = 0;
	/**
	 * Buffer filled by loadCollageData and written back to a file by pushCollageData after an
	 * image note result.
	 */
	public static ByteBuffer mCollageData = null;

	public static final int HOVERING_SPENICON_DEFAULT = 1;
	public static final int HOVERING_SPENICON_MORE = 10;
	public static final int HOVERING_SCROLLICON_UP = 11;
	public static final int HOVERING_SCROLLICON_RIGHT = 13;
	public static final int HOVERING_SCROLLICON_DOWN = 15;
	public static final int HOVERING_SCROLLICON_LEFT = 17;
	public static final String FROM_CAMERA = "from-Camera";
	public static final String KEY_MIME_TYPE = "mime-type";
	public static final String KEY_VIEW_MODE = "view-mode";
	public static final String KEY_APP_BRIGHTNESS = "app-brightness";
	public static final String KEY_BUDDY_PHOTO_SHARE = "buddy-photo-sharing";
	public static final String KEY_BPS_FROM_CAMERA = "BPS-from-camera";
    public static final String COLLAGE_PATHS = "Collage_Paths";
	private static final long BACK_KEY_INVALID_TIME = 1000L;
	/**
	 * Milliseconds handed to refreshHidingMessage for the normal bar auto-hide; the long and SPC
	 * variants below are used for the camera preview action bar and the SPC feature.
	 */
	private static final int HIDE_BARS_TIMEOUT = 3500;
	private static final int HIDE_BARS_LONG_TIMEOUT = 5000;
	/**
	 * On tablets a single tap toggles the bars only after this delay, so a second tap can cancel
	 * it through onUserDobuleTap removing MSG_SET_BARS_DELAY.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	private static final int HIDE_BARS_TIMEOUT_FOR_SPC = 5500;
	/**
	 * Result code set on the activity when back is pressed in motion preview.
	 */
	private static final int RESULT_BACK = 101;

	// ===========================================================
	// Constants
	// ===========================================================
	public static final String KEY_VIEW_COLLAGE = "KEY_VIEW_COLLAGE";
	/**
	 * What codes handled by mHandler's handleMessage; a code it has no case for reaches the
	 * default branch and throws AssertionError.
	 */
	private static final int MSG_HIDE_BARS = 1;
	private static final int MSG_RENAME_COMPLETE = 2;
	private static final int MSG_CHECK_SEND_BTN = 3;
	private static final int MSG_EMAIL_SEND_RESPONSE = 4;
	private static final int MSG_CHANGE_ACTION_BAR = 5;
	private static final int MSG_SMOOTH_ZOOM_IN = 6;
	private static final int MSG_SMOOTH_ZOOM_OUT = 7;
	private static final int MSG_SET_BARS_DELAY = 8;
	private static final int MSG_END_SCALE = 9;
	private static final int MSG_HIDE_SIDE_MIRROR = 10;
	private static final int MSG_UNUSE_POSTONANIMATION = 11;

	/**
	 * Compared with arg2 of MSG_EMAIL_SEND_RESPONSE to choose the success or failure toast.
	 */
	private static final int SENDING_FAIL = 0;
	private static final int SENDING_SUCCESS = 1;

	/**
	 * Request codes that onStateResult switches on when the ACTIVITY_RESULT notification forwards
	 * an activity result.
	 */
	public static final int REQUEST_CROP = 2;
	public static final int REQUEST_CROP_PICASA = 3;
	public static final int REQUEST_ASSIGN_NAME = 4;
	public static final int REQUEST_CROP_SET_AS_CALLER_ID = 5;
	public static final int REQUEST_CROP_MANUAL_FD = 6;
	public static final int REQUEST_OCR_TEXT = 7;
	public static final int REQUEST_OCR_GET_TEXT = 9;
	public static final int REQUEST_CONTACT_INFO_CHANGED = 10;
	public static final int REQUEST_COLLAGE_EDIT = 15;

	public static final int REQUEST_EDIT = 20;
	public static final int COLLAGE_SRC_VIEW = 11;
	public static final int COLLAGE_CHILD_VIEW = 12;

	// ===========================================================
	// Fields
	// ===========================================================
	public static boolean DO_MEDIASETINIT = true;
	/**
	 * Static and rebuilt in every onCreate from FaceTagFeatureFactory, so it always belongs to the
	 * latest instance.
	 */
	public static IFaceTagFeature mFaceTagFeature;
	protected KeyBoardManager mKeyBoardManager;
	private EditModeHelper mEditModeHelper;
	private GalleryFacade mGalleryFacade;
	/**
	 * Set during back handling for an arc-mode ClusterAlbum; onPause consumes it to mark the
	 * album's content dirty after a possible rename.
	 */
	private boolean mIsBack = false;

	/**
	 * False from a long press on the photo until handleResultCropManualFD runs; PhotoView reads it
	 * through isLongPressFinished.
	 */
	private boolean mIsLongPressFinished = true;
	/**
	 * Set by EVENT_LOCK_TOUCH and cleared by the UNLOCK_TOUCH notification; while true the root
	 * pane refuses every touch event.
	 */
	private boolean mLockTouchEvent = false;
	/**
	 * Reused result intent whose KEY_MEDIA_ITEM_PATH extra follows the current item, re-registered
	 * with setStateResult on each photo change.
	 */
	private final Intent mResultIntent = new Intent();
	/**
	 * When true, the next onResume re-resolves the shown index from COLLAGE_SOURCE_IMAGE_PATH and
	 * then clears the flag.
	 */
	public boolean mIsFromCollageSourceView;
	private PhotoDataAdapter.DataListener mPhotoDataAdapterListener;
	private QURAMWINKUTIL mQURAMWINKUTIL;
	private QuramAGIF mAGIF;
	private XIV mXiv;
	private XIVImageRotationAnimationManager mXIVImageRotationAnimationManager;
	private boolean mIsPopupDialogDisplayed = false;
	
	/**
	 * Static set being browsed; film strip layout, titles and selection all read it.
	 */
	public static MediaSet mMediaSet;
    /**
     * Cached collage URI set; later onCreate calls for the collage path reuse it instead of
     * building a new UriCollageMediaSet.
     */
    public static MediaSet mcollageUriSet;
	/**
	 * Index of the shown item in mMediaSet, kept in step by the adapter's onPhotoChanged and
	 * onFilmIndexChanged callbacks.
	 */
	public int mCurrentIndex = 0;
	private boolean mIsHiddenItem = false;
	private int mCurrentMediaSetIndex = 0;
	/**
	 * While an action bar menu is open, refreshHidingMessage does not schedule the bar auto-hide.
	 */
	private boolean mIsMenuVisible;
	/**
	 * True between onUserInteractionBegin and onUserInteractionEnd; like an open menu it blocks
	 * the auto-hide timer.
	 */
	private boolean mIsInteracting;
	/**
	 * Last result of checkIndexShouldShow; only while true do index changes update the "index of
	 * count" title.
	 */
	private boolean mIndexEnabled;
	private GalleryApp mApplication;
	private StatusProxy mStatusProxy;
	private SelectionModeProxy mSelectionProxy;
	private PhotoView mPhotoView;
	private Model mModel;
	boolean mAutoRotationUse;
	private ImageDRMUtil mDrmUtil;
	private Handler mHandler;
	/**
	 * Single record of whether bars are shown; showBars and hideBars test it first so repeated
	 * calls do nothing.
	 */
	private boolean mShowBars = false;
	/**
	 * Set in onCreate on non-SCAM phones; the first setDetailActionBarForNormal consumes it and
	 * only schedules a hide instead of showing or hiding bars.
	 */
	private boolean mFirstTimeLaunch = false;
	private boolean mIsActive;
	private String mMimeType;

	/**
	 * Set by a long tap on the film strip and cleared on back; onResume uses it to restore the
	 * selection action bar.
	 */
	private boolean mFilmStripLongTapped = false;
	/**
	 * Static film strip, null until the first onPhotoAvailable calls initFilmStripView; onCreate
	 * and onDestroy reset it to null.
	 */
	public static FilmStripView mFilmStripView;
	/**
	 * Item last passed through updateCurrentPhoto; most menu and event handlers act on it.
	 */
	private MediaItem mCurrentPhoto = null;
	private String mFaceName = null;
	private MyMenuVisibilityListener mMyMenuVisibilityListener;
	private NearbyClient mNearbyClient = null;
	private int mNearbyDeviceCount = 0;
	private boolean mIsNearbyEnabled = true;
	private boolean mIsCollageViewRequested = false;
	private ContentObserver mContentObserver = null;
	private GlRootView mGlRootView = null;
	/**
	 * Receivers scanned by MSG_EMAIL_SEND_RESPONSE for checked email channels when building the
	 * result toast.
	 */
	private final ArrayList<FaceIndicatorView.BPSReceiverInfo> mBPSReceiverInfos = new ArrayList<FaceIndicatorView.BPSReceiverInfo>();
	/**
	 * Menu saved in onCreateOptionsMenu; the icon helpers look items up in it.
	 */
	private Menu mMenu = null;
	private boolean mIsFirstLoading = true;
	/**
	 * Set by a twist or a rotate action so the next updateCurrentPhoto refreshes even when the
	 * item is unchanged; updateCurrentPhoto clears it.
	 */
	private boolean mIsRotated = false;
	private boolean mIsBuddyPhotoSharing = false;
	private boolean mIsBPSFromCamera = false;
	private ImageNoteView mImageNoteView = null;
	/**
	 * True when no media set was given and a SinglePhotoDataAdapter shows one item; initActionBar
	 * then picks the single-item action bar.
	 */
	private boolean mSingleMode = false;
	/**
	 * Placeholder decoded on first need for DRM failures and recycled in onDestroy.
	 */
	private Bitmap mBrokenImage = null;
	public String mMediaSetPath = "";
	private boolean mIsBestPhotoMode;
	private boolean mFromSetupWidzard;
	private GlHoverGestureDetector mHoverGestureDetector;
	private boolean mIsResumeManualFaceTag;
	private ArrayList<String> mCollagePaths = null;
	/**
	 * Group index from KEY_GROUP_INDEX, passed to both the adapter and the film strip.
	 */
	private long mGroupIndex = 0;
	/**
	 * Item count recorded before a collage edit; REQUEST_COLLAGE_EDIT compares it with the new
	 * count to notice an added item.
	 */
	private int mTotalCountBeforeEdit = 0;
	Path itemPath;
	/**
	 * Air motion acts only while the GL root has window focus and PhotoView is not in a
	 * transition, so a gesture cannot start a move during an animation; onPrevious calls
	 * nextImageForAirMotion and onNext calls previousImageForAirMotion.
	 */
	private GlAirMotionDetector.AirMotionListener mGlAirMotionListener = new GlAirMotionDetector.AirMotionListener() {
		@Override
		public void onPrevious() {
			if (mGlRootView.hasWindowFocus() && mPhotoView.getTransitionMode() == PhotoView.TRANS_NONE) {
				mPhotoView.nextImageForAirMotion();
			}
		}

		@Override
		public void onNext() {
			if (mGlRootView.hasWindowFocus() && mPhotoView.getTransitionMode() == PhotoView.TRANS_NONE) {
				mPhotoView.previousImageForAirMotion();
			}
		}
	};

	/**
	 * Hover gestures move the photo only while the GL root is focusable; a successful move plays a
	 * key click and a move past either end shows the boundary effect, otherwise the base listener
	 * handles the gesture.
	 */
	private GlHoverGestureDetector.SimpleOnGestureListener mGlHoverGestureListener = new GlHoverGestureDetector.SimpleOnGestureListener() {
		// Last hover move direction; press and release reset it to 0.
		private int previousDirection = 0;

		@Override
		public boolean onNext() {
			boolean result = true;
			if (mGlRootView.isFocusable()) {
				mPhotoView.resetToFullView();
				if (mPhotoView.previousImage()) {
					GalleryUtils.playSoundKeyClick(mContext);
				} else {
					mPhotoView.showBoundaryEffect(true);
				}
			} else {
				result = super.onNext();
			}
			return result;
		}

		@Override
		public boolean onPrivous() {
			boolean result = true;
			if (mGlRootView.isFocusable()) {
				mPhotoView.resetToFullView();
				if (mPhotoView.nextImage()) {
					GalleryUtils.playSoundKeyClick(mContext);
				} else {
					mPhotoView.showBoundaryEffect(false);
				}
			} else {
				result = super.onPrivous();
			}
			return result;
		}

		@Override
		public boolean onPress(int x, int y) {
			previousDirection = 0;
			return super.onPress(x, y);
		};

		@Override
		public boolean onMove(int distanceX, int distanceY, int direction) {
			// The vendor pen pointer icon that followed the direction is not set here (no such
			// pointer on this host); press and release reset the direction to 0.
			previousDirection = direction;
			return super.onMove(distanceX, distanceY, direction);
		}

		@Override
		public boolean onRelease(int dx, int dy, int speedX, int speedY) {
			previousDirection = 0;
			return super.onRelease(dx, dy, speedX, speedY);
		};

	};

	/**
	 * Registered under "PHOTO_PAGE" in onCreate and again in onResume if missing, removed in
	 * onDestroy; handleNotification routes each name listed below to a method of this state.
	 */
	private Mediator mPhotoPageViewMediator = new Mediator("PHOTO_PAGE", mContext) {
		@Override
		public String[] listNotificationInterests() {
			return new String[] { "SCREEN_ORIENTATION_CHANGED", "ACTIVITY_RESULT",
					"PREPARE_SLIDE_SHOW_DATA", "BURSTSHOTLIST_UPDATED", "EXIT_SELECTION_MODE",
					"DOWNLOAD_NEARBY", "DOWNLOAD_CLOUDBY", "WINDOW_FOCUS_CHANGED",
					"MEDIA_EJECT", "SHARE_DIALOG_HIDDEN", "UNLOCK_TOUCH",
					};
		}

		@Override
		public void handleNotification(INotification noti) {
			String notiName = noti.getName();

			Log.i("", "Nolan Notification " + notiName);
			if (notiName.equals("SCREEN_ORIENTATION_CHANGED")) {
				// The orientation body is an Object[] whose first element is the new
				// Configuration.
				Object[] params = (Object[]) noti.getBody();
				onConfigurationChanged((Configuration) params[0]);
			} else if (notiName.equals("ACTIVITY_RESULT")) {
				// The activity result body is [requestCode, resultCode, data] and is forwarded
				// unchanged to onStateResult.
				Object[] params = (Object[]) noti.getBody();
				int requestCode = (Integer) params[0];
				int resultCode = (Integer) params[1];
				Intent data = (Intent) params[2];
				onStateResult(requestCode, resultCode, data);
			} else if (notiName.equals("PREPARE_SLIDE_SHOW_DATA")) {
				addItemsToSlideshowProxy(false);
			} else if (notiName.equals("BURSTSHOTLIST_UPDATED")) {
				updateSaveButtonState();
			} else if (notiName.equals("EXIT_SELECTION_MODE")) {
				// Only relevant while the film strip is selecting; exitSelectionMode changes
				// views, so it runs through runOnUiThread.
				if (mFilmStripView != null && mFilmStripView.isSelectionMode()) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							exitSelectionMode();
						}
					});
				}
			}  else if (notiName.equals("DOWNLOAD_NEARBY")) {
                // Downloads the current photo under the current set's name through the nearby
                // client.
                mNearbyClient.download(mMediaSet.getName(), mCurrentPhoto);
            }
			else if (notiName.equals("DOWNLOAD_CLOUDBY")) {
				// nothing to do for cloud downloads
            }
			else if (notiName.equals("SHARE_DIALOG_HIDDEN")) {
				// The share dialog is gone, so the auto-hide timer restarts.
				mIsPopupDialogDisplayed = false;
				refreshHidingMessage(HIDE_BARS_TIMEOUT);
			} else if (notiName.equals("WINDOW_FOCUS_CHANGED")) {
				Object[] params = (Object[]) noti.getBody();
				// The focus flag is the second element of the body array.
				boolean hasFocus = (Boolean) params[1];
				onWindowFocusChanged(hasFocus);
			} else if (notiName.equals("UNLOCK_TOUCH")) {
				// Both this pane and the film strip accept touches again.
				mLockTouchEvent = false;
				if (mFilmStripView != null) {
					mFilmStripView.setLockTouchEvent(false);
				}
			}
		}
	};

	/**
	 * On DRM popup cancel the shown image is swapped for the broken placeholder and AGIF playback
	 * is reset; deletePhoto deletes the current item.
	 */
	private final ImageDRMUtil.DrmPopupListener mDrmPopupListener = new ImageDRMUtil.DrmPopupListener() {

		@Override
		public void cancel() {
			if (mBrokenImage == null) {
				mBrokenImage = BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.pic_broken);
			}
			mPhotoView.resetAgifMode(false);
			mModel.updateBrokenImage(mBrokenImage);
		}

		@Override
		public void deletePhoto() {
			mCurrentPhoto.delete();
		}
	};
	private GlAirMotionDetector mAirMotionDetector = null;
	private boolean mIsStartPhotoNote = false;

	/**
	 * Root GL view holding the PhotoView, the film strip and the image note view; render draws the
	 * note flip animation, onLayout places the children and the key, hover, touch and drag
	 * handlers route input.
	 */
	private final GLView mRootPane = new GLView() {
		@Override
		public void render(GLCanvas canvas) {
			// mImageNoteView is read once so the checks and the draw below use the same reference
			// for this frame.
			ImageNoteView imageNoteView = mImageNoteView;
			if (imageNoteView != null) {
				FloatAnimation rotateAnim = imageNoteView.getRotateAnim();
				Log.e(TAG, "Nolan ImageNote before startImageNote ");
				if (rotateAnim != null) {
					Log.e(TAG, "Nolan ImageNote inside rotateanim");
					float angle;
					// The angle is read and drawn while holding the animation object's lock.
					synchronized (rotateAnim) {
						angle = rotateAnim.get();
						renderImageNote(canvas, angle);
					}

					// Once the flip reaches 180 degrees the note is started; later frames without
					// a rotate animation keep rendering at 180 while mIsStartPhotoNote stays true,
					// until onResume clears it.
					if (angle >= 180) {
						mIsStartPhotoNote = true;
						Log.e(TAG, "Nolan ImageNote startImageNote " + mIsStartPhotoNote);
						imageNoteView.startImageNote();
					}
					return;
				} else if (mIsStartPhotoNote) {
					renderImageNote(canvas, 180);
					return;
				}
			}
			super.render(canvas);
		}

		// Saves the canvas, applies the note's rotation, draws the children and, from 90 degrees
		// on, the note itself, then restores; at 45 degrees only the turned photo shows, at 120
		// the note is drawn too.
		private void renderImageNote(GLCanvas canvas, float angle) {
			ImageNoteView imageNoteView = mImageNoteView;
			if (imageNoteView != null) {
				canvas.save(4);
				imageNoteView.renderRotateAnim(canvas, angle);
				super.render(canvas);
				if (angle >= 90)
					imageNoteView.draw(canvas);
				canvas.restore();
			}
		}

		@Override
		protected void renderBackground(GLCanvas view) {
			view.clearBuffer();
		}

		// The strip bar is centred and sized to its thumbnails: with width 1080, contentSize 100
		// and 5 items, thumbSize is 500, so barSize 500 and startSpace (1080-500)/2 = 290; with 20
		// items thumbSize 2000 exceeds the width, so templateSize 1080 and barSize 1080-4 = 1076
		// starting at 2.
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			int modifiedGapForFilmStripView = 0;
			// On tablets in full-screen multi-window the strip and the photo area end 48 pixels
			// higher.
			if (GalleryFeature.isTablet(mContext) && mActivity.getMultiWindow().isFullScreenMode()) {
				modifiedGapForFilmStripView = 48;
			}
			mPhotoView.layout(0, 0, right - left, bottom - top);
			if (mImageNoteView != null) {
				PositionController posCtrl = mPhotoView.getPositionController();
				// When the position controller works from the image bounds, the note view is
				// aligned to the image's top and a right edge computed from them; otherwise it
				// re-lays itself out.
				if (!posCtrl.getUseViewSize()) {
					RectF r = posCtrl.getImageBounds();
					mImageNoteView.layout(left, (int) r.top,
							mImageNoteView.getCorrectRightFromPhotoView(r.right, r.left, right), bottom);
				} else {
					mImageNoteView.requestLayout();
				}
			}
			PositionRepository.getInstance(mActivity).setOffset(0, 0);
			int filmStripHeight = 0;
			if (mFilmStripView != null) {
				Config.PhotoPage config = Config.PhotoPage.get((Context) mActivity);
				int w = right - left;
				// Measured at the exact pane width with an unspecified height, so its own measured
				// height decides the strip height.
				mFilmStripView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), 0);
				filmStripHeight = mFilmStripView.getMeasuredHeight();
				int width = right - left;
				int contentSize = config.filmstripContentSize + config.filmstripMidMargin;
				int templateSize = width;
				int paddingSize = 2*2;
				int thumbSize = contentSize * mMediaSet.getMediaItemCount();
				if (width < thumbSize) {
					templateSize = width;
				} else {
					templateSize = thumbSize;
				}
				int barSize = templateSize;
				int startSpace = paddingSize / 2;
				if (templateSize >= width - paddingSize) {
					barSize = width - paddingSize;
				} else {
					startSpace = (width - barSize) / 2;
				}
				// The 3D strip spans the full width; the flat strip uses the centred bar and is
				// moved down by the bottom padding resource.
				if (FilmStripView.mUse3DFilmStrip) {
					mFilmStripView.layout(0, (bottom - top) - filmStripHeight - modifiedGapForFilmStripView,
							right - left, (bottom - top) - modifiedGapForFilmStripView);
				} else {
					Context scontext = mActivity.getAndroidContext();
					Resources resources = scontext.getResources();
					int filmstripBottomPadding = resources.getDimensionPixelSize(R.dimen.filmstrip_scroll_bottom_padding);
					mFilmStripView.layout(startSpace, (bottom - top) - filmStripHeight - modifiedGapForFilmStripView
							+ filmstripBottomPadding, startSpace + barSize, (bottom - top) - modifiedGapForFilmStripView);
				}
			}
			// Tells PhotoView how much height lies above the strip, including the tablet gap.
			mPhotoView.setAboveFilmStripHeight((bottom - top) - filmStripHeight - modifiedGapForFilmStripView);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// DPAD up lets PhotoView use the key first and otherwise drops focus from the GL root
			// and cancels the auto-hide; DPAD down and any unhandled key give focus back; left and
			// right step images only while the root is focusable.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: {
				if (mGlRootView.isFocusable()) {
					if (mPhotoView.onKeyDown(keyCode, event)) {
						return true;
					}
					mGlRootView.setFocusable(false);
					GalleryUtils.playSoundKeyClick(mContext);
					mHandler.removeMessages(MSG_HIDE_BARS);
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				showBarsForAShortTime();
				GalleryUtils.playSoundKeyClick(mContext);
				mGlRootView.setFocusable(true);
				mGlRootView.requestFocus();
				return mPhotoView.onKeyDown(keyCode, event);
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				if (mGlRootView.isFocusable()) {
					showBarsForAShortTime();
					GalleryUtils.playSoundKeyClick(mContext);
					mPhotoView.resetToFullView();
					mPhotoView.previousImage();
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (mGlRootView.isFocusable()) {
					showBarsForAShortTime();
					GalleryUtils.playSoundKeyClick(mContext);
					mPhotoView.resetToFullView();
					mPhotoView.nextImage();
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_ENTER: {
				if (mGlRootView.isFocusable()) {
					if (playCurrentVideo())
						return true;
					if (mPhotoView.onKeyDown(keyCode, event)) {
						return true;
					}
				}
				break;
			}
			case KeyEvent.KEYCODE_FORWARD_DEL: {
				if (mActionBarManager.getAction() instanceof DetailActionBarForNormal) {
					((DetailActionBarForNormal) mActionBarManager.getAction()).showDeleteDialog();
					return true;
				}
				break;
			}
			// A zoom key scales by 5% once and starts the repeating loop in mHandler after
			// cancelling the opposite loop, so only one direction repeats; key up calls endScale.
			case KeyEvent.KEYCODE_ZOOM_OUT: {
				if (!mPhotoView.getPositionController().isInScale()) {
					mPhotoView.startScale(0.95f);
					mHandler.removeMessages(MSG_SMOOTH_ZOOM_IN);
					mHandler.sendEmptyMessage(MSG_SMOOTH_ZOOM_OUT);
				}
				return true;
			}
			case KeyEvent.KEYCODE_ZOOM_IN: {
				if (!mPhotoView.getPositionController().isInScale()) {
					mPhotoView.startScale(1.05f);
					mHandler.removeMessages(MSG_SMOOTH_ZOOM_OUT);
					mHandler.sendEmptyMessage(MSG_SMOOTH_ZOOM_IN);
				}
				return true;
			}
			// Any other key makes the root focusable again but returns false so it is handled
			// elsewhere.
			default: {
				mGlRootView.setFocusable(true);
				mGlRootView.requestFocus();
				break;
			}
			}

			return false;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ZOOM_OUT:
			case KeyEvent.KEYCODE_ZOOM_IN: {
				mPhotoView.endScale();
				return true;
			}
			}
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ZOOM_OUT:
			// Long presses on zoom keys are consumed so the repeat loop alone drives the zoom.
			case KeyEvent.KEYCODE_ZOOM_IN: {
				return true;
			}
			}
			return super.onKeyLongPress(keyCode, event);
		}
		
		@Override
		public boolean dispatchHoverEvent(MotionEvent event) {
			if (mHoverGestureDetector == null)
				return false;
			return mHoverGestureDetector.dispatchHoverEvent(event);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// While touch is locked every touch is refused before it reaches the children.
			if (mLockTouchEvent)
				return false;
			return super.dispatchTouchEvent(event);
		}

		// Only drags whose first clip item has a URI are looked at; a "cropUri" label (or also
		// "selectedUri" when the drag feature flag is set) shows a not-supported toast and
		// consumes the drag, unless DataProxy resolves the URI to null, which returns false.
		@Override
		public boolean dispatchDragEvent(DragEvent event) {
			// If it is not a local drag out from Apps, then it is a drag-in from
			// Apps or Outside Apps.
			if (mMediaSet == null)
				return false;
			ClipData clip = event.getClipData();
			if (clip == null || clip.getItemCount() <= 0)
				return false;
			ClipData.Item item = clip.getItemAt(0);
			if (item == null || item.getUri() == null)
				return false;
			// Acknowledge the drag-accept for the consumed mime types
			if (GalleryFeature.mUseTencentDrag) {
				if (event.getClipDescription().getLabel().equals("cropUri") || event.getClipDescription().getLabel().equals("selectedUri")) {
					DataProxy dataProxy = (DataProxy) mGalleryFacade.retrieveProxy("DATA_PROXY");
					try {
						// getMediaObject throws if the uri is invalid
						MediaItem mediaItem = (MediaItem) dataProxy.getMediaObject(item.getUri().toString());
						if (mediaItem == null) {
							Log.e(TAG, "mediaItem is null");
							return false;
						}
					} catch (Exception e) {
						Toast.makeText(mActivity.getAndroidContext(), R.string.drag_and_drop_not_supported, 1000).show();
						return true;
					}
					Toast.makeText(mActivity.getAndroidContext(), R.string.drag_and_drop_not_supported, 1000).show();
					return true;
				}
			} else {
				if (event.getClipDescription().getLabel().equals("cropUri")) {
					DataProxy dataProxy = (DataProxy) mGalleryFacade.retrieveProxy("DATA_PROXY");
					try {
						// getMediaObject throws if the uri is invalid
						MediaItem mediaItem = (MediaItem) dataProxy.getMediaObject(item.getUri().toString());
						if (mediaItem == null) {
							Log.e(TAG, "mediaItem is null");
							return false;
						}
					} catch (Exception e) {
						Toast.makeText(mActivity.getAndroidContext(), R.string.drag_and_drop_not_supported, 1000).show();
						return true;
					}
					Toast.makeText(mActivity.getAndroidContext(), R.string.drag_and_drop_not_supported, 1000).show();
					return true;
				}
			}
			return false;
		}

		@Override
		public void onGenericMotionCancel() {
			// Clears the film strip's generic-motion focus.
			mOnGenericMotionListener.onGenericMotionCancel(null);
		}
	};

	/**
	 * Touch callbacks from PhotoView: twist rotates the current item through the selection, a tap
	 * dispatches to play, sound scene, 3D panorama or bar toggling, and long press state is
	 * tracked for the face crop flow.
	 */
	private final PhotoView.PhotoTapListener mPhotoTapListener = new PhotoView.PhotoTapListener() {
		@Override
		public boolean onTwist(MotionEvent e1, MotionEvent e2, float rotation) {
		    MediaItem currentMediaItem = mModel.getCurrentMediaItem();
		    if (currentMediaItem == null) {
		        Log.w(TAG, "Current Media Item is null!");
		        return false;
		    }
		    // The flags make updateCurrentPhoto refresh after the rotation and let the data change
		    // listener refocus the strip via CASE_ROTATE.
		    mIsRotated = true;
		    if(mCurrentCase == CASE_INIT)
		        mCurrentCase = CASE_ROTATE;

			// For face clustering or cluster type 128 on a ClusterAlbum, the twist proceeds only
			// when no refresh or cache clean is pending, and then it sets both flags; otherwise it
			// returns false.
			if ((mApplication.getCurrentClusterType() == FilterUtils.CLUSTER_BY_FACE
					|| mApplication.getCurrentClusterType() == 128)
					&& mMediaSet instanceof ClusterAlbum) {
				if (!mApplication.getRefreshState() && !mApplication.needCleanCache()) {
					mApplication.setCleanCacheStatus(true);
					mApplication.setRefreshState(true);
				} else {
					return false;
				}
			}
			// The selection is reduced to the current item alone.
			mSelectionProxy.removeAll();
		    mSelectionProxy.toggle(currentMediaItem);
		    return true;
		}

		@Override
		public void onDown(MotionEvent e) {
			// Any touch stops the camera quick-view timer; onPhotoAvailable and
			// onPhotoFailedToLoad start it again.
			if (mCameraQuickViewTimer != null) {
				mCameraQuickViewTimer.cancelTimer();
			}
		}

		@Override
		public void onSingleTapUp(int x, int y) {
			// Checks in order the video play button, a pressed sound scene icon, a pressed 3D
			// panorama icon, and only then toggles the bars.
			if (checkPlayButton(x, y)) {
				handlePlayVideo(mModel.getCurrentMediaItem());
			} else if (checkPlaySoundScene()) {
				handlePlaySoundScene(mModel.getCurrentMediaItem());
			} else if (check3DPanorama(x, y)) {
				Panorama3DUtil.launch3DPanorama((Activity) mActivity, mModel.getCurrentMediaItem());
			} else {
				onUserInteractionTap();
			}
		}

		@Override
		public boolean isLongPressFinished() {
			return mIsLongPressFinished;
		}

		@Override
		public void onLongPress() {
			mIsLongPressFinished = false;
		}
	};

	/**
	 * True only for playable items tapped in a centred box reaching width/12 and height/12 from
	 * the centre: with width 1200, abs(x-600)*12 <= 1200 means x from 500 to 700.
	 */
	private boolean checkPlayButton(int x, int y) {
		// Check is it video
		boolean result = false;
		MediaItem item = mModel.getCurrentMediaItem();
		if (item != null) {
			result = (item.getSupportedOperations() & MediaObject.SUPPORT_PLAY) != 0;
			if (result) {
				int width = mPhotoView.getWidth();
				int height = mPhotoView.getHeight();
				result = Math.abs(x - width / 2) * 12 <= width && Math.abs(y - height / 2) * 12 <= height;
			}
		}
		return result;
	}

	private boolean checkPlaySoundScene() {
		// Check is it play sound scene
		MediaItem item = mModel.getCurrentMediaItem();
		return (item != null) && mPhotoView.isShowSoundSceneIcon() && mPhotoView.isSoundSceneIconPressed();
	}

	/**
	 * Coordinates are ignored; only PhotoView's pressed state of the 3D panorama icon counts.
	 */
	private boolean check3DPanorama(int x, int y) {
		return mPhotoView.is3DPanoramaIconPressed();
	}

	/**
	 * Outside selection mode the selection holds just the current photo, so this resets the
	 * selection to it, restores the action bar and the strip, and restarts the auto-hide.
	 */
	private void exitSelectionMode() {
		if (mCurrentPhoto != null) {
			// keep only the current photo selected
			mSelectionProxy.removeAll();
			mSelectionProxy.clearSelectedCount();
			mSelectionProxy.add(mCurrentPhoto);
		}
		initActionBar();
		if (mFilmStripView != null)
			mFilmStripView.exitSelectionMode();
		refreshHidingMessage(HIDE_BARS_TIMEOUT);
	}

	/**
	 * The film strip drives PhotoView and the selection: choosing a slot jumps to it, a long tap
	 * switches to the selection action bar except for a UriMediaSet, and check changes update the
	 * selection count and select-all button.
	 */
	private final FilmStripView.Listener mFilmStripListener = new FilmStripView.Listener() {
		@Override
		public boolean onSlotSelected(int slotIndex) {
			return mPhotoView.jumpTo(slotIndex);
		}

		@Override
		public void onLongTap(int slotIndex) {
			mFilmStripLongTapped = true;
			if (!(mMediaSet instanceof UriMediaSet)) {
				mActionBarManager.setAction(new DetailActionBarForSelection(mContext));
			}
		}

		@Override
		public void onSelectionChanged(MediaItem item, boolean isChecked) {
			if (isChecked) {
				mSelectionProxy.add(item);
			} else {
				mSelectionProxy.remove(item);
			}
			int selCount = mSelectionProxy.getNumberOfMarkedAsSelected();
			mActionBarManager.setSelectedItemCount(selCount);
			PhotoDataAdapter adapter = (PhotoDataAdapter) mModel;
			// The select-all button is on only when this change checked an item and the count
			// reaches the adapter count; with 10 items and the 10th checked it turns on, and any
			// uncheck turns it off.
			boolean isSelectAll = isChecked & (selCount == adapter.getCount());
			mActionBarManager.updateButton(Consts.ButtonType.BUTTON_SELECTALL, 0, isSelectAll);
			mActionBarManager.setTitle(mSelectionProxy.getNumberOfMarkedAsSelected());
			updateMenuOperations();
		}

		@Override
		public void onSelectionModeChanged(boolean selectionMode) {
			if (selectionMode) {
				mSelectionProxy.removeAll();
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause when the twist feature is on; each
	 * broadcast rotates the photo by -90 or 90 degrees.
	 */
	private final BroadcastReceiver mGestureReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_TWIST_LEFT)) {
				mPhotoView.onTwist(null, null, -90.0f);
			} else if (action.equals(ACTION_TWIST_RIGHT)) {
				mPhotoView.onTwist(null, null, 90.0f);
			}
		}
	};

	private static final String ACTION_TWIST_LEFT = "android.intent.action.TWIST_LEFT";
	private static final String ACTION_TWIST_RIGHT = "android.intent.action.TWIST_RIGHT";
	/**
	 * Keeps the film strip's generic-motion focus on the hovered index, or -1 on cancel.
	 */
	private final GlGenericMotion.OnGenericMotionListener mOnGenericMotionListener = new GlGenericMotion.OnGenericMotionListener() {
		@Override
		public void onGenericMotionEnter(GlAbsListView view, int index) {
			if (mFilmStripView != null) {
				mFilmStripView.setGenericFocusIndex(index);
				if (mFilmStripView.isSelectionMode()) {
					SelectionModeProxy selectionProxy = mSelectionProxy;
				}
			}
		}

		@Override
		public void onGenericMotionCancel(GlAbsListView view) {
			if (mFilmStripView != null) {
				mFilmStripView.setGenericFocusIndex(-1);
			}
		}
	};

	/**
	 * Hover over the photo clears the strip's hover focus and reports whether the pointer is over
	 * the video play button.
	 */
	private final View.OnGenericMotionListener mOnSystemGenericMotionListener = new View.OnGenericMotionListener() {
		@Override
		public boolean onGenericMotion(View v, MotionEvent event) {
			if (mFilmStripView != null) {
				mFilmStripView.setGenericFocusIndex(-1);
			}
			return checkPlayButton((int) event.getX(), (int) event.getY());
		}
	};

	/**
	 * Ties bar visibility to user interaction: begin shows bars and holds them, end restarts the
	 * timer, a plain interaction shows them briefly and a double tap cancels a pending tablet tap
	 * toggle.
	 */
	private final UserInteractionListener mUserInteractionListener = new UserInteractionListener() {
		@Override
		public void onUserInteractionBegin() {
			showBars();
			mIsInteracting = true;
			// mIsInteracting is already true, so this only cancels a pending hide and schedules
			// none.
			refreshHidingMessage(HIDE_BARS_TIMEOUT);
		}

		@Override
		public void onUserInteractionEnd() {
			mIsInteracting = false;
			// The timer restarts only while the state is active.
			if (mIsActive) {
				refreshHidingMessage(HIDE_BARS_TIMEOUT);
			}
		}

		@Override
		public void onUserInteraction() {
			showBarsForAShortTime();
		}
		
		@Override
		public void onUserFlingUp() {
			
		}
		
		@Override
		public void onUserDobuleTap() {
			// Cancels the delayed single-tap toggle that onUserInteractionTap posts on tablets.
			if (mHandler != null) {
				mHandler.removeMessages(MSG_SET_BARS_DELAY);
			}
		}

		// Selects only the current item and asks the edit helper to open the image editor for it.
		private void startImageEditor() {
			MediaItem mediaItem = mModel.getCurrentMediaItem();
			if (mediaItem != null) {
				mSelectionProxy.removeAll();
				mSelectionProxy.toggle(mediaItem);
				if (mEditModeHelper != null) {
					mEditModeHelper.imageEdit();
				}
			}
		}
	};

	/**
	 * In arc mode with a ClusterAlbum, refocuses the strip after a delete or rotation according to
	 * mCurrentCase and resets it to CASE_INIT; every call then relays out the pane.
	 */
	private final PhotoDataAdapter.DataChangeListener mDataChangeListener = new PhotoDataAdapter.DataChangeListener() {
		@Override
		public void onDataChanged(MediaSet mediaSet) {
			if (mApplication.isArcMode() && mMediaSet instanceof ClusterAlbum) {
				switch (mCurrentCase) {
				case CASE_DELETE:
					int index = getSlotIndexForDelete();
					mCurrentIndex = index;
					if (mFilmStripView != null) {
						mFilmStripView.setFocusIndex(index);
					} else {
						Log.w(TAG, "CASE_DELETE : mFilmStripView is null");
					}
					break;

				case CASE_ROTATE:
					index = getSlotIndexForRotate(mediaSet);
					mCurrentIndex = index;
					if (mFilmStripView != null) {
						mFilmStripView.setFocusIndex(index);
					} else {
						Log.w(TAG, "CASE_ROTATE : mFilmStripView is null");
					}
					break;
				}
				mCurrentCase = CASE_INIT;
			}
			mRootPane.requestLayout();
		}
	};

	/**
	 * Record what changed the data last, so onDataChanged knows how to find the new slot.
	 */
	private static final int CASE_INIT = 0;
	private static final int CASE_DELETE = 1;
	private static final int CASE_ROTATE = 2;
	private int mCurrentCase = CASE_INIT;
	/**
	 * Last window size seen by onMWLayoutChanged; it starts at 0,0 so the first real size always
	 * counts as a change.
	 */
	private Point mWindowSize = new Point();

	/**
	 * Called lazily from onPhotoAvailable once an image is available and reads mMediaSet; the
	 * strip starts focused on mCurrentIndex and is resumed at once if onResume already ran.
	 */
	private void initFilmStripView() {
		Config.PhotoPage config = Config.PhotoPage.get((Context) mActivity);
		mFilmStripView = new FilmStripView(mActivity, mMediaSet, config.filmstripTopMargin, config.filmstripMidMargin,
				config.filmstripBottomMargin, config.filmstripContentSize, config.filmstripThumbSize,
				config.filmstripBarSize, config.filmstripGripSize, config.filmstripGripWidth, mKeyBoardManager,
				mIsBestPhotoMode);
		mRootPane.addComponent(mFilmStripView);
		mFilmStripView.setGroupIndex(mGroupIndex);
		mFilmStripView.setListener(mFilmStripListener);
		mFilmStripView.setUserInteractionListener(mUserInteractionListener);
		mFilmStripView.setOnGenericMotionListener(mOnGenericMotionListener);
		mFilmStripView.setFocusIndex(mCurrentIndex);
		mFilmStripView.setStartIndex(mCurrentIndex);
		if (mModel != null && mModel.getCurrentMediaItem() != null) {
			mFilmStripView.setInitBurstShotPath(mCurrentIndex, mModel.getCurrentMediaItem().getPath());
		}
		mRootPane.requestLayout();
		if (mIsActive) {
			mFilmStripView.resume();
		}

	}

	@Override
	public void onCreate(Bundle data) {
		Log.i("", "Nolan DetailView");
		// The facade and its proxies come first because almost every later step uses them.
		mGalleryFacade = GalleryFacade.getInstance(mActivity);
		mFilmStripView = null;
		mActionBarManager = new ActionBarManager(mContext, this);
		mEditModeHelper = new EditModeHelper(mContext);
		mSelectionProxy = (SelectionModeProxy) mGalleryFacade.retrieveProxy("SELECTION_MODE_PROXY");
		mStatusProxy = (StatusProxy) mGalleryFacade.retrieveProxy("STATUS_PROXY");
		mKeyBoardManager = new KeyBoardManager(mActivity, false);
		mGlRootView = mActivity.getGlRootView();
		mGroupIndex = data.getLong("KEY_GROUP_INDEX", 0L);
		mIsCollageViewRequested = data.getBoolean(KEY_VIEW_COLLAGE, false);
		mIsBuddyPhotoSharing = data.getBoolean(KEY_BUDDY_PHOTO_SHARE);

		// For buddy photo sharing on tablets the bars start shown and the system UI is left
		// visible.
		if (mIsBuddyPhotoSharing && GalleryFeature.isTablet(mContext)) {
			setFullScreenMode(false);
			mShowBars = true;
		} else {
			setFullScreenMode(true);
		}

		if (GalleryFeature.mUseAirMotion) {
			mAirMotionDetector = new GlAirMotionDetector(mContext, 1);
		}
		if (GalleryFeature.mUseHoveringUI) {
			mHoverGestureDetector = new GlHoverGestureDetector(mContext);
		}
		mApplication = (GalleryApp) ((Activity) mActivity).getApplication();
		mDrmUtil = mApplication.getDrmUtil();

		String mediaPath = data.getString("KEY_MEDIA_SET_PATH");
		mMediaSetPath = mediaPath;
		if (mediaPath != null) {
			// The collage path builds a UriCollageMediaSet from the Bundle paths and start
			// position on first use and caches it statically; later visits reuse the cache,
			// refresh its paths once through DO_MEDIASETINIT and reload favourites.
			if (mediaPath.equalsIgnoreCase("/uri/mediacollageset")) {
				mCollagePaths = data.getStringArrayList(COLLAGE_PATHS);
				if (null == mcollageUriSet) {
					Path uripath = Path.fromString("/uri/mediacollageset");
					DataProxy dataProxy = (DataProxy) mGalleryFacade.retrieveProxy("DATA_PROXY");
				
					mCurrentIndex = data.getInt("KEY_ITEM_POSITION", 0);
					mMediaSet = new UriCollageMediaSet(mApplication, uripath, dataProxy, mCollagePaths, mCurrentIndex);
					mcollageUriSet = mMediaSet;
				} else {
					mMediaSet = mcollageUriSet;
                    if (DO_MEDIASETINIT) {
                        DO_MEDIASETINIT = false;
                        UriCollageMediaSet collaSet = (UriCollageMediaSet)mMediaSet;
                        collaSet.setData(mCollagePaths);
                    }
					((UriCollageMediaSet) mMediaSet).updateFavourites();
				}
				mPhotoView = new PhotoView(mActivity, GalleryFeature.mUseFaceTag);
			} else {
				// Any other path is resolved by the data manager and remembered in mCollageSetPath
				// for the collage source return in onResume.
				mMediaSet = (MediaSet) mActivity.getDataManager().getMediaObject(mediaPath);
				mIsHiddenItem = data.getBoolean("KEY_ITEM_IS_HIDDEN", false);
				mCollageSetPath = mediaPath;
				mPhotoView = new PhotoView(mActivity, false);
				mPhotoView.setMediaSet(mMediaSet);
			}
		}
		// The item path is read even when no set path was given; the single-item branch below
		// resolves the item from it.
		itemPath = Path.fromString(data.getString("KEY_MEDIA_ITEM_PATH"));
		mPhotoView.setCollageViewState(mIsCollageViewRequested, this);
		mPhotoView.setPhotoTapListener(mPhotoTapListener);
		mPhotoView.setUserInteractionListener(mUserInteractionListener);
		mPhotoView.setOnGenericMotionListener(mOnSystemGenericMotionListener);

		mFaceTagFeature = null;

		mFaceTagFeature = FaceTagFeatureFactory.getDefualt((Context) mActivity, mPhotoView,
				mIsBuddyPhotoSharing);
		mPhotoView.setFaceFeature(mFaceTagFeature);
		mFromSetupWidzard = mStatusProxy.isLaunchFromSetupWidzard();

		if (GalleryFeature.mUseFaceTag) {
			mIsBPSFromCamera = data.getBoolean(KEY_BPS_FROM_CAMERA);
			if (mIsBuddyPhotoSharing) {
				mActionBarManager.setTitle(mContext.getString(R.string.buddy_photo_share));
			}
			mPhotoView.setBuddyPhotoSharing(mIsBuddyPhotoSharing, mIsBPSFromCamera);
			if (mIsBuddyPhotoSharing) {
				mPhotoView
						.setChannelClickListener(new FaceIndicatorView.BPSChannelClickListener() {

							@Override
							public void onChannelClicked(int channelType) {
								updateMenuOperations();
							}

							@Override
							public void onChannelClicked(boolean allChecked) {

							}
						});
			}
		}

		// A handler on the main looper refreshes the change-player, favourite and view-mode icons
		// when nearby devices change; a NullPointerException in that refresh is printed and
		// dropped.
		if (GalleryFeature.mUseNearby && mIsNearbyEnabled) {
			DataManager dm = mActivity.getDataManager();
			NearbySource nearbySource = (NearbySource) dm.getSource("nearby");
			if (nearbySource != null) {
				mNearbyClient = nearbySource.getNearbyContext().getNearbyClient();
				mNearbyClient.addUpdateDeviceChangeIconHander(new Handler(mActivity.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						try {
							updateChangePlayerIcon();
							updateFavoriteIconVisibility();
							updateViewModeIcons(mContext.getResources().getConfiguration());
						} catch (NullPointerException Ne) {
							Ne.printStackTrace();
						}
					}
				});
			}
		}

		mRootPane.addComponent(mPhotoView);

		// Launch mime type, later used by initAgif for UriImage items whose own type is not gif.
		mMimeType = data.getString(KEY_MIME_TYPE, null);
		mIsBestPhotoMode = data.getBoolean("Camera-BestPic", false);
		if (mIsBestPhotoMode) {
			showBestPhotoDialog();

			// update BestPhoto UI state of AppBar
			mStatusProxy.setUpButtonVisible(false);
		}
		mPhotoView.isBestShotMode(mIsBestPhotoMode);

		// With a set the PhotoDataAdapter is the model and its callbacks keep index, title, result
		// intent, sound scene and icons in step; without one a single-item adapter is used.
		if (mMediaSet != null) {
			mCurrentIndex = data.getInt("KEY_ITEM_POSITION", 0);
			mCurrentMediaSetIndex = data.getInt("KEY_MEDIA_SET_POSITION", 0);
			mFaceName = data.getString("faceTagedName", null);
			PhotoDataAdapter photoDataAdapter = new PhotoDataAdapter(mActivity, mPhotoView, mMediaSet, itemPath,
					mCurrentIndex);
			photoDataAdapter.setGroupIndex(mGroupIndex);
			mModel = photoDataAdapter;
			mPhotoView.setModel(mModel);
			setStateResult(Activity.RESULT_OK, mResultIntent);
			mPhotoDataAdapterListener = new PhotoDataAdapter.DataListener() {
				@Override
				public void onPhotoChanged(int index, Path item) {
					// Any buddy share view is turned off when the photo changes.
					mPhotoView.setBuddyPhotoSharing(false, mIsBPSFromCamera);

					if (mFilmStripView != null) {
						mFilmStripView.setFocusIndex(index);
					}
					mCurrentIndex = index;
					if (mIndexEnabled) {
						mActionBarManager.setTitle("", index, mMediaSet.getMediaItemCount());
					}
					// A null path means no item, so the path extra is removed from the result.
					if (item != null) {
						mResultIntent.putExtra("KEY_MEDIA_ITEM_PATH", item.toString());
						MediaItem currentPhoto = mModel.getCurrentMediaItem();
						if (currentPhoto != null) {
							stopSoundScene();
							startSoundScene(currentPhoto.getFilePath());
							updateCurrentPhoto(currentPhoto);
							updateFavoriteIconVisibility();
							updateFavoriteMenu(currentPhoto.isFavorite());
							if (GalleryFeature.mUseFaceTag && GalleryUtils.isFaceTagAvailable(mContext)) {
								mFaceTagFeature.setScanPriority(currentPhoto);
							}
						}
					} else {
						mResultIntent.removeExtra("KEY_MEDIA_ITEM_PATH");
					}

					if (mImageNoteView != null) {
						mImageNoteView.requestLayout();
						mImageNoteView.updateImageNoteIcon();
					}
					// Uses mCurrentPhoto just refreshed by updateCurrentPhoto.
					if (mNearbyClient != null)
						mNearbyClient.playNextImage(mActivity.getGalleryId(), mMediaSet, mCurrentPhoto);
					setStateResult(Activity.RESULT_OK, mResultIntent);
				}

				@Override
				public void onPhotoFailedToLoad() {
					if (mCameraQuickViewTimer != null) {
						mCameraQuickViewTimer.startTimer();
					}
					if (GalleryFeature.mUseImageNote) {
						if (mCurrentPhoto != null && (mCurrentPhoto instanceof LocalImage) 
								&& ((LocalImage) mCurrentPhoto).getImageNoteType() > 0) {
                            if (mImageNoteView != null) {
                                mImageNoteView.setVisibility(View.GONE);
                            }
						}
					}
				}

				@Override
				public void onLoadingFinished() {
					GalleryUtils.hideAndReleaseSpinner((Activity) mActivity);
					if (!mModel.isEmpty()) {
						MediaItem currentPhoto = mModel.getCurrentMediaItem();
						if (currentPhoto != null) {
							if (SoundSceneCmd.isSoundScene(currentPhoto.getFilePath())) {
								startSoundScene(currentPhoto.getFilePath());
							}
							mIsFirstLoading = false;
							// updateCurrentPhoto returns early for an unchanged photo, so AGIF is
							// set up here for that case.
							if (currentPhoto.equals(mCurrentPhoto)) {
								initAgif(mModel.getCurrentIndex(), currentPhoto);
							}
							updateCurrentPhoto(currentPhoto);
							updateFavoriteMenu(currentPhoto.isFavorite());
							if (GalleryFeature.mUseFaceTag) {
								if (GalleryUtils.isFaceTagAvailable(mContext)) {
									mFaceTagFeature.setScanPriority(currentPhoto);
								}
								mPhotoView.onLoadImageFinished();
								if (mIsResumeManualFaceTag) {
									setManualFaceTag();
								}
							}

							if (FilmStripView.mUse3DFilmStrip && mFilmStripView != null) {
								mFilmStripView.setFocusIndex(mCurrentIndex);
							}

							if (mImageNoteView != null) {
								mImageNoteView.requestLayout();
								mImageNoteView.updateImageNoteIcon();
							}

							updateFavoriteIconVisibility();
							if (mNearbyClient != null)
								mNearbyClient
										.playPendedPlayer(mActivity.getGalleryId(), mMediaSet, currentPhoto);
							if (mStatusProxy != null && mStatusProxy.isActiveMultiFormatShare()) {
								mGalleryFacade.sendNotification("SHOW_IMAGE_VIDEO_SHARE_DIALOG", mContext);
							}
						}
					} else if (mIsActive) {
						finishDetailView();
					}
				}

				@Override
				public void onLoadingStarted() {
					stopSoundScene();
					if (GalleryFeature.mUseFaceTag) {
						mPhotoView.onUpdatemageStarted();
					}
					mPhotoView.resetAgifMode(false);
					GalleryUtils.setSpinnerVisibility((Activity) mActivity, true);
				}

				@Override
				public void onPhotoAvailable(long version, boolean fullImage) {
					CollageView pactivity = CollageView.context;
					if (pactivity != null) {
						pactivity.hideLoadingspinner();
					}
					if (mFilmStripView == null) {
						initFilmStripView();
					}
					if (mMediaSet != null && mMediaSet instanceof UriMediaSet) {
						mPhotoView.setScalePrepared(true);
					}

					if (fullImage || (mCurrentPhoto != null && (mCurrentPhoto.getSupportedOperations() & MediaObject.SUPPORT_FULL_IMAGE) == 0)) {
						mPhotoView.setScalePrepared(true);
					}

					if (mCameraQuickViewTimer != null) {
						mCameraQuickViewTimer.startTimer();
					}
				}

				@Override
				public void onFilmIndexChanged(int index) {
					if (mFilmStripView != null) {
						mFilmStripView.setFocusIndex(index);
					}
					mCurrentIndex = index;
					if (mIndexEnabled) {
						mActionBarManager.setTitle("", index, mMediaSet.getMediaItemCount());
					}
				}

			};
			photoDataAdapter.setDataListener(mPhotoDataAdapterListener);

			if (GalleryFeature.mUseFaceTag) {
				photoDataAdapter.setDataChangeListener(mDataChangeListener);
			}
		} else {
			// Without a set the item is resolved directly from itemPath, and onCreate returns at
			// once when it cannot be found.
			MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(itemPath);
			if (item == null) {
				return;
			}
			mModel = new SinglePhotoDataAdapter(mActivity, mPhotoView, item);
			mSingleMode = true;
			mPhotoView.setModel(mModel);
			if (this.mNearbyClient != null)
				this.mNearbyClient.playPendedPlayer(mActivity.getGalleryId(), null, item);

			updateCurrentPhoto(item);
			MediaItem currentPhoto = mModel.getCurrentMediaItem();
			if (currentPhoto != null && currentPhoto instanceof LocalImage) {
				// Watches the item's MediaStore row with descendants; when the re-queried row
				// shows the file was modified, face info is deleted and the view backs out unless
				// the activity is finishing. onDestroy unregisters it.
				mContentObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						boolean isFileModified = false;
						LocalImage image = (LocalImage) mModel.getCurrentMediaItem();

						if (!image.isFaceInfoDeleted()) {
							Cursor cursor = null;
							Uri modifiedImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(image.id));
							String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC" + ", " + MediaStore.Images.Media._ID
									+ " DESC";
							try {
								cursor = mActivity.getContentResolver().query(modifiedImageUri, LocalImage.PROJECTION,
										null, null, orderBy);
								if (cursor != null && cursor.moveToFirst()) {
									isFileModified = image.isFileModified(cursor);
								}
							} finally {
								Utils.closeSilently(cursor);
							}
						}
						if (isFileModified) {
							image.deleteFaceInfo();
							if (mActivity != null && !((Activity) mActivity).isFinishing()) {
								onBackPressed();
							}
						}
					}
				};
				Uri modifiedImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(((LocalImage) currentPhoto).id));
				mApplication.getContentResolver().registerContentObserver(modifiedImageUri, true, mContentObserver);
			}
		}
		if (GalleryFeature.mUseImageNote) {
			initImageNoteView();
		}
		// Handler tied to the GL root that runs the bar timer, rename, menu, email result, action
		// bar switch and zoom messages.
		mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_HIDE_BARS: {
					// With SPC the bars hide only while the window has focus and the strip is not
					// selecting.
					if (GalleryFeature.mIsSPCEnabled) {
						if (mActivity.getGlRootView().hasWindowFocus() && (mFilmStripView == null || !mFilmStripView.isSelectionMode())) {
							hideBars();
						}
					} else {
						hideBars();
					}
					break;
				}
				case MSG_RENAME_COMPLETE: {
					onRenameComplete();
					break;
				}
				case MSG_CHECK_SEND_BTN: {
					updateMenuOperations();
					break;
				}
				case MSG_EMAIL_SEND_RESPONSE: {
					Log.d(TAG, "Received from service: " + message.arg1);
					Log.d(TAG, "signal number is : " + message.arg2);
					// Checked email receivers are joined with commas and the trailing comma
					// trimmed, so "a,b," becomes "a,b"; an arg2 other than the two result codes
					// gives no toast.
					if (null != mBPSReceiverInfos) {
						int count = mBPSReceiverInfos.size();
						String sendMails = "";
						for (int i = 0; i < count; i++) {
							FaceIndicatorView.BPSReceiverInfo receiver = mBPSReceiverInfos.get(i);
							if (receiver.isChecked() && receiver.getChannelType() == FaceIndicatorView.TYPE_CHANNEL_EMAIL) {
								sendMails += receiver.getName() + ",";
							}
						}
						if (!sendMails.isEmpty()) {
							sendMails = sendMails.substring(0, sendMails.length() - 1);
							String tt = null;
							if (message.arg2 == SENDING_SUCCESS) {
								tt = String.format(mContext.getString(R.string.buddy_send_success), sendMails);
								Log.d(TAG, "send email to " + sendMails + " success");
							} else if (message.arg2 == SENDING_FAIL) {
								tt = String.format(mContext.getString(R.string.buddy_send_failed), sendMails);
							}
							Log.d(TAG, "send email to " + sendMails + " " + message.arg2);
							if (tt != null) {
								GalleryUtils.toastMsg(mContext, tt, Toast.LENGTH_SHORT);
							}
						}
					}
					break;
				}
				case MSG_CHANGE_ACTION_BAR: {
					// Replaces the camera preview action bar with the normal one and rebuilds the
					// menu.
					setDetailActionBarForNormal();
					mActionBarManager.getAction().onResume();
					((Activity) mContext).invalidateOptionsMenu();
					break;
				}
				case MSG_SMOOTH_ZOOM_IN: {
					// Each step scales by 5% and reposts itself 10 ms later while PhotoView is
					// still in scale.
					if (mPhotoView.getPositionController().isInScale()) {
						mPhotoView.startScale(1.05f);
						mHandler.sendEmptyMessageDelayed(MSG_SMOOTH_ZOOM_IN, 10);
					}
					break;
				}
				case MSG_SMOOTH_ZOOM_OUT: {
					if (mPhotoView.getPositionController().isInScale()) {
						mPhotoView.startScale(0.95f);
						mHandler.sendEmptyMessageDelayed(MSG_SMOOTH_ZOOM_OUT, 10);
					}
					break;
				}
				case MSG_SET_BARS_DELAY: {
					setUserInteractionShowMode();
					break;
				}
				default:
					throw new AssertionError(message.what);
				}
			}
		};
		mPhotoView.setOpenedItem(itemPath);

		if (GateConfig.isGateEnabled()) {
			// GATE SDK
			Log.i("GATE", "<GATE-M>" + "PICTURE_OPENED: filePath is removed due to security " + "</GATE-M>");
		}

		if(GalleryUtils.isFaceTagDialogAvailable(mContext))
		{
			mFaceTagFeature.createFaceTagAlertDialog();
		}

		// Opened from the camera, a quick-view timer closes the view after the review time from
		// the Bundle.
		boolean fromCamera = ((CollageView) mActivity).mIsFromCamera;
		if (fromCamera) {
			initCameraQuickViewTimer(data);
		}

		// Only on non-SCAM phones is the first action bar setup treated as a first launch.
		if (!mFirstTimeLaunch && !GalleryFeature.isSCAMEnabled() && !GalleryFeature.isTablet(mContext)) {
			mFirstTimeLaunch = true;
		}

		initActionBar();

		if (GalleryFeature.mUseXiv) {
			mXiv = mActivity.getXIV();
			mXIVImageRotationAnimationManager = mXiv.getImageRotationAnimationManager();
		}

		// Update Up Button state on SCAM NIFI Preview
		if (GalleryFeature.isSCAMEnabled() && (((CollageView) mActivity).mIsFromCamera || mIsBPSFromCamera)) {
			final ActionBar actionBar = ((Activity) mActivity).getActionBar();
			actionBar.setIcon(R.drawable.action_bar_icon_turn_disable);
			actionBar.setHomeButtonEnabled(false);

			new CountDownTimer(1000, 1000) {

				@Override
				public void onTick(long arg0) {
				}

				@Override
				public void onFinish() {
					actionBar.setIcon(R.drawable.menu_icon_back_selector);
					actionBar.setHomeButtonEnabled(true);
				}
			}.start();
		}

		// Registered only if no mediator with that name exists yet.
		if (!mGalleryFacade.hasMediator("PHOTO_PAGE")) {
			mGalleryFacade.registerMediator(mPhotoPageViewMediator);
		}
		showBars();		
	}

	/**
	 * No action bar in motion tutorial, motion preview or best photo mode; otherwise the
	 * single-item bar, the camera preview bar (only while the activity has not shown it yet), or
	 * the normal bar.
	 */
	private void initActionBar() {
		if (MotionUtils.isMotionTutorial(mActivity) || MotionUtils.isMotionPreview(mActivity) || mIsBestPhotoMode)
			return;
			
		if (mSingleMode) {
			mActionBarManager.setAction(new DetailActionBarForSingle(mContext));
		} else if (GalleryFeature.isSCAMEnabled() && ((CollageView) mActivity).mIsFromCamera && !mFromSetupWidzard && !((CollageView) mActivity).isPreviewActionBarVisible())
		{
			((CollageView) mActivity).setPreviewActionBarVisible(true);
			// The preview bar is shown at once and hidden after the long timeout.
			mActionBarManager.setAction(new DetailActionBarForNormalPreview(mContext), false);
			mShowBars = true;
			mActionBarManager.show();
			refreshHidingMessage(HIDE_BARS_LONG_TIMEOUT);
		} else {
			setDetailActionBarForNormal();
		}
	}

	/**
	 * The second argument keeps selection mode when the strip is selecting; a first launch only
	 * schedules a hide on phones and returns before showing or hiding the bar and setting the
	 * index title.
	 */
	private void setDetailActionBarForNormal() {
		mActionBarManager.setAction(new DetailActionBarForNormal(mContext), mFilmStripView != null && mFilmStripView.isSelectionMode());
		if (mFirstTimeLaunch) {
			mFirstTimeLaunch = false;
			if (!GalleryFeature.isTablet(mContext))
				refreshHidingMessage(HIDE_BARS_TIMEOUT);
			Log.d("", "setdetailbarnormal first time");
			return;
		} else {
			if (mShowBars) {
				this.mActionBarManager.show();
				Log.d("", "setdetailbarnormal show bars ");
			} else {
				Log.d("", "setdetailbarnormal else ");
				this.mActionBarManager.hide();
			}
		}
		// The assignment stores whether the index title is shown, for use by later index
		// callbacks.
		if (mIndexEnabled = checkIndexShouldShow()) {
			mActionBarManager.setTitle("", mCurrentIndex, mMediaSet.getMediaItemCount());
		}
	}

	/**
	 * The strip focus is synced even for a null photo; an unchanged photo returns early unless a
	 * rotation marked it. Otherwise it clears stale manual face data, refreshes icons, checks DRM,
	 * sets up AGIF and menus, and hands the photo to PhotoView.
	 */
	private void updateCurrentPhoto(MediaItem photo) {
		if (mFilmStripView != null) {
			mFilmStripView.setFocusIndex(mModel.getCurrentIndex());
		}
		if (photo == null) {
			return;
		}
		
		if (mCurrentPhoto == photo && !mIsRotated) {
			mIsRotated = false;
			return;
		} 
		
		mIsRotated = false;
		// Manual face detection is cleared on the item being left; the else branch runs for the
		// first photo or a rotated same photo, where it is cleared only during buddy sharing.
		if (mCurrentPhoto != null && mCurrentPhoto != photo && (mCurrentPhoto instanceof LocalImage)) {
			// remove manual face detection data
			((LocalImage) mCurrentPhoto).removeManualFD();
		} else if (photo != null && photo instanceof LocalImage) {
			if (mIsBuddyPhotoSharing)
				((LocalImage) photo).removeManualFD();
		}

		mCurrentPhoto = photo;

		mPhotoView.setFaceName(mFaceName);
		mPhotoView.showVideoPlayIcon(photo.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO);
		mPhotoView.showBestShotIcon(!mIsBestPhotoMode && (photo instanceof LocalImage)
					&& ((LocalImage) photo).getBestShotTag());
		if(!GalleryFeature.isSCAMEnabled()){
		mPhotoView.showMotionDialog(photo.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE);
		}
		mPhotoView.showSoundSceneIcon(SoundSceneCmd.isSoundScene(photo.getFilePath()));

		if (GalleryFeature.mUse3DPanorama) {
			mPhotoView.show3DPanorama(Panorama3DUtil.is3DPanorama(photo));
		}

		// Without valid rights the placeholder is shown and the strip slot refreshed; if rights do
		// not verify, the rights are consumed and the adapter's broken image is reset.
		if (photo.isDrm()) {
			if (!mDrmUtil.isValidRights(mCurrentPhoto.getFilePath())) {
				if (mBrokenImage == null) {
					mBrokenImage = BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.pic_broken);
				}
				mModel.updateBrokenImage(mBrokenImage);
				if (mFilmStripView != null)
					mFilmStripView.updateItem(mCurrentIndex);
			}
			if (!mDrmUtil.verifyRights(mContext, photo)) {
				mDrmUtil.consume(photo.getFilePath());
				if (mModel instanceof PhotoDataAdapter) {
					((PhotoDataAdapter) mModel).resetBrokenImage();
				}
			}
		}
		initAgif(mModel.getCurrentIndex(), photo);
		updateMenuOperations();

		mPhotoView.setCurrentPhoto(photo, !mIsBPSFromCamera);
		if (mMediaSet != null)
			mPhotoView.setCurMediaSetKey(mMediaSet.getKey(), mMediaSet.getName());
		if (mIsBuddyPhotoSharing && (GalleryUtils.isFaceTagAvailable(mContext) || mIsBPSFromCamera)) {
			mFaceTagFeature.setScanPriority(photo);
		}

		if (GalleryFeature.mUseContextualAwareness) {
			boolean isVisibleActionbar = true;
			if (mActionBarManager != null && mActionBarManager.getAction() != null
					&& mActionBarManager.getAction().getActionBar() != null) {
				isVisibleActionbar = mActionBarManager.getAction().getActionBar().isShowing();
			}
			mPhotoView.setCurrentPhotoForCA(photo, isVisibleActionbar);
		}

	}

	/**
	 * Marks bars shown, leaves tablet full-screen, and shows the action bar, strip and face
	 * indicators.
	 */
	private void showBars() {
		if (mShowBars)
			return;
		mShowBars = true;
		mPhotoView.setShowBarState(mShowBars);
		setFullScreenMode(!mShowBars ? true : false);
		mActionBarManager.show();
		if (mFilmStripView != null) {
			mFilmStripView.show();
		}
		if (!mIsBuddyPhotoSharing) {
			mPhotoView.showFaceIndicatorView();
		}
	}

	private void hideBars() {
		// Proceeds when the action bar is still showing even if mShowBars is already false, so a
		// visible bar can always be hidden.
		if (!mShowBars && !mActionBarManager.getActionBarView().getActionBar().isShowing())
			return;
		mShowBars = false;
		mPhotoView.setShowBarState(mShowBars);
		setFullScreenMode(!mShowBars ? true : false);
		mActionBarManager.hide();	
		// When the camera preview action bar is active and the strip is not selecting, a swap to
		// the normal action bar follows 300 ms later.
		if (((CollageView) mActivity).mIsFromCamera
				&& mActionBarManager.getActionBarView() instanceof DetailActionBarForNormalPreview
				&& mFilmStripView != null && !mFilmStripView.isSelectionMode()) {
			mHandler.removeMessages(MSG_CHANGE_ACTION_BAR);	
		    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_ACTION_BAR, 300);
		}
		
		if (mFilmStripView != null) {
			mFilmStripView.hide();
		}
		if (!mIsBuddyPhotoSharing) {
			mPhotoView.hideFaceIndicatorView();
		}
	}
	
	/**
	 * Only on tablets without a motion tutorial and in full-screen multi-window; the navigation
	 * hide flag is read by reflection, and when it is missing (-1) or set is false only the layout
	 * flags are applied.
	 */
	private void setFullScreenMode(boolean set) {
		if (GalleryFeature.isTablet(mContext) && MotionUtils.isMotionTutorialNone(mActivity)) {
			GalleryMultiWindow multiWindow = mActivity.getMultiWindow();
			if (multiWindow == null || !multiWindow.isFullScreenMode())
				return;
			int HIDE_NAVIGATION_ID = GalleryUtils.getDeclaredIntField(View.class, "SYSTEM_UI_FLAG_REMOVE_NAVIGATION");
			if (set && HIDE_NAVIGATION_ID != -1)
				mGlRootView.setSystemUiVisibility(HIDE_NAVIGATION_ID | View.SYSTEM_UI_FLAG_FULLSCREEN);
			else
				mGlRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * Every call cancels the pending hide; a new one is scheduled only with no motion tutorial, no
	 * open menu, no ongoing interaction and on phones, so on tablets bars are not hidden by this
	 * timer.
	 */
	private void refreshHidingMessage(int delay) {
		mHandler.removeMessages(MSG_HIDE_BARS);
		if (MotionUtils.isMotionTutorialNone(mActivity) && !mIsMenuVisible && !mIsInteracting && !GalleryFeature.isTablet(mContext)) {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_BARS, delay);
		}
	}

	private void onRenameComplete() {

		if (mCurrentPhoto instanceof LocalImage)
			((LocalImage) mCurrentPhoto).reloadName();
		mPhotoView.invalidate();
	}

	private void showBarsForAShortTime() {
		showBars();
		if (GalleryFeature.mIsSPCEnabled)
			refreshHidingMessage(HIDE_BARS_TIMEOUT_FOR_SPC);
		else
			refreshHidingMessage(HIDE_BARS_TIMEOUT);
	}

	public void onUserInteractionTap() {
		// On tablets the toggle is delayed by the double-tap timeout so a double tap can cancel
		// it; phones toggle at once.
		if (MotionUtils.isMotionTutorialNone(mActivity)) {
			if (GalleryFeature.isTablet(mContext)) {
				mHandler.removeMessages(MSG_SET_BARS_DELAY);
				mHandler.sendEmptyMessageDelayed(MSG_SET_BARS_DELAY, DOUBLE_TAP_TIMEOUT);
			} else {
				setUserInteractionShowMode();
			}
		}
	}

	/**
	 * Toggles bars; tablets first tell PhotoView whether the status bar may hide, based on the
	 * state before the toggle.
	 */
	public void setUserInteractionShowMode() {
		if (GalleryFeature.isTablet(mContext)) {
			mPhotoView.setStatusBarCanHide(mShowBars);
		}
		if (mShowBars) {
			hideBars();
			mHandler.removeMessages(MSG_HIDE_BARS);
		} else {
			showBarsForAShortTime();
		}
	}

	@Override
	public void onBackPressed() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFilmStripLongTapped = false;
				if (mFilmStripView != null && mFilmStripView.isSelectionMode()) {
					exitSelectionMode();
				} else {
					setFullScreenMode(false);
					if (mImageNoteView == null || !mImageNoteView.stopRotateOutAnimation()) {
						mPhotoView.onBackPressed();

						// The shared repository is cleared and then holds one position for the
						// current item's path, at the pane centre with z -1000, keyed by the
						// path's identity hash.
						PositionRepository repository = PositionRepository.getInstance(mActivity);
						repository.clear();
						if (mCurrentPhoto != null) {
							PositionRepository.Position position = new PositionRepository.Position();
							position.x = mRootPane.getWidth() / 2;
							position.y = mRootPane.getHeight() / 2;
							position.z = -1000f;

							repository.putPosition(System.identityHashCode(mCurrentPhoto.getPath()), position);
						}

						if (MotionUtils.isMotionPreview(mActivity)) {
							((Activity) mActivity).setResult(RESULT_BACK);
						}

						if (GalleryFeature.mUseOCR) {
							mPhotoView.removeOcrPopup();
						}
						if (GalleryFeature.mUseFaceTag) {
							if ((mCurrentPhoto != null) && (mCurrentPhoto instanceof LocalImage) && !mIsBuddyPhotoSharing)
								((LocalImage) mCurrentPhoto).removeManualFD();
							mPhotoView.removeContactPopupView();
							// In arc mode with a ClusterAlbum, a name assigned in PhotoView
							// renames the album and onPause later marks it dirty.
							if (mApplication.isArcMode() && mMediaSet instanceof ClusterAlbum) {
								mIsBack = true;
								String assignedName = mPhotoView.getAssignedName();
								String mediaSetKey = mPhotoView.getMediaSetKey();
								if(assignedName != null && mediaSetKey != null) {
									((ClusterAlbum) mMediaSet).setName(assignedName);
								}
							}
						}

						// The favourite flag goes into the activity result first; collage mode
						// then finishes the activity itself, other modes send FINISH_STATE.
						updateFavourite();
						if(!mIsCollageViewRequested)
						{
							finishDetailView();
						}
						else
						{
							((Activity)mContext).finish();
						}
					}
				}
			}
		});
	}

	private void updateFavourite() {
		// Puts CollageView.isFavoriteChanged into the launching intent and sets it as an OK
		// result.
		Activity context = ((Activity) ((GalleryActivity) mContext).getAndroidContext());
		Intent intent = context.getIntent();
		intent.putExtra("isFavoriteChanged", CollageView.isFavoriteChanged);
		context.setResult(Activity.RESULT_OK, intent);
	}
	
	/**
	 * Asks the state stack to finish this state; camera launches also drop the closing transition.
	 */
	private void finishDetailView()
	{
		Object[] params = new Object[] { this, mActivity };
		mGalleryFacade.sendNotification("FINISH_STATE", params);
		if (((CollageView) mActivity).mIsFromCamera) {
			((Activity) mContext).overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		mActionBarManager.onCreateOptionsMenu(menu);
	}

	private void startPhotoView(int presentIndex) {
		Bundle data = new Bundle();
		String mediaPath = getTopSetPathByFilter();
		data.putString("KEY_MEDIA_SET_PATH", mediaPath);
		data.putInt("KEY_MEDIA_SET_POSITION", mCurrentMediaSetIndex);
		data.putInt("KEY_ITEM_POSITION", presentIndex);
		if (mMediaSet != null)
			data.putString("KEY_MEDIA_ITEM_PATH", mMediaSet.getPath().toString());
		Object[] params = new Object[] {};
		mGalleryFacade.sendNotification("SWITCH_STATE", params);
	}

	/**
	 * Builds a cluster path from the top media set path and the cluster type of the current tab.
	 */
	private String getTopSetPathByFilter() {
		DataProxy dataProxy = (DataProxy) mGalleryFacade.retrieveProxy("DATA_PROXY");

		String basePath = dataProxy.getTopMediaSet().getPath().toString();
		int clusterType = FilterUtils.toClusterType(mStatusProxy.getCurrentTabTagType());
		return FilterUtils.newClusterPath(basePath, clusterType);
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {

		// Outside selection mode the selection becomes just the current photo, so menu actions
		// target it.
		if (mFilmStripView == null || !mFilmStripView.isSelectionMode()) {
			mSelectionProxy.removeAll();
			mSelectionProxy.toggle(mCurrentPhoto);
		}
		if ((item.getItemId() == android.R.id.home) && !(GalleryFeature.isSCAMEnabled()) && mStatusProxy != null
				&& mStatusProxy.isUpButtonVisible() && mFilmStripView != null && !mFilmStripView.isSelectionMode()) {
			handleGoUpButton();
		} else {
			if (item.getItemId() == R.id.action_favorite) {
				CollageView.isFavoriteChanged = true;
			}
			
			// In collage mode, editing a collage image opens the collage editor only when all its
			// source files exist, and records the item count for REQUEST_COLLAGE_EDIT; a
			// non-collage image goes to an external editor with REQUEST_EDIT.
			if (mIsCollageViewRequested && item.getItemId() == R.id.action_edit) {
				if (mCurrentPhoto.getFilePath() != null) {
					if (isCollageImage(mCurrentPhoto.getFilePath())) {
						boolean exist = checkCollageExistance(mCurrentPhoto.getFilePath());
						if (exist) {
							mTotalCountBeforeEdit = mMediaSet.getMediaItemCount();
							PhotoView.editCollageImage(mContext, mCurrentPhoto.getFilePath());
						} else {
							Toast.makeText((Context) mActivity, R.string.unable_to_find_content, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Intent launchPreferencesIntent = new Intent();
						launchPreferencesIntent.setAction(Intent.ACTION_EDIT);
						launchPreferencesIntent
								.setComponent(new ComponentName("com.sec.android.mimage.photoretouching",
										"com.sec.android.mimage.photoretouching.PhotoRetouching"));

						Uri imageToEditUri = PhotoView.getImageContentUri(mContext, new File(mCurrentPhoto.getFilePath()));
						String imageToEditMimeType = "image/*";
						launchPreferencesIntent.setDataAndType(imageToEditUri, imageToEditMimeType);

						((Activity) mActivity).startActivityForResult(launchPreferencesIntent, REQUEST_EDIT);
					}
				}
			} else if (mIsCollageViewRequested && item.getItemId() == R.id.action_menu_edit) {
				Intent launchPreferencesIntent = new Intent();
				launchPreferencesIntent.setAction(Intent.ACTION_EDIT);
				launchPreferencesIntent.setComponent(new ComponentName("com.sec.android.mimage.photoretouching",
						"com.sec.android.mimage.photoretouching.PhotoRetouching"));

				Uri imageToEditUri = PhotoView.getImageContentUri(mContext, new File(mCurrentPhoto.getFilePath()));
				String imageToEditMimeType = "image/*";
				launchPreferencesIntent.setDataAndType(imageToEditUri, imageToEditMimeType);

				((Activity) mActivity).startActivityForResult(launchPreferencesIntent, REQUEST_EDIT);
			} else if (item.getItemId() == R.id.action_edit) {
				Intent launchPreferencesIntent = new Intent();
				launchPreferencesIntent.setAction(Intent.ACTION_EDIT);
				launchPreferencesIntent.setComponent(new ComponentName("com.sec.android.mimage.photoretouching",
						"com.sec.android.mimage.photoretouching.PhotoRetouching"));

				Uri imageToEditUri = PhotoView.getImageContentUri(mContext, new File(mCurrentPhoto.getFilePath()));
				String imageToEditMimeType = "image/*";
				launchPreferencesIntent.setDataAndType(imageToEditUri, imageToEditMimeType);

				((Activity) mActivity).startActivityForResult(launchPreferencesIntent, REQUEST_EDIT);
			} else {
				// Other items go to the action bar manager; a rotation also hides the note view
				// and flags its icon for update.
				mActionBarManager.onOptionsItemSelected(item);
				if (mImageNoteView != null) {
					if (item.getItemId() == R.id.action_rotate_ccw || item.getItemId() == R.id.action_rotate_cw) {
						mImageNoteView.setNeedtoUpdateImageNoteIcon(true);
						mImageNoteView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void startNavigation(double latitude, double longtitude) {
		Object[] params = new Object[] { mContext, latitude, longtitude };
		mGalleryFacade.sendNotification("START_NAVIGATION", params);
	}

	private void showOnMap(double latitude, double longtitude) {
		Object[] params = new Object[] { mContext, latitude, longtitude };
		mGalleryFacade.sendNotification("SHOW_ON_MAP", params);
	}

	private void handleCrop(MediaItem currentPhoto) {
		// Manual face detection data on the current image is cleared before the crop request is
		// sent.
		if ((mCurrentPhoto != null) && (mCurrentPhoto instanceof LocalImage)) {
			((LocalImage) mCurrentPhoto).removeManualFD();
		}
		Object[] params = new Object[] { mActivity, currentPhoto };
		mGalleryFacade.sendNotification("CROP_IMAGE", params);
	}

	private void startBurstPlay() {
		Object[] params = new Object[] { mContext, true, null, null };
		mGalleryFacade.sendNotification("START_SLIDESHOW", params);
	}

	/**
	 * action_rotate_cw rotates by 90 and any other id by -90; the flags are set before rotating so
	 * the resulting data callbacks refresh the photo and strip focus.
	 */
	private void handleImageRotation(int viewId) {
		if (GalleryFeature.mUseXiv) {
			mXIVImageRotationAnimationManager.prepareAnimation(mPhotoView,
					viewId == R.id.action_rotate_cw, null);
		} else {
			mPhotoView.resetToFullViewNoAnimation();
		}
		mIsRotated = true;
		if(mCurrentCase == CASE_INIT)
			mCurrentCase = CASE_ROTATE;
		rotateItem(viewId == R.id.action_rotate_cw ? 90 : -90);
	}

	private void rotateItem(final int degrees) {
		DataManager manager = mActivity.getDataManager();
		manager.rotate(mCurrentPhoto.getPath(), degrees);
	}

	/**
	 * In selection mode the slideshow gets no start index; otherwise the fourth parameter is the
	 * current index.
	 */
	private void startSlideShow() {
		Object[] params;

		if (mFilmStripView != null && mFilmStripView.isSelectionMode()) {
			params = new Object[] { mContext, false, null, null };
		} else {
			int index = mModel.getCurrentIndex();
			params = new Object[] { mContext, false, null, index };
		}

		mGalleryFacade.sendNotification("START_SLIDESHOW", params);
	}

	private void handleHomeIcon() {
		mGalleryFacade.sendNotification("BACK_KEY_PRESSED", (GalleryActivity) mContext);
	}

	@Override
	public ArrayList<String> getContentsForDetailsDialog() {
		// Takes the first selected object, so at least one must be selected; get(0) on an empty
		// list throws IndexOutOfBoundsException.
		SelectionModeProxy selectionProxy = (SelectionModeProxy) mGalleryFacade.retrieveProxy("SELECTION_MODE_PROXY");
		MediaObject object = selectionProxy.getMediaList().get(0);

		MediaDetails details = object.getDetails();
		DetailModel model = new DetailModel(mContext, details);

		return model.toStringList();
	}

	@Override
	public MediaItem getMediaForDetails() {
		return mCurrentPhoto;
	}

	/**
	 * In selection mode the selected items are copied to the slideshow proxy; otherwise a task
	 * loads the whole set, and for burst play only items of the current group id are kept.
	 */
	private void addItemsToSlideshowProxy(final boolean isBurst) {
		final SelectionModeProxy slideShowProxy = (SelectionModeProxy) mGalleryFacade
				.retrieveProxy("SLIDE_SHOW_PROXY");
		if (mFilmStripView != null && mFilmStripView.isSelectionMode()) {
			int count = mSelectionProxy.getNumberOfMarkedAsSelected();
			for (int i = 0; i < count; i++) {
				slideShowProxy.add((MediaItem) mSelectionProxy.get(i));
			}
			startSlideShow();
		}
		else {
			MediaSet[] sets = new MediaSet[1];
			sets[0] = mMediaSet;
			SlideshowSelectionTask task = new SlideshowSelectionTask(mContext, new OnProgressListener() {
				@Override
				public void onProgress(int progress, int total) {
				}

				@Override
				public void onCompleted(boolean success) {
					if (isBurst) {
						List<MediaObject> objectList = new ArrayList<MediaObject>(slideShowProxy.getMediaList());
						// The index counts kept items: for [A g1, B g2, C g2, D g2] with C current
						// and group 2 the proxy holds B, C, D and the current index is 1.
						int index = -1;
						slideShowProxy.removeAll();

						int groupNum = (int) mModel.getCurrentMediaItem().getGroupId();
						int listSize = objectList.size();
						for (int j = 0; j < listSize; j++) {
							MediaObject object = objectList.get(j);
							if (object != null && object instanceof MediaItem) {
								MediaItem item = (MediaItem) object;
								if (item.getGroupId() == groupNum) {
									slideShowProxy.add(objectList.get(j));
									++index;

									if (item == mModel.getCurrentMediaItem()) {
										slideShowProxy.setCurrentIndex(index);
									}
								}
							}
						}
						startBurstPlay();
					} else {
						slideShowProxy.setCurrentIndex(mModel.getCurrentIndex());
						startSlideShow();
					}
				}

				@Override
				public boolean handleOperation(MediaObject object) {
					return false;
				}
			});

			task.execute(sets);
		}
	}

	/**
	 * Toggles the favourite flag, updates the menu icon and title, and shows a matching toast.
	 */
	private void handleItemFavorite(MediaItem currentPhoto) {
		if (currentPhoto.isFavorite()) {
			currentPhoto.setIsFavorite(false);
			updateFavoriteMenu(false);
			Toast.makeText(mContext, R.string.removed_from_favourites, Toast.LENGTH_SHORT).show();
		} else {
			currentPhoto.setIsFavorite(true);
			updateFavoriteMenu(true);
			Toast.makeText(mContext, R.string.added_to_favourites, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStateResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CROP: {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The returned URI is mapped to a path and shown in place at the current index; an
				// unknown URI is ignored.
				Path path = mApplication.getDataManager().findPathByUri(data.getData());

				if (path != null) {
					mModel.setCurrentPhoto(path, mCurrentIndex);
				}
			}
			break;
		}
		case REQUEST_CROP_PICASA: {
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(mContext, R.string.crop_saved, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case REQUEST_ASSIGN_NAME: {
			// A missing result passes a null URI to assignName.
			mFaceTagFeature.assignName((data != null) ? data.getData() : null, !mIsBuddyPhotoSharing);
			break;
		}
		case REQUEST_CROP_SET_AS_CALLER_ID: {
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				mFaceTagFeature.setAsCallerId(bitmap);
			}
			break;
		}
		case REQUEST_CROP_MANUAL_FD: {
			handleResultCropManualFD(data);
			break;
		}
		case REQUEST_OCR_GET_TEXT: {
			handleResultGetText(resultCode, data);
			break;
		}
		case REQUEST_CONTACT_INFO_CHANGED: {
			if (mPhotoView != null) {
				mPhotoView.nameChanged((resultCode == Activity.RESULT_OK) ? true : false);
			}
			break;
		}
		// image note saved
		case PhotoNote.IMAGE_NOTE_REQUEST: {
			handleResultImageNote();
			Log.i("", "Nolan photonote 1");
			// After an image note is saved the collage buffer is written to the current file.
			if (mCurrentPhoto != null)
				pushCollageData(mCurrentPhoto.getFilePath());
			break;
		}
		// direct share
		case DirectShare.DIRECT_SHARE_DETAIL_VIEW:
			if (resultCode == Activity.RESULT_OK) {
				handleResultDirectShare(data);
			}
			break;
		case REQUEST_COLLAGE_EDIT: {
            // Handler bound to the calling thread's looper; the worker thread only posts to it, so
            // the count check runs later on that looper. If the set grew during the edit, the
            // set's first item is shown at the current index, and any exception is dropped.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (mTotalCountBeforeEdit < mMediaSet.getMediaItemCount()) {
                            MediaItem firstItem = mMediaSet.getMediaItemFirst().get(0);
                            Path path = firstItem.getPath();

                            if (path != null) {
                                mModel.setCurrentPhoto(path, mCurrentIndex);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        handler.sendMessage((handler.obtainMessage()));
                    } catch (Exception e) {
                    }
                }
            }).start();
		}
			break;
        case REQUEST_EDIT: {
            // Like a crop result: an OK edit with a resolvable URI replaces the current photo.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri mImageUri = data.getData();
                    Path path = mApplication.getDataManager().findPathByUri(mImageUri);

                    if (path != null) {
                        mModel.setCurrentPhoto(path, mCurrentIndex);
                    }
                }
            }
            break;
        }
		}
	}

	/**
	 * Sends the current item alone, with its path, id and "photo" or "video" type, to the
	 * receivers returned in the "result" extra.
	 */
	private void handleResultDirectShare(Intent data) {
		DirectShare directShare = new DirectShare(mContext);
		ArrayList<String> filepathList = new ArrayList<String>();
		ArrayList<String> mediaIdList = new ArrayList<String>();
		String receiverList = null;
		if (data != null) {
			receiverList = data.getStringExtra("result");
		}
		filepathList.add(mCurrentPhoto.getFilePath());
		mediaIdList.add(String.valueOf(mCurrentPhoto.getItemId()));

		String mediaType = "photo";
		if (mCurrentPhoto.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
			mediaType = "video";
		}

		directShare.sendByDirectShare(filepathList, receiverList, mediaIdList, mediaType, data);
	}

	@Override
	public void onDestroy() {
		try{
			// The bounds check skips an index outside the list, for example index 3 with 3 paths.
			if (mCollagePaths != null && mCurrentIndex < mCollagePaths.size() && mCurrentIndex >= 0) {
				COLLAGE_SOURCE_IMAGE_PATH = mCollagePaths.get(mCurrentIndex);
			}
		}catch(Exception e){}
		stopSoundScene();
		if (GalleryFeature.isTablet(mContext)) {
			mGlRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		// Model, placeholder bitmap, content observer, nearby connections, mediator, film strip
		// and detectors are released here.
		if (mModel != null) {
			mModel.destroy();
		}

		if (mBrokenImage != null) {
			mBrokenImage.recycle();
			mBrokenImage = null;
		}
		if (mContentObserver != null) {
			mApplication.getContentResolver().unregisterContentObserver(mContentObserver);
			mContentObserver = null;
		}

		if (mNearbyClient != null) {
			mNearbyClient.removeUpdateDeviceChangeIconHander();
			if (mNearbyClient.isOnPlaying()) {
				mNearbyClient.disconnectWithPlayDevice();
			}
		}
		if (mMediaSet instanceof NearbyDevice) {
			NearbyDevice nearbyDevice = (NearbyDevice) mMediaSet;
			if (mNearbyClient != null) {
				mNearbyClient.showDmsDisconnectedDialog(nearbyDevice.getDeviceId());
			}
		}

		mFaceTagFeature.disableBuddyShare();
		mSelectionProxy.exitSelectionMode();
		// Mediator
		mGalleryFacade.removeMediator("PHOTO_PAGE");
		if (mIsBestPhotoMode) {
			bestPhotoPostProcessing(false);
		}
		if (mFilmStripView != null) {
			mFilmStripView.destroy();
			mFilmStripView = null;
		}
		if (mImageNoteView != null)
			mImageNoteView.removeRotationAnimation();

		if (GalleryFeature.mUseFaceTag) {
			mPhotoView.removeContactPopupView();
		}
		if (GalleryFeature.mUseSPenSDK30) {
			PhotoNote.deleteBGimage();
		}
		if (mAirMotionDetector != null) {
			mAirMotionDetector.destoryAirMotionDetector();
		}

	}

	@Override
	public void onPause() {
		// Sound stops and the state turns inactive even when no model exists; the rest undoes what
		// onResume attached.
		stopSoundScene();
		mIsActive = false;
		if (mModel == null)
			return;
		GalleryApp app = (GalleryApp) (mContext.getApplicationContext());
		app.setIsPhotoPage(false);
		VideoPlayCmd.cancelTask();

		if (mFilmStripView != null) {
			mFilmStripView.pause();
		}

		if (GalleryFeature.mUseFaceTag) {
			mFaceTagFeature.setManualFaceTagUri(null);
		}

		if (GalleryFeature.mUseTwist) {
			mApplication.getAndroidContext().unregisterReceiver(mGestureReceiver);
		}

		mPhotoView.pause();
		mModel.pause();
		mHandler.removeMessages(MSG_HIDE_BARS);
		mHandler.removeMessages(MSG_CHANGE_ACTION_BAR);
			
		mActionBarManager.getActionBarView().getActionBar().removeOnMenuVisibilityListener(mMyMenuVisibilityListener);
        this.mActionBarManager.onPause();

		mDrmUtil.setDrmPopupListener(null);
		if (mAirMotionDetector != null) {
			mAirMotionDetector.setAirMotionLintener(null);
		}
		if (mHoverGestureDetector != null) {
			mHoverGestureDetector.releaseHoverListenerAndEvent();
		}
		// Consumes mIsBack so the renamed cluster album reloads, except during buddy sharing.
		if (mIsBack) {
			mIsBack = false;
			if (!mIsBuddyPhotoSharing)
				((ClusterAlbum) mMediaSet).onContentDirty();
		}
		if (GalleryFeature.mUseXiv) {
			XIV xiv = mActivity.getXIV();
			xiv.unsetPhotoView();
			xiv.unsetPhotoDataAdapter();
		}
		disableVoiceCommand();
		if (mIsBestPhotoMode) {
			pauseBestPhoto();
		}
	}

	@Override
	public void onResume() {

		Log.i("", "Nolan resume");
        if (mPhotoView != null) {
            // Touch stays locked during resume and a runnable posted at the end unlocks it 200 ms
            // later.
            mPhotoView.setLockTouchState(true);
        }
       try{
       Thread.sleep(200);
       } catch(InterruptedException e){
       e.printStackTrace();
       } 
		((Activity) mActivity).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mIsActive = true;
				mIsStartPhotoNote = false;
				if (mModel == null)
					return;
				// Coming back from the collage source view, the set is reloaded from
				// mCollageSetPath and, when the selected image is not that source, the adapter
				// jumps to the source's position in the file path list; -1 means not found.
				if (mIsFromCollageSourceView) {
					Log.i("", "Nolan resume " + mIsFromCollageSourceView);
					mIsFromCollageSourceView = false;
					PhotoDataAdapter adapter = (PhotoDataAdapter) mModel;
					
					String path = COLLAGE_SOURCE_IMAGE_PATH;
					String selectedImagePath = mCurrentPhoto.getFilePath();
					mMediaSet = (MediaSet) mActivity.getDataManager().getMediaObject(mCollageSetPath);
					ArrayList<MediaItem> collageList = mMediaSet.getMediaItem(0, mMediaSet.getMediaItemCount());
					ArrayList<String> viewList = new ArrayList<String>();
					int i = 0;
					for (; i < collageList.size(); i++) {
						viewList.add(collageList.get(i).getFilePath());
					}
					if(!mPhotoView.checkCollageSourceExistance(selectedImagePath, path)) {
						int index = mPhotoView.getCollageSourceIndex(path, viewList);
						if (index != -1) {
							try{ 
							adapter.updateCurrentIndex(index);
							}catch(Exception e){}

						}
					}
				}
				mActionBarManager.onResume();
				// The selection action bar is restored only after a film strip long tap and when
				// no select-share is pending.
				if ((mSelectionProxy.isSelectionMode()) && (mFilmStripLongTapped) && !(DataHolderSelectShare.getInstance().getData())) {
					mActionBarManager.setAction(new DetailActionBarForSelection(mContext));
					// The selection action bar is restored when the film strip's long tap set
					// mFilmStripLongTapped and no select-share is pending.
					mActionBarManager.setTitle(mSelectionProxy.getNumberOfMarkedAsSelected());
				}

				if (mFilmStripLongTapped && !(DataHolderSelectShare.getInstance().getData())) {
					mActionBarManager.setAction(new DetailActionBarForSelection(mContext));
					mActionBarManager.setTitle(mSelectionProxy.getNumberOfMarkedAsSelected());
				}
				((GalleryApp) mContext.getApplicationContext()).setIsPhotoPage(true);

				if (mImageNoteView != null)
					mImageNoteView.setVisibility(View.GONE);

				// The root pane is installed before the model and PhotoView resume.
				setContentPane(mRootPane);

				if (mModel != null)
				{
					mModel.resume();
				}
				mPhotoView.resume();
				if (mCurrentPhoto != null)
					updateFavoriteMenu(mCurrentPhoto.isFavorite());

				if (!mPhotoView.isCurFaceExistName() && mFaceTagFeature != null) {
					mFaceTagFeature.dismissAlertDialog();
				}

				mDrmUtil.setDrmPopupListener(mDrmPopupListener);

				if (mAirMotionDetector != null) {
					// Air motion is attached only for sets of two or more items.
					if (mMediaSet != null && mMediaSet.getMediaItemCount() >= 2) {
						mAirMotionDetector.setAirMotionLintener(mGlAirMotionListener);
					}
				}

				if (mHoverGestureDetector != null) {
					mHoverGestureDetector.setListener(mGlHoverGestureListener);
				}

				if (mCurrentPhoto != null) {
					mPhotoView.setCurrentPhoto(mCurrentPhoto, false);
				}

				if (GalleryFeature.mUseContextualAwareness && mCurrentPhoto != null) {

					mPhotoView.setCurrentPhotoForCA(mCurrentPhoto, mActionBarManager.getActionBarView()
							.getActionBar().isShowing());
				}

				if (mFilmStripView != null) {

					mFilmStripView.resume();
					mFilmStripView.show();
				} else {
					// Without a strip, exitSelectionMode resets the selection to the current photo
					// and the action bar.
					exitSelectionMode();
				}
				SettingsUtil.getEasyMode(mContext);
				mPhotoView.setFaceTagToggle(GalleryUtils.isFaceTagAvailable(mContext));

				if (mMyMenuVisibilityListener == null) {
					mMyMenuVisibilityListener = new MyMenuVisibilityListener();
				}

				if (mActionBarManager.getActionBarView() != null) {
					mActionBarManager.getActionBarView().getActionBar()
							.addOnMenuVisibilityListener(mMyMenuVisibilityListener);
				}

				if (GalleryFeature.mUseTwist) {
					IntentFilter filter = new IntentFilter();
					filter.addAction(ACTION_TWIST_LEFT);
					filter.addAction(ACTION_TWIST_RIGHT);
					mApplication.getAndroidContext().registerReceiver(mGestureReceiver, filter);
				}

				if (GalleryFeature.mUseXiv) {
					XIV xiv = mActivity.getXIV();
					xiv.setPhotoView(mPhotoView);
					if (mModel instanceof PhotoDataAdapter) {
						xiv.setPhotoDataAdapter((PhotoDataAdapter) mModel);
						xiv.setMultiViewState(true);
					} else {
						xiv.setMultiViewState(false);
					}
				}

				if (!mGalleryFacade.hasMediator("PHOTO_PAGE")) {
					mGalleryFacade.registerMediator(mPhotoPageViewMediator);
				}

				// Leaves selection and dismisses edit dialogs when a selected file no longer
				// exists.
				if (mSelectionProxy.isSelectionMode() && mSelectionProxy.getNumberOfMarkedAsSelected() > 0) {
					handleDismissDialogs();
				}

				new DetailViewBeam(mActivity, mModel).setBeamListener();
				if (mImageNoteView != null)
					mImageNoteView.dismissProgressDialog();
				setManualFaceTag();
				updateLastSharedIconAndTitle();
				// Update MenuOperations to validate options
				onPrepareOptionMenu(mMenu);
				if (mCurrentPhoto != null && mCurrentPhoto instanceof LocalMediaItem) {
					String loc = mCurrentPhoto.getFilePath();
					if (loc != null) {
						File file = new File(loc);
						if (GalleryFeature.mUseFaceTag) {
							// With face tagging on, a local item whose file is gone is marked
							// broken.
							if (!file.exists()) {
								mCurrentPhoto.setBroken(true);
							}
						}
					}
				}

				// Collage ROI data for itemPath is requested only while mStart is 0 and the
				// collage activity exists.
				if (mStart == 0) {
					CollageView pactivity = CollageView.context;
					if (pactivity != null) {
						pactivity.loadCollageROI(mActivity.getDataManager().getContentUri(itemPath));
						mStart = 1;
					}
				}
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        if (mPhotoView != null) {
                            mPhotoView.setLockTouchState(false);
                        }
                    }
                }, 200);
			}
		});

	}

	/**
	 * A stored manual face URI that PhotoView accepts (not -1) starts the contact pick and is
	 * cleared; the URI is also cleared whenever no crop result is waiting, so it survives only
	 * until the reloaded image applies it.
	 */
	private void setManualFaceTag() {
		if (GalleryFeature.mUseFaceTag) {
			Uri faceTagUri = mFaceTagFeature.getManualFaceTagUri();
			if (faceTagUri != null && mPhotoView.setManualFace(faceTagUri) != -1) {
				mIsResumeManualFaceTag = false;
				mPhotoView.assignName(StartContactPickCmd.ContactPickCmdType.INCLUDE_PROFILE);
				mFaceTagFeature.setManualFaceTagUri(null);
			}
		}
		if (!mIsResumeManualFaceTag) {
			mFaceTagFeature.setManualFaceTagUri(null);
		}
	}

	/**
	 * Stops at the first selected item whose file is missing.
	 */
	private void handleDismissDialogs() {
		if (mSelectionProxy != null) {
			Iterator<? extends MediaObject> itSelectItems = mSelectionProxy.getMediaList().iterator();
			while (itSelectItems.hasNext()) {
				Object obj = itSelectItems.next();
				if (obj instanceof MediaItem) {
					MediaItem item = (MediaItem) obj;
					if (item != null && item.getFilePath() != null) {
						File file = new File(item.getFilePath());
						if (!file.exists()) {
							mEditModeHelper.dismissDialogs();
							if (mFilmStripView != null && mFilmStripView.isSelectionMode()) {
								exitSelectionMode();
							}
							break;
						}
					}
				}
			}
		}
	}

	private void enableDnieMode(boolean enable) {
		mGalleryFacade.sendNotification("SET_DNIE_MODE", enable);
	}

	/**
	 * Passes the new configuration to PhotoView, closes its popups and highlight, updates the
	 * screen size, rebuilds the menu and re-evaluates the index title.
	 */
	public void onConfigurationChanged(Configuration config) {
		if (mPhotoView != null && config != null) {
			mPhotoView.onConfigurationChanged(config);
			mPhotoView.deletePopup();
			mPhotoView.getHighlightRectangle().hide();
			Point size = GalleryUtils.getScreenSize(mContext);
			mPhotoView.setScreenSize(size.x, size.y);
		}
		((Activity) mContext).invalidateOptionsMenu();
		updateFavoriteIconVisibility();

		updateViewModeIcons(config);
		if (mIndexEnabled = checkIndexShouldShow()) {
			mActionBarManager.setTitle("", mCurrentIndex, mMediaSet.getMediaItemCount());
		}
	}

	/**
	 * True only in SCAM with the normal action bar and landscape orientation; in SCAM it also
	 * shows or hides the number view, and in other cases it returns false without touching it.
	 */
	private boolean checkIndexShouldShow() {
		if (GalleryFeature.isSCAMEnabled() && mActionBarManager.getAction() instanceof DetailActionBarForNormal) {
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setIndexEnabled(true);
				return true;
			} else {
				setIndexEnabled(false);
				return false;
			}
		}
		return false;
	}

	private void setIndexEnabled(boolean set) {
		TextView numberView = (TextView) ((Activity) mContext).findViewById(R.id.number_of_selected_items);
		if (numberView != null) {
			if (!set)
				numberView.setVisibility(View.GONE);
			else {
				Resources res = mContext.getResources();
				// Shadow offsets and radius are stored as strings and parsed into floats.
				float shadowDx = Float.valueOf(res.getString(R.string.text_shadowDx));
				float shadowDy = Float.valueOf(res.getString(R.string.text_shadowDy));
				float shadowRadius = Float.valueOf(res.getString(R.string.text_shadowRadius));
				numberView.setVisibility(View.VISIBLE);
				numberView.setTextColor(Color.WHITE);
				numberView.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.BLACK);
			}
		}
	}

	/**
	 * In SCAM camera or view mode, portrait keeps delete in the overflow and other orientations,
	 * including a null config, put it on the bar.
	 */
	private void updateViewModeIcons(Configuration config) {
		if (GalleryFeature.isSCAMEnabled() && (((CollageView) mActivity).mIsFromCamera || ((CollageView) mActivity).mIsInViewMode)) {		
			if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				updateViewModeIcons(MenuItem.SHOW_AS_ACTION_NEVER, false);
			} else {
				updateViewModeIcons(MenuItem.SHOW_AS_ACTION_ALWAYS, true);
			}
		}
	}

	private void updateViewModeIcons(int showAsAction, boolean updateAllShareActionTrigger) {
		if (mMenu != null) {
			MenuItem allshareItem = mMenu.findItem(R.id.action_allshare_change_player);
			// Applied only when the change-player item is visible and not launched from the setup
			// wizard.
			if (!mFromSetupWidzard && allshareItem != null && allshareItem.isVisible()) {
				MenuHelper.setMenuItemShowAsAction(mMenu, R.id.action_delete, showAsAction);
			}				
		}
	}

	/**
	 * A gif mime type starts AGIF with the item's own type, a UriImage with a launch mime type
	 * uses that type, and anything else resets AGIF mode.
	 */
	private void initAgif(int curIndex, MediaItem photo) {
		if (photo != null) {
			mAGIF = mActivity.getQuramAGIF();
			mQURAMWINKUTIL = mAGIF.getQURAMWINKUTIL();

			if (photo instanceof LocalImage || photo instanceof UriImage) {
				if (photo.getMimeType() != null && photo.getMimeType().contains("gif")) {
					mQURAMWINKUTIL.initAGIF(mContext, photo, mPhotoView, curIndex, mCurrentIndex, photo.getMimeType(),
							false);
					return;
				} else if (mMimeType != null && photo instanceof UriImage) {
					mQURAMWINKUTIL.initAGIF(mContext, photo, mPhotoView, curIndex, mCurrentIndex, mMimeType, false);
					return;
				}
			} else {
				if (photo.getMimeType() != null && photo.getMimeType().contains("gif")) {
					mQURAMWINKUTIL.initAGIF(mContext, photo, mPhotoView, curIndex, mCurrentIndex, photo.getMimeType(),
							false);
					return;
				} else if (mMimeType != null && photo instanceof UriImage) {
					mQURAMWINKUTIL.initAGIF(mContext, photo, mPhotoView, curIndex, mCurrentIndex, mMimeType, false);
					return;
				}
			}
			mPhotoView.resetAgifMode(false);

		}
	}

	/**
	 * Records whether an action bar menu is open, so refreshHidingMessage holds the bars while it
	 * is, then shows them briefly.
	 */
	private class MyMenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
		@Override
		public void onMenuVisibilityChanged(boolean isVisible) {
			mIsMenuVisible = isVisible;
			showBarsForAShortTime();
		}
	}

	private CameraQuickViewTimer mCameraQuickViewTimer;

	/**
	 * Review duration comes from "Quick_Time", default 0; expiry finishes the view.
	 */
	private void initCameraQuickViewTimer(final Bundle data) {
		long reviewTime = data.getLong("Quick_Time", 0L);
		mCameraQuickViewTimer = new CameraQuickViewTimer();
		mCameraQuickViewTimer.setReviewDuration(reviewTime);
		mCameraQuickViewTimer.setOnFinishedListener(new CameraQuickViewTimer.OnFinishedListener() {

			@Override
			public void onFinished() {
				finishDetailView();
			}
		});
	}

	/**
	 * Only logs that post-processing was requested.
	 */
	private void bestPhotoPostProcessing(boolean isValid) {
		Log.d(TAG, "bestPhotoPostProcessing");
	}

	private void updateLastSharedIconAndTitle() {
		if (LastShareAppCmd.isLastShareAppExisted(mContext)) {
			mActionBarManager.invalidateOptionsMenu();
		}
	}

	private void updateSaveButtonState() {
		// Save is enabled only while the strip's best photo list is not empty.
		MenuItem save_Item = mMenu.findItem(R.id.action_best_pic_save);
		if (save_Item != null && mFilmStripView != null) {
			save_Item.setEnabled(!mFilmStripView.getBestPhotoList().isEmpty());
		}
	}

	public void setUnnamedFaceCandidates(int faceId, int[] candidateIds) {
		if (mPhotoView != null) {
			mPhotoView.setUnnamedCandidates(faceId, candidateIds);
		}
	}

	public void lockNotify() {
		if (mPhotoView != null) {
			mPhotoView.lockNotify();
		}
	}

	/**
	 * The last segment of the current content URI is parsed as the photo id; for a URI ending in
	 * /42 a notification with id 42 redraws the photo. Errors are logged.
	 */
	public void notify4BuddyPhotoShare(int id) {
		try {
			if (id > 0 && mCurrentPhoto != null) {
				Uri contentUri = mCurrentPhoto.getContentUri();
				if (contentUri != null) {
					List<String> segments = contentUri.getPathSegments();
					int photoId = Integer.parseInt(segments.get(segments.size() - 1));
					if (mPhotoView != null && photoId == id) {
						mPhotoView.setCurrentPhoto(mCurrentPhoto, true);
						mPhotoView.invalidate();
						if (mIsBPSFromCamera) {
							mFaceTagFeature.cancelFaceScan();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "notify4BuddyPhotoShare error. " + e.getMessage());
		}
	}

	/**
	 * Compares the element at index 2 of each path split on "/", which is the second segment
	 * because the leading slash yields an empty first element ("/a/b/c" gives "b"); with no match
	 * the result equals the path count.
	 */
	private int getSlotIndexForRotate(MediaSet mediaSet) {
		ArrayList<Path> paths = ((ClusterAlbum) mediaSet).getMediaItems();
		Path facePath = ((LocalImage) mCurrentPhoto).getFaceImagePath();
		int index = 0;
		if (facePath != null) {
			// match on the path segment at index 2
			for (Path path : paths) {
				if (path.toString().split("/")[2].equals(facePath.toString().split("/")[2])) {
					break;
				}
				index++;
			}
			ArcLog.i("rotate", "i = " + index);
		}
		return index;
	}

	/**
	 * After a delete the strip keeps the current index.
	 */
	private int getSlotIndexForDelete() {
		return mCurrentIndex;
	}

	/**
	 * With SPC and a connected wireless display the item is hidden; otherwise its icon shows
	 * whether a nearby player is active.
	 */
	public void updateChangePlayerIcon() {
		if (mMenu == null || mNearbyClient == null || mFromSetupWidzard)
			return;
		MenuItem changePlayerItem = mMenu.findItem(R.id.action_allshare_change_player);
		if (changePlayerItem == null)
			return;
		changePlayerItem.setEnabled(true);
		if (GalleryFeature.mIsSPCEnabled && WfdUtils.getInstance(mContext).isWfdConnected()) {
			changePlayerItem.setVisible(false);
		} else {
			if (isPlayerChanged()) {
				changePlayerItem.setIcon(R.drawable.actionbar_ic_allshare_on);
			} else {
				changePlayerItem.setIcon(R.drawable.menu_icon_allshare_selector);
			}
			NearbyUtils.drawChangePlayerIcon(changePlayerItem, mCurrentPhoto, mContext);
		}
	}

	/**
	 * The wireless display term is fixed false, so the result equals isOnPlaying.
	 */
	private boolean isPlayerChanged() {
		boolean isWifiDisplayConnected = false;
		return mNearbyClient.isOnPlaying() || isWifiDisplayConnected;
	}

	private void updateFavoriteMenu(boolean isFavorite) {
		// Icon and title both follow the favourite state.
		int iconResId = isFavorite ? R.drawable.actionbar_ic_favorite_on : R.drawable.actionbar_ic_favorite_off;
		int titleResId = isFavorite ? R.string.unfavourite : R.string.favorite;
		MenuHelper.setMenuItemIcon(mMenu, R.id.action_favorite, iconResId);
		MenuHelper.setMenuItemTitle(mMenu, R.id.action_favorite, titleResId);
	}

	private void updateShowHiddenIconVisibility() {
		MenuItem showItem = mMenu.findItem(R.id.action_show);
		if (showItem != null) {
			showItem.setVisible(mIsHiddenItem);
		}
	}

	/**
	 * Favourites appear only for local items that are not hidden; on tablets without SCAM and with
	 * no visible change-player item the icon goes on the bar.
	 */
	private void updateFavoriteIconVisibility() {
		if (mMenu == null || mCurrentPhoto == null)
			return;
		MenuItem allshareItem = mMenu.findItem(R.id.action_allshare_change_player);
		MenuItem favoriteItem = mMenu.findItem(R.id.action_favorite);
		if (favoriteItem == null)
			return;
		if (mCurrentPhoto instanceof LocalMediaItem && !mCurrentPhoto.isHiddenItem()) {
			favoriteItem.setVisible(true);
			if (!GalleryFeature.isSCAMEnabled() && (allshareItem == null || !allshareItem.isVisible())) {
				if (GalleryFeature.isTablet(mContext)) {
					favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			} else {
				favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		} else {
			favoriteItem.setVisible(false);
		}
	}

	private void showSlideShowSetting(boolean isSelectionMode) {
		Object[] params;
		// In selection mode no start index is passed; otherwise the current index is.
		if (isSelectionMode) {
			params = new Object[] { mContext, null, null };
		} else {
			int index = mModel.getCurrentIndex();
			params = new Object[] { mContext, null, index };
		}
		mGalleryFacade.sendNotification("SHOW_SLIDESHOW_SETTING", params);
	}

	@Override
	public void onPrepareOptionMenu(Menu menu) {
		// Rules apply in order, so later ones override earlier ones: base preparation, collage
		// overrides, UriCollageMediaSet overrides, then global hides; any exception stops the
		// remaining updates and is dropped.
		try {
			if (mModel == null)
				return;
			MediaItem currentItem = mModel.getCurrentMediaItem();
			if (currentItem == null)
				return;
			if (mFilmStripView == null || !mFilmStripView.isSelectionMode()) {
				mSelectionProxy.removeAll();
				mSelectionProxy.toggle(currentItem);
			}
			mActionBarManager.onPrepareOptionsMenu(menu);
			if (!mFromSetupWidzard) {
				updateChangePlayerIcon();
			}
			if (mCurrentPhoto != null) {
				updateFavoriteMenu(mCurrentPhoto.isFavorite());
			}
			if (mCurrentPhoto != null && mIsBestPhotoMode) {
				updateSaveButtonState();
			}
			updateFavoriteIconVisibility();
			updateShowHiddenIconVisibility();
			updateViewModeIcons(mContext.getResources().getConfiguration());
			new GalleryMultiWindow((GalleryActivity) mContext);
			if (mIsCollageViewRequested) {
				if (mCurrentPhoto != null) {
					boolean isFavorite = LocalAlbum.isFavoritedCollageItem(mApplication, mCurrentPhoto.getItemId());
					mCurrentPhoto.setIsFavorite(isFavorite);
					updateFavoriteMenu(isFavorite);
				}
				MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_ccw, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_cw, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_crop, false);
				if (SettingsUtil.getEasyMode(mContext)) {
					MenuHelper.setMenuItemVisibility(menu, R.id.action_edit, false);
				}
				if (!(mCurrentPhoto instanceof LocalVideo) && isCollageImage(mCurrentPhoto.getFilePath())) {
					MenuHelper.setMenuItemVisibility(menu, R.id.action_menu_edit, true);
					MenuHelper.setMenuItemIcon(menu, R.id.action_edit, R.drawable.actionbar_ic_collage);
					MenuHelper.setMenuItemTitle(menu, R.id.action_edit, R.string.edit_collage);
				} else {
					MenuHelper.setMenuItemVisibility(menu, R.id.action_menu_edit, false);
					MenuHelper.setMenuItemTitle(menu, R.id.action_edit, R.string.edit);
				}
				if (GalleryFeature.mUseUSA_PhotoEditTilteName || GalleryFeature.mUseATT_PhotoEditTilteName
						|| GalleryFeature.mUseVZW_MotionDialogText) {
					MenuHelper.setMenuItemShowAsAction(menu, R.id.action_edit, MenuItem.SHOW_AS_ACTION_NEVER);
				}
				MenuHelper.setMenuItemVisibility(menu, R.id.action_buddy_photo_sharing, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_scan_for_nearby_devices, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_add_weather_tag, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_weather_tag, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_photo_navigation, false);
				if (SettingsUtil.getEasyMode(mContext)) {
					MenuHelper.setMenuItemVisibility(menu, R.id.action_edit, true);
					MenuHelper.setMenuItemVisibility(menu, R.id.action_menu_edit, false);
				}
			}
			if (mMediaSet instanceof UriCollageMediaSet) {
				MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_ccw, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_rotate_cw, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_crop, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_scan_for_nearby_devices, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_imagenote, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_polaroidframe, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_settings, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_rename, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_add_weather_tag, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_weather_tag, false);
				MenuHelper.setMenuItemVisibility(menu, R.id.action_photo_navigation, false);
				if (GalleryFeature.mUseUSA_PhotoEditTilteName || GalleryFeature.mUseATT_PhotoEditTilteName
						|| GalleryFeature.mUseVZW_MotionDialogText) {
					MenuHelper.setMenuItemShowAsAction(menu, R.id.action_edit, MenuItem.SHOW_AS_ACTION_NEVER);
				}
				if (SettingsUtil.getEasyMode(mContext)) {
					MenuHelper.setMenuItemVisibility(menu, R.id.action_menu_edit, false);
					MenuHelper.setMenuItemVisibility(menu, R.id.action_edit, false);
				}
			}
			MenuHelper.setMenuItemVisibility(menu, R.id.action_hide, false);
			if (GalleryFeature.isMEnabled() || GalleryFeature.mProductName.startsWith("crater")) {
				MenuHelper.setMenuItemShowAsAction(menu, R.id.action_delete, 6);
				MenuHelper.setMenuItemShowAsAction(menu, R.id.action_edit, 6);
			}
			if (SettingsUtil.getEasyMode(mContext)) {
				MenuHelper.setMenuItemVisibility(menu, R.id.action_edit, false);
			}
			if (mCurrentPhoto.isBroken()) {
				MenuHelper.setMenuItemVisibility(menu, R.id.action_share, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gives callers PhotoView's gesture listener.
	 */
	GestureDetector.SimpleOnGestureListener getGestureListener() {
		return mPhotoView.getGestureListener();
	}

	private void enableVoiceCommand() {
		Object[] params = new Object[] { VoiceRecognizerCmd.VoiceRecognizerCmdType.ENABLE, mActivity, this };
		mGalleryFacade.sendNotification("VOICE_RECOGNIZER", params);
	}

	private void disableVoiceCommand() {
		Object[] params = new Object[] { VoiceRecognizerCmd.VoiceRecognizerCmdType.DISABLE, mActivity, this };
		mGalleryFacade.sendNotification("VOICE_RECOGNIZER", params);
	}

	/**
	 * Invalidation makes the platform call onPrepareOptionMenu again.
	 */
	private void updateMenuOperations() {
		((Activity) mActivity).invalidateOptionsMenu();
	}

	@Override
	public void update(Observable observable, Object data) {
		Event event = (Event) data;
		int eventType = event.getType();
		Log.d(TAG, "Nolan Event update [" + eventType + "]");
		// Every event needs a current item; without one the event is dropped, and exceptions from
		// handlers are printed.
		MediaItem currentItem = mModel.getCurrentMediaItem();
		if (currentItem == null) {
			Log.d(TAG, "Nolan Current media type is NULL");
			return;
		}
		try {
			if (eventType == Event.EVENT_HOME_ICON) {
				handleHomeIcon();
			} else if (eventType == Event.EVENT_SELECT_ALL) {
				selectAll();
			} else if (eventType == Event.EVENT_UNSELECT_ALL) {
				unselectAll();
			} else if (eventType == Event.EVENT_DELAY_HIDE_BARS) {
				refreshHidingMessage(HIDE_BARS_TIMEOUT);
			} else if (eventType == Event.EVENT_POPUP_DIALOG_VISIBLE) {
				// A visible popup cancels the auto-hide and shows the bars.
				mIsPopupDialogDisplayed = true;
				if (mHandler != null) {
					mHandler.removeMessages(MSG_HIDE_BARS);
				}
				showBars();
			} else if (eventType == Event.EVENT_SHOW_SLIDESHOW_SETTING) {
				showSlideShowSetting(mFilmStripView != null && mFilmStripView.isSelectionMode());
			} else if (eventType == Event.EVENT_CROP_MEDIA) {
				handleCrop(currentItem);
			} else if (eventType == Event.EVENT_FACE_TAG) {
				mFaceTagFeature.createFaceTagAlertDialog();
			} else if (eventType == Event.EVENT_ROTATE_MEDIA) {
				handleImageRotation(event.getIntData());
			} else if (eventType == Event.EVENT_SEND_PHOTO) {
				mFaceTagFeature.showSendDialog();
			} else if (eventType == Event.EVENT_BUDDY_SHARING) {
				startBuddyPhotoShare();
			} else if (eventType == Event.EVENT_SAVE_BEST) {
				GalleryUtils.stopXIVDecoder(mXiv);
				((Activity) mActivity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bestPhotoPostProcessing(true);
					}
				});
			} else if (eventType == Event.EVENT_SCAN_NEARBY_DEVICES) {
				if (mNearbyClient != null) {
					mNearbyClient.refresh();
					NearbyUtils.scanForNearbyPlayerDevices();
				}
			} else if (eventType == Event.EVENT_BURST_PLAY) {
				addItemsToSlideshowProxy(true);
			} else if (eventType == Event.EVENT_HANDLE_FAVORITE) {
				handleItemFavorite(currentItem);
			} else if (eventType == Event.EVENT_SHOW_ON_MAP) {
				double[] latLong = new double[2];
				mCurrentPhoto.getLatLong(latLong);
				double latitude = latLong[0];
				double longitude = latLong[1];
				if (GalleryUtils.isValidLocation(latitude, longitude)) {
					showOnMap(latitude, longitude);
				}
			} else if (eventType == Event.EVENT_START_NAVIGATION) {
				double[] latLong = new double[2];
				currentItem.getLatLong(latLong);
				double latitude = latLong[0];
				double longitude = latLong[1];
				if (GalleryUtils.isValidLocation(latitude, longitude)) {
					startNavigation(latitude, longitude);
				}
			} else if (eventType == Event.EVENT_IMAGE_NOTE) {
				Log.i("", "Nolan ImageNote Selected " + mImageNoteView);
				// An item with attribute 1 opens the note dialog; otherwise the note flip
				// animation starts.
				if (mCurrentPhoto.hasAttribute(1L)) {
					Log.i("", "Nolan mImageNoteView has sound ");
					if (mImageNoteView != null) {
						mImageNoteView.runPhotoNoteDialog();
					}
				} else if (mImageNoteView != null) {
					Log.i("", "Nolan mImageNoteView has start rotation " + mImageNoteView);
					mImageNoteView.startRotateOutAnim();
				}
			} else if (eventType == Event.EVENT_POLAROID_FRAME) {
				if (mImageNoteView != null) {
					mImageNoteView.startPolaroidFrame();
				}
			} else if (eventType == Event.EVENT_GOTO_UP) {
				GalleryUtils.stopXIVDecoder(mActivity.getXIV());
				handleGoUpButton();
			} else if (eventType == Event.EVENT_CHANGE_PLAYER) {
				ChangePlayerListDialog changePlayerDialog = new ChangePlayerListDialog(mActivity,
						mModel.getCurrentMediaItem().getPath(), mMediaSet);
				changePlayerDialog.show();
			} else if (eventType == Event.EVENT_SHOW_NEXT_IMAGE) {
				GalleryUtils.playSoundKeyClick(mContext);
				mPhotoView.resetToFullView();
				mPhotoView.nextImage();
			} else if (eventType == Event.EVENT_SHOW_PREVIOUS_IMAGE) {
				GalleryUtils.playSoundKeyClick(mContext);
				mPhotoView.resetToFullView();
				mPhotoView.previousImage();
			} else if (eventType == Event.EVENT_IMPORT) {
				mGalleryFacade.sendNotification("SHOW_IMPORT_DIALOG", new Object[] { mContext, mCurrentPhoto });
			} else if (eventType == Event.EVENT_PLAY_VIDEO) {
				playCurrentVideo();
			} else if (eventType == Event.EVENT_LAST_SHARE_APP) {
				Object[] params = new Object[] { mContext };
				mGalleryFacade.sendNotification("LAST_SHARE_APP", params);
			} else if (eventType == Event.EVENT_BEST_VIDEO_SHOT) {
				playBestVideoShot();
			} else if (eventType == Event.EVENT_AVATAR) {
				startAvatarApp();
			} else if (eventType == Event.EVENT_LOCK_TOUCH) {
				mLockTouchEvent = true;
				mFilmStripView.setLockTouchEvent(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The proxy's selected count is set first; when the adapter cache holds every item they are
	 * added at once, otherwise a background task adds them and the same refresh runs on
	 * completion. The strip gets the count minus one, so 10 selected gives 9.
	 */
	protected void selectAll() {
		PhotoDataAdapter adapter = (PhotoDataAdapter) mModel;
		int totalCount = mMediaSet.getMediaItemCount();
		mSelectionProxy.setSelectedCount(mMediaSet, totalCount);
		int cacheSize = adapter.getCurrentCacheSize();
		if (cacheSize >= totalCount) {
			ArrayList<MediaItem> items = mMediaSet.getMediaItem(0, totalCount);
			for (int i = 0; i < totalCount; i++) {
				MediaObject media = items.get(i);
				mSelectionProxy.add(media);
			}
			mActionBarManager.setTitle(mSelectionProxy.getNumberOfMarkedAsSelected());
			mFilmStripView.selectAll(mSelectionProxy.getNumberOfMarkedAsSelected() - 1);
			updateMenuOperations();
			mFilmStripView.invalidate();
			return;
		}
		// not all items are cached yet, select them in the background
		new SelectionUpdateTask(mContext, new OnProgressListener() {
			@Override
			public void onProgress(int progress, int total) {
			}

			@Override
			public void onCompleted(boolean success) {
				mActionBarManager.setTitle(mSelectionProxy.getNumberOfMarkedAsSelected());
				mFilmStripView.selectAll(mSelectionProxy.getNumberOfMarkedAsSelected() - 1);
				updateMenuOperations();
				mFilmStripView.invalidate();
			}

			@Override
			public boolean handleOperation(MediaObject object) {
				return false;
			}
		}).execute(new MediaSet[] { mMediaSet });
	}

	/**
	 * Clears selection count, selection, title, count and select-all button, then the strip's
	 * checks.
	 */
	protected void unselectAll() {
		PhotoDataAdapter adapter = (PhotoDataAdapter) mModel;
		mSelectionProxy.setSelectedCount(mMediaSet, 0);
		mSelectionProxy.removeAll();
		mActionBarManager.setTitle(mSelectionProxy.getNumberOfMarkedAsSelected());
		mActionBarManager.setSelectedItemCount(0);
		mActionBarManager.updateButton(Consts.ButtonType.BUTTON_SELECTALL, 0, false);
		mFilmStripView.unselectAll();
		updateMenuOperations();
		mFilmStripView.invalidate();
	}

	/**
	 * Plays only items that support play, returning whether it did, so ENTER falls through
	 * otherwise.
	 */
	private boolean playCurrentVideo() {
		MediaItem item = mModel.getCurrentMediaItem();
		if (item != null && (item.getSupportedOperations() & MediaObject.SUPPORT_PLAY) != 0) {
			handlePlayVideo(item);
			return true;
		}
		return false;
	}

	private boolean playBestVideoShot() {
		MediaItem item = mModel.getCurrentMediaItem();
		if (item != null && (item.getSupportedOperations() & MediaObject.SUPPORT_PLAY) != 0) {
			handlePlayBestVideoShot(item);
			return true;
		}
		return false;
	}

	/**
	 * Turns buddy photo sharing on in PhotoView, not from camera.
	 */
	private void startBuddyPhotoShare() {
		mPhotoView.setBuddyPhotoSharing(true, false);
	}

	private void handleGoUpButton() {
	}

	@Override
	public void onMWLayoutChanged() {
		((GalleryActivity) mContext).getMultiWindow().updateMenuOperation(mMenu);
		if (!GalleryFeature.mUseMultiWindow)
			return;
		mActivity.getMultiWindow().updateMultiWindowSize(mContext);
		Point size = GalleryUtils.getScreenSize(mContext);
		if (mPhotoView != null) {
			mPhotoView.onMWLayoutChanged();
		}
		if (!mWindowSize.equals(size.x, size.y)) {
			mWindowSize.set(size.x, size.y);
			if (mPhotoView != null) {
				mPhotoView.deletePopup();
				mPhotoView.getHighlightRectangle().hide();
				mPhotoView.setScreenSize(mWindowSize.x, mWindowSize.y);
				mPhotoView.invalidate();
			}
			if (mFilmStripView != null) {
				mFilmStripView.updateItemSize();
			}
		}
	}

	private void showBestPhotoDialog() {
		mGalleryFacade.sendNotification("SHOW_BEST_PHOTO_DIALOG", mActivity);
	}

	/**
	 * Plays sound resource 5 and then asks for video playback of the item.
	 */
	private void handlePlayVideo(MediaItem item) {
		SoundUtils.getInstance(mContext).playSoundResource(5);
		Object[] params = new Object[] { mContext, item };
		mGalleryFacade.sendNotification("VIDEO_PLAY", params);
	}

	private void handlePlayBestVideoShot(MediaItem item) {
		Object[] params = new Object[] { mContext, item };
		mGalleryFacade.sendNotification("BEST_VIDEO_SHOT", params);
	}

	private void handlePlaySoundScene(MediaItem item) {
		SoundUtils.getInstance(mContext).playSoundResource(5);
		startSoundScene(item.getFilePath());
	}

	private void pauseBestPhoto() {
	}

	/**
	 * During an off-hook call a sound-scene file only shows a toast; otherwise the start command
	 * is sent with the file path.
	 */
	private void startSoundScene(String filepath) {
		TelephonyManager telephonymanager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonymanager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
				&& SoundSceneCmd.isSoundScene(filepath)) {
			Toast.makeText(mContext, R.string.unable_to_play_during_call, Toast.LENGTH_SHORT).show();
		} else {
			Object[] params = new Object[] { mContext, SoundSceneCmd.SoundSceneCmdType.START_PLAY_SOUND, filepath, null };
			mGalleryFacade.sendNotification("SOUND_SCENE", params);
		}
	}

	private void stopSoundScene() {
		Object[] params = new Object[] { mContext, SoundSceneCmd.SoundSceneCmdType.STOP_PLAY_SOUND };
		mGalleryFacade.sendNotification("SOUND_SCENE", params);
	}

	/**
	 * Sends the current file to the avatar app with an output file in the Avatar folder named by
	 * the current time in milliseconds.
	 */
	private void startAvatarApp() {
		File avatar_dir = new File(Environment.getExternalStorageDirectory() + "/Avatar", System.currentTimeMillis()
				+ ".jpg");
		String filePath = mCurrentPhoto.getFilePath();
		File srcfile = new File(filePath);
		Intent intent = new Intent();
		String isSignatureAvatar = "true";
		intent.putExtra("isAvatarSignature", isSignatureAvatar);
		intent.putExtra("inputUri", Uri.fromFile(srcfile));
		intent.putExtra("output", Uri.fromFile(avatar_dir));
		intent.setClassName("com.acrodea.samsung_avatar_maker", "com.acrodea.samsung_avatar_maker.AvatarMaker_Select");
		((Activity) mActivity).startActivity(intent);

	}

	/**
	 * Contract both adapters fulfil for this state; setCurrentPhoto takes an index hint for where
	 * the path is expected.
	 */
	public static interface Model extends PhotoView.Model {
		public MediaItem getCurrentMediaItem();

		public boolean isEmpty();

		public int getCurrentIndex();

		public void setCurrentPhoto(Path path, int indexHint);

		public void pause();

		public void resume();

		public void updateBrokenImage(Bitmap bitmapReset);

		public void destroy();

		public void onAgifPlayRequests();
	}

	float getCurrentScale() {
		return mPhotoView.getPositionController().getCurrentScale();
	}

	public Model getModel() {
		return mModel;
	}

	/**
	 * Only when this type is the top state: gaining focus attaches air motion for sets of two or
	 * more items and losing focus detaches it.
	 */
	private void onWindowFocusChanged(boolean focus) {
		GalleryFacade facade = GalleryFacade.getInstance((GalleryActivity) mContext);
		ViewStateProxy mViewStateProxy = (ViewStateProxy) facade.retrieveProxy("VIEW_STATE_PROXY");
		ViewState mTopState = mViewStateProxy.getTopState();
		if (mTopState instanceof DetailViewState) {
			if (focus) {
				if (mAirMotionDetector != null) {
					if (mMediaSet != null && mMediaSet.getMediaItemCount() >= 2) {
						mAirMotionDetector.setAirMotionLintener(mGlAirMotionListener);
					}
				}
			} else {
				if (mAirMotionDetector != null) {
					mAirMotionDetector.setAirMotionLintener(null);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		if (mFilmStripView != null)
			mFilmStripView.updateAllItem();
	}

	/**
	 * With no current photo, it is resolved from the returned URI and added to the selection;
	 * mIsResumeManualFaceTag makes setManualFaceTag apply the crop after reload. The long press
	 * ends even when data is null.
	 */
	private void handleResultCropManualFD(Intent data) {
		if (data != null) {
			if (mCurrentPhoto == null) {
				Uri itemUri = data.getData();
				DataManager dataManager = mActivity.getDataManager();
				if (itemUri != null) {
					Path itemPath = dataManager.findPathByUri(itemUri);
					if (itemPath != null) {
						mCurrentPhoto = (MediaItem) dataManager.getMediaObject(itemPath, false);
						mSelectionProxy.add(mCurrentPhoto);
					}
				}
			}
			mIsResumeManualFaceTag = true;
			Bitmap bitmap = data.getParcelableExtra("data");
			Rect cropped_rect = data.getParcelableExtra("cropped-rect");
			mFaceTagFeature.cropManualFD(bitmap, cropped_rect);
			if (mPhotoView != null) {
				mPhotoView.hideContactPopupView();
			}
		}
		mIsLongPressFinished = true;
	}

	private void handleResultGetText(int resultCode, Intent data) {
		if (mPhotoView != null) {
			mPhotoView.onOCRRecognizeComplete(data);
		}
	}

	/**
	 * Rechecks the image note flag of a local image and shows the contact popup again.
	 */
	private void handleResultImageNote() {
		if (mCurrentPhoto instanceof LocalImage) {
			LocalImage currentImage = (LocalImage) mCurrentPhoto;
			if (currentImage != null) {
				((LocalImage) mCurrentPhoto).checkImageNote(true);
			}
		}
		if (mPhotoView != null) {
			mPhotoView.showContactPopupView();
		}
	}

	/**
	 * Added after PhotoView so the note draws above it; the strip is hidden during the flip and
	 * shown again afterwards only if bars are shown.
	 */
	private void initImageNoteView() {
		mImageNoteView = new ImageNoteView(mActivity, mPhotoView, mModel);
		mPhotoView.setImageNoteView(mImageNoteView);
		mImageNoteView.setImageNoteViewListener(new ImageNoteView.ImageNoteViewListener() {
			@Override
			public void onStartRotateAnimation() {
				if (mFilmStripView != null)
					mFilmStripView.forceHide();
			}

			@Override
			public void onStopRotateAnimation() {
				if (mShowBars && mFilmStripView != null)
					mFilmStripView.show();
			}
		});
		mRootPane.addComponent(mImageNoteView);
	}

	/**
	 * Finds the first COLLAGE_ROI_LIST entry whose path matches ignoring case; it counts as a
	 * collage only with ROI info or a grid and orientation 0.
	 */
	private boolean isCollageImage(String path) {
		boolean isCollage = false;
		ROIInfoHashMap info = null;
		for (int index = 0; index < CollageView.COLLAGE_ROI_LIST.size(); index++) {
			info = CollageView.COLLAGE_ROI_LIST.get(index);
			if (info.getCollagePath().equalsIgnoreCase(path)) {
				break;
			} else {
				info = null;
			}
		}
		if (info != null
				&& ((info.getImageROIInfo() != null) || (info.getMultiGridCollage() != null)) && info.getOrientation() == 0) {
			isCollage = true;
		}
		return isCollage;
	}

	/**
	 * True only when the first matching entry has orientation 0 and every source file of its ROI
	 * info, or of a grid with at least one ROI, exists; a grid with no ROIs lets the search
	 * continue.
	 */
	private boolean checkCollageExistance(String path) {
		boolean imgExist = false;
		for (int index = 0; index < CollageView.COLLAGE_ROI_LIST.size(); index++) {
			ROIInfoHashMap info = CollageView.COLLAGE_ROI_LIST.get(index);
			if (null != info && info.getCollagePath().equalsIgnoreCase(path)) {
				if (info.getOrientation() != 0) {
					return false;
				}
				ImageROIInfo mROIInfo = info.getImageROIInfo();
				MultiGridCollage mGrid = null;
				if (null != mROIInfo) {
					for (int objcount = 0; objcount < mROIInfo.getCount(); objcount++) {
						File checkfile = new File(mROIInfo.getImageFilePath(objcount));
						if (!checkfile.exists()) {
							return false;
						}
					}
					return true;
				} else if (info.getMultiGridCollage() != null) {
					mGrid = info.getMultiGridCollage();
					if (mGrid.getROICount() != 0) {
						for (int i = 0; i < mGrid.getROICount(); i++) {
							File checkfile = new File(mGrid.getROIInfo(i).getFilePath());
							if (!checkfile.exists())
								return false;
						}
						return true;
					}
				} else {
					return false;
				}
			}
		}
		return imgExist;
	}

	/**
	 * Reads the file into the shared mCollageData buffer.
	 */
	public static void loadCollageData(String filePath) {
		QuickLoad qLoad = new QuickLoad();
		mCollageData = qLoad.loadByteBuffer(filePath);
	}

	/**
	 * Writes the shared mCollageData buffer to the given file.
	 */
	public static void pushCollageData(String filePath) {
		QuickLoad qLoad = new QuickLoad();
		qLoad.pushByteBuffer(filePath, mCollageData);
	}
}
