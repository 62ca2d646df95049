/*
 * Registers MediaProvider for MediaStore.AUTHORITY and answers scan broadcasts by walking the
 * given folder and inserting rows for media files into the external files table. index inserts a
 * row directly. scan inserts only paths that have no row yet, so a second scan of the same folder
 * adds nothing.
 */
package com.android.providers.media;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

/**
 * The host's part for tests and the start command: registers the MediaStore stand-in for the
 * authority "media" and indexes files the way the device's media scanner would, also when the app
 * asks it to scan a folder (the broadcast "android.intent.action.MEDIA_SCAN" on a file: URI), then
 * tells that the scan finished (ACTION_MEDIA_SCANNER_FINISHED on the same URI) as the scanner does.
 */
public final class MediaStoreHost {
    private final Context mContext;

    private MediaStoreHost(Context context) {
        mContext = context;
    }

    public static MediaStoreHost register(Context context) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        final MediaStoreHost host = new MediaStoreHost(context);
        // Only file: URIs match, since the filter names that scheme. The receiver scans before it
        // broadcasts the finished intent, so whoever waits for that intent finds the rows already
        // in place.
        IntentFilter scan = new IntentFilter("android.intent.action.MEDIA_SCAN");
        scan.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                host.scan(new File(intent.getData().getPath()));
                c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
            }
        }, scan);
        return host;
    }

    /** Indexes the media files under the folder that are not indexed yet (hidden folders left out). */
    private void scan(File file) {
        // listFiles gives null for anything that is not a readable directory, so null marks a file
        // to index and an array marks a folder to descend into. Names starting with a dot are
        // skipped, whether they are files or folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getName().startsWith(".")) {
                    scan(child);
                }
            }
            return;
        }
        String name = file.getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/") || mime.startsWith("audio/"))) {
            return;
        }
        // Checking for an existing row with this DATA path keeps repeated scans from adding a
        // second row; try-with-resources closes the cursor.
        try (Cursor c = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?",
                new String[] {file.getPath()}, null)) {
            if (c.getCount() == 0) {
                index(file);
            }
        }
    }

    /** Indexes the file; its row gets what the file gives (name, bucket, size, dates, size). */
    public Uri index(File file) {
        ContentValues values = new ContentValues();
        // Only the path is put into the values, and there is no check for an existing row.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        return mContext.getContentResolver().insert(MediaStore.Files.getContentUri("external"),
                values);
    }

    /** Indexes the file with its date taken set, as the scanner reads it from the file's EXIF. */
    public Uri index(File file, long dateTakenMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTakenMs);
        return mContext.getContentResolver().insert(MediaStore.Files.getContentUri("external"),
                values);
    }
}
