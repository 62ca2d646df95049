package com.sec.samsung.collage.model;

import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;

import java.util.List;

/**
 * The media sets and items of the gallery, as the views and commands read them.
 */
public interface IDataProxy {
    /** The set of all local images and videos. */
    MediaSet getTopMediaSet();

    /** The top set of the kind that the DataProxy.TOP_SET_* value names; null without its source. */
    MediaSet getTopMediaSet(int type);

    /** The set at that path, or null when the path names no set. */
    MediaSet getMediaSet(String setPath);

    /** Every item of the set at that path, in the set's order; empty when there is no such set. */
    <T extends MediaObject> List<T> getMediaItemList(String setPath);
}
