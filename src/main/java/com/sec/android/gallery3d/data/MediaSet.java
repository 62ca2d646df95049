/*
 * Base of all sets, whose items are read by range through getMediaItem(start, count), which
 * subclasses override. The single-item, first-item, cover, total-count and enumeration helpers all
 * build on that call and on the sub-set accessors, recursing down the set tree. Listeners sit in a
 * WeakHashMap, so registering does not keep a listener alive. notifyContentChanged copies them
 * under the lock and calls them outside it.
 */
package com.sec.android.gallery3d.data;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media items and of sub-sets (an album, a bucket, a cluster). reload() brings it up
 * to date and returns its data version, which changes whenever the content did; content
 * listeners hear when it may have changed.
 */
public abstract class MediaSet extends MediaObject {
    /** Items are handed to the consumer in batches of this size by enumerateTotalMediaItems. */
    private static final int ENUMERATE_BATCH = 500;

    public interface ItemConsumer {
        void consume(int index, MediaItem item);
    }

    /**
     * Only the keys matter; values are always null, so the map serves as a weak set.
     */
    private final WeakHashMap<ContentListener, Object> mListeners =
            new WeakHashMap<ContentListener, Object>();

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    public abstract String getName();

    /** Brings the set up to date; returns the data version. */
    public abstract long reload();

    public int getMediaItemCount() {
        return 0;
    }

    /** Up to count items from start on; fewer at the end of the set. */
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    /** Up to count items of the list from start on, as getMediaItem(start, count) gives them. */
    protected static ArrayList<MediaItem> range(ArrayList<MediaItem> items, int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // With 10 items, start 8 and count 5, end is 10 and items 8 and 9 come back; start 12 or a
        // negative start gives an empty list.
        int end = Math.min(items.size(), start + count);
        if (start >= 0 && start < end) result.addAll(items.subList(start, end));
        return result;
    }

    /** The item at index, or null past the end. */
    public MediaItem getMediaItem(int index) {
        // Built on the range call, so a subclass only needs to override that one.
        ArrayList<MediaItem> items = getMediaItem(index, 1);
        return items.isEmpty() ? null : items.get(0);
    }

    /** The first item of the set as a list, empty when the set is. */
    public ArrayList<MediaItem> getMediaItemFirst() {
        return getMediaItem(0, 1);
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        // With no sub-sets by default, every index is out of range; callers bound the index by
        // getSubMediaSetCount.
        throw new IndexOutOfBoundsException();
    }

    public boolean isLeafAlbum() {
        return false;
    }

    public int getBucketId() {
        return -1;
    }

    public String getKey() {
        return null;
    }

    /** The folder the set's files are in, or null when it is no folder. */
    public String getPathOnFileSystem() {
        return null;
    }

    /** The set's own first item, else the cover of its first sub-set that has one. */
    public MediaItem getCoverMediaItem() {
        // Depth first: the set's own item wins, then sub-sets in order, each searched all the way
        // down.
        MediaItem item = getMediaItem(0);
        if (item != null) return item;
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaItem cover = getSubMediaSet(i).getCoverMediaItem();
            if (cover != null) return cover;
        }
        return null;
    }

    /** Items of the set and of all its sub-sets. */
    public int getTotalMediaItemCount() {
        int total = getMediaItemCount();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            total += getSubMediaSet(i).getTotalMediaItemCount();
        }
        return total;
    }

    /** Gives every item of the set, then of its sub-sets, with its running index. */
    public void enumerateTotalMediaItems(ItemConsumer consumer) {
        enumerateTotalMediaItems(consumer, 0);
    }

    protected int enumerateTotalMediaItems(ItemConsumer consumer, int startIndex) {
        int total = getMediaItemCount();
        // With 1200 items the batches start at 0, 500 and 1000; an empty batch ends the loop
        // early.
        for (int start = 0; start < total; start += ENUMERATE_BATCH) {
            ArrayList<MediaItem> items = getMediaItem(start, ENUMERATE_BATCH);
            if (items.isEmpty()) break;
            for (int i = 0; i < items.size(); i++) {
                consumer.consume(startIndex + start + i, items.get(i));
            }
        }
        // Advances by the count rather than by the items actually handed over, e.g. startIndex 0
        // and 1200 items put the first sub-set at 1200.
        int index = startIndex + total;
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            // Each sub-set returns the index that follows its last item, which becomes the next
            // sub-set's start.
            index = getSubMediaSet(i).enumerateTotalMediaItems(consumer, index);
        }
        return index;
    }

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /** Tells every content listener that the set may have changed. */
    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            // Copied under the lock so that listeners may add or remove listeners while being
            // called without disturbing the iteration.
            listeners = new ArrayList<ContentListener>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }
}
