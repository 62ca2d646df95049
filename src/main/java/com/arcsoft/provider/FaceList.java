/*
 * Reads and updates face rows in the media provider through FACES_URI. A FaceList is created only
 * through the static open, which loads the matching rows once into an in-memory list of FaceItem
 * snapshots. The index getters then read that list and return fixed fallbacks for out-of-range
 * indexes, and the static close clears it. The other static methods act directly on one face row
 * by id, appending the id with ContentUris, and the static getters go through List.getInt. Face
 * data values name files under the .face directory on external storage, and removeFaceByFileId
 * deletes those files together with the rows.
 */
package com.arcsoft.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.secutil.Log;

import com.arcsoft.provider.Columns.FaceColumns;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;

import java.io.File;
import java.util.ArrayList;

public class FaceList extends List {
    /**
     * Snapshot of one face row; its defaults equal the values the index getters return when no
     * item exists at an index.
     */
    public static class FaceItem 
    {
        public int mId = 0;
        public int mFileId = 0;
        public int mPersonId = 1;
        public int mRecommendedId = 1;
        public int mFaceData = -1;
    }
    
    /**
     * Filled by open(int,int) and emptied by close(); no other method adds or removes items.
     */
    private ArrayList<FaceItem> mList = new ArrayList<FaceItem>();
    
    private static String mFaceDir = null;
    /**
     * Resolved once at class load from external storage, without a trailing slash; every path
     * built from it adds one.
     */
    static
    {
        mFaceDir = Environment.getExternalStorageDirectory().toString() + "/.face";
    }
    
    /**
     * Private, so instances come only from the static open, which rejects a null context.
     */
    private FaceList(Context context)
    {
        mContext = context;
    }
    
    /**
     * Builds a selection from whichever ids are nonzero, queries FACES_URI ordered by person_id,
     * and appends one FaceItem per row. With both ids zero the selection stays null and every face
     * row is loaded.
     */
    private void open(int personId, int fileId)
    {
        ContentResolver resolver = mContext.getContentResolver();

        final String[] PROJECTION_FACES = {
            FaceColumns._ID,
            FaceColumns.IMAGE_ID,
            FaceColumns.PERSON_ID,
            FaceColumns.RECOMMANDED_ID,
            FaceColumns.FACE_DATA
        };

        String selection = null;
        String[] selectionArgs = null;
        // When both ids are given, the query matches recommended_id and image_id together, so it
        // filters on recommended_id, not person_id.
        if (personId != 0 && fileId != 0) {
            StringBuilder where = new StringBuilder();
            where.append(FaceColumns.RECOMMANDED_ID).append("=? and ");
            where.append(FaceColumns.IMAGE_ID).append("=?");
            selection = where.toString();
            selectionArgs = new String[] {
                    String.valueOf(personId), String.valueOf(fileId)
            };
        } else {
            if (personId != 0) {
                StringBuilder where = new StringBuilder();
                // ids from 1000000 upwards stand for an auto group of unknown faces
                if(personId >= 1000000)
                {
                    where.append(FaceColumns.GROUP_ID).append("=? and ");
                    where.append(FaceColumns.RECOMMANDED_ID).append("=1");
                    // The offset is removed before binding, so personId 1000005 queries group_id 5
                    // among faces whose recommended id is 1.
                    selectionArgs = new String[] {String.valueOf(personId-1000000)};
                }
                else
                {
                    where.append(FaceColumns.RECOMMANDED_ID).append("=?");
                    selectionArgs = new String[] {String.valueOf(personId)};
                }
                selection = where.toString();
            }
            // Reached here only with personId zero, so it cannot overwrite the person selection
            // built above.
            if (fileId != 0) {
                StringBuilder where = new StringBuilder();
                where.append(FaceColumns.IMAGE_ID).append("=?");
                selection = where.toString();
                selectionArgs = new String[] {
                    String.valueOf(fileId)
                };
            }
        }

        Cursor c = null;
        try {
            c = resolver.query(Columns.FACES_URI, PROJECTION_FACES, selection, selectionArgs, FaceColumns.PERSON_ID);
            // No cursor or no rows leaves the list empty; the finally block still closes any
            // cursor.
            if (c == null || !c.moveToFirst()) {
                return;
            }
            do {
                FaceItem item = new FaceItem();
                // Column indexes follow the order of PROJECTION_FACES, so changing the projection
                // means changing these reads too.
                item.mId            = c.getInt(0);
                item.mFileId   = c.getInt(1);
                item.mPersonId   = c.getInt(2);
                item.mRecommendedId   = c.getInt(3);
                item.mFaceData   = c.getInt(4);
                mList.add(item);
            } while (c.moveToNext());
        } finally {
            Utils.closeSilently(c);
        }
    }
        
    /**
     * Clears only the cached items; the cursor was already closed in open.
     */
    private void close()
    {
        mList.clear();
    }

    /**
     * Returns null for a null context. Otherwise the query runs at once, so the list reflects the
     * provider only as of this call.
     */
    public static FaceList open(Context context, int personId, int fileId) {
        if(context == null)
        {
            return null;
        }
        FaceList list = new FaceList(context);
        list.open(personId, fileId);
        return list;
    }

    public static void close(FaceList list)
    {
        if(list != null)
        {
            list.close();
        }
    }

    /**
     * Indexes at or past the end give null, but a negative index reaches ArrayList.get and throws.
     */
    public FaceItem getFaceItem(int index)
    {
        if (index < mList.size()) {
            return mList.get(index);
        }
        return null;
    }
    
    @Override
    public int getCount()
    {
        return mList.size();
    }


    @Override
    public int getId(int index)
    {
        FaceItem item = getFaceItem(index);
        if(item != null)
        {
            return item.mId;
        }
        else
        {
            return 0;
        }
    }
    
    @Override
    public void remove(int index)
    {
    }

    /**
     * Falls back to 1 for an out-of-range index, the same value setFaceUnknown writes.
     */
    public int getRecommendedId(int index) {
        FaceItem item = getFaceItem(index);
        if(item != null)
        {
            return item.mRecommendedId;
        }
        else
        {
            return 1;
        }
    }

    public int getPersonId(int index) {
        FaceItem item = getFaceItem(index);
        if(item != null)
        {
            return item.mPersonId;
        }
        else
        {
            return 1;
        }
    }

    public int getFileId(int index) {
        FaceItem item = getFaceItem(index);
        if(item != null)
        {
            return item.mFileId;
        }
        else
        {
            return 0;
        }
    }

    public int getFaceData(int index) {
        FaceItem item = getFaceItem(index);
        if(item != null)
        {
            return item.mFaceData;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Reads the four position columns of one face by id; returns null for a null context or a
     * missing row.
     */
    public static Rect getFaceRect(Context context, int id) {
        if(context == null)
        {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, id);
        Rect rect = null;
        Cursor c = null;
        try {
            c = resolver.query( uri, new String[] {
                FaceColumns.POS_LEFT, FaceColumns.POS_TOP, FaceColumns.POS_RIGHT, FaceColumns.POS_BOTTOM},
                null, null, null);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            rect = new Rect();
            rect.left = c.getInt(0);
            rect.top = c.getInt(1);
            rect.right = c.getInt(2);
            rect.bottom = c.getInt(3);
        } finally {
            Utils.closeSilently(c);
        }
        return rect;
    }

    /**
     * Writes the same id to both person_id and recommended_id, whereas setPersonId below changes
     * person_id only.
     */
    public static void setPerson(Context context, int faceId, int personId) {
        if(context == null)
        {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        ContentValues values = new ContentValues();
        values.put(FaceColumns.PERSON_ID, personId);
        values.put(FaceColumns.RECOMMANDED_ID, personId);
        resolver.update(uri, values, null, null);
    }

    public static void setPersonId(Context context, int faceId, int personId) {
        if(context == null)
        {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        ContentValues values = new ContentValues();
        values.put(FaceColumns.PERSON_ID, personId);
        resolver.update(uri, values, null, null);
    }
    
    public static void remove(Context context, int faceId) {
        if(context == null)
        {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        resolver.delete(uri, null, null);
    }
    
    /**
     * A null context gives 1, but a missing row gives 0, because List.getInt defaults to 0.
     */
    public static int getRecommendedId(Context context, int faceId) {
        if(context == null)
        {
            return 1;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        return List.getInt(uri, FaceColumns.RECOMMANDED_ID, resolver);
    }
    
    public static int getPersonId(Context context, int faceId) {
        if(context == null)
        {
            return 1;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        return List.getInt(uri, FaceColumns.PERSON_ID, resolver);
    }
    
    /**
     * A null context gives -1, but a missing row gives 0 from List.getInt, not -1.
     */
    public static int getFaceData(Context context, int faceId) {
        if(context == null)
        {
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        return List.getInt(uri, FaceColumns.FACE_DATA, resolver);
    }
    
    
    /**
     * Builds the path from the face data number: for example, face data 42 gives the .face
     * directory plus /42. Only -1 returns null; a missing row yields 0 from getInt and still
     * produces a path.
     */
    public static String getFaceFile(Context context, int faceId) {
        if(mFaceDir == null)
        {
            return null;
        }
        int faceData = getFaceData(context, faceId);
        if(faceData != -1)
        {
            return (mFaceDir + "/" + faceData);
        }
        return null;
    }
    
    public static void removeFaceByFileId(Context context, int fileId)
    {
        if(context == null)
        {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        int[] faceDataList = null;

        // Face data values are read first because the row delete at the end removes them; each
        // value becomes a file name under mFaceDir.
        try {
            c = resolver.query(Columns.FACES_URI, new String[] {
                FaceColumns.FACE_DATA },
                FaceColumns.IMAGE_ID + "=?", new String[] {
                String.valueOf(fileId)
            }, null);
            if (c != null && c.moveToFirst()) {
                faceDataList = new int[c.getCount()];
                int i = 0;
                do {
                    faceDataList[i++] = c.getInt(0);
                } while (c.moveToNext());
            }
        } finally {
            Utils.closeSilently(c);
        }

        if(faceDataList != null)
        {
            for(int i=0;i<faceDataList.length;i++)
            {
                String file = mFaceDir + "/" + faceDataList[i];
                File f = new File(file);
                // Entries that are absent or are not regular files are skipped, delete failures
                // are ignored, and the rows are deleted regardless.
                if(f != null && f.isFile())
                {
                    f.delete();
                }
            }
        }
        resolver.delete(Columns.FACES_URI, FaceColumns.IMAGE_ID + "=?",
                new String[] {
                    String.valueOf(fileId)
                }
        );
    }

    /**
     * Runs a count through the raw SQL URI: the statement is appended as an encoded path to
     * RAW_SQL_MAIN_DB, which is inherited from List. The context must not be null. Returns 0 when
     * there is no cursor or no row, or when the provider throws UnsupportedOperationException.
     */
    public static int getNeedScannedImageCount(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String pathQuery = "select count(_id) from files where media_type=1 and face_count=-1";
        Uri uri = RAW_SQL_MAIN_DB.buildUpon().appendEncodedPath(pathQuery).build();
        Cursor c = null;
        int count = 0;
        try {
            c = resolver.query(uri, null, null, null, null);
            if (c == null || !c.moveToFirst()) {
                return count;
            }
            // The loop keeps the last row's value; count(_id) returns a single row, so that value
            // is the count.
            do {
                count = c.getInt(0);
            } while(c.moveToNext());
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        } finally {
            Utils.closeSilently(c);
        }
        return count;
    }
    
    /**
     * Resets recommended and person id to 1 and group_id to 0; the IgnoreAutoGroup variant below
     * leaves group_id as it is. The context must not be null.
     */
    public static void setFaceUnknown(Context context, int faceId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        ContentValues values = new ContentValues();
        values.put(FaceColumns.RECOMMANDED_ID, 1);
        values.put(FaceColumns.PERSON_ID, 1);
        values.put(FaceColumns.GROUP_ID, 0);
        resolver.update(uri, values, null, null);
    }
    
    public static void setFaceUnknownIgnoreAutoGroup(Context context, int faceId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Columns.FACES_URI, faceId);
        ContentValues values = new ContentValues();
        values.put(FaceColumns.RECOMMANDED_ID, 1);
        values.put(FaceColumns.PERSON_ID, 1);
        // Logs the number of rows updated, which is 0 when no face has that id.
        int cnt = resolver.update(uri, values, null, null);
        Log.d("FaceList", "setFaceUnknown update cnt = " + cnt);
    }
    
    /**
     * Registers an observer on the recommend URI for recommendId first, skipping this when
     * galleryActivity is null. It then queries the same path with personId appended. The cursor is
     * closed unread, so only the request itself has an effect.
     */
    public static void recommendFaces(Context context, GalleryActivity galleryActivity, int recommendId, int personId)
    {
        Uri recommendUri = Uri.parse("content://media/external/recommend_person/" + recommendId);
        if(galleryActivity != null)
        {
            galleryActivity.registerFaceRecommendationObserver(recommendUri ,false);
        }
        recommendUri = Uri.parse("content://media/external/recommend_person/" + recommendId + "/" + personId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(recommendUri, null, null, null, null);
        } finally {
            Utils.closeSilently(cursor);
        }
    }
    
}
