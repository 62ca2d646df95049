/*
 * Extracts the shared item from an intent's extras and reads its URI and MIME type. When the extra
 * is missing or of another type, it falls back to the intent's own data and type.
 */
package com.sec.android.gallery3d.nearby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.allshare.Item;

/**
 * Reads the item that a nearby-sharing (AllShare framework) intent hands to the viewer: the item
 * rides in an extra; its URI and MIME type stand in for the intent's data and type.
 */
public class AsfIntent {
    /**
     * Extra key under which the sharing framework puts its Item.
     */
    public static final String EXTRA_ITEM = "com.sec.android.allshare.intent.extra.ITEM";

    private AsfIntent() {
    }

    /** The shared item, or null when the intent carries none. */
    public static Object getItem(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras == null ? null : extras.get(EXTRA_ITEM);
    }

    public static Uri getUri(Intent intent) {
        Object item = getItem(intent);
        // Any extra that is not an Item is treated as absent.
        return item instanceof Item ? ((Item) item).getURI() : intent.getData();
    }

    public static String getContentType(Intent intent) {
        Object item = getItem(intent);
        return item instanceof Item ? ((Item) item).getMimetype() : intent.getType();
    }
}
