/*
 * Stores and retrieves mini thumbnail data in one BlobCache, opened through CacheManager with
 * fixed entry, byte and version limits. Entries are addressed by a long cache key. A lookup counts
 * as a hit only when the stored bytes begin with the caller's id bytes, which guards against two
 * ids sharing a key. All cache access is serialized on the BlobCache instance, and I/O failures
 * are swallowed.
 */
package com.obrovio.xiv;

import android.content.Context;

import com.sec.android.gallery3d.common.BlobCache;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.util.CacheManager;

import java.io.IOException;
import java.nio.ByteBuffer;

//
// Mini thumbnail cache stored in a single cache file. Each entry holds the
// key bytes followed by the image data.
//
public class XIVDualCacheService {
	@SuppressWarnings("unused")
	private static final String TAG = "XIVDualCacheService";

	private static final int IMAGE_CACHE_MAX_ENTRIES_MINI = 5000; // number

	private static final int IMAGE_CACHE_MAX_BYTES_MINI = 200 * 1024 * 1024; // 200MB

	private static final int IMAGE_CACHE_VERSION_MINI = 3;

	private BlobCache mCacheMini;

	public static XIVDualCacheService create(Context context, String path) {
		return new XIVDualCacheService(context, path);
	}

	private XIVDualCacheService(Context context, String path) {
		mCacheMini = CacheManager.getCache(context, path,
				IMAGE_CACHE_MAX_ENTRIES_MINI, IMAGE_CACHE_MAX_BYTES_MINI,
				IMAGE_CACHE_VERSION_MINI);
	}

	/**
	 * Returns null for a null id, a miss, a prefix mismatch or an IOException. On a hit, the
	 * ImageData is built to skip the first id.length bytes.
	 */
	public ImageCacheService.ImageData getImageData(byte[] id, long cacheKey) {
		if (id != null) {
			try {
				byte[] value;

				synchronized (mCacheMini) {
					value = mCacheMini.lookup(cacheKey);
				}

				if (value != null && isSameKey(id, value)) {
					int prefix_len = id.length;
					return new ImageCacheService.ImageData(value, prefix_len);
				}
			} catch (IOException ex) {
			}
		}
		return null;
	}

	public void putImageData(long cacheKey, ByteBuffer image) {
		if (image != null) {
			synchronized (mCacheMini) {
				try {
					mCacheMini.insert(cacheKey, image.array());

				} catch (IOException ex) {
				}
			}
		}
	}
	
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
}
