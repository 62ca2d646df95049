/*
 * Each test indexes a.jpg as the newer of two pictures and b.jpg as the older, opens the viewer on
 * a.jpg with a VIEW intent, and then drives a lifecycle step or a system event. Every check
 * follows a settle of the viewer, so the work the event queued has run first.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.providers.media.MediaStoreHost;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Job A19: the viewer through pause / resume, low storage and a media eject. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    /**
     * Kept so a test can delete b.jpg from the media store while the viewer is paused.
     */
    private Uri mOther;

    private ActivityController<CollageView> startOnTwoPictures() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File folder = CollageHost.collageFolder();
        Uri shown = store.index(CollageHost.writePicture(new File(folder, "a.jpg"), 0xffff0000, new byte[0]), 2000000L);
        mOther = store.index(CollageHost.writePicture(new File(folder, "b.jpg"), 0xff00ff00, new byte[0]), 1000000L);
        // Returns the controller rather than the activity, so tests can pause and resume it.
        return CollageHost.start(CollageHost.viewIntent(shown));
    }

    @Test
    public void resumeReloadsWhatChangedWhileThePageWasPaused() throws Exception {
        ActivityController<CollageView> controller = startOnTwoPictures();
        CollageView viewer = controller.get();
        // The film strip is a static field of DetailViewState and holds both pictures.
        assertEquals(2, DetailViewState.mFilmStripView.getItemCount());

        controller.pause();
        // Deleted while paused, so only the resume can notice the change.
        viewer.getContentResolver().delete(mOther, null, null);
        controller.resume();
        CollageHost.settle(viewer);

        assertEquals("a", CollageScreen.item(viewer).getName());
        assertEquals(1, DetailViewState.mFilmStripView.getItemCount());
    }

    @Test
    public void lowStorageOnResumeShowsTheDialogWhoseButtonClosesTheViewer() throws Exception {
        ActivityController<CollageView> controller = startOnTwoPictures();
        CollageView viewer = controller.get();
        controller.pause();
        // 1 MB left on the card
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256, 256, 256);
        controller.resume();
        CollageHost.settle(viewer);

        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Picked by its title among the dialogs still showing; with no match, dialog stays
            // null and the next lines fail.
            if (shown.isShowing() && "Warning".equals(String.valueOf(Shadows.shadowOf((AlertDialog) shown).getTitle()))) {
                dialog = (AlertDialog) shown;
            }
        }
        // the image cache's room less the 1 MB left
        assertEquals("Not enough space. Free 99 MB more to go on.", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollageHost.settle(viewer);
        // The positive button is what closes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void mediaEjectClosesTheSlideshowSettings() throws Exception {
        CollageView viewer = startOnTwoPictures().get();
        CollageHost.select(viewer, R.id.action_slideshow_setting);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());

        // The eject names the external storage directory, the volume the Collage folder is on.
        viewer.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        CollageHost.settle(viewer);

        assertFalse(settings.isShowing());
    }
}
