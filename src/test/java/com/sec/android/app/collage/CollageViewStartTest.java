/*
 * Starts CollageView through CollageHost, with a launcher intent or a view intent, and checks how
 * it starts up. With collages indexed, the launcher opens the folder's first file in a
 * DetailViewState and D-pad keys step between the two collages. Back finishes with RESULT_OK, and
 * with nothing to open the viewer finishes at once. putTwoCollages has to run before start, so
 * that the store and folder already hold the files the viewer lists.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

/** Jobs A1, A2 and A17: the viewer opens a collage, browses the folder, and closes with its result. */
@RunWith(RobolectricTestRunner.class)
public class CollageViewStartTest {
    /**
     * URIs of the two indexed collages, kept so a test can open a specific one.
     */
    private Uri mOlder;
    private Uri mNewer;

    private void putTwoCollages() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        // Both collages are built from one source picture written next to the collage folder, not
        // inside it.
        File source = CollageHost.writePicture(new File(CollageHost.collageFolder().getParent(), "src.jpg"),
                0xff808080, new byte[0]);
        // older is given the smaller number and two sources; newer is given the larger number and
        // one source.
        mOlder = CollageHost.putCollage(store, "older.jpg", 1000000L, source, source);
        mNewer = CollageHost.putCollage(store, "newer.jpg", 2000000L, source);
    }

    @Test
    public void launcherOpensTheFirstFileOfTheCollageFolderInTheDetailView() throws Exception {
        putTwoCollages();
        CollageView viewer = CollageHost.start(CollageHost.launcherIntent()).get();

        assertTrue(CollageScreen.topState(viewer) instanceof DetailViewState);
        // The application must report the started viewer as its top activity.
        assertSame(viewer, ((GalleryAppImpl) viewer.getApplication()).getTopActivity());
        // The expected item is whatever listFiles returns first, the same listing the viewer is
        // expected to open from.
        String first = CollageHost.collageFolder().listFiles()[0].getPath();
        assertEquals(first, CollageScreen.item(viewer).getFilePath());
        // a collage's detail menu: edit and share, but no rotate or crop
        assertTrue(CollageScreen.visibleMenuItems(viewer).contains("action_edit"));
        assertTrue(CollageScreen.visibleMenuItems(viewer).contains("action_share"));
        assertFalse(CollageScreen.visibleMenuItems(viewer).contains("action_rotate_cw"));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void dpadMovesToTheNextAndPreviousCollage() throws Exception {
        putTwoCollages();
        CollageView viewer = CollageHost.start(CollageHost.viewIntent(mNewer)).get();
        assertEquals("newer", CollageScreen.item(viewer).getName());

        CollageHost.press(viewer, KeyEvent.KEYCODE_BACK); // the tags' first-use help closes; keys go to it first
        // Right moves from newer to older, so the viewer's order runs from the larger number to
        // the smaller.
        CollageHost.press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("older", CollageScreen.item(viewer).getName());

        CollageHost.press(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("newer", CollageScreen.item(viewer).getName());
    }

    @Test
    public void backClosesTheViewerWithItsResult() throws Exception {
        putTwoCollages();
        CollageView viewer = CollageHost.start(CollageHost.viewIntent(mOlder)).get();

        viewer.onBackPressed();
        // settle runs the pending work, so the finish and the result are set before they are
        // checked.
        CollageHost.settle(viewer);

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
        // The default of true means a missing extra would fail the check, so the extra must be
        // present and false.
        assertFalse(Shadows.shadowOf(viewer).getResultIntent().getBooleanExtra("isFavoriteChanged", true));
    }

    @Test
    public void withoutCollageFolderOrUriTheViewerFinishes() {
        // putTwoCollages is not called, so there is no collage in the folder and no URI in the
        // intent.
        CollageView viewer = CollageHost.start(CollageHost.launcherIntent()).get();
        assertTrue(viewer.isFinishing());
    }
}
