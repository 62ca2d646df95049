/*
 * Robolectric tests drive the photo note editor end to end. A picture is written and indexed in
 * the media store, the viewer is started on it, and a menu item starts the editor for a result.
 * Touch events drawn on the editor's canvas become strokes. The helpers share state through
 * fields: viewPhoto must run first, and open records the started intent, which close later hands
 * back to the paused viewer. Background saves are awaited through the serial AsyncTask executor
 * before the photo file, the media store, the stroke database and the viewer's note icon are
 * checked.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.media.MediaStoreHost;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.util.ConvertData;
import com.sec.android.app.collage.CollageHost;
import com.sec.android.app.collage.CollageScreen;
import com.sec.android.app.collage.CollageView;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.ui.GLView;
import com.sec.android.gallery3d.ui.ImageNoteView;
import com.sec.samsung.collage.glview.GlRootView;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.resourcemanager.ResourceManagerContract;
import com.zensatro.resourcemanager.ResourceManagerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs B1, B2 and B3: the photo note editor started from the detail view's menu. */
@RunWith(RobolectricTestRunner.class)
public class PhotoNoteTest {
    /**
     * Created by viewPhoto; open pauses and stops it, and close restarts and resumes it, so the
     * viewer's lifecycle matches going behind the editor and coming back.
     */
    private ActivityController<CollageView> mController;
    private CollageView mViewer;
    private File mPhoto;
    /**
     * The intent the viewer started in open; close passes it back with the result so the viewer
     * can match the result to its request.
     */
    private Intent mStarted;

    /**
     * Writes a one-colour picture into the collage folder, indexes it in the media store and
     * starts the viewer on its content uri; open, noteIcon and the media id lookups all depend on
     * it.
     */
    private void viewPhoto() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        mPhoto = CollageHost.writePicture(new File(CollageHost.collageFolder(), "photo.jpg"), 0xff3366cc,
                new byte[0]);
        Uri uri = store.index(mPhoto, 1000000L);
        mController = CollageHost.start(CollageHost.viewIntent(uri));
        mViewer = mController.get();
    }

    /** Picks the detail view's menu item and opens the editor it starts, the viewer going behind it. */
    private PhotoNote open(int itemId) {
        CollageHost.select(mViewer, itemId);
        // Takes the next intent the viewer started for a result; each call consumes it, so every
        // open expects a fresh start.
        ShadowActivity.IntentForResult started = shadowOf(mViewer).getNextStartedActivityForResult();
        assertEquals(PhotoNote.IMAGE_NOTE_REQUEST, started.requestCode);
        mStarted = started.intent;
        // Resolving the intent through the package manager checks that it reaches PhotoNote
        // itself, not just some activity.
        assertEquals(PhotoNote.class.getName(),
                mViewer.getPackageManager().resolveActivity(mStarted, 0).activityInfo.name);
        mController.pause().stop();
        // setup takes the editor through create, start and resume, so its canvas and options menu
        // exist on return.
        return Robolectric.buildActivity(PhotoNote.class, started.intent).setup().get();
    }

    /** Hands the editor's result back to the viewer, which comes to the front again. */
    private void close(PhotoNote note) {
        // The editor must already be finishing; its result code goes back with no data intent.
        assertTrue(note.isFinishing());
        shadowOf(mViewer).receiveResult(mStarted, shadowOf(note).getResultCode(), null);
        mController.restart().resume();
        CollageHost.settle(mViewer);
    }

    private static NoteSpenSurfaceView canvas(Activity note) {
        ViewGroup container = (ViewGroup) note.findViewById(R.id.canvas_container);
        // The canvas is assumed to be the container's first child, so the cast fails if anything
        // else sits there.
        return (NoteSpenSurfaceView) container.getChildAt(0);
    }

    private static void draw(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Index 0 is checked first, so a single pair yields only a DOWN and no UP; at least
            // two pairs are needed for a whole stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by ten times the array index. For draw(view, 20, 160, 60, 180, 100,
            // 200) this gives DOWN at t, MOVE at t+20 and UP at t+40.
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
            event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
            view.dispatchTouchEvent(event);
            // Each event goes back to the pool once dispatch returns, since the view handles it
            // synchronously.
            event.recycle();
        }
    }

    @After
    public void tearDown() {
        // A static flag outlives the test, so it is reset here to keep the next test on the
        // refusing path.
        Engine.acceptsCertificate = false;
    }

    @Test
    public void noteIsDrawnUndoneRedoneSavedInThePhotoReopenedAndDeleted() throws Exception {
        handwritingDevice();
        viewPhoto();
        assertEquals(GLView.INVISIBLE, noteIcon().getVisibility());
        PhotoNote note = open(R.id.action_imagenote);
        NoteSpenSurfaceView canvas = canvas(note);

        draw(canvas, 20, 160, 60, 180, 100, 200);
        // Three points in one gesture make one object; undo and redo then toggle that count
        // between 0 and 1.
        assertEquals(1, canvas.getSpenPageDoc().getObjectCount(false));
        note.findViewById(R.id.undo_btn).performClick();
        assertEquals(0, canvas.getSpenPageDoc().getObjectCount(false));
        note.findViewById(R.id.redo_btn).performClick();
        assertEquals(1, canvas.getSpenPageDoc().getObjectCount(false));
        note.findViewById(R.id.open_done_btn).performClick();
        // Saving runs in the background, so the result must be awaited before close asserts that
        // the editor is finishing.
        finishTasks(note);
        close(note);

        // the note stands in the photo's file, and the detail view shows its note icon; the engine
        // as shipped refuses its missing licence, so no handwriting is indexed
        assertTrue(SPDChecker.isValid(mPhoto.getPath()));
        assertNull(strokeRow(((LocalImage) CollageScreen.item(mViewer)).getItemId()));
        assertEquals(GLView.VISIBLE, noteIcon().getVisibility());

        note = open(R.id.action_imagenote);
        SpenObjectStroke stroke = (SpenObjectStroke) canvas(note).getSpenPageDoc().getObjectList(
                SpenObjectBase.TYPE_STROKE).get(0);
        // The three drawn points lie far apart, so all of them come back from the file when the
        // editor reopens.
        assertEquals(3, stroke.getPoints().length);

        pick(note, R.id.delete);
        // Deleting asks first; only the positive button removes the note.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollageHost.settle(note);
        close(note);
        assertFalse(SPDChecker.isValid(mPhoto.getPath()));
        assertEquals(GLView.INVISIBLE, noteIcon().getVisibility());
    }

    @Test
    public void drawingInTheFrameSavesANewIndexedPng() throws Exception {
        viewPhoto();
        PhotoNote frame = open(R.id.action_polaroidframe);
        draw(canvas(frame), 30, 30, 80, 50);
        pick(frame, R.id.save);
        finishTasks(frame);

        // The listing assumes this save is the only file in the folder.
        File[] saved = new File(PhotoNote.PHOTO_FRAME_FOLDER).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // The saved path must appear in exactly one media store row, proving the new PNG was
        // indexed.
        try (Cursor c = frame.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[] {saved[0].getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
        assertTrue(frame.isFinishing());
    }

    /** The device's handwriting recognition: pen feature level 2, a handwriting language and the resource manager. */
    private static void handwritingDevice() {
        Context context = RuntimeEnvironment.getApplication();
        FeatureInfo usp = new FeatureInfo();
        usp.name = "com.sec.feature.spen_usp";
        // The version is the feature level that counts as handwriting support.
        usp.version = 2;
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(usp);
        Settings.System.putString(context.getContentResolver(), "handwriting_language", "en_US");
        // The resource manager provider is registered under its authority so the editor can reach
        // it.
        Robolectric.setupContentProvider(ResourceManagerProvider.class, ResourceManagerContract.AUTHORITY);
    }

    private static float[] loop(float cx, float cy, float r, int points) {
        float[] xy = new float[points * 2];
        for (int i = 0; i < points; i++) {
            // Angles start at the top (−π/2) and divide by points − 1, so the last point repeats
            // the first and closes the loop. loop(120, 180, 30, 30) starts and ends at (120, 150).
            // At least two points are needed.
            double a = -Math.PI / 2 - 2 * Math.PI * i / (points - 1);
            xy[i * 2] = (float) (cx + r * Math.cos(a));
            xy[i * 2 + 1] = (float) (cy + r * Math.sin(a));
        }
        return xy;
    }

    /** The StrokeDb row of the media id: its word and region, or null. */
    private static String[] strokeRow(long mediaId) {
        try (Cursor c = StrokeDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().query(
                StrokeDbHelper.TABLE_NAME, new String[] {StrokeDbHelper.COLUMN_WORD, StrokeDbHelper.COLUMN_REGION},
                StrokeDbHelper.COLUMN_MEDIA_ID + " = ?", new String[] {String.valueOf(mediaId)}, null, null, null)) {
            // Only the first matching row is read; with no row the method returns null.
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        }
    }

    @Test
    public void savedStrokesEndAsWordsAndRegionsInStrokeDb() throws Exception {
        handwritingDevice();
        Engine.acceptsCertificate = true; // the licence check: only a test lets the engine stand-in accept
        viewPhoto();
        PhotoNote note = open(R.id.action_imagenote);
        NoteSpenSurfaceView canvas = canvas(note);
        // "no" written at the top left, a closed loop apart at the bottom right
        draw(canvas, 20, 210, 20, 180, 25, 162, 40, 152, 50, 150, 60, 152, 75, 162, 80, 180, 81, 210);
        draw(canvas, loop(120, 180, 30, 30));
        draw(canvas, loop(250, 280, 40, 40));
        note.findViewById(R.id.open_done_btn).performClick();
        finishTasks(note);

        String[] row = strokeRow(((LocalImage) CollageScreen.item(mViewer)).getItemId());
        // the loop is the circle gesture, the strokes on the left the word; regions in page points
        assertEquals("\uF893|no", row[0]);
        // Regions are separated by '|' in the same order as the words, so the gesture's region
        // comes first.
        String[] regions = row[1].split("\\|");
        assertRegion(new float[] {210, 111.5f, 290, 191.4f}, regions[0]);
        assertRegion(new float[] {20, 21.5f, 150, 81.5f}, regions[1]);
    }

    @Test
    public void slowStrokeKeepsEveryPointTwoUnitsFromTheLastKept() throws Exception {
        handwritingDevice();
        viewPhoto();
        NoteSpenSurfaceView canvas = canvas(open(R.id.action_imagenote));
        float[] xy = new float[42];
        // Twenty-one points one unit apart run from x = 20 to 40. Keeping only points at least two
        // units from the last kept leaves 20, 22, …, 40, which is 11 points.
        for (int i = 0; i < 21; i++) { // one unit a step
            xy[i * 2] = 20 + i;
            xy[i * 2 + 1] = 100;
        }
        draw(canvas, xy);

        Stroker strokes = ConvertData.convertSpenPageDocToStroker(canvas.getSpenPageDoc(), canvas.getContext());
        assertEquals(11, strokes.getStroke(0).getPointCount());
    }

    @Test
    public void noteWithoutStrokesStoresNothing() throws Exception {
        handwritingDevice();
        viewPhoto();
        PhotoNote note = open(R.id.action_imagenote);
        // Saving an empty page still finishes the editor, but it must write no stroke row.
        pick(note, R.id.save);
        finishTasks(note);

        assertTrue(note.isFinishing());
        assertNull(strokeRow(((LocalImage) CollageScreen.item(mViewer)).getItemId()));
    }

    private static void assertRegion(float[] expected, String region) {
        String[] values = region.split(",");
        // Each region holds four comma-separated floats compared in order, within 0.1 to absorb
        // rounding.
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], Float.parseFloat(values[i]), 0.1f);
        }
    }

    /** Lets the editor's background tasks end and their results reach the main thread. */
    private static void finishTasks(Activity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this task runs only after every task already
        // queued on it. The latch therefore opens once the editor's queued work is done.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Settling afterwards lets results posted from those tasks reach the main thread.
        CollageHost.settle(activity);
    }

    private static void pick(Activity activity, int itemId) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        // Checking visibility first makes a hidden item fail the test instead of its handler being
        // called directly.
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    /** The detail view's photo note icon. */
    private ImageNoteView noteIcon() {
        // The search starts from the content pane of the viewer's GL root view.
        return noteIcon(((GlRootView) mViewer.findViewById(R.id.gl_root_view)).getContentPane());
    }

    /**
     * Searches depth first, testing the view itself before its components, and returns the first
     * match or null when none is found.
     */
    private static ImageNoteView noteIcon(GLView view) {
        if (view instanceof ImageNoteView) {
            return (ImageNoteView) view;
        }
        for (int i = 0; i < view.getComponentCount(); i++) {
            ImageNoteView found = noteIcon(view.getComponent(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
