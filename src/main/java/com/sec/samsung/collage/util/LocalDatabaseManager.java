/*
 * Keeps a private SQLite database of hidden images, hidden videos and hidden bucket ids, reached
 * through one process-wide instance. The query, insert, delete and update wrappers sit under the
 * higher-level hidden-album methods, and each write tells observers of HIDDEN_ALBUM_URI when it
 * changed at least one row. query returns a cursor already on its first row, or null when nothing
 * matched, so callers read the current row before moving on. Writes open the writable database and
 * close it in finally, while queries leave the database open and hand cursor ownership to the
 * caller.
 */
package com.sec.samsung.collage.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;

import java.io.File;

public class LocalDatabaseManager { // SUPPRESS CHECKSTYLE
    /**
     * Observers registered on this URI are notified after a successful insert or after a delete or
     * update that changes at least one row; the field is static, not final, and shared by every
     * caller.
     */
    public static Uri HIDDEN_ALBUM_URI = Uri.parse("hidden://hidden");
    public static final String DATABASE_NAME = "local.db";
    /**
     * Version handed to the helper; a database created at a lower version is rebuilt by onUpgrade
     * the next time it is opened.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String ID_ENTRY = "_id";
    public static final String MIME_TYPE_ENTRY = "mime_type";
    public static final String DATE_TAKEN_ENTRY = "datetaken";
    public static final String DATA_ENTRY = "_data";
    public static final String BUCKET_ID_ENTRY = "bucket_id";
    public static final String ALBUM_NAME_ENTRY = "album_name";
    public static final String HIDDEN_ALBUM_ENTRY = "hidden_album";
    public static final String SOURCE_DATA_ENTRY = "source_album";
    public static final String FACES_RECT_ENTRY = "faces_rect";

    private static final String TITLE_ENTRY = "title";
    private static final String LATITUDE_ENTRY = "latitude";
    private static final String LONGITUDE_ENTRY = "longitude";
    private static final String DATE_ADDED_ENTRY = "date_added";
    private static final String DATE_MODIFIED_ENTRY = "date_modified";
    private static final String SIZE_ENTRY = "_size";
    private static final String ORIENTATION_ENTRY = "orientation";
    private static final String GROUP_ID_ENTRY = "group_id";
    private static final String SPHERICAL_MOSAIC_ENTRY = "spherical_mosaic";
    private static final String DURATION_ENTRY = "duration";

    private static final String WIDTH_ENTRY  = "width";
    private static final String HEIGHT_ENTRY = "height";
    private static final String RESOLUTION_ENTRY = "resolution";

    public static final String IMAGES_HIDDEN_ALBUM_TABLE = "images_hidden_album";
    /**
     * Images table: _data is UNIQUE, so a second insert with the same file path fails and insert
     * returns -1 instead of adding a row.
     */
    public static final String IMAGES_HIDDEN_ALBUM_TABLE_CREATE =
            "CREATE TABLE " + IMAGES_HIDDEN_ALBUM_TABLE + " ("
                    + ID_ENTRY + " INTEGER, "
                    + TITLE_ENTRY + " TEXT, "
                    + MIME_TYPE_ENTRY + " TEXT, "
                    + LATITUDE_ENTRY + " REAL, "
                    + LONGITUDE_ENTRY + " REAL, "
                    + DATE_TAKEN_ENTRY + " INTEGER, "
                    + DATE_ADDED_ENTRY + " INTEGER, "
                    + DATE_MODIFIED_ENTRY + " INTEGER, "
                    + DATA_ENTRY + " TEXT UNIQUE, "
                    + ORIENTATION_ENTRY + " INTEGER, "
                    + BUCKET_ID_ENTRY + " INTEGER, "
                    + SIZE_ENTRY + " INTEGER, "
                    + WIDTH_ENTRY + " INTEGER, "
                    + HEIGHT_ENTRY + " INTEGER, "
                    + GROUP_ID_ENTRY + " INTEGER, "
                    + SPHERICAL_MOSAIC_ENTRY + " INTEGER, "
                    + ALBUM_NAME_ENTRY + " TEXT, "
                    + HIDDEN_ALBUM_ENTRY + " TEXT, "
                    + SOURCE_DATA_ENTRY + " TEXT, "
                    + FACES_RECT_ENTRY + " BLOB );";

    public static final String VIDEO_HIDDEN_ALBUM_TABLE = "video_hidden_album";
    /**
     * Videos table: it has duration and resolution where the images table has orientation, width,
     * height, group, spherical_mosaic and face columns, and _data is UNIQUE here too.
     */
    public static final String VIDEO_HIDDEN_ALBUM_TABLE_CREATE =
            "CREATE TABLE " + VIDEO_HIDDEN_ALBUM_TABLE + " ("
                    + ID_ENTRY + " INTEGER, "
                    + TITLE_ENTRY + " TEXT, "
                    + MIME_TYPE_ENTRY + " TEXT, "
                    + LATITUDE_ENTRY + " REAL, "
                    + LONGITUDE_ENTRY + " REAL, "
                    + DATE_TAKEN_ENTRY + " INTEGER, "
                    + DATE_ADDED_ENTRY + " INTEGER, "
                    + DATE_MODIFIED_ENTRY + " INTEGER, "
                    + DATA_ENTRY + " TEXT UNIQUE, "
                    + DURATION_ENTRY + " INTEGER, "
                    + BUCKET_ID_ENTRY + " INTEGER, "
                    + SIZE_ENTRY + " INTEGER, "
                    + ALBUM_NAME_ENTRY + " TEXT, "
                    + HIDDEN_ALBUM_ENTRY + " TEXT, "
                    + SOURCE_DATA_ENTRY + " TEXT, "
                    + RESOLUTION_ENTRY + " TEXT);";

    public static final String HIDDEN_ALBUM_INFO_TABLE = "hidden_album_info";
    /**
     * Holds one row per hidden bucket; the UNIQUE bucket_id makes a repeated addHiddenAlbumInfo
     * for the same id fail.
     */
    public static final String HIDDEN_ALBUM_INFO_TABLE_CREATE =
            "CREATE TABLE " + HIDDEN_ALBUM_INFO_TABLE + " ("
                    + BUCKET_ID_ENTRY + " INTEGER UNIQUE);";

    private static final String TAG = "LocalDatabaseManager";


    /**
     * Built once by getInstance and kept for the life of the process; the first caller's
     * application context is the one used from then on.
     */
    private static LocalDatabaseManager sInstance;
    private final LocalDatabaseHelper mDatabaseOpenHelper;
    private final ContentResolver mResolver;
    private final Context mContext;

    private LocalDatabaseManager(GalleryApp application) {
        mContext = application.getAndroidContext();
        mResolver = mContext.getContentResolver();

        mDatabaseOpenHelper = new LocalDatabaseHelper(mContext);
    }

    /**
     * Synchronized so two threads calling at once cannot build two helpers over the same database
     * file.
     */
    public static synchronized LocalDatabaseManager getInstance(GalleryApp application) {

        if (sInstance == null) {
            sInstance = new LocalDatabaseManager(application);
        }
        return sInstance;
    }

    /**
     * Removes rows whose file no longer exists on disk and returns true when at least one such row
     * was found. The missing ids are joined into one WHERE such as _id=5 OR _id=9, and a single
     * delete removes them. On an empty table query returns null, the first getInt throws, and the
     * catch leaves the result false.
     */
    public boolean updateHiddenAlbums(String tableName) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String sortOrder = DATE_TAKEN_ENTRY
                    + " DESC, " + ID_ENTRY + " DESC";
            cursor = query(tableName, new String[] {ID_ENTRY, DATA_ENTRY },
                         null, null, sortOrder);
            StringBuilder queryWhere = new StringBuilder();
            // A do/while is used because query has already moved the cursor onto the first row.
            do {
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                File file = new File(path);
                if (!file.exists()) {
                    if (queryWhere.length() > 0) {
                        queryWhere.append(" OR ");
                    }
                    queryWhere.append(ID_ENTRY).append("=").append(id);
                    result = true;
                }
            } while (cursor.moveToNext());

            if (queryWhere.length() > 0) {
                delete(tableName, queryWhere.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example when the _data path is
     * already present in tableName.
     */
    public long addHiddenItem(String tableName, ContentValues values) {
        return insert(tableName, null, values);
    }

    /**
     * True only when a new row was added; a bucket id that is already stored breaks the UNIQUE
     * constraint and gives false.
     */
    public boolean addHiddenAlbumInfo(int bucketId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BUCKET_ID_ENTRY, bucketId);
        return insert(HIDDEN_ALBUM_INFO_TABLE, null, contentValues) > 0;
    }

    /**
     * True when at least one row matched; no match gives 0 and a caught error gives -1, and both
     * become false.
     */
    public boolean deleteHiddenAlbumInfo(int bucketId) {
        String where = BUCKET_ID_ENTRY + " = " + bucketId;
        return delete(HIDDEN_ALBUM_INFO_TABLE, where, null) > 0;
    }

    /**
     * Deletes from storage each file listed for the bucket, then removes all of the bucket's rows
     * with one delete. The file.delete results are not checked, so the rows go even if some files
     * stay. With no matching rows query returns null, and the catch ends the method before any
     * delete.
     */
    public void deleteHiddenAlbumItems(String tableName, int bucketId) {
        String[] columns = { DATA_ENTRY };
        String where = BUCKET_ID_ENTRY + " = " + bucketId;
        Cursor cursor = null;
        try {
            cursor = query(tableName, columns, where, null, null);
            do {
                String path = cursor.getString(0);
                File file = new File(path);
                file.delete();
            } while (cursor.moveToNext());
            delete(tableName, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Checks images first and queries videos only when no image row matched. A bucketId of 0 drops
     * the filter and asks whether any hidden item exists at all, and any exception counts as
     * empty.
     */
    public boolean isEmptyHiddenAlbum(int bucketId) {
        boolean isEmpty = false;
        Cursor cursor = null;
        try {
            String where = null;
            String[] projection = { ID_ENTRY };
            if (bucketId != 0) {
                where = BUCKET_ID_ENTRY + "=" + bucketId;
            }
            cursor = query(IMAGES_HIDDEN_ALBUM_TABLE,
                    projection, where, null, null);
            // query gives null when nothing matches, and that is what sends control on to the
            // video table.
            if (cursor == null || cursor.getCount() <= 0) {
                cursor = query(VIDEO_HIDDEN_ALBUM_TABLE,
                        projection, where, null, null);
                if (cursor == null || cursor.getCount() <= 0) {
                    isEmpty = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isEmpty = true;
        } finally {
            Utils.closeSilently(cursor);
        }

        return isEmpty;
    }

    /**
     * Same as the next overload with no GROUP BY.
     */
    public Cursor query(String tableName, String[] projection, String selection,
                 String[] selectionArgs, String sortOrder) {
        return query(tableName, projection, selection,
                  selectionArgs, sortOrder, null);
    }

    /**
     * Returns a cursor already moved to its first row, or null when there are no rows or the query
     * throws. The caller owns a non-null cursor and must close it; the readable database is not
     * closed here.
     */
    public Cursor query(String tableName, String[] projection, String selection,
                 String[] selectionArgs, String sortOrder, String groupBy) {
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);
        try {
            SQLiteDatabase database = mDatabaseOpenHelper.getReadableDatabase();
            cursor = qb.query(database, projection, selection,
                    selectionArgs, groupBy, null, sortOrder);
            if (cursor == null) {
                cursor = null;
            } else if (!cursor.moveToFirst()) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            Utils.closeSilently(cursor);
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Opens the writable database for this one insert and closes it in finally, so every write
     * call opens the database again. Returns -1 on failure, either from SQLiteDatabase.insert
     * itself or after a caught exception.
     */
    public long insert(String tableName, String nullColumnHack, ContentValues values) {
        SQLiteDatabase database = null;
        long rowId = -1;
        try {
            database = mDatabaseOpenHelper.getWritableDatabase();
            rowId = database.insert(tableName, nullColumnHack, values);
            // Observers are notified only when a row was actually written.
            if (rowId >= 0) {
                mResolver.notifyChange(HIDDEN_ALBUM_URI, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return rowId;
    }

    /**
     * Returns the number of rows removed, 0 when nothing matched and -1 after a caught exception;
     * only a positive count triggers a change notification.
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = null;
        int deleted = -1;
        try {
            database = mDatabaseOpenHelper.getWritableDatabase();
            deleted = database.delete(tableName, whereClause, whereArgs);
            if (deleted > 0) {
                mResolver.notifyChange(HIDDEN_ALBUM_URI, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return deleted;
    }

    /**
     * Uses the same open, write, notify and close pattern as delete, returning the updated row
     * count or -1 after an exception.
     */
    public int update(String tableName, ContentValues values,
               String whereClause, String[] whereArgs) {
        SQLiteDatabase database = null;
        int updated = -1;
        try {
            database = mDatabaseOpenHelper.getWritableDatabase();
            updated = database.update(tableName, values, whereClause, whereArgs);
            if (updated > 0) {
                mResolver.notifyChange(HIDDEN_ALBUM_URI, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return updated;
    }

    /**
     * Creates the three hidden-album tables the first time the database file is opened.
     */
    private static class LocalDatabaseHelper extends SQLiteOpenHelper {
        private SQLiteDatabase mDatabase;

        LocalDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mDatabase = db;
            mDatabase.execSQL(IMAGES_HIDDEN_ALBUM_TABLE_CREATE);
            mDatabase.execSQL(VIDEO_HIDDEN_ALBUM_TABLE_CREATE);
            mDatabase.execSQL(HIDDEN_ALBUM_INFO_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + IMAGES_HIDDEN_ALBUM_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + VIDEO_HIDDEN_ALBUM_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + HIDDEN_ALBUM_INFO_TABLE);
            onCreate(db);
        }
    }
}
