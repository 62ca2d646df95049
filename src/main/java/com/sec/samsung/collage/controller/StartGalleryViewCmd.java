/*
 * Decides how the gallery activity starts, based on its launch intent, and hands each case to the
 * facade as a named notification. execute stores the activity from the notification body, then
 * processIntent checks storage, reads the intent action and extras, records the launch mode or
 * up-button state on the status proxy, and picks one start helper. Most helpers run on the UI
 * thread and send the activity, often with its intent, as the body. The slideshow path first fills
 * the slideshow proxy with every item of a top media set. The activity must be castable to both
 * CollageView and GalleryActivity.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.app.collage.CollageView;
import com.sec.android.gallery3d.app.FilterUtils;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.nearby.NearbyClient;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.MediaSetUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.core.LaunchModeType;
import com.sec.samsung.collage.core.TabTagType;
import com.sec.samsung.collage.model.IDataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.util.SharedPreferenceManager;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartGalleryViewCmd extends SimpleCommand implements ICommand {
    private static final String TAG = StartGalleryViewCmd.class.getSimpleName();
    /**
     * Set by each execute call and read by every helper and Runnable below, so the helpers only
     * work after execute has run.
     */
    private Activity mActivity;
    /**
     * Extra checked on view intents; when true a slideshow starts and the activity finishes.
     */
    private static final String EXTRA_SLIDESHOW = "slideshow";

    @Override
    public void execute(final INotification noti) {
        mActivity = (Activity) noti.getBody();
        processIntent();
    }

    private void processIntent() {
          // Status proxy registered under this name by StartupCmd.
          final StatusProxy statusProxy = (StatusProxy)GalleryFacade.getInstance((GalleryActivity)mActivity).retrieveProxy("STATUS_PROXY");
        Intent intent = mActivity.getIntent();
        String action = intent.getAction();
        Bundle b = intent.getExtras();

        // When checkLowStorage returns false, nothing is started at all.
        if (!GalleryUtils.checkLowStorage(((CollageView) mActivity).getGalleryApplication(),
            ((CollageView) mActivity).getApplicationContext())) {
            return;
        }

        // No action: open the detail view on the cover item of the camera bucket under the
        // all-local path.
        if (action == null) {
            statusProxy.setUpButtonVisible(true);
            String filePath = "/local/all/" + MediaSetUtils.CAMERA_BUCKET_ID;

            // Null when the set or its cover item is missing; a toast is shown but the detail view
            // is still started with a null item path.
            String imagePath = getCoverItemPath(filePath);
            if(imagePath == null){
                Utils.showToast(mActivity, Utils.getResIdFromFilterType(
                        statusProxy.getCurrentMediaFilterType()));
            }
             
             Bundle bundle = new Bundle();
             bundle.putString("KEY_MEDIA_SET_PATH", filePath);
             bundle.putString("KEY_MEDIA_ITEM_PATH", imagePath);
             bundle.putInt("KEY_MEDIA_SET_POSITION", 0);
             bundle.putInt("KEY_ITEM_POSITION", 0);
             
             // Order is state class, bundle, activity, matching the three slots StartStateCmd
             // reads.
             Object[] body = {DetailViewState.class, bundle,
                     (GalleryActivity) mActivity};
             GalleryFacade.getInstance((GalleryActivity) mActivity)
                     .sendNotification(
                             "START_STATE", body);

        } else if (action.equalsIgnoreCase(Intent.ACTION_GET_CONTENT) || action.equalsIgnoreCase(Intent.ACTION_PICK)) {

            // Either the from-photowall or the multi-pick extra selects multiple pick; with no
            // extras at all the launch mode is single pick.
            if (((b != null) && b.getBoolean("from-photowall", false))
                    || ((b != null) && b.getBoolean("multi-pick", false))) {
                statusProxy.setCurrentLaunchMode(LaunchModeType.ACTION_MULTIPLE_PICK);
            } else {
                statusProxy.setCurrentLaunchMode(LaunchModeType.ACTION_PICK);
            }
            startPickMode();
        } else if (action.equalsIgnoreCase("android.intent.action.MULTIPLE_PICK")) {
            statusProxy.setCurrentLaunchMode(LaunchModeType.ACTION_MULTIPLE_PICK);
            startPickMode();
        } else if (action.equalsIgnoreCase("android.intent.action.PERSON_PICK")) {
            // Writes the flag into the activity's own intent, so the picker receives it through
            // the getIntent call inside startPickMode.
            mActivity.getIntent().putExtra("person-pick", true);
            statusProxy.setCurrentLaunchMode(LaunchModeType.ACTION_PERSON_PICK);
            startPickMode();
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(action)
            || "com.android.camera.action.REVIEW".equalsIgnoreCase(action)
            || "android.intent.action.BUDDY_PHOTO_SHARING".equalsIgnoreCase(action)
            || "android.intent.action.VIEW_GALLERY_TO_MEMO".equalsIgnoreCase(action)) {
            // Extras are tested in the order tilt test, help, slideshow; the first match returns
            // and skips the rest and the viewer start. For example, MotionTest=1 together with
            // IsHelpMode=true starts only the tilt tutorial.
            if (b != null) {
                // To enable testing for the tilt panning motion
                // The extras bundle shall contain the MotionTest key
                int nStartTiltPanning = b.getInt("MotionTest", 0);
                if (nStartTiltPanning != 0) {
                    startTryTiltMode(b);
                    return;
                }
                // To enable accessing Gallery widget help
                // The extras bundle shall contain the IsHelpMode key
                boolean isHelpMode = b.getBoolean("IsHelpMode", false);
                if (isHelpMode) {
                    startHelpMode(b);
                    return;
                }

                boolean isSlideshow = b.getBoolean(EXTRA_SLIDESHOW, false);
                if (isSlideshow) {
                    startSlideShowMode();
                    // The activity finishes once the slideshow start has been requested.
                    mActivity.finish();
                    return;
                }
            }

            NearbyClient.setPendedPlayer(intent);

            // Buddy photo sharing always opens the image viewer; a VIEW intent with no data URI
            // falls back to default mode; every other view action, including VIEW with data, opens
            // the image viewer.
            if ("android.intent.action.BUDDY_PHOTO_SHARING".equalsIgnoreCase(action)) {
                startImageViewMode();
            } else if (Intent.ACTION_VIEW.equalsIgnoreCase(action)
                && (intent.getData() == null)) {
                startDefaultMode();
            } else {
                startImageViewMode();
            }
        } else {
            // Barge-In notification
            if (GalleryFeature.isSCAMEnabled() && VoiceRecognizerCmd.isVoiceEnabled(mActivity)) {
                // Barge-in is shown only when both the feature flag and voice recognition are
                // enabled; album clustering is then forced before default mode.
                showBargeInNotification();
            }
            ((GalleryAppImpl) mActivity.getApplication())
                    .setCurrentClusterType(FilterUtils.CLUSTER_BY_ALBUM);
            startDefaultMode();
        }
    }

    /**
     * Returns the cover item's path as a string, or null when the set, its cover item or the path
     * is null, because the NullPointerException is caught and ignored.
     */
    private String getCoverItemPath(String filePath) {
        String coverItemPath = null;

        try {
            coverItemPath = ((GalleryActivity)mActivity).getDataManager().getMediaSet(
                    filePath).getCoverMediaItem().getPath().toString();
        } catch (NullPointerException e) {
        }
        return coverItemPath;
    }

    private void startTryTiltMode(final Bundle b) {
        // Tilt tutorial body: the extras bundle, then the activity.
        final Object[] params = {
                b, mActivity
        };
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GalleryFacade.getInstance((GalleryActivity)mActivity).sendNotification(
                        "TILT_TUTORIAL_START", params);
            }
        });
    }

    private void startHelpMode(final Bundle b) {
        // Help body: extras bundle, activity, then the launching intent.
        final Object[] params = {
                b, mActivity, mActivity.getIntent()
        };
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GalleryFacade.getInstance((GalleryActivity)mActivity).sendNotification(
                        "START_HELP", params);
            }
        });
    }

    private void startImageViewMode() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Built inside the Runnable, so it carries the intent as it is when the Runnable
                // runs.
                final Object[] params = {
                        mActivity, mActivity.getIntent()
                };
                GalleryFacade.getInstance((GalleryActivity)mActivity).sendNotification(
                        "IMAGE_VIEWER_START", params);

            }

        });
    }

    private void startPickMode() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same layout as the image viewer body; the intent includes any extras written
                // earlier, such as person-pick.
                final Object[] params = {
                        mActivity, mActivity.getIntent()
                };
                GalleryFacade.getInstance((GalleryActivity)mActivity).sendNotification(
                        "PICKER_START", params);
            }

        });
    }

    private void startSlideShowMode() {
        // prepare data
        addToSlideshowProxy();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Four slots, with only the activity and burst-play false filled; slots 2 and 3,
                // which StartSlideShowCmd reads as path and index, stay null.
                Object[] params = new Object[4];
                params[0] = mActivity;
                params[1] = false;
                GalleryFacade.getInstance((GalleryActivity)mActivity).sendNotification(
                        "START_SLIDESHOW", params);
            }

        });
    }

    /**
     * Fills the shared slideshow proxy from the top media set returned for 1: the set is reloaded,
     * every item is added in enumeration order, and the current index is set to 0 so playback
     * begins at the first item.
     */
    private void addToSlideshowProxy() {
        // prepare data
        final SelectionModeProxy slideShowProxy = (SelectionModeProxy) GalleryFacade
                .getInstance((GalleryActivity)mActivity).retrieveProxy("SLIDE_SHOW_PROXY");
        IDataProxy dataProxy = (IDataProxy) GalleryFacade.getInstance((GalleryActivity)mActivity)
                .retrieveProxy("DATA_PROXY");
        MediaSet mediaSet = dataProxy.getTopMediaSet(1);
        mediaSet.reload();

        mediaSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                slideShowProxy.add(item);
            }
        });
        slideShowProxy.setCurrentIndex(0);
    }

    private void startDefaultMode() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Last tab is read from preferences, defaulting to the album tab when none is
                // saved.
                int prevTabTag = SharedPreferenceManager.loadIntKey(mActivity,
                        "lastViewType", TabTagType
                                .from(TabTagType.TAB_TAG_ALBUM));

                // Only slot 2 holds the activity; slots 0 and 1, the state class and bundle for
                // START_STATE, stay null.
                final Object[] params = new Object[3];
                params[2] = mActivity;
                // Any saved tab other than the all tab is overwritten with the album tab, so after
                // this the stored value is either all or album.
                if (prevTabTag != TabTagType.from(TabTagType.TAB_TAG_ALL)) {

                    SharedPreferenceManager.saveState(mActivity,
                            "lastViewType", TabTagType.from(TabTagType.TAB_TAG_ALBUM));

                }
                GalleryFacade.getInstance((GalleryActivity)mActivity).sendNotification(
                        "START_STATE", params);
            }

        });
    }

    /**
     * Sent straight from the calling thread, unlike the start helpers, which go through
     * runOnUiThread.
     */
    private void showBargeInNotification() {
        Object[] args = new Object[] {
                mActivity, ShowBargeInNotificationCmd.BargiInNotiCmdType.SHOW
        };
        GalleryFacade.getInstance((GalleryActivity)mActivity).sendNotification(
                "SHOW_BARGEIN_NOTIFICATION", args);
    }

}
