/*
 * Keeps one setter per activity in a static map, and every show or hide is posted to the
 * activity's UI thread, so the spinner view is only touched there.
 */
package com.sec.android.gallery3d.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

/**
 * The busy spinner of an activity: a progress circle over the middle of its window, one per
 * activity, shown and hidden on the UI thread.
 */
public class SpinnerVisibilitySetter {
    /**
     * Weak keys let an activity's entry go once nothing else holds the activity; access is guarded
     * by the map's own monitor.
     */
    private static final WeakHashMap<Activity, SpinnerVisibilitySetter> sInstances =
            new WeakHashMap<Activity, SpinnerVisibilitySetter>();

    private final Activity mActivity;
    /**
     * Null while hidden; read and written only inside runnables posted to the UI thread.
     */
    private ProgressBar mSpinner;

    private SpinnerVisibilitySetter(Activity activity) {
        mActivity = activity;
    }

    public static SpinnerVisibilitySetter getInstance(Activity activity) {
        synchronized (sInstances) {
            SpinnerVisibilitySetter setter = sInstances.get(activity);
            if (setter == null) {
                setter = new SpinnerVisibilitySetter(activity);
                sInstances.put(activity, setter);
            }
            return setter;
        }
    }

    /**
     * runOnUiThread runs the change at once when called on the UI thread and posts it otherwise,
     * so calls from a worker take effect later, in call order.
     */
    public void setSpinnerVisibility(final boolean visible) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    show();
                } else {
                    hide();
                }
            }
        });
    }

    /**
     * Hides the spinner and forgets this activity's setter.
     */
    public void hideAndRelease() {
        synchronized (sInstances) {
            // The entry goes first, so a later getInstance builds a fresh setter while this one
            // still hides its own spinner.
            sInstances.remove(mActivity);
        }
        setSpinnerVisibility(false);
    }

    private void show() {
        // A second show keeps the existing spinner rather than stacking another.
        if (mSpinner != null) return;
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mSpinner = new ProgressBar(mActivity);
        mSpinner.setIndeterminate(true);
        // FrameLayout params with Gravity.CENTER centre the spinner over the whole window content.
        decor.addView(mSpinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hide() {
        if (mSpinner == null) return;
        ((ViewGroup) mSpinner.getParent()).removeView(mSpinner);
        mSpinner = null;
    }
}
