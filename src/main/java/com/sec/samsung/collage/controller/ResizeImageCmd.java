/*
 * Offers fixed target sizes for a media item and saves a scaled JPEG copy. The notification body
 * is an Object[] of Context and MediaItem, kept in fields that the dialog's click callback reads
 * later. On a choice, the callback decodes the item's file, scales it to exactly the chosen width
 * and height, and writes it to one fixed file at the external storage root. It then asks the media
 * scanner to index that file and shows a toast when the scan completes.
 */
package com.sec.samsung.collage.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.MediaItem;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ResizeImageCmd extends SimpleCommand {

    private static final String TAG = ResizeImageCmd.class.getSimpleName();
    private Context mContext;
    private MediaItem mMediaItem;
    /**
     * Each entry has the form "WIDTHxHEIGHT" and is split on 'x' when clicked.
     */
    private static final CharSequence[] mPreset = {"1920x1080", "1280x720", "720x360", "480x320"};

    @Override
    public void execute(INotification notification) {
        Log.d(TAG, "execute");

        // A wrong body type or a too-short array returns before any dialog is shown.
        try {
            Object[] objects = (Object[]) notification.getBody();
            mContext = (Context) objects[0];
            mMediaItem = (MediaItem) objects[1];
        } catch (Exception e) { // wrong conversion of Context & MediaItem
            Log.e(TAG, "wrong conversion", e);
            return;
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle("Resize from : " + mMediaItem.getWidth() + " x " + mMediaItem.getHeight())
        .setItems(mPreset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onclick : " + which);
                // For example "1280x720" splits into width 1280 and height 720. The source aspect
                // ratio is not kept.
                String[] sizes = String.valueOf(mPreset[which]).split("x");
                int width = Integer.parseInt(sizes[0]);
                int height = Integer.parseInt(sizes[1]);
                // open src file
                Bitmap bm = BitmapFactory.decodeFile(mMediaItem.getFilePath());
                if (bm == null) { // not decodable, e.g. gone or a video
                    return;
                }
                // resize
                bm = Bitmap.createScaledBitmap(bm, width, height, true); // true == filtered
                // save to external path
                FileOutputStream fos = null;
                try {
                    // The output path is the same on every run, so each resize overwrites the
                    // previous result.
                    fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/resized.jpeg");
                    // JPEG quality 100 is the highest setting.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    MediaScannerConnection.scanFile(mContext, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + "/resized.jpeg"}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // called on a binder thread; the toast needs the main one
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContext, "scan complete", Toast.LENGTH_SHORT).show();
                                }
                            });
                         }
                     });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed on success and on every exception path. closeSilently
                    // is given fos even when it is still null.
                    Utils.closeSilently(fos);
                }
            }
        });
        mBuilder.create().show();
    }

}
