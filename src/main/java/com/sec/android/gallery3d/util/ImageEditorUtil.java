/*
 * Decides which image-editing entry points to show, caching each package or intent probe in the
 * default SharedPreferences. Each check stores the value from PackagesMonitor.getPackagesVersion
 * beside a boolean; when the stored version differs, it probes PackageManager again and writes
 * both values with commit before reading the boolean back. The per-mime checks append the mime
 * type to their keys, so every mime type is cached separately. The remaining helpers list
 * ACTION_EDIT handlers for a URI and pick one by a fixed package name.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.secutil.Log;

import com.sec.android.gallery3d.app.PackagesMonitor;

import java.util.List;

public class ImageEditorUtil {

    private static final String PREFIX_PHOTO_RETOUCHING_UPDATE = "photo-retouching-update-";
    private static final String PREFIX_PHOTO_EDITOR_UPDATE = "editor-update-";
    private static final String PREFIX_PAPER_ARTIST_UPDATE = "paper-artist-update-";
    private static final String PREFIX_SAMSUNG_APPS_UPDATE = "samsung-apps-update-";
    private static final String PREFIX_HAS_PHOTO_RETOUCHING = "has-photo-retouching-";
    private static final String PREFIX_HAS_PHOTO_EDITOR = "has-editor-";
    private static final String PREFIX_HAS_PAPER_ARTIST = "has-paper-artist-";
    private static final String PREFIX_HAS_SAMSUNG_APPS = "has-samsung-apps-";

    /**
     * Always false on screens where isLessEqualLwhvga holds; otherwise the checks run in order and
     * stop at the first true one, so later probes may not refresh their cache.
     */
    public static boolean isEditMenuAvailable(Context context, String mimeType) {
        if (!GalleryUtils.isLessEqualLwhvga(context)) {
            if (GalleryFeature.isTablet(context) && isEditActionAvailable(context, mimeType)) {
                return true;
            } else if (isSamsungAppsAvailable(context)) {
                return true;
            } else if (isPhotoRetouchingAvailable(context, mimeType)) {
                return true;
            } else if (isPaperArtistAvailable(context, mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key has no mime suffix, so one cached answer serves every caller.
     */
    public static boolean isSamsungAppsAvailable(Context context) {
        int versionCode = PackagesMonitor.getPackagesVersion(context);
        String updatePrefKey = PREFIX_SAMSUNG_APPS_UPDATE;
        String hasPrefKey = PREFIX_HAS_SAMSUNG_APPS;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored version of 0 or an older version means the cache is stale; the lookup reruns
        // and the result is written in the finally block even when the package is missing.
        if (pref.getInt(updatePrefKey, 0) != versionCode) {
            PackageInfo apps = null;
            try {
                apps = context.getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Samsung apps is not exist. " + e);
            } finally {
                pref.edit()
                .putInt(updatePrefKey, versionCode)
                .putBoolean(hasPrefKey, apps != null)
                .commit();
            }
        }
        // After the refresh above the flag has just been written; the true default covers only a
        // read without a stored flag.
        return pref.getBoolean(hasPrefKey, true);
    }

    public static boolean isPhotoRetouchingAvailable(Context context, String mimeType) {
        int versionCode = PackagesMonitor.getPackagesVersion(context);
        // Keys depend on the mime type; a null mime type is concatenated as the text "null".
        String updatePrefKey = PREFIX_PHOTO_RETOUCHING_UPDATE + mimeType;
        String hasPrefKey = PREFIX_HAS_PHOTO_RETOUCHING + mimeType;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getInt(updatePrefKey, 0) != versionCode) {
            PackageInfo photoEditor = null;
            try {
                photoEditor = context.getPackageManager().getPackageInfo("com.sec.android.mimage.photoretouching", 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Samsung photo editor is not exist. " + e);
            } finally {
                pref.edit()
                .putInt(updatePrefKey, versionCode)
                .putBoolean(hasPrefKey, photoEditor != null)
                .commit();
            }
        }
        return pref.getBoolean(hasPrefKey, true);
    }

    /**
     * Same caching scheme as isPhotoRetouchingAvailable, probing a different package name.
     */
    public static boolean isPaperArtistAvailable(Context context, String mimeType) {
        int versionCode = PackagesMonitor.getPackagesVersion(context);
        String updatePrefKey = PREFIX_PAPER_ARTIST_UPDATE + mimeType;
        String hasPrefKey = PREFIX_HAS_PAPER_ARTIST + mimeType;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getInt(updatePrefKey, 0) != versionCode) {
            PackageInfo paperartist = null;
            try {
                paperartist = context.getPackageManager().getPackageInfo("com.dama.paperartist", 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Samsung paper artist is not exist. " + e);
            } finally {
                pref.edit()
                .putInt(updatePrefKey, versionCode)
                .putBoolean(hasPrefKey, paperartist != null)
                .commit();
            }
        }
        return pref.getBoolean(hasPrefKey, true);
    }

    /**
     * Checked only on tablets; true when at least one activity handles ACTION_EDIT for the mime
     * type, cached under mime-specific keys.
     */
    private static boolean isEditActionAvailable(Context context, String mimeType) {
        int versionCode = PackagesMonitor.getPackagesVersion(context);
        String updatePrefKey = PREFIX_PHOTO_EDITOR_UPDATE + mimeType;
        String hasPrefKey = PREFIX_HAS_PHOTO_EDITOR + mimeType;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getInt(updatePrefKey, 0) != versionCode) {
            List<ResolveInfo> infos;

            PackageManager manager = context.getPackageManager();
            infos = manager.queryIntentActivities(new Intent(Intent.ACTION_EDIT).setType(mimeType), 0);
            pref.edit()
            .putInt(updatePrefKey, versionCode)
            .putBoolean(hasPrefKey, !infos.isEmpty())
            .commit();
        }
        return pref.getBoolean(hasPrefKey, true);
    }

    /**
     * Not cached; each call queries PackageManager with the URI and type, flagged for read
     * permission.
     */
    public static List<ResolveInfo> getEditorLists(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Returns the first editor whose package name equals the fixed name, or null when none of the
     * handlers match.
     */
    public static ResolveInfo getPSTouchInfo(Context context, Uri uri, String mimeType) {
        List<ResolveInfo> infos = getEditorLists(context, uri, mimeType);
        String pkg;
        for (ResolveInfo info : infos) {
            pkg = info.activityInfo.packageName;
            if (pkg != null && "air.com.adobe.pstouch.oem1".equals(pkg)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Being static, it is set when the class loads, before any of the methods above can use it.
     */
    private static final String TAG = ImageEditorUtil.class.getSimpleName();
}
