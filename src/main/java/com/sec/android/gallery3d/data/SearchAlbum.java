/*
 * Filters a base set by keywords. Keyword edits only set a dirty flag; reload then reloads the
 * base set and rebuilds the item list when either the keywords or the base version changed.
 * Matching is a case-insensitive substring search in the item name, and every keyword must match.
 * Readers get slices of the list built by the last reload.
 */
package com.sec.android.gallery3d.data;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The items of a base set whose name holds every keyword of the search, in the base set's order.
 */
public class SearchAlbum extends MediaSet {
    private final MediaSet mBaseSet;
    private final ArrayList<String> mKeywords = new ArrayList<String>();
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * Starts true so the first reload always builds the list, even when the base version does not
     * exceed INVALID_DATA_VERSION.
     */
    private boolean mKeywordsChanged = true;
    private long mBaseVersion = INVALID_DATA_VERSION;

    public SearchAlbum(Path path, MediaSet baseSet) {
        super(path, INVALID_DATA_VERSION);
        mBaseSet = baseSet;
    }

    /** False when the keyword is empty or already in the search. */
    public synchronized boolean addKeyword(String keyword) {
        // The duplicate check is case-sensitive, so "Cat" and "cat" are both kept, although they
        // match the same names.
        if (keyword == null || keyword.isEmpty() || mKeywords.contains(keyword)) return false;
        mKeywords.add(keyword);
        mKeywordsChanged = true;
        return true;
    }

    public synchronized boolean removeKeyword(String keyword) {
        if (!mKeywords.remove(keyword)) return false;
        mKeywordsChanged = true;
        return true;
    }

    public synchronized void clear() {
        mKeywords.clear();
        mKeywordsChanged = true;
    }

    public synchronized int getKeywordCount() {
        return mKeywords.size();
    }

    public synchronized String getKeyword(int index) {
        return mKeywords.get(index);
    }

    @Override
    public String getName() {
        return mBaseSet.getName();
    }

    @Override
    public synchronized long reload() {
        // The base set is reloaded every time so that its own changes are seen; its version
        // decides whether they need a rebuild.
        long baseVersion = mBaseSet.reload();
        if (mKeywordsChanged || baseVersion > mBaseVersion) {
            mBaseVersion = baseVersion;
            mKeywordsChanged = false;
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            // With no keywords the result is empty rather than the whole base set.
            if (!mKeywords.isEmpty()) {
                for (MediaItem item : mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount())) {
                    if (matches(item)) items.add(item);
                }
            }
            // Swapped whole under the lock, so getMediaItem never sees a half-built list.
            mItems = items;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private boolean matches(MediaItem item) {
        String name = item.getName();
        if (name == null) return false;
        // Both sides are lowered with the default locale. For the name "Beach_Trip.jpg", the
        // keywords "beach" and "TRIP" both match.
        name = name.toLowerCase(Locale.getDefault());
        for (String keyword : mKeywords) {
            if (!name.contains(keyword.toLowerCase(Locale.getDefault()))) return false;
        }
        return true;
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
