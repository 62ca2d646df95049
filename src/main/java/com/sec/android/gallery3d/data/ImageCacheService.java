/*
 * Stores and looks up encoded image bytes keyed by media path, modification time and type. Each
 * key is hashed to a 64-bit CRC for lookup. The stored record is the full key followed by the
 * payload, so a read can check the prefix and hand back an ImageData whose offset points past the
 * key. With GalleryFeature.mUseXiv set, types 2 and 3 each go to their own XIVDualCacheService and
 * all other types go to the BlobCache; otherwise every type uses the BlobCache.
 */
package com.sec.android.gallery3d.data;

import android.content.Context;

import com.obrovio.xiv.XIVDefinedValues;
import com.obrovio.xiv.XIVDualCacheService;
import com.sec.android.gallery3d.common.BlobCache;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.CacheManager;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageCacheService {
    @SuppressWarnings("unused")
    private static final String TAG = "ImageCacheService";

    /**
     * Passed to CacheManager as the BlobCache limits: 5000 entries and 100 * 1024 * 1024 =
     * 104,857,600 bytes.
     */
    private static final int IMAGE_CACHE_MAX_ENTRIES = 5000;
    private static final int IMAGE_CACHE_MAX_BYTES = 100 * 1024 * 1024;
    private static final int IMAGE_CACHE_VERSION = 4;
    private static final String IMAGE_CACHE_FILE = "imgcache";

    /**
     * Every use in this class synchronizes on this object.
     */
    private BlobCache mCache;
    private XIVDualCacheService mDualCacheForMicro = null;
    private XIVDualCacheService mDualCacheForMiniMicro = null;

    public ImageCacheService(Context context) {
        mCache = CacheManager.getCache(context, IMAGE_CACHE_FILE,
                IMAGE_CACHE_MAX_ENTRIES, IMAGE_CACHE_MAX_BYTES,
                IMAGE_CACHE_VERSION);
        // Both dual caches are created here; the null checks in get and put send a type to mCache
        // whenever its dual cache is null.
        mDualCacheForMicro = XIVDualCacheService.create(context,
                XIVDefinedValues.getMicroCacheFileName());
        mDualCacheForMiniMicro = XIVDualCacheService.create(context, XIVDefinedValues.getMiniCacheFileName());
    }

    public ImageData getImageData(Path path, long timeModified, int type) {
        byte[] key = makeKey(path, timeModified, type);
        // Different keys can share a CRC, which is why BlobCache hits are compared against the
        // full key below.
        long crcKey = Utils.crc64Long(key);
        ImageData imageData = null;

        if (GalleryFeature.mUseXiv) {
            // The dual caches receive both the key and its CRC and return their ImageData
            // directly.
            if (type == 2
                    && mDualCacheForMicro != null)
                imageData = mDualCacheForMicro.getImageData(key, crcKey);
            else if (type == 3
                    && mDualCacheForMiniMicro != null) {
                imageData = mDualCacheForMiniMicro.getImageData(key, crcKey);
            } else {
                try {
                    byte[] bytes;
                    synchronized (mCache) {
                        bytes = mCache.lookup(crcKey);
                    }
                    // A miss returns null, and an IOException leaves imageData null, so callers
                    // see both as a miss.
                    if (bytes == null)
                        return null;
                    // A record whose stored prefix differs from the key shares only the CRC and is
                    // treated as a miss.
                    if (isSameKey(key, bytes)) {
                        imageData = new ImageData(bytes, key.length);
                    }
                } catch (IOException ex) {
                    // ignore.
                }
            }
        } else {
            try {
                byte[] bytes;
                synchronized (mCache) {
                    bytes = mCache.lookup(crcKey);
                }
                if (bytes == null)
                    return null;
                if (isSameKey(key, bytes)) {
                    imageData = new ImageData(bytes, key.length);
                }
            } catch (IOException ex) {
                // ignore.
            }
        }

        return imageData;
    }

    public void putImageData(Path path, long timeModified, int type,
            byte[] value) {
        byte[] key = makeKey(path, timeModified, type);
        long crcKey = Utils.crc64Long(key);
        // For example, a 40-byte key and a 500-byte value make a 540-byte buffer.
        // ByteBuffer.allocate backs it with an array of exactly that length, so array() is the
        // whole record.
        ByteBuffer buffer = ByteBuffer.allocate(key.length + value.length);
        buffer.put(key);
        buffer.put(value);
        if (GalleryFeature.mUseXiv) {
            if (type == 2
                    && mDualCacheForMicro != null)
                mDualCacheForMicro.putImageData(crcKey, buffer);
            else if (type == 3
                    && mDualCacheForMiniMicro != null) {
                mDualCacheForMiniMicro.putImageData(crcKey, buffer);
            } else {
                synchronized (mCache) {
                    try {
                        // A failed insert is dropped silently and the next read simply misses.
                        mCache.insert(crcKey, buffer.array());
                    } catch (IOException e) {
                        // ignore.
                    }
                }
            }
        } else {
            synchronized (mCache) {
                try {
                    mCache.insert(crcKey, buffer.array());
                } catch (IOException e) {
                    // ignore.
                }
            }
        }
    }

    /**
     * The type is joined to the path string with "+", and timeModified is folded in by
     * getBytesLong, so a change to any of the three gives a different key.
     */
    private static byte[] makeKey(Path path, long timeModified, int type) {
        return GalleryUtils.getBytesLong(path.toString() + "+" + type,
                timeModified);
    }

    /**
     * Compares only the first key.length bytes. A buffer shorter than the key fails at once; for
     * example, a 3-byte key against a 2-byte buffer returns false.
     */
    private static boolean isSameKey(byte[] key, byte[] buffer) {
        int n = key.length;
        if (buffer.length < n) {
            return false;
        }
        for (int i = 0; i < n; ++i) {
            if (key[i] != buffer[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * mData holds the whole record, and the payload runs from mOffset to its end.
     */
    public static class ImageData {
        public byte[] mData;
        public int mOffset;

        public ImageData(byte[] value, int offset) {
            mData = value;
            mOffset = offset;
        }
    }

    /**
     * Reports only the BlobCache size; the dual caches are not counted.
     */
    public long getCurrentCacheSize() {
        synchronized (mCache) {
            return mCache.getCurrentCacheSize();
        }
    }

    /**
     * Returns the configured limit, not the current usage.
     */
    public long getImageCacheMaxBytes() {
        return IMAGE_CACHE_MAX_BYTES;
    }
}
