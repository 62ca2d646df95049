/*
 * Builds the file path for a named blob cache and opens it, preferring the external cache folder
 * over the app's internal one.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.util.Log;

import com.sec.android.gallery3d.common.BlobCache;

import java.io.File;
import java.io.IOException;

/**
 * Opens the app's blob caches by file name in the gallery's cache folder.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    /**
     * The cache named filename, opened anew from its files; null when it can't be opened.
     */
    public static BlobCache getCache(Context context, String filename, int maxEntries,
            int maxBytes, int version) {
        File cacheDir = GalleryUtils.getExternalCacheDir(context);
        // GalleryUtils gives no external folder here, so the internal cache folder is used
        // instead.
        if (cacheDir == null) cacheDir = context.getCacheDir();
        // The result of mkdirs is ignored; if the folder still cannot be made, BlobCache's
        // IOException turns the call into null.
        cacheDir.mkdirs();
        String path = new File(cacheDir, filename).getAbsolutePath();
        try {
            return new BlobCache(path, maxEntries, maxBytes, version);
        } catch (IOException e) {
            Log.e(TAG, "Cannot instantiate cache!", e);
            return null;
        }
    }
}
