/*
 * Answers multi-window questions for the gallery activity: whether it is in a split screen, and
 * which zone it occupies, judged from where its decor view sits on screen. The activity is held
 * until onDestroy, after which the object reports full screen.
 */
package com.sec.android.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sec.android.gallery3d.util.GalleryUtils;

/**
 * Follows whether the gallery activity shares the screen with another window, and in which part
 * of the screen (zone) it sits.
 */
public class GalleryMultiWindow {
    public static final int ZONE_FULL = 0;
    public static final int ZONE_A = 1;
    public static final int ZONE_B = 2;

    private Activity mActivity;

    public GalleryMultiWindow(GalleryActivity activity) {
        // A GalleryActivity that is not an Activity leaves this null, and the object then always
        // reports full screen.
        mActivity = activity instanceof Activity ? (Activity) activity : null;
    }

    public boolean isFullScreenMode() {
        return mActivity == null || !mActivity.isInMultiWindowMode();
    }

    /**
     * ZONE_FULL on the whole screen; in a split screen ZONE_A for the window at the top or left,
     * ZONE_B for the other.
     */
    public int getZone() {
        if (isFullScreenMode()) return ZONE_FULL;
        View decor = mActivity.getWindow() != null ? mActivity.getWindow().peekDecorView() : null;
        // Before the window has a decor view, the zone is taken as ZONE_A.
        if (decor == null) return ZONE_A;
        int[] location = new int[2];
        decor.getLocationOnScreen(location);
        // Only a decor view at the screen origin counts as ZONE_A.
        return location[0] == 0 && location[1] == 0 ? ZONE_A : ZONE_B;
    }

    /**
     * Records the window's current size where the layout code reads it.
     */
    public void updateMultiWindowSize(Context context) {
        if (context instanceof Activity) {
            GalleryUtils.setMultiWindow(context);
        }
    }

    public void onCreateOptionsMenu(Menu menu) {
        updateMenuOperation(menu);
    }

    /**
     * The window's own menu entries; this product's menus have none, so nothing is changed.
     */
    public void updateMenuOperation(Menu menu) {
    }

    public void onOptionsItemSelected(MenuItem item) {
    }

    public void onDestroy() {
        mActivity = null;
    }
}
