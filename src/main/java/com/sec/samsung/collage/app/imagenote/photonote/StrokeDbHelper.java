/*
 * Stores handwriting recognition results for media items in a single-table SQLite database and
 * searches them by word. Callers reach one process-wide instance through getInstance. The insert,
 * update, delete and selectMediaId methods each open the database, run one statement under the
 * instance lock and then close it. The select method leaves its cursor open for the caller. Rows
 * are keyed by a unique media_id, so callers test an id with selectMediaId before choosing between
 * update and insert.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.provider.SearchParser;

public class StrokeDbHelper extends SQLiteOpenHelper {
    private String TAG = StrokeDbHelper.class.getSimpleName();

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "StrokeDb.db";

    public static final String TABLE_NAME = "stroke";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MEDIA_ID = "media_id";
    public static final String COLUMN_WORD = "word";
    public static final String COLUMN_REGION = "region";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_TYPE = "type";

    /**
     * These are column type fragments spliced into the CREATE TABLE text, and SQLite assigns the
     * id column itself.
     */
    protected final String _PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
    protected final String _INTEGER_TYPE = "INTEGER";
    protected final String _VARCHAR_TYPE = "VARCHAR(50)";

    /**
     * Each operation reopens the database through getInstance(mContext), which yields the first
     * helper ever created whatever this context is.
     */
    private Context mContext;

    public StrokeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row, since upgradeTable drops the table before
        // creating it again.
        upgradeTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
        // Because media_id is UNIQUE, a second insert for the same media item fails. VARCHAR(50)
        // is only a declared type, and SQLite does not cut longer text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " "
                    + "(" + COLUMN_ID + " " + _PRIMARY_KEY + ","
                    + COLUMN_MEDIA_ID + " " + _INTEGER_TYPE + " UNIQUE, "
                    + COLUMN_WORD + " " + _VARCHAR_TYPE +","
                    + COLUMN_REGION + " " + _VARCHAR_TYPE +","
                    + COLUMN_PHOTO + " " + _VARCHAR_TYPE +","
                    + COLUMN_TYPE + " " + _INTEGER_TYPE
                    + ");");
        } catch (SQLiteException ex) {
            Log.e(TAG, "Error executing SQL(StrokeDb.db)");
            return ;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void upgradeTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(db);
    }

    private static StrokeDbHelper sInstance;

    /**
     * Builds one helper lazily; the synchronized static method keeps two threads from both
     * creating it. The context from the first call is the one retained, and later contexts are
     * ignored.
     */
    public synchronized static StrokeDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StrokeDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        return sInstance;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails (for example on a duplicate
     * media_id) or when a SQLiteException is caught.
     */
    public long insert(ContentValues values) {
        long result = -1;
        // The lock is on this instance, and callers obtain it through getInstance, so operations
        // on the shared helper run one at a time. This matters because each one closes the
        // database when it finishes.
        synchronized (this) {
            SQLiteDatabase writableDb = null;
            try {
                writableDb = getInstance(mContext).getWritableDatabase();
                result = writableDb.insert(TABLE_NAME, null, values);
                Log.d(TAG,"" + values.toString());
                
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (writableDb != null) {
                    try {
                        // The next operation reopens the database through getWritableDatabase.
                        // Exceptions from close are swallowed so the result already computed is
                        // still returned.
                        writableDb.close();
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }
    }

    /**
     * The row count from SQLiteDatabase.update is zero or more, so the result is false only when a
     * SQLiteException was caught, and true even when no row matched.
     */
    public boolean update(ContentValues values, int mediaId) {
        long insert = -1;
        synchronized (this) {
            SQLiteDatabase writableDb = null;
            try {
                writableDb = getInstance(mContext).getWritableDatabase();
                String whereClause = COLUMN_MEDIA_ID + "=?";
                String[] whereArgs = {String.valueOf(mediaId)};
                insert = writableDb.update(TABLE_NAME, values, whereClause, whereArgs);
                Log.d(TAG,"" + values.toString());
                
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (writableDb != null) {
                    try {
                        writableDb.close();
                    } catch (Exception e) {
                    }
                }
            }
            return insert != -1;
        }
    }

    /**
     * As with update, the result is false only after a caught SQLiteException, and deleting an
     * absent id still returns true.
     */
    public boolean delete(int mediaId) {
        long insert = -1;
        synchronized (this) {
            SQLiteDatabase writableDb = null;
            try {
                writableDb = getInstance(mContext).getWritableDatabase();
                String whereClause = COLUMN_MEDIA_ID + "=?";
                String[] whereArgs = {String.valueOf(mediaId)};
                insert = writableDb.delete(TABLE_NAME, whereClause, whereArgs);
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (writableDb != null) {
                    try {
                        writableDb.close();
                    } catch (Exception e) {
                    }
                }
            }
            return insert != -1;
        }
    }

    /**
     * Returns mediaId itself when a row with that media_id exists, otherwise -1, and callers treat
     * a result > -1 as existence. The loop keeps the last row read, but the UNIQUE constraint
     * allows at most one.
     */
    public int selectMediaId(int mediaId) {
        int Id = -1;
        Cursor c = null;
        synchronized (this) {
            SQLiteDatabase writableDb = null;
            try {
                writableDb = getInstance(mContext).getReadableDatabase();
                String[] columns = { COLUMN_MEDIA_ID };
                String whereClause = COLUMN_MEDIA_ID + "=?";
                String[] whereArgs = { Long.toString(mediaId) };
                String groupBy = null;
                String having = null;
                String order = null;

                c = writableDb.query(TABLE_NAME, columns, whereClause, whereArgs, groupBy,
                        having, order);
                while (c.moveToNext()) {
                    Id = c.getInt(0);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                Utils.closeSilently(c);
                if (writableDb != null) {
                    try {
                        writableDb.close();
                    } catch (Exception e) {
                    }
                }
            }
            return Id;
        }
    }

    /**
     * The returned cursor stays open and the caller must close it. Its rows are read before this
     * returns, so another call closing the database does not take them away. Returns null when
     * there is neither a key nor a search filter, or when the query throws.
     */
    public Cursor select(SearchParser sp) {
        Cursor c = null;
        String key = getKeyForStroke(sp);
        Cursor result = null;
        synchronized (this) {
            SQLiteDatabase readableDb = null;
            try {
                readableDb = getInstance(mContext).getReadableDatabase();
                String[] columns = { COLUMN_MEDIA_ID, COLUMN_WORD, COLUMN_REGION,COLUMN_PHOTO,COLUMN_TYPE };
                String groupBy = null;
                String having = null;
                String order = null;
                // With no key text, a search filter alone selects every row, because media_id LIKE
                // '%%' matches any non-null media_id. With no filter either, null is returned
                // before any query runs.
                if(key == null){
                    if(sp.getSearchFilter() == null)
                        return result;
                    String filter =  "media_id LIKE '%%'";
                    result = readableDb.query(TABLE_NAME, columns, filter, null, groupBy, having, order);
                } else {
                    // The key is already a complete WHERE clause built by getKeyForStroke, so no
                    // arguments are bound.
                    result = readableDb.query(TABLE_NAME, columns, key, null, groupBy, having, order);
                }
                // Reads the rows into the cursor's window now, so the next call closing the
                // database leaves them readable.
                result.getCount();
                return result;
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    /**
     * Builds a WHERE clause that requires every space-separated word of the lower-cased key to
     * appear inside the word column. For "Red Car" the result is word LIKE '%red%' AND word LIKE
     * '%car%'. Returns null when the parser has no key. An empty key or doubled spaces yield a
     * term word LIKE '%%', which matches any non-null word.
     */
    private String getKeyForStroke(SearchParser sp) {
        String full_name = sp.getKeyString();
        String query = null;

        if (full_name == null)
            return null;

        String temp = full_name.toLowerCase();
        String[] names = temp.split(" ");
        query = "";
        for (int i = 0; i < names.length; i++) {
            // escape quotes so the search term stays inside the SQL literal
            String name = names[i].replace("'", "''");
            if (!"".equals(query)) {
                query = query + " AND ";
            }
            query = query + COLUMN_WORD + " LIKE '%" + name + "%'";
        }

        return query;
    }
}
