/*
 * Shows the slideshow window on a secondary display as a Presentation, and posts an ongoing
 * notification whose tap sends COMMAND_STOP back to this service. setSlideShowContent stores the
 * window and music player in static fields before the service is started. Each start dismisses any
 * current presentation, then either stops or shows a new one on the requested display. When the
 * presentation is dismissed from outside, or another app claims the external display through the
 * focus broadcast, the dismiss listener hides the notification, switches Wi-Fi display back to UDP
 * and stops the service. onDestroy does the same teardown and also destroys the stored content.
 */
package com.sec.samsung.collage.app.slideshow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Presentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sec.android.app.collage.R;

import java.lang.reflect.Field;

public class SASlideShowService extends Service {
    public static final int COMMAND_STOP = 9;
    public static final String KEY_COMMAND = "key_method";
    public static final String KEY_DISPLAY_ID = "key_display_id";
    public static final int NOTI_ID = 9999;
    private static String TAG = SASlideShowService.class.getSimpleName();
    /**
     * These are held statically so the content handed over through setSlideShowContent before the
     * service starts is still there when show() attaches it; onDestroy and each new
     * setSlideShowContent destroy the previous window and player.
     */
    private static SASlideShowWindow mSlideShowWindow;
    private static MusicPlayer mMusicPlayer;
    private Presentation mPresentation;

    /**
     * Runs when the presentation closes by any path other than the service's own teardown, because
     * those paths detach this listener first. Closing the external screen therefore clears the
     * notification, switches Wi-Fi display back to UDP and stops the service.
     */
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface
            .OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            Log.d(TAG, "onDismiss");
            clearSlideshowMode(getApplicationContext());
            stopSelf();
        }
    };

    /**
     * Returning true for the back key marks it handled, so back on the external display cannot
     * dismiss the presentation; all other keys fall through.
     */
    private DialogInterface.OnKeyListener mIgnoreBackkeyListener = new DialogInterface
            .OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean ret = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ret = true;
            }
            return ret;
        }
    };

    private PresentationFocuser mPresentationFocuser = new PresentationFocuser();

    /**
     * Destroys whatever window and player were set before, so only one pair is alive at a time;
     * this must be called before the service is started because show() uses mSlideShowWindow as
     * the content view.
     */
    public static void setSlideShowContent(SASlideShowWindow slideshow, MusicPlayer player) {
        resetContent();
        mSlideShowWindow = slideshow;
        mMusicPlayer = player;
    }

    private static void resetContent() {
        if (mSlideShowWindow != null) {
            mSlideShowWindow.destroy();
            mSlideShowWindow = null;
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.destroy();
            mMusicPlayer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = -1;
        Log.d(TAG, "onStartCommand");

        // A repeated start replaces the current presentation. Detaching the dismiss listener first
        // keeps this dismiss from running clearSlideshowMode and stopSelf, which would end the
        // service just as the new presentation is shown.
        if (mPresentation != null) {
            mPresentation.setOnDismissListener(null);
            mPresentationFocuser.unRegisterReceiver(this);
            mPresentation.dismiss();
        }

        // Any command other than COMMAND_STOP, including a missing one (-1), shows the slideshow;
        // the display id defaults to 0 when absent.
        int method = intent.getExtras().getInt(KEY_COMMAND, -1);
        if (method == COMMAND_STOP) {
            Log.d(TAG, "stop");
            // The stop path returns -1 rather than a START_ constant, and onDestroy then does the
            // teardown.
            stopSelf();
        } else {
            showNotification();
            int displayid = intent.getExtras().getInt(KEY_DISPLAY_ID, 0);
            show(displayid);
            ret = START_NOT_STICKY;
        }
        return ret;
    }

    private void showNotification() {
        NotificationManager notiManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing NOTI_ID means a repeated start replaces the existing notification instead of
        // adding another, and hideNotification cancels it by the same id.
        notiManager.notify(NOTI_ID, createNotification());
    }

    private void hideNotification() {
        NotificationManager notiManager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        notiManager.cancel(NOTI_ID);
    }

    private Notification createNotification() {
        // The notification is ongoing so it cannot be swiped away, and tapping it delivers the
        // stop intent back to this service.
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.slideshow_notibar_playback_on_tv))
                .setContentText(getString(R.string.slideshow_notibar_tap_to_enable_mirroring))
                .setContentIntent(getStopIntent())
                .setOngoing(true)
                .setSmallIcon(R.drawable.stat_sys_hdmi)
                .build();

        return notification;
    }

    private PendingIntent getStopIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent
        // with refreshed extras, carrying KEY_COMMAND = COMMAND_STOP to onStartCommand.
        return PendingIntent.getService(this, 0,
                (new Intent(this, SASlideShowService.class))
                        .putExtra(KEY_COMMAND, COMMAND_STOP),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Uses the same detach-then-dismiss order as onStartCommand, so dismissal here does not
        // re-enter stopSelf; clearSlideshowMode is called directly instead, and the static content
        // is destroyed.
        if (mPresentation != null) {
            mPresentation.setOnDismissListener(null);
            mPresentationFocuser.unRegisterReceiver(this);
            mPresentation.dismiss();
        }
        clearSlideshowMode(this);
        resetContent();
        super.onDestroy();
    }

    private void show(int displayid) {
        Log.d(TAG, "show presentation");
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display display = dm.getDisplay(displayid);
        // The presentation is built on a context for the chosen display so its resources and
        // metrics match that screen.
        Context displayContext = createDisplayContext(display);
        LayoutParams lp = createLayoutParams();
        mPresentation = new Presentation(displayContext, display);
        mPresentation.setOnKeyListener(mIgnoreBackkeyListener);
        Window w = mPresentation.getWindow();
        // requestFeature must come before setContentView, which is why the window setup precedes
        // attaching mSlideShowWindow.
        w.requestFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setAttributes(lp);
        mPresentation.setContentView(mSlideShowWindow);
        mPresentation.setOnDismissListener(mOnDismissListener);
        // The focus broadcast announces this app as the presentation owner before the receiver
        // starts listening; onReceive ignores the "gallery" value, so this service's own
        // announcement does not dismiss it.
        mPresentationFocuser.sendBroadcast(this);
        mPresentationFocuser.registerReceiver(this);
        mPresentation.show();
    }

    private LayoutParams createLayoutParams() {
        // This is the fallback window type used when the reflective lookup below fails; the catch
        // only logs, so the fallback stays in effect.
        int windowType = 2037;
        // Use the platform's hidden window type when the device provides it
        try {
            Field f = WindowManager.LayoutParams.class.getField("TYPE_FAKE_APPLICATION");
            if (f != null) {
                // The field is static, so the object argument passed to getInt is ignored.
                windowType = f.getInt(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FLAG_NOT_TOUCH_MODAL together with FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the
        // window pass to the windows behind it, while still reporting them to this window as
        // outside events.
        LayoutParams lp = new LayoutParams(
                windowType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        lp.setTitle(getClass().getName());
        return lp;
    }

    /**
     * Shared by the dismiss listener and onDestroy: it removes the ongoing notification and
     * broadcasts the switch back to UDP Wi-Fi display transport.
     */
    private void clearSlideshowMode(Context context) {
        hideNotification();
        SlideShowUtils.sendWfdUdpModeIntent(context);
    }

    /**
     * Stops the service only when at least one display in the presentation category exists; when
     * there is none, the call does nothing.
     */
    public static void stopPresentation(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length > 0) {
            Intent sasIntent = new Intent(context, SASlideShowService.class);
            context.stopService(sasIntent);
        }
    }

    /**
     * Coordinates ownership of the external display between apps through one broadcast action.
     * This app announces itself as "gallery", and any announcement naming another app dismisses
     * the presentation, which through the dismiss listener stops the service.
     */
    private class PresentationFocuser extends BroadcastReceiver {
        private static final String KEY_APP_NAME = "app_name";
        private static final String VALUE_GALLERY = "gallery";
        private static final String ACTION_PRESENTATION_FOCUS_CHANGED
                = "com.sec.android.app.PRESENTATION_FOCUS_CHANGED";

        private IntentFilter mIntentFilter;
        private boolean mIsRegistered;

        public PresentationFocuser() {
            mIntentFilter = new IntentFilter(ACTION_PRESENTATION_FOCUS_CHANGED);
            mIsRegistered = false;
        }

        public void sendBroadcast(Context context) {
            Log.d(TAG, "send broadcast : " + VALUE_GALLERY);
            Intent intent = new Intent(ACTION_PRESENTATION_FOCUS_CHANGED);
            intent.putExtra(KEY_APP_NAME, VALUE_GALLERY);
            context.sendBroadcast(intent);
        }

        /**
         * mIsRegistered guards against double registration, and against unregistering a receiver
         * that was never registered, which Context.unregisterReceiver rejects with an exception.
         */
        public void registerReceiver(Context context) {
            if (!mIsRegistered) {
                context.registerReceiver(this, mIntentFilter);
                mIsRegistered = true;
            }
        }

        public void unRegisterReceiver(Context context) {
            if (mIsRegistered) {
                context.unregisterReceiver(this);
                mIsRegistered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String appName = intent.getStringExtra(KEY_APP_NAME);
            Log.d(TAG, "presentation focus changed : " + appName);
            if (!appName.equals(VALUE_GALLERY)) {
                if (mPresentation != null) {
                    mPresentation.dismiss();
                }
            }
        }
    }
}
