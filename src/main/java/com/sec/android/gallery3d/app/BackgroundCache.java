/*
 * Service that, on each start, spawns a background-priority thread to decode one thumbnail for the
 * newest image and the newest video of every media bucket. Bucket ids come from one grouped
 * MediaStore Files query ordered by the latest date taken, and duplicates are removed by id. For
 * each bucket, loadItemEntry fetches a single row, builds a LocalImage or LocalVideo, and passes
 * it to requestImage. requestImage skips DRM files, empty paths and .pyv files, then runs an
 * ImageCacheRequest with target size 320 on the same thread. The thread stops the service in a
 * finally block, so this happens even when the work fails.
 */
package com.sec.android.gallery3d.app;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DecodeUtils;
import com.sec.android.gallery3d.data.ImageCacheRequest;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.LocalVideo;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.exif.ExifInterface;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ThreadPool;

import java.io.IOException;
import java.util.ArrayList;

public class BackgroundCache extends Service {
    // Injected into the selection so the query returns one row per bucket and media type
    private static final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
    /**
     * Buckets holding the newest photo or video come first, and loadBucketEntries keeps that
     * order.
     */
    private static final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
    private static final Uri BASE_URI = MediaStore.Files.getContentUri("external");
    private static final Uri BASE_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri BASE_VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String EXTERNAL_MEDIA = "external";
    /**
     * Column 0 is the bucket id and column 1 the media type, which are the indexes
     * loadBucketEntries reads.
     */
    private static final String[] BUCKET_PROJECTION = new String[]{"bucket_id", MediaStore.Files.FileColumns.MEDIA_TYPE, "bucket_display_name"};
    private static final String IMAGE_PATH = "/local/image/item";
    private static final String VIDEO_PATH = "/local/video/item";
    private static final String TAG = "GalleryCacheReady";
    /**
     * TYPE_IMAGE (0) and TYPE_VIDEO (1) are also used as plain indexes, both into the two-element
     * query arrays below and as a cursor column index.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = TYPE_IMAGE + 1;
    /**
     * Element 0 is the selection, whose only argument is the bucket id; element 1 is the sort
     * order. Newest date comes first and _id breaks ties, so the first row is the bucket's latest
     * item.
     */
    private String[] mImageQuery = new String[]{"bucket_id = ?", "datetaken DESC, _id DESC"};
    private String[] mVideoQuery = new String[]{"bucket_id = ?", "datetaken DESC, _id DESC"};

    /**
     * Wraps a bucket id with value equality so ArrayList.contains can drop repeats, such as an
     * image row and a video row that share a bucket.
     */
    private static class BucketEntry {
        public int bucketId;

        public BucketEntry(int id) {
            this.bucketId = id;
        }

        public int hashCode() {
            return this.bucketId;
        }

        public boolean equals(Object object) {
            if (object instanceof BucketEntry) {
                return this.bucketId == ((BucketEntry) object).bucketId;
            }
            return false;
        }
    }

    /**
     * Image decode step: for type 2 or 3 it first tries the thumbnail embedded in the file's EXIF
     * data, and otherwise decodes the whole file at the target size.
     */
    private static class ImageCacheReady extends ImageCacheRequest {
        private final String mLocalFilePath;
        private final int mTargetSize;

        public ImageCacheReady(GalleryApp application, LocalMediaItem item, int type, int targetSize) {
            super(application, item.getPath(), item.dateTakenInMs, type, targetSize, false);
            this.mLocalFilePath = item.filePath;
            this.mTargetSize = targetSize;
        }

        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            byte[] array = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 applies to both the EXIF thumbnail decode and the full-file decode.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Any failure while reading EXIF is only logged and leaves array null, so the full
            // decode below still runs.
            if (type == 2 || type == 3) {
                try {
                    ExifInterface ei = new ExifInterface();
                    ei.readExif(this.mLocalFilePath);
                    if (ei != null) {
                        array = ei.getThumbnail();
                    }
                } catch (IOException e) {
                    Log.d("GalleryCacheReady", "Invalid JPEG format");
                } catch (Throwable t) {
                    Log.w("GalleryCacheReady", "fail to get exif thumb", t);
                }
                if (array != null) {
                    // A null result here leads to the full-file decode, the same as a missing
                    // thumbnail does.
                    Bitmap thumb = DecodeUtils.requestDecodeIfBigEnough(jc, array, options, this.mTargetSize);
                    if (thumb != null) {
                        return thumb;
                    }
                }
            }
            return DecodeUtils.requestDecode(jc, this.mLocalFilePath, options, this.mTargetSize);
        }

        public String getFilePath() {
            return null;
        }

        public boolean isPicture() {
            return false;
        }
    }

    /**
     * Video counterpart: its decode ignores the requested type and size and returns whatever
     * BitmapUtils.createVideoThumbnail produces for the file path.
     */
    private static class VideoCacheReady extends ImageCacheRequest {
        private final String mLocalFilePath;

        public VideoCacheReady(GalleryApp application, LocalMediaItem item, int type, int targetSize) {
            super(application, item.getPath(), item.dateTakenInMs, type, targetSize, false);
            this.mLocalFilePath = item.filePath;
        }

        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            return BitmapUtils.createVideoThumbnail(this.mLocalFilePath);
        }

        public String getFilePath() {
            return null;
        }

        public boolean isPicture() {
            return false;
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The work runs on a new thread, so this returns at once with Service's default start value;
     * the thread, not this method, stops the service.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        int retValue = super.onStartCommand(intent, flags, startId);
        new Thread() {
            public void run() {
                if (!GalleryUtils.isProductShipMode) {
                    Log.d(BackgroundCache.TAG, "GalleryCacheReady start");
                }
                GalleryApp app = (GalleryApp) BackgroundCache.this.getApplicationContext();
                // Background thread priority, so this work yields to the UI.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // Null means the bucket query failed; the loop is then skipped and the finally
                    // block still stops the service.
                    BucketEntry[] types = BackgroundCache.this.loadSubMediaSets();
                    if (types != null) {
                        for (BucketEntry entry : types) {
                            // Each bucket gets both an image lookup and a video lookup, because
                            // one bucket id can hold either kind or both; a lookup that finds no
                            // row does nothing.
                            BackgroundCache.this.loadItemEntry(app, BackgroundCache.BASE_IMAGE_URI, entry.bucketId, true);
                            BackgroundCache.this.loadItemEntry(app, BackgroundCache.BASE_VIDEO_URI, entry.bucketId, false);
                        }
                        // Returning here still runs the finally block, so the service also stops
                        // after success.
                        return;
                    }
                } catch (Exception e) {
                    Log.d(BackgroundCache.TAG, "GalleryCacheReady " + e);
                } finally {
                    Log.d(BackgroundCache.TAG, "GalleryCacheReady end");
                    BackgroundCache.this.stopSelf();
                }
            }
        }.start();
        return retValue;
    }

    /**
     * Keeps the first row for each bucket id whose media type is image or video, in cursor order.
     */
    private BucketEntry[] loadBucketEntries(Cursor cursor) {
        ArrayList<BucketEntry> tmpBuckets = new ArrayList<>();
        // Accept only image and video rows
        int typeBits = (1 << MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) | (1 << MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        while (cursor.moveToNext()) {
            if ((typeBits & (1 << cursor.getInt(1))) != 0) {
                BucketEntry entry = new BucketEntry(cursor.getInt(0));
                // contains relies on BucketEntry.equals, so a later row for the same bucket is
                // dropped.
                if (!tmpBuckets.contains(entry)) {
                    tmpBuckets.add(entry);
                }
            }
        }
        return tmpBuckets.toArray(new BucketEntry[tmpBuckets.size()]);
    }

    /**
     * Returns null when the resolver gives no cursor or the query throws before entries are read;
     * otherwise it returns an array that may be empty. The cursor is closed in every case.
     */
    private BucketEntry[] loadSubMediaSets() {
        Cursor cursor = null;
        BucketEntry[] types = null;
        try {
            cursor = getContentResolver().query(BASE_URI, BUCKET_PROJECTION, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
            if (cursor == null) {
                if (!GalleryUtils.isProductShipMode) {
                    Log.w(TAG, "cannot open local database: ");
                }
                return null;
            }
            types = loadBucketEntries(cursor);
            return types;
        } catch (Exception e) {
            Log.d(TAG, "loadSubMediaSets " + e);
            return types;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Loads only the newest item of one bucket for the given media kind and passes it to
     * requestImage. A null cursor or an exception is only logged, and a query with no rows does
     * nothing.
     */
    private void loadItemEntry(GalleryApp application, Uri baseUri, long bucketId, boolean isImage) {
        Cursor cursor = null;
        String[] projection;
        String queryString;
        String orderString;
        Path basePath;
        int i;
        LocalMediaItem item;
        // The provider's limit parameter 0,1 asks for one row starting at offset 0, so with the
        // sort order below only the latest item comes back.
        Uri uri = baseUri.buildUpon().appendQueryParameter("limit", "0,1").build();
        if (isImage) {
            projection = LocalImage.PROJECTION;
            queryString = this.mImageQuery[0];
            // TYPE_VIDEO is 1, so this picks the sort-order element of the array; nothing
            // video-specific is meant.
            orderString = this.mImageQuery[TYPE_VIDEO];
            basePath = Path.fromString(IMAGE_PATH);
        } else {
            projection = LocalVideo.PROJECTION;
            queryString = this.mVideoQuery[0];
            orderString = this.mVideoQuery[TYPE_VIDEO];
            basePath = Path.fromString(VIDEO_PATH);
        }
        try {
            cursor = getContentResolver().query(uri, projection, queryString, new String[]{String.valueOf(bucketId)}, orderString);
            if (cursor == null) {
                Log.w(TAG, "query fail: cursor is null");
                return;
            } else if (cursor.moveToNext()) {
                // TYPE_IMAGE is 0, so this reads the first projection column and uses it as the
                // child segment of the base path, e.g. 42 gives /local/image/item/42.
                i = cursor.getInt(TYPE_IMAGE);
                if (isImage) {
                    item = new LocalImage(basePath.getChild(i), application, cursor);
                } else {
                    item = new LocalVideo(basePath.getChild(i), application, cursor);
                }
                requestImage(application, item, isImage);
            }
        } catch (Exception e) {
            Log.d(TAG, "loadItemEntry " + e);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Runs the request on the calling thread with the stub job context, using type 2 and target
     * size 320 for both kinds; returns null when allowCache rejects the item.
     */
    private Bitmap requestImage(GalleryApp application, LocalMediaItem item, boolean isImage) {
        if (allowCache(application, item)) {
            ImageCacheRequest request;
            Bitmap bitmap;
            if (isImage) {
                request = new ImageCacheReady(application, item, 2, 320);
                bitmap = request.run(ThreadPool.JOB_CONTEXT_STUB);
            } else {
                request = new VideoCacheReady(application, item, 2, 320);
                bitmap = request.run(ThreadPool.JOB_CONTEXT_STUB);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * An item qualifies only if its file path is non-empty, the app's DRM helper does not flag it,
     * and it does not end in .pyv; e.g. /sdcard/a.pyv is refused even when it is not DRM.
     */
    private boolean allowCache(GalleryApp application, LocalMediaItem item) {
        return !Utils.isNullOrEmpty(item.filePath) && !application.getDrmUtil().isDrm(item.filePath) && !item.filePath.endsWith(".pyv");
    }
}
