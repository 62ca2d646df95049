/*
 * Gives the collage tests a device. JPEGs are written to Robolectric's external storage, collages
 * get the trailer regionBlock builds, and files are indexed through MediaStoreHost. start, select,
 * selectHidden and press then drive a CollageView. Each driver ends with settle, which idles the
 * main looper, draws a frame on one GL thread and advances the clock. Static fields keep the last
 * controller and root view, so the next start can stop the old watcher and a surface is created
 * only once per view.
 */
package com.sec.android.app.collage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.ui.RecordingGL;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The device's part for the tests and the start command: puts pictures into the Collage folder of
 * the emulated storage, indexes them as the media scanner would, starts the viewer as the launcher
 * or a VIEW intent does, and lets the main looper and the app's worker threads run.
 */
public final class CollageHost {
    private CollageHost() {
    }

    public static File collageFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Collage");
        // mkdirs runs on every call and its result is ignored, so the folder exists after the
        // first call and later calls just return it.
        dir.mkdirs();
        return dir;
    }

    public static MediaStoreHost mediaStore() {
        return MediaStoreHost.register(RuntimeEnvironment.getApplication());
    }

    /** The block a collage carries after its image data: its sources and their regions. */
    public static byte[] regionBlock(String[] sources, int[][] regions) {
        // The inner block holds the source count and a newline; then, per source, its UTF-8 byte
        // length, the bytes and a newline; then every region value with a newline. All ints are
        // four little-endian bytes, so 1 is written 01 00 00 00.
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        le(block, sources.length);
        block.write('\n');
        for (String source : sources) {
            byte[] name = source.getBytes(StandardCharsets.UTF_8);
            le(block, name.length);
            block.write(name, 0, name.length);
            block.write('\n');
        }
        for (int[] region : regions) {
            for (int value : region) {
                le(block, value);
                block.write('\n');
            }
        }
        // The block's length and a newline follow it, then the 25-byte ASCII marker ends the data,
        // so the block can be found from the end. For one source "ab" with region {0, 0, 48, 64}:
        // the count takes 5 bytes, the source 7 and the region 20, giving a 32-byte block and 62
        // bytes in all.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = block.toByteArray();
        out.write(bytes, 0, bytes.length);
        le(out, bytes.length);
        out.write('\n');
        byte[] marker = "COLLAGE_21061981_15011982".getBytes(StandardCharsets.US_ASCII);
        out.write(marker, 0, marker.length);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value) {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
    }

    /** A JPEG picture of one colour, followed by the extra bytes given. */
    public static File writePicture(File file, int color, byte[] extra) throws IOException {
        // A 96 × 64 picture is compressed as quality-90 JPEG, and extra is written straight after
        // the compressed data in the same stream.
        Bitmap bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.write(extra);
        }
        return file;
    }

    /** A collage in the Collage folder made of the given source files, indexed as taken then. */
    public static Uri putCollage(MediaStoreHost store, String name, long dateTaken, File... sources)
            throws IOException {
        String[] paths = new String[sources.length];
        int[][] regions = new int[sources.length][];
        for (int i = 0; i < sources.length; i++) {
            paths[i] = sources[i].getPath();
            // Regions are x, y, width, height, and each source gets a 48-wide column of the 96 ×
            // 64 picture: two sources get {0, 0, 48, 64} and {48, 0, 48, 64}.
            regions[i] = new int[] {i * 48, 0, 48, 64};
        }
        File file = writePicture(new File(collageFolder(), name), Color.rgb(40 * sources.length, 120, 200),
                regionBlock(paths, regions));
        return store.index(file, dateTaken);
    }

    /** Copies a picture into the Collage folder and indexes it as taken then. */
    public static Uri copyIntoCollageFolder(MediaStoreHost store, File source, long dateTaken)
            throws IOException {
        File file = new File(collageFolder(), source.getName());
        java.nio.file.Files.copy(source.toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The copy replaces any file of the same name and is indexed every time, with no check for
        // an existing row.
        return store.index(file, dateTaken);
    }

    private static ActivityController<CollageView> sStarted;

    /**
     * Starts the viewer as a new process would: the Collage folder watcher of an earlier start
     * stops and the detail view's once-per-process ROI load is due again.
     */
    public static ActivityController<CollageView> start(Intent intent) {
        // The watcher is read by reflection from the previous activity's private field
        // mCollageFileObserver and stopped, so it no longer reacts to files the next test writes.
        FileObserver watcher = sStarted == null ? null
                : (FileObserver) ReflectionHelpers.getField(sStarted.get(), "mCollageFileObserver");
        if (watcher != null) {
            watcher.stopWatching();
        }
        DetailViewState.mStart = 0;
        ActivityController<CollageView> controller = Robolectric.buildActivity(CollageView.class, intent);
        sStarted = controller;
        // setup takes the activity through create, start, resume and becoming visible; settle then
        // lets the work it posted finish.
        controller.setup();
        settle(controller.get());
        return controller;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static Intent viewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg");
    }

    /**
     * Runs the main looper, its delayed messages and the results of the worker threads, and lets
     * the GL thread draw the viewer's frames (GLES draws nothing here, as the host has no GPU).
     */
    public static void settle(Activity activity) {
        // Twenty rounds each advance the clock 100 ms, so delayed messages up to about two seconds
        // come due. The 10 ms real sleep gives worker threads time between rounds, and the last
        // idle runs whatever the final frame posted.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            drawFrame(activity);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every GL call runs on this single thread, so surface setup and frames happen in order on one
     * thread.
     */
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "GLThread"));
    private static final RecordingGL GL = new RecordingGL();
    private static GlRootView sSurface;

    /** One frame of the GL root view on the GL thread, after creating its surface once. */
    private static void drawFrame(Activity activity) {
        final GlRootView root = activity == null ? null : (GlRootView) activity.findViewById(R.id.gl_root_view);
        // No root view, or one not yet laid out with width 0, means no frame is drawn.
        if (root == null || root.getWidth() == 0) {
            return;
        }
        // A new root view, as a new activity brings, gets onSurfaceCreated and onSurfaceChanged
        // before its first frame; later frames of the same view skip them.
        final boolean create = sSurface != root;
        sSurface = root;
        Future<?> frame = GL_THREAD.submit(() -> {
            if (create) {
                root.onSurfaceCreated(GL.gl, null);
                root.onSurfaceChanged(GL.gl, root.getWidth(), root.getHeight());
            }
            root.onDrawFrame(GL.gl);
        });
        try {
            // Waits at most 5 s for the frame. A timeout or an exception on the GL thread becomes
            // IllegalStateException, failing the test instead of hanging it.
            frame.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("GL thread", e);
        }
    }

    /** Picks the item of the viewer's options menu, as a tap on the action bar does; a hidden one can't be. */
    public static void select(CollageView activity, int itemId) {
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        MenuItem item = menu == null ? null : menu.findItem(itemId);
        // A missing menu, a missing item or a hidden item throws, with the item named by its
        // resource entry name.
        if (item == null || !item.isVisible()) {
            throw new IllegalArgumentException((item == null ? "no menu item " : "hidden menu item ")
                    + activity.getResources().getResourceEntryName(itemId));
        }
        activity.onOptionsItemSelected(item);
        settle(activity);
    }

    /** Runs the action bar's handler of an item the user can't see: for jobs that no visible item reaches. */
    public static void selectHidden(CollageView activity, int itemId) {
        // There is no visibility check here, so a hidden item's handler runs; an item absent from
        // the menu is passed as null.
        activity.onOptionsItemSelected(Shadows.shadowOf(activity).getOptionsMenu().findItem(itemId));
        settle(activity);
    }

    /** A key pressed and released: it goes to the dialog while one shows, as on a device, else to the viewer. */
    public static void press(CollageView activity, int keyCode) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog and Activity both implement Window.Callback, so the key goes to whichever is in
        // front, while settle still runs for the activity.
        Window.Callback target = dialog != null && dialog.isShowing() ? dialog : activity;
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(activity);
    }
}
