/*
 * Reads all of its input from system properties, so with none set it only starts the viewer with
 * its launcher intent and prints the first screen. sent() keeps a cursor into the broadcast list
 * and clears the print spooler, so each printout shows only what the latest step caused.
 */
package com.sec.android.app.collage;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.android.providers.media.MediaStoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the device's part. It copies the pictures named by -Dfiles into the
 * Collage folder of the emulated storage and indexes them (the first named as the newest), starts
 * CollageView with its launcher intent, or with a VIEW intent on the file that -Dview names, then
 * runs each of -Dsteps in turn (a key, as KEYCODE_ names it without the prefix, or a menu item id,
 * picked only when the user can see it) and prints what the screen shows after the start and after
 * each step. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPrintSpooler.class)
public class StartCollage {
    /**
     * Index of the first broadcast not yet printed; it only grows during the run.
     */
    private int mBroadcasts;

    /** Broadcasts sent and print jobs handed over since the last step. */
    private String sent() {
        List<Intent> broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        StringBuilder out = new StringBuilder();
        // Resumes from the cursor, printing each new intent followed by its extras.
        for (; mBroadcasts < broadcasts.size(); mBroadcasts++) {
            out.append("\nbroadcast: ").append(broadcasts.get(mBroadcasts)).append(' ').append(broadcasts.get(mBroadcasts).getExtras());
        }
        for (String job : HostPrintSpooler.sJobNames) {
            out.append("\nprint job: ").append(job);
        }
        // Clearing the spooler after printing keeps a job from being reported twice.
        HostPrintSpooler.reset();
        return out.toString();
    }

    private static List<String> list(String property) {
        List<String> values = new ArrayList<String>();
        // Splits on commas, trims each entry and drops the empty ones: "a.jpg, ,b.jpg" gives
        // [a.jpg, b.jpg], and an unset property gives an empty list.
        for (String value : System.getProperty(property, "").split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    @Test
    public void start() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        List<String> files = list("files");
        Uri view = null;
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            // With three files the dates are 180000, 120000 and 60000, so the first file named is
            // the newest.
            Uri uri = CollageHost.copyIntoCollageFolder(store, file, (files.size() - i) * 60000L);
            // Only the file name is compared, so when two files share a name the later one is
            // viewed.
            if (file.getName().equals(System.getProperty("view"))) {
                view = uri;
            }
        }
        CollageView viewer = CollageHost.start(
                view == null ? CollageHost.launcherIntent() : CollageHost.viewIntent(view)).get();
        System.out.println("== started" + (view == null ? "" : " on " + view) + "\n" + CollageScreen.describe(viewer) + sent());
        for (String step : list("steps")) {
            int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + step);
            // A step that is not a known key name is tried as a menu item id.
            if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
                CollageHost.press(viewer, keyCode);
            } else if (CollageScreen.visibleMenuItems(viewer).contains(step)) {
                // The id name is turned into the resource id of the app's own package.
                CollageHost.select(viewer, viewer.getResources().getIdentifier(step, "id", viewer.getPackageName()));
            } else {
                System.out.println("== " + step + "\nnot picked: not among the visible menu items (hidden, or no such item)");
                // An unpicked step prints only the reason, not the screen.
                continue;
            }
            System.out.println("== " + step + "\n" + CollageScreen.describe(viewer) + sent());
        }
    }
}
