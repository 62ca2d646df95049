/*
 * Application subclass that prepares the simulated device and then runs the gallery's own
 * start-up. onCreate prepares storage, registers the media and contacts providers, and adds the
 * system feature. It then drops media objects left on interned paths and resets a static start-up
 * flag. super.onCreate comes last, so the app starts against a device that is already prepared.
 */
package com.sec.android.gallery3d.app;

import android.content.pm.FeatureInfo;
import android.os.Environment;

import com.android.providers.contacts.ContactsHost;
import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.data.Path;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device under Robolectric, as the tests and the start command present it: the external
 * storage (with its public folders, Pictures...) is mounted at one path for the whole run (the app
 * keeps it in static fields) and is empty
 * at each start, with 2 GB free; Android's MediaStore is served by its stand-in before the app
 * starts, and the contacts by theirs; the product (see HostSystemProperties) has none of the native vendor libraries; it has
 * the handwriting search feature. Each
 * start is a new process for the media objects too: the objects that the interned paths still hold
 * from an earlier start (Robolectric keeps static state between tests) are forgotten.
 */
public class HostGalleryApp extends GalleryAppImpl {
    /**
     * Created on the first start and then reused for the rest of the JVM. Later starts only empty
     * it, so the path that the app keeps in static fields stays valid.
     */
    private static File sStorage;

    @Override
    public void onCreate() {
        try {
            if (sStorage == null) {
                sStorage = Files.createTempDirectory("external-storage").toFile();
            } else {
                // Removes the contents but keeps the directory itself.
                clear(sStorage);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(sStorage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sStorage.toPath());
        // Registers 1 << 20 = 1048576 blocks in total, with 1 << 19 = 524288 of them free and
        // available, which is half the volume.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        MediaStoreHost.register(this);
        ContactsHost.register();
        // the handwriting search of photo notes (GalleryFeature reads it once, at the first start),
        // also in the device's list of features, which is never empty on a device
        FeatureInfo findo = new FeatureInfo();
        findo.name = "com.sec.feature.findo";
        Shadows.shadowOf(getPackageManager()).addSystemAvailableFeature(findo);
        Shadows.shadowOf(getPackageManager()).setSystemFeature(findo.name, true);
        // Has to run before super.onCreate, so the data layer builds fresh objects rather than
        // reusing those from an earlier test.
        forgetMediaObjects();
        try { // the face tags' contact sync is set up once a process
            // The field is used under its name as it stands. It is set to false so that
            // super.onCreate performs the face tag setup again in this start.
            Field faceTag = GalleryAppImpl.class.getDeclaredField("alreadtInitFaceTag");
            faceTag.setAccessible(true);
            faceTag.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Reaches Path's private fields by reflection, starting at the static root of the path tree.
     */
    private static void forgetMediaObjects() {
        try {
            Field root = Path.class.getDeclaredField("sRoot");
            Field object = Path.class.getDeclaredField("mObject");
            Field children = Path.class.getDeclaredField("mChildren");
            root.setAccessible(true);
            object.setAccessible(true);
            children.setAccessible(true);
            forget((Path) root.get(null), object, children);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void forget(Path path, Field object, Field children) throws IllegalAccessException {
        object.set(path, null);
        HashMap<String, WeakReference<Path>> map = (HashMap<String, WeakReference<Path>>) children.get(path);
        if (map == null) {
            return;
        }
        for (WeakReference<Path> child : new ArrayList<WeakReference<Path>>(map.values())) {
            Path p = child.get();
            if (p != null) {
                forget(p, object, children);
            }
        }
    }

    /**
     * Deletes a directory's contents before deleting the directory itself, because File.delete
     * fails on a non-empty directory. listFiles returns null for an unreadable directory, which
     * ends the loop.
     */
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
