/*
 * Runs a full-screen photo slideshow whose window, effect, timing and optional looping music come
 * from saved slideshow settings and the start intent. A static counter lets only one instance set
 * up at a time, and only the last one torn down releases resources. Lifecycle callbacks drive the
 * slideshow window and music player together: resume starts both, pause pauses them and always
 * finishes the activity. If exactly one presentation display is present on resume, the window and
 * player are handed to SASlideShowService and the activity finishes without destroying them. Taps,
 * back, a palm-down broadcast, a stop event from the observed model or an unmount of storage
 * holding shown images all end the slideshow, usually restoring the system bar first.
 */
package com.sec.samsung.collage.app.slideshow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.os.Bundle;
import android.sec.multiwindow.MultiWindow;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.FilterUtils;
import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.controller.AdjustScreenBrightnessCmd;
import com.sec.samsung.collage.controller.VoiceRecognizerCmd;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.view.slideshowsetting.SlideShowSetting;
import com.sec.samsung.collage.view.utils.MenuHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

public class SASlideShowActivity extends Activity implements Observer {
    private final static String TAG = SASlideShowActivity.class.getSimpleName();
    /**
     * When true, every presentation display found on resume or added later has its ID, name and
     * real size logged.
     */
    private static boolean      DEBUG        = true;
    /**
     * Process-wide count of live instances, raised in CheckCreateSingleActivity and lowered in
     * CheckDestroySingleActivity; it is shared by every instance, not reset per activity.
     */
    private static int          SINGLE_PROCESS = 0;
    private static int          MAX_PROCESS = 1;
    
    private SASlideShowWindow mSlideShowWindow = null;
    private GestureDetector mGestureDetector = null;
    private MusicPlayer mMusicPlayer = null;
    private BroadcastReceiver mIntentReceiver = null;
    private MotionRecognitionManager mMotionSensorManager = null;
    private MRListener mMotionListener = null;
    /**
     * Milliseconds per slide; it stays at 2000 and the effect at 99 only if onCreate finds no
     * start intent.
     */
    private int mEffectDuration = 2000;
    private int mEffectNumber = 99;
    private Intent mStartIntent = null;
    /**
     * Gallery context ID read from the start extras; it selects the GalleryFacade instance that
     * voice-command notifications go to.
     */
    private int galleryId = -1;
    private boolean isStartVoiceCmd = false;
    private MultiWindow mMultiWindow = null;
    /**
     * Tracks whether the last layout pass saw a non-multi-window state, so the layout listener
     * reacts only when that state flips.
     */
    private boolean mIsFullScreen = true;
    /**
     * Set once the slideshow moves to an external display; from then on onPause and onDestroy
     * leave the window and music player running for the service.
     */
    private boolean mIsPresentationStarted = false;

    private static final int PAUSE_MUSIC = 10;
    private static final String ACTION_PALM_DOWN = "android.intent.action.PALM_DOWN";
    
    /**
     * Any confirmed single tap ends the slideshow, restoring the system UI first so the previous
     * screen does not inherit hidden bars.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            setIndicatorVisibility(true);            
            finish();
            return true;
        }
    };
    
    public static final String ACTION_SLIDESHOW = "com.android.collage.action.SLIDESHOW";
    public static final String KEY_ITEMLIST = "itemlist";
    public static final String KEY_INDEX = "index";
    public static final String KEY_PATH = "path";
    public static final String KEY_BURSTPLAY = "burstplay";
    public static final String KEY_START_VOICE_CMD = "startVoiceCommand";
    
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        public void onGlobalLayout()
        {
            try
            {
                // Acts only on a change: e.g. going from full screen into a split window sets
                // mIsFullScreen to false, shows the indicator and switches to the layout-only UI
                // flags.
                if (mIsFullScreen != !mMultiWindow.isMultiWindow()) {
                    mIsFullScreen = !mMultiWindow.isMultiWindow();
                    setIndicatorVisibility(!mIsFullScreen ? true : false);
                    setFullScreenMode(mIsFullScreen);
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };
    private DisplayManager mDisplayManager;
    private DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        
        @Override
        public void onDisplayAdded(int displayId) {
            Log.d(TAG, "onDisplayAdded : "+displayId);
            if (DEBUG) 
                printDisplayInfo(displayId);
        }
        
        @Override
        public void onDisplayRemoved(int displayId) {
            Log.d(TAG, "onDisplayRemoved : "+displayId);
        }
        
        @Override
        public void onDisplayChanged(int displayId) {
            Log.d(TAG, "onDisplayChanged : "+displayId);
        }
    };
    
    @Override
    public void update(Observable observable, Object data) {
        Event ev = (Event)data;
        
        int eventType = ev.getType();
        if(eventType==Event.EVENT_STOP_SLIDESHOW) {
            setIndicatorVisibility(true);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        // Don't want animation when slideshow start
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        
        // A refused second instance has already called finish(), so it skips all setup; its
        // onDestroy then skips cleanup as well.
        if (CheckCreateSingleActivity()) {
            if (GalleryUtils.isFullScreen(this)) {
                // Full screen without SystemBar
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            MenuHelper.hideStatusIcon(this);

            mSlideShowWindow = new SASlideShowWindow(this, getIntent());
            
            mGestureDetector = new GestureDetector(this, mGestureListener);
            
            if (GalleryFeature.mUseMultiWindow) {
                mMultiWindow = MultiWindow.createInstance(this);
                mIsFullScreen = !mMultiWindow.isMultiWindow();
                setFullScreenMode(mIsFullScreen);
                
                registerLayoutListener();
            }

            // finish() only schedules closing, so the rest of onCreate still runs for an empty
            // album and registers receivers that onDestroy later releases.
            if (mSlideShowWindow.getImageCount() == 0) {
                Toast.makeText(this, R.string.empty_album, Toast.LENGTH_SHORT).show();
                finish();
            }

            registerBroadcastReceiver();

            mMotionSensorManager = (MotionRecognitionManager)getSystemService("motion_recognition");
            if ( mMotionSensorManager != null){
                // Motion type PAUSE_MUSIC pauses music, except when audio is routed to the ear
                // jack; other motion types are ignored.
                mMotionListener = new MRListener(){
                    public void onMotionListener(MREvent motionEvent) {
                        switch(motionEvent.getMotion()) {
                        case PAUSE_MUSIC:
                            if(mMusicPlayer != null && !mMusicPlayer.isAudioPathEarjack())
                                mMusicPlayer.pauseMusic();
                            break;
                        }
                    }
                };
                mMotionSensorManager.registerListenerEvent(mMotionListener, 2);
            }
            
            mStartIntent = getIntent();
            if(mStartIntent != null) {

                GalleryAppImpl app = (GalleryAppImpl)getApplication();

                SlideShowSetting setting = SlideShowSetting.load(app);
                int effectNumber = setting.getEffect();
                // if non face tag version, need to add 1 when Face recognition is selected.
                if (!GalleryFeature.mUseFaceTag) {
                    String defaultEffectList[] = getResources().getStringArray(
                            GalleryFeature.mUseCubeDropEffect ? R.array.effects : R.array.effects_without_cube_drop);
                    int faceRecoIndex = 0;
                    for (String effect : defaultEffectList) {
                        if (effect.equals(getResources().getString(R.string.face_reco))) {
                            break;
                        }
                        faceRecoIndex++;
                    }

                    if (effectNumber >= faceRecoIndex) {
                        effectNumber++;
                    }  
                }
                
                int speed = setting.getSpeed();
                String music = setting.getMusicUri();
                
                // Defaults to album clustering when the caller passes no cluster type.
                Integer clusterType = mStartIntent.getIntExtra("clusterType", FilterUtils.CLUSTER_BY_ALBUM);
                
                setIndicatorVisibility(false);
                
                app.setCurrentClusterType((int)clusterType);
                // clear cluster cache for these cluster types
                if( (app.getCurrentClusterType() == FilterUtils.CLUSTER_BY_FACE) 
                        || (app.getCurrentClusterType() == 128) ) {
                    app.setCleanCacheStatus(true);
                    app.setRefreshState( true );
                }
                mEffectDuration = SlideShowSetting.getEffectTimeMsec(speed);
                mEffectNumber = effectNumber;

                Bundle backkeyintent = mStartIntent.getExtras();

                // Without a music URI no player is created, and every later music call is guarded
                // by a null check.
                if(music!= null) {
                    mMusicPlayer = new MusicPlayer(this);
                    mMusicPlayer.preparePlayWithUri(this, music);
                }
                
                if (backkeyintent != null) {
                    galleryId = backkeyintent.getInt("GALLERY_ACTIVITY_ID", -1);
                    isStartVoiceCmd = backkeyintent.getBoolean(KEY_START_VOICE_CMD, false);
                }
            }
            
            // The first argument is the slide time less 200 ms, e.g. 2000 gives 1800 and 2000.
            mSlideShowWindow.setSlideShowInfo(mEffectDuration-200, mEffectDuration, mEffectNumber);
            try {
                mSlideShowWindow.createWindow(this);
            } catch(IOException e) {
                e.printStackTrace();
            }
            
            setContentView(mSlideShowWindow);
            mSlideShowWindow.initialize(true, 8, 8);
            AdjustScreenBrightnessCmd.setBrightness(this, ((GalleryAppImpl)getApplication()).mScreenBrightness);
            
            // Switch WFD to TCP mode while the slideshow runs
            SlideShowUtils.sendWfdTcpModeIntent(this);
        }
    }


    /**
     * Passes the current display rotation and size to the slideshow window.
     */
    private void onResizeWindowsCallOnResize() {
            if (mSlideShowWindow != null) {
                Display display = getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();
                
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                mSlideShowWindow.onConfigurationChangedCallOnResize(rotation, metrics.widthPixels, metrics.heightPixels);
            }
    }

    private boolean mMultiWindowsStatue;
    private boolean mPinupState;
    /**
     * Re-sizes the slideshow whenever isNormalWindow differs from the last stored value, whether
     * or not the pin-up state changed in the same call; onResume seeds both stored values from the
     * current multi-window state.
     */
    public void onWindowStatusChanged(boolean isNormalWindow, boolean isMinimized, boolean isPinup) {
        if (GalleryFeature.mUseMultiWindow) {
            if (mPinupState != isPinup) {
                // PinupWindow state changed
                mPinupState = isPinup;
                if (mMultiWindowsStatue != isNormalWindow) {
                    mMultiWindowsStatue = isNormalWindow;
                    Log.d(TAG, "call onWindowStatusChanged (para 3)  [" + isNormalWindow + "]  [" + isMinimized + "] [" + isPinup + "]");
                    onResizeWindowsCallOnResize();
                }
            }
            else if (mMultiWindowsStatue != isNormalWindow) {
                mMultiWindowsStatue = isNormalWindow;
                Log.d(TAG, "call onWindowStatusChanged (para 3)  [" + isNormalWindow + "]  [" + isMinimized + "] [" + isPinup + "]");
                onResizeWindowsCallOnResize();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "call onConfigurationChanged");
        onResizeWindowsCallOnResize(); // Change Window Resolution.
    }
    
    /**
     * Ignored entirely when SCAM is enabled; otherwise true shows the system UI and false hides
     * it, using the reflected remove-navigation flag on SPC devices and the literal 512 elsewhere.
     */
    public void setIndicatorVisibility(boolean toVisible) {
        if (!GalleryFeature.isSCAMEnabled()) {
            if (toVisible) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
                getWindow().setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                if (GalleryFeature.mIsSPCEnabled) {
                    attrs.systemUiVisibility = getSystemUiFlagRemoveNatigation();
                } else {
                    attrs.systemUiVisibility = 512;
                }
                getWindow().setAttributes(attrs);
            }
        }
    }

    /**
     * Reads the public static field by reflection so the code still runs where the field is
     * absent; any failure logs a warning and returns 512.
     */
    private static int getSystemUiFlagRemoveNatigation() {
        int flag = 512;
        try {
            Class<?> viewClass = Class.forName(View.class.getName());
            Field viewFlagField = viewClass.getField("SYSTEM_UI_FLAG_REMOVE_NAVIGATION");
            flag = viewFlagField.getInt(null);
        }catch (Exception ex) {
            Log.w(TAG, "cannot retrieve view flag : " + ex.getMessage());
        }
        return flag;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go only to the gesture detector, whose single-tap handler closes the
        // slideshow.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();

        // Only the last instance being destroyed (counter dropping below 1) restores the UI and
        // releases receivers and listeners.
        if (CheckDestroySingleActivity()) {

            setIndicatorVisibility(true);

            // When the slideshow was handed to the presentation service, the window and music
            // player are left alive because the service now uses them.
            if (!mIsPresentationStarted) {
                if(mSlideShowWindow != null) {
                    setFullScreenMode(false);
                    mSlideShowWindow.destroy();
                    mSlideShowWindow = null;
                }
                
                if (mMusicPlayer!=null) {
                    mMusicPlayer.destroy();
                    mMusicPlayer = null;
                }
                
                // Switch WFD back to UDP mode
                SlideShowUtils.sendWfdUdpModeIntent(this);
            }
            
            try {
                if(mIntentReceiver != null) {
                    // One unregister call removes the receiver from both filters it was registered
                    // with.
                    unregisterReceiver(mIntentReceiver);
                    mIntentReceiver = null; 
                }
                if ( mMotionSensorManager != null ){
                    if ( mMotionListener != null ) {
                        mMotionSensorManager.unregisterListener(mMotionListener);
                        mMotionListener = null;
                    }
                    mMotionSensorManager = null;
                }
            }
            catch (Exception e) { }
            if (GalleryFeature.mUseMultiWindow) {    
                View root = getWindow().getDecorView();
                ViewTreeObserver r = root.getViewTreeObserver();
                r.removeOnGlobalLayoutListener(mGlobalLayoutListener);
                
                mMultiWindow = null;
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();

        // Voice commands are toggled only when the start intent asked for them, mirroring
        // onResume.
        if (isStartVoiceCmd)
            disableVoiceCommand();

        setIndicatorVisibility(true);

        if (!mIsPresentationStarted) {
            if(mSlideShowWindow != null) {
                mSlideShowWindow.onPause();
            }

            if(mMusicPlayer!=null) {
                mMusicPlayer.pauseMusic();
            }
        }

        // mDisplayManager is assigned in onResume, so this relies on onResume having run before
        // this pause.
        mDisplayManager.unregisterDisplayListener(mDisplayListener);

        // Leaving the foreground always ends the slideshow rather than keeping it paused.
        finish();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Seeds the stored window states so onWindowStatusChanged reacts only to later changes.
        if (GalleryFeature.mUseMultiWindow) {
            mMultiWindowsStatue = !mMultiWindow.isMultiWindow();
            mPinupState = mMultiWindow.isPinup();
        }

        if (isStartVoiceCmd)
            enableVoiceCommand();
        
        if(mSlideShowWindow != null) {
            mSlideShowWindow.onResume();
        }
        
        if(mMusicPlayer!=null) {
            // Music loops for as long as the slideshow runs.
            mMusicPlayer.setMusicLooping(true);
            mMusicPlayer.playMusic();
        }
        
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display displays[] = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        mDisplayManager.registerDisplayListener(mDisplayListener, null);
        int displayCount = displays.length;
        for(int i=0; i<displayCount ; i++) {
            if (DEBUG) 
                printDisplayInfo(displays[i].getDisplayId());
        }
        // With exactly one presentation display, the content is swapped for an empty view, the
        // window and player are passed to the service through a static setter, the service targets
        // that display, and the activity finishes.
        if (isExternalDisplayAvailable()) {
            mIsPresentationStarted = true;
            setContentView(new View(this)); // replace to empty view..
            Log.d(TAG, "try to start service");
            Intent intent = new Intent(this, SASlideShowService.class);
            intent.putExtra("key_display_id", mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)[0].getDisplayId());
            SASlideShowService.setSlideShowContent(mSlideShowWindow, mMusicPlayer);
            startService(intent);
            
            finish();
        } 
    }

    private boolean isExternalDisplayAvailable() {
        // Zero or several presentation displays both count as unavailable.
        boolean available = true;
        Display[] displays = mDisplayManager
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length != 1) {
            available = false;
            
        }
        return available;
    }

    @Override
    public void onBackPressed() {
        setIndicatorVisibility(true);
        finish();
        // finish() is called before the superclass handling so the system UI is already restored
        // when the activity closes.
        super.onBackPressed();
    }
        
    /**
     * Delegates to the application's shared thread pool; the lock is this activity instance.
     */
    public synchronized ThreadPool getThreadPool() {
        return ((GalleryAppImpl)getApplication()).getThreadPool();
    }

    private void enableVoiceCommand() {
        // The notification payload is the command type followed by this activity twice; the
        // disable variant below differs only in the type.
        Object[] data = new Object[3];
        data[0] = VoiceRecognizerCmd.VoiceRecognizerCmdType.ENABLE;
        data[1] = this;
        data[2] = this;

        GalleryFacade.getInstance(galleryId).sendNotification("VOICE_RECOGNIZER", data);
    }
    
    private void disableVoiceCommand() {
        Object[] data = new Object[3];
        data[0] = VoiceRecognizerCmd.VoiceRecognizerCmdType.DISABLE;
        data[1] = this;
        data[2] = this;

        GalleryFacade.getInstance(galleryId).sendNotification("VOICE_RECOGNIZER", data);
    }
    
    public MultiWindow getMultiWindow() {
        return mMultiWindow;
    }
    
    private void setFullScreenMode(boolean toFullScreen) {
        // Only tablets without hardware keys change UI flags here; elsewhere this method does
        // nothing.
        if (GalleryFeature.isTablet() && !GalleryFeature.mUseHWKey) {
            int SYSTEM_UI_FLAG_REMOVE_NAVIGATION = GalleryUtils.getDeclaredIntField(View.class, "SYSTEM_UI_FLAG_REMOVE_NAVIGATION");
            // -1 means the reflected flag could not be found, so the layout-only flags are used
            // even when full screen is requested.
            if (toFullScreen && SYSTEM_UI_FLAG_REMOVE_NAVIGATION != -1) {
                mSlideShowWindow.setSystemUiVisibility(SYSTEM_UI_FLAG_REMOVE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            else {
                mSlideShowWindow.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }
    
    private void registerLayoutListener() {
        View root = getWindow().getDecorView();
        ViewTreeObserver r = root.getViewTreeObserver();
        r.addOnGlobalLayoutListener(mGlobalLayoutListener);
    }
    
    private void registerBroadcastReceiver() {
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Palm-down acts like back; unmount ends the slideshow only if a shown image lives
                // on that storage; any other matched action, i.e. the slideshow's own action,
                // always finishes and restores the UI only when the request extra is "stop".
                final String action = intent.getAction();
                if (ACTION_PALM_DOWN.equals(action)) {
                    onBackPressed();
                } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)){
                    Log.d(TAG, "MEDIA_UNMOUNTED");
                    if (mSlideShowWindow.isDataContainsSDcardPath()) {
                        setIndicatorVisibility(true);
                        finish();
                    }
                } else {
                    if ("stop".equals(intent.getStringExtra("request"))) {
                        setIndicatorVisibility(true);
                    }
                    finish();
                }
            }
        };

        IntentFilter palmDownFilter = new IntentFilter();
        palmDownFilter.addAction("com.sec.android.saslideshow.SASlideShowActivity");
        palmDownFilter.addAction(ACTION_PALM_DOWN);
        registerReceiver(mIntentReceiver, palmDownFilter);

        // Media-unmount broadcasts carry a file URI, so without the file scheme this filter would
        // match nothing.
        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdFilter.addDataScheme("file");
        registerReceiver(mIntentReceiver, sdFilter);
    }
    
    // Headset hook toggles music playback
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hook key is consumed only when a player exists and togglePlay reports it handled the
        // press; otherwise normal key handling applies.
        if( (keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
            && (mMusicPlayer != null)) {
            if( mMusicPlayer.togglePlay() ) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private boolean CheckCreateSingleActivity() {
        // Increments before checking, so the first instance moves the counter from 0 to 1 and is
        // allowed, while a second moves it to 2 and is finished.
        SINGLE_PROCESS++;
        
        if ( SINGLE_PROCESS > MAX_PROCESS ) {
            finish();
            return false;
        }
        return true;
    }

    private boolean CheckDestroySingleActivity() {
        // Decrements on every destroy, including refused instances: a refused second instance
        // moves 2 to 1 and gets false, then the first moves 1 to 0 and gets true.
        SINGLE_PROCESS--;
        
        if ( SINGLE_PROCESS < MAX_PROCESS ) {
            return true;
        }
        return false;
    }    
    private void printDisplayInfo(int displayId) {
        Display display = mDisplayManager.getDisplay(displayId);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display size without subtracting system decorations.
        display.getRealMetrics(metrics);
        Log.d(TAG, "[Display ID] : "+displayId);
        Log.d(TAG, "  Name : " + display.getName());
        Log.d(TAG, "  Size : " + metrics.widthPixels + " x " +metrics.heightPixels);
    }
    
    public int getGalleryContext() {
        return galleryId;
    }
}
