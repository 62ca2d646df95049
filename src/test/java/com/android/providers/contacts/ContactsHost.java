/*
 * Backs the contacts authority in tests with one in-memory SQLite table. register installs it
 * through Robolectric, onCreate builds the table, and query, insert, update and delete work on
 * that table under the instance lock. Every write notifies Contacts.CONTENT_URI whatever URI the
 * caller used, so observers of the contact list see each change.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

/**
 * The device's contacts, as the host presents them to the app: the contacts a test puts in
 * (display name and lookup key), looked up by key as the contacts provider does, with a change
 * told to the observers of Contacts.CONTENT_URI. The device has no profile ("Me") contact; the
 * provider status is left to its default, normal.
 */
public class ContactsHost extends ContentProvider {
    private SQLiteDatabase mDb;

    public static void register() {
        Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the contacts last only as long as this
        // provider instance.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.DISPLAY_NAME_ALTERNATIVE + " TEXT, "
                + Contacts.PHOTO_ID + " INTEGER, " + Contacts.PHOTO_THUMBNAIL_URI + " TEXT, "
                + Contacts.LOOKUP_KEY + " TEXT)");
        return true;
    }

    /** The contacts (all, or the one of a lookup key); null for what the device doesn't have. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A lookup URI such as .../contacts/lookup/<key> has exactly three segments (contacts,
        // lookup, key). The key is matched against LOOKUP_KEY and the caller's selection is
        // ignored. The longer lookup form with an id appended has four segments and ends in null.
        if (uri.getPathSegments().size() == 3 && uri.toString().startsWith(Contacts.CONTENT_LOOKUP_URI.toString())) {
            return mDb.query("contacts", projection, Contacts.LOOKUP_KEY + "=?",
                    new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
        }
        // Only the plain contact list URI is answered; a single contact's URI such as
        // .../contacts/5 gets null.
        if (!uri.equals(Contacts.CONTENT_URI)) {
            return null;
        }
        return mDb.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 on failure, so a failed insert still returns a URI ending
        // in -1. The uri argument is not consulted.
        long id = mDb.insert("contacts", null, values);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update("contacts", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete("contacts", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
