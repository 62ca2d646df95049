/*
 * Wraps another MediaSet and shows only the items whose MIME type matches a prefix filter.
 * setFilterMimeType only records the filter and flags it changed. The filtered list is rebuilt in
 * reload, which the count and range getters read, so a new filter takes effect only after the next
 * reload. Every member locks on this set.
 */
package com.sec.android.gallery3d.data;

import java.util.ArrayList;

/**
 * The items of a base set whose MIME type starts with the filter ("image/", "video/"); all of
 * them while no filter is set.
 */
public class FilterSet extends MediaSet {
    private final MediaSet mBaseSet;
    private String mFilterMimeType;
    /**
     * Starts true, so the first reload always builds the list.
     */
    private boolean mFilterChanged = true;
    private long mBaseVersion = INVALID_DATA_VERSION;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

    public FilterSet(Path path, MediaSet baseSet) {
        super(path, INVALID_DATA_VERSION);
        mBaseSet = baseSet;
    }

    public synchronized void setFilterMimeType(String mimeType) {
        if (mimeType == null ? mFilterMimeType != null : !mimeType.equals(mFilterMimeType)) {
            mFilterMimeType = mimeType;
            mFilterChanged = true;
        }
    }

    @Override
    public String getName() {
        return mBaseSet.getName();
    }

    @Override
    public synchronized long reload() {
        long baseVersion = mBaseSet.reload();
        // Rebuilds when the filter changed or the base set reports a newer version; otherwise the
        // old list and version are kept.
        if (mFilterChanged || baseVersion > mBaseVersion) {
            mBaseVersion = baseVersion;
            mFilterChanged = false;
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            for (MediaItem item : mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount())) {
                String mime = item.getMimeType();
                // While a filter is set, items with a null MIME type are always dropped.
                if (mFilterMimeType == null || (mime != null && mime.startsWith(mFilterMimeType))) {
                    items.add(item);
                }
            }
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
