/*
 * Queries one fixed content provider for buddy rows.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the buddy list that the ChatON messenger keeps for the phone's contacts, through its
 * content provider. Without the messenger installed there is no provider and no list.
 */
public class ChatONAPI {
    private static final Uri BUDDY_URI = Uri.parse("content://com.sec.chaton.provider/buddy");

    /**
     * Buddies whose row matches selection and selectionArgs (the buddy id in the first column),
     * or null when the messenger isn't there.
     */
    public static Cursor getBuddyList(Context context, String selection, String[] selectionArgs,
            String sortOrder) {
        // ContentResolver.query returns null when no provider is registered for the authority; a
        // null selection returns every buddy.
        return context.getContentResolver().query(BUDDY_URI, null, selection, selectionArgs,
                sortOrder);
    }
}
