/*
 * Turns air-gesture events from GestureManager into onNext and onPrevious calls on one
 * AirMotionListener. Setting a listener first checks the user settings for the chosen motion type,
 * creates the manager lazily, and registers for scroll or turn gestures. Registration happens only
 * once the service is connected, so a listener set early is registered later by
 * onServiceConnected. Passing null, or settings that disable the feature, unregisters and clears
 * the listener.
 */
package com.sec.samsung.collage.glview;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.samsung.android.service.gesture.GestureEvent;
import com.samsung.android.service.gesture.GestureListener;
import com.samsung.android.service.gesture.GestureManager;
import com.sec.samsung.collage.util.SettingsUtil;

public class GlAirMotionDetector
	implements GestureListener, GestureManager.ServiceConnectionListener{
	private static final String TAG = "GlAirMotionDetector"; 
	private GestureManager mGestureManager;
	/**
	 * Provider name passed to every register and unregister call.
	 */
	private final String AIR_MOTION_PROVIDER = "ir_provider";
    private AirMotionListener mAirMotionListener = null;
    /**
     * Set by onServiceConnected and cleared on disconnect, and registerListener does nothing while
     * it is false.
     */
    private boolean mConnected = false;
    private Context mContext = null;
    private AirMotionSettings mAirMotionSettings;
    /**
     * Chooses both the settings that gate the feature and the gesture name that gets registered.
     */
    private int mMotionType;
    public static final int AIR_MOTION_AIRSCROLL = 0;
    public static final int AIR_MOTION_AIRTURN = 1;
    public static final int AIR_MOTION_AIRTURN_TUTORIAL = 2;
    
    public interface IAirMotionListener {
    	public void onPrevious();
    	public void onNext();
    }

    /**
     * A base class whose methods do nothing, so callers override only the direction they need.
     */
    public static class AirMotionListener  implements IAirMotionListener{
    	public void onPrevious() {}
    	public void onNext() {};
    }
    
    private class AirMotionSettings {
    	private Context mContext;
    	private int mMotionType;
    	public AirMotionSettings(Context context, int motionType) {
    		mContext = context;
    		mMotionType = motionType;
    		
    	}
    	
    	public boolean checkAirMotionEnabled() {
    		boolean enabled = false;
    		// The engine switch is checked first. Scroll needs both of its flags and turn needs
    		// both of its flags, the tutorial is enabled whenever the engine is on, and any other
    		// type stays false.
    		if(SettingsUtil.getAirMotionEngine(mContext)) {
    			switch(mMotionType) {
    				case AIR_MOTION_AIRSCROLL:
		    			if(SettingsUtil.getAirMotionScroll(mContext) &&
		    					SettingsUtil.getAirMotionScrollAlbumAndPhoto(mContext)) {
		    				enabled = true;
		    			}
    					break;
    				case AIR_MOTION_AIRTURN:
		    			if(SettingsUtil.getAirMotionTurn(mContext) &&
		    					SettingsUtil.getAirMotionTurnSinglePhotoView(mContext)) {
		    				enabled = true;
		    			}
		    			break;
    				case AIR_MOTION_AIRTURN_TUTORIAL:
    					enabled = true;
    					break;
    			}
    		}
    		return enabled;
    	}
    }
    
    public GlAirMotionDetector(Context context, int motionType) {
    	mContext = context;
    	mMotionType = motionType;
    	mAirMotionSettings = new AirMotionSettings(mContext, motionType);
    }
    
    public void setAirMotionLintener(AirMotionListener listener) {
    	// A null listener clears the callback and unregisters only when connected; the manager
    	// object itself is kept.
    	if(listener==null) {
    		mAirMotionListener = null;
    		if(mConnected) {
    			mGestureManager.unregisterListener(this, AIR_MOTION_PROVIDER);
    		}
    	} else {
    		// The manager is built once, with the application context and this object as
    		// connection listener, so a connection that completes later calls back into
    		// onServiceConnected.
    		if(mAirMotionSettings.checkAirMotionEnabled()) {
    	    	if(mGestureManager == null) {
    	    		mGestureManager = new GestureManager(mContext.getApplicationContext(), this);
    	    	}
    	    	// Stored before registering so that onServiceConnected, which checks it, will
    	    	// register if the connection arrives afterwards.
    	    	mAirMotionListener = listener;
    	    	registerListener();    			
    		} else {
    			// When settings disable the feature, an existing registration is torn down through
    			// the null path.
    			destoryAirMotionDetector();
    		}

    	}
    }
    
    private void registerListener() {
    	if(mConnected) {
    		// The tutorial registers the same gesture name as turn; any other type registers
    		// nothing.
    		switch(mMotionType) {
    			case AIR_MOTION_AIRSCROLL:
    				mGestureManager.registerListener(this, AIR_MOTION_PROVIDER, "air_motion_scroll");
    				break;
    			case AIR_MOTION_AIRTURN:
    			case AIR_MOTION_AIRTURN_TUTORIAL:
    				mGestureManager.registerListener(this, AIR_MOTION_PROVIDER, "air_motion_turn");
    				break;
    		}
    	}
    }
    
    public void destoryAirMotionDetector() {
    	if(mGestureManager != null) {
    		// Reuses the null-listener path, and does nothing if the manager was never created.
    		setAirMotionLintener(null);
    	}
    }
    
    @Override
    public void onServiceConnected() {
        Log.i(TAG, "GlAirMotionDetector Service is connected");
        mConnected = true;
        // This is where registration happens when a listener was set before the service connected.
        if(mAirMotionListener != null) {
        	registerListener();
        }
    }

    @Override
    public void onServiceDisconnected() {
        Log.i(TAG, "GlAirMotionDetector Service is disconnected");
        mGestureManager.unregisterListener(this, AIR_MOTION_PROVIDER);
        // Clearing the listener means a reconnect registers nothing until setAirMotionLintener is
        // called again.
        mAirMotionListener = null;
        mConnected = false;
    }

    @Override
	public void onGestureEvent(GestureEvent gestureEvent) {
        // Right and down both call onNext, left and up both call onPrevious, hover is only logged,
        // and other codes are ignored.
        switch (gestureEvent.getEvent()) {
            case 0: // sweep right
            	Log.i(TAG, "GlAirMotionDetector GESTURE_EVENT_SWEEP_RIGHT");
            	if(mAirMotionListener != null) {
            		mAirMotionListener.onNext();
            	}
            	break;

            case 1: // sweep left
            	Log.i(TAG, "GlAirMotionDetector GESTURE_EVENT_SWEEP_LEFT");
            	if(mAirMotionListener != null) {
            		mAirMotionListener.onPrevious();
            	}
                break;
            case 3: // sweep up
            	Log.i(TAG, "GlAirMotionDetector GESTURE_EVENT_SWEEP_UP");
            	if(mAirMotionListener != null) {
            		mAirMotionListener.onPrevious();
            	}
                break;
            case 4: // sweep down
            	Log.i(TAG, "GlAirMotionDetector GESTURE_EVENT_SWEEP_DOWN");
            	if(mAirMotionListener != null) {
            		mAirMotionListener.onNext();
            	}
                break;
            case 5: // hover
            	Log.i(TAG, "GlAirMotionDetector GESTURE_EVENT_HOVER");
            	break;
        }
    }
    
	/** Returns 1 for portrait, 2 for landscape. */
	private int getScreenOrientation() {
		// Requires mContext to be an Activity. Real metrics are compared, so 1080x1920 gives 1,
		// and a square display gives 2.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		int orientation;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getRealMetrics(displayMetrics);

		if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
			orientation = 1;
		} else {
			orientation = 2;
		}
		return orientation;
	}

}
