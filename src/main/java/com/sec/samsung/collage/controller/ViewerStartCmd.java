/*
 * Turns a view intent into a START_STATE notification that opens the detail viewer. execute takes
 * an Activity and an Intent, resolves the content type, then branches: directory types open the
 * set found for the URI, MMS part URIs open the message's attachment list at the item's position,
 * and other URIs open the single item inside its default set or a set named by the intent. A null
 * content type, or a URI that no longer resolves, or a null or unknown item path ends with a
 * no_such_item toast and finishes the activity. Before the item state starts, it records
 * view-mode, camera and setup-wizard flags, and it may pause data change notifications during
 * burst-shot processing.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.collage.CollageView;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.nearby.AsfIntent;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.ArrayList;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ViewerStartCmd extends SimpleCommand implements ICommand {
    private static final String TAG = "ViewerStartCmd";
    public static String APP_CAMERA = "camera";
    public static String FACE_START_APP = "startApp";
    public static String FACE_IMAGE_URI = "FACE_IMAGE_URI";
    public static final String KEY_CAMERA_BURST_SHOT = "Camera-BestPic";

    public static final String KEY_MEDIA_TYPES = "mediaTypes";
    private Activity mActivity;
    /**
     * This extra name is read here into StatusProxy and is also written by VideoPlayCmd into the
     * player intent.
     */
    static final String FROM_SETUP_WIDZARD =  "from-sw";
    /**
     * Registered at most once per command instance; the receiver unregisters itself and nulls this
     * field when processing ends.
     */
    private BroadcastReceiver mBurstShotBroadcastReceiver = null;
    private static final String BURST_SHOT_IMAGE_PROCESS_ACTION =  "android.intent.action.BurstShotImageProcess";
    private static final String BURST_SHOT_IMAGE_PROCESS =  "BurstShotImageProcess";

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        mActivity = (Activity) params[0];
        Intent intent = (Intent) params[1];
        // Null when the intent has no explicit type and the data URI's type cannot be looked up.
        String contentType = getContentType(mActivity, intent);
        boolean isAllShareIntentApi = false;
        // Without a content type no branch can be chosen, so the activity is closed.
        if (contentType == null && !isAllShareIntentApi) {
            Toast.makeText(mActivity, R.string.no_such_item,
                    Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }else {
            DataProxy dataProxy = (DataProxy) GalleryFacade.getInstance((GalleryActivity) mActivity)
                    .retrieveProxy("DATA_PROXY");
            StatusProxy statusProxy = (StatusProxy) GalleryFacade.getInstance((GalleryActivity) mActivity)
                    .retrieveProxy("STATUS_PROXY");
            // SingleItemOnly keeps the default set from being attached, isFromGallery suppresses
            // the up button, and KEY_MEDIA_SET_PATH overrides the set chosen for the item.
            boolean singleItemOnly = intent.getBooleanExtra("SingleItemOnly", false);
            boolean fromWidget = intent.getBooleanExtra("isFromGallery", false);
            boolean isBuddyShare= intent.getBooleanExtra("buddy-photo-sharing", false);
            String mediaSetpath = intent.getStringExtra("KEY_MEDIA_SET_PATH");

            //for camera(FACE)
            boolean isBuddyShareForCamera = false;
            // A launch whose startApp extra is camera forces buddy sharing on, and this is also
            // recorded separately as BPS-from-camera.
            if (APP_CAMERA.equals(intent.getStringExtra(FACE_START_APP))) {
                isBuddyShareForCamera = true;
                isBuddyShare = true;
            }
            // Stored globally before any branch, so it holds even when the item later turns out to
            // be missing.
            GalleryUtils.setBuddyShare(isBuddyShare);

            Bundle data = new Bundle();
            Uri uri = intent.getData();
            boolean isNearbyEnabled = GalleryFeature.mUseNearby;

            /* Nearby Hosting */
            if (isNearbyEnabled && isAllShareIntentApi) {
                if(AsfIntent.getItem(intent) == null) {
                    Utils.showToast(mActivity, R.string.error);
                    mActivity.finish();
                    return;
                }
                uri = AsfIntent.getUri(intent);
                contentType = AsfIntent.getContentType(intent);
                intent.getBooleanExtra("com.sec.android.allshare.intent.extra.ALLSHARE_ENABLED", isNearbyEnabled);
            } else if (contentType.startsWith("vnd.android.cursor.dir")) {
                int mediaType = intent.getIntExtra(KEY_MEDIA_TYPES, 0);
                // For example, a mediaTypes extra of 3 appends ?mediaTypes=3 to the URI. A value
                // of 0 or a null URI leaves the URI unchanged.
                if (mediaType != 0 && uri != null) {
                    uri = uri.buildUpon()
                        .appendQueryParameter(KEY_MEDIA_TYPES,
                                String.valueOf(mediaType))
                        .build();
                }
                Path dataListPath = dataProxy.findPathByUri(uri);
                if (dataListPath != null) {
                    data.putString("KEY_MEDIA_SET_PATH",
                            dataListPath.toString());
                }
                // When the URI maps to no known set, no state is started and the activity is left
                // open.
                if (dataListPath != null) {
                    startViewState(DetailViewState.class, data);
                }
                return;
            }
            // A URI that no longer resolves through the content resolver is reported, and the
            // activity is closed.
            if (uri != null
                    && !GalleryUtils.isExist(mActivity.getContentResolver(), uri)) {
                Toast.makeText(mActivity, R.string.no_such_item,
                        Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }else {
                // Buddy sharing may carry the image in the FACE_IMAGE_URI extra instead of the
                // intent data.
                if (isBuddyShare && uri == null) {
                    uri = (Uri) intent.getParcelableExtra(FACE_IMAGE_URI);
                }
                if (uri == null) {
                    Toast.makeText(mActivity, R.string.no_such_item,
                            Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                    return;
                }
                // For MMS attachments the set path is built from the message id, and the item
                // position comes from the message's attachment list. For example, mid 42 gives
                // /uri/mediaset/42.
                if (uri.toString().startsWith("content://mms/part/")) {
                    DataManager dataManager =((GalleryActivity) mActivity).getDataManager();
                    Path path = dataManager.findPathByUri(uri);
                    long mid = GalleryUtils.getMidFromMmsList(mActivity.getApplicationContext(),uri);
                    ArrayList<Uri> arr = new ArrayList<Uri>();
                    int index = GalleryUtils.getIndexFromMmsList(mActivity.getApplicationContext(),arr,
                            uri.toString(),mid);
                    data.putString("KEY_MEDIA_SET_PATH",
                            "/uri/mediaset/" + mid);
                    if (path != null) {
                        data.putString("KEY_MEDIA_ITEM_PATH",
                                path.toString());

                    }
                    data.putInt("KEY_ITEM_POSITION",index);
                    startViewState(DetailViewState.class, data);
                } else {
                    Path itemPath = dataProxy.findPathByUri(uri);
                    Path dataListPath = dataProxy.getDefaultSetOf(itemPath);
                    // An item path the data layer cannot find means the gallery does not know the
                    // item.
                    if (itemPath == null) {
                        Toast.makeText(mActivity, R.string.no_such_item,
                                Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    } else {

                        Path linkPath = null;
                        // The default set is applied first and the intent's set path second, so
                        // the intent's path wins. It is used even when SingleItemOnly is set:
                        // default set A plus extra B leaves B.
                        if (!singleItemOnly && dataListPath != null) {
                            data.putString("KEY_MEDIA_SET_PATH",
                                    dataListPath.toString());
                            linkPath = dataListPath;
                        }
                        if (mediaSetpath != null) {
                            data.putString("KEY_MEDIA_SET_PATH",
                                    mediaSetpath);
                            linkPath = Path.fromString(mediaSetpath);
                        }
                        if (linkPath != null) {
                            // The up button is shown only when the linked path resolves to a media
                            // set and the launch was not flagged isFromGallery.
                            MediaSet mediaSet = (MediaSet) dataProxy.getMediaObject(linkPath);
                            if (mediaSet != null && !fromWidget) {
                                statusProxy.setUpButtonVisible(true);
                            }
                        }
                        ((CollageView) mActivity).mIsInViewMode = true;
                        // Like the view-mode flag above, the camera flag is stored on the activity
                        // itself before the state starts.
                        boolean fromCamera = intent.getBooleanExtra("from-Camera", false);
                        ((CollageView) mActivity).mIsFromCamera = fromCamera;
                        // StatusProxy keeps this flag, and VideoPlayCmd later forwards it to the
                        // video player.
                        boolean fromSW= intent.getBooleanExtra(FROM_SETUP_WIDZARD, false);
                        statusProxy.setLaunchFromSetupWidzard(fromSW);
                        data.putString("KEY_MEDIA_ITEM_PATH",
                                itemPath.toString());

                        data.putString("mime-type",
                                contentType);
                        data.putBoolean("buddy-photo-sharing",
                                isBuddyShare);
                        data.putBoolean("BPS-from-camera",
                                isBuddyShareForCamera);
                        data.putBoolean("view-mode", true);
                        data.putBoolean(KEY_CAMERA_BURST_SHOT, intent.getBooleanExtra(KEY_CAMERA_BURST_SHOT, false));
                        // Defaults to 0 when the intent carries no Quick_Time.
                        long quick_Time = intent.getLongExtra("Quick_Time", 0);
                        data.putLong("Quick_Time", quick_Time);

                        if (GalleryFeature.isSCAMEnabled()) {
                            boolean burstshot_imageprocess = intent.getBooleanExtra(
                                    BURST_SHOT_IMAGE_PROCESS, false);
                            // While the intent reports burst-shot processing, the data manager's
                            // change notifier is turned off. A receiver for the processing
                            // broadcast is then registered on the application context rather than
                            // on the activity.
                            if (burstshot_imageprocess) {
                                GalleryApp app = ((GalleryApp) mActivity.getApplicationContext());
                                app.getDataManager().setChangeNotifierActive(false);

                                if (mBurstShotBroadcastReceiver == null) {
                                    mBurstShotBroadcastReceiver = new BurstShotBroadcastReceiver();
                                    IntentFilter intentFilter = new IntentFilter(
                                            BURST_SHOT_IMAGE_PROCESS_ACTION);
                                    mActivity.getApplicationContext().registerReceiver(
                                            mBurstShotBroadcastReceiver, intentFilter);
                                }

                            }
                        }
                        startViewState(DetailViewState.class, data);
                    }
                }
            }
        }
    }
    /**
     * Prefers the intent's declared type and otherwise asks the content resolver for the data
     * URI's type. Any Throwable from that lookup is logged and becomes null, which execute treats
     * as no such item.
     */
    private String getContentType(Activity activity, Intent intent) {
        String type = intent.getType();
        if (type == null) {
            Uri uri = intent.getData();
            try {
                type = activity.getContentResolver().getType(uri);
            } catch (Throwable t) {
                Log.w(TAG, "Failed to get intent content type!", t);
                return null;
            }
        }
        return type;
    }

    private void startViewState(Class<? extends ViewState> viewState, Bundle data) {
        // Posts START_STATE through this activity's facade, with the state class, its arguments
        // and the activity in that order.
        Object[] body = { viewState, data, mActivity } ;
        GalleryFacade.getInstance((GalleryActivity) mActivity).sendNotification("START_STATE", body);
    }

    /**
     * Undoes the burst-shot setup once a broadcast arrives whose BurstShotImageProcess extra is
     * false or absent. Change notifications resume and the receiver removes itself, so a later
     * execute can register a new one.
     */
    private class BurstShotBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                boolean burstshot_imageprocess = intent.getBooleanExtra(
                        BURST_SHOT_IMAGE_PROCESS, false);
                if (!burstshot_imageprocess) {
                    GalleryApp app = ((GalleryApp) mActivity.getApplicationContext());
                    app.getDataManager().setChangeNotifierActive(true);

                    mActivity.getApplicationContext().unregisterReceiver(mBurstShotBroadcastReceiver);
                    mBurstShotBroadcastReceiver = null;
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
    }

}
