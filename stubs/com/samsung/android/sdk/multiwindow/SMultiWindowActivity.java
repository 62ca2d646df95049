/*
 * Stand-in for the vendor multi-window SDK's SMultiWindowActivity (the window state of one
 * activity). It answers through the framework stand-in android.sec.multiwindow.MultiWindow, i.e.
 * from Activity.isInMultiWindowMode() and the frame of the activity's window.
 */
package com.samsung.android.sdk.multiwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.sec.multiwindow.MultiWindow;

public class SMultiWindowActivity {
    private final MultiWindow mWindow;

    public SMultiWindowActivity(Activity activity) {
        mWindow = MultiWindow.createInstance(activity);
    }

    /** True while the activity shares the screen (split or pop-up window). */
    public boolean isMultiWindow() {
        return mWindow.isMultiWindow();
    }

    /** A scaled (pop-up) window: a multi-window narrower and shorter than the screen. */
    public boolean isScaleWindow() {
        return mWindow.isPinup();
    }

    /** The window's frame on the screen. */
    public Rect getRectInfo() {
        return mWindow.getRect();
    }
}
