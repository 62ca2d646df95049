/*
 * Restores the window brightness of the activity passed in the notification, using one of two
 * sources. One is the level kept on the application object. The other is a level the camera stored
 * in system settings, used only if the camera ended within the last five minutes; otherwise the
 * window falls back to no override. The chosen camera value is also written back to the
 * application so a later gallery-sourced call reuses it.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.WindowManager;

import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.android.gallery3d.util.GalleryFeature;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Adjusts the screen brigtness to the previous brigtness level.
 */
public class AdjustScreenBrightnessCmd extends SimpleCommand {

    private static final String TAG = AdjustScreenBrightnessCmd.class.getSimpleName();
    private Activity mActivity;

    @Override
    public void execute(INotification noti) {
        // The body must be an Object[] of at least three elements: the activity (whose application
        // must be a GalleryAppImpl), a Boolean, and the Boolean source flag; other types fail with
        // ClassCastException.
        Object[] params = (Object[]) noti.getBody();
        mActivity = (Activity) params[0];
        ((Boolean) params[1]).booleanValue(); // pause flag, not used here
        boolean fromGalleryBPS = (Boolean) params[2];
        /**
         * Adjust the screen(Application) brightness
         * from the Camera brightness or Gallery brightness.
         */
        if (fromGalleryBPS) {
            setBrightness(mActivity, ((GalleryAppImpl) mActivity
                    .getApplication()).mScreenBrightness);
        } else {
            float mScreenBr = getCameraBrightness();
            // Zero is what getCameraBrightness returns when the settings are missing, stale or
            // unreadable, so only a positive value counts as a real camera level.
            if (mScreenBr > 0) {
                setBrightness(mActivity, mScreenBr);
                ((GalleryAppImpl) mActivity.getApplication()).mScreenBrightness = mScreenBr;
            } else {
                // BRIGHTNESS_OVERRIDE_NONE makes the window follow the system brightness; it is
                // stored too, so the gallery path later reapplies the same state.
                setBrightness(mActivity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
                ((GalleryAppImpl) mActivity.getApplication()).mScreenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            }
        }
    }

    /**
     * This api queries Camera setting to obtain the camera bright status.
     */
    private float getCameraBrightness() {
        float brightness = 0; // Set zero as the default brightness value.
        float passedTime = 0;
        try {
            // getLong throws when the key is absent; the catch below then leaves brightness at 0.
            long time = Settings.System.getLong(mActivity.getContentResolver(),
                    "camera_ending_time");
            long current = System.currentTimeMillis();
            passedTime = current - time;
            // For example, a camera end 200000 ms ago passes (200000 ≤ 300000) and the stored
            // level is read, while 400000 ms leaves brightness at 0.
            if (passedTime <= (5 * 60 * 1000)) { // time within 5 min.
                brightness = Settings.System.getFloat(mActivity.getContentResolver()
                        , "camera_ending_brightness");
            }
        } catch (Exception e) {
            Log.w(TAG, "Error. Set default brightness value");
        } finally {
            // Runs on both paths, so failures still log the elapsed time and the value returned.
            Log.i(TAG, "getCameraBrightness = " + passedTime + ", brightness = " + brightness);
        }
        return brightness;
    }

    /**
     * This Api sets the screen brightness level.
     */
    public static void setBrightness(Activity activity, float brightness) {
        // When the feature is off the window is untouched, yet execute still records the value on
        // the application.
        if (GalleryFeature.isSCAMEnabled()) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = brightness;
            activity.getWindow().setAttributes(lp);
        }
    }
}
