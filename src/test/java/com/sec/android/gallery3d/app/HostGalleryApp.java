package com.sec.android.gallery3d.app;

import android.os.Environment;

import com.android.providers.media.MediaStoreHost;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device under Robolectric, as the tests and the start command present it: the external
 * storage is mounted at one path for the whole run (the app keeps it in static fields) and is empty
 * at each start, with 2 GB free; Android's MediaStore is served by its stand-in before the app
 * starts; the product (see HostSystemProperties) has none of the native vendor libraries.
 */
public class HostGalleryApp extends GalleryAppImpl {
    private static File sStorage;

    @Override
    public void onCreate() {
        try {
            if (sStorage == null) {
                sStorage = Files.createTempDirectory("external-storage").toFile();
            } else {
                clear(sStorage);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(sStorage.toPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        MediaStoreHost.register(this);
        super.onCreate();
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                clear(files[i]);
            }
            files[i].delete();
        }
    }
}
