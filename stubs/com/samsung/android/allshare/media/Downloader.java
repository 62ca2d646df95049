/*
 * Stand-in for the downloader of the AllShare (DLNA) framework SDK's media service, which copies
 * items of a media server to this device. It hands each web item to Android's DownloadManager,
 * into the public Download folder.
 */
package com.samsung.android.allshare.media;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;

import java.util.ArrayList;

/** Downloads items of a media server. */
public class Downloader {
    private final Context mContext;

    Downloader(Context context) {
        mContext = context;
    }

    /**
     * Queues a download of each http(s) item of the named server; items elsewhere are skipped.
     * INVALID_ARGUMENT when no item could be queued.
     */
    public ERROR Download(String provider, ArrayList<Item> items) {
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        int queued = 0;
        for (Item item : items) {
            String scheme = item.getURI() != null ? item.getURI().getScheme() : null;
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                continue;
            }
            String name = item.getTitle() != null ? item.getTitle() : item.getURI().getLastPathSegment();
            manager.enqueue(new DownloadManager.Request(item.getURI())
                    .setTitle(name)
                    .setDescription(provider)
                    .setMimeType(item.getMimetype())
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name));
            queued++;
        }
        return queued > 0 ? ERROR.SUCCESS : ERROR.INVALID_ARGUMENT;
    }
}
