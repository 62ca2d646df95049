/*
 * Checks that the background cache service fills the image cache with the newest image and the
 * newest video of each folder, and skips older items. The test indexes three photos in two folders
 * and one clip, then starts the service. It waits until the service stops itself, then looks each
 * item up in the cache by its media path and time. The helper add writes a small JPEG and indexes
 * it with a date taken. It returns the path string that the app uses for that row.
 */
package com.sec.android.gallery3d.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.data.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCacheTest {
    private MediaStoreHost mHost;

    /**
     * Even clip.mp4 gets JPEG bytes, because only the name's .mp4 ending decides the kind of path.
     * For example, an id of 4 for the clip gives "/local/video/item/4", and any other name gives
     * "/local/image/item/" plus the id.
     */
    private String add(File folder, String name, long dateTaken) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // mHost has to be registered before the first call; the test sets it just before adding
        // files.
        long id = ContentUris.parseId(mHost.index(file, dateTaken));
        return (name.endsWith(".mp4") ? "/local/video/item/" : "/local/image/item/") + id;
    }

    @Test
    public void newestImageAndVideoOfEachBucketAreCached() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        mHost = MediaStoreHost.register(RuntimeEnvironment.getApplication());
        File storage = Environment.getExternalStorageDirectory();
        String older = add(new File(storage, "Collage"), "old.jpg", 1000L);
        String newer = add(new File(storage, "Collage"), "new.jpg", 2000L);
        String camera = add(new File(storage, "DCIM/Camera"), "shot.jpg", 3000L);
        File clipFile = new File(storage, "DCIM/Camera/clip.mp4");
        String clip = add(clipFile.getParentFile(), "clip.mp4", 4000L);
        // the device's video decoder gives the clip's first frame (its bytes are not read here)
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clipFile.getPath()), -1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), BackgroundCache.class);
        // Fails here, rather than timing out later, when the service cannot be resolved from the
        // manifest that Robolectric reads.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(start, 0));
        BackgroundCache service = Robolectric.buildService(BackgroundCache.class, start).create()
                .startCommand(0, 1).get();
        // The service does its work off the test thread and stops itself when done, so the test
        // polls every 20 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());

        ImageCacheService cache = app.getImageCacheService();
        // Each lookup passes the same time used at indexing and the same kind, 2, so a hit means
        // this exact item and time were cached.
        assertNotNull(cache.getImageData(Path.fromString(newer), 2000L, 2));
        assertNotNull(cache.getImageData(Path.fromString(camera), 3000L, 2));
        assertNotNull(cache.getImageData(Path.fromString(clip), 4000L, 2));
        // In Collage, old.jpg (1000) is older than new.jpg (2000), so it has no entry.
        assertNull(cache.getImageData(Path.fromString(older), 1000L, 2));
    }
}
