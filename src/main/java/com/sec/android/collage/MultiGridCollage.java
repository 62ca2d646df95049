/*
 * Parses a region block, found through a trailer at the end of the file, into a list of source
 * file names and their rectangles. load seeks to the fixed-size trailer, checks its marker and
 * jumps back by the recorded block size. It reads all names before all rectangles and bounds every
 * count and length by the bytes left in the block. The regions of the last successful load are
 * then read by index through getROICount and getROIInfo.
 */
package com.sec.android.collage;

import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads the region block of a multi-grid collage file. The file ends with a 19-byte trailer: the
 * block size as an 8-byte long (as RandomAccessFile.readLong reads it), a separator byte and
 * "MULTIGRID" with a line end. The block just before the trailer is laid out as QuickLoad reads the
 * collage block: the little-endian image count and a separator, each file name as a
 * little-endian length, the name's bytes and a separator, then for each image x, y, width and
 * height, each a little-endian int followed by a separator.
 */
public class MultiGridCollage
{
    private static final String TAG = "MultiGridCollage";
    private static final String MARKER = "MULTIGRID";
    /**
     * 8-byte block size, 1 separator byte, 9 marker bytes and 1 line-end byte.
     */
    private static final int TRAILER_SIZE = 19;
    // name length, four coordinates and their separators
    private static final int MIN_ROI_SIZE = 25;

    /**
     * Replaced as a whole: emptied at the start of load and set to the parsed list only when the
     * parse finishes.
     */
    private ArrayList<ROIInfo> mROIInfos = new ArrayList<ROIInfo>();

    /** One source image of the collage and the region it takes. */
    public static class ROIInfo
    {
        private final String mFilePath;
        public final Rect mRect;

        ROIInfo(String filePath, Rect rect)
        {
            mFilePath = filePath;
            mRect = rect;
        }

        public String getFilePath()
        {
            return mFilePath;
        }
    }

    /**
     * Returns true when the file carries the MULTIGRID trailer and its whole block parses. On
     * false the collage keeps no regions.
     */
    public boolean load(String filePath)
    {
        // Emptied first so a failed load keeps no regions from an earlier file.
        mROIInfos = new ArrayList<ROIInfo>();
        RandomAccessFile fr = null;
        try
        {
            fr = new RandomAccessFile(filePath, "r");
            long length = fr.length();
            if (length < TRAILER_SIZE)
                return false;
            fr.seek(length - TRAILER_SIZE);
            long blockSize = fr.readLong();
            // Skips the separator between the size and the marker.
            fr.readByte();
            if (!MARKER.equals(fr.readLine()))
                return false;
            // The smallest block is the 4-byte count and its separator, and the block must also
            // fit before the trailer.
            if (blockSize < 5 || blockSize > length - TRAILER_SIZE)
            {
                Log.e(TAG, "Invalid block size: " + blockSize);
                return false;
            }
            long blockEnd = length - TRAILER_SIZE;
            fr.seek(blockEnd - blockSize);

            int count = Integer.reverseBytes(fr.readInt());
            fr.readByte();
            // Each image takes at least MIN_ROI_SIZE bytes, so 100 bytes left after the count
            // allow at most 4 images; this also bounds the names array.
            if (count < 0 || count > (blockEnd - fr.getFilePointer()) / MIN_ROI_SIZE)
            {
                Log.e(TAG, "Invalid ROI count: " + count);
                return false;
            }
            String[] names = new String[count];
            for (int i = 0; i < count; i++)
            {
                int nameLength = Integer.reverseBytes(fr.readInt());
                // A name cannot be longer than the rest of the block, which keeps the allocation
                // below bounded.
                if (nameLength < 0 || nameLength > blockEnd - fr.getFilePointer())
                {
                    Log.e(TAG, "Invalid file name length: " + nameLength);
                    return false;
                }
                byte[] name = new byte[nameLength];
                fr.readFully(name);
                fr.readByte();
                // Decoded with the platform's default charset.
                names[i] = new String(name);
            }
            ArrayList<ROIInfo> infos = new ArrayList<ROIInfo>(count);
            for (int i = 0; i < count; i++)
            {
                int[] values = new int[4];
                for (int j = 0; j < 4; j++)
                {
                    values[j] = Integer.reverseBytes(fr.readInt());
                    fr.readByte();
                }
                // Width and height are stored, so right and bottom are the origin plus them: x 10,
                // y 20, width 100 and height 50 give Rect(10, 20, 110, 70).
                infos.add(new ROIInfo(names[i], new Rect(values[0], values[1],
                        values[0] + values[2], values[1] + values[3])));
            }
            mROIInfos = infos;
            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "load " + filePath + ": " + e);
            return false;
        }
        finally
        {
            if (fr != null)
            {
                try
                {
                    fr.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public int getROICount()
    {
        return mROIInfos.size();
    }

    public ROIInfo getROIInfo(int index)
    {
        // Throws for an index outside 0..getROICount()-1.
        return mROIInfos.get(index);
    }
}
