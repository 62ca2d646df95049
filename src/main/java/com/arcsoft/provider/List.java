/*
 * Base class for the provider list wrappers, holding the Context that subclasses query through and
 * two single-column lookup helpers. Both helpers query the given URI for one column and read only
 * the first row. They close the cursor in a finally block. They return a default (null or 0) when
 * any argument is null or no row exists, and callers cannot tell that default from a stored value.
 */
package com.arcsoft.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sec.android.gallery3d.common.Utils;

abstract public class List {
    /**
     * Raw SQL URIs for each database: RAW_SQL_URI with the database name appended as a path
     * segment.
     */
    public static final Uri RAW_SQL_MAIN_DB = Columns.RAW_SQL_URI.buildUpon().appendPath(Columns.RAW_SQL_MAIN_DB).build();
    public static final Uri RAW_SQL_PERSON_DB = Columns.RAW_SQL_URI.buildUpon().appendPath(Columns.RAW_SQL_PERSON_DB).build();

    /**
     * Set by subclass constructors; FaceList assigns it and uses it for its instance queries.
     */
    protected Context mContext = null;

    public abstract int getCount();
    public abstract int getId(int index);
    public abstract void remove(int index);

    protected static String getString(Uri uri, String column, ContentResolver contentresolver)
    {
        String str = null;
        Cursor cursor = null;
        if(uri != null && column != null && contentresolver != null)
        {
            try
            {
                cursor = contentresolver.query(uri, new String[] {
                    column
                }, null, null, null);
                if(cursor != null && cursor.moveToFirst())
                {
                    str = cursor.getString(0);
                }
            }
            finally
            {
                Utils.closeSilently(cursor);
            }
        }
        return str;
    }

    protected static int getInt(Uri uri, String column, ContentResolver contentresolver)
    {
        int i = 0;
        Cursor cursor = null;
        if(uri != null && column != null && contentresolver != null)
        {
            try
            {
                cursor = contentresolver.query(uri, new String[] {
                    column
                }, null, null, null);
                if(cursor != null && cursor.moveToFirst())
                {
                    i = cursor.getInt(0);
                }
            }
            finally
            {
                Utils.closeSilently(cursor);
            }
        }
        return i;
    }
}
