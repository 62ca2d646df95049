/*
 * Immutable tag record read directly by ExifInterface: the id keys its map, and the platform
 * attribute name and the value are what gets written out.
 */
package com.sec.android.gallery3d.exif;

/**
 * One EXIF tag and the value to write for it, made by ExifInterface.buildTag.
 */
public class ExifTag {
    final int mTagId;
    final String mName;
    final Object mValue;

    ExifTag(int tagId, String name, Object value) {
        mTagId = tagId;
        mName = name;
        mValue = value;
    }
}
