/*
 * Reads and patches the maker-note entries of a JPEG's Exif APP1 segment through a
 * RandomAccessFile opened read-write. open() checks the SOI marker, then IsExifFormat walks the
 * APP1 header and the TIFF byte order, follows IFD0 to the Exif IFD pointer and the Exif IFD to
 * the MakerNote pointer, and decodes up to 50 maker-note entries into an IFD map of Tag objects
 * keyed by tag code. open() succeeds only when entry 0x0001 holds the bytes '0','1','0','0', which
 * sets mSupported; the getMakerNote variants, getMakerNoteTag and setMakerNote refuse to work
 * until then. The getters return the 4-byte inline value field or read larger values from the
 * file, setMakerNote overwrites a LONG value field in place, and close() releases the file and
 * clears all state.
 */
package com.sec.android.exifparser;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class MakerNoteParser {
	private static final String TAG = "MakerNoteParser";

	private static final int MARKER = 2;
	private static final int MARKER_LEN = 2;
	private static final int EXIF_HEADER = 6;
	private static final int TIFF_HEADER = 8;
	/**
	 * File offset of the TIFF header: SOI (2) + APP1 marker (2) + segment length (2) + the 6-byte
	 * Exif identifier. IFD offsets read from the file are added to this.
	 */
	private static final int TIFF_HEADER_OFFSET = 12;
	/**
	 * Upper bound on IFD0's entry count. A larger count fails parsing, and the scan for the Exif
	 * IFD pointer visits this many 12-byte slots whatever the count says.
	 */
	private static final int TIFF_TAGCOUNT = 35;
	private static final int EXIF_PRIVATE_TAGCOUNT = 59;
	/**
	 * A larger maker-note entry count is clamped to this, and unflatten decodes at most this many
	 * entries.
	 */
	private static final int SEC_MAKERNOTE_TAGCOUNT = 50;

	private static final byte MARKER_PREFIX = (byte) 0xFF;
	private static final byte APP0_MARKER = (byte) 0xE0;
	private static final byte APP1_MARKER = (byte) 0xE1;
	private static final byte SOI_MARKER = (byte) 0xD8;
	private static final byte EOI_MARKER = (byte) 0xD9;

	// tag Id in MakerNote
	public static final int TAG_MAKERNOTEVERSION = 0x0001;
	public static final int TAG_SAMSUNGDEVICEID = 0x0002;
	public static final int TAG_SAMSUNGMODELID = 0x0003;
	public static final int TAG_SAMSUNGCONTENTID = 0x0004;
	public static final int TAG_SHOTMODE = 0x000a;
	public static final int TAG_CONTINUOUSSHOTINTO = 0x000b;
	public static final int TAG_CTWEATHER = 0x000c;
	public static final int TAG_CITYID = 0x0010;
	public static final int TAG_COLORINFO = 0x0020;
	public static final int TAG_MODELSERIALNUMBER = 0x0023;
	public static final int TAG_IMAGECOUNT = 0x0025;
	public static final int TAG_PREVIEWIMAGEINFO = 0x0035;
	public static final int TAG_GPSINFO01 = 0x0030;
	public static final int TAG_GPSINFO02 = 0x0031;
	public static final int TAG_FAVORITETAGGING = 0x0040;
	public static final int TAG_SRMCOMPRESSIONMODE = 0x0045;
	public static final int TAG_AE = 0x0060;
	public static final int TAG_COLORSPACE = 0x0050;
	public static final int TAG_AF = 0x0080;
	public static final int TAG_AWB01 = 0x00a0;
	public static final int TAG_AWB02 = 0x00a1;
	public static final int TAG_IPC = 0x00c0;
	public static final int TAG_SMARTAUTO = 0x00e0;
	public static final int TAG_LENSINFO = 0x0140;
	public static final int TAG_FACEDETECTION = 0x0100;
	public static final int TAG_FACEFEAT01 = 0x0101;
	public static final int TAG_FACEFEAT02 = 0x0102;
	public static final int TAG_FACERECOGNITION = 0x0120;
	public static final int TAG_FACENAMEINFO = 0x0123;
	public static final int TAG_THIRDPARTY = 0xa000;

	// Type in TIFF specification
	private static final int TAG_TYPE_BYTE = 1;
	private static final int TAG_TYPE_ASCII = 2;
	private static final int TAG_TYPE_SHORT = 3;
	private static final int TAG_TYPE_LONG = 4;
	private static final int TAG_TYPE_RATIONAL = 5;
	private static final int TAG_TYPE_UNDEFINED = 7;
	private static final int TAG_TYPE_SLONG = 9;
	private static final int TAG_TYPE_SRATIONAL = 10;

	// special Id
	private static final int TAG_EXIF_MAKERNOTEIFD = 0x927c;
	/**
	 * IFD0 entry whose value field holds the Exif IFD offset; 0x927c in the Exif IFD likewise
	 * holds the MakerNote offset.
	 */
	private static final int TAG_EXIF_EXIFIFD = 0x8769;

	/**
	 * Set only at the end of a fully successful open(); while it is false the getMakerNote
	 * variants, getMakerNoteTag and setMakerNote return early.
	 */
	private boolean mSupported = false;
	private RandomAccessFile mFile;
	private String mFilePath;
	/**
	 * APP1 segment length, assembled big-endian from two bytes regardless of the TIFF byte order.
	 */
	private int mApp1Length;
	private int mApp1DataOffset;
	/**
	 * Taken from the TIFF 'II'/'MM' mark; it decides how every multi-byte field after that mark is
	 * decoded.
	 */
	private boolean mLittleEndian;
	private IFD mMakerNoteTags;

	public MakerNoteParser() {
	}

	/**
	 * Drops every reference and flag without closing the file; close() closes first and then calls
	 * this.
	 */
	private void reset() {
		mFile = null;
		mFilePath = null;
		mApp1Length = 0;
		mApp1DataOffset = 0;
		mLittleEndian = false;
		if (null != mMakerNoteTags) {
			mMakerNoteTags.reset();
		}
		mMakerNoteTags = null;

		mSupported = false;
	}

	/**
	 * Compares the first four bytes of version with the ASCII characters '0','1','0','0'. The
	 * order set on the buffer does not affect single-byte access, and without parsed maker-note
	 * tags the answer is always false.
	 */
	public boolean isSupportedVersion(byte[] version) {
		boolean result = false;

		if (version == null || version.length == 0) {
			return false;
		}
		ByteBuffer bb = ByteBuffer.allocate(4);

		if (mMakerNoteTags != null) {
			bb.order(mMakerNoteTags.getByteOrder());

			bb.put(0, (byte) '0');
			bb.put(1, (byte) '1');
			bb.put(2, (byte) '0');
			bb.put(3, (byte) '0');

			bb.position(0);

			if ((version[0] == bb.get(0)) && (version[1] == bb.get(1))
					&& (version[2] == bb.get(2)) && (version[3] == bb.get(3))) {
				return true;
			}
		}

		return result;
	}

	/**
	 * The file must already exist and be openable for writing. Steps run in order: SOI check, Exif
	 * and maker-note parsing, then the version check on tag 0x0001. Any failure, including
	 * FileNotFoundException, ends in close(), so a false return leaves the parser fully reset.
	 */
	public boolean open(String filename) {

		boolean result = false;
		try {

			File file = new File(filename);
			if (!file.exists()) {

				return result;
			}
			mFilePath = filename;
			mFile = new RandomAccessFile(mFilePath, "rw");
			if (mFile == null) {

			} else {
				result = IsJpegFormat();
				if (!result) {

				} else {

					result = IsExifFormat(); // parsing Exif format
				}

				if (result) {
					// checking supported version
					Tag tag = null;
					if (mMakerNoteTags != null) {
						tag = mMakerNoteTags.get(TAG_MAKERNOTEVERSION);

					}
					// A missing version tag and an unknown version both make open fail even though
					// parsing succeeded.
					if ((tag != null) && (isSupportedVersion(tag.getValue()))) {
						mSupported = true;
					} else {

						result = false;
						mSupported = false;
					}
				}
			}
		} catch (FileNotFoundException e) {
			result = false;
			Log.e(TAG, "File is not founded.");
		}
		if (!result) {
			close();
		}

		return result;
	}

	/**
	 * With no file open the close is skipped and state is still reset; an IOException from close
	 * is printed and reset still runs.
	 */
	public void close() {
		try {
			if (null != mFile) {
				mFile.close();
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

		reset();
	}

	/**
	 * Reads two bytes from the current file position, which is 0 right after open, and accepts
	 * only 0xFF 0xD8.
	 */
	private boolean IsJpegFormat() {
		boolean result = false;

		if (mFile == null) {
			return result;
		}
		byte[] buffer = new byte[2];

		try {
			if (mFile.read(buffer, 0, 2) != -1) {
				// 0xFF 0xD8: SOI marker
				if (checkMarker(buffer, SOI_MARKER)) {
					result = true;
				}
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * True only for 0xFF followed by marker in the first two bytes; a null or empty buffer gives
	 * false.
	 */
	private boolean checkMarker(byte[] buffer, byte marker) {
		boolean result = true;

		if (null == buffer || buffer.length == 0) {
			result = false;
		} else {
			if ((buffer[0] != MARKER_PREFIX) || buffer[1] != marker) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Copies the tag's value into 4 bytes and decodes them as one int in the maker-note byte
	 * order. Returns 0 when the tag is missing, open did not succeed, the type is unknown, or the
	 * value is longer than 4 bytes, because the 4-byte buffer is then too short. All four bytes of
	 * the field are decoded, so a LONG comes back directly; little-endian bytes 2A 00 00 00 give
	 * 42.
	 */
	public int getMakerNote(int code) {
		int value = 0;
		byte[] buffer = new byte[4];

		if (getMakerNote(code, buffer)) {
			ByteBuffer bb = ByteBuffer.wrap(buffer);
			// get value
			if (mMakerNoteTags != null) {
				bb.order(mMakerNoteTags.getByteOrder());
				value = bb.getInt();
			}
		}

		return value;
	}

	/**
	 * Uses an 8-byte buffer. Values of at most 4 bytes come back as an unsigned 32-bit number, so
	 * bytes FF FF FF FF give 4294967295 rather than -1. Values of exactly 8 bytes, such as one
	 * RATIONAL, are read from the file as a long whose first 4 bytes form the high half in
	 * big-endian files and the low half in little-endian ones. Longer values, missing tags or an
	 * unsupported file return defaultVal.
	 */
	public long getMakerNote(int code, long defaultVal) {
		long value = defaultVal;

		byte[] buffer = new byte[8];
		if (getMakerNote(code, buffer)) {
			ByteBuffer bb = ByteBuffer.wrap(buffer);
			if (mMakerNoteTags == null) {
				value = 0;
			} else {
				bb.order(mMakerNoteTags.getByteOrder());
				Tag tag = mMakerNoteTags.get(code);
				// The value size tells which branch filled the buffer; for inline values only the
				// first 4 bytes are meaningful.
				if (tag != null && valueSizeInBytes(tag) <= 4) {
					value = bb.getInt() & 0xFFFFFFFFL;
				} else {
					value = bb.getLong();
				}
			}

		} else {

		}

		return value;
	}

	/**
	 * Byte size of a tag's value from its TIFF type: 4 per LONG/SLONG, 2 per SHORT, 8 per
	 * RATIONAL/SRATIONAL, and one per unit for every other type.
	 */
	private int valueSizeInBytes(Tag tag) {
		switch (tag.getType()) {
		case TAG_TYPE_LONG:
		case TAG_TYPE_SLONG:
			return 4 * tag.getCount();
		case TAG_TYPE_SHORT:
			return 2 * tag.getCount();
		case TAG_TYPE_RATIONAL:
		case TAG_TYPE_SRATIONAL:
			return 8 * tag.getCount();
		default:
			return tag.getCount();
		}
	}

	/**
	 * Fills outBuf with a tag's raw value bytes in file order; outBuf must hold at least 4 bytes,
	 * the size of the stored value field. Values of at most 4 bytes are copied from that field,
	 * and larger ones are read from the file at the offset the field holds. Returns false on null
	 * outBuf, no successful open, unknown tag or type, an out-of-range offset, or any exception
	 * during the read.
	 */
	public boolean getMakerNote(int code, byte[] outBuf) {
		boolean result = false;
		long seekPos;
		if (outBuf == null) {
			return result;
		}

		if (!mSupported) {
			Log.e(TAG, "Not supported code");

			return result;
		}

		if (mMakerNoteTags == null) {
			return result;
		}

		Tag tag = mMakerNoteTags.get(code);
		if (tag != null) {
			int valueCount = tag.getCount();
			int valueSizeInBytes = valueCount;
			byte[] buf = tag.getValue();
			ByteBuffer bb = ByteBuffer.wrap(buf);
			bb.order(tag.getByteOrder());
			ByteBuffer outBb = ByteBuffer.wrap(outBuf);
			outBb.order(tag.getByteOrder());

			if (buf.length > outBuf.length) {
				return false;
			}

			switch (tag.getType()) {

			case TAG_TYPE_BYTE:

			case TAG_TYPE_ASCII:

			case TAG_TYPE_UNDEFINED:

				break;

			case TAG_TYPE_LONG:

			case TAG_TYPE_SLONG:
				valueSizeInBytes = 4 * valueCount;
				break;

			case TAG_TYPE_SHORT:
				valueSizeInBytes = 2 * valueCount;
				break;

			case TAG_TYPE_RATIONAL:

			case TAG_TYPE_SRATIONAL:
				valueSizeInBytes = 8 * valueCount;
				break;
			default:
				return false;

			}

			// TIFF keeps values that fit in 4 bytes inside the entry: two SHORTs (4 bytes) are
			// copied from the field, while three (6 bytes) are read from the file. The whole
			// 4-byte field is copied, padding included.
			if (valueSizeInBytes <= 4) {

				if (buf.length < outBuf.length) {

					Log.w(TAG, "Output buffer is larger than input buffer.");

				}

				outBb.put(buf);

				result = true;
			} else {
				if (mFile == null) {
					result = false;
				} else {
					if (outBuf.length < valueSizeInBytes) {
						Log.e(TAG, "Output buffer is short.");

						return false;
					}

					if (outBuf.length > valueSizeInBytes) {
						Log.w(TAG, "Output buffer is larger than input buffer.");
					}

					// For larger values the field holds an offset, decoded in the tag's byte
					// order.
					int valueOffset = bb.getInt();

					try {
						// The IFD offset points past the 2-byte entry count, so subtracting 2
						// makes the value offset count from the start of the maker-note IFD. For a
						// maker-note IFD at 0x100 from the TIFF header, the IFD offset is
						// 0x100+12+2=0x10E, and a value offset of 0x40 seeks to 0x10C+0x40=0x14C.
						seekPos = mMakerNoteTags.getOffset() - 2 + valueOffset;

						if (seekPos < 0 || seekPos >= mFile.length()) {
							return false;
						}
						mFile.seek(seekPos);

						// Success only needs read not to return -1, so near the end of the file
						// fewer than valueSizeInBytes bytes may have been filled.
						if (mFile.read(outBuf, 0, valueSizeInBytes) != -1) {
							result = true;
						}
					} catch (Exception e) {

					}

				}

			}
		}

		return result;
	}

	/**
	 * Returns the Tag held in the map itself, so its getValue array is the same one setMakerNote
	 * updates; null before a successful open or for unknown codes.
	 */
	public Tag getMakerNoteTag(int code) {
		Tag tag = null;

		if (!mSupported) {
			Log.e(TAG, "Not supported code");

			return null;
		}
		if (mMakerNoteTags != null) {
			tag = mMakerNoteTags.get(code);
		}

		return tag;
	}

	public void setMakerNote(int code, int value) {
		long seekPos;

		if (!mSupported) {
			Log.e(TAG, "Not supported code");

			return;
		}
		if (mMakerNoteTags == null) {

			return;
		}
		Tag tag = mMakerNoteTags.get(code);
		if (tag == null) {

		} else {

			// Only single-value LONG entries are written. The 4 bytes go into the entry's value field in the
			// tag's byte order, and the cached value is updated to match. Failures are silent.
			if (tag.getType() != TAG_TYPE_LONG || tag.getCount() > 1) {
				Log.e(TAG, "Not supported types.");
			} else {

				if (mFile == null) {

				} else {

					try {
						// The tag offset is the file position of the entry's 4-byte value field,
						// set by unflatten, so the write replaces the value in place without
						// moving other data.
						seekPos = tag.getOffset();

						if (seekPos < 0 || seekPos >= mFile.length()) {

						} else {

							mFile.seek(seekPos);
							ByteBuffer bb = ByteBuffer.allocate(4); // sizeof
																	// int
							bb.order(tag.getByteOrder());
							bb.putInt(value);

							byte[] buffer2 = bb.array();

							// Writes straight to the file opened with mode "rw".
							mFile.write(buffer2, 0, 4);

							// Keeps the cached field equal to the bytes just written, so later
							// getMakerNote calls return the new value without re-reading the file.
							tag.putValue(buffer2);
						}
					} catch (IOException e) {
						e.printStackTrace();

					}

				}

			}
		}
	}

	private boolean IsExifFormat() {
		boolean result = true;
		long seekPos;

		if (mFile == null) {
			result = false;
			return result;
		}
		// 20 bytes cover APP1 marker (2), length (2), Exif identifier (6), byte-order mark (2),
		// the 42 mark (2) and the IFD0 offset (4). buffer1 shares this buffer's array, so file
		// reads into buffer1 show up through the buffer's relative gets.
		ByteBuffer byteBuffer = ByteBuffer.allocate(20);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byte[] buffer1 = byteBuffer.array();

		byte[] temp = new byte[8]; // temporary buffer

		try {
			mFile.seek(MARKER_LEN); // skip SOI marker

			if (mFile.read(buffer1, 0, buffer1.length) != -1) {

				byteBuffer.get(temp, 0, 2);

				if (checkMarker(temp, APP1_MARKER)) {

				} else {

					result = false;
					return result; // Not APP1 marker
				}

			} else {

				result = false;

				return result;
			}

			byteBuffer.get(temp, 0, 2);

			// JPEG segment lengths are big-endian, so this ignores the TIFF byte order.
			mApp1Length = (((temp[0] & 0xff) * 256) + (temp[1] & 0xff));

			// 2 (SOI) + 4 (marker and length) = 6, the file offset where the APP1 payload begins.
			mApp1DataOffset = (MARKER_LEN + byteBuffer.position());

			byteBuffer.get(temp, 0, 6); // "Exif00" or "Exif\00\00"
			char[] exifBuf = {

			'E', 'x', 'i', 'f' };
			// Only the four letters are compared; the two bytes after them are skipped unchecked.
			if (((temp[0] & 0xff) == (exifBuf[0] & 0xff))
					&& ((temp[1] & 0xff) == (exifBuf[1] & 0xff))
					&& ((temp[2] & 0xff) == (exifBuf[2] & 0xff))
					&& ((temp[3] & 0xff) == (exifBuf[3] & 0xff))) {

			} else {

				result = false;
				return result; // 'Exif' header is incorrect
			}

			byteBuffer.get(temp, 0, 2);
			if (((temp[0] & 0xff) == 'I') && ((temp[1] & 0xff) == 'I')) {
				mLittleEndian = true;
				Log.i(TAG, "Little endian");
			} else if (((temp[0] & 0xff) == 'M') && ((temp[1] & 0xff) == 'M')) {
				mLittleEndian = false;
				Log.i(TAG, "Big endian");
			} else {

				result = false;
				Log.e(TAG, "Endian error");
				return result; // Endian info is error
			}

			byteBuffer.get(temp, 0, 2);
			// Accepts the value 42 stored in either byte order, without tying it to the II/MM
			// mark.
			if ((((temp[0] & 0xff) == 42) && ((temp[1] & 0xff) == 0))
					|| (((temp[0] & 0xff) == 0) && ((temp[1] & 0xff) == 42))) {

			} else {

				result = false;
				Log.e(TAG, "TIFF mark - error");
				return result; // "TIFF mark" info is error
			} // skip "TIFF mark"

			byteBuffer.get(temp, 0, 4); // skip IFD offset

			// From here on getShort/getInt on this buffer decode in the file's byte order.
			byteBuffer
					.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
							: ByteOrder.BIG_ENDIAN);

			int pos = byteBuffer.position();
			// pos is 18 after the reads above, so IFD0 is taken to start at file offset 20,
			// directly after the 8-byte TIFF header; the IFD0 offset field is skipped, not used.
			int ifdOffset = (MARKER_LEN + pos); // skip TIFF
												// header
			if ((ifdOffset < 0) || (ifdOffset >= mFile.length())) {

				result = false;
				return result;
			}

			byteBuffer.position(0);

			ByteBuffer wrap = ByteBuffer.wrap(temp);
			int exifPrivateIfdOffset = 0;
			int tagNum = 0;
			ByteBuffer wrap2;
			int makerNoteIfdOffset = 0;
			seekPos = ifdOffset;

			mFile.seek(seekPos); // Tag count a 2bytes

			if (mFile.read(buffer1, 0, 2) != -1) {

				wrap2 = ByteBuffer.wrap(temp);
				wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
						: ByteOrder.BIG_ENDIAN);
				wrap2.putInt(0);

				byteBuffer.position(0);
				// Widens the 2-byte count to an int: temp's first 4 bytes are zeroed, the two
				// bytes go to the low-order end for this byte order (index 0 for little-endian, 2
				// for big-endian), and getInt reads them back. Little-endian 0A 00 becomes 0A 00
				// 00 00 = 10; big-endian 00 0A becomes 00 00 00 0A = 10. The same pattern decodes
				// tag ids and types below.
				byteBuffer.get(temp, (mLittleEndian ? 0 : 2), 2);

				wrap2.position(0);
				tagNum = wrap2.getInt();

			} else {

			}

			// A count above 35 fails parsing; a read returning -1 leaves tagNum at 0 and parsing
			// goes on.
			if (tagNum > TIFF_TAGCOUNT) {
				Log.e(TAG, "Tiff tag count is big.");
				result = false;
				return result;
			}

			// Each loop read fills 12 bytes, one IFD entry: id (2), type (2), count (4), value
			// (4).
			byteBuffer.limit(12);

			buffer1 = byteBuffer.array();
			// Visits up to 35 slots at 12-byte spacing after the count, not just tagNum of them;
			// it stops early only at the end of the file or on the Exif IFD pointer.
			for (int i = 0; i < TIFF_TAGCOUNT; i++) {

				byteBuffer.position(0);
				seekPos = ifdOffset + 2 + (i * 12);
				if (seekPos < 0 || seekPos >= mFile.length()) {

					break;
				}
				mFile.seek(seekPos);

				if (mFile.read(buffer1, 0, 12) != -1) {

					wrap = ByteBuffer.wrap(temp);
					wrap.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
							: ByteOrder.BIG_ENDIAN);
					wrap.putInt(0);

					byteBuffer.position(0);
					byteBuffer.get(temp, (mLittleEndian ? 0 : 2), 2); // tiff
																		// tag
																		// id;

					wrap2 = ByteBuffer.wrap(temp);
					wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
							: ByteOrder.BIG_ENDIAN);
					wrap2.position(0);
					int intTmp = wrap2.getInt();

					if (intTmp == TAG_EXIF_EXIFIFD) {
						wrap = ByteBuffer.wrap(temp);
						wrap.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
								: ByteOrder.BIG_ENDIAN);
						wrap.putInt(0);

						byteBuffer.get(temp, (mLittleEndian ? 0 : 2), 2); // tag
																			// type

						wrap2 = ByteBuffer.wrap(temp);
						wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
								: ByteOrder.BIG_ENDIAN);
						wrap2.position(0);
						wrap2.getInt();

						// The count is skipped; the buffer now sits at the entry's value field,
						// which holds the Exif IFD offset from the TIFF header.
						byteBuffer.getInt(); // value count

						exifPrivateIfdOffset = byteBuffer.getInt();

						break;
					} else {
						continue;
					}
				} else {

					continue;
				}
			}

			// Zero means no pointer entry was found in the scanned slots.
			if (exifPrivateIfdOffset == 0) {
				result = false;
				return result;
			}

			// An Exif IFD offset of 0x26 puts its entry count at file offset 0x26+12=0x32.
			seekPos = exifPrivateIfdOffset + TIFF_HEADER_OFFSET;
			if (seekPos < 0 || seekPos >= mFile.length()) {
				result = false;
				return result;
			}
			byteBuffer.position(0);
			tagNum = 0;
			mFile.seek(seekPos);

			if (mFile.read(buffer1, 0, 2) != -1) {

				wrap2 = ByteBuffer.wrap(temp);
				wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
						: ByteOrder.BIG_ENDIAN);
				wrap2.putInt(0);

				byteBuffer.position(0);
				byteBuffer.get(temp, (mLittleEndian ? 0 : 2), 2); // tag count

				wrap2 = ByteBuffer.wrap(temp);
				wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
						: ByteOrder.BIG_ENDIAN);

				tagNum = wrap2.getInt();

			}

			// Same limit rule as IFD0, with 59 entries, and the loop below scans up to 59 slots
			// the same way.
			if (tagNum > EXIF_PRIVATE_TAGCOUNT) {
				Log.e(TAG, "Exif tag count is big.");
				result = false;
				return result;
			}

			byteBuffer.limit(12);

			buffer1 = byteBuffer.array();
			int intTmp = 0;
			for (int i = 0; i < EXIF_PRIVATE_TAGCOUNT; i++) {
				byteBuffer.position(0);
				seekPos = exifPrivateIfdOffset + TIFF_HEADER_OFFSET + 2 + (i * 12);
				if (seekPos < 0 || seekPos >= mFile.length()) {

					break;
				}
				mFile.seek(seekPos);

				if (mFile.read(buffer1, 0, 12) != -1) {

					wrap2 = ByteBuffer.wrap(temp);
					wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
							: ByteOrder.BIG_ENDIAN);
					wrap2.putInt(0);

					byteBuffer.position(0);
					byteBuffer.get(temp, (mLittleEndian ? 0 : 2), 2); // tiff
																		// tag
																		// id;

					wrap2 = ByteBuffer.wrap(temp);
					wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
							: ByteOrder.BIG_ENDIAN);
					intTmp = wrap2.getInt();
					if (intTmp == TAG_EXIF_MAKERNOTEIFD) {

						break;
					} else {
						continue;
					}
				} else {

					continue;
				}
			}

			// intTmp keeps the last id read, so this test also covers a loop that ran out without
			// a match. After a match the buffer sits just past the id, so the next reads skip type
			// and count and take the value field.
			if (intTmp == TAG_EXIF_MAKERNOTEIFD) {

				byteBuffer.getShort();

				byteBuffer.getInt();

				makerNoteIfdOffset = byteBuffer.getInt();
			}

			// Zero means no MakerNote entry was found, and open then fails.
			if (makerNoteIfdOffset == 0) {

				result = false;
				Log.e(TAG, "MakerNoteIfd is not found");

				return result;
			}

			byteBuffer.position(0);

			wrap2 = null;

			tagNum = 0;

			seekPos = makerNoteIfdOffset + TIFF_HEADER_OFFSET;
			if (seekPos < 0 || seekPos >= mFile.length()) {
				result = false;
				return result;
			}
			mFile.seek(seekPos);

			if (mFile.read(buffer1, 0, 2) != -1) {

				wrap = ByteBuffer.wrap(temp);
				wrap.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
						: ByteOrder.BIG_ENDIAN);
				wrap.putInt(0);

				byteBuffer.position(0);
				byteBuffer.get(temp, (mLittleEndian ? 0 : 2), 2); // tag count

				wrap2 = ByteBuffer.wrap(temp);
				wrap2.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
						: ByteOrder.BIG_ENDIAN);

				tagNum = wrap2.getInt();
			}

			// Unlike the two checks above, an oversized maker-note count is clamped to 50 and
			// parsing goes on.
			if (tagNum > SEC_MAKERNOTE_TAGCOUNT) {
				tagNum = SEC_MAKERNOTE_TAGCOUNT;
				Log.e(TAG, "MakerNote tag count is big.");
			}

			mMakerNoteTags = null; // each parse builds its IFD from this file's offset and order
			if (mMakerNoteTags == null) {
				// Offset of the first maker-note entry in the file, past the TIFF header and the
				// 2-byte count: makerNoteIfdOffset 0x100 puts the count at 0x10C and the entries
				// from 0x10E.
				mMakerNoteTags = new IFD(
						makerNoteIfdOffset + TIFF_HEADER_OFFSET + MARKER_LEN,
						mLittleEndian ? ByteOrder.LITTLE_ENDIAN
								: ByteOrder.BIG_ENDIAN);
			} else {
				mMakerNoteTags.reset();
			}

			if (mMakerNoteTags != null) {
				seekPos = makerNoteIfdOffset + TIFF_HEADER_OFFSET + MARKER_LEN;
				if (seekPos < 0 || seekPos >= mFile.length()) {
					result = false;
					return result;
				}

				mFile.seek(seekPos);

				// The whole entry table is read in one call and handed to unflatten. With tagNum 0
				// the buffer is empty and no tag is stored, so the later version check fails.
				ByteBuffer bb = ByteBuffer.allocate(tagNum * 12);
				bb.order(mLittleEndian ? ByteOrder.LITTLE_ENDIAN
						: ByteOrder.BIG_ENDIAN);
				buffer1 = bb.array();

				if (buffer1.length < tagNum * 12) {

				} else if (mFile.read(buffer1, 0, tagNum * 12) != -1) {

					mMakerNoteTags.unflatten(bb);
				}
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Holds one IFD's entries keyed by tag code, together with the byte order and file offset
	 * needed to read or rewrite their value fields. A later entry with the same code replaces an
	 * earlier one in the map.
	 */
	private class IFD {
		private long mIfdOffset; // file offset of the first entry, just past
									// the entry count
		private ByteOrder mByteOrder;

		private HashMap<Integer, Tag> mAttributes = new HashMap<Integer, Tag>();

		private int mEntryCount;

		public IFD(int ifdOffset, ByteOrder byteOrder) {
			mIfdOffset = ifdOffset;
			mByteOrder = byteOrder;
		}

		public ByteOrder getByteOrder() {
			return mByteOrder;
		}

		public int getEntryCount() {
			return mEntryCount;
		}

		/**
		 * Clears the entries; offset and byte order stay.
		 */
		public void reset() {
			if (mAttributes != null) {
				mAttributes.clear();
			}
		}

		public long getOffset() {
			return mIfdOffset;
		}

		/**
		 * Returns null for unknown codes and for an empty map.
		 */
		public Tag get(int code) {
			return (mAttributes == null || mAttributes.isEmpty()) ? null
					: mAttributes.get(new Integer(code));
		}

		/**
		 * Returns the tag previously stored under the same code, or null.
		 */
		public Tag put(Tag tag) {
			if (tag == null || mAttributes == null) {

				return null;
			} else {

				return mAttributes.put(tag.getCode(), tag);
			}

		}

		/**
		 * Decodes 12-byte entries from bb's position until fewer than 12 bytes remain or 50 have
		 * been decoded. Ids and types use the zero-then-copy widening from IsExifFormat, with k
		 * picking the low-order end; the count uses bb's own order, so bb must be set to this
		 * IFD's order. Each Tag's offset is mIfdOffset plus the value field's position in bb: the
		 * third entry (position 24) has its field at 32, giving mIfdOffset+32, where setMakerNote
		 * writes.
		 */
		public void unflatten(ByteBuffer bb) {
			if (bb == null) {
				return;
			}

			int k = 0, tagNum = 0, count = 0, type = 0, tagId = 0, valueOfsset = 0;

			byte[] data = new byte[4];
			k = (mByteOrder == ByteOrder.BIG_ENDIAN ? 2 : 0);

			while ((bb.remaining() >= 12) && (tagNum < SEC_MAKERNOTE_TAGCOUNT)) {

				ByteBuffer wrap;

				wrap = ByteBuffer.wrap(data);
				wrap.order(mByteOrder);
				wrap.putInt(0);

				bb.get(data, k, 2);

				wrap = ByteBuffer.wrap(data);
				wrap.order(mByteOrder);
				tagId = wrap.getInt();

				wrap = ByteBuffer.wrap(data);
				wrap.order(mByteOrder);
				wrap.putInt(0);

				bb.get(data, k, 2);

				wrap = ByteBuffer.wrap(data);
				wrap.order(mByteOrder);
				type = wrap.getInt();

				count = bb.getInt();

				valueOfsset = bb.position();

				// data is reused for every entry; Tag copies it, so earlier tags keep their own
				// bytes.
				bb.get(data, 0, 4);

				put(new Tag(tagId, type, count, data, mIfdOffset
						+ valueOfsset, mByteOrder));

				tagNum++;
			}
		}

	}

	/**
	 * One maker-note entry: code, TIFF type, value count, its own 4-byte copy of the value field
	 * and the file offset of that field.
	 */
	public class Tag {

		private int mCode;
		private int mType;
		private int mCount;
		private byte[] mValue = null;

		private long mOffset;
		private ByteOrder mByteOrder;

		/**
		 * value must be at most 4 bytes, since it is put into a new 4-byte buffer; a shorter one
		 * is zero-padded at the end, and null or empty leaves mValue null.
		 */
		public Tag(int code, int type, int count, byte[] value, long offset,
				ByteOrder byteOrder) {
			ByteBuffer bb;

			mCode = code;
			mType = type;
			mCount = count;
			mOffset = offset;
			mByteOrder = byteOrder;
			if (value != null && value.length > 0) {
				bb = ByteBuffer.allocate(4);

				if (bb != null) {
					bb.order(mByteOrder);
					bb.put(value);
					mValue = bb.array();
				}

			}

		}

		public int getCode() {
			return mCode;
		}

		public int getType() {
			return mType;
		}

		public int getCount() {
			return mCount;
		}

		/**
		 * Returns the internal array, not a copy; putValue changes it in place.
		 */
		public byte[] getValue() {
			return mValue;
		}

		public long getOffset() {
			return mOffset;
		}

		public ByteOrder getByteOrder() {
			return mByteOrder;
		}

		/**
		 * Overwrites mValue from its start when value fits; a longer or null value, or a tag
		 * without a stored value, changes nothing.
		 */
		public void putValue(byte[] value) {
			if (mValue == null || value == null || mValue.length < value.length) {

			} else {

				ByteBuffer destB = ByteBuffer.wrap(mValue);
				destB.order(mByteOrder);
				destB.put(value);
			}

		}

	}

}
