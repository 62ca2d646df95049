/*
 * Checks the data manager against the registered media provider. A content URI should resolve to a
 * local image with the row's fields, and a folder's album should list newest taken first. Rotating
 * and deleting should change both the file and its row, and unknown paths should give null. setUp
 * gets the app's data manager and creates Collage, where addJpeg writes and indexes each photo.
 */
package com.sec.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.app.GalleryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private GalleryApp mApp;
    private MediaStoreHost mHost;
    private DataManager mDataManager;
    private File mFolder;

    @Before
    public void setUp() {
        mApp = (GalleryApp) RuntimeEnvironment.getApplication();
        mHost = MediaStoreHost.register(RuntimeEnvironment.getApplication());
        mDataManager = mApp.getDataManager();
        mFolder = new File(Environment.getExternalStorageDirectory(), "Collage");
        mFolder.mkdirs();
    }

    /**
     * Writes a 40x30 JPEG and indexes it with the given date taken. It builds the images content
     * URI from the row id that the index returns.
     */
    private Uri addJpeg(String name, long dateTaken) throws Exception {
        File file = new File(mFolder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        long id = ContentUris.parseId(mHost.index(file, dateTaken));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Queries only the orientation column of the row. The caller closes the cursor.
     */
    private Cursor row(Uri uri) {
        return mApp.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.ORIENTATION}, null, null, null);
    }

    @Test
    public void contentUriGivesLocalImageOfItsRow() throws Exception {
        Uri uri = addJpeg("summer.jpg", 1500000000000L);

        MediaItem item = (MediaItem) mDataManager.getMediaObject(mDataManager.findPathByUri(uri));

        assertTrue(item instanceof LocalImage);
        // The name is the file name without its extension.
        assertEquals("summer", item.getName());
        assertEquals("image/jpeg", item.getMimeType());
        assertEquals(new File(mFolder, "summer.jpg").length(), item.getSize());
        // The date taken is read back in milliseconds, exactly as indexed.
        assertEquals(1500000000000L, item.getDateInMs());
        assertEquals(uri, mDataManager.getContentUri(item.getPath()));
    }

    @Test
    public void bucketSetListsItemsNewestTakenFirst() throws Exception {
        addJpeg("old.jpg", 1000L);
        Uri newest = addJpeg("new.jpg", 3000L);
        // Indexing order old, new, mid differs from the expected order, so the check depends on
        // sorting by date taken and not on insertion order.
        addJpeg("mid.jpg", 2000L);

        Path set = mDataManager.getDefaultSetOf(mDataManager.findPathByUri(newest));
        MediaSet album = (MediaSet) mDataManager.getMediaObject(set);
        // Reload comes before the count and items are read.
        album.reload();

        ArrayList<String> names = new ArrayList<String>();
        for (MediaItem item : album.getMediaItem(0, album.getMediaItemCount())) {
            names.add(item.getName());
        }
        assertEquals("[new, mid, old]", names.toString());
    }

    @Test
    public void rotateAndDeleteChangeFileAndRow() throws Exception {
        Uri uri = addJpeg("turn.jpg", 1000L);
        Path path = mDataManager.findPathByUri(uri);
        File file = new File(mFolder, "turn.jpg");

        // A 90 degree rotation has to show in the file's EXIF orientation and in the row's
        // orientation column.
        mDataManager.rotate(path, 90);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(file.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        try (Cursor cursor = row(uri)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(90, cursor.getInt(0));
        }

        mDataManager.delete(path);
        assertFalse(file.exists());
        try (Cursor cursor = row(uri)) {
            // After the delete, the query still returns a cursor, but it has no rows.
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void unknownPathsGiveNull() {
        // No source handles this prefix.
        assertNull(mDataManager.getMediaObject("/nowhere/item/1"));
        // Row 404 was never indexed, so the URI maps to a path but the lookup yields no object.
        assertNull(mDataManager.getMediaObject(mDataManager.findPathByUri(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 404))));
    }
}
