/*
 * Remembers which share target the user last picked and lets the current selection be shared
 * straight to it again. saveLastShareAppInfo writes the target's package, activity and label into
 * the "last_shared" preferences. The other static helpers read those keys back to report the
 * label, the icon and whether the target can be used. execute sends a share intent built from the
 * current selection directly to the stored activity. The target is checked against the live
 * selection: getResolveInfo succeeds only when the share intent for the selected items still
 * resolves to the stored activity after filtering.
 */
package com.sec.samsung.collage.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.core.GalleryFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Shares items in last used SNS, which user selected previously.
 */
public class LastShareAppCmd extends SimpleCommand {
    /**
     * Preference file used by every reader and writer in this class; the key constants below name
     * its entries.
     */
    public static final String LAST_SHARE_PREFERENCES_NAME = "last_shared";
    private static final String LAST_SHARE_EXIST = "LAST_SHAREAPP_EXIST";
    private static final String LAST_SHARE_APP_NAME = "APP_NAME";
    public static final String LAST_SHARE_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String LAST_SHARE_ACTIVITY_NAME = "ACTIVITY_NAME";

    @Override
    public void execute(INotification noti) {
        // The notification body is an Object array whose first element is the Context. That
        // context is later cast to GalleryActivity, so it must be one.
        Object[] params = (Object[]) noti.getBody();
        Context context = (Context) params[0];

        ShareAppUtil shareAppUtil = new ShareAppUtil(context);
        ArrayList<Uri> list = shareAppUtil.getUriList();

        Intent shareIntent = shareAppUtil.createIntentForShare(list);

        try {
            // Both names come from preferences, and if either was never saved nothing is launched.
            // A null context throws inside the try and is only logged.
            String packageName = getPackageName(context);
            String activityName = getActivityName(context);
            if (packageName != null && activityName != null) {
                // Setting an explicit component sends the intent to the stored activity without
                // showing a chooser.
                shareIntent.setComponent(new ComponentName(packageName, activityName));
                context.startActivity(shareIntent);
                // This runs only after startActivity returns. If the launch throws, for instance
                // ActivityNotFoundException for a removed target, the catch skips leaving
                // selection mode.
                GalleryFacade.getInstance((GalleryActivity) context).sendNotification("EXIT_SELECTION_MODE");
                GalleryUtils.closeCameraLens(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen target's package, activity class and display label, and sets the exists
     * flag. It does nothing for a null context, a null resolveInfo or one without activityInfo.
     * commit writes synchronously, so a reader called right after sees the new values.
     */
    public static void saveLastShareAppInfo(Context context, ResolveInfo resolveInfo) {
        if (context != null && resolveInfo != null && resolveInfo.activityInfo != null) {
            SharedPreferences prefs = context.getSharedPreferences(LAST_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(LAST_SHARE_EXIST, true);
                prefsEditor.putString(LAST_SHARE_PACKAGE_NAME, resolveInfo.activityInfo.applicationInfo.packageName);
                prefsEditor.putString(LAST_SHARE_ACTIVITY_NAME, resolveInfo.activityInfo.name);

                CharSequence labelCs = resolveInfo.loadLabel(context.getPackageManager());
                // A null label is stored as an empty string.
                String shareAppName = labelCs == null ? "" : labelCs.toString();
                prefsEditor.putString(LAST_SHARE_APP_NAME, shareAppName);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns the resized icon of the stored target. The ResolveInfo passed to
     * GalleryUtils.getResizedIcon is null when nothing is selected or the target no longer
     * resolves. Any exception gives null.
     */
    public static Drawable getLastShareAppIcon(Context context) {
        try {
            String packageName = getPackageName(context);
            String activityName = getActivityName(context);
            if (packageName != null && activityName != null) {
                ResolveInfo info = getResolveInfo(context);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, activityName));

                return GalleryUtils.getResizedIcon(context, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the label saved by saveLastShareAppInfo, or "" for a null context or when no label
     * was stored.
     */
    public static String getLastShareAppName(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences prefs = context.getSharedPreferences(LAST_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (prefs == null) {
            return "";
        } else {
            return prefs.getString(LAST_SHARE_APP_NAME, "");
        }
    }

    /**
     * Becomes true once saveLastShareAppInfo has run. Nothing in this class clears the flag, so it
     * does not show whether the target still handles the current selection.
     */
    public static boolean isLastShareAppExisted(Context context) {
        boolean isExist = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(LAST_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                isExist = prefs.getBoolean(LAST_SHARE_EXIST, false);
            }
        }

        return isExist;
    }

    /**
     * Unlike isLastShareAppExisted, this checks the stored target against the current selection.
     * It is false when no items are selected or when the target no longer handles the share
     * intent.
     */
    public static boolean supportLastShareApp(Context context) {
        ResolveInfo info = getResolveInfo(context);
        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no activity name was saved. A null context throws NullPointerException,
     * which getResolveInfo and execute catch.
     */
    private static String getActivityName(Context context) throws NullPointerException {
        SharedPreferences prefs = context.getSharedPreferences(LAST_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(LAST_SHARE_ACTIVITY_NAME, null);
    }

    private static String getPackageName(Context context) throws NullPointerException {
        SharedPreferences prefs = context.getSharedPreferences(LAST_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(LAST_SHARE_PACKAGE_NAME, null);
    }

    /**
     * Resolves the stored target for the current selection. Missing preferences or any exception,
     * including one from a null context, give null.
     */
    public static ResolveInfo getResolveInfo(Context context) {
        try {
            String packageName = getPackageName(context);
            String activityName = getActivityName(context);
            if (packageName != null && activityName != null)
            {
                return getResolveInfo(context, packageName, activityName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds the same share intent that execute sends, queries every activity that handles it,
     * and then looks for the exact package and activity pair. An empty selection returns null
     * before the query runs.
     */
    private static ResolveInfo getResolveInfo(Context context, String packageName, String activityName) {
        ShareAppUtil shareAppUtil = new ShareAppUtil(context);
        ArrayList<Uri> list = shareAppUtil.getUriList();

        if (list == null || list.isEmpty()) {
            return null;
        }

        Intent intent = shareAppUtil.createIntentForShare(list);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        shareAppUtil.getFilteredShareList(resolveInfoList);
        // The loop walks resolveInfoList after getFilteredShareList has run on it.
        Iterator<ResolveInfo> iterNew = resolveInfoList.iterator();
        while (iterNew.hasNext()) {
            ResolveInfo resolveInfo = iterNew.next();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Both names must match, so the same activity class name under another package is not
            // accepted.
            if (activityInfo.name.equals(activityName)
                    && activityInfo.applicationInfo.packageName.equals(packageName)) {
                return resolveInfo;
            }
        }
        return null;
    }

    /**
     * Reloads the stored target's label by saving it again. If the target does not resolve for the
     * current selection, the ResolveInfo is null and saveLastShareAppInfo leaves the saved entry
     * as it was. The context must be non-null, because getPackageName is called outside any try.
     */
    public static void updateLastShareAppName(Context context) {
        String packageName = getPackageName(context);
        if (packageName != null) {
            ResolveInfo resolveInfo = getResolveInfo(context);
            saveLastShareAppInfo(context, resolveInfo);
        }
    }
}
