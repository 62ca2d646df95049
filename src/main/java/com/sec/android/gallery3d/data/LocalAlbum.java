/*
 * Reads one MediaStore bucket as an album of images or of videos; the choice is fixed at
 * construction and sets the content URI, projection and item path. Items are fetched in pages
 * through a limit query parameter and turned into LocalImage or LocalVideo objects, reusing any
 * object the DataManager already holds. The item count and name are cached until reload finds the
 * change notifier dirty and clears them. Static helpers read and write the favourite flag of a row
 * in the Files table.
 */
package com.sec.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The images or the videos of one bucket (folder) of MediaStore, newest taken first.
 */
public class LocalAlbum extends MediaSet {
    /**
     * Date taken, then _ID, both descending, so rows with equal dates keep one order across paged
     * queries.
     */
    private static final String ORDER = MediaStore.MediaColumns.DATE_TAKEN + " DESC, "
            + MediaStore.MediaColumns._ID + " DESC";
    private static final String WHERE_BUCKET = MediaStore.MediaColumns.BUCKET_ID + "=?";
    private static final String FAVORITE = MediaStore.MediaColumns.IS_FAVORITE;
    private static final int INVALID_COUNT = -1;

    private final GalleryApp mApplication;
    private final int mBucketId;
    private final boolean mIsImage;
    private final Uri mBaseUri;
    private final String[] mProjection;
    private final Path mItemPath;
    private final ChangeNotifier mNotifier;
    private String mName;
    private int mCachedCount = INVALID_COUNT;

    public LocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage) {
        super(path, nextVersionNumber());
        mApplication = application;
        mBucketId = bucketId;
        mIsImage = isImage;
        mBaseUri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        mProjection = isImage ? LocalImage.PROJECTION : LocalVideo.PROJECTION;
        mItemPath = isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH;
        // reload asks mNotifier.isDirty() to decide whether to drop the cached count and name.
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    /** The row of the item id, laid out by projection. */
    public static Cursor getItemCursor(ContentResolver resolver, Uri uri, String[] projection,
            int id) {
        return resolver.query(uri, projection, MediaStore.MediaColumns._ID + "=?",
                new String[] {String.valueOf(id)}, null);
    }

    /** Whether the MediaStore row of the item id is marked favourite. */
    public static boolean isFavoritedCollageItem(GalleryApp application, int id) {
        Cursor cursor = null;
        try {
            cursor = getItemCursor(application.getContentResolver(),
                    MediaStore.Files.getContentUri("external"), new String[] {FAVORITE}, id);
            // No row, a null cursor or a flag of 0 all read as not favourite.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /** Marks or unmarks the MediaStore row of the item id (image or video) as favourite. */
    public static void setFavorite(GalleryApp application, int id, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put(FAVORITE, favorite ? 1 : 0);
        // The update goes to the Files table, so the same id works for images and videos; when no
        // row has the id, no row changes.
        application.getContentResolver().update(MediaStore.Files.getContentUri("external"),
                values, MediaStore.MediaColumns._ID + "=?", new String[] {String.valueOf(id)});
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        // A zero or negative count returns an empty list without querying.
        if (count <= 0) return list;
        DataManager dataManager = mApplication.getDataManager();
        // The limit value is "start,count"; for example, start 40 with count 20 gives "40,20",
        // which the provider applies as an offset and count on rows sorted by ORDER.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(uri, mProjection, WHERE_BUCKET,
                    new String[] {String.valueOf(mBucketId)}, ORDER);
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is taken as the row id; in LocalImage.PROJECTION that column is _ID.
                Path childPath = mItemPath.getChild(cursor.getInt(0));
                list.add(loadOrUpdateItem(childPath, cursor, dataManager));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    private MediaItem loadOrUpdateItem(Path path, Cursor cursor, DataManager dataManager) {
        // Holding DataManager.LOCK makes the cache lookup and the creation of a new object one
        // step with respect to other holders of that lock.
        synchronized (DataManager.LOCK) {
            // An object already cached for the path is refreshed from the current row rather than
            // replaced, so existing holders of it see the new data.
            LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
            if (item == null) {
                item = mIsImage ? new LocalImage(path, mApplication, cursor)
                        : new LocalVideo(path, mApplication, cursor);
            } else {
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public int getMediaItemCount() {
        // Counted once and reused until reload resets it; a null cursor counts as 0.
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor = null;
            try {
                cursor = mApplication.getContentResolver().query(mBaseUri,
                        new String[] {MediaStore.MediaColumns._ID}, WHERE_BUCKET,
                        new String[] {String.valueOf(mBucketId)}, null);
                mCachedCount = cursor == null ? 0 : cursor.getCount();
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return mCachedCount;
    }

    @Override
    public String getName() {
        if (mName == null) {
            String folder = getPathOnFileSystem();
            // The name is the last segment of the folder; for example, /sdcard/DCIM/Camera gives
            // Camera. With no file path the name is an empty string, and it stays cached until
            // reload.
            mName = folder == null ? "" : new File(folder).getName();
        }
        return mName;
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    /** The folder of the album's files, or null when it has none. */
    @Override
    public String getPathOnFileSystem() {
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(mBaseUri,
                    new String[] {MediaStore.MediaColumns.DATA}, WHERE_BUCKET,
                    new String[] {String.valueOf(mBucketId)}, null);
            // The parent directory of the first row's file is taken as the album's folder; an
            // empty bucket gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return new File(cursor.getString(0)).getParent();
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return null;
    }

    @Override
    public long reload() {
        // When the store changed, a new version is issued and the cached count and name are
        // cleared, so the next getters query again; otherwise the old version is returned.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
            mName = null;
        }
        return mDataVersion;
    }

    @Override
    public int getMediaType() {
        return mIsImage ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO;
    }

    @Override
    public long getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }

    /** Deletes every item of the album, files and rows. */
    @Override
    public void delete() {
        // Deletes by bucket on mBaseUri, so only rows of this album's media type are matched.
        mApplication.getContentResolver().delete(mBaseUri, WHERE_BUCKET,
                new String[] {String.valueOf(mBucketId)});
    }
}
