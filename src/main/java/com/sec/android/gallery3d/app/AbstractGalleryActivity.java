/*
 * Base activity for gallery screens that gets shared services from the GalleryApp application and
 * ties a GlRootView to the activity life cycle. setContentView must run before the activity
 * resumes, pauses or saves state, because that is where the GlRootView used by those callbacks is
 * found. On resume and pause the DataManager is resumed or paused under the view's render-thread
 * lock; the view resumes after the data and pauses before it. On tablets, a flag set in onPause
 * changes how configuration changes behave while paused. Many methods here just return fixed null,
 * false or zero values.
 */
package com.sec.android.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import com.obrovio.agif.QuramAGIF;
import com.obrovio.xiv.XIV;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.ui.GLRoot;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.util.DimensionUtil;
import com.sec.samsung.collage.view.utils.SoundUtils;

import java.io.File;

public class AbstractGalleryActivity extends Activity implements GalleryActivity {
    public static final String PREFERENCE_NAME = "com.sec.android.gallery3d";
    private static final String TAG = "AbstractGalleryActivity";
    private QuramAGIF mAGIF;
    private GlRootView mGLRootView;
    /**
     * True from onPause until the next onResume or onStop; it is acted on only on tablets, in
     * onConfigurationChanged and onPostResume.
     */
    private boolean mUpdateBackscreenInPauseState = false;
    private XIV mXiv;

    public void onDirty() {
    }

    public int getGalleryId() {
        return 0;
    }

    public GalleryMotion getGalleryMotion() {
        return null;
    }

    public void registerFaceRecommendationObserver(Uri contactsUri, boolean recommendationEnabled) {
    }

    public boolean isWaitingForRecommendation() {
        return false;
    }

    public void setWaitingStatus(boolean isWaiting) {
    }

    public boolean isContactsChanged() {
        return false;
    }

    public File getSharedPrefsFile(String prefsName) {
        return null;
    }

    /**
     * Returns 8 when the default display is taller than it is wide and 6 otherwise; e.g. 1080x1920
     * gives 8, while 1920x1080 or a square screen gives 6 because the test is strictly less-than.
     */
    public int getMinVisibleItemCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels < metrics.heightPixels ? 8 : 6;
    }

    public Context getAndroidContext() {
        return this;
    }

    /**
     * The services come from the application object, so the app's Application class must implement
     * GalleryApp or these casts throw ClassCastException.
     */
    public DataManager getDataManager() {
        return ((GalleryApp) getApplication()).getDataManager();
    }

    public SoundUtils getSoundUtils() {
        return null;
    }

    public boolean isInTouchMode() {
        return false;
    }

    public ImageCacheService getImageCacheService() {
        return ((GalleryApp) getApplication()).getImageCacheService();
    }

    public ThreadPool getThreadPool() {
        return ((GalleryApp) getApplication()).getThreadPool();
    }

    public ImageDRMUtil getDrmUtil() {
        return ((GalleryApp) getApplication()).getDrmUtil();
    }

    /**
     * Null until setContentView has run, and still null if the layout has no gl_root_view.
     */
    public GLRoot getGLRoot() {
        return this.mGLRootView;
    }

    public GalleryApp getGalleryApplication() {
        return (GalleryApp) getApplication();
    }

    /**
     * Every subclass that sets a layout by resource id picks up the GlRootView here; without it,
     * the later life-cycle callbacks dereference a null field and throw.
     */
    public void setContentView(int resId) {
        super.setContentView(resId);
        this.mGLRootView = (GlRootView) findViewById(R.id.gl_root_view);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        this.mUpdateBackscreenInPauseState = false;
    }

    protected void onResume() {
        // Cleared first so that onPostResume, which runs after a normal resume, does not pause
        // again.
        this.mUpdateBackscreenInPauseState = false;
        super.onResume();
        // The data sources restart under the render-thread lock so the restart does not overlap
        // the GL thread's work; the view resumes only afterwards.
        this.mGLRootView.lockRenderThread();
        try {
            getDataManager().resume();
        } finally {
            this.mGLRootView.unlockRenderThread();
        }
        this.mGLRootView.onResume();
    }

    protected void onPause() {
        // Set before anything else so configuration changes that arrive while paused can see it.
        this.mUpdateBackscreenInPauseState = true;
        super.onPause();
        // The order is the reverse of onResume: rendering is paused before the data sources.
        this.mGLRootView.onPause();
        this.mGLRootView.lockRenderThread();
        try {
            getDataManager().pause();
        } finally {
            this.mGLRootView.unlockRenderThread();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // The activity state and the application state are both written while the render lock is
        // held; here the application must be a GalleryAppImpl.
        this.mGLRootView.lockRenderThread();
        try {
            super.onSaveInstanceState(outState);
            ((GalleryAppImpl) getApplication()).onSaveInstanceState(outState);
        } finally {
            this.mGLRootView.unlockRenderThread();
        }
    }

    public void onConfigurationChanged(Configuration config) {
        // On a paused tablet this runs the full resume path, then restores the flag that onResume
        // cleared so the activity still counts as paused.
        if (this.mUpdateBackscreenInPauseState && GalleryFeature.isTablet(getAndroidContext())) {
            onResume();
            this.mUpdateBackscreenInPauseState = true;
        }
        super.onConfigurationChanged(config);
        invalidateOptionsMenu();
    }

    protected void onPostResume() {
        super.onPostResume();
        // A normal onResume clears the flag, so this pause happens only if the flag was set again
        // after that resume.
        if (this.mUpdateBackscreenInPauseState && GalleryFeature.isTablet(getAndroidContext())) {
            onPause();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public GlRootView getGlRootView() {
        return null;
    }

    public GalleryMultiWindow getMultiWindow() {
        return null;
    }

    public QuramAGIF getQuramAGIF() {
        // Created on first use and reused for later calls on this activity.
        if (this.mAGIF == null) {
            this.mAGIF = QuramAGIF.create();
        }
        return this.mAGIF;
    }

    public XIV getXIV() {
        // Same lazy creation as getQuramAGIF: one XIV instance per activity, made on the first
        // call.
        if (this.mXiv == null) {
            this.mXiv = XIV.create();
        }
        return this.mXiv;
    }

    public DimensionUtil getDimensionUtil() {
        return null;
    }
}
