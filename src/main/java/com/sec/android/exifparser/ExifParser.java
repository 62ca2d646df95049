/*
 * Reads and edits JPEG files in place. open checks for SOI at the start and an APP1 Exif segment
 * right after it, and records that segment's length and data offset. setApp5Segment and
 * getApp5Segment start from that offset and walk the APPn segments that follow APP1 to find an
 * APP5 segment, then write or read a string payload there. open must return true before either of
 * those calls. close releases the file and clears the offsets. The static getOrientationOffset and
 * setOrientation work without an open instance: the first finds the file position of the Exif
 * orientation value in a stream, and the second overwrites that position with a rotation code.
 */
package com.sec.android.exifparser;

import android.util.Log;

import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.Exif;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExifParser {
    /**
     * Opened read-write by open and null whenever no file is open; every instance method checks it
     * first.
     */
    private RandomAccessFile mFile;
    private String mFilePath;

    /**
     * The APP1 length field read big-endian; it counts its own two bytes but not the marker.
     */
    private int mApp1Length;
    /**
     * File position just after the APP1 length field, which is 6 when APP1 directly follows SOI.
     * So mApp1DataOffset + mApp1Length - 2 is the next marker: for a length of 4096 that is 6 +
     * 4096 - 2 = 4100.
     */
    private int mApp1DataOffset;
    private int mApp5Length;
    private int mApp5DataOffset;
    /**
     * Set by IsExifFormat from the TIFF byte-order mark.
     */
    private boolean mLittleEndian;
    private ByteOrder mEndian = ByteOrder.LITTLE_ENDIAN;

    /**
     * 2 MiB capacity of the shared buffer. setApp5Segment gives up when the file tail to be moved
     * is larger than this, and getApp5Segment gives up when the payload is larger.
     */
    private static final int FILE_SIZE = 0x200000;
    /**
     * Upper bound on loop passes when walking the segments after APP1.
     */
    private static final int APP_MARKER_COUNT = 64;
    private static final int TIFF_HEADER_OFFSET = 12;

    /**
     * Allocated on first use and shared by setApp5Segment and getApp5Segment. reset does not clear
     * it, so it is kept across close and open.
     */
    private ByteBuffer mByteBuffer = null;

    /* JPEG */
    private static final int EXIF_HEADER = 6;

    private static final int TIFF_HEADER = 8;
    /**
     * MARKER is the byte size of a marker and MARKER_LEN the size of a length field; both are 2
     * and the code uses them interchangeably.
     */
    private static final int MARKER_LEN = 2;
    private static final int MARKER = 2;

    private static final String TAG = "ExifParser";

    private static final byte MARKER_PREFIX = (byte) 0xFF;
    private static final byte SOI_MARKER = (byte) 0xD8; // Start of Image
    private static final byte APP0_MARKER = (byte) 0xE0; // Identifies JFIF or JFXX compliant file.
    private static final byte APP1_MARKER = (byte) 0xE1; // Identifies a Exif Attribute Information File.
    private static final byte EOI_MARKER = (byte) 0xD9; // End of Image

    /**
     * Puts every field except mByteBuffer back to its closed state, so later instance calls see
     * mFile as null.
     */
    private void reset() {
        mFile = null;
        mFilePath = null;
        mApp1Length = 0;
        mApp1DataOffset = 0;
        mApp5Length = 0;
        mApp5DataOffset = 0;
        mLittleEndian = false;
        mEndian = ByteOrder.LITTLE_ENDIAN;
    }

    /**
     * Returns true only if the file exists, opens for writing, and passes both format checks. Any
     * failure ends in close, so a false result leaves the parser reset. A file that cannot be
     * opened read-write throws FileNotFoundException and is reported as false.
     */
    public boolean open(String path) {
        boolean bReturn = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            mFilePath = path;
            mFile = new RandomAccessFile(path, "rw");
            if (mFile != null) {
                if (IsJpegFormat() == true) {
                    if (IsExifFormat() == true) {
                        bReturn = true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File is not founded.");
        }

        if (!bReturn) {
            close();
        }
        return bReturn;
    }

    public void close() {
        try {
            if (mFile != null) {
                mFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        reset();
    }

    /**
     * Reads the first two bytes from the freshly opened file pointer at offset 0. It must run
     * before IsExifFormat, which seeks elsewhere.
     */
    private boolean IsJpegFormat() {
        boolean bReturn = false;
        // Check JPEG
        if (mFile != null) {
            byte[] pbyteMarker = new byte[MARKER];
            try {
                if (mFile.read(pbyteMarker, 0, MARKER) == -1) {
                    return bReturn;
                }
                if (checkMarker(pbyteMarker, SOI_MARKER) == true) {
                    bReturn = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bReturn;
    }

    /**
     * Inspects only indices 0 and 1, returning true for 0xFF followed by markerType.
     */
    private boolean checkMarker(byte[] marker, byte markerType) {
        boolean bReturn = true;

        if (marker == null) {
            bReturn = false;
        } else if (marker.length == 0) {
            bReturn = false;
        } else {
            if ((marker[0] != MARKER_PREFIX)
                    || (marker[1] != markerType)) {
                bReturn = false;
            }
        }
        return bReturn;
    }

    /**
     * Reads 20 bytes from file offset 2 and consumes 14 of them in order: APP1 marker (2), length
     * (2), Exif header (6), byte-order mark (2) and TIFF magic (2). A file with any other segment
     * between SOI and APP1, such as APP0, fails the first check and returns false.
     */
    private boolean IsExifFormat() {
        boolean bReturn = false;
        // Check Exif
        if (mFile != null) {
            ByteBuffer tiffBuff = ByteBuffer.allocate(20);
            // Only bulk get calls follow, so this byte order does not affect any value read here.
            tiffBuff.order(ByteOrder.LITTLE_ENDIAN);
            byte[] tiffBytes = tiffBuff.array();
            byte[] bytes = new byte[8];
            try {
                mFile.seek(MARKER);
                if (mFile.read(tiffBytes, 0, tiffBytes.length) == -1) {
                    return bReturn;
                }
                // Only bytes[0] and bytes[1] are filled here, and those are the only bytes
                // checkMarker looks at.
                tiffBuff.get(bytes, 0, MARKER);
                if (checkMarker(bytes, APP1_MARKER) == true) {
                    tiffBuff.get(bytes, 0, MARKER);
                    // Length is high 1st byte, lower 2nd byte
                    mApp1Length = ((bytes[0] & 0xFF) * 256) + (bytes[1] & 0xFF);
                    // Buffer position 4 plus the 2-byte gap between file start and buffer start
                    // gives file offset 6.
                    mApp1DataOffset = tiffBuff.position() + MARKER_LEN; // APP1
                                                                        // + Length

                    tiffBuff.get(bytes, 0, EXIF_HEADER);
                    if (((bytes[0] & 0xFF) != 0x45) // "Exif"
                            || ((bytes[1] & 0xFF) != 0x78)
                            || ((bytes[2] & 0xFF) != 0x69)
                            || ((bytes[3] & 0xFF) != 0x66)) {
                        return bReturn;
                    }

                    // Reads the two bytes that follow the 6-byte Exif header, which is the first
                    // pair of the TIFF header.
                    tiffBuff.get(bytes, 0, MARKER);
                    if (((bytes[0] & 0xFF) == 0x49) && // Exif format is II
                            ((bytes[1] & 0xFF) == 0x49)) {
                        mLittleEndian = true;
                        mEndian = ByteOrder.LITTLE_ENDIAN;
                        Log.i(TAG, "Little endian");
                    } else if (((bytes[0] & 0xFF) == 0x4D) && // Exif format is
                               // MM
                               ((bytes[1] & 0xFF) == 0x4D)) {
                        mLittleEndian = false;
                        mEndian = ByteOrder.BIG_ENDIAN;
                        Log.i(TAG, "Big endian");
                    } else {
                        Log.e(TAG, "Endian error");
                        return bReturn;
                    }

                    tiffBuff.get(bytes, 0, MARKER);
                    // Accepts 0x2A 0x00 or 0x00 0x2A whichever byte-order mark was seen.
                    if (!(((bytes[0] & 0xFF) == 0x2A)
                            && ((bytes[1] & 0xFF) == 0x00)
                            || (((bytes[0] & 0xFF) == 0x00)
                                    && ((bytes[1] & 0xFF) == 0x2A)))) {
                        Log.e(TAG, "TIFF mark - error");
                        return bReturn;
                    }

                    bReturn = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                bReturn = true;
            }
        }
        return bReturn;
    }

    public boolean setApp5Segment(String data) {
        return setApp5Segment(data, true);
    }

    /**
     * With force false, an existing APP5 makes the method return true without writing. With force
     * true, an existing APP5 is replaced. With no APP5, a new segment is inserted at the first
     * position after APP1 that does not hold an APP1 to APP15 marker. The rest of the file is read
     * into the shared buffer and written back after the new segment.
     */
    public boolean setApp5Segment(String data, boolean force) {
        boolean bReturn = false;
        if (mFile == null) {
            return bReturn;
        }

        if (data == null || data.length() == 0) {
            return bReturn;
        }

        boolean bExistApp5Marker = false;
        try {

            // First marker after the APP1 segment
            int offset = mApp1DataOffset + mApp1Length - MARKER_LEN;
            int read;
            byte[] bytes = new byte[MARKER_LEN];

            // check APP5 Marker
            for (int i = 0; i < APP_MARKER_COUNT; i++) {
                // The walk starts again from this same start position on every pass. If offset is
                // still there after the first pass, the first marker after APP1 was not an APPn,
                // and the segment goes directly after APP1.
                if ((i >= 1)
                        && (offset == mApp1DataOffset + mApp1Length
                                - MARKER_LEN)) {
                    break;
                }

                if ((offset < 0) || (offset >= mFile.length())) {
                    break;
                }

                mFile.seek(offset);
                read = mFile.read(bytes, 0, MARKER_LEN);
                if (read == -1) {
                    return bReturn;
                }

                // Compares signed bytes: -31 to -17 is 0xE1 to 0xEF (APP1 to APP15), and -27 is
                // 0xE5. A non-APP marker leaves offset unchanged, so later passes re-read the same
                // position.
                if (bytes[0] == MARKER_PREFIX && bytes[1] >= -31
                        && bytes[1] <= -17) {
                    if ((bytes[1] == -27) && (force == false)) { // 0xE5 is
                                                                 // APP5
                        return true;
                    } else if (bytes[1] == -27 && force) {
                        bExistApp5Marker = true;
                        break;
                    }
                    int seekPos = offset + MARKER_LEN;
                    if ((seekPos < 0) || (seekPos >= mFile.length())) {
                        break;
                    }
                    mFile.seek(seekPos);
                    read = mFile.read(bytes, 0, MARKER_LEN);
                    if (read == -1) {
                        return bReturn;
                    }
                    // Length is high 1st byte, lower 2nd byte
                    int leng = ((bytes[0] & 0xFF) * 256) + (bytes[1] & 0xFF);
                    // Moves to the next marker. An APP2 at 4100 with length 16 gives 4100 + 16 + 2
                    // = 4118.
                    offset += leng + MARKER_LEN;
                }
            }

            byte[] tempArray = null;

            if (mByteBuffer == null) {
                mByteBuffer = ByteBuffer.allocate(FILE_SIZE);
            }
            if (mByteBuffer != null) {
                tempArray = mByteBuffer.array();
            }
            if (tempArray == null) {
                return bReturn;
            }

            // The new marker is written here, and its payload starts 4 bytes later.
            int app5Offset = offset;
            mApp5DataOffset = app5Offset + MARKER_LEN + MARKER_LEN;

            if ((mApp5DataOffset <= 0)
                    || (mApp5DataOffset >= mFile.length())) {
                return bReturn;
            }

            // Moves offset past the old APP5 so the old segment is dropped and only what follows
            // it is kept. An old APP5 at 4118 with length 10 gives 4118 + 10 + 2 = 4130.
            if (bExistApp5Marker == true) {
                // Skip the existing APP5 segment
                int seekPos = app5Offset + MARKER_LEN;
                if ((seekPos < 0) || (seekPos >= mFile.length())) {
                    return bReturn;
                }
                mFile.seek(seekPos);
                read = mFile.read(bytes, 0, MARKER_LEN);
                if (read == -1) {
                    return bReturn;
                }
                // Length is high 1st byte, lower 2nd byte

                offset += ((bytes[0] & 0xFF) * 256) + (bytes[1] & 0xFF) + MARKER_LEN;
            }

            if ((offset < 0) || (offset >= mFile.length())) {
                return bReturn;
            }

            long oldFileSize = mFile.length();
            mFile.seek(offset);

            // Keep everything after the APP5 position to move it behind the new segment
            if (tempArray.length < (int) (oldFileSize - offset)) {
                return bReturn;
            }

            // The tail runs from offset to the old end of file and is written back after the new
            // segment.
            read = mFile.read(tempArray, 0, (int) (oldFileSize - offset));
            if ((read == -1)) {
                return bReturn;
            }

            if ((app5Offset < 0) || (app5Offset >= mFile.length())) {
                return bReturn;
            }
            // APP5 marker, 2 byte length (counting itself), then the data
            bytes[0] = MARKER_PREFIX;
            bytes[1] = -27; // 0xE5 is APP5
            mFile.seek(app5Offset);
            mFile.write(bytes, 0, 2);
            // The length field counts its own 2 bytes. The payload uses the platform default
            // charset, so "abc" gives 5, written as 0x00 0x05.
            mApp5Length = data.getBytes().length + 2;
            // For a length of 300 (0x012C), the high byte becomes 1 and the low byte 0x2C.
            bytes[1] = (byte) (mApp5Length & 0x000000FF); // Low byte
            bytes[0] = (byte) ((((mApp5Length & 0x0000FF00) == 0 ? 0
                    : mApp5Length / 256))); // High byte
            int writeOffset = app5Offset + MARKER_LEN;

            if ((writeOffset < 0) || (writeOffset >= mFile.length())) {
                return bReturn;
            }

            mFile.seek(writeOffset);
            mFile.write(bytes, 0, 2);
            writeOffset += MARKER_LEN;

            if ((writeOffset < 0) || (writeOffset >= mFile.length())) {
                return bReturn;
            }

            mFile.seek(writeOffset);
            mFile.write(data.getBytes(), 0, data.getBytes().length);
            // End of the new segment, where the saved tail goes. Inserting "abc" at 4118 with no
            // old APP5 moves the tail from 4118 to 4125.
            writeOffset = app5Offset + MARKER_LEN + mApp5Length;

            if ((writeOffset < 0) || (writeOffset >= mFile.length())) {
                return bReturn;
            }

            mFile.seek(writeOffset);

            mFile.write(tempArray, 0, (int) (oldFileSize - offset));

            // Reaching this point means every write succeeded, whether an existing APP5 was
            // rewritten or a new one inserted. An IOException part-way returns false.
            bReturn = true;
        } catch (IOException e) {
            e.printStackTrace();
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Walks the same segments as setApp5Segment but stops only at APP5. It returns the payload
     * (length minus 2 bytes) decoded with the default charset, or "" when there is no APP5 or a
     * read or bounds check fails.
     */
    public String getApp5Segment() {
        String data = "";
        if (mFile == null) {
            return data;
        }

        try {
            boolean bExistApp5Marker = false;
            // First marker after the APP1 segment
            int offset = mApp1DataOffset + mApp1Length - MARKER_LEN;
            int read;
            byte[] bytes = new byte[MARKER_LEN];
            // check APP5 Marker
            for (int i = 0; i < APP_MARKER_COUNT; i++) {
                if ((i >= 1)
                        && (offset == mApp1DataOffset + mApp1Length
                                - MARKER_LEN)) {
                    break;
                }

                if ((offset < 0) || (offset >= mFile.length())) {
                    break;
                }

                mFile.seek(offset);
                read = mFile.read(bytes, 0, MARKER_LEN);
                if ((read == -1)) {
                    return data;
                }

                if (bytes[0] == MARKER_PREFIX && bytes[1] >= -31
                        && bytes[1] <= -17) {
                    if (bytes[1] == -27) { // 0xE5 is APP5
                        bExistApp5Marker = true;
                        break;
                    }
                    int seekPos = offset + MARKER_LEN;
                    if ((seekPos < 0) || (seekPos >= mFile.length())) {
                        // Unlike setApp5Segment, running out of file during the walk ends with ""
                        // here.
                        return data;
                    }
                    mFile.seek(seekPos);
                    read = mFile.read(bytes, 0, MARKER_LEN);
                    if ((read == -1)) {
                        return data;
                    }
                    // Length is high 1st byte, lower 2nd byte
                    int leng = ((bytes[0] & 0xFF) * 256) + (bytes[1] & 0xFF);
                    offset += leng + MARKER_LEN;
                }
            }

            if (!bExistApp5Marker) {
                return data;
            }

            mApp5DataOffset = offset + MARKER_LEN + MARKER_LEN;
            if ((mApp5DataOffset <= 0) || (mApp5DataOffset >= mFile.length())) {
                return data;
            }

            // Length of the APP5 segment
            int lengthOffset = offset + MARKER_LEN;
            if ((lengthOffset < 0) || (lengthOffset >= mFile.length())) {
                return data;
            }

            mFile.seek(lengthOffset);
            read = mFile.read(bytes, 0, MARKER_LEN);
            if ((read == -1)) {
                return data;
            }
            // Length is high 1st byte, lower 2nd byte

            mApp5Length = ((bytes[0] & 0xFF) * 256) + (bytes[1] & 0xFF);
            if (mApp5Length == 0) {
                return data;
            }
            byte[] tempArray = null;
            if (mByteBuffer == null) {
                mByteBuffer = ByteBuffer.allocate(FILE_SIZE);
            }
            if (mByteBuffer != null) {
                tempArray = mByteBuffer.array();
            }
            if (tempArray == null) {
                return data;
            }
            if ((mApp5DataOffset < 0) || (mApp5DataOffset >= mFile.length())) {
                return data;
            }
            mFile.seek(mApp5DataOffset);
            // Seek APP5 Data
            if (tempArray.length < mApp5Length - MARKER_LEN) {
                return data;
            }
            read = mFile.read(tempArray, 0, mApp5Length - MARKER_LEN);
            if ((read == -1)) {
                return data;
            }
            data = new String(tempArray, 0, mApp5Length - MARKER_LEN);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Maps 0, 90, 180 and 270 degrees to Exif orientation codes 1, 6, 3 and 8; any other angle
     * writes 0. offset is the file position of the 4-byte value field, as returned by
     * getOrientationOffset.
     */
    public static void setOrientation(String path, int offset, int dataOrien) {
        RandomAccessFile file = null;
        try {
            int orientation = 0;
            switch (dataOrien) {
                case 0:
                    orientation = 1; // VERTICAL UP
                    break;
                case 90:
                    orientation = 6; // HORIZONTAL LEFT
                    break;
                case 180:
                    orientation = 3; // VERTICAL DOWN
                    break;
                case 270:
                    orientation = 8; // HORIZONTAL RIGHT
                    break;
                default:
                    break;
            }

            file = new RandomAccessFile(path, "rw");
            // The current value is a supported SHORT, so a zero first byte with a nonzero second
            // byte means Motorola order.
            byte[] current = new byte[2];
            file.seek(offset);
            file.readFully(current);
            // All four bytes of the value field are written. The SHORT goes in the first two bytes
            // in the file's byte order and the other two are zeroed.
            ByteBuffer intBuff = ByteBuffer.allocate(4);
            // A current value of 6 stored as 00 06 selects big-endian, so 90 degrees writes 00 06
            // 00 00. Stored as 06 00, it selects little-endian and writes 06 00 00 00.
            intBuff.order((current[0] == 0 && current[1] != 0) ? ByteOrder.BIG_ENDIAN
                    : ByteOrder.LITTLE_ENDIAN);
            intBuff.putShort((short) orientation);
            intBuff.putShort((short) 0);
            byte[] buffer2 = intBuff.array();
            file.seek(offset);
            file.write(buffer2, 0, 4);
        } catch (IOException e) {
            Log.e(TAG, "setOrientation exception");
        } finally {
            Utils.closeSilently(file);
        }
    }

    /**
     * Returns the file position of the orientation value in IFD0, or 0 when none is found.
     * Position 0 holds SOI, so 0 cannot be a real result. position counts every byte consumed from
     * the stream so far.
     */
    public static int getOrientationOffset(InputStream is) {
        if (is == null) {
            return 0;
        }

        byte[] data = new byte[8];
        int length = 0;
        int position = 0;

        // Identify the Exif data. Do we really need to do this?
        while (true) {
            if (!Exif.read(is, data, 2) || ((data[0] & 0xFF) != 0xFF)) {
                break;
            }
            position += 2;

            int marker = data[1] & 0xFF;
            // A fill byte; the next pass reads a new pair.
            if (marker == 0xFF) {
                continue;
            }

            // SOI and 0x01 have no length field, so there is nothing to skip.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }

            // EOI, or SOS where entropy-coded data starts, so no later header is scanned.
            if (marker == 0xD9 || marker == 0xDA) {
                return 0;
            }

            if (!Exif.read(is, data, 2)) {
                return 0;
            }
            position += 2;
            // The segment length is big-endian and includes its own 2 bytes, which are subtracted
            // next to leave the payload size.
            length = Exif.pack(data, 0, 2, false);
            if (length < 2) {
                Log.e(TAG, "Invalid length");
                return 0;
            }
            length -= 2;

            if (marker == 0xE1 && length >= 6) {
                if (!Exif.read(is, data, 6)) {
                    return 0;
                }
                length -= 6;
                position += 6;
                // The same four bytes IsExifFormat checks, followed by two zero bytes. On a match,
                // length is the size of the TIFF block that follows.
                if (Exif.pack(data, 0, 4, false) == 0x45786966
                        && Exif.pack(data, 4, 2, false) == 0) {
                    break;
                }
            }
            long l = length;

            try {
                is.skip(l);
                position += length;
                length = 0;
            } catch (IOException ex) {
                return 0;
            }
        }

        // With 8 bytes or fewer there is only room for the TIFF header and no IFD. This also
        // covers a stream that ended before an Exif APP1.
        if (length <= 8) {
            Log.i(TAG, "Orientation not found");
            return 0;
        }

        byte[] czArray = new byte[length];
        if (!Exif.read(is, czArray, length)) {
            return 0;
        }

        int offset = 0;

        // Identify the byte order.
        int tag = Exif.pack(czArray, offset, 4, false);
        if (tag != 0x49492A00 && tag != 0x4D4D002A) {
            Log.e(TAG, "Invalid byte order");
            return 0;
        }
        boolean littleEndian = (tag == 0x49492A00);

        // The IFD0 offset plus 2 points past its 2-byte entry count to the first entry. It must be
        // at least 10 because the IFD cannot start inside the 8-byte header. An IFD0 offset of 8
        // gives 10, and the count is then read at 8.
        int count = Exif.pack(czArray, offset + 4, 4, littleEndian) + 2;
        if (count < 10 || count > length) {
            Log.e(TAG, "Invalid offset");
            return 0;
        }
        offset += count;
        length -= count;

        // Get the number of directory entries contained in this IFD.
        count = Exif.pack(czArray, offset - 2, 2, littleEndian);
        // Each entry is 12 bytes: tag 2, type 2, count 4 and value 4. length tracks the bytes left
        // after offset, so an entry is read only when it fits entirely.
        while (count-- > 0 && length >= 12) {
            tag = Exif.pack(czArray, offset, 2, littleEndian);
            // 0x0112 is the Exif Orientation tag, and its SHORT value sits in the first two bytes
            // of the value field at entry + 8.
            if (tag == 0x0112) {
                // We do not really care about type and count, do we?
                tag = Exif.pack(czArray, offset + 8, 2, littleEndian);
                switch (tag) {
                    case 1:
                    case 3:
                    case 6:
                    case 8:
                        // This is a file position, not a TIFF offset. position counts the bytes
                        // before the TIFF header (12 when APP1 directly follows SOI: SOI 2, APP1
                        // marker 2, length 2, Exif header 6). The entry's value field starts 8
                        // bytes into the entry. So an entry at TIFF offset 42 then gives 62.
                        return position + offset + 8;
                    default:
                        // Any orientation code other than 1, 3, 6 or 8 returns 0, the same result
                        // as not found.
                        Log.i(TAG, "Unsupported orientation");
                        return 0;
                }
            }
            offset += 12;
            length -= 12;
        }

        Log.i(TAG, "Orientation not found");
        return 0;
    }
}
