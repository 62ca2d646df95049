/*
 * Wraps the application's DataManager behind IDataProxy. Every call fetches the DataManager afresh
 * from the application context, so nothing is cached here. getTopMediaSet maps a TOP_SET value to
 * a set path and then resolves it like any other path. getMediaItemList reads the whole set in one
 * request, and the item operations hand straight to the MediaObject.
 */
package com.sec.samsung.collage.model;

import android.content.Context;
import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.patterns.proxy.Proxy;

/**
 * The gallery's media, registered as "DATA_PROXY": it reads and changes items and sets through
 * the application's DataManager.
 */
public class DataProxy extends Proxy implements IDataProxy {
    /** Bits of getTopMediaSet's type: images, videos, both, and this device only. */
    public static final int TOP_SET_IMAGE = 1;
    /**
     * TOP_SET_ALL is TOP_SET_IMAGE | TOP_SET_VIDEO, so it also serves as the mask for the media
     * bits.
     */
    public static final int TOP_SET_VIDEO = 2;
    public static final int TOP_SET_ALL = 3;
    /**
     * getTopMediaSet masks this bit away with type & TOP_SET_ALL, so it selects the same local
     * path as the value without it.
     */
    public static final int TOP_SET_LOCAL_ONLY = 4;
    /** Sets of the other sources, which this app does not hold. */
    public static final int TOP_SET_CLOUD = 8;
    public static final int TOP_SET_FACEBOOK = 9;
    public static final int TOP_SET_PICASA = 10;
    public static final int TOP_SET_TCLOUD = 12;

    private final Context mContext;

    /**
     * proxyName is the name this proxy is registered under.
     */
    public DataProxy(String proxyName, Context context) {
        super(proxyName);
        mContext = context;
    }

    /**
     * The application object must be a GalleryApp, or the cast fails.
     */
    private DataManager getDataManager() {
        return ((GalleryApp) mContext.getApplicationContext()).getDataManager();
    }

    @Override
    public MediaSet getTopMediaSet() {
        return getTopMediaSet(TOP_SET_ALL);
    }

    @Override
    public MediaSet getTopMediaSet(int type) {
        String path;
        // Examples: 8 gives the cloud path; 5 (image plus local only) masks to 1 and gives
        // /local/image; 0, 3 and 7 all give /local/all.
        switch (type) {
            case TOP_SET_CLOUD:
                path = "/cloud/all";
                break;
            case TOP_SET_FACEBOOK:
                path = "/facebook/all";
                break;
            case TOP_SET_PICASA:
                path = "/picasa/all";
                break;
            case TOP_SET_TCLOUD:
                path = "/tcloud/all";
                break;
            default:
                switch (type & TOP_SET_ALL) {
                    case TOP_SET_IMAGE:
                        path = "/local/image";
                        break;
                    case TOP_SET_VIDEO:
                        path = "/local/video";
                        break;
                    default:
                        path = "/local/all";
                        break;
                }
                break;
        }
        return getMediaSet(path);
    }

    @Override
    public MediaSet getMediaSet(String setPath) {
        return getDataManager().getMediaSet(setPath);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends MediaObject> List<T> getMediaItemList(String setPath) {
        List<T> items = new ArrayList<T>();
        MediaSet set = getMediaSet(setPath);
        if (set != null) {
            // Asks for every item in one range, starting at 0 with a length of the item count.
            // Because the cast is unchecked, a T that the items do not match fails only where the
            // caller reads an element.
            for (MediaItem item : set.getMediaItem(0, set.getMediaItemCount())) {
                items.add((T) item);
            }
        }
        return items;
    }

    public MediaObject getMediaObject(Path path) {
        return getDataManager().getMediaObject(path);
    }

    public MediaObject getMediaObject(String path) {
        return getDataManager().getMediaObject(path);
    }

    public Path findPathByUri(Uri uri) {
        return getDataManager().findPathByUri(uri);
    }

    public Path getDefaultSetOf(Path item) {
        return getDataManager().getDefaultSetOf(item);
    }

    public void deleteItem(MediaObject object) {
        object.delete();
    }

    /** Copies the item into the folder, under newName when it is given. */
    public boolean copyItem(MediaObject object, String dirPath, String newName) {
        // Returns whatever MediaObject reports; no result is checked here, and the same holds for
        // moveItem.
        return object.copy(dirPath, newName);
    }

    /** Moves the item into the folder, under newName when it is given. */
    public boolean moveItem(MediaObject object, String dirPath, String newName) {
        return object.move(dirPath, newName);
    }
}
