/*
 * Stand-in for com.samsung.android.allshare.Item of the AllShare (DLNA) framework SDK: one media
 * item, as a media server lists it or as the app builds it to show on a player.
 */
package com.samsung.android.allshare;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/** A media item: where it is, what it is and what is known of it. */
public class Item {

    /** Kind of media. */
    public enum MediaType {
        ITEM_IMAGE
    }

    /** Another rendition of an item (e.g. a smaller copy), with its resolution "WxH". */
    public static class Resource {
        private final Uri mUri;
        private final String mResolution;

        Resource(Uri uri, String resolution) {
            mUri = uri;
            mResolution = resolution;
        }

        public Uri getURI() {
            return mUri;
        }

        public String getResolution() {
            return mResolution;
        }
    }

    private final Uri mUri;
    private final String mMimetype;
    private final String mTitle;
    private final String mResolution;
    private final long mFileSize;
    private final Date mDate;
    private final ArrayList<Resource> mResources = new ArrayList<Resource>();

    private Item(Uri uri, String mimetype, String title, String resolution, long fileSize, Date date) {
        mUri = uri;
        mMimetype = mimetype;
        mTitle = title;
        mResolution = resolution;
        mFileSize = fileSize;
        mDate = date;
    }

    public Uri getURI() {
        return mUri;
    }

    /** A built item has no separate thumbnail. */
    public Uri getThumbnail() {
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMimetype() {
        return mMimetype;
    }

    /** "WxH", or null when unknown. */
    public String getResolution() {
        return mResolution;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public Date getDate() {
        return mDate;
    }

    /** A built item carries no location. */
    public Location getLocation() {
        return null;
    }

    public ArrayList<Resource> getResourceList() {
        return mResources;
    }

    /**
     * Builds an item of this device's content: a file path, whose name, size, date and image
     * size are read from the file, or a content URI.
     */
    public static class LocalContentBuilder {
        private final String mPath;
        private final String mMimetype;
        private String mTitle;

        public LocalContentBuilder(String pathOrUri, String mimetype) {
            mPath = pathOrUri;
            mMimetype = mimetype;
        }

        public LocalContentBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Item build() {
            Uri uri = Uri.parse(mPath);
            if (uri.getScheme() != null) {
                return new Item(uri, mMimetype,
                        mTitle != null ? mTitle : uri.getLastPathSegment(), null, 0, null);
            }
            File file = new File(mPath);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mPath, bounds);
            String resolution = bounds.outWidth > 0 ? bounds.outWidth + "x" + bounds.outHeight : null;
            return new Item(Uri.fromFile(file), mMimetype,
                    mTitle != null ? mTitle : file.getName(), resolution, file.length(),
                    file.exists() ? new Date(file.lastModified()) : null);
        }
    }

    /** Builds an item of web content at an http URI. */
    public static class WebContentBuilder {
        private final Uri mUri;
        private final String mMimetype;

        public WebContentBuilder(Uri uri, String mimetype) {
            mUri = uri;
            mMimetype = mimetype;
        }

        public Item build() {
            return new Item(mUri, mMimetype, mUri.getLastPathSegment(), null, 0, null);
        }
    }
}
