/*
 * Writes a minimal JPEG by hand, with an EXIF block whose orientation is 6 and a seven-byte
 * thumbnail. It then checks the gallery's own ExifInterface against it. Reading has to return the
 * thumbnail, and rewriting has to replace the orientation. The file is checked afterwards through
 * Android's ExifInterface.
 */
package com.sec.android.gallery3d.exif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExifInterfaceTest {
    private static final byte[] THUMB = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A JPEG whose EXIF holds orientation 6 (turned 90 degrees) and the thumbnail THUMB. */
    private String writeJpeg() throws Exception {
        // The layout takes 56 bytes before the thumbnail. The header is 8 bytes. The first IFD at
        // offset 8 has one entry, 2 + 12 + 4 = 18 bytes, and ends at 26. The second IFD at 26 has
        // two entries, 2 + 24 + 4 = 30 bytes, and ends at 56.
        ByteBuffer tiff = ByteBuffer.allocate(56 + THUMB.length);
        // "MM" marks big-endian order, which matches ByteBuffer's default, then comes 42 and the
        // offset 8 of the first IFD.
        tiff.put(new byte[] {'M', 'M', 0, 42}).putInt(8);
        // One entry: tag 0x0112 (orientation), type 3 (SHORT), count 1, value 6 padded to four
        // bytes. Then the next IFD's offset, 26.
        tiff.putShort((short) 1).putShort((short) 0x0112).putShort((short) 3).putInt(1)
                .putShort((short) 6).putShort((short) 0).putInt(26);
        // The second IFD gives the thumbnail's offset (56) and its length as LONG entries. A next
        // offset of 0 ends the chain.
        tiff.putShort((short) 2)
                .putShort((short) 0x0201).putShort((short) 4).putInt(1).putInt(56)
                .putShort((short) 0x0202).putShort((short) 4).putInt(1).putInt(THUMB.length)
                .putInt(0).put(THUMB);
        File file = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1});
            // The APP1 length counts its own two bytes, the six of the Exif header and the TIFF
            // block: 2 + 6 + 63 = 71.
            int length = 2 + 6 + tiff.capacity();
            out.write(new byte[] {(byte) (length >> 8), (byte) length, 'E', 'x', 'i', 'f', 0, 0});
            out.write(tiff.array());
            out.write(new byte[] {(byte) 0xFF, (byte) 0xDA, 0, 8, 1, 1, 0, 0, 63, 0, 0x55,
                    (byte) 0xFF, (byte) 0xD9});
        }
        return file.getPath();
    }

    /**
     * Reads the orientation with Android's reader, separate from the class under test, and gives 0
     * when the tag is missing.
     */
    private static int orientationOf(String path) throws Exception {
        return new android.media.ExifInterface(path)
                .getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0);
    }

    @Test
    public void readsTheThumbnailOfTheJpeg() throws Exception {
        ExifInterface exif = new ExifInterface();
        exif.readExif(writeJpeg());
        assertArrayEquals(THUMB, exif.getThumbnail());
    }

    @Test
    public void writesTheOrientationOfARotationBackIntoTheFile() throws Exception {
        String path = writeJpeg();
        assertEquals(6, orientationOf(path));
        // as PhotoNoteView.writeExifInfo does for an image turned by 180 degrees
        ExifInterface exif = new ExifInterface();
        ExifTag tag = exif.buildTag(ExifInterface.TAG_ORIENTATION,
                Short.valueOf(ExifInterface.getOrientationValueForRotation(180)));
        exif.setTag(tag);
        exif.forceRewriteExif(path);
        assertEquals(3, orientationOf(path));
    }
}
