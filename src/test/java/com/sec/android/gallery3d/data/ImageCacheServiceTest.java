/*
 * Two JUnit tests cover the image cache and the decoder. One stores bytes for a path and time,
 * then reads them back through a new cache instance, and checks that a different time or path
 * misses. The other decodes a 2000x1500 JPEG with a target size of 500 and checks the chosen
 * sample size.
 */
package com.sec.android.gallery3d.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sec.android.gallery3d.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The thumbnail cache under the viewer and the background cache service, and the decoding it feeds. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheServiceTest {
    @Test
    public void dataStoredForAPathIsFoundAgainAfterTheCacheIsReopened() {
        Context context = RuntimeEnvironment.getApplication();
        Path path = Path.fromString("/local/image/item/42");
        byte[] thumbnail = {9, 8, 7, 6, 5};
        // The bytes are stored by one instance and read by a new one on the same context, so they
        // have to outlast the first instance's memory.
        new ImageCacheService(context).putImageData(path, 1000L, 1, thumbnail);

        ImageCacheService reopened = new ImageCacheService(context);
        ImageCacheService.ImageData data = reopened.getImageData(path, 1000L, 1);
        // The stored bytes begin at mOffset inside mData, so only the range from mOffset to the
        // end is compared.
        assertArrayEquals(thumbnail, Arrays.copyOfRange(data.mData, data.mOffset, data.mData.length));
        // a changed file (other modification time) or another path is not served the old data
        assertNull(reopened.getImageData(path, 2000L, 1));
        assertNull(reopened.getImageData(Path.fromString("/local/image/item/43"), 1000L, 1));
    }

    @Test
    public void aLargeImageIsDecodedWithTheSampleSizeThatKeepsTheTargetSize() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The job context is not tied to a pool. 500 is the target size that the sample size is
        // chosen against.
        Bitmap bitmap = DecodeUtils.requestDecode(ThreadPool.JOB_CONTEXT_STUB, file.getPath(), options, 500);

        // 1500 / 2 keeps the shorter side at least 500; 1500 / 4 would not
        assertEquals(2, options.inSampleSize);
        assertNotNull(bitmap);
    }
}
