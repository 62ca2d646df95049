package com.sec.android.gallery3d.app;

import com.android.providers.media.MediaStoreHost;

/**
 * The device under Robolectric, as the tests and the start command present it: Android's
 * MediaStore is served by its stand-in before the app starts; the product (see
 * HostSystemProperties) has none of the native vendor libraries.
 */
public class HostGalleryApp extends GalleryAppImpl {
    @Override
    public void onCreate() {
        MediaStoreHost.register(this);
        super.onCreate();
    }
}
