/*
 * Writes small files to a temporary folder and checks that the two region readers, QuickLoad and
 * MultiGridCollage, find a collage's source paths and rectangles in the region block that follows
 * the image data. Each test builds the file bytes itself: the image bytes, then a block from
 * CollageHost.regionBlock, and in one test a different trailer in place of the block's own.
 * Together the tests show that each reader accepts only its own trailer, and that a file with no
 * block leaves both readers empty.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sec.android.collage.MultiGridCollage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import siso.AutoCollage.ImageROIInfo;

/** The region block after a collage's image data, read the way the Collage folder's loaders do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollageRegionsTest {
    /**
     * Eight bytes put at the start of every test file; the assertions only look at what follows
     * them.
     */
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the parts one after another, in the order given, into a fresh file that the
     * TemporaryFolder rule deletes after the test, and returns the file's path.
     */
    private String write(byte[]... parts) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) {
                out.write(part);
            }
        }
        return file.getPath();
    }

    private static final String[] SOURCES = {"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"};
    /**
     * One rectangle per source, in the same order, as x, y, width and height; the second starts at
     * x 320, where the first one ends.
     */
    private static final int[][] REGIONS = {{0, 0, 320, 480}, {320, 0, 160, 480}};

    @Test
    public void collageBlockGivesSourcesAndRegions() throws IOException {
        String path = write(IMAGE, CollageHost.regionBlock(SOURCES, REGIONS));

        QuickLoad quickload = new QuickLoad();
        assertTrue(quickload.load(path));
        ImageROIInfo roi = quickload.GetImageRoi();
        assertEquals(2, roi.getCount());
        // Index 1 gives the second source together with the second rectangle, which shows the
        // reader keeps the two arrays paired.
        assertEquals("/sdcard/DCIM/b.jpg", roi.getImageFilePath(1));
        assertEquals(320, roi.getxROI(1));
        assertEquals(0, roi.getyROI(1));
        assertEquals(160, roi.getWidth(1));
        assertEquals(480, roi.getHeight(1));
        assertEquals(320, roi.getWidth(0));
    }

    @Test
    public void multiGridBlockIsReadWhenQuickLoadFindsNoCollageMarker() throws IOException {
        byte[] collage = CollageHost.regionBlock(SOURCES, REGIONS);
        // the same block without the collage trailer (size, separator, 25-byte marker)
        byte[] block = Arrays.copyOf(collage, collage.length - 30);
        // The new trailer is the block's length as an 8-byte long, a newline, then the 10 ASCII
        // bytes of the MULTIGRID marker: 19 bytes after the block.
        ByteArrayOutputStream trailer = new ByteArrayOutputStream();
        new DataOutputStream(trailer).writeLong(block.length);
        trailer.write('\n');
        byte[] marker = "MULTIGRID\n".getBytes(StandardCharsets.US_ASCII);
        trailer.write(marker, 0, marker.length);
        String path = write(IMAGE, block, trailer.toByteArray());

        // Without its collage trailer the block is refused by QuickLoad, but MultiGridCollage
        // still reads it through the new trailer.
        assertFalse(new QuickLoad().load(path));
        MultiGridCollage grid = new MultiGridCollage();
        assertTrue(grid.load(path));
        assertEquals(2, grid.getROICount());
        assertEquals("/sdcard/DCIM/a.jpg", grid.getROIInfo(0).getFilePath());
        assertEquals(160, grid.getROIInfo(1).mRect.width());
    }

    @Test
    public void fileWithoutBlockGivesNoRegions() throws IOException {
        // 64 bytes: the eight image bytes followed by 56 zeros, so the file has a tail but no
        // block or marker in it.
        byte[] image = new byte[64];
        System.arraycopy(IMAGE, 0, image, 0, IMAGE.length);
        String path = write(image);

        QuickLoad quickload = new QuickLoad();
        assertFalse(quickload.load(path));
        assertNull(quickload.GetImageRoi());
        MultiGridCollage grid = new MultiGridCollage();
        assertFalse(grid.load(path));
        assertEquals(0, grid.getROICount());
    }
}
