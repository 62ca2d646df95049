/*
 * Handles face-scanner broadcast intents that arrive as notifications, and keeps a running scan
 * state across commands in static fields. A STARTED action resets the counters. Each PROGRESS
 * action takes the total face count once and may pass the scanned image id to an open detail view.
 * FINISHED or STOPPED works out how many faces were added, shows that number when a scan was
 * triggered, and resets the state. The notification body is an Object array of a GalleryActivity
 * context and the Intent, and the top view state is read from the view-state proxy before any
 * handling.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.arcsoft.provider.Columns;
import com.sec.android.app.collage.CollageView;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.ArcLog;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartFaceScaningCmd extends SimpleCommand implements ICommand {
    /**
     * Never set to true in this class; a finished scan shows its toast only while it is true, and
     * the finish branch clears it.
     */
    public static volatile boolean mIsScanTriggered = false;
    /**
     * Holds the face total taken at the first PROGRESS, and after FINISHED the number of faces
     * added since then.
     */
    private static int                    scanCount    = 0;
    /**
     * Only logged here; it rises to 100 once mNewFileCount reaches 1000 and goes back to 5 when a
     * scan finishes.
     */
    private static int                    REFRESH_NUM  = 5;

    private Context                   mContext;
    private Intent                    mData;
    private ViewState                 mCurrentViewState;

    /**
     * -1 when idle, 0 after STARTED, and 1 once a PROGRESS has taken the baseline face count.
     */
    private static int                currentReceiverStatus       = -1;
    /**
     * Static like the other counters, so the values carry over from one command instance to the
     * next.
     */
    private static int                mNewFileCount               = 0;
    private String                    action                      = null;

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        mContext = (Context) params[0];
        mData = (Intent) params[1];
        IViewStateProxy viewStateProxy = (IViewStateProxy) GalleryFacade.getInstance((GalleryActivity) mContext).retrieveProxy(
                "VIEW_STATE_PROXY");
        mCurrentViewState = viewStateProxy.getTopState();

        // A null intent leaves the command having done nothing beyond reading the top state.
        if (mData != null) {
           action = mData.getAction();
           startScaning();
        }
    }

    private void startScaning() {
        GalleryAppImpl galleryApp = (GalleryAppImpl) ((Activity) mContext).getApplication();
        ArcLog.i("reload", "onReceive");
        // action comes straight from the intent, and equals is called on it directly, so the
        // intent must carry an action.
        if (action.equals("com.android.media.FACE_SCANNER_STARTED")) {

            ArcLog.i("reload", "ACTION_FACE_SCANNER_STARTED");
            CollageView.isScanning = true;
            currentReceiverStatus = 0;
            mNewFileCount = 0;
        } else if (action.equals("com.android.media.FACE_SCANNER_PROGRESS")) {

            mNewFileCount++;

            ArcLog.i("reload", "ACTION_FACE_SCANNER_PROGRESS, REFRESH_NUM = " + REFRESH_NUM + ", mNewFileCount = " + mNewFileCount);

            // Only the first PROGRESS after a reset queries the provider; later ones just
            // increment. A baseline of 40 faces sets mNewFileCount to 40, and the next PROGRESS
            // makes it 41.
            if (currentReceiverStatus != 1) {
                currentReceiverStatus = 1;
                scanCount = getTotalFaceCount();
                mNewFileCount = scanCount;
            }

            if (mNewFileCount >= 1000) {
                REFRESH_NUM = 100;
            }

            CollageView.isScanning = true;
            if (mCurrentViewState != null && mCurrentViewState instanceof DetailViewState) {

                Uri uriData = mData.getData();
                // For a content URI, the second path segment is parsed as the image id and handed
                // to the detail view.
                if ("content".equals(uriData.getScheme())) {
                    List<String> list = uriData.getPathSegments();
                    int cnt = list.size();

                    if (cnt > 0) {
                        int imageId = Integer.parseInt(list.get(1));
                        Log.d("FACESCANING", "notify file uri = ");
                        ((DetailViewState) mCurrentViewState).notify4BuddyPhotoShare(imageId);
                    }
                }
            }
        } else if (action.equals("com.android.media.FACE_SCANNER_FINISHED") || action.equals("com.android.media.FACE_SCANNER_STOPPED")) {
            ArcLog.i("reload", "ACTION_FACE_SCANNER_FINISHED");
            CollageView.isScanning = false;
            // In this mode the finish reports the added count and resets every static counter.
            // Otherwise it only refreshes the top view when face thumbnails are enabled, and the
            // counters keep their values.
            if (galleryApp.isArcMode()) {
                // A baseline of 40 with 46 faces at finish gives scanCount 6 and the plural toast;
                // if no PROGRESS came, scanCount is used as it stands.
                if (currentReceiverStatus == 1) {
                    // count only the faces added since the scan started
                    scanCount = getTotalFaceCount() - scanCount;
                }

                if (scanCount > 0 && mIsScanTriggered) {
                    String s;

                    // Exactly one face picks the singular string; any larger count fills the
                    // format string.
                    if (scanCount == 1) {
                        s = mContext.getResources().getString(R.string.a_face_detected);
                    } else {
                        s = mContext.getResources().getString(R.string.pd_faces_detected, scanCount);
                    }

                    Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();

                }

                scanCount = 0;
                currentReceiverStatus = -1;
                REFRESH_NUM = 5;
                mNewFileCount = 0;
                mIsScanTriggered = false;

            } else {
                if (GalleryFeature.mUseFaceThumbnail) {
                    if (mCurrentViewState != null) {
                        mCurrentViewState.onRefresh();
                    }
                }
            }
        }
    }

    /**
     * Counts the rows in the faces table whose image id is not in the cloud id list, so 10 rows
     * with 2 of them on cloud images give 8. The sort order does not change the count. The cursor
     * is closed even when the query or the loop throws.
     */
    private int getTotalFaceCount() {
        int count = 0;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;

        ArrayList<Integer> cloudIds = GalleryUtils.getCloudIds(mContext);

        try {
            cursor = resolver.query(Columns.FACES_URI, new String[] {
                    "_id", "image_id"
            }, null, null, "recommended_id desc,group_id desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 1 is image_id, following the projection above.
                    int id = cursor.getInt(1);
                    if (!cloudIds.contains(id)) {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return count;
    }
}
