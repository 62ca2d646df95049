/*
 * Stand-in for com.samsung.android.allshare.media.MediaServiceProvider of the AllShare (DLNA)
 * framework SDK: the connection to the media service, which gives its device finder and its
 * downloader.
 */
package com.samsung.android.allshare.media;

import android.content.Context;

import com.samsung.android.allshare.ServiceConnector;
import com.samsung.android.allshare.ServiceProvider;

/** The connection to the media service. */
public class MediaServiceProvider extends ServiceProvider {
    private final MediaDeviceFinder mDeviceFinder;
    private final Downloader mDownloader;

    /** Made by ServiceConnector.createServiceProvider. */
    public MediaServiceProvider(Context context, ServiceConnector.IServiceConnectEventListener listener) {
        super(context, listener);
        mDeviceFinder = new MediaDeviceFinder(context);
        mDownloader = new Downloader(context);
    }

    public MediaDeviceFinder getDeviceFinder() {
        return mDeviceFinder;
    }

    public Downloader getDownloader() {
        return mDownloader;
    }
}
