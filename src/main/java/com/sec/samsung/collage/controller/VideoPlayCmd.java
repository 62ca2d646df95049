/*
 * Opens a media item from the collage viewer in an external player. execute takes an Activity and
 * a MediaItem from the notification body, stores the activity in mContext, and picks a route: golf
 * items are sent by file path, and other items by their play URI along with the setup-wizard flag
 * read from StatusProxy. A failed launch ends in a short toast rather than an exception.
 * PlayUriTask resolves the play URI in the background behind a cancelable progress dialog and then
 * hands it to the same launcher; its static handle lets cancelTask stop it from anywhere.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.view.common.ProgressDialogHelper;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class VideoPlayCmd extends SimpleCommand implements ICommand {
    private static final String TAG = "VideoPlayCmd";
    /**
     * Static, so it is shared by every instance; cancelTask cancels it if set and then clears it
     * to null.
     */
    private static PlayUriTask mPlayUriTask = null;
    /**
     * Set on each execute and also read by PlayUriTask callbacks. It must be an Activity, and for
     * the proxy lookup in launchVideoPlayer it must be a GalleryActivity.
     */
    private Context mContext;

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        mContext = (Activity) params[0];
        MediaItem mediaItem = (MediaItem) params[1];
        if (mediaItem != null) {
            if (mediaItem.isGolf()) {
                startGolfActivity(mediaItem);
            } else {
                launchVideoPlayer(mediaItem.getPlayUri(), mediaItem);
            }
        }
    }
    private void startGolfActivity(MediaItem item) {
        String filePath = item.getFilePath();
        if (filePath != null) {
            // The raw file path is parsed as the URI, and the item's own MIME type is used
            // unchanged, with no fallback.
            Uri uri = Uri.parse(filePath);
            Intent videoPlayIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, item.getMimeType());
            videoPlayIntent.putExtra(Intent.EXTRA_TITLE, "GolfViewer");
            try {
               mContext.startActivity(videoPlayIntent);
            } catch (ActivityNotFoundException e) {
                // With no matching viewer the user gets a toast, and nothing is rethrown.
                Toast.makeText(mContext, mContext.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private boolean launchedFromSetupWidzard(Activity activity) {
        StatusProxy statusProxy = (StatusProxy) GalleryFacade.getInstance((GalleryActivity) activity)
                .retrieveProxy("STATUS_PROXY");
        // Reads the flag that ViewerStartCmd stores from the launching intent's from-sw extra.
        return statusProxy.isLaunchFromSetupWidzard();
    }

    private void launchVideoPlayer(Uri uri, MediaItem mediaItem) {
        String title = mediaItem.getName();
        String mimeType = mediaItem.getMimeType();
        if (mimeType == null
                || mimeType.equals("video/mpeg4")) {
            mimeType = "video/*";
        }
        try {
            // A null URI is turned into ActivityNotFoundException so that it shares the log line
            // and video_err toast below.
            if (uri == null) {
                throw new ActivityNotFoundException();
            }
            boolean fromSW = launchedFromSetupWidzard((Activity) mContext);
            Intent videoPlayIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, mimeType);
            videoPlayIntent.putExtra(Intent.EXTRA_TITLE, title);
            videoPlayIntent.putExtra("from-sw", fromSW);
            videoPlayIntent.putExtra("from_gallery_to_videoplayer", true);
            mContext.startActivity(videoPlayIntent);
            ((Activity) mContext).overridePendingTransition(0, 0);
            GalleryUtils.closeCameraLens(mContext);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Can not play video : " + uri);
            Toast.makeText(mContext, mContext.getString(R.string.video_err),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void cancelTask() {
        if (mPlayUriTask != null)
            mPlayUriTask.cancel(true);
        mPlayUriTask = null;
    }

    /**
     * Resolves the play URI off the main thread. As an inner class it uses the outer mContext and
     * launchVideoPlayer.
     */
    private class PlayUriTask extends AsyncTask<Void, Void, Uri> implements
            DialogInterface.OnCancelListener {
        private final ProgressDialogHelper mProgressDialogHelper = new ProgressDialogHelper();
        private MediaItem mMediaItem;

        public PlayUriTask(MediaItem mediaItem) {
            mMediaItem = mediaItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialogHelper.showProgressDialog(mContext, null,
                    mContext.getString(R.string.loading), false, true, this);
        }

        @Override
        protected Uri doInBackground(Void... arg0) {
            return mMediaItem.getPlayUri();
        }

        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);
            // The dialog is closed in every case, but the player starts only when the task has not
            // been cancelled.
            mProgressDialogHelper.closeProgressDialog();
            if (!isCancelled()) {
                launchVideoPlayer(result, mMediaItem);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mProgressDialogHelper.closeProgressDialog();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Backing out of the progress dialog cancels the task with interruption. The cancelled
            // path then closes the dialog in onCancelled.
            cancel(true);
        }
    }
}
