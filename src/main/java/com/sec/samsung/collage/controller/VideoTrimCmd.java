/*
 * Starts an external video trimmer for a file. execute reads an Activity and a file path from the
 * notification body and, when the path is present, sends the file's URI in the uri extra of a TRIM
 * action intent.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class VideoTrimCmd extends SimpleCommand implements ICommand {
    private static final String TRIM_ACTION = "android.intent.action.TRIM";
    private static final String TAG = VideoTrimCmd.class.getSimpleName();
    @Override
    public void execute(INotification note) {
        Object[] params = (Object[]) note.getBody();
        Activity activityReference = (Activity) params[0];
        String filePath = (String) params[1];
        // A null path is only logged at debug level, and nothing is shown to the user.
        if (filePath == null) {
            Log.d(TAG, "filePath is null");
        } else {
            startVideoTrim(activityReference, filePath);
        }
    }
    private void startVideoTrim(Activity activity, String filePath) {
        Uri filUri = Uri.fromFile(new File(filePath));
        Intent videoTrimIntent = new Intent(TRIM_ACTION);
        videoTrimIntent.putExtra("uri", filUri);
        // Any exception from the launch, such as no handler for the action, is logged and
        // swallowed.
        try {
            activity.startActivity(videoTrimIntent);
        } catch (Exception e) {
            Log.e(TAG, "intent trimming : " + e.toString());
        }
    }
}
