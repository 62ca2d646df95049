/*
 * Represents one MediaStore image as a LocalMediaItem. Its fields come from a cursor in PROJECTION
 * order, either a row handed in by an album query or one looked up by id, and updateFromCursor
 * refreshes them later. LocalImageRequest decodes thumbnails with a power-of-two sample size, and
 * large views get region-decoder jobs. Edits are written back to the store (rotate, favourite,
 * delete, copy), and faces are read from the face table. Faces, the favourite flag, the photo-note
 * flag and the union of face rectangles are cached in fields until they are reloaded or cleared.
 */
package com.sec.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.arcsoft.provider.Columns;
import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ThreadPool;
import com.sec.android.gallery3d.util.UpdateHelper;
import com.sec.samsung.collage.app.imagenote.photonote.SPDChecker;
import com.sec.samsung.collage.util.LocalDatabaseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An image row of the external MediaStore image table. Its fields are filled from a cursor laid
 * out by PROJECTION, the same columns the hidden image table keeps.
 */
public class LocalImage extends LocalMediaItem {
    /**
     * Parent path of every image item; an item's path is this plus its row id, for example
     * /local/image/item/42.
     */
    public static final Path ITEM_PATH = Path.fromString("/local/image/item");

    /** The column order fixes the INDEX_* constants below. */
    public static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            "group_id",
            "spherical_mosaic",
    };

    /**
     * Each index is the position of its column in PROJECTION; changing one without the other mixes
     * up fields in loadFromCursor, updateFromCursor and getContentValues.
     */
    private static final int INDEX_ID = 0;
    public static final int INDEX_CAPTION = 1;
    private static final int INDEX_MIME_TYPE = 2;
    private static final int INDEX_LATITUDE = 3;
    private static final int INDEX_LONGITUDE = 4;
    private static final int INDEX_DATE_TAKEN = 5;
    private static final int INDEX_DATE_ADDED = 6;
    private static final int INDEX_DATE_MODIFIED = 7;
    public static final int INDEX_DATA = 8;
    private static final int INDEX_ORIENTATION = 9;
    private static final int INDEX_BUCKET_ID = 10;
    private static final int INDEX_SIZE = 11;
    private static final int INDEX_WIDTH = 12;
    private static final int INDEX_HEIGHT = 13;
    private static final int INDEX_GROUP_ID = 14;
    private static final int INDEX_SPHERICAL_MOSAIC = 15;

    /** A face row with a face_data below 0 was drawn by hand (manual face detection). */
    private static final String MANUAL_FACES = Columns.FaceColumns.IMAGE_ID + "=? AND "
            + Columns.FaceColumns.FACE_DATA + "<0 AND " + Columns.FaceColumns.PERSON_ID + "<=1";

    /**
     * Public fields filled straight from the row; rotation holds the ORIENTATION column in
     * degrees.
     */
    public int rotation;
    public int width;
    public int height;
    public int groupId;
    public int sphericalMosaic;

    private final GalleryApp mApplication;
    /**
     * Null until isFavorite first queries the store; a Boolean is used so that "not read yet"
     * differs from false.
     */
    private Boolean mFavorite;
    /**
     * -1 means the photo-note check has not run yet; checkImageNote sets it to 0 or 1.
     */
    private int mImageNoteType = -1;
    private Face[] mFaces;
    private RectF mRectOfAllFaces;
    private boolean mFaceInfoDeleted;
    /**
     * Set by LocalFaceImage.getLocalImage each time a face path resolves to this image.
     */
    private Path mFaceImagePath;

    /** Expects a cursor on a row with the PROJECTION columns; it is neither moved nor closed. */
    public LocalImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber());
        mApplication = application;
        // Reads the cursor's current row in PROJECTION order, so the cursor must already be
        // positioned on a row.
        loadFromCursor(cursor);
    }

    /** Looks the row up by id; throws when there is none. */
    public LocalImage(Path path, GalleryApp application, int id) {
        super(path, nextVersionNumber());
        mApplication = application;
        Cursor cursor = null;
        try {
            cursor = LocalAlbum.getItemCursor(application.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, id);
            // A failed query and a missing row both throw, so this constructor never yields an
            // item without data; the cursor is closed either way.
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
        rotation = cursor.getInt(INDEX_ORIENTATION);
        bucketId = cursor.getInt(INDEX_BUCKET_ID);
        fileSize = cursor.getLong(INDEX_SIZE);
        width = cursor.getInt(INDEX_WIDTH);
        height = cursor.getInt(INDEX_HEIGHT);
        groupId = cursor.getInt(INDEX_GROUP_ID);
        sphericalMosaic = cursor.getInt(INDEX_SPHERICAL_MOSAIC);
        // isdrm is only set here; updateFromCursor leaves it as it was at construction.
        if (mApplication.getDrmUtil().isDrm(filePath)) {
            isdrm = true;
        }
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        // Caption and file path are not refreshed here; the cursor is handed to isItemRenamed
        // instead, and uh.isUpdated() supplies the result.
        UpdateHelper uh = new UpdateHelper();
        id = uh.update(id, cursor.getInt(INDEX_ID));
        mimeType = uh.update(mimeType, cursor.getString(INDEX_MIME_TYPE));
        latitude = uh.update(latitude, cursor.getDouble(INDEX_LATITUDE));
        longitude = uh.update(longitude, cursor.getDouble(INDEX_LONGITUDE));
        dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(INDEX_DATE_TAKEN));
        dateAddedInSec = uh.update(dateAddedInSec, cursor.getLong(INDEX_DATE_ADDED));
        dateModifiedInSec = uh.update(dateModifiedInSec, cursor.getLong(INDEX_DATE_MODIFIED));
        rotation = uh.update(rotation, cursor.getInt(INDEX_ORIENTATION));
        bucketId = uh.update(bucketId, cursor.getInt(INDEX_BUCKET_ID));
        fileSize = uh.update(fileSize, cursor.getLong(INDEX_SIZE));
        width = uh.update(width, cursor.getInt(INDEX_WIDTH));
        height = uh.update(height, cursor.getInt(INDEX_HEIGHT));
        groupId = uh.update(groupId, cursor.getInt(INDEX_GROUP_ID));
        sphericalMosaic = uh.update(sphericalMosaic, cursor.getInt(INDEX_SPHERICAL_MOSAIC));
        // When isItemRenamed reports a rename, the result is false whatever else changed;
        // otherwise it is whether uh recorded an update.
        return isItemRenamed(uh, cursor, false) ? false : uh.isUpdated();
    }

    /** The row says the file changed since this item read it (new size or modification time). */
    public boolean isFileModified(Cursor cursor) {
        // Compares with the fields as they are now, so once updateFromCursor has copied in the
        // same row this returns false.
        return cursor.getLong(INDEX_DATE_MODIFIED) != dateModifiedInSec
                || cursor.getLong(INDEX_SIZE) != fileSize;
    }

    /** Reads the name and path again after the file was renamed. */
    public void reloadName() {
        Cursor cursor = null;
        try {
            cursor = LocalAlbum.getItemCursor(mApplication.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, id);
            // A missing row leaves the item unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                updateContent(cursor);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // Keys are taken from PROJECTION by index, so this map has the same columns the cursor was
        // read with; copyTo reuses it.
        cv.put(PROJECTION[INDEX_ID], id);
        cv.put(PROJECTION[INDEX_CAPTION], caption);
        cv.put(PROJECTION[INDEX_MIME_TYPE], mimeType);
        cv.put(PROJECTION[INDEX_LATITUDE], latitude);
        cv.put(PROJECTION[INDEX_LONGITUDE], longitude);
        cv.put(PROJECTION[INDEX_DATE_TAKEN], dateTakenInMs);
        cv.put(PROJECTION[INDEX_DATE_ADDED], dateAddedInSec);
        cv.put(PROJECTION[INDEX_DATE_MODIFIED], dateModifiedInSec);
        cv.put(PROJECTION[INDEX_DATA], filePath);
        cv.put(PROJECTION[INDEX_ORIENTATION], rotation);
        cv.put(PROJECTION[INDEX_BUCKET_ID], bucketId);
        cv.put(PROJECTION[INDEX_SIZE], fileSize);
        cv.put(PROJECTION[INDEX_WIDTH], width);
        cv.put(PROJECTION[INDEX_HEIGHT], height);
        cv.put(PROJECTION[INDEX_GROUP_ID], groupId);
        cv.put(PROJECTION[INDEX_SPHERICAL_MOSAIC], sphericalMosaic);
        return cv;
    }

    @Override
    protected void copyTo(String dstFolderPath) {
        ContentResolver resolver = mApplication.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues cv = getContentValues();
        // The id is dropped so that an insert gets a new row id, and the bucket columns are
        // pointed at the destination folder.
        cv.remove(MediaStore.Images.Media._ID);
        cv.put(MediaStore.Images.Media.BUCKET_ID, GalleryUtils.getBucketId(dstFolderPath));
        cv.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(dstFolderPath).getName());
        // Updates any row whose DATA equals this item's filePath; a new row is inserted from cv
        // only when no row was changed.
        if (resolver.update(uri, cv, MediaStore.Images.Media.DATA + "=?",
                new String[] {filePath}) <= 0) {
            resolver.insert(uri, cv);
        }
    }

    @Override
    protected boolean addHiddenInfo(ContentValues cv) {
        // The face rectangle is stored as the marshalled bytes of a Parcel, only when one has been
        // computed, and the parcel is recycled after its bytes are copied out.
        if (mRectOfAllFaces != null) {
            Parcel parcel = Parcel.obtain();
            mRectOfAllFaces.writeToParcel(parcel, 0);
            cv.put(LocalDatabaseManager.FACES_RECT_ENTRY, parcel.marshall());
            parcel.recycle();
        }
        LocalDatabaseManager ldm = LocalDatabaseManager.getInstance(mApplication);
        // A negative return from addHiddenItem is failure; zero or more counts as success.
        return ldm.addHiddenItem(LocalDatabaseManager.IMAGES_HIDDEN_ALBUM_TABLE, cv) >= 0;
    }

    /** Thumbnail side in pixels for each request type: 1 screen nail, 2 and 4 grid, 3 face. */
    public static int getTargetSize(int type) {
        switch (type) {
            case 1: return 640;
            case 3: return 100;
            default: return 200;
        }
    }

    /** The same sizes for the XIV cache, which keeps larger screen nails. */
    public static int getTargetSizeForXIV(int type) {
        switch (type) {
            case 1: return 1024;
            case 3: return 128;
            default: return 256;
        }
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // Passes the date as the request's timeModified and captures filePath now, so a later
        // change to the field does not affect this job.
        return new LocalImageRequest(mApplication, getPath(), getDateInMs(), type, filePath);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // The path is copied into a final local, so the job decodes the file named when the job
        // was made.
        final String path = filePath;
        return new ThreadPool.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
                try {
                    // An unreadable file gives null instead of an exception.
                    return BitmapRegionDecoder.newInstance(path, false);
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }

    @Override
    public ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV() {
        final String path = filePath;
        return new ThreadPool.Job<XIVBitmapRegionDecoder>() {
            @Override
            public XIVBitmapRegionDecoder run(ThreadPool.JobContext jc) {
                return XIVBitmapRegionDecoder.newInstance(path, false);
            }
        };
    }

    /** Decodes the image file down to the target size of the request type. */
    public static class LocalImageRequest extends ImageCacheRequest {
        private final String mLocalFilePath;

        public LocalImageRequest(GalleryApp application, Path path, long timeModified,
                int type, String localFilePath) {
            super(application, path, timeModified, type, getTargetSize(type), true);
            mLocalFilePath = localFilePath;
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds, so no pixels are allocated; a width or height
            // of 0 or less means the file could not be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mLocalFilePath, options);
            if (jc.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0) return null;
            int targetSize = getTargetSize(type);
            int sample = 1;
            // Doubles the sample while the short side divided by twice the sample still reaches
            // the target. For a 4000x3000 photo with target 640, it tries 1500 and 750 (both pass)
            // and stops at 375, giving sample 4 and about 1000x750.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= targetSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(mLocalFilePath, options);
            // A cancel during the full decode still discards the result.
            return jc.isCancelled() ? null : bitmap;
        }

        @Override
        public String getFilePath() {
            return mLocalFilePath;
        }

        @Override
        public boolean isPicture() {
            return true;
        }
    }

    @Override
    public Uri getContentUri() {
        // Hidden items with a path get a file URI; all others, including hidden ones without a
        // path, get the image content URI plus the row id.
        if (isHiddenItem() && filePath != null) {
            return Uri.fromFile(new File(filePath));
        }
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).build();
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public long getSupportedOperations() {
        long supported = SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_SETAS | SUPPORT_PRINT
                | SUPPORT_INFO | SUPPORT_COPY_TO_CLIPBOARD | SUPPORT_DIRECT_SHARE
                | SUPPORT_LAST_SHARE | SUPPORT_SLIDESHOW | SUPPORT_EDIT | SUPPORT_CROP;
        // Rotation is offered only for JPEG, the type whose turn rotate writes into EXIF.
        if ("image/jpeg".equals(mimeType)) {
            supported |= SUPPORT_ROTATE;
        }
        if (GalleryUtils.isValidLocation(latitude, longitude)) {
            supported |= SUPPORT_SHOW_ON_MAP;
        }
        if (sphericalMosaic > 0) {
            // a 3D panorama: its row names the mode the panorama viewer opens it in
            supported |= SUPPORT_3D_PANORAMA;
        }
        // Rename, copy and move are offered only outside the hidden album; hiding is offered only
        // when the item is also not blocked from hiding.
        if (!isHiddenItem()) {
            supported |= SUPPORT_RENAME | SUPPORT_COPY | SUPPORT_MOVE;
            if (!isHideBlockedItem()) {
                supported |= SUPPORT_HIDE_ALBUM;
            }
        }
        // DRM replaces the whole set rather than adding to it: only delete and info remain, plus
        // the two share operations when getDrmType returns 3.
        if (isdrm) {
            supported = SUPPORT_DELETE | SUPPORT_INFO;
            if (mApplication.getDrmUtil().getDrmType(filePath) == 3) {
                supported |= SUPPORT_DIRECT_SHARE | SUPPORT_SHARE;
            }
        }
        return supported;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        // Adds the taken date, formatted by the user's date setting, then width, height and
        // rotation to the base details.
        details.addDetail(4,
                GalleryUtils.getDateFormatByFormatSetting(mApplication.getAndroidContext(), dateTakenInMs));
        details.addDetail(12, width);
        details.addDetail(13, height);
        details.addDetail(16, rotation);
        if (isdrm) {
            // For DRM files, the result of getDrmUtil().getDetails replaces the details built so
            // far.
            details = mApplication.getDrmUtil().getDetails(details, filePath);
        }
        return details;
    }

    @Override
    public void delete() {
        // Asserts it is not on the render thread, since this does store I/O.
        GalleryUtils.assertNotInRenderThread();
        // Hidden items are removed from the local hidden-image table instead of the MediaStore.
        if (isHiddenItem()) {
            deleteHiddenItem(mApplication, LocalDatabaseManager.IMAGES_HIDDEN_ALBUM_TABLE);
        } else {
            ContentResolverDelegate.delete(mApplication.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                    new String[] {String.valueOf(id)});
        }
    }

    /**
     * Turns the image by degrees clockwise: a JPEG keeps the turn in its EXIF orientation, and
     * the row takes the new orientation and file size.
     */
    @Override
    public void rotate(int degrees) {
        GalleryUtils.assertNotInRenderThread();
        // Normalises to 0..359, also for negative turns: rotation 90 with degrees -180 gives ((-90
        // % 360) + 360) % 360 = 270.
        int newRotation = ((rotation + degrees) % 360 + 360) % 360;
        ContentValues values = new ContentValues();
        if ("image/jpeg".equals(mimeType)) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(getExifOrientation(newRotation)));
                // If writing EXIF fails, the store is left unchanged and the method returns early.
                exif.saveAttributes();
            } catch (IOException e) {
                return;
            }
            File file = new File(filePath);
            // Saving EXIF rewrites the file, so the new size and modification time (milliseconds
            // divided down to seconds) go into the row as well.
            values.put(MediaStore.Images.Media.SIZE, file.length());
            values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        }
        // For other types only the orientation column changes, and the file itself is left as it
        // is.
        values.put(MediaStore.Images.Media.ORIENTATION, newRotation);
        mApplication.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values, "_id=?", new String[] {String.valueOf(id)});
    }

    private static int getExifOrientation(int degrees) {
        switch (degrees) {
            case 90: return ExifInterface.ORIENTATION_ROTATE_90;
            case 180: return ExifInterface.ORIENTATION_ROTATE_180;
            case 270: return ExifInterface.ORIENTATION_ROTATE_270;
            // Any angle other than 90, 180 or 270, such as 0, maps to normal.
            default: return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    /** Burst shots carry a group id; the page marks them with the best shot icon. */
    public boolean getBestShotTag() {
        return groupId > 0;
    }

    @Override
    public boolean isFavorite() {
        // Read from the store once and cached; setIsFavorite keeps the cache current.
        if (mFavorite == null) {
            mFavorite = LocalAlbum.isFavoritedCollageItem(mApplication, id);
        }
        return mFavorite;
    }

    @Override
    public void setIsFavorite(boolean isFavorite) {
        // The store is written only when the value differs from the cached or freshly read flag.
        if (isFavorite != isFavorite()) {
            LocalAlbum.setFavorite(mApplication, id, isFavorite);
        }
        mFavorite = isFavorite;
        super.setIsFavorite(isFavorite);
    }

    /** 1 when a photo note is attached to the file, else 0; read again when force is set. */
    public void checkImageNote(boolean force) {
        if (force || mImageNoteType < 0) {
            // A null path counts as no note without calling SPDChecker.
            mImageNoteType = filePath != null && SPDChecker.isValid(filePath) ? 1 : 0;
        }
    }

    public int getImageNoteType() {
        checkImageNote(false);
        return mImageNoteType;
    }

    /** The size of the picture the face rectangles are measured on. */
    public int getArcWidth() {
        return width;
    }

    public int getArcHeight() {
        return height;
    }

    /** True when the face scanner found faces in the image. */
    public boolean isFaceScanned() {
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[] {Columns.FileColumns.FACE_COUNT}, "_id=?",
                    new String[] {String.valueOf(id)}, null);
            // Reads FACE_COUNT from the Files row; no row or a null cursor counts as not scanned.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    public Face[] getFaces() {
        // Loaded once; deleteFaceInfo clears it, and removeManualFD clears it when rows were
        // removed, so the next call queries again.
        if (mFaces == null) {
            mFaces = loadFace();
        }
        return mFaces;
    }

    /** Reads the faces of the image from the face table. */
    public Face[] loadFace() {
        ArrayList<Face> faces = new ArrayList<Face>();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(Columns.FACES_URI,
                    new String[] {"_id", "person_id", "recommended_id", "group_id", "face_data",
                            "pos_left", "pos_top", "pos_right", "pos_bottom", "auto_group"},
                    Columns.FaceColumns.IMAGE_ID + "=?", new String[] {String.valueOf(id)}, "_id");
            while (cursor != null && cursor.moveToNext()) {
                // Cursor positions follow the projection above: 5 to 8 are the rectangle sides, 0
                // is the face row id, and 1 is the person id, turned into a string.
                Rect rect = new Rect(cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
                        cursor.getInt(8));
                faces.add(new Face(cursor.getInt(0), String.valueOf(cursor.getInt(1)),
                        cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), rect,
                        cursor.getInt(9)));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        // Always rebuilds and replaces the cache, so a direct call also refreshes what getFaces
        // returns.
        mFaces = faces.toArray(new Face[faces.size()]);
        return mFaces;
    }

    /**
     * The smallest rectangle holding every face, as fractions of the picture's width and
     * height; null when there is no face.
     */
    public void loadRectOfAllFaces() {
        RectF all = null;
        int w = getArcWidth();
        int h = getArcHeight();
        // A width or height of 0 skips the loop and leaves null, so no side is divided by zero.
        if (w > 0 && h > 0) {
            for (Face face : loadFace()) {
                Rect r = face.getFaceRect();
                // Each face is scaled to fractions: a face at 100,50,300,250 in a 1000x500 image
                // becomes 0.1,0.1,0.3,0.5, and union grows the result until it covers every face.
                RectF f = new RectF((float) r.left / w, (float) r.top / h,
                        (float) r.right / w, (float) r.bottom / h);
                if (all == null) {
                    all = f;
                } else {
                    all.union(f);
                }
            }
        }
        // Overwrites any earlier value, also with null when there are no faces or no size.
        mRectOfAllFaces = all;
    }

    public RectF getRectOfAllFaces() {
        return mRectOfAllFaces;
    }

    public void setRectOfAllFaces(RectF rect) {
        mRectOfAllFaces = rect;
    }

    /** Drops the faces of the image (its file changed, so they no longer fit it). */
    public void deleteFaceInfo() {
        // Deletes every face row of the image, then clears the cached faces and rectangle; the
        // flag records this for isFaceInfoDeleted.
        mApplication.getContentResolver().delete(Columns.FACES_URI,
                Columns.FaceColumns.IMAGE_ID + "=?", new String[] {String.valueOf(id)});
        mFaces = null;
        mRectOfAllFaces = null;
        mFaceInfoDeleted = true;
    }

    public boolean isFaceInfoDeleted() {
        return mFaceInfoDeleted;
    }

    /** Drops the faces drawn by hand on the image that were given no person. */
    public void removeManualFD() {
        String[] args = new String[] {String.valueOf(id)};
        ContentResolver resolver = mApplication.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Columns.FACES_URI, new String[] {"face_data"}, MANUAL_FACES,
                    args, null);
            // The face_data value of each row, appended to the face directory, names a file that
            // is deleted before its row.
            while (cursor != null && cursor.moveToNext()) {
                new File(Columns.BaseColumns.FaceDir + cursor.getInt(0)).delete();
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        // The cached faces are dropped only when at least one row was actually deleted.
        if (resolver.delete(Columns.FACES_URI, MANUAL_FACES, args) > 0) {
            mFaces = null;
        }
    }

    /** The face path this image was opened through, or null. */
    public Path getFaceImagePath() {
        return mFaceImagePath;
    }

    /**
     * Package-private; LocalFaceImage calls it on each lookup, replacing the previous face path.
     */
    void setFaceImagePath(Path facePath) {
        mFaceImagePath = facePath;
    }
}
