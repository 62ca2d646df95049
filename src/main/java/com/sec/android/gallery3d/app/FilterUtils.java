/*
 * Turns a media set path into a clustered or media-type-filtered path by wrapping it in braces.
 * newClusterPath also records the chosen cluster type in shared static state, which isClustered
 * reads under the same class lock. switchFilterPath peels off one existing media type filter
 * before adding the new one. The two to...Type methods map the UI's tab and filter choices to
 * these constants.
 */
package com.sec.android.gallery3d.app;

import com.sec.samsung.collage.core.MediaFilterType;
import com.sec.samsung.collage.core.TabTagType;

/**
 * Builds the paths of clustered and filtered media sets: "/cluster/{base}/time" groups the items
 * of the set "base" by time, "/filter/mediatype/1/{base}" keeps its images only.
 */
public class FilterUtils {
    public static final int CLUSTER_BY_ALBUM = 1;
    public static final int CLUSTER_BY_TIME = 2;
    public static final int CLUSTER_BY_LOCATION = 4;
    public static final int CLUSTER_BY_TAG = 8;
    public static final int CLUSTER_BY_SIZE = 16;
    public static final int CLUSTER_BY_FACE = 32;
    /**
     * The cluster constants are distinct bits, but a path takes one type, so a combined value such
     * as 3 is not recognised.
     */
    public static final int CLUSTER_BY_FAVORITES = 8192;

    public static final int FILTER_IMAGE_ONLY = 1;
    public static final int FILTER_VIDEO_ONLY = 2;
    public static final int FILTER_ALL = 4;

    /**
     * 0 when the last newClusterPath got an unknown type, else that type; guarded by the class
     * lock.
     */
    private static int sClusterType;

    private FilterUtils() {
    }

    /**
     * True while the last set path built was a clustered one.
     */
    public static synchronized boolean isClustered() {
        return sClusterType != 0;
    }

    public static String newClusterPath(String base, int clusterType) {
        String kind;
        switch (clusterType) {
            case CLUSTER_BY_ALBUM: kind = "album"; break;
            case CLUSTER_BY_TIME: kind = "time"; break;
            case CLUSTER_BY_LOCATION: kind = "location"; break;
            case CLUSTER_BY_TAG: kind = "tag"; break;
            case CLUSTER_BY_SIZE: kind = "size"; break;
            case CLUSTER_BY_FACE: kind = "face"; break;
            case CLUSTER_BY_FAVORITES: kind = "favorite"; break;
            default: kind = null; break;
        }
        synchronized (FilterUtils.class) {
            // An unknown type leaves the path unchanged and clears the clustered state.
            sClusterType = kind == null ? 0 : clusterType;
        }
        // Example: base /local/all with CLUSTER_BY_TIME gives /cluster/{/local/all}/time.
        return kind == null ? base : "/cluster/{" + base + "}/" + kind;
    }

    /**
     * Replaces the media type filter of the path (or adds one); FILTER_ALL removes it.
     */
    public static String switchFilterPath(String base, int filterType) {
        String path = removeOneFilterFromPath(base);
        // Switching /filter/mediatype/1/{/local/all} to FILTER_VIDEO_ONLY first strips it to
        // /local/all and then gives /filter/mediatype/2/{/local/all}; any other filterType returns
        // the stripped path.
        if (filterType == FILTER_IMAGE_ONLY || filterType == FILTER_VIDEO_ONLY) {
            return "/filter/mediatype/" + filterType + "/{" + path + "}";
        }
        return path;
    }

    private static String removeOneFilterFromPath(String path) {
        String prefix = "/filter/mediatype/";
        if (path == null || !path.startsWith(prefix)) return path;
        int open = path.indexOf('{');
        if (open < 0 || !path.endsWith("}")) return path;
        // The text between the first '{' and the final '}' is kept, so exactly one filter layer
        // comes off and nested ones stay.
        return path.substring(open + 1, path.length() - 1);
    }

    public static int toClusterType(TabTagType tab) {
        // A null or unmapped tab gives 0, which newClusterPath treats as no clustering.
        if (tab == null) return 0;
        switch (tab) {
            case TAB_TAG_TIMELINE: return CLUSTER_BY_TIME;
            case TAB_TAG_LOCATION: return CLUSTER_BY_LOCATION;
            case TAB_TAG_FACE: return CLUSTER_BY_FACE;
            case TAB_TAG_FAVORITES: return CLUSTER_BY_FAVORITES;
            case TAB_TAG_TAG: return CLUSTER_BY_TAG;
            default: return 0;
        }
    }

    public static int toFilterType(MediaFilterType filter) {
        // A null or any other filter means no filtering.
        if (filter == null) return FILTER_ALL;
        switch (filter) {
            case IMAGE: return FILTER_IMAGE_ONLY;
            case VIDEO: return FILTER_VIDEO_ONLY;
            default: return FILTER_ALL;
        }
    }
}
