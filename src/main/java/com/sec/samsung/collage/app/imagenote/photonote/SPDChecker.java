/*
 * Decides whether a file ends with one of two recognised trailer layouts. isValid opens the file
 * read-only on a worker thread, tries isSPDValid and then isSAMMValid on the same
 * RandomAccessFile, and closes it. The caller waits at most four seconds, so a slow read yields
 * false instead of blocking.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class SPDChecker {
    /**
     * Length of the fixed suffix compared by isSAMMValid; its buffer holds one spare byte.
     */
    private static final int AMS_END_MAKER_SIZE = 12;
    /**
     * Step size of the backward scan in isSPDValid. Each read takes 4 more bytes, so neighbouring
     * windows overlap by the marker length.
     */
    private static final int BUFREADCOMMENT = 1024;

    /**
     * True only when the last 12 bytes equal findData. In a file shorter than 12 bytes the seek
     * offset is negative, which throws and yields false.
     */
    private static boolean isSAMMValid(RandomAccessFile file) {
        boolean retvalue = false;
        byte[] buf = new byte[AMS_END_MAKER_SIZE + 1];
        byte[] findData = {0x41, 0x4D, 0x53, (byte) 0xFF, (byte) 0xFF, 0x53, 0x61, 0x6D, 0x73,
                0x75, 0x6E, 0x67}; // AMS suffix - AMS + 0xFF + 0xFF + Samsung
        long fileSize;
        int readCount;

        try {
            fileSize = file.length();
            file.seek(fileSize - AMS_END_MAKER_SIZE);
            readCount = file.read(buf, 0, AMS_END_MAKER_SIZE);
            if (readCount == AMS_END_MAKER_SIZE) {
                retvalue = true;
            } else {
                return false;
            }
            for( int nIndex = 0;nIndex < AMS_END_MAKER_SIZE; nIndex++ ) {
                if (findData[nIndex] != buf[nIndex]){
                    retvalue = false;
                    break;
                }
            }
        } catch (Exception e) {
            retvalue = false;
        }

        return retvalue;
    }

    /**
     * Scans back from the end of the file, at most 0xffff bytes, for a 4-byte marker. It then
     * follows two little-endian 16-bit lengths stored after the marker to a 30-byte trailer and
     * compares that to a fixed byte sequence.
     */
    private static boolean isSPDValid(RandomAccessFile file) {

        long fileSize;
        long readSize;
        long readPos;
        long maxBack = 0xffff;
        long uBackRead = 4;
        long posFound = 0;
        int readCount;
        int spdPosition = 0;
        byte[] buf = new byte[BUFREADCOMMENT + 4];

        try {
            fileSize = file.length();
            file.seek(fileSize);
            // The first pass sets uBackRead to 1028 and reads from fileSize-1028 to the end. The
            // next pass reads 1028 bytes from fileSize-2052. Once another step would pass 0xffff,
            // uBackRead is clamped and the loop ends after that pass.
            while ((posFound == 0) && (uBackRead < maxBack)) {
                if ((BUFREADCOMMENT + uBackRead) > maxBack) {
                    uBackRead = maxBack;
                } else {
                    uBackRead += BUFREADCOMMENT;
                }
                readPos = fileSize - uBackRead;

                if (buf.length < fileSize - readPos) {
                    readSize = buf.length;
                } else {
                    readSize = fileSize - readPos;
                }
                // A file shorter than the current window ends the search, so files under 1028
                // bytes never match here.
                if (readPos < 0) {
                    break;
                }

                file.seek(readPos);

                readCount = file.read(buf, 0, (int) readSize);
                if (readCount == readSize) {
                    // Find signature of body end
                    spdPosition = (int) readSize - 3;
                    // The post-decrement makes the first checked index readSize-4, which keeps
                    // buf[i+3] in range. Scanning backward picks the marker nearest the end of the
                    // window.
                    while (spdPosition-- > 0) {
                        if ((buf[spdPosition] == 0x50) && (buf[spdPosition + 1] == 0x4B)
                                && (buf[spdPosition + 2] == 0x05) && (buf[spdPosition + 3] == 0x06)) {
                            // posFound is an absolute file offset. A marker at offset 0 counts as
                            // not found.
                            posFound = readPos + spdPosition;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            return false;
        }

        int spdInfoSize = 0;

        // Find signature of body start
        if (posFound > 0) {
            // The length 20 bytes past the marker is skipped. For example, bytes 0x05 0x00 give 5,
            // so the second length is read at posFound+27.
            try {
                int toRead = 22;
                file.seek(posFound + 20);

                int commentSize = file.readByte() & 0xff;
                commentSize += ((file.readByte() & 0xff) << 8);

                file.seek((posFound + toRead) + (long) commentSize);

                int signature = file.readByte() & 0xff;
                signature += ((file.readByte() & 0xff) << 8);
                spdInfoSize = signature;

                // The trailer ends at posFound+24+commentSize+spdInfoSize. With 0 and 40 it spans
                // posFound+34 to posFound+64.
                file.seek(posFound + (toRead + 2) + commentSize + spdInfoSize - 30);

                readCount = file.read(buf, 0, 30);
                if (readCount != 30) {
                    return false;
                }
                // Trailer text "Document for SAMSUNG S-Pen SDK"
                if ((buf[0] == 68 && buf[1] == 111 && buf[2] == 99
                        && buf[3] == 117 && buf[4] == 109 && buf[5] == 101
                        && buf[6] == 110 && buf[7] == 116 && buf[8] == 32
                        && buf[9] == 102 && buf[10] == 111 && buf[11] == 114
                        && buf[12] == 32 && buf[13] == 83 && buf[14] == 65
                        && buf[15] == 77 && buf[16] == 83 && buf[17] == 85
                        && buf[18] == 78 && buf[19] == 71 && buf[20] == 32
                        && buf[21] == 83 && buf[22] == 45 && buf[23] == 80
                        && buf[24] == 101 && buf[25] == 110 && buf[26] == 32
                        && buf[27] == 83 && buf[28] == 68 && buf[29] == 75)) {

                    return true;
                }
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    /**
     * True when either check passes. A missing file, any exception, or no result within 4 seconds
     * gives false.
     */
    public static boolean isValid(final String filePath) {
        FutureTask<Boolean> f = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RandomAccessFile file;
                try {
                    file = new RandomAccessFile(filePath, "r");
                } catch (FileNotFoundException e1) {
                    return false;
                }
                boolean retvalue = false;
                try {
                    if (SPDChecker.isSPDValid(file)) {
                        retvalue = true;
                    } else if (SPDChecker.isSAMMValid(file)) {
                        retvalue = true;
                    } else {
                        retvalue = false;
                    }
                } catch (Exception e) {
                    retvalue = false;
                } finally {
                    try {
                        file.close();
                    } catch (IOException e) {
                    }
                }
                return retvalue;

            }
        });

        // On timeout the task is not cancelled. It closes the file itself when it finishes.
        Thread t = new Thread(f, "isValid");
        t.start();
        boolean retvalue = false;
        try {
            retvalue = f.get(4, TimeUnit.SECONDS).booleanValue();
        } catch (Exception e) {
        }
        return retvalue;
    }

}
