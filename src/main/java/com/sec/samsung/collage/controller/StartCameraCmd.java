/*
 * Launches the camera from the collage view. When GalleryFeature.isSCAMEnabled is true, a view
 * opened from the camera finishes itself if readyToLaunchCamera allows it, and any other view
 * broadcasts a camera-button key event. With the feature off, the still-image camera intent is
 * started directly.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.KeyEvent;

import com.sec.android.app.collage.CollageView;
import com.sec.android.gallery3d.util.GalleryFeature;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartCameraCmd extends SimpleCommand implements ICommand {
    private static final String TAG = StartCameraCmd.class.getSimpleName();
    public static final int DOORFLIP2EFFECT = 6;

    @Override
    public void execute(INotification noti) {
        // The body is the activity; with the feature on it must be a CollageView because of the
        // cast below.
        Activity activity = (Activity) noti.getBody();
        if (GalleryFeature.isSCAMEnabled()) {
            if(((CollageView)activity).mIsFromCamera){
                    if(this.readyToLaunchCamera(activity)){
                      activity.finish();
                    }
            } else {
                // Simulates a camera key press by sending a CAMERA_BUTTON ordered broadcast that
                // carries an ACTION_DOWN key event.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
                Intent intent = new Intent("android.intent.action.CAMERA_BUTTON", null);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                activity.sendOrderedBroadcast(intent, null);
            }

        } else {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // CLEAR_TOP is set along with the from-Gallery extra, and overridePendingTransition(0,
            // 0) below suppresses the switch animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from-Gallery",true);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns true once at least 1000 ms have passed since the time stored in the system setting
     * camera_ending_time. Example: now 5000 and stored 4500 give passed 500, so false. If reading
     * the setting throws, retValue stays true and only a warning is logged.
     */
    public boolean readyToLaunchCamera(Activity activity) {
        float passed = 0;
        long current = System.currentTimeMillis();
        boolean retValue = true;
        try{
            long end = 0;
            end = android.provider.Settings.System.getLong(activity.getContentResolver(), "camera_ending_time");
            passed = (float)(current - end);
        if (passed >= 1000) {
            /* allow to launch */
            retValue = true;
        }else{
            /* not allowed */
            retValue = false;
        }
         }catch(Exception e){
           android.util.secutil.Log.w(TAG,"Error. Set camera_ending_time value");
        }
        finally{
        android.util.secutil.Log.i(TAG,"readyToLaunchCamera"+" passed = "+passed+","+" return = "+retValue);
    }
    return retValue;
  }
}
