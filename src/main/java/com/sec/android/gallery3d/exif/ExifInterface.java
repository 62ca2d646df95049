/*
 * Wraps the platform ExifInterface with a small map of staged tags. readExif loads a file's
 * orientation and thumbnail, buildTag and setTag stage values, and forceRewriteExif writes the
 * staged tags into a file. Orientation is the only tag this class reads or builds. Staged tags
 * persist across writes until the next readExif clears them, so one instance can write the same
 * values into several files.
 */
package com.sec.android.gallery3d.exif;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * The gallery's EXIF access: reads a JPEG's EXIF block (its tags and embedded thumbnail) and
 * writes tags set here back into a file. The TIFF parsing and the file rewrite are done by the
 * platform's android.media.ExifInterface.
 */
public class ExifInterface {
    /** TIFF tag 0x0112: how the stored image must be turned to show upright (1, 3, 6, 8). */
    public static final int TAG_ORIENTATION = 0x0112;

    /**
     * Orientation values, listed by clockwise turn.
     */
    private static final short ORIENTATION_NORMAL = 1;
    private static final short ORIENTATION_ROTATE_90 = 6;
    private static final short ORIENTATION_ROTATE_180 = 3;
    private static final short ORIENTATION_ROTATE_270 = 8;

    /**
     * Keyed by tag id, so setting a tag again replaces its value; insertion order is the write
     * order.
     */
    private final LinkedHashMap<Integer, ExifTag> mTags = new LinkedHashMap<Integer, ExifTag>();
    private byte[] mThumbnail;

    public ExifInterface() {
    }

    /**
     * Reads the EXIF block of the JPEG at path; the tags it holds replace the ones set here.
     */
    public void readExif(String path) throws IOException {
        android.media.ExifInterface exif = new android.media.ExifInterface(path);
        // Cleared before reading, so tags staged earlier are lost even when the file has no
        // orientation.
        mTags.clear();
        String orientation = exif.getAttribute(android.media.ExifInterface.TAG_ORIENTATION);
        if (orientation != null) {
            setTag(buildTag(TAG_ORIENTATION, orientation));
        }
        // Replaced on every call, so it always belongs to the last file read.
        mThumbnail = exif.getThumbnail();
    }

    /**
     * The compressed thumbnail of the last file read, or null when it has none.
     */
    public byte[] getThumbnail() {
        return mThumbnail;
    }

    /**
     * A tag with the given value, or null for a tag this class doesn't write.
     */
    public ExifTag buildTag(int tagId, Object value) {
        if (tagId == TAG_ORIENTATION) {
            return new ExifTag(tagId, android.media.ExifInterface.TAG_ORIENTATION, value);
        }
        return null;
    }

    public void setTag(ExifTag tag) {
        // Null is ignored, so setTag(buildTag(id, v)) with an unsupported id does nothing.
        if (tag != null) mTags.put(tag.mTagId, tag);
    }

    /**
     * Writes the tags set here into the file's EXIF block, keeping its other tags, and writes
     * the whole file anew.
     */
    public void forceRewriteExif(String path) throws FileNotFoundException, IOException {
        // Checked first so that a missing or non-regular path fails with FileNotFoundException
        // before the platform class opens it.
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        android.media.ExifInterface exif = new android.media.ExifInterface(path);
        for (ExifTag tag : mTags.values()) {
            // Values are written as strings through toString, so a Short orientation of 6 becomes
            // "6".
            exif.setAttribute(tag.mName, tag.mValue == null ? null : tag.mValue.toString());
        }
        exif.saveAttributes();
    }

    /**
     * The orientation value for an image shown turned clockwise by degrees (a multiple of 90).
     */
    public static short getOrientationValueForRotation(int degrees) {
        // Java's % keeps the sign, so -90 stays -90, then becomes 270 and maps to ROTATE_270; 450
        // becomes 90. Any angle that is not a multiple of 90 falls to NORMAL.
        degrees %= 360;
        if (degrees < 0) degrees += 360;
        switch (degrees) {
            case 90:
                return ORIENTATION_ROTATE_90;
            case 180:
                return ORIENTATION_ROTATE_180;
            case 270:
                return ORIENTATION_ROTATE_270;
            default:
                return ORIENTATION_NORMAL;
        }
    }
}
