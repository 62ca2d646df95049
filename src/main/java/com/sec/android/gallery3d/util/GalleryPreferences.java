/*
 * Reads and writes small persistent settings through SharedPreferences. An instance wraps one
 * private file named PREFERENCE_NAME for generic boolean keys. The static helpers open their own
 * private files: view-by mode, Dropbox auth, the best-pic dialog and contextual tag help each use
 * the file name as their only key, and the edit action uses two keys in its file. Wi-Fi-only sync
 * and the direct-share item use the app's default preferences instead. Every write calls commit(),
 * so the value is written synchronously before the method returns.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GalleryPreferences {
    /**
     * Only the instance methods use this file name; the static helpers below use other files.
     */
    public static final String PREFERENCE_NAME = "com.sec.android.gallery3d";

    /**
     * Each of these three names is both a preference file name and the single key stored in that
     * file.
     */
    public static final String BESTPIC_PREFERENCE_NAME = "BestPicPref";
    public static final String DROPBOX_PREFERENCE_NAME = "DropBoxPref";
    public static final String VIEWBY_PREFERENCE_NAME = "ViewByPref";

    /**
     * This file holds the chosen edit action as two string keys, _package and _class.
     */
    public static final String EDIT_PREFERENCE_NAME = "EditPref";

    public static final String EDIT_PREFERENCE_PACKAGE = "_package";
    public static final String EDIT_PREFERENCE_CLASS = "_class";

    public static final String DRAG_AND_DROP_DIALOG_OFF_PERF = "DragAndDropDialogOff";

    public static final String MOTION_DIALOG_OFF_PERF = "MotionDialogOff";
    public static final String MOTION_CALIBRATION_OFF_PERF = "MotionCalibrationOff";

    public static final String FACE_TAG_DIALOG_OFF_PERF = "FaceTagDialogOff";
    public static boolean CONTEXTUAL_TAG_HELP = false;
    public static final String CONTEXTUAL_TAG_HELP_OFF = "contextualTagHelpOff";
    public static final String DIRECSHARE_LATEST_ITEM = "DirectShareItemPref";
    
    // Account sync
    public static final String SYNC_WIFI_ONLY = "setting_wifi_only";

    /**
     * Opened once in the constructor; every instance read and write goes to this one file.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    /**
     * MODE_PRIVATE limits access to the file to this app's uid.
     */
    public GalleryPreferences(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    /**
     * commit() blocks until the value is written; the success flag it returns is ignored here.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    /**
     * The int is stored under the same name as its file; getViewByMode returns 0 until this has
     * been called.
     */
    public static void setViewByMode(Context context, int viewBy) {

        SharedPreferences pref = context.getSharedPreferences(VIEWBY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(VIEWBY_PREFERENCE_NAME, viewBy);
        ed.commit();
    }

    public static int getViewByMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(VIEWBY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return (pref != null) ? pref.getInt(VIEWBY_PREFERENCE_NAME, 0) : 0;
    }

    /**
     * Stored under its file name; getDropBoxAuth reads false until this is first called.
     */
    public static void setDropBoxAuth(Context context, boolean authenticated) {

        SharedPreferences pref = context.getSharedPreferences(DROPBOX_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(DROPBOX_PREFERENCE_NAME, authenticated);
        ed.commit();
    }

    public static boolean getDropBoxAuth(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DROPBOX_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return (pref != null) ? pref.getBoolean(DROPBOX_PREFERENCE_NAME, false) : false;
    }

    /**
     * Pairs with getBestPicDialogOff, which reads false until this stores a value.
     */
    public static void setBestPicDialogOff(Context context, boolean Off) {
        SharedPreferences pref = context.getSharedPreferences(BESTPIC_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(BESTPIC_PREFERENCE_NAME, Off);
        ed.commit();
    }

    /**
     * Writes to a file and a key that are both named contextualTagHelpOff.
     */
    public static void setContextualTagHelpOff(Context context, boolean Off) {
        SharedPreferences pref = context.getSharedPreferences(CONTEXTUAL_TAG_HELP_OFF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(CONTEXTUAL_TAG_HELP_OFF, Off);
        ed.commit();
    }

    public static boolean getContextualTagHelpOff(Context context) {
        return false;
    }

    public static boolean getBestPicDialogOff(Context context) {
        SharedPreferences pref = context.getSharedPreferences(BESTPIC_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return (pref != null) ? pref.getBoolean(BESTPIC_PREFERENCE_NAME, false) : false;
    }

    /**
     * Action needs at least two elements, package then class; a shorter array throws
     * ArrayIndexOutOfBoundsException before anything is committed.
     */
    public static void setEditDialogAction(Context context, String[] Action) {

        SharedPreferences pref = context.getSharedPreferences(EDIT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(EDIT_PREFERENCE_PACKAGE, Action[0]);
        ed.putString(EDIT_PREFERENCE_CLASS, Action[1]);
        ed.commit();
    }

    /**
     * An entry is null when nothing was stored under its key, so before any setEditDialogAction
     * call this returns {null, null}; check both before using them.
     */
    public static String[] getEditDialogAction(Context context) {
        SharedPreferences pref = context.getSharedPreferences(EDIT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return (pref != null) ? new String[] { pref.getString(EDIT_PREFERENCE_PACKAGE, null),
                pref.getString(EDIT_PREFERENCE_CLASS, null) } : null;
    }

    /**
     * Reads the default preferences file from PreferenceManager, unlike the named files above, so
     * a key written there by other code is visible here.
     */
    public static boolean getAccountSetting(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Default is turned on.
        return (pref != null) ? pref.getBoolean(SYNC_WIFI_ONLY, true) : true;
    }

    /**
     * Also kept in the default preferences file as a long; getDirectShareItemPref returns 0 when
     * no id has been saved.
     */
    public static void setDirectShareItemPref(Context context, long itemID) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(DIRECSHARE_LATEST_ITEM, itemID);
        ed.commit();
    }

    public static long getDirectShareItemPref(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return (pref != null) ? pref.getLong(DIRECSHARE_LATEST_ITEM, 0) : 0;
    }
}
