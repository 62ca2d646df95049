/*
 * Builds and maintains an ordered list of person ids from a face-tagging content provider, and
 * supplies static helpers that rename, remove, merge and sync person rows against contact data.
 * The static open methods create an instance and fill mList; getCount and getId then read it, and
 * close empties it. Ids below mUnkownGroupFaceOffset are person rows. Ids at or above it stand for
 * unknown faces: the offset alone for ungrouped faces, and offset plus group_id for each face
 * group. syncAllContacts shares the static mergedData and keys with mergePersons, so it is
 * synchronized to keep concurrent calls from mixing groups.
 */
package com.arcsoft.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sec.android.app.CscFeature;
import com.sec.android.gallery3d.app.CropImage;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.provider.ContactMediaInfo;
import com.sec.android.gallery3d.provider.ContactProvider;
import com.sec.android.gallery3d.util.ArcLog;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PersonList extends List {
    private static final String TAG = "PersonList";

    /**
     * Groups person ids by joined lookup key during syncAllContacts; it is cleared at the start
     * and end of each sync.
     */
    private static final HashMap<String, ArrayList<Integer>> mergedData = new HashMap<String, ArrayList<Integer>>();
    /**
     * Joined lookup keys in first-seen order, so the groups in mergedData are merged in cursor
     * order.
     */
    private static final ArrayList<String> keys = new ArrayList<String>();

    /**
     * Assigned only by the constructor, so a PersonList must have been created before
     * syncAllContacts needs it to resolve lookup keys.
     */
    private static ContactProvider mContactProvider = null;

    /**
     * Person ids in display order, as filled by one of the private open methods.
     */
    private ArrayList<Integer> mList = new ArrayList<Integer>();

    public static final int UNKOWN_PERSON_ID = 1;
    /**
     * Added to a face group_id to form a list id that cannot clash with a person id; the offset
     * alone means faces with group_id 0.
     */
    public static final int mUnkownGroupFaceOffset = 1000000;
    /**
     * When true, the unknown person is replaced by one entry per face group; when false it is kept
     * as the single id 1.
     */
    public static boolean mUnkownGroup = true;

    private PersonList(Context context) {
        mContext = context;
        mContactProvider = new ContactProvider(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void remove(int id) {
    }

    /**
     * Linear scan that unboxes each element for the comparison; a null list counts as not
     * containing the id.
     */
    private boolean isInList(ArrayList<Integer> listHasFacePerson, int id) {
        int count;
        if (listHasFacePerson != null) {
            count = listHasFacePerson.size();
            for (int i = 0; i < count; i++) {
                if (id == listHasFacePerson.get(i)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Fills mList with person ids ordered by name, optionally keeping only persons that appear as
     * a recommended_id in the faces table.
     */
    private void open(boolean bHasFace) {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection;
        Cursor cursor = null;
        int id;
        projection = new String[] {"_id"};
        ArrayList<Integer> listHasFacePerson = new ArrayList<Integer>();
        if (bHasFace) {
            // The distinct query parameter asks the provider for each recommended_id once, which
            // keeps the list scanned by isInList short.
            Uri uri = Columns.FACES_URI.buildUpon().appendQueryParameter("distinct", "true")
                    .build();
            try {
                cursor = cr
                        .query(uri, new String[] {
                            "recommended_id"
                        }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        listHasFacePerson.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        try {
            cursor = cr.query(Columns.PERSONS_URI, projection, null, null, "name");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    id = cursor.getInt(0);
                    if (bHasFace) {
                        if (isInList(listHasFacePerson, id)) {
                            mList.add(id);
                        }
                    } else {
                        mList.add(id);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        // Only the first entry is checked, so the unknown person is replaced only when it sorts
        // first by name.
        if (!mList.isEmpty() && (mList.get(0).intValue() == UNKOWN_PERSON_ID)) {
            mList.remove(0);
            boolean bUngroup = false;
            if (mUnkownGroup) {
                // Reads the face groups of the unknown person in ascending group_id order through
                // the raw SQL path of the main database.
                String sql = "select distinct(group_id) from faces where recommended_id=1 order by group_id ";
                Uri uri1 = RAW_SQL_MAIN_DB.buildUpon().appendEncodedPath(sql).build();
                try {
                    cursor = cr.query(uri1, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            id = cursor.getInt(0);
                            // For groups 0, 3 and 7 the list gains 1000003 and 1000007, then
                            // 1000000 last, because the ungrouped entry is added after the loop.
                            if (id == 0) {
                                bUngroup = true;
                            } else {
                                id += mUnkownGroupFaceOffset;
                                mList.add(id);
                            }
                        } while (cursor.moveToNext());
                    }
                    if (bUngroup) {
                        mList.add(mUnkownGroupFaceOffset);
                    }
                } finally {
                    Utils.closeSilently(cursor);
                }
            } else {
                // Puts the unknown person back as one entry at the end of the list instead of at
                // the front.
                mList.add(1);
            }
        }
    }

    /**
     * Only empties the in-memory list; cursors are already closed inside the open methods.
     */
    private void close() {
        mList.clear();
    }

    /**
     * Lists every person except the unknown person, whose id is 1, ordered by name; no
     * unknown-group entries are added.
     */
    private void open(int unknownId, int simpleId) {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection;
        Cursor cursor = null;
        String orderBy = "name";
        int id;
        projection = new String[] {
            "_id"
        };
        String[] selectionArgs;
        String where = "_id>?";
        selectionArgs = new String[] {
            String.valueOf(1)
        };
        try {
            cursor = cr.query(Columns.PERSONS_URI, projection, where, selectionArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    id = cursor.getInt(0);
                    mList.add(id);
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }

    }

    /**
     * Returns null when context is null; otherwise a list already filled by the private open.
     */
    public static PersonList openSimailar(Context context, int unknownId, int simpleId) {
        PersonList list = null;
        if (context != null) {
            list = new PersonList(context);
            list.open(unknownId, simpleId);
        }
        return list;
    }

    /**
     * Returns null when context is null; otherwise a list already filled with the private
     * open(bHasFace).
     */
    public static PersonList open(Context context, boolean bHasFace) {
        PersonList list = null;
        if (context != null) {
            list = new PersonList(context);
            list.open(bHasFace);
        }
        return list;
    }

    public static void close(PersonList list) {
        if (list != null)
            list.close();
    }

    @Override
    public int getId(int index) {
        if (index < mList.size()) {
            return mList.get(index).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Real persons are deleted along with their data, unknown groups lose their face rows, and the
     * ungrouped id equal to the offset is left untouched.
     */
    public static void remove(Context context, int id) {
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            if (id < mUnkownGroupFaceOffset) {
                /**
                 * Remove Faces of the person
                 */
                ContentValues values = new ContentValues();
                // Faces that were recommended for the removed person are handed to the unknown
                // person rather than deleted.
                values.put("person_id", UNKOWN_PERSON_ID);
                values.put("recommended_id", UNKOWN_PERSON_ID);
                cr.update(Columns.FACES_URI, values, "recommended_id=?",
                        new String[] {
                            String.valueOf(id)
                        });
                cr.delete(Columns.KEY_FACES_URI, "person_id=?",
                        new String[] {
                            String.valueOf(id)
                        });

                /**
                 * Remove cover file
                 */
                String file = getCover(context, id);
                if (file != null) {
                    File coverFile = new File(file);
                    if (coverFile.isFile()) {
                        coverFile.delete();
                    }
                }

                /**
                 * Remove person record
                 */

                Uri uri = ContentUris.withAppendedId(Columns.PERSONS_URI, id);
                cr.delete(uri, null, null);
            } else if (id > mUnkownGroupFaceOffset) {
                cr.delete(Columns.FACES_URI, "group_id=?",
                        new String[] {
                            String.valueOf(id - mUnkownGroupFaceOffset)
                        });
            }
        }
    }

    /**
     * Writes the given string into the name column; unknown-group ids are ignored because they
     * have no person row.
     */
    public static void rename(Context context, int id, String lookupkey) {
        if (context != null && id < mUnkownGroupFaceOffset) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(Columns.PERSONS_URI, id);
            ContentValues values = new ContentValues();
            values.put("name", lookupkey);
            cr.update(uri, values, null, null);
        }
    }

    /**
     * Stores the joined name in the user_data column, the same column that getPersonName prefers
     * for display.
     */
    public static void updateJoinedName(Context context, int id, String joinedName) {
        if (context != null && id < mUnkownGroupFaceOffset) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(Columns.PERSONS_URI, id);
            ContentValues values = new ContentValues();
            values.put("user_data", joinedName);
            cr.update(uri, values, null, null);
        }
    }

    /**
     * Unknown entries get built names, such as "Unkown" for 1000000 and "Unkown3" for 1000003,
     * with no query; person ids read name and user_data and pass them through getPersonName.
     */
    public static String getName(Context context, int id) {
        String name = null;
        if (context != null) {
            if (id == mUnkownGroupFaceOffset) {
                name = "Unkown";
            } else if (id > mUnkownGroupFaceOffset) {
                name = "Unkown" + (id - mUnkownGroupFaceOffset);
            } else {
                ContentResolver cr = context.getContentResolver();
                Uri uri = ContentUris.withAppendedId(Columns.PERSONS_URI, id);
                Cursor c = null;
                try {
                    c = cr.query(uri, new String[] {
                            "name", "user_data"
                    }, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        name = c.getString(0);
                        String joinedName = c.getString(1);
                        if (name != null) {
                            name = getPersonName(name, joinedName);
                        }
                    }
                } finally {
                    Utils.closeSilently(c);
                }
            }
        }
        return name;

    }

    /**
     * Returns userData when it is set and not "none"; otherwise the name comes back unchanged,
     * except when it contains a dot and userData is "" or "none", when it is rebuilt from the
     * first split part of userData, cut at its first dot, plus "/" and the second part.
     */
    public static String getPersonName(String name, String userData) {
        String lookpupkey;
        lookpupkey = name;
        if ((userData != null) && (!userData.equals("")) && (!userData.equals("none"))) {
            lookpupkey = userData;
        } else if (((userData == null) && lookpupkey.contains(".")) || (((userData != null) && (userData.equals("") || (userData
                .equals("none")))) && lookpupkey.contains("."))) {
            if (userData != null) {
                String[] obj = GalleryUtils.split(userData);
                String tempName1 = obj[0];
                if (tempName1.contains(".")) {
                    String[] temp1 = tempName1.split("\\.");
                    String temp2 = temp1[0];
                    lookpupkey = temp2 + "/" + obj[1];
                }
            }
        }
        return lookpupkey;
    }

    /**
     * Only person ids below the offset are written; unknown-group ids have no row to update.
     */
    public static void setUserData(Context context, int id, String userData) {
        if (context != null) {
            if (id < mUnkownGroupFaceOffset) {
                ContentResolver cr = context.getContentResolver();
                Uri uri = ContentUris.withAppendedId(Columns.PERSONS_URI, id);
                ContentValues values = new ContentValues();
                values.put("user_data", userData);
                cr.update(uri, values, null, null);
            }
        }
    }

    /**
     * Reads user_data through the inherited getString helper; returns null for a null context or
     * unknown-group ids.
     */
    public static String getUserData(Context context, int id) {
        String userData = null;
        if (context != null && (id < mUnkownGroupFaceOffset)) {
            ContentResolver cr = context.getContentResolver();
            userData = getString(ContentUris.withAppendedId(Columns.PERSONS_URI, id),
                    "user_data", cr);
        }
        return userData;
    }

    /**
     * Rewrites each person whose name holds a "/" to match the contact in info, removes persons
     * whose contact can no longer be found, and merges persons that share a joined lookup key.
     */
    public static synchronized void syncAllContacts(Context context,
            HashMap<String, ContactMediaInfo> info) {
        ContentResolver cr = context.getContentResolver();
        String[] projection;
        Cursor cursor = null;
        String orderBy = null;
        projection = new String[] {
            "name", "_id"
        };
        // Static state may hold leftovers from an earlier sync, so it is reset before grouping.
        mergedData.clear();
        keys.clear();
        ArrayList<Integer> sameIds = null;
        try {
            cursor = cr.query(Columns.PERSONS_URI, projection, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    int id = cursor.getInt(1);
                    if (name != null) {
                        if (name.contains("/")) {
                            ArcLog.i("person", "name = ");
                            ArcLog.i("person", "id = ");
                            // The part of the stored name before the split point is the lookup
                            // key; only its text before the first dot, and before the first dash,
                            // is used to find the contact in info.
                            String[] temp = GalleryUtils.split(name);
                            String key = temp[0];
                            ArcLog.i("person", "key = ");
                            String key2;
                            if (key.contains(".")) {
                                String[] temp1 = key.split("\\.");
                                key2 = temp1[0];
                            } else {
                                key2 = key;
                            }
                            ContactMediaInfo lookup = info.get(key2.split("-")[0]);
                            if (lookup == null || lookup.getDisplayName() == null) {
                                // When the key is not in info, the contact provider is asked for a
                                // current lookup key; if it returns null, the person is removed.
                                key = mContactProvider.getLookupKey(key);
                                if (key == null) {
                                    ArcLog.i("query", "remove");
                                    PersonList.remove(context, id);
                                    // Inside a do-while loop, continue jumps to the while
                                    // condition, so the cursor still advances to the next row.
                                    continue;
                                } else {
                                    ArcLog.i("query", "update");
                                    if (key.contains(".")) {
                                        String[] temp1 = key.split("\\.");
                                        key2 = temp1[0];
                                    } else {
                                        key2 = key;
                                    }
                                }
                                lookup = info.get(key2.split("-")[0]);
                                if (lookup == null || lookup.getDisplayName() == null) {
                                    ArcLog.i("query", "remove 1");
                                    PersonList.remove(context, id);
                                    continue;
                                }
                            }
                            String singleKey = lookup.getSingleLookupKey();
                            String joinedKey = lookup.getJoinedLookupKey();
                            // Persons tied to the profile entry keep their stored name and are
                            // never merged.
                            if (singleKey.equals("profile")) {
                                continue;
                            }
                            name = lookup.getDisplayName();
                            if (joinedKey == null) {
                                // Unjoined contacts are renamed to singleKey/displayName, and
                                // user_data is cleared so getPersonName falls back to that name.
                                name = singleKey + "/" + name;
                                PersonList.rename(context, id, name);
                                PersonList.updateJoinedName(context, id, "");
                            } else {
                                String[] splitData = joinedKey.split("\\.");
                                sameIds = mergedData.get(joinedKey);
                                if (sameIds == null) {
                                    keys.add(joinedKey);
                                    sameIds = new ArrayList<Integer>();
                                    mergedData.put(joinedKey, sameIds);
                                }
                                // The id whose single key equals the first dot-part of the joined
                                // key goes to index 0 and becomes the merge target; for joined key
                                // "a.b", key "a" is placed first and key "b" is appended.
                                if (singleKey.equals(splitData[0])) {
                                    sameIds.add(0, id);
                                } else {
                                    sameIds.add(id);
                                }
                                // The name keeps only the leading key part, while user_data holds
                                // the full joined key, so getPersonName displays the joined form.
                                String tempName = splitData[0] + "/" + name;
                                PersonList.rename(context, id, tempName);
                                tempName = joinedKey + "/" + name;
                                PersonList.updateJoinedName(context, id, tempName);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
        // Merging runs after the cursor is closed, so no person rows are deleted while the cursor
        // is still reading them.
        for (String s : keys) {
            sameIds = mergedData.get(s);
            PersonList.mergePersons(context, sameIds);
        }

        mergedData.clear();
        keys.clear();
        if (sameIds != null) {
            sameIds.clear();
        }
    }

    /**
     * Returns the id of the first person whose name matches exactly, or inserts a new row and
     * parses its id from the returned URI; 0 means a null argument, a failed insert or an
     * exception.
     */
    public static int addPerson(Context context, String name) {
        int id = 0;
        if (context != null && name != null) {
            ContentResolver cr = context.getContentResolver();
            String[] projection;
            Cursor cursor = null;
            projection = new String[] {
                "_id"
            };
            try {
                cursor = cr.query(Columns.PERSONS_URI, projection, "name=?",
                        new String[] {
                            name
                        }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    Uri uri = cr.insert(Columns.PERSONS_URI, values);
                    if (uri != null) {
                        id = (int) ContentUris.parseId(uri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.closeSilently(cursor);
            }
        }

        return id;
    }

    /**
     * Reads the cover column of the person row through the inherited getString helper; remove uses
     * this path to delete the cover file.
     */
    public static String getCover(Context context, int id) {
        String coverFullName = null;
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            coverFullName = getString(ContentUris.withAppendedId(Columns.PERSONS_URI, id),
                    "cover", cr);
        }
        return coverFullName;
    }

    /**
     * Sends the cropped bitmap to the contacts app as a broadcast; nothing is sent when the bitmap
     * or the lookup key is null.
     */
    public static void setContactPhotoEx(Context context, Bitmap toSave, String LookupKey) {
        if (toSave != null && LookupKey != null) {
            ArcLog.i(TAG, "onActivityResult FACE_TAG_REQ_CROP  sendBroadcast");
            Intent intent = new Intent();
            // A feature flag decides which of the two SAVE_CROPPED_PHOTO actions the broadcast
            // uses.
            if (CscFeature.getInstance().getEnableStatus(
                    "CscFeature_Contact_EnableDocomoAccountAsDefault")) {
                intent.setAction("com.android.jcontacts.action.SAVE_CROPPED_PHOTO");
            } else {
                intent.setAction("com.android.contacts.action.SAVE_CROPPED_PHOTO");
            }
            intent.putExtra("lookupkey", LookupKey);
            intent.putExtra("photo", toSave);
            // The receiver is told to write the photo to the caller-id save path that CropImage
            // provides, given as a file URI.
            intent.putExtra("output",
                    Uri.parse("file://" + CropImage.getCallerIdSavePath()));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Folds every person in ids into ids.get(0); with fewer than two ids nothing happens. For [5,
     * 9, 12], faces of 9 and 12 move to 5, and rows 9 and 12 are deleted.
     */
    public static void mergePersons(Context context, ArrayList<Integer> ids) {
        if (context != null && ids != null) {
            int size = ids.size();
            if (size >= 2) {
                ContentResolver cr = context.getContentResolver();
                // Stays empty because each statement travels in the URI path; the provider is left
                // to run it.
                ContentValues values = new ContentValues();
                for (int i = 1; i < size; i++) {

                    // The person database has its own faces table, so person_id is moved there as
                    // well as in the main database.
                    String sql = String.format("update faces set person_id=%d where person_id=%d",
                            ids.get(0), ids.get(i));
                    Uri uri = RAW_SQL_PERSON_DB.buildUpon().appendEncodedPath(sql).build();
                    cr.update(uri, values, null, null);

                    // Faces owned by the merged person also get the target as their
                    // recommendation.
                    sql = String.format(
                            "update faces set person_id=%d,recommended_id=%d where person_id=%d",
                            ids.get(0), ids.get(0), ids.get(i));
                    uri = RAW_SQL_MAIN_DB.buildUpon().appendEncodedPath(sql).build();
                    cr.update(uri, values, null, null);

                    // Covers faces that recommended the merged person while owned by someone else,
                    // so no recommended_id still points at a deleted row.
                    sql = String.format("update faces set recommended_id=%d where recommended_id=%d",
                            ids.get(0), ids.get(i));
                    uri = RAW_SQL_MAIN_DB.buildUpon().appendEncodedPath(sql).build();
                    cr.update(uri, values, null, null);

                    // The person row is deleted only after all face references to it have been
                    // moved.
                    uri = ContentUris.withAppendedId(Columns.PERSONS_URI, ids.get(i).intValue());
                    cr.delete(uri, null, null);

                }
            }
        }
    }
}
