/*
 * Keeps the detail view's screen orientation locked to the rotation in effect and drives the
 * rotate menu item's enabled state and icon. onResume builds an orientation listener, reads the
 * display rotation, requests the matching fixed orientation and starts the listener; onPause stops
 * it and hands orientation back to the sensor. On each sensor reading, the listener compares the
 * device angle with the locked rotation. It enables the rotate item only when auto-rotate is on
 * and the device has turned far enough away. handleScreenRotation releases the lock to the sensor,
 * relocks to the display rotation and may ask for the bars to hide after a delay.
 */
package com.sec.samsung.collage.view.detailview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.Display;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryMotion;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.view.AbstractActionBarView;

public class DetailViewScreenOrientation {
    /**
     * Mirrors the system auto-rotate setting; refreshed on every valid sensor reading and left
     * unchanged if the setting cannot be read.
     */
    private boolean mAutoRotationUse = false;
    /**
     * Holds a Surface.ROTATION_* constant from 0 to 3, not degrees; the listener multiplies it by
     * 90 to compare it with sensor angles.
     */
    private int mOrientation = Surface.ROTATION_0;

    private Context mContext;
    private OrientationEventListener mOrientationListener;

    /**
     * Set by setRotationMenuItem; until then the listener skips all icon updates.
     */
    private MenuItem mRotateMenuItem;

    private AbstractActionBarView mActionBarView;

    public DetailViewScreenOrientation(Context context, AbstractActionBarView view) {
        mContext = context;
        mActionBarView = view;
    }

    public void setRotationMenuItem(MenuItem menuItem) {
        mRotateMenuItem = menuItem;
    }

    /**
     * Only creates the listener and does not start it; onResume calls this and then enable(),
     * replacing the previous listener on each resume.
     */
    private void setRotationIcon() {
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Negative readings are the listener's unknown-orientation value, reported for
                // example when the device lies flat, so they are ignored.
                if (orientation >= 0) {
                    checkAutoRotationUse();
                    if (null != mRotateMenuItem) {
                        if (mAutoRotationUse) {
                            int checkOrientation = 0;
                            if (GalleryFeature.isTablet(mContext)) {
                                switch (mOrientation) {
                                case Surface.ROTATION_0:
                                    checkOrientation = orientation;
                                    // Example: a reading of 30 is within 65 degrees of upright, so
                                    // the item is disabled, while 90 enables it.
                                    if (checkOrientation >= 65 && checkOrientation <= 295) {
                                        mRotateMenuItem.setEnabled(true);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_n);
                                    } else {
                                        mRotateMenuItem.setEnabled(false);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_d);
                                    }
                                    break;

                                case Surface.ROTATION_90:
                                case Surface.ROTATION_270:
                                    // Shifts the reading by 270 for ROTATION_90 and by 90 for
                                    // ROTATION_270. Example: under ROTATION_270, a reading of 100
                                    // gives 10, inside the band of plus or minus 50, so the item
                                    // is disabled. A reading of 200 gives 110, so it is enabled.
                                    checkOrientation = orientation - (4 - mOrientation) * 90;
                                    if (checkOrientation < 50 && checkOrientation > -50) {
                                        mRotateMenuItem.setEnabled(false);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_d);
                                    } else {
                                        mRotateMenuItem.setEnabled(true);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_n);
                                    }
                                    break;

                                case Surface.ROTATION_180:
                                    // Subtracts 180, so readings strictly between 115 and 245
                                    // disable the item; for example 200 gives 20 and disables it,
                                    // while 60 gives -120 and enables it.
                                    checkOrientation = orientation - mOrientation * 90;
                                    if (checkOrientation < 65 && checkOrientation > -65) {
                                        mRotateMenuItem.setEnabled(false);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_d);
                                    } else {
                                        mRotateMenuItem.setEnabled(true);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_n);
                                    }
                                    break;
                                }
                            } else {
                                // Unlike the tablet branch, which sets the item on every reading,
                                // this branch writes to it only when the computed state differs
                                // from the current one.
                                boolean isCurrentEnable = mRotateMenuItem.isEnabled();
                                boolean isFutureEnable = false;
                                // ROTATION_180 matches no case here, so isFutureEnable stays false
                                // and the item ends up disabled.
                                switch (mOrientation) {
                                case Surface.ROTATION_0:
                                    checkOrientation = orientation;
                                    if (checkOrientation >= 65 && checkOrientation <= 295) {
                                        isFutureEnable = true;
                                    }
                                    break;

                                case Surface.ROTATION_90:
                                case Surface.ROTATION_270:
                                    checkOrientation = orientation - (4 - mOrientation) * 90;
                                    // Readings from 140 to 220 enable the item before the band
                                    // test. Example: under ROTATION_90, a reading of 180 is
                                    // enabled here, while 300 gives 30 and is disabled.
                                    if (orientation >= 140 && orientation <= 220) {
                                        isFutureEnable = true;
                                    } else if (checkOrientation < 50 && checkOrientation > -50) {
                                        isFutureEnable = false;
                                    } else {
                                        isFutureEnable = true;
                                    }
                                    break;
                                }

                                if (isCurrentEnable != isFutureEnable) {
                                    if (isFutureEnable) {
                                        mRotateMenuItem.setEnabled(true);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_n);
                                    } else {
                                        mRotateMenuItem.setEnabled(false);
                                        mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_d);
                                    }
                                }
                            }
                        } else {
                            // With auto-rotate off, the item is disabled whatever the angle.
                            mRotateMenuItem.setEnabled(false);
                            mRotateMenuItem.setIcon(R.drawable.ic_menu_rotate_light_d);
                        }
                    }
                }
            }
        };
    }

    public void onResume() {

        // Must run before enable() below, because the listener is created here; on the first
        // resume the field would otherwise still be null.
        setRotationIcon();
        WindowManager wm = (WindowManager) ((Activity) mContext).getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Read before locking, so that the requested orientation and the listener's comparisons
        // both use this rotation.
        mOrientation = display.getRotation();

        // Tablets and phones map the same rotation differently: on a tablet ROTATION_0 locks
        // landscape and ROTATION_270 portrait, while on a phone ROTATION_0 locks portrait. On a
        // phone, ROTATION_180 requests nothing, leaving the last requested orientation in place.
        if (GalleryFeature.isTablet(mContext)) {
            switch (mOrientation) {
            case Surface.ROTATION_0:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_90:

                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:

                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_270:

                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
        } else {
            switch (mOrientation) {
            case Surface.ROTATION_0:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }
        }

        mOrientationListener.enable();
    }

    public void onPause() {
        // The null check covers an onPause with no earlier onResume; requesting SENSOR afterwards
        // releases the lock taken in onResume.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void checkAutoRotationUse() {
        try {
            // A value of 1 means auto-rotate is on; any other value counts as off.
            mAutoRotationUse = (Settings.System
                    .getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1);
        } catch (Settings.SettingNotFoundException e) {
            // When the setting is missing, the flag keeps its previous value, which is false at
            // start.
            e.printStackTrace();
        }
    }

    public void handleScreenRotation() {

        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        WindowManager wm = (WindowManager) ((Activity) mContext).getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mOrientation = display.getRotation();

        if (GalleryFeature.isTablet(mContext)) {
            switch (mOrientation) {
            case Surface.ROTATION_0:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_90:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                break;
            case Surface.ROTATION_270:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }

        } else {
            switch (mOrientation) {
            case Surface.ROTATION_0:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                break;
            case Surface.ROTATION_90:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }

        }

        // The context must be a GalleryActivity; the delayed bar hide is sent only when no motion
        // tutorial is running.
        if (((GalleryActivity) mContext).getGalleryMotion().getTutorialType() == GalleryMotion.MotionType.MOTION_NONE) {
            mActionBarView.notifyObservers(Event.Builder.Create().setType(Event.EVENT_DELAY_HIDE_BARS));
        }
    }
}
