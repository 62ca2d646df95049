/*
 * Represents one hidden album bucket as a media set backed by the images_hidden_album or
 * video_hidden_album table, chosen by the image flag and filtered by bucket_id. The item count and
 * item list are loaded lazily from that table and cached until reload sees the hidden-album URI
 * change; reload then clears both and bumps the data version. reload first asks HiddenSource to
 * sync the hidden tables, so the dirty check runs against fresh rows. show and delete change both
 * database rows and directories, and they remove directories and album info only once the database
 * reports the bucket empty.
 */
package com.sec.android.gallery3d.data;

import android.database.Cursor;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.samsung.collage.util.LocalDatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HiddenAlbum extends MediaSet{
    /**
     * Marks mCount as not yet loaded; getMediaItemCount replaces it with the real row count, and
     * reload puts it back.
     */
    private static final int INVALID_COUNT = -1;
    private final GalleryApp mApplication;
    private final int mBucketId;
    private final String mWhereClause;
    private final String mTable;
    private final boolean mIsImage;
    private final LocalDatabaseManager mDBMgr;
    private final ChangeNotifier mNotifier;
    private String mName;
    private String mHiddenPath;
    private String mSourcePath;
    private int mCount = INVALID_COUNT;
    /**
     * Holds every item of the bucket, in datetaken DESC, _id DESC order. The first non-empty
     * getMediaItem fills it, and reload drops it when the content is dirty.
     */
    private List<MediaItem> mItemCache;
    public HiddenAlbum(GalleryApp application,
            LocalDatabaseManager dbMgr,
            Path path,
            int bucketId,
            boolean isImage,
            String name,
            String hiddenPath,
            String sourcePath) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDBMgr = dbMgr;
        mBucketId = bucketId;
        mName = name;
        mIsImage = isImage;
        mHiddenPath = hiddenPath;
        mSourcePath = sourcePath;
        // Every query, delete and item load of this album uses this table and bucket filter; for
        // example, bucket 42 gives the clause bucket_id=42.
        mTable = isImage ? "images_hidden_album" : "video_hidden_album";
        mWhereClause = "bucket_id=" + mBucketId;
        // Watches the hidden-album content URI; reload uses its isDirty flag to decide whether the
        // caches must be thrown away.
        mNotifier = new ChangeNotifier (this, LocalDatabaseManager.HIDDEN_ALBUM_URI, application);
    }

    public HiddenAlbum(GalleryApp application,
            LocalDatabaseManager dbMgr,
            Path path,
            int bucketId,
            boolean isImage) {
        // Delegates with a null name and null paths, then fills them from this bucket's row. Any
        // query or read failure is swallowed, which leaves those fields null.
        this(application, dbMgr, path, bucketId, isImage, null, null, null);
        String hiddenPath = null;
        String name = null;
        String sourcePath = null;
        Cursor cursor = null;
        try {
            cursor = dbMgr.query(mTable,
                    HiddenAlbumSet.PROJECTIONS,
                    mWhereClause,
                    null, null);
            // The hidden path becomes the parent directory of the source_album column value, while
            // the hidden_album column value becomes the source path.
            hiddenPath = cursor.getString(HiddenAlbumSet.INDEX_SOURCE_PATH);
            if (hiddenPath != null) {
                File hiddenFile = new File(hiddenPath);
                hiddenPath = hiddenFile.getParent();
            }
            name = cursor.getString(HiddenAlbumSet.INDEX_ALBUM_NAME);
            sourcePath = cursor.getString(HiddenAlbumSet.INDEX_HIDDEN_PATH);
        } catch (Exception e) {
        } finally {
            Utils.closeSilently(cursor);
        }
        mName = name;
        mHiddenPath = hiddenPath;
        mSourcePath = sourcePath;
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    @Override
    public String getPathOnFileSystem() {
        return mHiddenPath;
    }

    @Override
    public void delete(boolean includeDir) {
        delete();
    }

    @Override
    public void delete() {
        // Removes this table's rows for the bucket first, so the emptiness check below sees the
        // result.
        mDBMgr.deleteHiddenAlbumItems(mTable, mBucketId);
        if (mDBMgr.isEmptyHiddenAlbum(mBucketId)) {
            // A null path skips that directory. File.delete on a directory succeeds only when it
            // is empty, so a directory that still holds files stays.
            File hiddenDir = mHiddenPath != null ? new File(mHiddenPath) : null;
            File sourceDir = mSourcePath != null ? new File(mSourcePath) : null;
            if (hiddenDir != null && hiddenDir.isDirectory()) {
                hiddenDir.delete();
            }
            if (sourceDir != null && sourceDir.isDirectory()) {
                sourceDir.delete();
            }
            // The bucket's album info is dropped only after the database reports no hidden items
            // left for it.
            mDBMgr.deleteHiddenAlbumInfo(mBucketId);
        }
    }

    @Override
    public int getMediaItemCount() {
        // Queries only _id and caches the row count; a failed query caches 0, so it is not retried
        // until reload resets mCount.
        if (mCount == INVALID_COUNT) {
            Cursor cursor = null;
            try {
                cursor = mDBMgr.query(mTable,
                        new String[]{"_id"},
                        mWhereClause,
                        null, null);
                mCount = cursor.getCount();
            } catch (Exception e) {
                mCount = 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return mCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // Relies on mCount being loaded already: while it is still -1 the length is negative and
        // an empty list comes back, so call getMediaItemCount first, as show does. For example,
        // mCount 10, start 8 and count 5 give length 2.
        int length = Math.min(count, mCount - start);
        if (length > 0) {
            if (null == mItemCache) {
                // Loads the whole bucket once and then serves every later range as a slice of the
                // cache.
                mItemCache = HiddenAlbumSet.loadHiddenItems(mApplication, mDBMgr,
                        mIsImage, mWhereClause);
            }
            if (null != mItemCache) {
                result.addAll(mItemCache.subList(start, start + length));
            }
        }
        return result;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public long reload() {
        // Syncing comes before the dirty check so that a table refresh can mark the notifier dirty
        // in the same call.
        HiddenSource.syncHiddenFiles(mApplication);
        if (mNotifier.isDirty()){
            mItemCache = null;
            mCount = INVALID_COUNT;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public boolean show() {
        boolean result = false;

        String hidePath = getPathOnFileSystem();
        String targetPath = getSourcePath();
        // Both the hidden path and the source path are required; otherwise nothing is touched and
        // false is returned.
        if (hidePath != null && targetPath != null) {
            File hiddenFolder = new File(targetPath);
            String nameFolder = hiddenFolder.getName();
            String parentPath = hiddenFolder.getParent();
            File parentFolder = new File(parentPath);
            // Rebuilds the source path from its parent and name and creates the directory if it is
            // missing, so the items have a place to return to.
            File targetFolder = new File(parentFolder, nameFolder);
            if (!targetFolder.exists())
                targetFolder.mkdirs();

            result = true;
            List <MediaItem> items;
            // Holding the lock, the count is loaded before items are fetched, because getMediaItem
            // returns nothing while the count is unset.
            synchronized (DataManager.LOCK) {
                items = getMediaItem(0, getMediaItemCount());
            }
            if (!items.isEmpty()) {
                int n = items.size();
                // Walks the items from last to first; one failed show makes the result false, but
                // the remaining items are still shown.
                for (int i = n - 1; i >= 0 ; i--) {
                    if (!items.get(i).show())
                        result = false;
                }
            }
            if (result) {
                // Album info and the hidden directory are removed only when every item was shown
                // and the bucket is now empty in the database.
                if (mDBMgr.isEmptyHiddenAlbum(mBucketId)) {
                    mDBMgr.deleteHiddenAlbumInfo(mBucketId);
                    File targetFile = new File(hidePath);
                    if (targetFile.isDirectory()) {
                        targetFile.delete();
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }
}
