/*
 * Shows or hides the gl_root_view view of an activity, driven by a notification body holding the
 * activity and a RootViewVisibility value. The last applied value is remembered, so repeating the
 * same request does nothing. Showing also posts, at once or after 500 ms, a change that ORs a
 * fixed bit into the window's privateFlags, which is read and written through reflection.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.sec.android.app.collage.R;

import java.lang.reflect.Field;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class HideRootViewCmd extends SimpleCommand {
    /**
     * NOT_INITIALIZED is only the starting state, so the first request always differs from it.
     * Passing it later stores the state but leaves the view as it is.
     */
    public enum RootViewVisibility {
        NOT_INITIALIZED,
        HIDE,
        SHOW,
        SHOW_WITH_DELAY
    };

    private static final String TAG = HideRootViewCmd.class.getSimpleName();
    private RootViewVisibility mVisibility = RootViewVisibility.NOT_INITIALIZED;

    @Override
    public void execute(INotification notification) {
        Object params[] = (Object[]) notification.getBody();

        final Activity activity = (Activity) params[0];
        RootViewVisibility visibility = (RootViewVisibility) params[1];
        if (mVisibility != visibility) {
            mVisibility = visibility;
            View glRootView = activity.findViewById(R.id.gl_root_view);
            if (visibility == RootViewVisibility.HIDE) {
                Log.d(TAG, "" + visibility);
                glRootView.setVisibility(View.INVISIBLE);
            } else if (visibility == RootViewVisibility.SHOW 
                    || visibility == RootViewVisibility.SHOW_WITH_DELAY) {
                Log.d(TAG, "" + visibility);
                // SHOW_WITH_DELAY defers the window change by 500 ms and SHOW by 0. The view
                // itself becomes visible immediately in both cases.
                final long delay = (visibility == RootViewVisibility.SHOW_WITH_DELAY ? 500 : 0);
                setWindowOpaque(activity, delay);
                glRootView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setWindowOpaque(final Activity activity, final long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                setPrivateFlag(lp);
                activity.getWindow().setAttributes(lp);
            }}, delay);
    }

    /**
     * Reaches the public privateFlags field by reflection. Any failure, such as the field being
     * absent, is printed and the attributes are then applied unchanged.
     */
    private void setPrivateFlag(WindowManager.LayoutParams lp) {
        try {
            Class<?> clazz = Class.forName(WindowManager.LayoutParams.class.getName());
            Field field = clazz.getField("privateFlags");
            Integer privateFlags = (Integer) field.get(lp);
            privateFlags = privateFlags | 0x04000000;
            field.set(lp, privateFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
