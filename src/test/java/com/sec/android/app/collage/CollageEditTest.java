/*
 * Opens the viewer on a collage or a plain picture and checks what action_edit does. A collage
 * whose source files all exist starts the multigrid action for result with REQUEST_COLLAGE_EDIT.
 * One with a missing source starts nothing and shows the not-found toast. A plain picture starts
 * ACTION_EDIT on the named component with REQUEST_EDIT.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.android.providers.media.MediaStoreHost;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job A9: action_edit opens the collage editor, the toast, or the photo editor. */
@RunWith(RobolectricTestRunner.class)
public class CollageEditTest {
    private MediaStoreHost mStore;
    private File mSourceA;
    private File mSourceB;

    private CollageView viewCollageOf(File... sources) throws Exception {
        mStore = CollageHost.mediaStore();
        File dir = CollageHost.collageFolder().getParentFile();
        // The sources go to the storage root, the Collage folder's parent, as plain JPEGs with no
        // extra bytes; only collage.jpg carries the region block naming both.
        mSourceA = CollageHost.writePicture(new File(dir, "a.jpg"), Color.RED, new byte[0]);
        mSourceB = CollageHost.writePicture(new File(dir, "b.jpg"), Color.BLUE, new byte[0]);
        Uri collage = CollageHost.putCollage(mStore, "collage.jpg", 1000000L, mSourceA, mSourceB);
        return open(collage);
    }

    private static CollageView open(Uri uri) throws InterruptedException {
        CollageView viewer = CollageHost.start(CollageHost.viewIntent(uri)).get();
        // Waits up to 100 × 50 ms, five seconds, for the ROI load signal, then returns either way,
        // leaving the assertions to fail if the load never finished.
        for (int i = 0; i < 100 && !CollageView.CollageROILoadDoneSignal; i++) {
            Thread.sleep(50);
        }
        return viewer;
    }

    @Test
    public void editOnCollageWithAllSourcesStartsTheCollageEditor() throws Exception {
        CollageView viewer = viewCollageOf();
        Uri collage = CollageScreen.item(viewer).getContentUri();

        CollageHost.select(viewer, R.id.action_edit);

        ShadowActivity.IntentForResult started = Shadows.shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals("com.sec.android.mimage.photoretouching.multigrid", started.intent.getAction());
        assertEquals(collage, started.intent.getData());
        assertEquals(DetailViewState.REQUEST_COLLAGE_EDIT, started.requestCode);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void editOnCollageWithASourceMissingShowsTheToast() throws Exception {
        CollageView viewer = viewCollageOf();
        // The source disappears after the viewer has loaded the collage, so this expects the check
        // to happen when the item is selected.
        assertTrue(mSourceB.delete());

        CollageHost.select(viewer, R.id.action_edit);

        assertNull(Shadows.shadowOf(viewer).getNextStartedActivity());
        assertEquals(viewer.getString(R.string.unable_to_find_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOnPlainImageStartsThePhotoEditor() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File picture = CollageHost.writePicture(new File(CollageHost.collageFolder(), "plain.jpg"),
                Color.GREEN, new byte[0]);
        // The picture has no region block and is indexed in the Collage folder, so it is expected
        // to take the photo editor path.
        Uri uri = store.index(picture, 1000000L);
        CollageView viewer = open(uri);
        Uri image = CollageScreen.item(viewer).getContentUri();

        CollageHost.select(viewer, R.id.action_edit);

        ShadowActivity.IntentForResult started = Shadows.shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, started.intent.getAction());
        assertEquals("com.sec.android.mimage.photoretouching.PhotoRetouching",
                started.intent.getComponent().getClassName());
        assertEquals(image, started.intent.getData());
        assertEquals(DetailViewState.REQUEST_EDIT, started.requestCode);
    }
}
