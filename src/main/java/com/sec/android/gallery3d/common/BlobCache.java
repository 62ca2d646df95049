package com.sec.android.gallery3d.common;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.zip.Adler32;

/**
 * A key/value store of byte arrays in two files beside each other: new entries are appended to
 * the active file; when it reaches half the entry or byte limit it becomes the old file (the
 * previous old file is dropped) and a new active file starts. A hit in the old file is copied
 * into the active one, so entries in use survive the turnover. Each file starts with a magic
 * number and the cache version; a file of another version is emptied when opened.
 */
public class BlobCache implements Closeable {
    private static final String TAG = "BlobCache";

    private static final int MAGIC = 0xB10BCAC3;
    private static final int FILE_HEADER_SIZE = 8;
    // key (8), data length (4), Adler-32 of the data (4)
    private static final int RECORD_HEADER_SIZE = 16;

    private final File mActivePath;
    private final File mOldPath;
    private final int mMaxEntries;
    private final int mMaxBytes;
    private final int mVersion;

    private RandomAccessFile mActiveFile;
    private RandomAccessFile mOldFile;
    private HashMap<Long, Long> mActiveIndex = new HashMap<Long, Long>();
    private HashMap<Long, Long> mOldIndex = new HashMap<Long, Long>();
    private final Adler32 mAdler = new Adler32();

    /**
     * Opens (or creates) the cache at path + ".0" and path + ".1"; maxEntries and maxBytes
     * bound the two files together.
     */
    public BlobCache(String path, int maxEntries, int maxBytes, int version) throws IOException {
        mActivePath = new File(path + ".0");
        mOldPath = new File(path + ".1");
        mMaxEntries = maxEntries / 2;
        mMaxBytes = maxBytes / 2;
        mVersion = version;
        mActiveFile = open(mActivePath, mActiveIndex);
        mOldFile = open(mOldPath, mOldIndex);
    }

    public synchronized void insert(long key, byte[] data) throws IOException {
        if (RECORD_HEADER_SIZE + data.length + FILE_HEADER_SIZE > mMaxBytes) {
            throw new IllegalArgumentException("value too large: " + data.length);
        }
        if (mActiveIndex.size() >= mMaxEntries
                || mActiveFile.length() + RECORD_HEADER_SIZE + data.length > mMaxBytes) {
            flip();
        }
        long offset = mActiveFile.length();
        ByteBuffer record = ByteBuffer.allocate(RECORD_HEADER_SIZE + data.length);
        record.putLong(key).putInt(data.length).putInt(checksum(data)).put(data);
        mActiveFile.seek(offset);
        mActiveFile.write(record.array());
        mActiveIndex.put(key, offset);
    }

    /**
     * The data last inserted for key, or null when the cache doesn't hold it (or its record is
     * damaged).
     */
    public synchronized byte[] lookup(long key) throws IOException {
        Long offset = mActiveIndex.get(key);
        if (offset != null) {
            return read(mActiveFile, offset, key);
        }
        offset = mOldIndex.get(key);
        if (offset == null) return null;
        byte[] data = read(mOldFile, offset, key);
        if (data != null) {
            mOldIndex.remove(key);
            insert(key, data);
        }
        return data;
    }

    /**
     * The bytes the cache takes on disk.
     */
    public synchronized long getCurrentCacheSize() {
        try {
            return mActiveFile.length() + mOldFile.length();
        } catch (IOException e) {
            return mActivePath.length() + mOldPath.length();
        }
    }

    @Override
    public synchronized void close() {
        Utils.closeSilently(mActiveFile);
        Utils.closeSilently(mOldFile);
    }

    private void flip() throws IOException {
        mActiveFile.close();
        mOldFile.close();
        if (!mOldPath.delete() || !mActivePath.renameTo(mOldPath)) {
            // the old entries can't be kept: start both files empty
            mActivePath.delete();
            mOldPath.delete();
            mActiveIndex.clear();
        }
        mOldIndex = mActiveIndex;
        mActiveIndex = new HashMap<Long, Long>();
        mOldFile = open(mOldPath, mOldIndex);
        mActiveFile = open(mActivePath, mActiveIndex);
    }

    private byte[] read(RandomAccessFile file, long offset, long key) throws IOException {
        file.seek(offset);
        if (file.readLong() != key) return null;
        int length = file.readInt();
        int sum = file.readInt();
        byte[] data = new byte[length];
        file.readFully(data);
        if (checksum(data) != sum) {
            Log.w(TAG, "checksum mismatch for key " + key);
            return null;
        }
        return data;
    }

    /**
     * Opens the file, writes a fresh header when it is new or of another version, and indexes
     * its records; a record cut short (an interrupted write) is cut off.
     */
    private RandomAccessFile open(File path, HashMap<Long, Long> index) throws IOException {
        index.clear();
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        long length = file.length();
        if (length < FILE_HEADER_SIZE || file.readInt() != MAGIC || file.readInt() != mVersion) {
            file.setLength(0);
            file.seek(0);
            file.writeInt(MAGIC);
            file.writeInt(mVersion);
            return file;
        }
        long offset = FILE_HEADER_SIZE;
        while (offset + RECORD_HEADER_SIZE <= length) {
            file.seek(offset);
            long key = file.readLong();
            int size = file.readInt();
            if (size < 0 || offset + RECORD_HEADER_SIZE + size > length) break;
            index.put(key, offset);
            offset += RECORD_HEADER_SIZE + size;
        }
        if (offset != length) file.setLength(offset);
        return file;
    }

    private int checksum(byte[] data) {
        mAdler.reset();
        mAdler.update(data);
        return (int) mAdler.getValue();
    }
}
