/*
 * Turns byte runs into numbers and fills buffers from streams. pack builds an unsigned int in
 * either byte order, and read reports a short stream or an I/O error as false instead of throwing.
 */
package com.sec.android.gallery3d.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * Byte helpers for reading JPEG markers and TIFF fields (ExifParser).
 */
public class Exif {
    /**
     * The length bytes of bytes from offset as one unsigned number, in the given byte order;
     * for example {0x12, 0x34} is 0x1234 big-endian and 0x3412 little-endian.
     */
    public static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        // For little-endian the walk starts at the last byte and moves backwards, so the most
        // significant byte is still shifted in first.
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }
        int value = 0;
        while (length-- > 0) {
            // Each step shifts left by 8 in an int, so with a length above 4 only the last four
            // bytes read remain.
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * Fills the first length bytes of buf from is; false when the stream ends first or fails.
     */
    public static boolean read(InputStream is, byte[] buf, int length) {
        try {
            int done = 0;
            while (done < length) {
                int n = is.read(buf, done, length - done);
                if (n < 0) return false;
                done += n;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
