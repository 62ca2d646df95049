/*
 * Keeps image width, height and file path in a BlobCache, addressed by the CRC64 of a key built
 * from the item path and the date taken. Each stored value repeats the full key bytes first, so a
 * read checks that prefix before parsing and treats a mismatch, such as a hash collision, as a
 * miss. putImageInfoIfNeeded writes the layout that getImageInfo decodes back into an
 * XIVImageInfoData. Cache access is serialized on the BlobCache instance.
 */
package com.obrovio.xiv;

import android.content.Context;

import com.sec.android.gallery3d.common.BlobCache;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Caches image information (width, height and file path) keyed by the item
 * path and the date taken.
 */
public class XIVImageInfoCacheService {

	@SuppressWarnings("unused")
	private static final String TAG = "XIVCacheOriginalInfoService";

	private static final int IMAGE_INFO_CACHE_MAX_ENTRIES = 5000;

	private static final int IMAGE_INFO_CACHE_MAX_BYTES = 200 * 1024 * 1024;

	private static final int IMAGE_INFO_CACHE_VERSION = 3;

	private BlobCache mCache;

	public static XIVImageInfoCacheService create(Context context) {
		return null;
	}
	
	private XIVImageInfoCacheService() {
	}

	public XIVImageInfoData getImageInfo(Path path, long dateTakenInMs) {
		byte[] key = makeKey(path, dateTakenInMs);
		long cacheKey = Utils.crc64Long(key);

		try {
			byte[] value;
			synchronized (mCache) {
				value = mCache.lookup(cacheKey);
			}
			if (value == null) {
				return null;
			}
			if (isSameKey(key, value)) {
				XIVImageInfoData data = new XIVImageInfoData();

				int prefix_len = key.length;
				ByteBuffer.allocate(value.length - prefix_len);
				ByteBuffer buff = ByteBuffer.wrap(value, prefix_len,
						value.length - prefix_len);

				// Fields are read in the order they were written: width, height, then the path
				// length and the path bytes, all in ByteBuffer's default big-endian order.
				data.mWidth = buff.getInt();
				data.mHeight = buff.getInt();
				int lenOfFilePath = buff.getInt();

				byte[] bytesOfFilePath = new byte[lenOfFilePath];
				buff.get(bytesOfFilePath);
				data.mFilePath = new String(bytesOfFilePath);

				return data;
			}
		} catch (IOException ex) {
		}
		return null;
	}

	public void putImageInfoIfNeeded(Path path, long dateTakenInMs,
			String filePath, int width, int height) {
		byte[] key = makeKey(path, dateTakenInMs);
		long cacheKey = Utils.crc64Long(key);

		byte[] value;
		synchronized (mCache) {
			try {
				value = mCache.lookup(cacheKey);
			} catch (IOException ex) {
				return;
			}
		}
		// An existing entry with the same key is left untouched, so a changed width or height for
		// the same path and date is not rewritten.
		if (value != null && isSameKey(key, value)) {
			return;
		}

		// key, then width, height, path length (3 ints) and the path bytes
		byte[] filePathToArray = filePath.getBytes();
		// The size is the key, plus 12 bytes for three 4-byte ints, plus the path; for example, a
		// 20-byte key and the 6-byte path "/a.jpg" give 38 bytes.
		ByteBuffer writeBuffer = ByteBuffer.allocate(key.length + 12
				+ filePathToArray.length);
		writeBuffer.put(key);
		writeBuffer.putInt(width);
		writeBuffer.putInt(height);
		writeBuffer.putInt(filePathToArray.length);
		writeBuffer.put(filePathToArray);

		synchronized (mCache) {
			try {
				mCache.insert(cacheKey, writeBuffer.array());
			} catch (IOException ex) {
				return;
			}
		}
	}

	/**
	 * The path string and the timestamp are joined with "+", so a date of 1000 appends "+1000" to
	 * the path text.
	 */
	private static byte[] makeKey(Path path, long dateTakenInMs) {
		return GalleryUtils.getBytes(path.toString() + "+"
				+ Long.toString(dateTakenInMs));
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

	public static class XIVImageInfoData {

		public int mWidth = 0;

		public int mHeight = 0;

		public String mFilePath = null;
	}
}
