/*
 * Stand-in for the vendor pen SDK's SpenNoteFile: the note as it is stored after an image's data.
 *
 * Layout at the end of a file with a note:
 *   [image data][zip archive: "note" entry, "page<i>.png" saved backgrounds]
 *   [2 bytes LE: info size = 34][info: 4 bytes LE zip archive length, 30-byte trailer text]
 * The 2 bytes and the info follow the zip archive's end record (its comment is empty), which is
 * what SPDChecker follows: end record, comment length, info size, trailer in the info's last
 * 30 bytes.
 */
package com.samsung.android.sdk.pen.document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Finds, reads, writes and removes the note stored at the end of a file. */
public class SpenNoteFile {
    /** The 30-byte trailer text SPDChecker looks for. */
    private static final byte[] TRAILER = {68, 111, 99, 117, 109, 101, 110, 116, 32, 102, 111,
            114, 32, 83, 65, 77, 83, 85, 78, 71, 32, 83, 45, 80, 101, 110, 32, 83, 68, 75};
    private static final int INFO_SIZE = 4 + TRAILER.length;
    private static final int END_RECORD_SIZE = 22;
    private static final int END_RECORD_SIGNATURE = 0x06054b50;

    private SpenNoteFile() {
    }

    /** Takes the note off the end of the file; a file without a note stays as it is. */
    public static void removeNote(String path) throws IOException, SpenUnsupportedTypeException {
        RandomAccessFile file = open(path, "rw");
        try {
            long start = findNote(file);
            if (start >= 0) {
                file.setLength(start);
            }
        } finally {
            file.close();
        }
    }

    /** The entries of the note's archive by name; SpenUnsupportedTypeException when it has none. */
    static Map<String, byte[]> read(String path) throws IOException, SpenUnsupportedTypeException {
        RandomAccessFile file = open(path, "r");
        byte[] archive;
        try {
            long start = findNote(file);
            if (start < 0) {
                throw new SpenUnsupportedTypeException("no note in " + path);
            }
            archive = new byte[(int) (file.length() - 2 - INFO_SIZE - start)];
            file.seek(start);
            file.readFully(archive);
        } finally {
            file.close();
        }
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(archive));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    data.write(buf, 0, n);
                }
                entries.put(entry.getName(), data.toByteArray());
            }
        } finally {
            in.close();
        }
        if (!entries.containsKey("note")) {
            throw new SpenUnsupportedTypeException("the note in " + path + " has no note entry");
        }
        return entries;
    }

    /** Puts the entries as the file's note, in place of any note it had. */
    static void write(String path, Map<String, byte[]> entries)
            throws IOException, SpenUnsupportedTypeException {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(archive);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
            zip.closeEntry();
        }
        zip.close();
        int length = archive.size();
        archive.write(INFO_SIZE & 0xff);
        archive.write(INFO_SIZE >> 8);
        for (int i = 0; i < 4; i++) {
            archive.write(length >>> (8 * i));
        }
        archive.write(TRAILER);

        RandomAccessFile file = open(path, "rw");
        try {
            long start = findNote(file);
            if (start < 0) {
                start = file.length();
            }
            file.setLength(start);
            file.seek(start);
            file.write(archive.toByteArray());
        } finally {
            file.close();
        }
    }

    private static RandomAccessFile open(String path, String mode) throws IOException {
        if (path == null) {
            throw new FileNotFoundException("no path");
        }
        return new RandomAccessFile(path, mode);
    }

    /**
     * Where the note's archive starts, or -1 when the file does not end with the trailer.
     * SpenUnsupportedTypeException when it does but the rest of the layout does not hold.
     */
    private static long findNote(RandomAccessFile file) throws IOException,
            SpenUnsupportedTypeException {
        long length = file.length();
        long tail = 2 + INFO_SIZE;
        if (length < tail + END_RECORD_SIZE) {
            return -1;
        }
        byte[] trailer = new byte[TRAILER.length];
        file.seek(length - TRAILER.length);
        file.readFully(trailer);
        if (!Arrays.equals(trailer, TRAILER)) {
            return -1;
        }
        file.seek(length - tail);
        int infoSize = readLittleEndian(file, 2);
        long archiveLength = readLittleEndian(file, 4) & 0xffffffffL;
        long start = length - tail - archiveLength;
        if (infoSize != INFO_SIZE || archiveLength < END_RECORD_SIZE || start < 0) {
            throw new SpenUnsupportedTypeException("broken note at the end of the file");
        }
        file.seek(length - tail - END_RECORD_SIZE);
        if (readLittleEndian(file, 4) != END_RECORD_SIGNATURE) {
            throw new SpenUnsupportedTypeException("broken note at the end of the file");
        }
        return start;
    }

    private static int readLittleEndian(RandomAccessFile file, int bytes) throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (file.readUnsignedByte()) << (8 * i);
        }
        return value;
    }
}
