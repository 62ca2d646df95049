/*
 * Stores and reads single int, String and boolean values in one private SharedPreferences file
 * named by APPPREFS, keyed by the public string constants declared here. Every method is static
 * and takes a Context only to open that file, so any component with a Context reaches the same
 * stored values. Writers remove and then put the key in one editor and commit synchronously.
 * Readers return the caller's fallback, or an empty string for strings, when the key is absent or
 * the read fails.
 */
package com.sec.samsung.collage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferenceManager {
    private static final String TAG = "SharedPreferenceManager";
    /**
     * Every read and write here uses this file name, so changing it leaves all values stored
     * earlier unreachable.
     */
    private static final String APPPREFS = "preference_manager";
    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private static final int mode = Context.MODE_PRIVATE;

    /**
     * Keys are plain strings; the stored type is fixed by whichever save method first writes them,
     * and reading a key with a different typed loader throws inside that loader, which then
     * returns its fallback.
     */
    public static final String SPIRAL_SCALE = "spiralScale";
    public static final String SPIRAL_LEVEL = "spiralLevel";
    public static final String PHOTO_COLCNT_PORT = "photoColPort";
    public static final String PHOTO_COLCNT_WIDE = "photoColWide";
    public static final String ALBUM_COLCNT_PORT = "albumColPort";
    public static final String ALBUM_COLCNT_WIDE = "albumColWide";
    public static final String SEARCH_COLCNT_PORT = "searchColPort";
    public static final String SEARCH_COLCNT_WIDE = "searchColWide";
    public static final String TIMELINE_COLCNT_PORT = "timelineColPort";
    public static final String TIMELINE_COLCNT_WIDE = "timelineColWide";

    public static final String ALBUM_VIEW_MODE = "albumViewMode";
    public static final String ALL_VIEW_MODE = "allViewMode";
    public static final String THUMBNAIL_VIEW_MODE = "thumbnailViewMode";
    public static final String HIDDEN_PHOTO_MODE = "hiddenPhotoMode";
    public static final String FAVORITE_VIEW = "favoriteView";

    public static final String LAST_VIEW_TYPE = "lastViewType";
    public static final String VIEW_BY_FILTER_TYPES_PREF =  "viewByFilterTypes";

    public static final String SHARE_ACTION_CHECKL_DIALOG_OFF_PERF = "ShareActionCheckDialogOff";

    /**
     * commit() writes on the calling thread before returning and its boolean result is ignored, so
     * a failed write only shows up as an unchanged value on the next load; exceptions are logged,
     * not rethrown.
     */
    public static void saveState (Context context, String keyString, int key) {
        try {
            SharedPreferences pref = context.getSharedPreferences(APPPREFS, mode);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(keyString);
            editor.putInt(keyString, key);
            editor.commit();
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static void saveState (Context context, String keyString, String key) {
        try {
            SharedPreferences pref = context.getSharedPreferences(APPPREFS, mode);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(keyString);
            editor.putString(keyString, key);
            editor.commit();
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * This overload has no try block, so an exception from opening the file or committing reaches
     * the caller; saveBooleanKey does the same write but catches and logs.
     */
    public static void saveState (Context context, String keyString, boolean key) {
        SharedPreferences pref = context.getSharedPreferences(APPPREFS, mode);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(keyString);
        editor.putBoolean(keyString, key);
        editor.commit();
    }

    public static String loadStringKey (Context context, String keyString) {
        // The empty string is the result both for a missing key and for a failed read, so callers
        // cannot tell an empty stored value from an absent one.
        String key = "";
        try {
            key = context.getSharedPreferences(APPPREFS, mode).getString(keyString, key);
        }catch(Exception e) {
            Log.e(TAG, e.toString());
        }
        return key;
    }

    public static int loadIntKey (Context context, String keyString, int returnValue) {
        int key = returnValue;
        try{
            SharedPreferences pref = context.getSharedPreferences(APPPREFS, mode);
            // If keyString holds a non-int value, getInt throws ClassCastException before key is
            // reassigned, so returnValue comes back after logging; for example loadIntKey(ctx,
            // SPIRAL_LEVEL, 3) with nothing stored returns 3.
            key = pref.getInt(keyString, returnValue);
        }catch(Exception e) {
            Log.e(TAG, e.toString());
        }

        return key;
    }

    public static boolean loadBooleanKey (Context context, String keyString, boolean returnValue) {
        boolean key = returnValue;
        try{
            SharedPreferences pref = context.getSharedPreferences(APPPREFS, mode);
            // A missing key or a value of another type both end with returnValue, as in
            // loadIntKey.
            key = pref.getBoolean(keyString, returnValue);
        }catch(Exception e) {
            Log.e(TAG, e.toString());
        }
        return key;
    }

    /**
     * Same write as saveState(Context, String, boolean), except that exceptions are caught and
     * logged instead of propagating.
     */
    public static void saveBooleanKey (Context context, String keyString, boolean key) {
        try {
            SharedPreferences pref = context.getSharedPreferences(APPPREFS, mode);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(keyString);
            editor.putBoolean(keyString, key);
            editor.commit();
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
