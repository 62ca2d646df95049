/*
 * Stand-in for the vendor's SEF library (extended data that camera apps put after a picture's
 * image data, here: the sound of a "sound & shot" picture). This stand-in reads and writes its
 * own plain layout: the audio bytes follow the image data, then their length (4 bytes, little
 * endian) and the tag "QDIO".
 */
package com.sec.android.secvision.sef;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SEF {
    private static final byte[] TAG = {'Q', 'D', 'I', 'O'};
    private static final int TRAILER = 8;

    /** Where the audio chunks of a picture are, as offsets and lengths in its file. */
    public static class QdioJPEGData {
        private final int[] mStartOffsets;
        private final int[] mLengths;

        QdioJPEGData(int[] startOffsets, int[] lengths) {
            mStartOffsets = startOffsets;
            mLengths = lengths;
        }

        public int getStartOffset(int index) {
            return mStartOffsets[index];
        }

        public int getLength(int index) {
            return mLengths[index];
        }
    }

    public static String getVersion() {
        return "1.0";
    }

    /** The audio of the picture at path, or null when it carries none. */
    public static QdioJPEGData checkAudioInJPEG(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile() || file.length() < TRAILER) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long size = raf.length();
            byte[] trailer = new byte[TRAILER];
            raf.seek(size - TRAILER);
            raf.readFully(trailer);
            for (int i = 0; i < TAG.length; i++) {
                if (trailer[4 + i] != TAG[i]) {
                    return null;
                }
            }
            int length = (trailer[0] & 0xff) | (trailer[1] & 0xff) << 8 | (trailer[2] & 0xff) << 16
                    | (trailer[3] & 0xff) << 24;
            long start = size - TRAILER - length;
            if (length <= 0 || start <= 0) {
                return null;
            }
            return new QdioJPEGData(new int[] {(int) start}, new int[] {length});
        }
    }

    /** Appends the audio of the picture at in (with its trailer) to the file at out. */
    public static void copyAdioInJPEGtoPNG(String in, String out) throws IOException {
        QdioJPEGData data = checkAudioInJPEG(in);
        if (data == null) {
            return;
        }
        byte[] block = new byte[data.getLength(0) + TRAILER];
        try (RandomAccessFile src = new RandomAccessFile(in, "r");
                RandomAccessFile dst = new RandomAccessFile(out, "rw")) {
            src.seek(data.getStartOffset(0));
            src.readFully(block);
            dst.seek(dst.length());
            dst.write(block);
        }
    }
}
