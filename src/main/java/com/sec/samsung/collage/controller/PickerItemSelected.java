/*
 * Completes a single pick and finishes the activity on success. A selected album returns its path.
 * A selected item first passes a support check, then either returns its content URI with a MIME
 * type or goes to a crop activity when the caller asked for cropping. execute reads the activity
 * and the picked object from the notification body. DownloadBuATask reads a file to its end off
 * the main thread and then runs the same crop-or-return step for its item.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PickerItemSelected extends SimpleCommand {
    private Activity mActivity;
    private final static String IMAGE_TYPE = "image/*";
    /**
     * DownloadBuATask dismisses this dialog when it ends, if it is showing.
     */
    private ProgressDialog mDownloadingDialog;
    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        mActivity = (Activity) params[0];
        // Objects that are neither a MediaSet nor a MediaItem are ignored, and the activity stays
        // open.
        MediaObject mediaObject = (MediaObject) params[1];

        if (mediaObject instanceof MediaSet) {
            MediaSet mediaSet = (MediaSet) mediaObject;
            setResultAndFinish(mediaSet);
        } else if (mediaObject instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) mediaObject;
            boolean pickable = isPickSupported(mediaItem);
            if (pickable) {
                Intent intent = mActivity.getIntent();
                if (needsCrop(intent)) {
                    startCropActivity(mediaItem, intent);
                } else {
                  setResultAndFinish(mediaItem);
                }
            }
        }
    }

    /**
     * The cases are checked in order. A broken non-DRM item is refused. An item whose supported
     * operations have the 4L bit set is accepted. Otherwise the item is accepted only if it is a
     * non-broken DRM item with the 0x20L bit set and the caller passed set-as-wallpaper true. Each
     * refusal shows the unsupported_file toast and leaves the activity open.
     */
    private boolean isPickSupported(MediaItem mediaItem) {
        boolean pickable = false;
        if (mediaItem.isBroken() && !mediaItem.isDrm()) {
            Toast.makeText(mActivity.getApplicationContext(), R.string.unsupported_file, 1000).show();
        } else if ((mediaItem.getSupportedOperations() & 4L) == 0L) {
            if (mediaItem.isDrm() && !mediaItem.isBroken() && (mediaItem.getSupportedOperations() & 0x20L) == 32L &&
                                mActivity.getIntent().getBooleanExtra("set-as-wallpaper", false)) {
                pickable = true;
            } else {
                Toast.makeText(mActivity.getApplicationContext(), R.string.unsupported_file, 1000).show();
            }
        } else {
            pickable = true;
        }
        return pickable;
    }

    private void setResultAndFinish(MediaItem mediaItem) {
        // The content URI is the intent data. Media types other than image or video get no
        // mimeType extra.
        Intent result = new Intent(null, mediaItem.getContentUri());
        if (mediaItem.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
            result.putExtra("mimeType", IMAGE_TYPE);
        } else if (mediaItem.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
            result.putExtra("mimeType", "video/*");
        }
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }

    private void setResultAndFinish(MediaSet mediaSet) {
        Intent result = new Intent();
        result.putExtra("ALBUM_PATH", mediaSet.getPath().toString());
        result.putExtra("mimeType", IMAGE_TYPE);
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }

    private void startCropActivity(MediaObject mediaItem, Intent intent) {
        // FLAG_ACTIVITY_FORWARD_RESULT makes the crop activity's result go to whoever started this
        // picker, so the picker can finish right after launching it. All caller extras are copied,
        // so crop settings pass through. Both callers check needsCrop first, which ensures
        // getExtras is non-null here.
        Intent cropIntent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(mediaItem.getContentUri(), IMAGE_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                .putExtras(intent.getExtras());

        // With no EXTRA_OUTPUT target, the crop result is requested as data in the result intent.
        if (intent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT) == null) {
            cropIntent.putExtra("return-data", true);
        }

        mActivity.startActivity(cropIntent);
        mActivity.finish();
    }

    /**
     * Only the presence of the crop key counts; its value is not read.
     */
    private boolean needsCrop(Intent intent) {
        return (intent.getExtras() != null && intent.hasExtra("crop"));
    }

    /**
     * Reads the file at path byte by byte to its end and reports true if no IOException occurred.
     * On success, onPostExecute runs the crop-or-return step for the item. init must be called
     * before execute, because doInBackground builds a File from path.
     */
    private class DownloadBuATask extends AsyncTask<Void, Void, Boolean> {
        private MediaItem item;
        private String path;

        public void init(MediaItem item, String path) {
            this.item = item;
            this.path = path;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            FileInputStream fis = null;
            File scFile = new File(path);
            if (scFile != null) {
                try {
                    fis = new FileInputStream(scFile);
                    int ret = fis.read();
                    while (ret >= 0) {
                        ret = fis.read();
                    }
                    result = true;
                } catch (IOException io) {
                    // A read failure gives false, so onPostExecute only dismisses the dialog and
                    // the picker stays open.
                    io.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }
        @Override
        protected void onCancelled() {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
            if (result) {
                Intent intent = mActivity.getIntent();
                if (needsCrop(intent)) {
                    startCropActivity(item, intent);
                } else {
                  setResultAndFinish(item);
                }
            }
        }
    }
}
