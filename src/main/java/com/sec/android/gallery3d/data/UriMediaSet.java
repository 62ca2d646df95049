/*
 * Lists the media parts of one MMS message. reload queries the MMS part table for the rows of that
 * message id, keeps those whose content type is image or video, and resolves each part URI through
 * the DataManager to a MediaItem. The new list replaces the old one, and the data version advances
 * only when the list differs or nothing was loaded yet.
 */
package com.sec.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;

import java.util.ArrayList;

/**
 * The image and video parts of one MMS message ("/uri/mediaset/<message id>"), in part order.
 */
public class UriMediaSet extends MediaSet {
    private static final Uri PARTS_URI = Uri.parse("content://mms/part");

    private final GalleryApp mApplication;
    private final long mMessageId;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

    public UriMediaSet(Path path, GalleryApp application, long messageId) {
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mMessageId = messageId;
    }

    @Override
    public String getName() {
        return String.valueOf(mMessageId);
    }

    @Override
    public synchronized long reload() {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        DataManager dataManager = mApplication.getDataManager();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(PARTS_URI,
                    new String[] {"_id", "ct"}, "mid = ?",
                    new String[] {String.valueOf(mMessageId)}, "_id");
            while (cursor != null && cursor.moveToNext()) {
                String type = cursor.getString(1);
                // Parts of any other type, such as text, are skipped, and so is a null type.
                if (type == null || !(type.startsWith("image/") || type.startsWith("video/"))) {
                    continue;
                }
                Path path = dataManager.findPathByUri(
                        PARTS_URI.buildUpon().appendPath(cursor.getString(0)).build());
                MediaObject object = dataManager.getMediaObject(path);
                if (object instanceof MediaItem) items.add((MediaItem) object);
            }
        } catch (RuntimeException e) {
            // no MMS provider: the set is empty
        } finally {
            Utils.closeSilently(cursor);
        }
        // The new list is compared with the last one using List.equals, so an unchanged result
        // keeps the version and observers see no change. The INVALID check makes the first reload
        // produce a version even when no parts were found.
        if (!items.equals(mItems) || mDataVersion == INVALID_DATA_VERSION) {
            mItems = items;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public synchronized int getMediaItemCount() {
        return mItems.size();
    }

    @Override
    public synchronized ArrayList<MediaItem> getMediaItem(int start, int count) {
        return range(mItems, start, count);
    }
}
