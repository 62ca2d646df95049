/*
 * Lists the buckets of MediaStore as child albums and rebuilds the list on reload only when the
 * change notifier reports the store dirty. The content URI depends on the type: the image table,
 * the video table, or the Files table limited to image and video rows for MEDIA_TYPE_ALL. Each
 * bucket id becomes a child path of this set. The DataManager supplies the album object for it,
 * and that album is reloaded before it is kept.
 */
package com.sec.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The albums (buckets) of MediaStore holding images, videos or both, by bucket name; each album is
 * the child of this set's path with the bucket id.
 */
public class LocalAlbumSet extends MediaSet {
    /** The camera's folder, below the storage root. */
    public static final String CAMERA_PATH = "/DCIM/Camera";

    private final GalleryApp mApplication;
    private final int mType;
    private final Uri mBaseUri;
    private final ChangeNotifier mNotifier;
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();

    public LocalAlbumSet(Path path, GalleryApp application, int type) {
        super(path, nextVersionNumber());
        mApplication = application;
        mType = type;
        // Any type other than image or video uses the Files table; only MEDIA_TYPE_ALL adds the
        // media-type filter in reload.
        mBaseUri = type == MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type == MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public synchronized long reload() {
        if (mNotifier.isDirty()) {
            String where = mType == MEDIA_TYPE_ALL ? MediaStore.Files.FileColumns.MEDIA_TYPE
                    + " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ","
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")" : null;
            // The LinkedHashSet keeps one entry per bucket id even though each row of a bucket
            // repeats it, and it keeps the order by bucket display name, so each album appears
            // once.
            LinkedHashSet<Integer> buckets = new LinkedHashSet<Integer>();
            Cursor cursor = null;
            try {
                cursor = mApplication.getContentResolver().query(mBaseUri,
                        new String[] {MediaStore.MediaColumns.BUCKET_ID}, where, null,
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                while (cursor != null && cursor.moveToNext()) {
                    buckets.add(cursor.getInt(0));
                }
            } finally {
                Utils.closeSilently(cursor);
            }
            DataManager dataManager = mApplication.getDataManager();
            ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
            for (int bucketId : buckets) {
                MediaSet album = (MediaSet) dataManager.getMediaObject(mPath.getChild(bucketId));
                // A child path the DataManager cannot resolve gives null, and that bucket is left
                // out.
                if (album != null) {
                    album.reload();
                    albums.add(album);
                }
            }
            mAlbums = albums;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
}
