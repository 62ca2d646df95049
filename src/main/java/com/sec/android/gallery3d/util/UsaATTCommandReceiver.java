/*
 * Answers two fixed query commands that arrive by broadcast with figures about the images in the
 * shared media store. onReceive reads the command, picks the count or the size query, and passes
 * the resulting number as text to sendResponse, which broadcasts it back under a separate response
 * action. Each query runs a single aggregate over the external images table and closes its cursor
 * in finally, so a failed or empty query still yields 0 and a reply is still sent.
 */
package com.sec.android.gallery3d.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.gallery3d.common.Utils;

public class UsaATTCommandReceiver extends BroadcastReceiver {
    private static final String TAG = UsaATTCommandReceiver.class.getSimpleName();
    private static final String ATT_COMMAND_GET_COUNT = "AT+CDCONT=IM,NR";
    private static final String ATT_COMMAND_GET_SIZE = "AT+CDCONT=IM,SZ";
    private static final String ACTION_ATT_RESPONSE = "android.intent.action.BCS_RESPONSE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Request received");
        // The intent is expected to carry a "command" string extra; the comparisons below
        // upper-case it first, so any letter case of a known command matches.
        String strCommand = intent.getExtras().getString("command");
        Log.d(TAG, "Request command : " + strCommand);

        if(ATT_COMMAND_GET_COUNT.equals(strCommand.toUpperCase())) {
            int count = getCountOfImages(context);
            sendResponse(context, String.valueOf(count));
        } else if(ATT_COMMAND_GET_SIZE.equals(strCommand.toUpperCase())) {
            long size = getSizeOfImages(context);
            sendResponse(context, String.valueOf(size));
        } else {
            // An unrecognised command is only logged, and no response broadcast is sent for it.
            Log.d(TAG, "wrong ATT command and parameter");
        }
    }

    private int getCountOfImages(Context context) {
        Cursor cursor = null;
        int count = 0;
        // An aggregate projection makes the provider return one row whose first column holds the
        // total, so no individual image rows are read.
        String[] projection = new String[] {
                "count(*)"
        };

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);

            if(cursor == null || !cursor.moveToFirst()){
                return 0;
            }

            count = cursor.getInt(0);

        } catch (Exception e) {
            Log.w(TAG, "error occured while getting image count : " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }

        return count;
    }

    // Total size of all images in KB.
    private long getSizeOfImages(Context context){
        Cursor cursor = null;

        long size = 0;
        String[] projection = new String[] { "sum(_size)" };

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);

            if(cursor == null || !cursor.moveToFirst()){
                return 0;
            }

            // Integer division truncates: for example, a byte total of 5,000,000 becomes 4882 KB.
            size = cursor.getLong(0) / 1024;
        } catch (Exception e) {
            Log.w(TAG, "error occured while getting image size : " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return size;
    }

    private void sendResponse(Context context, String response) {
        Log.d(TAG, "sendResponse : " + response);
        context.sendBroadcast(new Intent( ACTION_ATT_RESPONSE )
                                .putExtra( "response", response ));
    }
}
