/*
 * Reads a media item's file end to end on a background AsyncTask while a cancelable progress
 * dialog is shown, then reports the outcome. Two entry points set up the task either in single
 * mode, which reports the MediaItem, or in non-single mode, which reports an index and Path,
 * through the registered DownloadListener. The dialog and task live in fields shared by both entry
 * points, the dialog's cancel listener and the task's completion, so a new download replaces the
 * references to the previous one. Failure or cancellation sends a BACK_KEY_PRESSED notification
 * through GalleryFacade instead of calling the listener.
 */
package com.sec.android.gallery3d.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.samsung.collage.core.GalleryFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BuaPlusDownload {
    private final GalleryApp mApplication;
    private final GalleryActivity mActivity;
    /**
     * A new dialog is created by each downloadBuaItem call and dismissed in onPostExecute or
     * dismissDialog; the field is null until the first download.
     */
    private ProgressDialog mDownloadingDialog;
    /**
     * Holds the most recent task, which the dialog's cancel listener cancels.
     */
    private DownloadBuATask mDownloadTask;
    /**
     * May stay null; success callbacks are then skipped, but failure still sends the back
     * notification.
     */
    private DownloadListener mDownloadListener;

    public BuaPlusDownload(GalleryApp application, GalleryActivity activity) {
        mApplication = application;
        mActivity = activity;
    }

    /**
     * One method is called per successful download, chosen by the downloadBuaItem overload that
     * started it.
     */
    public interface DownloadListener {
        public void onCompleteDownloadForSingleMode(MediaItem photo);

        public void onCompleteDownloadForNotSingleMode(int index, Path path);
    }

    /**
     * The listener is read in onPostExecute, not when the task starts, so it only has to be set
     * before the task finishes.
     */
    public void setDownloadListener(DownloadListener downloadlistener) {
        mDownloadListener = downloadlistener;
    }

    /**
     * Non-single mode: index and path are handed back unchanged to
     * onCompleteDownloadForNotSingleMode. Call on the UI thread, since it shows a dialog and
     * starts an AsyncTask.
     */
    public void downloadBuaItem(MediaItem photo, int index, Path path) {
        String contentPath = GalleryUtils.getFilePathFrom(mApplication.getAndroidContext(), photo.getContentUri());
        // The dialog is indeterminate and cancelable: back dismisses it and fires the cancel
        // listener below, and the next line turns off dismissal by touching outside.
        mDownloadingDialog = ProgressDialog.show(mActivity.getAndroidContext(), "",
                mActivity.getResources().getString(R.string.online_pic_download), true, true);
        mDownloadingDialog.setCanceledOnTouchOutside(false);
        mDownloadTask = new DownloadBuATask();
        mDownloadTask.init(photo, contentPath, index, path);
        // cancel(true) may interrupt the worker, and a cancelled AsyncTask never runs
        // onPostExecute, so the back notification has to be sent here.
        mDownloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface obj) {
                if (mDownloadTask != null) {
                    mDownloadTask.cancel(true);
                }
                onBackPressed();
            }
        });
        mDownloadTask.execute();
        return;
    }

    /**
     * Single mode: the MediaItem itself comes back through onCompleteDownloadForSingleMode.
     */
    public void downloadBuaItem(MediaItem photo) {
        String contentPath = GalleryUtils.getFilePathFrom(mApplication.getAndroidContext(), photo.getContentUri());
        mDownloadingDialog = ProgressDialog.show(mActivity.getAndroidContext(), "",
                mActivity.getResources().getString(R.string.online_pic_download), true, true);
        mDownloadingDialog.setCanceledOnTouchOutside(false);
        mDownloadTask = new DownloadBuATask();
        mDownloadTask.init(photo, contentPath);
        mDownloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface obj) {
                if (mDownloadTask != null) {
                    mDownloadTask.cancel(true);
                }
                onBackPressed();
            }
        });
        mDownloadTask.execute();
        return;
    }

    /**
     * The result is true only when the file was read to end of stream without an IOException.
     */
    private class DownloadBuATask extends AsyncTask<Void, Void, Boolean> {
        private String path;
        private int index;
        private Path itempath;
        private MediaItem item;
        /**
         * Set by whichever init overload ran; decides which listener method onPostExecute calls.
         */
        private boolean isSingleMode;

        public void init(MediaItem item, String path, int index, Path itempath) {
            this.item = item;
            this.path = path;
            this.index = index;
            this.itempath = itempath;
            this.isSingleMode = false;
        }

        /**
         * index and itempath keep their defaults, 0 and null, in this mode, and onPostExecute does
         * not read them.
         */
        public void init(MediaItem item, String path) {
            this.item = item;
            this.path = path;
            this.isSingleMode = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean tempFileStream = false;
            FileInputStream fis = null;
            File tempFile = new File(path);
            if (tempFile != null) {
                try {
                    // Reading the whole file makes the backing store fetch it
                    fis = new FileInputStream(tempFile);
                    while (fis.read() >= 0) {
                    }
                    tempFileStream = true;

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the stream after success or failure; a close
                    // error is only logged and does not change the result.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return tempFileStream;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mDownloadingDialog != null) {
                if (mDownloadingDialog.isShowing()) {
                    mDownloadingDialog.dismiss();
                }
            }
            if (result) {
                if (isSingleMode) {
                    if (mDownloadListener != null) {
                        mDownloadListener.onCompleteDownloadForSingleMode(this.item);
                    }
                } else {
                    if (mDownloadListener != null) {
                        mDownloadListener.onCompleteDownloadForNotSingleMode(index, itempath);
                    }
                }
            } else {
                // A failed read is handled the same way as the user cancelling the dialog.
                onBackPressed();
            }
            return;
        }
    }

    /**
     * Lets the owner close the dialog from outside; the running task is not cancelled.
     */
    public void dismissDialog() {
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends a BACK_KEY_PRESSED notification, with this object attached, through the GalleryFacade
     * instance for the activity; both cancel and failure use it.
     */
    private void onBackPressed() {
        GalleryFacade.getInstance(mActivity).sendNotification("BACK_KEY_PRESSED", this);
    }
}
