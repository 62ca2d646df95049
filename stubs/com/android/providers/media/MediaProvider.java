/*
 * Stand-in for the device's MediaStore provider (authority "media"), which the host, not the app,
 * serves and which Robolectric lacks. It keeps the rows the app reads and writes in SQLite: the
 * files table (viewed as images, video and audio by media type) with the MediaStore columns the
 * code names and the vendor ones it queries (group_id, spherical_mosaic, face_count), and the face
 * and person tables of com.arcsoft.provider. Like the device's provider it fills the columns a
 * row's file gives (name, title, bucket, size, dates, image size) on insert (an update keeps the
 * columns it does not give, but a new path's name and bucket), deletes the file of a
 * deleted media row, serves a row's file to readers of its URI, and notifies observers of every
 * change. Tests and the start command register
 * it and insert the files they make, as the device's media scanner would.
 * The vendor parts the code reads: raw_sql/<db>/<sql> runs the given statement on these tables
 * (a query answers a select's rows), contextural_tags/<id> is the weather and city of an image's
 * row, and a query of face_scanner runs the face scan: each image not scanned yet (face_count -1) gets the count of its face rows, between the scanner's STARTED and FINISHED
 * broadcasts. The scan finds no faces by itself: face rows are put in as the device's detector
 * would.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final int IMAGES = 1;
    private static final int IMAGES_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;
    private static final int AUDIO = 5;
    private static final int AUDIO_ID = 6;
    private static final int FILES = 7;
    private static final int FILES_ID = 8;
    private static final int FACES = 9;
    private static final int FACES_ID = 10;
    private static final int PERSONS = 11;
    private static final int PERSONS_ID = 12;
    private static final int CONTEXTUAL_ID = 13;
    private static final int FACE_SCANNER = 14;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGES_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/file", FILES);
        MATCHER.addURI("media", "*/file/#", FILES_ID);
        MATCHER.addURI("media", "*/faces", FACES);
        MATCHER.addURI("media", "*/faces/#", FACES_ID);
        MATCHER.addURI("media", "*/persons", PERSONS);
        MATCHER.addURI("media", "*/persons/#", PERSONS_ID);
        MATCHER.addURI("media", "*/contextural_tags/#", CONTEXTUAL_ID);
        MATCHER.addURI("media", "*/face_scanner", FACE_SCANNER);
    }

    /**
     * Any insert, update or query that names a column missing from this table fails with an
     * SQLiteException; the platform's files table has many more columns.
     */
    private static final String FILES_TABLE = "CREATE TABLE files ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, "
            + "title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER, "
            + "width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, datetaken INTEGER, "
            + "date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, "
            + "bucket_display_name TEXT, latitude REAL, longitude REAL, duration INTEGER, "
            + "resolution TEXT, is_favorite INTEGER DEFAULT 0, group_id INTEGER DEFAULT 0, "
            + "spherical_mosaic INTEGER DEFAULT 0, face_count INTEGER DEFAULT -1, "
            + "scan_pri INTEGER DEFAULT 0, weather_ID INTEGER DEFAULT 0, city_ID INTEGER DEFAULT 0)";
    private static final String FACES_TABLE = "CREATE TABLE faces ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, person_id INTEGER DEFAULT 1, "
            + "recommended_id INTEGER DEFAULT 1, group_id INTEGER DEFAULT 0, face_data INTEGER, "
            + "auto_group INTEGER DEFAULT 0, pos_left INTEGER, pos_top INTEGER, pos_right INTEGER, "
            + "pos_bottom INTEGER, similarity INTEGER DEFAULT 0)";
    private static final String PERSONS_TABLE = "CREATE TABLE persons ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, cover TEXT, flag INTEGER DEFAULT 0, "
            + "user_data TEXT)";

    private SQLiteOpenHelper mHelper;

    private static long sLastFileId = 0;

    @Override
    public boolean onCreate() {
        // An in-memory database: the media of one run, as the scanner indexed them.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(FILES_TABLE);
                // The device's media store outlives a run of the app: an id is never given twice.
                db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('files', ?)",
                        new Object[] {sLastFileId});
                db.execSQL(FACES_TABLE);
                db.execSQL(PERSONS_TABLE);
                // Person 1 is the unknown person, whom a face row belongs to until it is named.
                db.execSQL("INSERT INTO persons (_id) VALUES (1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case FACES: case FACES_ID: return "faces";
            case PERSONS: case PERSONS_ID: return "persons";
            case -1: throw new IllegalArgumentException("Unknown URI");
            default: return "files";
        }
    }

    private static int mediaType(int match) {
        switch (match) {
            case IMAGES: case IMAGES_ID: return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case VIDEO: case VIDEO_ID: return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case AUDIO: case AUDIO_ID: return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            default: return -1;
        }
    }

    private static boolean isItem(int match) {
        return match == IMAGES_ID || match == VIDEO_ID || match == AUDIO_ID || match == FILES_ID
                || match == FACES_ID || match == PERSONS_ID || match == CONTEXTUAL_ID;
    }

    /** The selection of the URI (its media type, its row) joined to the caller's. */
    private static String where(Uri uri, int match, String selection, ArrayList<String> args,
            String[] selectionArgs) {
        StringBuilder sb = new StringBuilder();
        int type = mediaType(match);
        if (type >= 0) {
            sb.append("media_type=?");
            args.add(String.valueOf(type));
        }
        if (isItem(match)) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append("_id=?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null && !selection.isEmpty()) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append('(').append(selection).append(')');
            if (selectionArgs != null) {
                for (String a : selectionArgs) args.add(a);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** The statement of a raw_sql/<db>/<sql> URI, or null for any other URI. */
    private static String rawSql(Uri uri) {
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() < 4 || !"raw_sql".equals(segments.get(1))) return null;
        return android.text.TextUtils.join("/", segments.subList(3, segments.size()));
    }

    /** The device's face scan: what its detector found is in the face rows already. */
    private Cursor scanFaces(Uri uri) {
        Uri volume = Uri.parse("content://media/" + uri.getPathSegments().get(0));
        if (uri.getQueryParameter("cancel") != null) {
            getContext().sendBroadcast(new android.content.Intent(
                    "com.android.media.FACE_SCANNER_STOPPED", volume));
            return new android.database.MatrixCursor(new String[] {"_id"});
        }
        getContext().sendBroadcast(new android.content.Intent(
                "com.android.media.FACE_SCANNER_STARTED", volume));
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.execSQL("UPDATE files SET face_count=(SELECT count(*) FROM faces WHERE image_id=files._id)"
                + " WHERE media_type=? AND face_count=-1",
                new Object[] {MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
        notifyChange("files");
        getContext().sendBroadcast(new android.content.Intent(
                "com.android.media.FACE_SCANNER_FINISHED", volume));
        return new android.database.MatrixCursor(new String[] {"_id"});
    }

    /**
     * No caller permission is checked in this stub on any query, insert, update or delete; the
     * platform provider requires storage permission.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String sql = rawSql(uri);
        if (sql != null) {
            if (sql.trim().toLowerCase(Locale.ROOT).startsWith("select")) {
                return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
            }
            update(uri, null, null, null);
            return new android.database.MatrixCursor(new String[] {"_id"});
        }
        int match = MATCHER.match(uri);
        if (match == FACE_SCANNER) return scanFaces(uri);
        ArrayList<String> args = new ArrayList<String>();
        String where = where(uri, match, selection, args, selectionArgs);
        Cursor cursor = mHelper.getReadableDatabase().query(table(match), projection, where,
                args.toArray(new String[0]), null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == IMAGES_ID || match == VIDEO_ID || match == AUDIO_ID || match == FILES_ID) {
            Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        switch (match) {
            case IMAGES: return "vnd.android.cursor.dir/image";
            case VIDEO: return "vnd.android.cursor.dir/video";
            case AUDIO: return "vnd.android.cursor.dir/audio";
            default: return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String table = table(match);
        ContentValues row = new ContentValues(values);
        if ("files".equals(table)) {
            int type = mediaType(match);
            if (type >= 0) row.put("media_type", type);
            fillFromFile(row, true);
        }
        long id = mHelper.getWritableDatabase().insert(table, null, row);
        if ("files".equals(table)) {
            sLastFileId = Math.max(sLastFileId, id);
        }
        if (id < 0) return null;
        notifyChange(table);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String sql = rawSql(uri);
        if (sql != null) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            db.execSQL(sql);
            Cursor changes = db.rawQuery("SELECT changes()", null);
            try {
                int count = changes.moveToFirst() ? changes.getInt(0) : 0;
                if (count > 0) {
                    notifyChange("files");
                    notifyChange("faces");
                }
                return count;
            } finally {
                changes.close();
            }
        }
        int match = MATCHER.match(uri);
        String table = table(match);
        ContentValues row = new ContentValues(values);
        if ("files".equals(table) && row.containsKey("_data")) {
            fillFromFile(row, false);
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = where(uri, match, selection, args, selectionArgs);
        int count = mHelper.getWritableDatabase().update(table, row, where,
                args.toArray(new String[0]));
        if (count > 0) notifyChange(table);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match);
        ArrayList<String> args = new ArrayList<String>();
        String where = where(uri, match, selection, args, selectionArgs);
        String[] whereArgs = args.toArray(new String[0]);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if ("files".equals(table)) {
            Cursor cursor = db.query(table, new String[] {"_data"}, where, whereArgs, null, null,
                    null);
            try {
                while (cursor.moveToNext()) {
                    if (cursor.getString(0) != null) new File(cursor.getString(0)).delete();
                }
            } finally {
                cursor.close();
            }
        }
        int count = db.delete(table, where, whereArgs);
        if (count > 0) notifyChange(table);
        return count;
    }

    /** The columns a file gives, where the values leave them out; on update only its name and bucket. */
    private static void fillFromFile(ContentValues row, boolean insert) {
        String path = row.getAsString("_data");
        if (path == null) return;
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File parent = file.getParentFile();
        row.put("_display_name", name);
        if (insert && !row.containsKey("title")) row.put("title", dot > 0 ? name.substring(0, dot) : name);
        if (parent != null) {
            row.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", parent.getName());
        }
        if (!insert) return;
        if (!row.containsKey("mime_type") && dot > 0) {
            row.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(dot + 1).toLowerCase(Locale.ROOT)));
        }
        String mime = row.getAsString("mime_type");
        if (!row.containsKey("media_type") && mime != null) {
            row.put("media_type", mime.startsWith("image/")
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        }
        if (!file.isFile()) return;
        long modifiedSec = file.lastModified() / 1000;
        if (!row.containsKey("_size")) row.put("_size", file.length());
        if (!row.containsKey("date_modified")) row.put("date_modified", modifiedSec);
        // Without a given value, date_added takes the file's modification time here; the platform
        // provider stamps the time of the insert.
        if (!row.containsKey("date_added")) row.put("date_added", modifiedSec);
        if (!row.containsKey("datetaken")) row.put("datetaken", file.lastModified());
        if (mime != null && mime.startsWith("image/") && !row.containsKey("width")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0) {
                row.put("width", options.outWidth);
                row.put("height", options.outHeight);
            }
        }
    }

    /** One at a time: the face scan's threads change rows beside the main thread. */
    private void notifyChange(String table) {
        synchronized (MediaProvider.class) {
            notifyChangeOf(table);
        }
    }

    private void notifyChangeOf(String table) {
        if ("files".equals(table)) {
            // Always the external volume's files, images and video URIs, whatever volume changed;
            // observers of audio or internal-volume URIs hear nothing, while the platform provider
            // notifies the URI that changed.
            getContext().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        } else {
            getContext().getContentResolver().notifyChange(
                    Uri.parse("content://media/external/" + table), null);
            getContext().getContentResolver().notifyChange(
                    Uri.parse("content://media/internal/" + table), null);
        }
    }
}
