package com.sec.android.gallery3d.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The busy spinner of an activity: a progress circle over the middle of its window, one per
 * activity, shown and hidden on the UI thread. The setter holds the activity and the spinner only
 * weakly, so the map's entry goes once the activity does.
 */
public class SpinnerVisibilitySetter {
    private static final WeakHashMap<Activity, SpinnerVisibilitySetter> sInstances =
            new WeakHashMap<Activity, SpinnerVisibilitySetter>();

    private final WeakReference<Activity> mActivity;
    private WeakReference<ProgressBar> mSpinner = new WeakReference<ProgressBar>(null);

    private SpinnerVisibilitySetter(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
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

    public void setSpinnerVisibility(final boolean visible) {
        Activity activity = mActivity.get();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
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
            sInstances.remove(mActivity.get());
        }
        setSpinnerVisibility(false);
    }

    private void show() {
        Activity activity = mActivity.get();
        if (mSpinner.get() != null || activity == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ProgressBar spinner = new ProgressBar(activity);
        spinner.setIndeterminate(true);
        decor.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mSpinner = new WeakReference<ProgressBar>(spinner);
    }

    private void hide() {
        ProgressBar spinner = mSpinner.get();
        if (spinner == null) return;
        ((ViewGroup) spinner.getParent()).removeView(spinner);
        mSpinner.clear();
    }
}
