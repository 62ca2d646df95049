/*
 * Represents one video row of the platform MediaStore video table as a gallery media item, filled
 * either from a cursor the caller already holds or by querying the row by id. loadFromCursor and
 * updateFromCursor read columns by position, so PROJECTION and the INDEX_ constants must stay in
 * the same order. Thumbnails come from the nested LocalVideoRequest job, which substitutes
 * built-in drawables for DRM files and failed decodes. The item also builds content values for
 * copying, a content or file URI for playback, the detail list and an operation bitmask that
 * narrows for hidden, golf, .pyv and DRM files.
 */
package com.sec.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.android.gallery3d.util.UpdateHelper;
import com.sec.samsung.collage.util.LocalDatabaseManager;

import java.io.File;

public class LocalVideo extends LocalMediaItem {
    /**
     * Length in milliseconds from the DURATION column; durationInSec is always recomputed from it
     * by integer division.
     */
    public int duration;
    public int durationInSec;

    public static final Path ITEM_PATH = Path.fromString("/local/video/item");
    /**
     * Columns read for every video row; each entry's position is the value of the matching INDEX_
     * constant below, so adding or reordering a column here requires renumbering those constants.
     */
    public static final String[] PROJECTION = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.RESOLUTION,
    };

    /**
     * Positions into PROJECTION; INDEX_CAPTION and INDEX_DATA are public, so code outside this
     * class can read the title and file path from a cursor built with this projection.
     */
    private static final int INDEX_ID = 0;
    public static final int INDEX_CAPTION = 1;
    private static final int INDEX_MIME_TYPE = 2;
    private static final int INDEX_LATITUDE = 3;
    private static final int INDEX_LONGITUDE = 4;
    private static final int INDEX_DATE_TAKEN = 5;
    private static final int INDEX_DATE_ADDED = 6;
    private static final int INDEX_DATE_MODIFIED= 7;
    public static final int INDEX_DATA = 8;
    private static final int INDEX_DURATION = 9;
    private static final int INDEX_BUCKET_ID = 10;
    private static final int INDEX_SIZE_ID = 11;
    private static final int INDEX_RESOLUTION = 12;

    /**
     * Supplies the content resolver, DRM helper, resources and context used by the queries,
     * decodes and detail lookups below.
     */
    private final GalleryApp mApplication;

    /**
     * Expects a cursor already positioned on a row queried with PROJECTION; the cursor is neither
     * moved nor closed here.
     */
    public LocalVideo(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber());
        // Must be assigned before loadFromCursor, which uses it for the DRM check.
        mApplication = application;
        loadFromCursor(cursor);
    }

    /**
     * Queries the external video table for the given id and throws RuntimeException when there is
     * no cursor or no row; the finally block closes the cursor on every path, including those
     * throws.
     */
    public LocalVideo(Path path, GalleryApp application, int id) {
        super(path, nextVersionNumber());
        mApplication = application;
        ContentResolver resolver = mApplication.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = LocalAlbum.getItemCursor(resolver, uri, PROJECTION, id);
            if (cursor == null) {
                throw new RuntimeException("cannot get cursor for: " + path);
            }
            if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + path);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Copies every projected column into the inherited fields, marks DRM files, and sets
     * mRefreshable.
     */
    private void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(INDEX_ID);
        caption = cursor.getString(INDEX_CAPTION);
        mimeType = cursor.getString(INDEX_MIME_TYPE);
        latitude = cursor.getDouble(INDEX_LATITUDE);
        longitude = cursor.getDouble(INDEX_LONGITUDE);
        dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);
        dateAddedInSec = cursor.getLong(INDEX_DATE_ADDED);
        dateModifiedInSec = cursor.getLong(INDEX_DATE_MODIFIED);
        filePath = cursor.getString(INDEX_DATA);
        duration = cursor.getInt(INDEX_DURATION);
        // Integer division truncates, so 59999 ms gives 59; getDetails shows a duration only when
        // this is above zero.
        durationInSec = duration / 1000;
        bucketId = cursor.getInt(INDEX_BUCKET_ID);
        fileSize = cursor.getLong(INDEX_SIZE_ID);
        resolution = cursor.getString(INDEX_RESOLUTION);

        // isdrm is only set to true here and is never cleared in this class, so reloading a row
        // does not reset it.
        if (mApplication.getDrmUtil().isDrm(filePath)) {
            isdrm = true;
        }
        mRefreshable = true;
    }

    /**
     * Refreshes fields from a newer row through UpdateHelper, which records whether any value
     * changed; caption and file path are not taken from the cursor here. When isItemRenamed
     * reports a rename the result is false regardless of other changes, otherwise it is whether
     * any field changed.
     */
    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        UpdateHelper uh = new UpdateHelper();
        id = uh.update(id, cursor.getInt(INDEX_ID));
        mimeType = uh.update(mimeType, cursor.getString(INDEX_MIME_TYPE));
        latitude = uh.update(latitude, cursor.getDouble(INDEX_LATITUDE));
        longitude = uh.update(longitude, cursor.getDouble(INDEX_LONGITUDE));
        dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(INDEX_DATE_TAKEN));
        dateAddedInSec = uh.update(dateAddedInSec, cursor.getLong(INDEX_DATE_ADDED));
        dateModifiedInSec = uh.update(dateModifiedInSec, cursor.getLong(INDEX_DATE_MODIFIED));
        duration = uh.update(duration, cursor.getInt(INDEX_DURATION));
        // Recomputed on every call, even when duration did not change.
        durationInSec = duration / 1000;
        bucketId = uh.update(bucketId, cursor.getInt(INDEX_BUCKET_ID));
        fileSize = uh.update(fileSize, cursor.getLong(INDEX_SIZE_ID));
        resolution = uh.update(resolution, cursor.getString(INDEX_RESOLUTION));

        return isItemRenamed(uh, cursor, true) ? false : uh.isUpdated();
    }

    /**
     * Takes the current values, drops _ID, and swaps in the bucket id and display name of
     * dstFolderPath; it first tries to update rows whose DATA equals this item's own file path and
     * inserts a new row only when that update affects none.
     */
    @Override
    protected void copyTo(String dstFolderPath) {
        ContentResolver resolver = mApplication.getContentResolver();
        // The display name is the last path segment, so /sdcard/DCIM/Trip gives Trip.
        String bucket = new File(dstFolderPath).getName();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ContentValues cv = getContentValues();
        cv.remove(MediaStore.Video.Media._ID);
        cv.put(MediaStore.Video.Media.BUCKET_ID, GalleryUtils.getBucketId(dstFolderPath));
        cv.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucket);

        // Single quotes are doubled so a path such as it's.mp4 stays inside the quoted literal of
        // the selection built below.
        String path = this.filePath.replaceAll("'", "''");

        if (resolver.update(uri, cv, MediaStore.Video.Media.DATA + "='" + path + "'", null) <= 0)
            resolver.insert(uri, cv);
    }

    /**
     * Maps each field back to the column it was read from, including _ID and DATA, so callers that
     * need a new row must remove _ID as copyTo does.
     */
    @Override
    protected ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Video.Media._ID, this.id);
        cv.put(MediaStore.Video.Media.TITLE, this.caption);
        cv.put(MediaStore.Video.Media.MIME_TYPE, this.mimeType);
        cv.put(MediaStore.Video.Media.LATITUDE, this.latitude);
        cv.put(MediaStore.Video.Media.LONGITUDE, this.longitude);
        cv.put(MediaStore.Video.Media.DATE_TAKEN, this.dateTakenInMs);
        cv.put(MediaStore.Video.Media.DATE_ADDED, this.dateAddedInSec);
        cv.put(MediaStore.Video.Media.DATE_MODIFIED, this.dateModifiedInSec);
        cv.put(MediaStore.Video.Media.DATA, this.filePath);
        cv.put(MediaStore.Video.Media.DURATION, this.duration);
        cv.put(MediaStore.Video.Media.BUCKET_ID, this.bucketId);
        cv.put(MediaStore.Video.Media.SIZE, this.fileSize);
        cv.put(MediaStore.Video.Media.RESOLUTION, this.resolution);
        return cv;
    }

    /**
     * The golf flag and file path are captured when the job is created, so later changes to this
     * item do not affect a job already queued; the date from getDateInMs is passed as the
     * modification time.
     */
    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new LocalVideoRequest(mApplication, getPath(), getDateInMs(), type, filePath, isGolf());
    }

    /**
     * Videos have no region decoder, so both large-image requests throw
     * UnsupportedOperationException.
     */
    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        throw new UnsupportedOperationException("Cannot regquest a large image to a local video!");
    }

    @Override
    public ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV() {
        throw new UnsupportedOperationException("Cannot regquest a large image to a local video!");
    }

    /**
     * Thumbnail job extending ImageCacheRequest with its own run, onDecodeOriginal, getFilePath
     * and isPicture; the size comes from LocalImage.getTargetSize for the requested type.
     */
    public static class LocalVideoRequest extends ImageCacheRequest {
        private String mLocalFilePath;
        private GalleryApp mApplication;
        private boolean mIsGolf;

        public LocalVideoRequest(GalleryApp application, Path path, long timeModified,
                int type, String localFilePath, boolean isGolf) {
            super(application, path, timeModified, type,
                    LocalImage.getTargetSize(type), true);
            mLocalFilePath = localFilePath;
            mApplication = application;
            mIsGolf = isGolf;
        }

        /**
         * DRM files never reach the decode path: valid rights give the movie_drm drawable,
         * otherwise movie_broken. Other files use the superclass run; a cancelled job returns null
         * even if a bitmap came back, and a null result without cancellation is replaced by
         * movie_broken.
         */
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap = null;
            if (mApplication.getDrmUtil().isDrm(mLocalFilePath)) {
                if (mApplication.getDrmUtil().isValidRights(mLocalFilePath)) {
                    bitmap = BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.movie_drm);
                } else {
                    bitmap = BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.movie_broken);
                }
            } else {
                bitmap = super.run(jc);

                if (jc.isCancelled()) {
                    bitmap = null;
                } else if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.movie_broken);
                }
            }
            return bitmap;
        }

        /**
         * Returns null at once for golf items; otherwise extracts a frame with
         * BitmapUtils.createVideoThumbnail and returns null when extraction fails or the job was
         * cancelled meanwhile.
         */
        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            // Golf videos get no thumbnail
            if (mIsGolf) {
                return null;
            }

            Bitmap bitmap = BitmapUtils.createVideoThumbnail(mLocalFilePath);
            if (mApplication.getDrmUtil().isDrm(mLocalFilePath) && (bitmap == null || jc.isCancelled())) {
                return null;
            } else if (mLocalFilePath != null && mLocalFilePath.endsWith(".pyv") && (bitmap == null || jc.isCancelled())) {
                return null;
            }

            if (bitmap == null || jc.isCancelled()) {
                return null;
            }

            return bitmap;
        }

        @Override
        public String getFilePath() {
            return mLocalFilePath;
        }

        /**
         * Marks this request as a video rather than a picture.
         */
        @Override
        public boolean isPicture() {
            return false;
        }
        /**
         * Finds the _ID of the row whose DATA equals filePath, passing the path as a bound
         * selection argument; returns -1 when there is no cursor or no row, or when the query
         * throws, in which case the exception is only printed.
         */
        private long getVideoOrignalID(String filePath) {
            long originalId = (-1L);
            String[] arrColumns = new String[] {
                    MediaStore.Video.Media._ID
            };

            String strWhere = MediaStore.Video.Media.DATA + "=?";
            ContentResolver resolver = mApplication.getContentResolver();
            Uri thumbUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor imageCursor = null;
            try {
                imageCursor = resolver.query(thumbUri, arrColumns, strWhere, new String[] {
                    filePath
                }, null);

                if (imageCursor != null && imageCursor.moveToFirst()) {
                    int idIndex = imageCursor.getColumnIndex(MediaStore.Video.Media._ID);
                    originalId = imageCursor.getLong(idIndex);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }

            return originalId;
        }
    }

    @Override
    public Uri getContentUri() {
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri baseUryFortmp;
        if (isHiddenItem() && filePath != null) {
            baseUryFortmp = Uri.fromFile(new File(filePath));
        } else{
        return baseUri.buildUpon().appendPath(String.valueOf(id)).build();
        }
        return baseUryFortmp;
    }

    /**
     * Playback uses the same URI as getContentUri, so hidden items play from their file.
     */
    @Override
    public Uri getPlayUri() {
        return getContentUri();
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    /**
     * Adds the formatted date taken and, when the duration is at least one second, the formatted
     * duration. For DRM files the helper returns the object used from then on, so the resolution,
     * added last, goes on whatever it returns.
     */
    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();

        details.addDetail(4,
                GalleryUtils.getDateFormatByFormatSetting(mApplication.getAndroidContext(), dateTakenInMs));

        if (durationInSec > 0) {
            details.addDetail(17,
                    GalleryUtils.formatDuration(mApplication.getAndroidContext(), durationInSec));
        }

        if (isdrm)
            details = mApplication.getDrmUtil().getDetails(details, filePath);

        details.addDetail(15, resolution);

        return details;
    }

    /**
     * Builds the mask in stages: a base set for every video; rename, copy and move only when not
     * hidden; hide-album only when also not hide-blocked; golf and .pyv items lose both share
     * bits. A DRM item discards all of that for delete, play and info, regaining the share bits
     * only when the helper reports type 3.
     */
    @Override
    public long getSupportedOperations() {
        long supported = SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_PLAY | SUPPORT_INFO | SUPPORT_BEST_VIDEO_SHOT
                | SUPPORT_DIRECT_SHARE | SUPPORT_VIDEO_TRIM;
        if (!isHiddenItem()) {
            supported |= SUPPORT_RENAME | SUPPORT_COPY | SUPPORT_MOVE;
            if (!isHideBlockedItem()) {
                supported |= SUPPORT_HIDE_ALBUM;
            }

        }

        // sharing is not supported for golf, pyv
        if (isGolf() || filePath != null && filePath.endsWith(".pyv")) {
            supported &= ~(SUPPORT_DIRECT_SHARE | SUPPORT_SHARE);
        }

        if(isdrm) {
                supported = SUPPORT_DELETE | SUPPORT_PLAY | SUPPORT_INFO;
                if (mApplication.getDrmUtil().getDrmType(filePath) == 3) {
                    supported |= SUPPORT_DIRECT_SHARE | SUPPORT_SHARE;
                }

        }

        return supported;
    }

    /**
     * Asserts it is not on the render thread first; hidden items are removed through
     * deleteHiddenItem with the video hidden album key, others are deleted from the media store by
     * id.
     */
    @Override
    public void delete() {
        GalleryUtils.assertNotInRenderThread();

        if(isHiddenItem()) {
            deleteHiddenItem(mApplication, "video_hidden_album");
        } else {
            Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolverDelegate.delete(
                                        mApplication.getContentResolver(),
                                         baseUri, "_id=?",
                                         new String[]{
                                         String.valueOf(id)});
        }
    }

    /**
     * Overrides the base rotate, which throws, with a method that does nothing.
     */
    @Override
    public void rotate(int degrees) {
        // Videos are not rotated
    }

    /**
     * Width and height are not taken from the resolution column; both report 0.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * Null-safe comparison against the exact MIME type video/golf; it drives the thumbnail skip
     * and the share restrictions.
     */
    @Override
    public boolean isGolf() {
        return mimeType != null &&  mimeType.equals("video/golf");
     }

    /**
     * Writes through LocalAlbum.setFavorite and updates the in-memory flag only when the value
     * changes, so repeating the current value does no write.
     */
    @Override
    public void setIsFavorite(boolean isFavorite) {
        if (isFavorite != this.isFavorite()) {
            LocalAlbum.setFavorite(mApplication, id, isFavorite);
            super.setIsFavorite(isFavorite);
        }
    }

    /**
     * Stores the values under the video_hidden_album key and reports success when the manager
     * returns zero or more.
     */
    @Override
    protected boolean addHiddenInfo(ContentValues cv) {
        LocalDatabaseManager ldm = LocalDatabaseManager.getInstance(mApplication);
        return ldm.addHiddenItem("video_hidden_album", cv) >= 0;
    }

}
