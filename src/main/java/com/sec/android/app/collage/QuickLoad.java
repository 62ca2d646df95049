/*
 * Reads and moves the data trailer appended to collage image files. load() reads a 30-byte tail
 * holding a byte-swapped int size, a separator and a marker line, then parses the ROI block before
 * it into an ImageROIInfo that GetImageRoi() returns. loadByteBuffer() accepts that tail or a
 * 19-byte one, copies the data block and tail into a buffer and cuts them off the file;
 * pushByteBuffer() appends such a buffer back. filelength is shared state, so the private helpers
 * rely on the public entry points setting it first.
 */
package com.sec.android.app.collage;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import siso.AutoCollage.ImageROIInfo;

public class QuickLoad
{
    public static String TAG = "COLLAGELOAD";
    int CHAR_TO_INT = '0';
    private ImageROIInfo    mImageROIInfo = null;
    /**
     * Set by load() and loadByteBuffer() before they call the private helpers, which use it for
     * all their seek arithmetic.
     */
    long filelength = 0;
    Boolean isPhotoNote = false;
    
    /**
     * Reverses the byte order of an int, turning little-endian data into the value that readInt()
     * misreads as big-endian, e.g. 0x01020304 becomes 0x04030201.
     */
    public int swap(int num)
    {
        int b1 = (num >> 0) & 0xff;
        int b2 = (num >> 8) & 0xff;
        int b3 = (num >> 16) & 0xff;
        int b4 = (num >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }
    
    /**
     * Opens the file read-write because a successful load truncates the file, removing the data
     * block and its trailer.
     */
    public ByteBuffer loadByteBuffer(String filename)
    {
        long seekpos = 0;
        
        RandomAccessFile fr = null;
        ByteBuffer retBuffer = null;
        try
        {
            fr = new RandomAccessFile(filename, "rw");
            filelength = fr.length();
            // The 30-byte tail is a 4-byte size, 1 separator byte and the 25-character marker,
            // which readLine() reads through to the end of the file.
            fr.seek(filelength-30);
            seekpos = fr.readInt();
            seekpos = swap((int) seekpos);

            fr.readByte();
            String readString = fr.readLine();
            if (readString.equals("COLLAGE_21061981_15011982"))
            {
                Log.i(TAG,"Collage marker found!!");
                isPhotoNote = false;
                // Adds 30 so that the copied and removed bytes include the tail as well as the
                // data block.
                retBuffer = loadMultiGridDataByteBuffer(filename, seekpos + 30, fr);
                fr.close();
                
            }
            else
            {
                Log.i(TAG,"Collage marker not found..returning!!");
                Log.i(TAG,"MULTIGRID:File Length:"+filelength);
                // lets seek to the last point :-19
                fr.seek(filelength-19);
                // The 19-byte tail holds an 8-byte big-endian size, not byte-swapped, a separator
                // byte and the 9-character marker line with its line end.
                seekpos = (int) fr.readLong();
                Log.i(TAG,"MULTIGRID:Read Seek Pos:"+seekpos);
                // Read the next byte ;
                fr.readByte();
                readString =  fr.readLine();
                Log.i(TAG,"MULTIGRID:String read is:"+readString);
                if ("MULTIGRID".equals(readString))
                {
                    Log.i(TAG,"MULTIGRID marker found!!");
                    retBuffer = loadMultiGridDataByteBuffer(filename,seekpos+19,fr);
                    fr.close();
                }
                else
                {
                    Log.i(TAG,"MULTIGRID marker not found..returning!!");
                    fr.close();
                    retBuffer = null;
                }

            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"Collage:My Exception load: " + e);
            retBuffer = null;
        }
        return retBuffer;
    }

    public boolean load(String filename)
    {
        long seekpos = 0;
        RandomAccessFile fr = null;

        try
        {
            // Read-only here; unlike loadByteBuffer() this path never changes the file.
            fr = new RandomAccessFile(filename, "r");
            filelength = fr.length();
            fr.seek(filelength-30);
            seekpos = fr.readInt();
            seekpos = swap((int) seekpos);

            fr.readByte();
            String readString = fr.readLine();
            if (readString.equals("COLLAGE_21061981_15011982"))
            {
                Log.i(TAG,"Collage marker found!!");
                isPhotoNote = false;
                // The raw block size is passed; loadMultiGridData() adds the 30 tail bytes itself
                // when it seeks.
                return loadMultiGridData(filename, seekpos, fr);
            }
            else
            {
                Log.i(TAG,"Collage marker not found..returning!!");
                fr.close();
                return false;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"Collage:My Exception load: " + e);
        }
        return false;
    }

    /**
     * Rejects sizes below 0 or above the file length. Otherwise it copies the last seekpos bytes
     * and shortens the file by that much, e.g. with filelength 1000 and seekpos 130 it reads bytes
     * 870 to 999 and leaves a 870-byte file.
     */
    private ByteBuffer loadMultiGridDataByteBuffer(String filename, long seekpos,RandomAccessFile fr)
    {
        if (seekpos < 0 || seekpos > filelength)
        {
            Log.e(TAG,"Collage:Invalid data length: " + seekpos);
            try
            {
                fr.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        ByteBuffer buffer = ByteBuffer.allocate((int) seekpos);
        byte[] aBuffer = buffer.array();
        try
        {
            fr.seek(filelength - seekpos);
            fr.read(aBuffer);
            fr.setLength(filelength - seekpos);
            fr.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // This leaves the buffer's position at its end; pushByteBuffer() writes array(), so the
        // position does not matter there.
        buffer.put(aBuffer);
        return buffer;
    }

    /**
     * Appends the buffer's whole backing array at the end of the file, reversing loadByteBuffer();
     * any error is silently dropped.
     */
    public void pushByteBuffer(String filename,ByteBuffer buffer)
    {
        RandomAccessFile fr = null;
        try
        {
            fr = new RandomAccessFile(filename, "rw");
            fr.seek(fr.length());
            fr.write(buffer.array());
            fr.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The block is a swapped int count and a separator, then per ROI a swapped int name length,
     * the name bytes and a separator, then per ROI four swapped ints for x, y, width and height,
     * each followed by a separator.
     */
    private boolean loadMultiGridData(String filename, long seekpos, RandomAccessFile fr)
    {
        int i = 0;

        try
        {
            // Okay, we have got the seek position skip that no of bytes (here seekpos)
            if (isPhotoNote)
            {
                // for photomedia 50 bytes need to be considered plus a separator byte
                // to the current seek
                fr.seek(filelength - (50 + seekpos));
            }
            else
            {
                // in case its not a photomedia less 30 bytes + a separator byte
                fr.seek(filelength - (30 + seekpos));
            }

            int nROI = fr.readInt();
            nROI = swap(nROI);
            // each ROI takes at least 25 bytes: name length, four coordinates and their separators
            if (nROI < 0 || nROI > (fr.length() - fr.getFilePointer()) / 25)
            {
                Log.e(TAG,"Collage:Invalid ROI count: " + nROI);
                fr.close();
                return false;
            }
            // Okay, we got the nROI here now
            mImageROIInfo = new ImageROIInfo(nROI);

            // the marker '\n' will be gone. Lets read it and skip this
            fr.readByte();

            for (i = 0; i < nROI; i++)
            {
                int length = fr.readInt();
                length = swap(length);
                // A negative name length, or one longer than the rest of the file, fails the load
                // before any array is allocated.
                if (length < 0 || length > fr.length() - fr.getFilePointer())
                {
                    Log.e(TAG,"Collage:Invalid file name length: " + length);
                    fr.close();
                    return false;
                }
                // now lets loop for reading the file name(length);
                byte[] stringbuffer = new byte[length];
                for (int j = 0; j < length; j++)
                    stringbuffer[j] = fr.readByte();
                // Then the \n without which we have a valid string
                String mString = new String(stringbuffer);
                // skip that by reading 1 byte
                fr.readByte();
                // Lets set it to the profile
                mImageROIInfo.setImageFilePath(mString, i);
            }

            // The coordinates follow only after all names are read, so the two loops must run in
            // this order.
            for (i = 0; i < nROI; i++)
            {
                int x = fr.readInt();
                x = swap(x);
                // skip the one byte '\n'
                fr.readByte();
                mImageROIInfo.setxROI(x, i);

                int y = fr.readInt();
                y = swap(y);
                // skip the one byte '\n'
                fr.readByte();
                mImageROIInfo.setyROI(y, i);

                int width = fr.readInt();
                width = swap(width);
                // skip the one byte '\n'
                fr.readByte();
                mImageROIInfo.setWidth(width, i);

                int height = fr.readInt();
                height = swap(height);
                // skip the one byte '\n'
                fr.readByte();
                mImageROIInfo.setHeight(height, i);
            }

            fr.close();
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG,"Collage:" +e);
            return false;
        }
    }

    /**
     * Null until a load gets past the count check; a load that fails later leaves a partly filled
     * object here.
     */
    public ImageROIInfo GetImageRoi()
    {
        return mImageROIInfo;
    }
}
