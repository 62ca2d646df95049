/*
 * Computes bucket ids for well-known storage folders once, at class load, and offers path tests
 * and a name ordering for media sets. Each id comes from GalleryUtils.getBucketId applied to a
 * folder path, so the ids follow the storage layout present when the class first loads. The camera
 * bucket id feeds CAMERA_PATHS, which isCameraSource compares against, and the removable-card
 * prefix feeds both SD-card path tests.
 */
package com.sec.android.gallery3d.util;

import android.os.Build;
import android.os.Environment;

import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.samsung.collage.app.imagenote.photonote.PhotoNote;

import java.util.Comparator;

public class MediaSetUtils {
    public static final int DCIM_BUCKET_ID = GalleryUtils.getBucketId(
            Environment.getExternalStorageDirectory().toString()
            + "/DCIM/100PHOTO");
    public static final int CAMERA_BUCKET_ID = GalleryUtils.getBucketId(
            Environment.getExternalStorageDirectory().toString()
            + "/DCIM/Camera");

    /**
     * This card path is fixed and does not change with the platform level, unlike
     * REMOVABLE_SD_DIR_PATH.
     */
    public static final int SDCARD_CAMERA_BUCKET_ID = GalleryUtils.getBucketId(
            "/storage/extSdCard/DCIM/Camera");
	
    public static final int DOWNLOAD_BUCKET_ID = GalleryUtils.getBucketId(
	    Environment.getExternalStorageDirectory().toString()
	    + "/download");
	
    /**
     * The prefix depends on the SDK level: above 15 it is /storage/extSdCard/, at 14 or 15 it is
     * /mnt/extSdCard/, and at 13 or below it is /mnt/sdcard/extStorages/. The trailing slash lets
     * callers append a relative folder such as DCIM/Camera.
     */
    public static final String REMOVABLE_SD_DIR_PATH = Build.VERSION.SDK_INT > 13 ? (Build.VERSION.SDK_INT > 15 ? ("/storage/extSdCard/"):("/mnt/extSdCard/")) : ("/mnt/sdcard/extStorages/") ;

    public static final int PHOTO_SIGNATURE_BUCKET_ID = GalleryUtils.getBucketId(Environment
            .getExternalStorageDirectory().toString() + "/My Signature");

    public static final String CLOUD_CACHE_DIR_PATH = Environment.getExternalStorageDirectory() .toString() + "/cloudagent/cache";
    /**
     * The photo-note folders are used only when GalleryFeature.mUseSPenSDK30 is set; otherwise
     * null is passed to getBucketId.
     */
    public static final int IMAGENOTE_BUCKET_ID = GalleryUtils.getBucketId( GalleryFeature.mUseSPenSDK30 ? (PhotoNote.PHOTO_NOTE_FOLDER) : null);
    public static final int PHOTOFRAME_BUCKET_ID = GalleryUtils.getBucketId( GalleryFeature.mUseSPenSDK30 ? (PhotoNote.PHOTO_FRAME_FOLDER) : null);

    /**
     * Compares with ==, so the result is true only when the caller holds the very Path object
     * stored in CAMERA_PATHS for the all, image or video view of the camera bucket; an equal but
     * distinct Path gives false.
     */
    public static boolean isCameraSource(Path path) {
        return path == CAMERA_PATHS[0] || path == CAMERA_PATHS[1]
                || path == CAMERA_PATHS[2];
    }

    public static boolean isSDCardPath(String path) {
        if (path == null) return false;
        return path.startsWith(REMOVABLE_SD_DIR_PATH);
    }
    public static boolean isSecretBoxPath(String path) {
        if (path == null || GalleryUtils.SECRETBOX_PATH == null) return false;
        return path.startsWith(GalleryUtils.SECRETBOX_PATH);
    }
    /**
     * Matches by prefix; above SDK 15 a path such as /storage/extSdCard/DCIM/Camera/a.jpg matches.
     */
    public static boolean isSDCardCameraPath(String path) {
        if (path == null) return false;
        return path.startsWith(REMOVABLE_SD_DIR_PATH + "DCIM/Camera");
    }
	
    /**
     * Keeps everything up to and including the last slash, so /a/b/c.jpg gives /a/b/; null, or a
     * path with no slash, gives an empty string.
     */
    public static String getFolderpathFrom(String path) {
          if (path == null) return "";

          int end = path.lastIndexOf('/');
          if (end < 0) return "";

         return path.substring(0, end + 1);
    }

    public static class NameComparator implements Comparator<MediaSet> {
        public int compare(MediaSet set1, MediaSet set2) {
            // Names are compared ignoring case first. Ties, such as Camera against camera, fall
            // back to the case-sensitive path string, so two sets compare equal only when their
            // paths match too.
            int result = set1.getName().compareToIgnoreCase(set2.getName());
            if (result != 0) return result;
            return set1.getPath().toString().compareTo(set2.getPath().toString());
        }
    }

    public static final Comparator<MediaSet> NAME_COMPARATOR =
            new NameComparator();

    /**
     * Declared after CAMERA_BUCKET_ID, so static initialization has already computed that id when
     * these paths are built.
     */
    private static final Path[] CAMERA_PATHS = {
            Path.fromString("/local/all/" + CAMERA_BUCKET_ID),
            Path.fromString("/local/image/" + CAMERA_BUCKET_ID),
            Path.fromString("/local/video/" + CAMERA_BUCKET_ID)
    };

    /**
     * BLOCK_HIDE_ITEM_LIST below holds a subset of these ids: it leaves out DCIM, Pictures, the
     * internal camera bucket and Pictures/ScreenShots, but keeps the card camera bucket.
     */
    public static final int[] BLOCK_HIDE_BUCKET_LIST = {
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStorageDirectory().getAbsolutePath()),
            GalleryUtils.getBucketId("/storage/extSdCard"),
            CAMERA_BUCKET_ID, SDCARD_CAMERA_BUCKET_ID,
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ScreenShots")
    };

    public static final int[] BLOCK_HIDE_ITEM_LIST = {
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath()),
            GalleryUtils.getBucketId(Environment.getExternalStorageDirectory().getAbsolutePath()),
            GalleryUtils.getBucketId("/storage/extSdCard"),
            SDCARD_CAMERA_BUCKET_ID
    };
}
