/*
 * A mutable holder filled through setters that store values as given, without checks. Only the
 * display name and the two lookup keys can be read back here. An unset string reads back as null,
 * and an unset number as 0.
 */
package com.sec.android.gallery3d.provider;

/**
 * A contact as the face tags know it: its id, names, photo and lookup keys (the key of the single
 * raw contact, and the joined key of the aggregate).
 */
public class ContactMediaInfo {
    private long mId;
    private String mDisplayName;
    private String mDisplayNameAlter;
    private long mPhotoId;
    private String mPhotoThumbnailUri;
    private String mSingleLookupKey;
    private String mJoinedLookupKey;

    public void setId(long id) {
        mId = id;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setDisplayNameAlter(String displayNameAlter) {
        mDisplayNameAlter = displayNameAlter;
    }

    public void setPhotoId(long photoId) {
        mPhotoId = photoId;
    }

    public void setPhotoThumbnailUri(String photoThumbnailUri) {
        mPhotoThumbnailUri = photoThumbnailUri;
    }

    /**
     * Null until setSingleLookupKey is called; the joined key behaves the same way.
     */
    public String getSingleLookupKey() {
        return mSingleLookupKey;
    }

    public void setSingleLookupKey(String singleLookupKey) {
        mSingleLookupKey = singleLookupKey;
    }

    public String getJoinedLookupKey() {
        return mJoinedLookupKey;
    }

    public void setJoinedLookupKey(String joinedLookupKey) {
        mJoinedLookupKey = joinedLookupKey;
    }
}
