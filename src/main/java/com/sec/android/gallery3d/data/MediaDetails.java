/*
 * Collects an object's details as index-to-value pairs in a sorted map, so a details screen lists
 * them in index order. Adding an index again replaces its earlier value.
 */
package com.sec.android.gallery3d.data;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * The details of a media object, keyed by detail index: 1 title, 3 MIME type, 4 date, 9 location
 * (double[]{lat, long}), 10 latitude, 11 longitude, 12 width, 13 height, 14 size (Long),
 * 15 resolution, 16 orientation, 17 duration, 100 maker, 101 model, 200 file path; 300 and above
 * are the DRM details. Iterating gives them in index order.
 */
public class MediaDetails implements Iterable<Entry<Integer, Object>> {
    private final TreeMap<Integer, Object> mDetails = new TreeMap<Integer, Object>();

    public void addDetail(int index, Object value) {
        mDetails.put(index, value);
    }

    public Object getDetail(int index) {
        // Null when the index was never added.
        return mDetails.get(index);
    }

    public int size() {
        return mDetails.size();
    }

    @Override
    public Iterator<Entry<Integer, Object>> iterator() {
        return mDetails.entrySet().iterator();
    }
}
