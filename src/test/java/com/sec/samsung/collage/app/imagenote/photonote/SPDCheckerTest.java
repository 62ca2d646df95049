/*
 * Passes small files written to a temporary folder to SPDChecker.isValid. One has zero bytes
 * followed by a zip-style end record carrying the note trailer, one has zero bytes followed by a
 * twelve-byte suffix, and the rest have neither. Only files are involved, so the test runs as
 * plain JUnit without Robolectric. The negative cases are a 4000-byte file with no trailer, a
 * 5-byte file and a path that does not exist, each expected to give false rather than throw.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SPDCheckerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the parts one after another into a new temporary file and returns its path.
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

    /** An end record "PK\5\6" whose info block ends with the note document's 30-byte trailer. */
    private static byte[] noteTrailer() {
        // The record is 4 + 16 + 2 + 2 + 30 = 54 bytes long, so the trailer text ends whatever
        // file it is appended to.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x50, 0x4B, 0x05, 0x06}, 0, 4);
        // Sixteen zero bytes fill the disk, entry-count, size and offset fields, as in a zip
        // end-of-central-directory record.
        out.write(new byte[16], 0, 16);
        out.write(new byte[] {0, 0}, 0, 2); // comment length
        // Little-endian 30, the length of the text that follows.
        out.write(new byte[] {30, 0}, 0, 2); // info size
        byte[] text = "Document for SAMSUNG S-Pen SDK".getBytes(StandardCharsets.US_ASCII);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    @Test
    public void noteTrailerAfterImageDataIsFound() throws IOException {
        // The record follows 4000 zero bytes, so it makes up the file's last 54 bytes.
        assertTrue(SPDChecker.isValid(write(new byte[4000], noteTrailer())));
    }

    @Test
    public void amsSuffixIsFound() throws IOException {
        byte[] suffix = {0x41, 0x4D, 0x53, (byte) 0xFF, (byte) 0xFF, 0x53, 0x61, 0x6D, 0x73, 0x75, 0x6E, 0x67};
        // Only 100 zero bytes come before the suffix, and the suffix ends the file.
        assertTrue(SPDChecker.isValid(write(new byte[100], suffix)));
    }

    @Test
    public void fileWithoutTrailerOrShorterThanOneIsNotANote() throws IOException {
        assertFalse(SPDChecker.isValid(write(new byte[4000])));
        assertFalse(SPDChecker.isValid(write(new byte[5])));
        assertFalse(SPDChecker.isValid(folder.getRoot() + "/missing.jpg"));
    }
}
