package com.sec.android.gallery3d.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;

import java.io.File;

/**
 * Constants for BuA+ feature, and utility functions for BuA+.
 */
public class BuAPlusConsts {

    public static final String TAG = "BuAPlusInterface";
    /**
     * Root of BuA+ content. An item whose file path starts with this prefix counts as BuA+ (see
     * isBuAPlusPic(MediaItem) and isBuaContents).
     */
    public final static String VOS_DIR = "/mnt/BackupPlus";
    public final static String VOS_IMAGES = "Backup+ Pictures";
    public final static String VOS_VIDEOS = "Backup+ Videos";
    /**
     * Cache root. Downloaded copies are looked up under its "downloaded" subfolder, keeping the
     * same path relative to VOS_DIR.
     */
    public final static String VOS_CACHE_DIR = "/mnt/sdcard/.BackupPlus";

    public static final String ACTION_DOWNLOAD_CONTENT = "Intent.ACTION_DOWNLOAD_CONTENT";
    public static final String ACTION_UPLOAD_CONTENT = "Intent.ACTION_UPLOAD_CONTENT";
    public static final String ACTION_REFRESH_VOSPLS = "com.samsung.vmmhux.intent.action.REFRESH_VOSPLS";
    public static final String ACTION_REFRESH_VOSPICTURES = "com.samsung.vmmhux.intent.action.REFRESH_VOSPICTURES";
    public static final String ACTION_REFRESH_VOSVIDEOS = "com.samsung.vmmhux.intent.action.REFRESH_VOSVIDEOS";
    public static final String ACTION_REFRESH_VOSSONGS = "com.samsung.vmmhux.intent.action.REFRESH_VOSSONGS";
    public static final String ACTION_REFRESH_VOSPICALBUM = "com.samsung.vmmhux.intent.action.REFRESH_VOSPICALBUM";
    public static final String ACTION_REFRESH_VOSVIDEOALBUM = "com.samsung.vmmhux.intent.action.REFRESH_VOSVIDEOALBUM";
    public static final String ACTION_REFRESH_VOSPLAYLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSPLAYLIST";
    public static final String ACTION_REFRESH_VOSVALBUMLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSVALBUMLIST";
    public static final String ACTION_REFRESH_VOSPALBUMLIST  = "com.samsung.vmmhux.intent.action.REFRESH_VOSPALBUMLIST";

    public static final String ACTION_IMAGE_PL_DELETED = "com.android.providers.media.intent.action.IMAGE_PL_DELETED";
    public static final String ACTION_AUDIO_PL_DELETED = "com.android.providers.media.intent.action.AUDIO_PL_DELETED";
    public static final String ACTION_VIDEO_PL_DELETED = "com.android.providers.media.intent.action.VIDEO_PL_DELETED";
    public static final String EXTRA_PLAYLIST_NAME = "playlistName";
    public static final String PACKAGE_NAME = "com.samsung.vmmhux";

    /**
     * @param mediaSet
     * @return isValidPlusItem if we should treat this MediaSet as a BuA+
     */
    public static boolean isBuAPlus(MediaSet mediaSet) {
        boolean rec = false;
        int mediaType = mediaSet.getMediaType();
        Path path = mediaSet.getPath();
        String albumName = null;
        albumName = mediaSet.getName();
        boolean checkImages = false;
        boolean checkVideos = false;

        // UNKNOWN and ALL may hold both; IMAGE holds images, VIDEO holds videos
        if (mediaType == MediaObject.MEDIA_TYPE_UNKNOWN || mediaType == MediaObject.MEDIA_TYPE_ALL
                || mediaType == MediaObject.MEDIA_TYPE_IMAGE) {
            checkImages = true;
        }
        if (mediaType == MediaObject.MEDIA_TYPE_UNKNOWN || mediaType == MediaObject.MEDIA_TYPE_ALL
                || mediaType == MediaObject.MEDIA_TYPE_VIDEO) {
            checkVideos = true;
        }

        // Any other media type checks neither kind and returns false.
        boolean isBup = false;
        boolean isBuv = false;
        if (checkImages) {
            isBup = isBuAPlusPic(path, albumName);
        }
        if (checkVideos) {
            isBuv = isBuAPlusVid(path, albumName);
        }
        if (isBup || isBuv) {
            rec = true;
        }
        return rec;
    }

    /**
     * @param mediaSet current binded album
     * @return if the current selected album is a BuA+ Image Album
     */
    public static boolean isBuAPlusPic(MediaSet mediaSet) {
        return isBuAPlusPic(mediaSet.getPath(), mediaSet.getName());
    }

    /**
     * @param path
     * @param albumName
     * @return if the current selected album is a BuA+ Image Album
     */
    public static boolean isBuAPlusPic(Path path, String albumName) {
        // The bucket id comes from "Backup+ Pictures/<albumName>". For album "Trip" the path must
        // be "/local/all/<id>" or "/local/image/<id>", where id is the bucket id of "Backup+
        // Pictures/Trip".
        int bupId = GalleryUtils.getBucketId(VOS_IMAGES + "/" + albumName);
        Path p0 = Path.fromString("/local/all/" + bupId);
        Path p1 = Path.fromString("/local/image/" + bupId);
        return (path == p0 || path == p1);
    }

    /**
     * @param item
     * @return if the current item is a BuA+ Image item
     */
    public static boolean isBuAPlusPic(MediaItem item, Context c) {
        boolean isBupI = false;
        // A null URI gives false. So does a scheme other than content or file, or a path that
        // cannot be resolved.
        Uri u = item.getContentUri();
        String localPath = null;
        if (null != u) {
            String scheme = u.getScheme();
            if (scheme.equals("content")) {
                localPath = GalleryUtils.getFilePathFrom(c, u);
            } else if (scheme.equals("file")) {
                localPath = u.getPath();
            }
            if (null != localPath) {
                isBupI = localPath.startsWith(BuAPlusConsts.VOS_DIR);
            }
        }
        return isBupI;
    }

    /**
     * @param mediaSet
     * @return if the current selected album is a BuA+ Video Album
     */
    public static boolean isBuAPlusVid(MediaSet mediaSet) {
        return isBuAPlusVid(mediaSet.getPath(), mediaSet.getName());
    }

    /**
     * @param path
     * @param albumName
     * @return if the current selected album is a BuA+ Video Album
     */
    public static boolean isBuAPlusVid(Path path, String albumName) {
        // Same rule as for pictures, but using "Backup+ Videos/<albumName>" and the video-only
        // local path.
        int bupId = GalleryUtils.getBucketId(VOS_VIDEOS + "/" + albumName);
        Path p0 = Path.fromString("/local/all/" + bupId);
        Path p1 = Path.fromString("/local/video/" + bupId);
        return (path == p0 || path == p1);
    }

    public static boolean isFileDownloaded(String contentPath, Context c) {
        boolean result = true; // Stays true when a local copy is found.

        // contentPath must start with VOS_DIR, and the remainder is the path relative to it. For
        // example, "/mnt/BackupPlus/DCIM/a.jpg" gives "/DCIM/a.jpg".
        String ext = contentPath.substring(VOS_DIR.length(), contentPath.length());
        StorageManager sMgr = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] svs = sMgr.getVolumeList();
        // Locations are checked in this order: each removable storage volume (SD card), then
        // primary external storage, then the download cache. The first existing file returns true.
        for (StorageVolume sv : svs) {
            if (sv.isRemovable()) {
                String pp = sv.getPath() + ext;
                File f = new File(pp);
                if (f != null && f.exists()) {
                    return result;
                }
            }
        }

        // Check external storage
        File f2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ext);
        if (f2 != null && f2.exists()) {
            return result;
        }

        // Check the download cache
        String path2 = VOS_CACHE_DIR + "/downloaded" + ext;
        f2 = new File(path2);
        result = f2 != null ? f2.exists() : false;
        return result;
    }

    /**
     * True only when the item lives under VOS_DIR and no local copy was found, so it still has to
     * be fetched. A null path gives false.
     */
    public static boolean isBuaContents(GalleryApp mApplication, MediaItem photo) {
        String contentPath = GalleryUtils.getFilePathFrom(mApplication.getAndroidContext(), photo.getContentUri());
        if (contentPath != null && contentPath.startsWith(VOS_DIR) && //
                !BuAPlusConsts.isFileDownloaded(contentPath, mApplication.getAndroidContext())) {
            return true;
        }
        return false;
    }
}
