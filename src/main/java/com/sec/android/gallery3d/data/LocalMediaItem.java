/*
 * Holds the MediaStore fields of a local photo or video and moves the item between the public
 * gallery and the app's hidden storage. Subclasses refill the fields from a cursor through
 * updateFromCursor, and updateContent raises the data version only when something changed.
 * isItemRenamed lets them take over a new path and title. hide moves the file, writes a
 * hidden-table row and then deletes the MediaStore row. show reverses this: it moves the file
 * back, drops the hidden row and indexes the file again through copyTo. filePath always follows
 * the file after a successful move, and a non-null mHiddenSourcePath marks the item as hidden.
 */
package com.sec.android.gallery3d.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.MediaSetUtils;
import com.sec.android.gallery3d.util.UpdateHelper;
import com.sec.samsung.collage.util.LocalDatabaseManager;

import java.io.File;

/**
 * An item of the device's MediaStore (LocalImage, LocalVideo), its fields read from the row. An
 * item that was hidden lives in the app's hidden tables instead: its file was moved under
 * HiddenSource.HIDE_PATH and mHiddenSourcePath keeps where it came from.
 */
public abstract class LocalMediaItem extends MediaItem {
    public int id;
    public String caption;
    public String mimeType;
    public long fileSize;
    public double latitude;
    public double longitude;
    public long dateTakenInMs;
    public long dateAddedInSec;
    public long dateModifiedInSec;
    public String filePath;
    public int bucketId;
    public String resolution;
    public boolean isdrm;
    public boolean mRefreshable;
    /** Items of the burst shot group this item heads in a grouped album view. */
    public int mGroupItemsCnt;

    /**
     * Original path of a hidden item, null while the item is visible; hide sets it and show clears
     * it.
     */
    protected String mHiddenSourcePath;

    public LocalMediaItem(Path path, long version) {
        super(path, version);
    }

    /** Copies a newer row of the same item into the fields; true when anything changed. */
    protected abstract boolean updateFromCursor(Cursor cursor);

    /** The row of the item, as written to MediaStore or to the hidden table. */
    protected abstract ContentValues getContentValues();

    /** Indexes the item, whose file now lies at filePath, in MediaStore for dstFolderPath. */
    protected abstract void copyTo(String dstFolderPath);

    /** Records the hidden item's row in the app's hidden table. */
    protected abstract boolean addHiddenInfo(ContentValues cv);

    /**
     * When updateFromCursor reports no change, the version stays the same, so anything keyed on it
     * stays valid.
     */
    public void updateContent(Cursor cursor) {
        if (updateFromCursor(cursor)) {
            mDataVersion = nextVersionNumber();
        }
    }

    /**
     * Takes over a new file path and title from the row. True when the file was renamed, which
     * needs no new data version: the picture itself is the same.
     */
    protected boolean isItemRenamed(UpdateHelper uh, Cursor cursor, boolean isVideo) {
        String newPath = cursor.getString(isVideo ? LocalVideo.INDEX_DATA : LocalImage.INDEX_DATA);
        String newCaption = cursor.getString(isVideo ? LocalVideo.INDEX_CAPTION : LocalImage.INDEX_CAPTION);
        // Worked out from the old filePath before it is overwritten; a null path in the row never
        // counts as a rename.
        boolean renamed = newPath != null && !newPath.equals(filePath);
        filePath = uh.update(filePath, newPath);
        caption = uh.update(caption, newCaption);
        return renamed;
    }

    @Override
    public String getName() {
        return caption;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    @Override
    public long getSize() {
        return fileSize;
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

    @Override
    public boolean isDrm() {
        return isdrm;
    }

    @Override
    public boolean refreshAvailable() {
        return mRefreshable;
    }

    public int getBucketId() {
        return bucketId;
    }

    public boolean isCameraItem() {
        return bucketId == MediaSetUtils.CAMERA_BUCKET_ID;
    }

    public void setHiddenSourcePath(String sourcePath) {
        mHiddenSourcePath = sourcePath;
    }

    @Override
    public boolean isHiddenItem() {
        return mHiddenSourcePath != null;
    }

    /** A DRM file keeps its path: its licence is bound to it, so it can't be moved to hide it. */
    public boolean isHideBlockedItem() {
        return isdrm;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        // Indices as MediaDetails lists them: 1 title, 3 MIME type, 14 size and 200 file path,
        // added on top of whatever the superclass gives.
        details.addDetail(1, getName());
        details.addDetail(3, mimeType);
        details.addDetail(14, Long.valueOf(fileSize));
        details.addDetail(200, filePath);
        // The location is added only when valid: 9 as a {lat, long} pair, and 10 and 11 as
        // strings.
        if (GalleryUtils.isValidLocation(latitude, longitude)) {
            details.addDetail(9, new double[] {latitude, longitude});
            details.addDetail(10, String.valueOf(latitude));
            details.addDetail(11, String.valueOf(longitude));
        }
        return details;
    }

    /**
     * Moves the file under the hidden folder (of its album when folderPath names the album's
     * folder, else the folder of single hidden items), records it in the hidden table and drops
     * its MediaStore row.
     */
    @Override
    public boolean hide(String folderPath) {
        // Already hidden, DRM or pathless items are refused before anything on disk is touched.
        if (isHiddenItem() || isHideBlockedItem() || filePath == null) return false;
        File source = new File(filePath);
        // Only whether folderPath is null matters here: with bucketId 42 the folder is HIDE_PATH +
        // "/42", and without a folderPath it is ISLAND_HIDE_PATH.
        File hiddenDir = new File(folderPath != null
                ? HiddenSource.HIDE_PATH + "/" + bucketId : HiddenSource.ISLAND_HIDE_PATH);
        // An existing folder is reused; if the folder can't be created, the call stops while the
        // file is still in place.
        if (!hiddenDir.isDirectory() && !hiddenDir.mkdirs()) return false;
        File target = new File(hiddenDir, source.getName());
        // A file already at the target name is never overwritten, and a failed rename leaves the
        // item as it was.
        if (target.exists() || !source.renameTo(target)) return false;

        // The row starts from the item's own fields; the next four entries add the hidden
        // location, the album name, the hidden folder and the original path.
        ContentValues cv = getContentValues();
        cv.put(LocalDatabaseManager.DATA_ENTRY, target.getPath());
        // Album name is the name of the folder the file was in, e.g. "Camera" for
        // DCIM/Camera/a.jpg.
        cv.put(LocalDatabaseManager.ALBUM_NAME_ENTRY, source.getParentFile().getName());
        cv.put(LocalDatabaseManager.HIDDEN_ALBUM_ENTRY, hiddenDir.getPath());
        cv.put(LocalDatabaseManager.SOURCE_DATA_ENTRY, source.getPath());
        if (!addHiddenInfo(cv)) {
            // The file is moved back, so a failed table insert does not leave a file that neither
            // MediaStore nor the hidden table lists.
            target.renameTo(source);
            return false;
        }
        // The file has left its path, so deleting the row leaves the moved file alone.
        delete();
        // Set only after the row is gone, so from here on isHiddenItem is true and filePath points
        // into the hidden folder.
        mHiddenSourcePath = source.getPath();
        filePath = target.getPath();
        return true;
    }

    /**
     * Moves a hidden item back where it came from and indexes it there again. A hidden item was
     * read from the hidden tables, so their manager exists already.
     */
    @Override
    public boolean show() {
        if (!isHiddenItem()) return false;
        File hidden = new File(filePath);
        File source = new File(mHiddenSourcePath);
        File folder = source.getParentFile();
        // The original folder is created again if it was removed while the item was hidden.
        if (!folder.isDirectory() && !folder.mkdirs()) return false;
        // A file that now occupies the original path is not overwritten; on failure the item stays
        // hidden with its fields unchanged.
        if (source.exists() || !hidden.renameTo(source)) return false;
        String table = getMediaType() == MEDIA_TYPE_VIDEO
                ? LocalDatabaseManager.VIDEO_HIDDEN_ALBUM_TABLE
                : LocalDatabaseManager.IMAGES_HIDDEN_ALBUM_TABLE;
        // The row is matched by the hidden path, which is the DATA_ENTRY value hide wrote.
        LocalDatabaseManager.getInstance(null).delete(table,
                LocalDatabaseManager.DATA_ENTRY + "=?", new String[] {hidden.getPath()});
        // Reset before copyTo, because copyTo indexes the file that lies at filePath.
        filePath = source.getPath();
        mHiddenSourcePath = null;
        copyTo(folder.getPath());
        return true;
    }

    /** Deletes the hidden file and its row in the given hidden table. */
    protected void deleteHiddenItem(GalleryApp application, String table) {
        // The file is deleted first, then the row is matched by the same path.
        if (filePath == null) return;
        new File(filePath).delete();
        LocalDatabaseManager.getInstance(application).delete(table,
                LocalDatabaseManager.DATA_ENTRY + "=?", new String[] {filePath});
    }
}
