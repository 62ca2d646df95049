/*
 * Static helpers that reach the nearby client through the NearbySource registered in a
 * DataManager. setActivity must run first: it stores the DataManager in sDataManager, which
 * scanForNearbyPlayerDevices and drawChangePlayerIcon read, and until then they do nothing or hide
 * the menu item. Start, stop and setActivity take their DataManager as an argument instead. The
 * cache helpers build, delete and sweep the files of resized copies.
 */
package com.sec.android.gallery3d.nearby;

import android.content.Context;
import android.view.MenuItem;

import com.sec.android.app.collage.CollageView;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;

import java.io.File;

/**
 * The app's hold on the nearby players: the framework runs while an activity of the app lives,
 * the viewer's activity is the one the players report to, and the copies of images resized for a
 * player are kept in the external cache until they are replaced or the viewer closes.
 */
public class NearbyUtils {
    /**
     * Set only by setActivity and never cleared; null until the first call, so the calls that read
     * it find no source.
     */
    private static DataManager sDataManager;

    private NearbyUtils() {
    }

    private static NearbySource getSource(DataManager dataManager) {
        // A null DataManager gives a null source; whatever is registered under PREFIX is cast to
        // NearbySource.
        return dataManager == null ? null : (NearbySource) dataManager.getSource(NearbySource.PREFIX);
    }

    private static NearbyClient getClient(DataManager dataManager) {
        NearbySource source = getSource(dataManager);
        return source == null ? null : source.getNearbyContext().getNearbyClient();
    }

    public static void startNearbyFramework(DataManager dataManager) {
        NearbyClient client = getClient(dataManager);
        // Starting needs the feature flag, but stopNearbyFramework does not check it, so a stop is
        // always passed on whenever a client exists.
        if (GalleryFeature.mUseNearby && client != null) {
            client.startAllShareFrameworkService();
        }
    }

    public static void stopNearbyFramework(DataManager dataManager) {
        NearbyClient client = getClient(dataManager);
        if (client != null) {
            client.stopAllShareFrameworkService();
        }
    }

    public static void setActivity(CollageView activity, DataManager dataManager) {
        // Stored even when no client is found, so later lookups run against this DataManager.
        sDataManager = dataManager;
        NearbyClient client = getClient(dataManager);
        if (client != null) {
            client.setActivity(activity);
        }
    }

    /** Tells that the scan started and, a moment later, whether it found players. */
    public static void scanForNearbyPlayerDevices() {
        NearbySource source = getSource(sDataManager);
        if (source != null) {
            source.getNearbyContext().showToastForScanningPlayerDevices();
        }
    }

    /**
     * The change player item shows only for an image, and only when a player is listed or one
     * already shows the viewer's items.
     */
    public static void drawChangePlayerIcon(MenuItem menuItem, MediaItem item, Context context) {
        if (menuItem == null) {
            return;
        }
        NearbyClient client = getClient(sDataManager);
        // A player that is already showing counts even when the device list is empty.
        boolean hasPlayer = client != null
                && (client.isOnPlaying() || client.getDisplayDeviceListCount() > 0);
        // A null item hides the menu item, as a video or any other non-image type does.
        menuItem.setVisible(hasPlayer && item != null
                && item.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE);
    }

    /** Where the resized copy of the image at path goes: prefix, then the image's file name. */
    public static String createCacheFilePath(String prefix, String path) {
        // Only the file name of path is kept. For example, prefix "p" and path "/a/b/c.jpg" give
        // "p_c.jpg", so any directory must come from the prefix.
        return prefix + "_" + new File(path).getName();
    }

    public static void deletePreviousCache(String path) {
        if (path != null) {
            // The result of delete is ignored, so a missing file is no error.
            new File(path).delete();
        }
    }

    /** Deletes every resized copy the viewer left in its external cache. */
    public static void deletePreviousCaches(CollageView activity) {
        // On Android this is null when external storage is not available, and listFiles gives null
        // on an I/O error; both end the sweep.
        File cacheDir = activity.getExternalCacheDir();
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only names starting with the nearby prefix are deleted; other files in the external
            // cache stay.
            if (file.getName().startsWith(NearbyClient.NEARBY_CACHE_PREFIX)) {
                file.delete();
            }
        }
    }
}
