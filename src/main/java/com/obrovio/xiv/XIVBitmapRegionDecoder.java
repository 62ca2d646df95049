/*
 * Wraps one of two region decoders, the Quram native one or Android's BitmapRegionDecoder, behind
 * a single API for decoding rectangles of a large image. Each newInstance overload inspects its
 * source, sets mIsUseQrRegionDecoder and tries the Quram decoder when allowed. Except for the
 * options-based overload, it falls back to the platform decoder if Quram yields null; an
 * IOException or a failed fallback returns null. The size, readiness, decode, cancel and recycle
 * calls dispatch on that flag to the backend it selects. recycle releases the backend once, and
 * finalize calls it as a last resort.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.obrovio.qrb.QuramBitmapFactory;
import com.obrovio.qrb.QuramBitmapRegionDecoderInternal;
import com.sec.android.gallery3d.ui.TileImageView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;

public class XIVBitmapRegionDecoder {
	private static final String TAG = "XIVBitmapRegionDecoder";
	private static final boolean DEBUG = false;

	private QuramBitmapRegionDecoderInternal mQrBrd = null;
	private BitmapRegionDecoder mBrd = null;
	private boolean mIsUseQrRegionDecoder = false;
	/**
	 * Set only by the path-based overloads. isPNG reads it, so stream, descriptor and byte-array
	 * instances never report PNG.
	 */
	private String mPathName = null;
	/**
	 * Captured at creation from the header or the options; getWidth and getHeight ignore these and
	 * query the live backend.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	private boolean mIsShareable = false;
	private boolean mIsPreview = false;
	private Bitmap mLargeThumbnail = null;
	/**
	 * True only while decodeRegion or decodeRegionEx is running, so callers can poll
	 * isDoingDecoding.
	 */
	boolean mIsDoingDecoding = false;

	boolean isRecycled = false;
	private static final int SAMPLE_SIZE_OF_LTN = 8;
	private static final int MAX_SIZE_OF_LTN = 2048;
	private static final int MIN_SIZE_OF_LTN = XIVCacheManager.THUMBNAIL_SIZE;
	/**
	 * Shared option objects that cancelAllNewInstances cancels; access is synchronized on the list
	 * itself.
	 */
	static ArrayList<QuramBitmapFactory.Options> sQrOptsList = new ArrayList<QuramBitmapFactory.Options>();

	public static XIVBitmapRegionDecoder newInstance(String pathName, boolean isShareable) {
		return newInstance(pathName, isShareable, false);
	}

	/**
	 * Uses dimensions already parsed into opts and commits to the Quram decoder with no platform
	 * fallback. Null opts, a null Quram result or an IOException all give null.
	 */
	public static XIVBitmapRegionDecoder newInstance(String pathName, boolean isShareable, QuramBitmapFactory.Options opts) {
		XIVBitmapRegionDecoder brd = null;
		if (opts != null) {
			brd = new XIVBitmapRegionDecoder();
			brd.mWidth = opts.getWidth();
			brd.mHeight = opts.getHeight();
			brd.mPathName = pathName;
			brd.mIsShareable = isShareable;
			try {
				brd.mQrBrd = null;
				brd.mIsUseQrRegionDecoder = true;
				brd.mQrBrd = QuramBitmapRegionDecoderInternal.newInstance(opts);
				if (brd.mQrBrd == null) {
					brd = null;
				}
			} catch (IOException e) {
				brd = null;
			}
		}
		return brd;
	}

	public static XIVBitmapRegionDecoder newInstance(String pathName, boolean isShareable, boolean isPreview) {
		XIVBitmapRegionDecoder brd = null;
		if (pathName != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the header, filling outWidth, outHeight and outMimeType without
			// allocating pixels. An unreadable file leaves the sizes at -1 and the MIME type null.
			options.inJustDecodeBounds = true;
			options.inPreferQualityOverSpeed = false;
			BitmapFactory.decodeFile(pathName, options);
			brd = new XIVBitmapRegionDecoder();
			brd.mWidth = options.outWidth;
			brd.mHeight = options.outHeight;
			brd.mPathName = pathName;
			brd.mIsShareable = isShareable;

			int srcWidth = brd.mWidth;
			int srcHeight = brd.mHeight;
			// Only a JPEG with positive dimensions tries Quram; everything else goes straight to
			// the platform decoder.
			if (options.outMimeType != null && options.outMimeType.equals("image/jpeg") && srcWidth > 0 && srcHeight > 0) {
				brd.mIsUseQrRegionDecoder = true;
			} else {
				brd.mIsUseQrRegionDecoder = false;
			}

			try {
				brd.mQrBrd = null;
				if (brd.mIsUseQrRegionDecoder) {
					QuramBitmapFactory.Options opts = new QuramBitmapFactory.Options();
					brd.mQrBrd = QuramBitmapRegionDecoderInternal.newInstance(pathName, isShareable, opts);
					if (brd.mQrBrd != null) {
						// A cancel request flagged in opts during construction makes this recycle
						// the new Quram decoder and return null without trying the platform
						// fallback.
						if (opts.inCancelingRequested) {
							brd.mQrBrd.recycle();
							brd.mQrBrd = null;
							return null;
						}
					}
				}

				// Reached both when Quram was never chosen and when it returned null. The flag is
				// reset so later calls use the platform decoder.
				if (brd.mQrBrd == null) {
					brd.mIsUseQrRegionDecoder = false;
					brd.mBrd = BitmapRegionDecoder.newInstance(pathName, isShareable);
					if (brd.mBrd == null) {
						brd = null;
					}
				}
			} catch (IOException e) {
				brd = null;
			}
		}
		return brd;
	}

	public static void cancelAllNewInstances() {
		if (sQrOptsList != null) {
			synchronized (sQrOptsList) {
				for (int i = 0; i < sQrOptsList.size(); i++) {
					QuramBitmapFactory.cancelRegionMap(sQrOptsList.get(i));
				}
			}
		}
	}

	public static XIVBitmapRegionDecoder newInstance(FileDescriptor fd, boolean isShareable) {
		XIVBitmapRegionDecoder brd = new XIVBitmapRegionDecoder();
		try {
			// Only the config switch decides whether to try Quram here, since descriptors get no
			// header check.
			if (XIVConfig.isUseFileDescriptorQRB()) {
				brd.mIsUseQrRegionDecoder = true;
			} else {
				brd.mIsUseQrRegionDecoder = false;
			}

			brd.mQrBrd = null;
			if (brd.mIsUseQrRegionDecoder) {
				FileInputStream fis = new FileInputStream(fd);
				// The Quram decoder is built from memory, so the descriptor's remaining bytes are
				// read into one array.
				byte[] buffer = IOHelper.readToEnd(fis);
				fis.close();
				int offset = 0;
				int length = buffer.length;
				QuramBitmapFactory.Options opts = new QuramBitmapFactory.Options();
				brd.mQrBrd = QuramBitmapRegionDecoderInternal.newInstance(buffer, offset, length, isShareable, opts);
			}

			if (brd.mQrBrd == null) {
				brd.mIsUseQrRegionDecoder = false;
				brd.mBrd = BitmapRegionDecoder.newInstance(fd, isShareable);
				if (brd.mBrd == null) {
					brd = null;
				}
			}
		} catch (IOException e) {
			brd = null;
		}
		return brd;
	}

	public static XIVBitmapRegionDecoder newInstance(InputStream is, boolean isShareable) {
		XIVBitmapRegionDecoder brd = new XIVBitmapRegionDecoder();
		try {
			if (XIVConfig.isUseFileDescriptorQRB()) {
				brd.mIsUseQrRegionDecoder = true;
			} else {
				brd.mIsUseQrRegionDecoder = false;
			}

			brd.mQrBrd = null;
			byte[] buffer = null;
			if (brd.mIsUseQrRegionDecoder) {
				buffer = IOHelper.readToEnd(is);
				int offset = 0;
				int length = buffer.length;
				QuramBitmapFactory.Options opts = new QuramBitmapFactory.Options();
				brd.mQrBrd = QuramBitmapRegionDecoderInternal.newInstance(buffer, offset, length, isShareable, opts);
			}

			if (brd.mQrBrd == null) {
				brd.mIsUseQrRegionDecoder = false;
				// Once the Quram branch has read the stream to its end, the stream has nothing
				// left, so the fallback decodes from the buffered bytes instead.
				if (buffer != null) {
					brd.mBrd = BitmapRegionDecoder.newInstance(buffer, 0, buffer.length, isShareable);
				} else {
					brd.mBrd = BitmapRegionDecoder.newInstance(is, isShareable);
				}
				if (brd.mBrd == null) {
					brd = null;
				}
			}
		} catch (IOException e) {
			brd = null;
		}
		return brd;
	}

	public static XIVBitmapRegionDecoder newInstance(byte[] data, int start, int length, boolean isShareable) {
		XIVBitmapRegionDecoder brd = null;
		// Requires a non-null array with bytes past start; otherwise null is returned and no
		// decoder is built.
		if (data != null && (data.length - start) > 0) {
			brd = new XIVBitmapRegionDecoder();
			try {
				int[] imageInfo = new int[3];
				int ret = 0;
				ret = XIVCoder.ParseImageFromMemory(data, start, length, imageInfo, 1);
				// imageInfo: [0] width, [1] height, [2] format
				if (ret == XIVCoder.QURAM_WINK_SUCCESS && imageInfo[2] == 1
						&& imageInfo[0] > 0 && imageInfo[1] > 0) {
					brd.mIsUseQrRegionDecoder = true;
				} else {
					brd.mIsUseQrRegionDecoder = false;
				}
				if (brd.mIsUseQrRegionDecoder) {
					QuramBitmapFactory.Options opts = new QuramBitmapFactory.Options();
					brd.mQrBrd = QuramBitmapRegionDecoderInternal.newInstance(data, start, length, isShareable, opts);
				}
				if (brd.mQrBrd == null) {
					brd.mIsUseQrRegionDecoder = false;
					brd.mBrd = BitmapRegionDecoder
							.newInstance(data, start, length, isShareable);
					if (brd.mBrd == null) {
						brd = null;
					}
				}
			} catch (IOException e) {
				brd = null;
			}
		}
		return brd;
	}

	public Bitmap getLargeThumbnail() {
		return mLargeThumbnail;
	}

	/**
	 * Does nothing until a large thumbnail exists; otherwise it hands the thumbnail to the tile
	 * view as its backup bitmap.
	 */
	public void updateLargeThumbnailToBackupTextureIfNeeded(TileImageView tiv) {
		if (mLargeThumbnail != null) {
			tiv.updateBackupBitmapForXIV(mLargeThumbnail);
		}
	}

	public void freeLargeThumbnail() {
		if (mLargeThumbnail != null) {
			// Recycles under the bitmap's own monitor and clears the field, so a repeat call does
			// nothing.
			synchronized (mLargeThumbnail) {
				mLargeThumbnail.recycle();
				mLargeThumbnail = null;
			}
		}
	}

	public static boolean isLargeThumbnailAvailable(int srcWidth, int srcHeight) {
		return false;
	}

	/**
	 * Returns 0 when the selected backend is null, as it is after recycle.
	 */
	public int getWidth() {
		int ret = 0;
		if (mIsUseQrRegionDecoder) {
			if (mQrBrd != null) {
				ret = mQrBrd.getWidth();
			}
		} else {
			if (mBrd != null) {
				ret = mBrd.getWidth();
			}
		}
		return ret;
	}

	public int getHeight() {
		int ret = 0;
		if (mIsUseQrRegionDecoder) {
			if (mQrBrd != null) {
				ret = mQrBrd.getHeight();
			}
		} else {
			if (mBrd != null) {
				ret = mBrd.getHeight();
			}
		}
		return ret;
	}

	/**
	 * Checks only the backend that the flag selects; a live decoder of the other kind does not
	 * count.
	 */
	boolean isReadyToDecode() {
		if (mIsUseQrRegionDecoder) {
			if (mQrBrd != null && !mQrBrd.isRecycled()) {
				return true;
			}
		} else {
			if (mBrd != null && !mBrd.isRecycled()) {
				return true;
			}
		}
		return false;
	}

	public boolean isDoingDecoding() {
		return mIsDoingDecoding;
	}

	/**
	 * Raises the busy flag before the backend call and lowers it after. A missing backend, or a
	 * recycled Quram one, yields null.
	 */
	public Bitmap decodeRegion(XIV currXIV, Rect rect, BitmapFactory.Options options) {
		mIsDoingDecoding = true;
		Bitmap ret = null;
		if (mIsUseQrRegionDecoder) {
			if (mQrBrd != null && !mQrBrd.isRecycled()) {
				ret = mQrBrd.decodeRegion(rect, options);
			}
		} else {
			if (mBrd != null) {
				ret = mBrd.decodeRegion(rect, options);
			}
		}
		mIsDoingDecoding = false;
		return ret;
	}

	/**
	 * Only the Quram backend decodes into dst; the platform path ignores dst and returns a new
	 * bitmap, so callers must use the return value.
	 */
	public Bitmap decodeRegionEx(XIV currXIV, Bitmap dst, Rect rect, BitmapFactory.Options options) {
		mIsDoingDecoding = true;
		Bitmap ret = null;
		if (mIsUseQrRegionDecoder) {
			if (mQrBrd != null && !mQrBrd.isRecycled()) {
				ret = mQrBrd.decodeRegionEx(dst, rect, options);
			}
		} else {
			if (mBrd != null) {
				ret = mBrd.decodeRegion(rect, options);
			}
		}
		mIsDoingDecoding = false;
		return ret;
	}

	/**
	 * Guarded by isRecycled so it runs once. The large thumbnail is freed only on the Quram path,
	 * and the Quram decoder is recycled under its own monitor.
	 */
	public void recycle() {
		if (isRecycled == false) {
			isRecycled = true;
			if (mIsUseQrRegionDecoder) {
				freeLargeThumbnail();
				if (mQrBrd != null) {
					synchronized (mQrBrd) {
						mQrBrd.recycle();
						mQrBrd = null;
					}
				}
			} else {
				if (mBrd != null) {
					mBrd.recycle();
					mBrd = null;
				}
			}
		}
	}

	public boolean isRecycled() {
		return isRecycled;
	}

	public boolean isPNG() {
		if (mPathName != null && mPathName.toLowerCase().endsWith("png")) {
			return true;
		}
		return false;
	}

	/**
	 * Only the Quram backend supports cancellation; with the platform decoder this does nothing.
	 */
	public void cancelDecoding() {
		if (mIsUseQrRegionDecoder) {
			if (mQrBrd != null) {
				mQrBrd.cancelDecoding();
			}
		}
	}

	@Override
	protected void finalize() {
		recycle();
	}

	private static class IOHelper {
		private static final int READ_BLOCK = 8192;

		/**
		 * Grows a heap buffer until the channel reports end of stream. bb.position() is then the
		 * byte count, and rewinding to 0 lets get copy exactly those bytes.
		 */
		public static byte[] readToEnd(InputStream is) throws IOException {
			ReadableByteChannel bc = Channels.newChannel(is);
			ByteBuffer bb = ByteBuffer.allocate(READ_BLOCK);

			while (bc.read(bb) != -1) {
				bb = resizeBuffer(bb);
			}

			byte buffer[] = new byte[bb.position()];
			((Buffer) bb).position(0);
			bb.get(buffer);
			return buffer;
		}

		private static ByteBuffer resizeBuffer(ByteBuffer in) {
			ByteBuffer out = in;
			// Doubles capacity once fewer than 8192 bytes remain. Example: after a read fills 8192
			// of 8192, a 16384 buffer receives those 8192 bytes; flip limits the copy to what was
			// read.
			if (in.remaining() < READ_BLOCK) {
				out = ByteBuffer.allocate(in.capacity() * 2);
				((Buffer) in).flip();
				out.put(in);
			}
			return out;
		}
	}
}
