/*
 * Opens a plain picture or a video outside the Collage folder with a VIEW intent, then drives one
 * detail view action per test through CollageHost's menu selection, key presses or touch events.
 * Each result is read where the action leaves it: the HostPrintSpooler shadow's jobs, broadcasts
 * sent to the application, started activities, the media store row, the file's EXIF data or the
 * shown item. GalleryFeature's static device type is changed in some tests and set back to PHONE
 * after each one.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.util.GalleryFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/**
 * Jobs A10 to A15 from the detail view that a VIEW intent opens on a picture (or a video) that is
 * no collage: print, copy to clipboard, rotate, crop, camera, video play and trim.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPrintSpooler.class)
public class DetailViewItemJobsTest {
    private MediaStoreHost mStore;
    private File mFile;
    private Uri mUri;

    /** The kind of device GalleryFeature found at the start (PHONE, TABLET, CAMERA...). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void device(String type) throws Exception {
        // mDeviceType is a public static enum field; Enum.valueOf maps the name to a constant of
        // the field's own enum type, and a name that matches no constant throws
        // IllegalArgumentException.
        Field field = GalleryFeature.class.getField("mDeviceType");
        field.set(null, Enum.valueOf((Class) field.getType(), type));
    }

    @After
    public void phone() throws Exception {
        device("PHONE");
    }

    /**
     * Each call replaces mStore, mFile and mUri, so every test works on the one item it opened.
     */
    private CollageView open(String name, String mimeType) throws Exception {
        mStore = CollageHost.mediaStore();
        mFile = new File(CollageHost.collageFolder().getParentFile(), name);
        if (mimeType.startsWith("video/")) {
            // A video file holds 2048 zero bytes; the play and trim checks below look only at
            // intents, not at the file's content.
            Files.write(mFile.toPath(), new byte[2048]);
        } else {
            CollageHost.writePicture(mFile, 0xff3366cc, new byte[0]);
        }
        // mUri and mFile are kept for the later assertions, which compare URIs, paths and rows.
        mUri = mStore.index(mFile, 1000000L);
        return CollageHost.start(new Intent(Intent.ACTION_VIEW).setDataAndType(mUri, mimeType)).get();
    }

    private static Intent started(Activity activity, String action) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Takes started activities off the shadow's queue until one matches, so intents before the
        // match are used up and a second call cannot see them.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action + " started");
    }

    private static Intent broadcast(String action) {
        // Searches every broadcast sent through the application so far, in order, and returns the
        // first one with the action.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action + " sent");
    }

    @Test
    public void printSendsThePictureToThePrintServiceAsOnePhotoPage() throws Exception {
        CollageView viewer = open("plain.jpg", "image/jpeg");

        CollageHost.select(viewer, R.id.action_printer);

        // One print job, named after the file.
        assertEquals("[plain.jpg]", HostPrintSpooler.sJobNames.toString());
        PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        // Lays out the first submitted document for A4 at 300 dpi with no margins; the callback
        // stores the info, which is read as soon as onLayout returns.
        HostPrintSpooler.sDocuments.get(0).onLayout(null, new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        laidOut[0] = info;
                    }
                }, new Bundle());
        assertEquals(1, laidOut[0].getPageCount());
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, laidOut[0].getContentType());
    }

    @Test
    public void copyToClipboardHandsThePicturesPathToTheClipboardService() throws Exception {
        CollageView viewer = open("plain.jpg", "image/jpeg");

        CollageHost.select(viewer, R.id.action_copy_to_clipboard);

        Intent copy = broadcast("com.samsung.clipboardsaveservice.CLIPBOARD_COPY_RECEIVER");
        // The file reaches the clipboard service by a broadcast that carries its path in
        // "copyPath", not by starting an activity.
        assertEquals(mFile.getPath(), copy.getStringExtra("copyPath"));
    }

    /**
     * Reads the orientation column of the opened item's row directly through the resolver.
     */
    private int rowOrientation(CollageView viewer) {
        Cursor row = viewer.getContentResolver().query(mUri,
                new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        // The cursor is closed in finally, so a failed read does not leave it open.
        try {
            row.moveToFirst();
            return row.getInt(0);
        } finally {
            row.close();
        }
    }

    /**
     * The viewer hides rotate and crop (it always opens as the collage viewer), so no user picks
     * them here; the items stay in the menu and the test runs the action bar's handler.
     */
    @Test
    public void rotateTurnsThePictureInItsRowItsFileAndOnThePage() throws Exception {
        CollageView viewer = open("plain.jpg", "image/jpeg");

        CollageHost.selectHidden(viewer, R.id.action_rotate_cw);
        // One clockwise turn sets 90 in three places: the store row, the EXIF orientation tag and
        // the item on the page.
        assertEquals(90, rowOrientation(viewer));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(mFile.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals(90, CollageScreen.item(viewer).getRotation());

        // Two counter-clockwise turns from 90 go to 0 and then wrap around to 270.
        CollageHost.selectHidden(viewer, R.id.action_rotate_ccw);
        CollageHost.selectHidden(viewer, R.id.action_rotate_ccw);
        assertEquals(270, rowOrientation(viewer));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270,
                new ExifInterface(mFile.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals(270, CollageScreen.item(viewer).getRotation());
    }

    @Test
    public void cropHandsThePictureToTheCropperAndShowsTheSavedCrop() throws Exception {
        CollageView viewer = open("plain.jpg", "image/jpeg");

        CollageHost.selectHidden(viewer, R.id.action_crop);

        ShadowActivity.IntentForResult crop = Shadows.shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(mUri.getLastPathSegment(), crop.intent.getData().getLastPathSegment());
        assertEquals("image/jpeg", crop.intent.getType());
        // The crop result file is written and indexed before the result arrives; settling shows
        // the page still on plain until receiveResult hands back the new file's URI.
        File saved = CollageHost.writePicture(new File(mFile.getParentFile(), "plain_crop.jpg"), 0xff3366cc, new byte[0]);
        Uri savedUri = mStore.index(saved, 500000L);
        CollageHost.settle(viewer);
        assertEquals("plain", CollageScreen.item(viewer).getName());
        Shadows.shadowOf(viewer).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(savedUri));
        CollageHost.settle(viewer);

        assertEquals("plain_crop", CollageScreen.item(viewer).getName());
    }

    @Test
    public void cameraButtonStartsTheStillCamera() throws Exception {
        GalleryFeature.mUseCameraButtonAtDetailView = true; // a device for the USA
        CollageView viewer = open("plain.jpg", "image/jpeg");
        // The visible-menu check confirms that the flag set above takes effect for the detail
        // view.
        assertTrue(CollageScreen.visibleMenuItems(viewer).contains("action_camera"));

        CollageHost.select(viewer, R.id.action_camera);

        Intent camera = started(viewer, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        assertTrue(camera.getBooleanExtra("from-Gallery", false));
        // Masks the flags so that only the CLEAR_TOP bit is compared; other flags may be set as
        // well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void focusKeyOnACameraPressesTheCameraButton() throws Exception {
        device("CAMERA");
        CollageView viewer = open("plain.jpg", "image/jpeg");

        // With the device type set to CAMERA, the focus key makes the viewer send a CAMERA_BUTTON
        // broadcast that carries a camera key-down event.
        CollageHost.press(viewer, KeyEvent.KEYCODE_FOCUS);

        Intent button = broadcast("android.intent.action.CAMERA_BUTTON");
        KeyEvent key = button.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_CAMERA, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, key.getAction());
    }

    @Test
    public void tapOnAVideoPlaysItAndTrimHandsItToTheTrimmer() throws Exception {
        CollageView viewer = open("clip.mp4", "video/mp4");
        View page = viewer.findViewById(R.id.gl_root_view);
        long now = SystemClock.uptimeMillis();
        // The touch lands at the centre of the GL page; a down and an up 50 ms apart at the same
        // point make a tap.
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;

        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        CollageHost.settle(viewer);

        Intent play = started(viewer, Intent.ACTION_VIEW);
        assertEquals(mUri.getLastPathSegment(), play.getData().getLastPathSegment());
        assertEquals("video/mp4", play.getType());
        assertEquals("clip", play.getStringExtra(Intent.EXTRA_TITLE));

        CollageHost.select(viewer, R.id.action_video_trim);

        Intent trim = started(viewer, "android.intent.action.TRIM");
        // Playback was checked only by the last segment of the store URI, but the trimmer must get
        // a file URI of the same file in its "uri" extra.
        assertEquals(Uri.fromFile(mFile), trim.getParcelableExtra("uri"));
    }
}
