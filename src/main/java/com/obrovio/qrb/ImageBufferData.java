/*
 * A plain holder: the caller supplies the buffer, and decodeThumbnailByteArrayToBuffer fills it
 * and sets width and height.
 */
package com.obrovio.qrb;

import java.nio.ByteBuffer;

/**
 * Pixels of a decoded image in a buffer, four bytes (RGBA) a pixel, row after row.
 */
public class ImageBufferData {
    public ByteBuffer buffer;
    public int width;
    public int height;

    public ImageBufferData() {
    }
}
