/*
 * Registered by GalleryAppImpl.onCreate, so every activity's creation and destruction arrives here
 * on the main thread. Only two callbacks do work: creation raises a counter and pushes gallery
 * activities, and destruction lowers it and removes the activity. Starting and stopping the nearby
 * framework hang on the counter crossing between zero and one.
 */
package com.sec.android.gallery3d.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.nearby.NearbyUtils;

/**
 * Counts the app's live activities so the nearby framework runs only while at least one activity
 * exists, and keeps GalleryAppImpl's stack of its gallery activities, the newest on top.
 */
public class GalleryActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = GalleryActivityLifecycleCallback.class.getSimpleName();
    private Context mAppContext;
    /**
     * Counts every live activity of the app, not only gallery ones.
     */
    private int mActivityCount;

    public GalleryActivityLifecycleCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityCount++;
        Log.d(TAG, "created : count " + mActivityCount);
        // The cast needs the context passed to the constructor to be a GalleryAppImpl, as
        // onCreate's use of this ensures.
        if (activity instanceof GalleryActivity) {
            ((GalleryAppImpl) mAppContext).mActivityStack.push((GalleryActivity) activity);
        }
        // True only on the move from zero to one live activity, so a second activity does not
        // restart the framework.
        if (mActivityCount == 1) {
            DataManager dm = ((GalleryApp) activity.getApplicationContext()).getDataManager();
            NearbyUtils.startNearbyFramework(dm);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityCount--;
        Log.d(TAG, "destroyed : count " + mActivityCount);
        ((GalleryAppImpl) mAppContext).mActivityStack.remove(activity);
        // Reached when the last live activity goes, the mirror of the start in onActivityCreated.
        if (mActivityCount == 0) {
            DataManager dm = ((GalleryApp) activity.getApplicationContext()).getDataManager();
            NearbyUtils.stopNearbyFramework(dm);
        }
    }
    /**
     * The remaining callbacks are required by the interface but do nothing here.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }
    @Override
    public void onActivityResumed(Activity activity) {
    }
    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivityStopped(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
