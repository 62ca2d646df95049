/*
 * Turns a list of collage file paths into media items. setData stores new paths and marks the set
 * dirty, and the next reload resolves each path through the DataProxy to a Path and then a media
 * object. Only objects that are MediaItems are kept, in the order of the paths, and the data
 * version moves only on such a rebuild.
 */
package com.sec.android.gallery3d.data;

import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.samsung.collage.model.DataProxy;

import java.io.File;
import java.util.ArrayList;

/**
 * The collage files handed to the viewer by path ("/uri/mediacollageset"), in the given order;
 * each is the app's item for that file.
 */
public class UriCollageMediaSet extends MediaSet {
    private final GalleryApp mApplication;
    private final DataProxy mDataProxy;
    private ArrayList<String> mFilePaths;
    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * True at start so the first reload resolves the paths given to the constructor.
     */
    private boolean mDirty = true;

    /** index is the item the viewer opens at; the set keeps every given file. */
    public UriCollageMediaSet(GalleryApp application, Path path, DataProxy dataProxy,
            ArrayList<String> filePaths, int index) {
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mDataProxy = dataProxy;
        mFilePaths = filePaths == null ? new ArrayList<String>() : filePaths;
    }

    public synchronized void setData(ArrayList<String> filePaths) {
        mFilePaths = filePaths == null ? new ArrayList<String>() : filePaths;
        mDirty = true;
        // Listeners are told right away, but the items themselves change only on the next reload.
        notifyContentChanged();
    }

    /** Reads the favourite mark of every item from its row again. */
    public synchronized void updateFavourites() {
        // Covers only the items resolved by the last reload; before the first reload there are
        // none to update.
        for (MediaItem item : mItems) {
            item.setIsFavorite(LocalAlbum.isFavoritedCollageItem(mApplication, item.getItemId()));
        }
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public synchronized long reload() {
        if (mDirty) {
            mDirty = false;
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            for (String filePath : mFilePaths) {
                // Each path is turned into a file URI for the lookup. Files that resolve to no
                // path, or to a non-item, are dropped, so the count can be lower than the number
                // of paths.
                Path path = mDataProxy.findPathByUri(Uri.fromFile(new File(filePath)));
                MediaObject object = path == null ? null : mDataProxy.getMediaObject(path);
                if (object instanceof MediaItem) items.add((MediaItem) object);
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
