/*
 * Routes media reads, updates and deletes either to a ContentResolver or, once setMockDbInstance
 * has stored a non-null SQLiteDatabase, straight to that database. The static UriMatcher
 * recognizes media image, video and file URIs, with or without a trailing numeric id. query uses
 * it to pick the table and to turn an id URI into an _id filter. update and delete always write
 * the files table and then notify observers of the given URI. The database reference is static, so
 * the choice holds for every caller until it is set back to null.
 */
package com.sec.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContentResolverDelegate {
    private static SQLiteDatabase mMockMediaDB;
    private static final UriMatcher sUriMatcher;

    private static final int IMAGES_MEDIA = 1;
    private static final int IMAGES_MEDIA_ID = 2;
    private static final int VIDEO_MEDIA = 200;
    private static final int VIDEO_MEDIA_ID = 201;
    private static final int FILES = 700;
    private static final int FILES_ID = 701;
    
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("media", "*/images/media", IMAGES_MEDIA);
        sUriMatcher.addURI("media", "*/images/media/#", IMAGES_MEDIA_ID);
        sUriMatcher.addURI("media", "*/video/media", VIDEO_MEDIA);
        sUriMatcher.addURI("media", "*/video/media/#", VIDEO_MEDIA_ID);
        sUriMatcher.addURI("media", "*/file", FILES);
        sUriMatcher.addURI("media", "*/file/#", FILES_ID);
    }

    /**
     * Passing null restores the ContentResolver path for all later calls.
     */
    public static void setMockDbInstance(SQLiteDatabase mockMediaDB) {
        mMockMediaDB = mockMediaDB;
    }

    public static int update(ContentResolver contentResolver, Uri url, ContentValues values,
            String where, String[] selectionArgs) {
        if (mMockMediaDB == null) {
            return contentResolver.update(url, values, where, selectionArgs);
        } else {
            // Whatever the URI, the change goes to the files table; notifyChange then tells
            // observers registered on url that its data changed.
            int count = mMockMediaDB.update("files", values, where, selectionArgs);
            contentResolver.notifyChange(url, null);
            return count;
        }
    }

    public static Cursor query(ContentResolver contentResolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (mMockMediaDB == null) {
            return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } else {
            switch (sUriMatcher.match(uri)) {
                case FILES_ID:
                selection ="_id=?";
                selectionArgs = new String[]{uri.getPathSegments().get(2)};
                break;
                case IMAGES_MEDIA_ID:
                selection ="_id=?";
                selectionArgs = new String[]{uri.getPathSegments().get(3)};
                case VIDEO_MEDIA_ID:
                selection ="_id=?";
                selectionArgs = new String[]{uri.getPathSegments().get(3)};
                default:
                break;
            }
            // The table comes from getTableName, which gives null for a URI the matcher does not
            // recognize.
            Cursor cursor = mMockMediaDB.query(getTableName(uri), projection,
            selection == null ? null : "("+selection+")", selectionArgs,
                    null, null, sortOrder);
            return cursor;
        }
    }

    public static int delete(ContentResolver contentResolver,
            Uri url, String where, String[] selectionArgs) {
        if (mMockMediaDB == null) {
            return contentResolver.delete(url, where, selectionArgs);
        } else {
            int count = mMockMediaDB.delete("files", where, selectionArgs);
            contentResolver.notifyChange(url, null);
            return count;
        }

    }

    private static String getTableName(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case IMAGES_MEDIA :
            case IMAGES_MEDIA_ID:
            return "images";
            case VIDEO_MEDIA:
            case VIDEO_MEDIA_ID:
            return "video";
            case FILES:
            case FILES_ID:
            return "files";
        }
        return null;
    }
}
