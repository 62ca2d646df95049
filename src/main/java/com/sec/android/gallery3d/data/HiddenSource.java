/*
 * Maps the hidden media paths to their objects: /hidden/all to the album set, /hidden/image/<id>
 * and /hidden/video/<id> to single-type albums, and /hidden/all/<id> to a merge of that bucket's
 * image and video albums. It also owns a process-wide dirty flag that gates syncHiddenFiles, so
 * the hidden tables are refreshed once after startup and once after each pause, however many sets
 * call reload.
 */
package com.sec.android.gallery3d.data;

import android.os.Environment;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.samsung.collage.util.LocalDatabaseManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class HiddenSource extends MediaSource {

    public static final String HIDE_PATH =
            Environment.getExternalStorageDirectory().toString() + "/.hide";

    public static final String ISLAND_HIDE_PATH = HIDE_PATH + "/island";

    /**
     * Codes that the path matcher returns for the registered patterns; createMediaObject switches
     * on them.
     */
    private static final int HIDDEN_IMAGE_ALBUM = 2;
    private static final int HIDDEN_VIDEO_ALBUM = 3;

    private static final int HIDDEN_ALL_ALBUMSET = 6;
    private static final int HIDDEN_ALL_ALBUM = 7;

    /**
     * Starts true so that the first syncHiddenFiles call refreshes the tables.
     */
    private static AtomicBoolean sContentDirty = new AtomicBoolean(true);

    private PathMatcher mMatcher;
    private GalleryApp mApplication;

    public HiddenSource(GalleryApp context) {
        super("hidden");
        mMatcher = new PathMatcher();
        mApplication = context;

        mMatcher.add("/hidden/all", HIDDEN_ALL_ALBUMSET);
        mMatcher.add("/hidden/image/*", HIDDEN_IMAGE_ALBUM);
        mMatcher.add("/hidden/video/*", HIDDEN_VIDEO_ALBUM);
        mMatcher.add("/hidden/all/*", HIDDEN_ALL_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        MediaSet obj = null;
        // An unmatched path leaves obj null and ends in the bad path exception below.
        switch (mMatcher.match(path)) {
            case HIDDEN_IMAGE_ALBUM:
                obj = new HiddenAlbum(mApplication, LocalDatabaseManager.getInstance(mApplication),
                        path, mMatcher.getIntVar(0), true);
                break;
            case HIDDEN_VIDEO_ALBUM:
                obj = new HiddenAlbum(mApplication, LocalDatabaseManager.getInstance(mApplication),
                        path, mMatcher.getIntVar(0), false);
                break;
            case HIDDEN_ALL_ALBUMSET:
                obj = new HiddenAlbumSet(path, mApplication);
                break;
            case HIDDEN_ALL_ALBUM:
                int bucketId = mMatcher.getIntVar(0);
                DataManager dataManager = mApplication.getDataManager();
                // The image and video albums are looked up through DataManager by their
                // /hidden/image and /hidden/video child paths, then merged by date taken.
                MediaSet p = (MediaSet) dataManager.getMediaObject(HiddenAlbumSet.PATH_IMAGE.getChild(bucketId));
                MediaSet v = (MediaSet) dataManager.getMediaObject(HiddenAlbumSet.PATH_VIDEO.getChild(bucketId));
                obj = new LocalMergeAlbum(path, DataManager.sDateTakenComparator, mApplication, new MediaSet[] {p, v});
                break;
        }
        if (obj == null) {
            throw new RuntimeException("bad path: " + path);
        }
        return obj;
    }

    public static boolean hasHiddenMedias(GalleryApp app) {
        LocalDatabaseManager dbMgr = LocalDatabaseManager.getInstance(app);
        // Returns true when the database does not report bucket id 0 as empty.
        return !dbMgr.isEmptyHiddenAlbum(0);
    }

    @Override
    public void pause() {
        // Marks the content dirty so that the next reload after resuming refreshes both hidden
        // tables.
        sContentDirty.set(true);
        super.pause();
    }

    public static synchronized void syncHiddenFiles(GalleryApp app) {
        // getAndSet clears the flag atomically, and the method is synchronized, so only one caller
        // runs the update for each time the flag is set.
        if (sContentDirty.getAndSet(false)) {
            LocalDatabaseManager dbMgr = LocalDatabaseManager.getInstance(app);
            dbMgr.updateHiddenAlbums("images_hidden_album");
            dbMgr.updateHiddenAlbums("video_hidden_album");
        }
    }
}
