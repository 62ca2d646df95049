/*
 * Stand-in for com.sec.chaton.clientapi.MessageAPI of the ChatON messenger's client library. A
 * multimedia message is handed to the ChatON app as a send intent carrying the content and the
 * receivers; without the app nothing is sent.
 */
package com.sec.chaton.clientapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Sends messages through the ChatON app. */
public class MessageAPI {
    private static final String CHATON_PACKAGE = "com.sec.chaton";
    /** Extra of the send intent with the ChatON addresses of the receivers. */
    private static final String EXTRA_RECEIVERS = "receivers";

    /** Returns whether the message was handed to the ChatON app. */
    public static boolean sendMultiMediaMessage(Context context, String[] receivers, Uri content,
            ChatONAPI.MimeType mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(CHATON_PACKAGE)
                .setType(mimeType.toMimeType())
                .putExtra(Intent.EXTRA_STREAM, content)
                .putExtra(EXTRA_RECEIVERS, receivers)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
