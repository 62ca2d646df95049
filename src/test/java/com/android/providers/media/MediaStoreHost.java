package com.android.providers.media;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The host's part for tests and the start command: registers the MediaStore stand-in for the
 * authority "media" and indexes files the way the device's media scanner would.
 */
public final class MediaStoreHost {
    private final Context mContext;

    private MediaStoreHost(Context context) {
        mContext = context;
    }

    public static MediaStoreHost register(Context context) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        return new MediaStoreHost(context);
    }

    /** Indexes the file; its row gets what the file gives (name, bucket, size, dates, size). */
    public Uri index(File file) {
        ContentValues values = new ContentValues();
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
