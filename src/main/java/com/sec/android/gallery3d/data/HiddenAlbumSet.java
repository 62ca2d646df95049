/*
 * Builds the top-level hidden media set. Its sub-sets are one merged image-and-video album for
 * each bucket listed in hidden_album_info, and its own items are the "island" hidden images and
 * videos whose bucket belongs to none of those albums. reload syncs the hidden tables and, when
 * the hidden-album URI is dirty, rebuilds both lists and bumps the data version; the getters only
 * read what the last reload stored. The static loadHiddenItems is shared with HiddenAlbum and
 * turns hidden-table rows into cached or new LocalImage and LocalVideo objects.
 */
package com.sec.android.gallery3d.data;

import android.database.Cursor;
import android.graphics.RectF;
import android.os.Parcel;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.samsung.collage.util.LocalDatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HiddenAlbumSet extends MediaSet {
    public static final Path PATH_IMAGE = Path.fromString("/hidden/image");
    public static final Path PATH_VIDEO = Path.fromString("/hidden/video");
    public static final Path PATH_ALL = Path.fromString("/hidden/all");
    /**
     * The INDEX_ constants below are positions in this column array, used both here and by
     * HiddenAlbum's constructor.
     */
    public static final String[] PROJECTIONS = new String[]{
        "album_name",
        "hidden_album",
        "source_album",
        "bucket_id"
    };

    public static final int INDEX_ALBUM_NAME = 0;
    public static final int INDEX_HIDDEN_PATH = 1;
    public static final int INDEX_SOURCE_PATH = 2;
    public static final int INDEX_BUCKET_ID = 3;

    /**
     * Both lists stay empty until the first reload that finds the content dirty.
     */
    private List <MediaSet> mAlbums = new ArrayList<MediaSet>();
    private ArrayList <MediaItem> mItems = new ArrayList<MediaItem>();
    private final ChangeNotifier mNotifier;
    private final GalleryApp mApplication;
    private final LocalDatabaseManager mDBMgr;

    public HiddenAlbumSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDBMgr = LocalDatabaseManager.getInstance(application);
        mNotifier = new ChangeNotifier(this, LocalDatabaseManager.HIDDEN_ALBUM_URI, application);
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
    public int getMediaItemCount() {
        return mItems.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // Slices the list built by the last reload; for example, 3 items with start 2 and count 5
        // give one item, and start 3 or more gives none.
        int length = Math.min(count, mItems.size() - start);
        if (length > 0) {
            result.addAll(mItems.subList(start, start + length));
        }
        return result;
    }

    @Override
    public String getName() {
        return "hidden";
    }

    @Override
    public String getKey() {
        return null;
    }

    /**
     * Returns the bucket id of each row in hidden_album_info, or an empty array when the query
     * fails or returns no cursor.
     */
    private int[] getHiddenAlbumIds() {
        Cursor cursor = null;
        int[] ids = null;
        try {
            cursor = mDBMgr.query("hidden_album_info",
                    new String[]{"bucket_id"},
                    null, null, null);
            if (cursor != null) {
                ids = new int[cursor.getCount()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ids = new int[0];
        } finally {
            Utils.closeSilently(cursor);
        }
        // A null cursor leaves ids unset, so this turns that case into an empty array as well.
        if (ids == null) {
            ids = new int[0];
        }
        return ids;
    }

    @Override
    public long reload() {
        HiddenSource.syncHiddenFiles(mApplication);
        if (mNotifier.isDirty()) {
            int[] hiddenIds = getHiddenAlbumIds();
            // sub-media-set
            Set<MediaSet> sets = new TreeSet<MediaSet>(new Comparator<MediaSet>() {
                @Override
                public int compare(MediaSet set1, MediaSet set2) {
                    int result = set1.getName().compareTo(set2.getName());
                    if (result == 0) {
                        result = set1.getBucketId() - set2.getBucketId();
                    }
                    return result;
                }
            });
            // Both passes build merged albums for the same bucket list, so a bucket found in both
            // the image and video tables ends up as a single set entry.
            sets.addAll(loadSubMediaSets(hiddenIds, true));
            sets.addAll(loadSubMediaSets(hiddenIds, false));
            mAlbums.clear();
            mAlbums.addAll(sets);

            // island-hidden-items
            mItems.clear();
            // Island items are rows whose bucket is not in hidden_album_info; images and videos
            // are appended and then re-sorted together by date taken.
            mItems.addAll(loadIslandHiddenItems(hiddenIds, true));
            mItems.addAll(loadIslandHiddenItems(hiddenIds, false));
            Collections.sort(mItems, DataManager.sDateTakenComparator);

            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /**
     * Makes one album for each row of the image or video hidden table that matches a listed
     * bucket; the flag selects only the table.
     */
    private List<MediaSet> loadSubMediaSets(int[] bucketIds, boolean isImage) {
        List<MediaSet> albums = new ArrayList<MediaSet>();
        String table = isImage ? "images_hidden_album" : "video_hidden_album";

        Cursor cursor = null;
        try {
            DataManager dataManager = mApplication.getDataManager();
            StringBuilder whereClause = new StringBuilder();
            // The where clause starts false and ORs in each bucket, so an empty id list matches no
            // rows; for ids {3, 7} the clause is 1=0 OR bucket_id=3 OR bucket_id=7.
            whereClause.append("1=0");
            for (Integer bucketId : bucketIds) {
                whereClause.append(" OR ");
                whereClause.append("bucket_id=" + bucketId);
            }
            // This order affects only the order of the returned list; reload re-sorts the albums
            // through its TreeSet.
            String orderClause = "album_name DESC";
            cursor = mDBMgr.query(table, PROJECTIONS,
                    whereClause.toString(), null, orderClause);
            if (cursor != null) {
                do {
                    String sourcePath = cursor.getString(INDEX_SOURCE_PATH);
                    if (sourcePath != null) {
                        File sourceFile = new File(sourcePath);
                        // The source path passed to the album is the directory containing the
                        // source_album value.
                        sourcePath = sourceFile.getParent();
                    }
                    // Every album is requested as MEDIA_TYPE_ALL, so each bucket becomes a merge
                    // of its image and video albums.
                    MediaSet album = getHiddenAlbum(dataManager,
                            MEDIA_TYPE_ALL,
                            PATH_ALL,
                            cursor.getInt(INDEX_BUCKET_ID),
                            cursor.getString(INDEX_ALBUM_NAME),
                            cursor.getString(INDEX_HIDDEN_PATH),
                            sourcePath);
                    albums.add(album);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On failure the albums built so far are still returned.
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
        return albums;
    }

    /**
     * Returns the set cached in DataManager under pathAll/bucketId when its bucket matches;
     * otherwise it builds a HiddenAlbum for image or video, or for MEDIA_TYPE_ALL recursively gets
     * both and merges them by date taken under the /hidden/all child path.
     */
    private MediaSet getHiddenAlbum(DataManager manager, int type, Path pathAll, int bucketId,
            String albumName, String hiddenPath, String sourcePath) {
        Path path = pathAll.getChild(bucketId);
        MediaSet set = manager.peekMediaSet(path);
        if (set != null && set.getBucketId() == bucketId) {
            return set;
        }
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                set = new HiddenAlbum(mApplication, mDBMgr, path, bucketId,
                        true, albumName, hiddenPath, sourcePath);
                break;
            case MEDIA_TYPE_VIDEO:
                set = new HiddenAlbum(mApplication, mDBMgr, path, bucketId,
                        false, albumName, hiddenPath, sourcePath);
                break;
            case MEDIA_TYPE_ALL:
                MediaSet p = getHiddenAlbum(manager, MEDIA_TYPE_IMAGE, PATH_IMAGE,
                        bucketId, albumName, hiddenPath, sourcePath);
                MediaSet v = getHiddenAlbum(manager, MEDIA_TYPE_VIDEO, PATH_VIDEO,
                        bucketId, albumName, hiddenPath, sourcePath);
                set = new LocalMergeAlbum(path, DataManager.sDateTakenComparator, mApplication, new MediaSet[] {p, v});
                break;
            default:
                // Any type other than image, video or all is rejected with the type number as the
                // message.
                throw new IllegalArgumentException(String.valueOf(type));
        }
        return set;
    }

    /**
     * Turns hidden-table rows that match whereClause into media items, newest first, and tags each
     * with its source_album path; images also get their face rectangle when one is stored.
     */
    public static List<MediaItem> loadHiddenItems(GalleryApp application,
            LocalDatabaseManager dbMgr,
            boolean islandImage, String whereClause) {
        List<MediaItem> albums = new ArrayList<MediaItem>();
        String table;
        String[] projection;
        String orderClause;
        Path itemPath;
        if (islandImage) {
            table = "images_hidden_album";
            projection = Arrays.copyOf(LocalImage.PROJECTION,
                    LocalImage.PROJECTION.length + 2);
            // Images append two columns to the base projection: if it has n columns, faces_rect
            // lands at n and source_album at n + 1. Videos append only source_album at n.
            projection[projection.length - 2] = "faces_rect";
            orderClause = "datetaken DESC, _id DESC";
            itemPath = LocalImage.ITEM_PATH;
        }
        else {
            table = "video_hidden_album";
            projection = Arrays.copyOf(LocalVideo.PROJECTION,
                    LocalVideo.PROJECTION.length + 1);
            orderClause = "datetaken DESC, _id DESC";
            itemPath = LocalVideo.ITEM_PATH;
        }
        projection[projection.length - 1] = "source_album";
        Cursor cursor = null;
        try {
            DataManager dataManager = application.getDataManager();
            cursor = dbMgr.query(table, projection,
                    whereClause.toString(), null, orderClause);
            do {
                // The first projected column's integer becomes the child id of the item path.
                int idIdx = cursor.getInt(0);
                Path itemP = itemPath.getChild(idIdx);
                LocalMediaItem item = loadOrUpdateItem(itemP, cursor,
                        dataManager, application, islandImage);
                String selfPath = cursor.getString(projection.length - 1);
                item.setHiddenSourcePath(selfPath);
                if (islandImage) {
                    LocalImage image = null;
                    // The faces_rect blob holds a parceled RectF; it is unmarshalled and rewound
                    // to position 0 before being read, and an empty or null blob leaves the item
                    // unchanged.
                    byte[] rects = cursor.getBlob(projection.length - 2);
                    if (rects != null && rects.length > 0) {
                        Parcel parcel = Parcel.obtain();
                        parcel.unmarshall(rects, 0, rects.length);
                        parcel.setDataPosition(0);
                        image = (LocalImage) item;
                        image.setRectOfAllFaces(RectF.CREATOR.createFromParcel(parcel));
                        parcel.recycle();
                    }
                }
                albums.add(item);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // A failure stops the loop, and the items collected so far are still returned.
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
        return albums;
    }

    /**
     * The where clause starts true and ANDs out each excluded bucket, so an empty array selects
     * every row; for {3, 7} it is 1=1 AND bucket_id<>3 AND bucket_id<>7.
     */
    public List<MediaItem> loadIslandHiddenItems(int[] excludedBucketIds, boolean islandImage) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("1=1");
        for (Integer bucketId : excludedBucketIds) {
            whereClause.append(" AND ");
            whereClause.append("bucket_id<>" + bucketId);
        }
        return loadHiddenItems(mApplication, mDBMgr, islandImage, whereClause.toString());
    }

    /**
     * Reuses the item already held by DataManager for this path and refreshes it from the current
     * row; otherwise it creates a LocalImage or LocalVideo from the row.
     */
    private static LocalMediaItem loadOrUpdateItem(Path path, Cursor cursor,
            DataManager dataManager, GalleryApp app, boolean islandImage) {
        LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
        if (item == null) {
            if (islandImage) {
                item = new LocalImage(path, app, cursor);
            }
            else {
                item = new LocalVideo(path, app, cursor);
            }
        } else {
            item.updateContent(cursor);
        }
        return item;
    }
}
