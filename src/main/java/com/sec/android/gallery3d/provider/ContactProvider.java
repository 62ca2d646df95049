/*
 * Wraps queries against the Android contacts provider, mapping lookup keys to contact ids, raw
 * contact ids, display names, group titles, phone numbers, e-mail addresses and social stream
 * items, and writes contact photos through batched provider operations. Most single-column reads
 * go through getStringDataFromDB, which returns column 0 of every row as a String array, or null
 * when there are no rows or an error occurs. syncAllContactInfoList builds a map keyed by
 * lookup-key fragments and hands it to PersonList. It also stores the profile lookup key in
 * mProfileKey and the entry count in mInfoSize, so getProfileLookupKey and getContactInfoSize
 * reflect only the last sync. insertPhoto and updatePhoto fall back on each other when a batch
 * fails.
 */
package com.sec.android.gallery3d.provider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.StreamItems;
import android.text.TextUtils;
import android.util.Log;

import com.arcsoft.provider.PersonList;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.ChatONAPI;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instance methods query through the Context given to the constructor; the static helpers take
 * their own Context instead.
 */
public class ContactProvider {
    private static final String TAG = "ContactProvider";

    /**
     * Contact id that getContactId returns for the profile lookup key, without running a provider
     * query.
     */
    private static final String MeContactId = "-1";
    /**
     * Lookup key that getContactId, getPhoneNumbers and getEmailAddresses treat as the user's own
     * profile rather than as a normal contact.
     */
    public static final String MeLookupKey = "profile";
    private final Context mContext;

    /**
     * Written only by syncAllContactInfoList: reset to null before the profile query and filled
     * only if the profile query returns a row.
     */
    private String mProfileKey = null;

    /**
     * Number of ContactMediaInfo entries built for normal contacts in the last sync. A joined
     * lookup key with n parts adds n, so this can exceed the number of contacts, and it can exceed
     * the map size when trimmed keys collide.
     */
    private int mInfoSize = 0;

    public static final String ME_LOOKUP_KEY = "me_lookup_key";

    /**
     * Callers read this projection by position: 0 id, 1 display name, 2 alternative name, 3 photo
     * id, 4 thumbnail uri, 5 lookup key. getChatOnBuddies(String) passes it to
     * getStringDataFromDB, which reads only column 0, so it gets the contact id.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
            Contacts._ID, Contacts.DISPLAY_NAME,
            Contacts.DISPLAY_NAME_ALTERNATIVE, Contacts.PHOTO_ID,
            Contacts.PHOTO_THUMBNAIL_URI, Contacts.LOOKUP_KEY
    };

    private static final String[] CONTACT_ID_PROJECTION = new String[] { Contacts._ID };

    private static final String[] EMAIL_PROJECTION = new String[] { Email.DATA1 };

    private static final String[] PHONE_PROJECTION = new String[] { Phone.DATA1 };

    private static final String[] NAME_PROJECTION = new String[] { Contacts.DISPLAY_NAME };

    private static final String[] CONTACTS_SNS_PROJECTION = new String[] {
            StreamItems.ACCOUNT_NAME, StreamItems.ACCOUNT_TYPE,
            StreamItems.RES_PACKAGE, StreamItems.TEXT,
            StreamItems.TIMESTAMP
    };

    /**
     * Positions in CONTACTS_SNS_PROJECTION; they must stay in step with that array's order.
     */
    private static final int INDEX_SNS_ACCOUNT_NAME = 0;
    private static final int INDEX_SNS_ACCOUNT_TYPE = 1;
    private static final int INDEX_SNS_RES_PACKAGE = 2;
    private static final int INDEX_SNS_TEXT = 3;
    private static final int INDEX_SNS_TIMESTAMP = 4;

    /**
     * Read by position: 0 raw contact id, 2 account type, 3 data set, 4 SYNC1.
     */
    private static final String[] RAW_CONTACTS_PROJECTION = new String[] {
            RawContacts._ID, RawContacts.ACCOUNT_NAME,
            RawContacts.ACCOUNT_TYPE, RawContacts.DATA_SET, RawContacts.SYNC1
    };

    private static final String[] ACCOUNT_TYPE_AND_DATA_SET_PROJECTION = new String[] {
        RawContacts.ACCOUNT_TYPE_AND_DATA_SET                  
    };

    private static final String[] LOOKUPKEY_PROJECTION = new String[] {
        Contacts.LOOKUP_KEY
    };

    /**
     * The compared value goes in through selectionArgs rather than being concatenated into the
     * SQL.
     */
    private static final String LOOKUP_KEY_SELECTION = Contacts.LOOKUP_KEY + " =?";
    private static final String DISPLAY_NAME_SELECTION = Contacts.DISPLAY_NAME + " =?";

    /**
     * Matches one contact's data rows by lookup key, limited to a single MIME type. The MIME type
     * is a constant and is written inline, while the key stays a bound argument.
     */
    private static final String EMAIL_LOOKUP_KEY_SELECTION = Contacts.LOOKUP_KEY + "=?"
            + " AND " + Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'";

    private static final String PHONE_LOOKUP_KEY_SELECTION = Contacts.LOOKUP_KEY + "=?"
            + " AND " + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'";

    public static final String GOOGLEPLUS_ACCOUNT_TYPE_AND_DATA_SET = "com.google/plus";
    public static final String FACEBOOK_ACCOUNT_TYPE_AND_DATA_SET = "com.facebook.auth.login";

    /**
     * Selects the raw contacts of one contact id; used by getAccountTypeNdataSet.
     */
    private static final String ACCOUNT_TYPE_AND_DATA_SET_SELECTION = RawContacts.CONTACT_ID + "=?";

    private static final String CONTACT_LOOKUP_KEY_SELECTION = ContactsContract.Contacts.LOOKUP_KEY
            + "=?";

    /**
     * Super-primary rows sort first, so element 0 of the phone or e-mail array is the default
     * entry when one is set. Ties fall back to ascending _ID.
     */
    private static final String CONTACT_DATA_SORT_ORDER = Data.IS_SUPER_PRIMARY + " desc, "
            + Contacts._ID + " asc";

    /**
     * Lowest raw contact id first, so element 0 of getAccountTypeNdataSet belongs to the
     * lowest-numbered raw contact.
     */
    private static final String RAWCONTACT_DATA_SORT_ORDER = RawContacts._ID + " asc";

    public ContactProvider(Context context) {
        mContext = context;
    }

    /**
     * Reflects the most recent syncAllContactInfoList call; it is 0 until a sync has run.
     */
    public int getContactInfoSize() {
        return mInfoSize;
    }

    /**
     * If the query throws SecurityException or returns no row, pr_status stays STATUS_NORMAL and
     * the check passes. The method accepts STATUS_NORMAL or the raw value 4; any other status
     * makes syncAllContactInfoList return without syncing.
     */
    private boolean checkProviderState() {
        int pr_status = ContactsContract.ProviderStatus.STATUS_NORMAL;
        Cursor providerCursor = null;
        try {
            providerCursor = mContext.getContentResolver().query(
                    ContactsContract.ProviderStatus.CONTENT_URI,
                    new String[] {ContactsContract.ProviderStatus.STATUS},
                    null, null, null);
            if (providerCursor != null && providerCursor.moveToFirst()) {
                pr_status = providerCursor.getInt(0);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (providerCursor != null) {
                providerCursor.close();
            }
        }
        return (pr_status == ContactsContract.ProviderStatus.STATUS_NORMAL
                || pr_status == 4);

    }

    /**
     * Same signature as ContentObserver.onChange(boolean).
     */
    public interface ContactObserver {
        public void onChange(boolean selfChange);
    }

    /**
     * Each contact's lookup key may join several parts with '.'. Every part gets its own
     * ContactMediaInfo, keyed by the text before that part's first '-'. Example: the key "a1-x.b2"
     * yields entries under "a1" and "b2", both carrying the joined key "a1-x.b2", and adds 2 to
     * size. When a later entry has the same map key, it overwrites the earlier one.
     */
    public void syncAllContactInfoList(Context context) {
        if (!checkProviderState()) {
            return;
        }
        int size = 0;
        HashMap<String, ContactMediaInfo> list = new HashMap<String, ContactMediaInfo>();
        Cursor contactCursor = null;
        String fullLookupKey = "";

        try {
            Log.d(TAG, "getAllContactInfoList Start");
            contactCursor = context.getContentResolver()
                    .query(Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null, null);

            if (contactCursor != null && contactCursor.moveToFirst()) {

                // do-while is used because moveToFirst has already placed the cursor on the first
                // row.
                do {
                    ContactMediaInfo info = null;
                    long contactId = contactCursor.getLong(0);
                    String disPlayName = contactCursor.getString(1);

                    // A null lookup key here throws inside contains. The catch below ends the
                    // loop, and the entries already added are kept.
                    fullLookupKey = contactCursor.getString(5);
                    String[] temp = null;
                    // split takes a regex, so the dot is escaped. Unescaped, every character would
                    // match as a separator.
                    if (fullLookupKey.contains(".")) {
                        temp = fullLookupKey.split("\\.");

                        for (String lKey : temp) {
                            info = new ContactMediaInfo();
                            info.setId(contactId);
                            info.setDisplayName(disPlayName);
                            // The single lookup key keeps the part's full text, including anything
                            // after '-'; only the map key is trimmed.
                            info.setSingleLookupKey(lKey);
                            info.setJoinedLookupKey(fullLookupKey);
                            size++;
                            // Reassigning lKey changes only the map key. The array element and the
                            // value already set on info stay as they were.
                            lKey = lKey.split("-")[0];

                            list.put(lKey, info);
                        }
                    } else {
                        info = new ContactMediaInfo();
                        info.setId(contactId);
                        info.setDisplayName(disPlayName);
                        info.setSingleLookupKey(fullLookupKey);
                        size++;
                        // Same trimming as in the joined case: for example, "c3-y" is stored under
                        // "c3".
                        fullLookupKey = fullLookupKey.split("-")[0];
                        list.put(fullLookupKey, info);
                    }
                } while (contactCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create contact list! ", e);
        } finally {
            Utils.closeSilently(contactCursor);
        }

        // Reset so that a failed or empty profile query does not leave a key from an earlier sync.
        contactCursor = null;
        mProfileKey = null;

        try {
            contactCursor = context.getContentResolver()
                    .query(Profile.CONTENT_URI, LOOKUPKEY_PROJECTION, null, null, null);
            // The profile entry is keyed by its full lookup key with no '-' trimming, and no
            // contact id is set on it.
            if (contactCursor != null && contactCursor.moveToFirst()) {
                String profileLookupKey = contactCursor.getString(0);
                mProfileKey = profileLookupKey;
                ContactMediaInfo info = new ContactMediaInfo();
                info.setDisplayName("profile/Me");
                info.setSingleLookupKey(profileLookupKey);
                list.put(profileLookupKey, info);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not get a profileLookupKey! ", e);
        } finally {
            Utils.closeSilently(contactCursor);
        }



        // Runs even if both queries failed, in which case the map it receives is empty.
        PersonList.syncAllContacts(context, list);
        // Set after the handoff. The count excludes the profile entry.
        mInfoSize = size;
        Log.d(TAG, "getAllContactInfoList End");
    }

    /**
     * Starts a picker activity by action string, asking for one recipient, with request code 0, so
     * the result comes back to the calling activity's onActivityResult. The context must be an
     * Activity; only a missing handler is caught here.
     */
    public void showContactFinder(Context context) {
        Intent intent = new Intent("intent.action.INTERACTION_TAB");
        intent.putExtra("additional", "email-phone-multi");
        intent.putExtra("existingRecipientCount", 1);
        intent.putExtra("maxRecipientCount", 1);
        try {
            ((Activity) context).startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the display name exactly and may return several contacts that share a name. It
     * returns an empty list, not null, when nothing matches or the query throws.
     */
    public ArrayList<ContactMediaInfo> findContactIDWithName(Context context, String name) {
        ArrayList<ContactMediaInfo> list = new ArrayList<ContactMediaInfo>();
        Cursor contactCursor = null;
        try {
            Log.d(TAG, "findContactIDWithName Start");

            String[] whereParameter = new String[] {
                name
            };

            contactCursor = mContext.getContentResolver()
                    .query(Contacts.CONTENT_URI, CONTACT_PROJECTION, DISPLAY_NAME_SELECTION,
                            whereParameter, null);

            if (contactCursor != null && contactCursor.moveToFirst()) {
                do {
                    ContactMediaInfo info = new ContactMediaInfo();
                    info.setId(contactCursor.getLong(0));
                    info.setDisplayName(contactCursor.getString(1));
                    info.setDisplayNameAlter(contactCursor.getString(2));
                    info.setPhotoId(contactCursor.getLong(3));
                    info.setPhotoThumbnailUri(contactCursor.getString(4));
                    info.setSingleLookupKey(contactCursor.getString(5));
                    list.add(info);
                } while (contactCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create contact list! ", e);
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        Log.d(TAG, "findContactIDWithName End");
        return list;
    }

    /**
     * Queries the contact's stream_items under the lookup URI, limited to three fixed package
     * names and sorted newest first. Only the first row is copied into data, so data gets the
     * newest matching item and is left unchanged when there is none.
     */
    public void getSNSInformation(SnsData data, String lookupKey) {
        Uri uri = Contacts.CONTENT_URI.buildUpon().appendEncodedPath("lookup")
                .appendEncodedPath(String.valueOf(lookupKey)).appendEncodedPath("stream_items")
                .build();

        Cursor cursor = null;
        final String selection = StreamItems.RES_PACKAGE + " =? or " + StreamItems.RES_PACKAGE
                + " =? or " + StreamItems.RES_PACKAGE + " =?";

        final String[] selectionArgs = new String[] {
                "com.facebook.katana", "com.google.android.apps.plus", "com.twitter.android"
        };

        try {
            cursor = mContext.getContentResolver().query(uri, CONTACTS_SNS_PROJECTION, selection,
                    selectionArgs, "timestamp DESC ");
            if (cursor != null && cursor.moveToFirst()) {
                String account_name = cursor.getString(INDEX_SNS_ACCOUNT_NAME);
                String account_type = cursor.getString(INDEX_SNS_ACCOUNT_TYPE);
                String res_package = cursor.getString(INDEX_SNS_RES_PACKAGE);
                String text = cursor.getString(INDEX_SNS_TEXT);
                Long timestamp = cursor.getLong(INDEX_SNS_TIMESTAMP);
                data.setSnsData(account_name, account_type, res_package, text, timestamp);
            } else {
                Log.i(TAG, "SNS information: cursor null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create contact list! ", e);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reads the contact's phone numbers by lookup key, default number first. For the profile key
     * the Data result is replaced by a query on the profile entities. If the result is null, the
     * key is re-resolved through getLookupKey and, if that gives a different key, the query is
     * retried once with it.
     */
    public String[] getPhoneNumbers(String lookupKey) {
        String[] selectionArgs = new String[] {
            lookupKey
        };

        String[] phoneNumberArray = getStringDataFromDB(Data.CONTENT_URI, PHONE_PROJECTION,
                PHONE_LOOKUP_KEY_SELECTION, selectionArgs, CONTACT_DATA_SORT_ORDER);

        // The Data query has already run, even for the profile key; its result is overwritten
        // here.
        if (MeLookupKey.equals(lookupKey)) {
            Uri uri = Profile.CONTENT_URI.buildUpon().appendEncodedPath("entities").build();

            final String selection = Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'";

            phoneNumberArray = getStringDataFromDB(uri, new String[] {
                Data.DATA1
            }, selection, null, null);
        }

        // Null here also covers the unavailable-database case from getStringDataFromDB.
        if (phoneNumberArray == null) {
            // The lookup URI resolves a key to the contact's current LOOKUP_KEY, which can differ
            // from the key passed in.
            String newLookupKey = getLookupKey(lookupKey);
            // An equal key would only repeat the query that just failed, so that case ends with
            // null.
            if (newLookupKey != null && !newLookupKey.equals(lookupKey)) {
                selectionArgs = new String[] {
                        newLookupKey
                };
                phoneNumberArray = getStringDataFromDB(Data.CONTENT_URI, PHONE_PROJECTION,
                        PHONE_LOOKUP_KEY_SELECTION, selectionArgs, CONTACT_DATA_SORT_ORDER);
            } else {
                phoneNumberArray = null;
            }
        }

        return phoneNumberArray;
    }

    /**
     * Same flow as getPhoneNumbers but with the e-mail MIME type: default address first, the
     * profile override, then one retry with the key from getLookupKey.
     */
    public String[] getEmailAddresses(String lookupKey) {
        String[] selectionArgs = new String[] {
            lookupKey
        };
        String[] emailArray = getStringDataFromDB(Data.CONTENT_URI, EMAIL_PROJECTION,
                EMAIL_LOOKUP_KEY_SELECTION, selectionArgs, CONTACT_DATA_SORT_ORDER);

        if (MeLookupKey.equals(lookupKey)) {
            Uri uri = Profile.CONTENT_URI.buildUpon().appendEncodedPath("entities").build();

            final String selection = Data.MIMETYPE + " = '" + Email.CONTENT_ITEM_TYPE + "'";

            emailArray = getStringDataFromDB(uri, new String[] {
                Data.DATA1
            }, selection, null, null);
        }

        if (emailArray == null) {
            String newLookupKey = getLookupKey(lookupKey);
            if (newLookupKey != null && !newLookupKey.equals(lookupKey)) {
                selectionArgs = new String[] {
                        newLookupKey
                };
                emailArray = getStringDataFromDB(Data.CONTENT_URI, EMAIL_PROJECTION,
                        EMAIL_LOOKUP_KEY_SELECTION, selectionArgs, CONTACT_DATA_SORT_ORDER);
            } else {
                emailArray = null;
            }
        }

        return emailArray;
    }

    /**
     * Asks the buddy-list helper for rows matching this contact id and copies column 0 of each
     * row. Returns null when there are no rows or the call throws. A null contactId is passed as
     * the text "null" by String.valueOf.
     */
    public String[] getChatOnBuddies(Long contactId) {
        Cursor cursor = null;
        String[] buddies = null;

        try {
            cursor = ChatONAPI.getBuddyList(mContext, null, new String[]{String.valueOf(contactId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int cursorCount = cursor.getCount();
                if (cursorCount > 0) {
                    buddies = new String[cursorCount];
                    // cursorCount bounds the loop, so the cursor is never read after moveToNext
                    // passes the last row.
                    for (int i = 0; i < cursorCount; i++) {
                        buddies[i] = cursor.getString(0);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not get buddies list! ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return buddies;
    }

    /**
     * Resolves the key to a contact id, then collects SYNC1 from each of its raw contacts whose
     * account type equals one fixed value, in provider order. Returns null only when the contact
     * database is unavailable. Otherwise it returns an array, which is empty for a null key, an
     * unknown key or no matching raw contact. Exceptions from the raw-contact query are not caught
     * here and reach the caller.
     */
    public String[] getChatOnBuddies(String lookupkey) {
        if (!GalleryUtils.isContactDBAvailable(mContext))
            return null;

        String accountName = null;
        Uri contactUri = null;
        // appendEncodedPath puts the key into the path as given, without encoding it again.
        contactUri = Contacts.CONTENT_LOOKUP_URI.buildUpon()
                .appendEncodedPath(lookupkey)
                .appendQueryParameter("requesting_package", "facetag")
                .build();

        ArrayList<String> buddies = new ArrayList<String>();

        if (lookupkey != null) {
            // Column 0 of CONTACT_PROJECTION is _ID, so element 0 is the contact id.
            String[] contactIdArray = getStringDataFromDB(contactUri, CONTACT_PROJECTION, null, null, null);
            String contactId = contactIdArray != null ? contactIdArray[0] : null;
            Cursor rawContactCursor = null;
            ArrayList<String> accountType_tempArray = new ArrayList<String>();
            ArrayList<String> sync1_tempArray = new ArrayList<String>();
            try {
                if (contactId != null) {
                    String selection = RawContacts.CONTACT_ID + "=?";

                    String[] selectionArgs = new String[] {
                        contactId
                    };
                    rawContactCursor = mContext.getContentResolver().query(
                            RawContacts.CONTENT_URI, RAW_CONTACTS_PROJECTION, selection,
                            selectionArgs, null);
                    if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
                        do {
                            // Index 2 is ACCOUNT_TYPE and index 4 is SYNC1 in
                            // RAW_CONTACTS_PROJECTION. The two lists stay parallel, one entry per
                            // raw contact, so index i pairs them.
                            String temp_accountType = rawContactCursor.getString(2);
                            accountType_tempArray.add(temp_accountType);
                            String temp_sync1 = rawContactCursor.getString(4);
                            sync1_tempArray.add(temp_sync1);
                        } while (rawContactCursor.moveToNext());
                    }
                    if (accountType_tempArray != null) {
                        for (int i = 0; i < accountType_tempArray.size(); i++) {
                            String temp = accountType_tempArray.get(i);
                            // Calling equals on the literal keeps a null account type from
                            // throwing.
                            if ("com.sec.chaton".equals(temp)) {
                                accountName = sync1_tempArray.get(i);
                                buddies.add(accountName);
                            }
                        }
                    }
                }
            } finally {
                if (rawContactCursor != null) {
                    rawContactCursor.close();
                }
            }
        }
        return buddies.toArray(new String[0]);
    }

    /**
     * Returns MeContactId for the profile key without a query. Otherwise it returns the first _ID
     * from the lookup URI, or null for a null key, no match or an unavailable database.
     */
    public String getContactId(String lookupKey) {
        String contactId = null;
        if (lookupKey != null) {
            if (MeLookupKey.equals(lookupKey)) {
                // check me contact
                contactId = MeContactId;
            } else {

                Uri uri = Contacts.CONTENT_LOOKUP_URI.buildUpon().appendEncodedPath(lookupKey)
                        .build();

                String[] contactIdArray = getStringDataFromDB(uri, CONTACT_ID_PROJECTION, null,
                        null, null);
                if (contactIdArray != null) {
                    contactId = contactIdArray[0];
                }
            }
        }
        return contactId;
    }

    /**
     * Returns null if the database is unavailable, the key resolves to no contact, or the query
     * throws.
     */
    public static String getDisplayName(Context context, String lookupKey) {
        if (!GalleryUtils.isContactDBAvailable(context))
            return null;

        String disPlayName = null;
        Cursor contactCursor = null;

        Uri uri = Contacts.CONTENT_LOOKUP_URI.buildUpon().appendEncodedPath(lookupKey).build();
        try {
            contactCursor = context.getContentResolver()
                    .query(uri, NAME_PROJECTION, null, null, null);
            if (contactCursor != null && contactCursor.moveToFirst()) {
                disPlayName = contactCursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create contact list! ", e);
        } finally {
            Utils.closeSilently(contactCursor);
        }
        return disPlayName;
    }

    /**
     * Works in two steps: first it reads the DATA1 values of the contact's group-membership rows,
     * which hold group row ids, then it reads Groups.TITLE for those ids. Titles pass through a
     * HashSet, so duplicates collapse and the list order is not defined. Returns null only when
     * the database is unavailable; an error returns whatever titles were collected before it.
     */
    public static ArrayList<String> getGroup(Context context, String lookupKey) {
        if (!GalleryUtils.isContactDBAvailable(context))
            return null;

        Cursor cursorGroupId = null;
        Cursor cursorGroup = null;
        Set<String> set = new HashSet<String>();
        ArrayList<String> group = new ArrayList<String>();

        Log.i(TAG, "Gallery getgroup +");
        try {
            // get group ids of the contact
            String groupId;
            String where = ContactsContract.Data.MIMETYPE + "=?";
            String[] selectionArgs = new String[] {
                GroupMembership.CONTENT_ITEM_TYPE
            };
            Uri contactUri = Contacts.CONTENT_LOOKUP_URI.buildUpon()
                    .appendEncodedPath(lookupKey)
                    .appendEncodedPath(Contacts.Data.CONTENT_DIRECTORY).build();
            
            cursorGroupId = context.getContentResolver().query(
                contactUri,
                new String[] { ContactsContract.Data.DATA1 },
                where,
                selectionArgs,
                null
            );
            
            ArrayList<String> idList = new ArrayList<String>();
            if (cursorGroupId != null && cursorGroupId.moveToFirst()) {
                // extract group ids from cursor
                if (cursorGroupId.getCount() <= 0) {
                    return group;
                }
                do {
                    groupId = cursorGroupId.getString(0);
                    // Blank ids are skipped so they never reach the IN list.
                    if (groupId != null && groupId.trim().length() != 0) {
                        idList.add(groupId);
                    }
                } while (cursorGroupId.moveToNext());
            }

            // With no ids there can be no group titles, so the second query is skipped.
            if (idList.isEmpty()) {
                return group;
            }
            // create selection string; i.e. (?,?) for each group id
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            // Builds one placeholder per id: for example, three ids give "(?,?,?)" once the
            // trailing comma is cut.
            for (int i = 0; i < idList.size(); i++) {
                sb.append("?");
                sb.append(",");
            }
            // Removes the last comma. idList is non-empty here, so at least one "?," was appended.
            sb.setLength(sb.length() - 1);
            sb.append(")");

            // get group name
            final String selection = Groups._ID + " IN " + sb.toString();
            cursorGroup = context.getContentResolver().query(Groups.CONTENT_URI,
                    new String[] { Groups.TITLE },
                    selection,
                    idList.toArray(new String[0]), null);

            if (cursorGroup != null && cursorGroup.moveToFirst()) {
                do {
                    String groupName = cursorGroup.getString(0);
                    if (groupName != null) {
                        set.add(groupName);
                    }
                } while (cursorGroup.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create contact list! ", e);
        } finally {
            Utils.closeSilently(cursorGroupId);
            Utils.closeSilently(cursorGroup);
        }
        // Runs after the finally block, so titles gathered before an exception are still returned.
        Iterator<String> iter = set.iterator();

        // Traversing set data
        while (iter.hasNext()) {
            group.add(iter.next());
        }
        return group;
    }

    /**
     * Returns true only for two fixed account types. dataSet is not read, and a null or any other
     * account type gives false.
     */
    public static boolean isWritableAccountWithDataSet(String accountType, String dataSet) {
        boolean ret = false;

        if (accountType == null) {
            ret = false;
        }

        if ("vnd.sec.contact.phone".equals(accountType)) {
            ret = true;
        } else if ("com.google".equals(accountType)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Returns true when the contact has no photo id (null or 0) and its first raw contact has a
     * writable account type as judged by isWritableAccountWithDataSet. Returns false for an
     * unavailable database, a null or unknown key, an existing photo, or no raw contact.
     * Exceptions from the second query reach the caller.
     */
    public boolean checkCallerIdPhoto(String lookupkey) {
        if (!GalleryUtils.isContactDBAvailable(mContext))
            return false;

        Uri uri = Contacts.CONTENT_LOOKUP_URI.buildUpon().appendEncodedPath(lookupkey).build();

        if (null == lookupkey) {
            return false;
        }

        Cursor c = null;
        Long photoId = null;

        boolean ret = false;
        String contactId = null;

        try {
            c = mContext.getContentResolver().query(uri, CONTACT_PROJECTION, null, null, null);
            if (c != null && c.moveToFirst()) {
                contactId = c.getString(0);
                photoId = c.getLong(3);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkCallerIdPhoto! ", e);
        } finally {
            Utils.closeSilently(c);
        }

        // photoId stays null only when no row was read, and then contactId is null as well, so
        // only a row with photo id 0 reaches the account check.
        if (contactId != null
                && ((photoId == null) || (photoId == 0))) {
            // check writable account
            try {
                final String selection = RawContacts.CONTACT_ID + "=?";
                final String[] selectionArgs = new String[] {
                    contactId
                };
                c = mContext.getContentResolver().query(
                        RawContacts.CONTENT_URI, RAW_CONTACTS_PROJECTION, selection, selectionArgs,
                        null);

                String accountType = null;
                String dataSet = null;

                // Only the first raw contact is checked, in provider order, because no sort order
                // is given.
                if (c != null && c.moveToFirst()) {
                    accountType = c.getString(2);
                    dataSet = c.getString(3);
                }
                if (isWritableAccountWithDataSet(accountType, dataSet)) {
                    ret = true;
                }
            } finally {
                Utils.closeSilently(c);
            }
        }
        return ret;
    }

    /**
     * Runs the same account check as checkCallerIdPhoto but ignores whether a photo exists. The
     * contact id comes from a LOOKUP_KEY selection on Contacts rather than from the lookup URI.
     */
    public boolean checkWritableAccountWithLookupkey(String lookupkey) {
        if (!GalleryUtils.isContactDBAvailable(mContext))
            return false;

        boolean ret = false;
        String contactId = null;
        Cursor c = null;

        if (lookupkey == null)
            return false;

        try {
            c = mContext.getContentResolver().query(Contacts.CONTENT_URI, CONTACT_PROJECTION,
                    CONTACT_LOOKUP_KEY_SELECTION, new String[] {
                            lookupkey
                    }, null);
            if (c != null && c.moveToFirst()) {
                contactId = c.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkCallerIdPhoto! ", e);
        } finally {
            Utils.closeSilently(c);
        }

        if (contactId != null) {
            // check writable account
            try {
                final String selection = RawContacts.CONTACT_ID + "=?";
                final String[] selectionArgs = new String[] {
                    contactId
                };
                c = mContext.getContentResolver().query(
                        RawContacts.CONTENT_URI, RAW_CONTACTS_PROJECTION, selection, selectionArgs,
                        null);

                String accountType = null;
                String dataSet = null;

                if (c != null && c.moveToFirst()) {
                    accountType = c.getString(2);
                    dataSet = c.getString(3);
                }
                if (isWritableAccountWithDataSet(accountType, dataSet)) {
                    ret = true;
                }
            } finally {
                Utils.closeSilently(c);
            }
        }
        return ret;
    }

    /**
     * Resolves the key through getContactId, then returns _ID from the first raw-contact row,
     * which has no defined order. For the profile key the raw-contact query uses MeContactId as
     * the contact id.
     */
    public Long getRawContactId(String lookupkey) {
        if (!GalleryUtils.isContactDBAvailable(mContext))
            return null;

        String contactId = null;
        Long rawContactId = null;
        Cursor contactCursor = null;
        try {
            contactId = getContactId(lookupkey);
            if (contactId != null) {
                final String selection = RawContacts.CONTACT_ID + "=?";
                final String[] selectionArgs = new String[] {
                    contactId
                };
                contactCursor = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
                        RAW_CONTACTS_PROJECTION,
                        selection, selectionArgs, null);
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    rawContactId = contactCursor.getLong(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create contact list! ", e);
        } finally {
            Utils.closeSilently(contactCursor);
        }

        Log.d(TAG, "findContactIDWithName End");
        return rawContactId;
    }

    /**
     * Writes a photo data row in one batch. With assertAccount, an assert first requires zero
     * photo rows under rawContactDataUri that have no data set and one of two account types or no
     * account type. Any OperationApplicationException, including a failed assert, hands over to
     * updatePhoto when assertAccount is true. Because MIMETYPE is put into values, the caller's
     * object is changed.
     */
    public void insertPhoto(ContentValues values, Uri rawContactDataUri, boolean assertAccount) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        if (assertAccount) {
            operationList.add(ContentProviderOperation.newAssertQuery(rawContactDataUri)
                    .withSelection(Data.MIMETYPE + "=? AND " + RawContacts.DATA_SET
                            + " IS NULL AND (" + RawContacts.ACCOUNT_TYPE + " IN (?,?) OR "
                            + RawContacts.ACCOUNT_TYPE + " IS NULL)",
                            new String[] {
                                    Photo.CONTENT_ITEM_TYPE,
                                    "vnd.sec.contact.phone",
                                    "com.google"
                            })
                    .withExpectedCount(0)
                    .build());
        }

        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);

        operationList.add(ContentProviderOperation.newInsert(rawContactDataUri)
                .withValues(values)
                .build());

        try {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (RemoteException e) {
            throw new IllegalStateException(
                    "Problem querying raw_contacts/data", e);
        } catch (OperationApplicationException e) {
            // Fallback calls pass false, so insertPhoto and updatePhoto hand over to each other at
            // most once and cannot loop.
            if (!assertAccount) {
                throw new IllegalStateException(
                        "Problem inserting photo into raw_contacts/data", e);
            }
            updatePhoto(values, rawContactDataUri, false);
        }
    }

    /**
     * The assert requires exactly one photo row under rawContactDataUri, and the update then
     * writes values to the row selected by the photo MIME type. On OperationApplicationException,
     * allowInsert decides between throwing IllegalStateException and inserting a new row.
     */
    public void updatePhoto(ContentValues values, Uri rawContactDataUri, boolean allowInsert) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // values may still carry MIMETYPE from insertPhoto. Removing it keeps the type out of the
        // update, and insertPhoto puts it back if the insert fallback runs.
        values.remove(Data.MIMETYPE);

        operationList.add(ContentProviderOperation.newAssertQuery(rawContactDataUri)
                .withSelection(Data.MIMETYPE + "=?", new String[] {
                    Photo.CONTENT_ITEM_TYPE
                })
                .withExpectedCount(1)
                .build());
        operationList.add(ContentProviderOperation.newUpdate(rawContactDataUri)
                .withSelection(Data.MIMETYPE + "=?", new String[] { Photo.CONTENT_ITEM_TYPE })
                .withValues(values)
                .build());
        try {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (RemoteException e) {
            throw new IllegalStateException(
                    "Problem querying raw_contacts/data", e);
        } catch (OperationApplicationException e) {
            if (!allowInsert) {
                throw new IllegalStateException(
                        "Problem inserting photo raw_contacts/data", e);
            }
            insertPhoto(values, rawContactDataUri, false);
        }
    }

    /**
     * Null until a sync finds a profile row, and null again after any sync that finds none.
     */
    public String getProfileLookupKey() {
        return mProfileKey;
    }

    public static int getResolveExternalResId(Context context, String resPackageName) {
        String accountTypeIconAttribute = null;
        XmlResourceParser parser = null;
        int ret = -1;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(resPackageName, PackageManager.GET_SERVICES
                    | PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return ret;
        }
        ServiceInfo[] infos = packageInfo.services;
        if (infos == null) {
            return ret;
        }

        // Every service is read. A later attribute overwrites an earlier one, so the last service
        // that has the attribute wins.
        for (ServiceInfo info : infos) {
            parser = info.loadXmlMetaData(packageManager,
                    "android.provider.CONTACTS_STRUCTURE");
            if (parser != null) {
                try {
                    int type;
                    // Advances to the first start tag; only that tag's attributes are read.
                    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                        if (type == XmlPullParser.START_TAG) {
                            break;
                        }
                    }

                    if (type != XmlPullParser.START_TAG) {
                        throw new IllegalStateException("No start tag found");
                    }

                    int attributeCount = parser.getAttributeCount();
                    for (int i = 0; i < attributeCount; i++) {
                        String attr = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);

                        Log.d(TAG, "getResolveExternalResId" + attr + "=" + value);
                        if ("accountTypeIcon".equals(attr)) {
                            accountTypeIconAttribute = value;
                        }
                    }

                } catch (XmlPullParserException e) {
                    throw new IllegalStateException("Problem reading XML", e);
                } catch (IOException e) {
                    throw new IllegalStateException("Problem reading XML", e);
                }
            }
        }

        // TextUtils.isEmpty also rejects null, so charAt(0) below always has a character to read.
        if (null != accountTypeIconAttribute && !TextUtils.isEmpty(accountTypeIconAttribute)) {

            Log.i(TAG, "getResolveExternalResId+" + accountTypeIconAttribute);

            if (accountTypeIconAttribute.charAt(0) != '@') {
                Log.e(TAG, accountTypeIconAttribute + " must be a resource name beginnig with '@'");
            } else {
                // Drops the '@'. For example, "@drawable/icon" becomes "drawable/icon", which
                // getIdentifier accepts with a null type because the type is part of the name.
                final String resourceName = accountTypeIconAttribute.substring(1);
                Resources res;

                try {
                    res = packageManager.getResourcesForApplication(resPackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "getResolveExternalResId" + " Unable to load package "
                            + resPackageName);
                    e.printStackTrace();
                    return ret;
                }

                ret = res.getIdentifier(resourceName, null, resPackageName);
                // getIdentifier returns 0 when the name is not found. That is mapped to -1 so
                // callers see a single failure value.
                if (ret == 0) {
                    Log.e(TAG, "getResolveExternalResId" + " Unable to load "
                            + accountTypeIconAttribute + " from package " + resPackageName);
                    ret = -1;
                } else {
                    Log.i(TAG, "getResolveExternalResId+" + ret);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the ACCOUNT_TYPE_AND_DATA_SET value of each raw contact of the contact, lowest raw
     * id first. For example, type "t" with data set "d" reads as "t/d".
     */
    public String[] getAccountTypeNdataSet(String lookupKey) {
        String[] accountTypeNData = null;
        String contactId = getContactId(lookupKey);
        String[] selectionArgs = new String[] {
            contactId
        };

        accountTypeNData = getStringDataFromDB(RawContacts.CONTENT_URI, ACCOUNT_TYPE_AND_DATA_SET_PROJECTION,
                ACCOUNT_TYPE_AND_DATA_SET_SELECTION, selectionArgs, RAWCONTACT_DATA_SORT_ORDER);

        return accountTypeNData;
    }

    /**
     * Resolves a possibly outdated key through the lookup URI and returns the contact's current
     * LOOKUP_KEY, or null if the key resolves to no contact.
     */
    public String getLookupKey(String lookupKey) {
        Uri uri = Contacts.CONTENT_LOOKUP_URI.buildUpon().appendEncodedPath(lookupKey).build();

        String[] lookupKeyArray = getStringDataFromDB(uri, LOOKUPKEY_PROJECTION, null, null, null);
        if (lookupKeyArray != null) {
            return lookupKeyArray[0];
        }
        return null;
    }

    /**
     * Runs the query and returns column 0 of every row as a String array in cursor order. It
     * returns null, never an empty array, when the database is unavailable, the cursor is null or
     * empty, or the query throws, so callers test for null.
     */
    private String[] getStringDataFromDB(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOder) {
        if (!GalleryUtils.isContactDBAvailable(mContext))
            return null;
        String[] returnArray = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOder);
            if (cursor != null && cursor.moveToFirst()) {
                int cursorCount = cursor.getCount();
                if (cursorCount > 0) {
                    returnArray = new String[cursorCount];

                    // moveToFirst has already made the first row current, and the count taken
                    // before the loop stops it at the last row.
                    for (int i = 0; i < cursorCount; i++) {
                        returnArray[i] = cursor.getString(0);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringDataFromDB - Can not create contact list! ", e);
        } finally {
            Utils.closeSilently(cursor);
        }

        return returnArray;
    }
}
