/*
 * Covers selection mode on the film strip: a long tap made of touch events with a clock jump
 * between them, the select-all toggle, and actions on the selection. Each test starts from three
 * indexed pictures in the launcher view. The film strip is read through DetailViewState's static
 * field, and proxies are fetched by name from GalleryFacade to see what an action was given.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaStoreHost;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Jobs A16 and A17: selection mode from a long tap on the film strip, and back out of it. */
@RunWith(RobolectricTestRunner.class)
public class SelectionModeTest {
    /**
     * Collage folder holding the three pictures, read again to see what is left after delete or
     * hide.
     */
    private File mFolder;
    private CollageView mViewer;

    @Before
    public void startOnThreePictures() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        mFolder = CollageHost.collageFolder();
        store.index(CollageHost.writePicture(new File(mFolder, "a.jpg"), 0xffff0000, new byte[0]), 3000000L);
        store.index(CollageHost.writePicture(new File(mFolder, "b.jpg"), 0xff00ff00, new byte[0]), 2000000L);
        store.index(CollageHost.writePicture(new File(mFolder, "c.jpg"), 0xff0000ff, new byte[0]), 1000000L);
        mViewer = CollageHost.start(CollageHost.launcherIntent()).get();
    }

    /** A long tap on the first slot of the film strip, as a finger held there does. */
    private void longTapFirstSlot() {
        // The film strip's bounds come from the static view; the touch lands 20 px in from its
        // left edge, at its vertical centre.
        Rect strip = DetailViewState.mFilmStripView.bounds();
        View root = mViewer.findViewById(R.id.gl_root_view);
        float x = strip.left + 20;
        float y = strip.centerY();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the clock 1000 ms and idling the main looper runs the delayed long-press callback
        // before the finger lifts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        ShadowLooper.idleMainLooper();
        // The up event keeps the down event's time, so the two form one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        CollageHost.settle(mViewer);
    }

    /** The select-all box of the selection bar. */
    private void tapSelectAll() {
        // The bar's select-all box toggles between all selected and none.
        mViewer.findViewById(R.id.selection_on_action_bar_layout).performClick();
        CollageHost.settle(mViewer);
    }

    private String barCount() {
        return ((TextView) mViewer.findViewById(R.id.select_all_text_view)).getText().toString();
    }

    /**
     * The cast assumes the proxy registered under that name is a SelectionModeProxy.
     */
    private SelectionModeProxy proxy(String name) {
        return (SelectionModeProxy) GalleryFacade.getInstance(mViewer).retrieveProxy(name);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollageHost.settle(mViewer);
    }

    @Test
    public void selectAllThenDeleteRemovesEverySelectedFile() {
        longTapFirstSlot();
        assertTrue(DetailViewState.mFilmStripView.isSelectionMode());
        assertEquals("1 item selected", barCount());
        // The long tap selects one item; select-all gives three, a second tap clears them all, and
        // a third selects all again before the delete.
        tapSelectAll();
        assertEquals("3 items selected", barCount());
        tapSelectAll();
        assertEquals("0 items selected", barCount());
        tapSelectAll();

        CollageHost.select(mViewer, R.id.action_delete);
        assertEquals("3 items will be deleted.", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        confirm();

        // Every file is gone, and with nothing left to show the viewer finishes.
        assertArrayEquals(new String[0], mFolder.list());
        assertTrue(mViewer.isFinishing());
    }

    @Test
    public void shareOfTheSelectionSendsEverySelectedUri() {
        longTapFirstSlot();
        tapSelectAll();
        CollageHost.select(mViewer, R.id.action_share);

        Intent chooser = Shadows.shadowOf(mViewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // More than one item is sent as SEND_MULTIPLE, with every selected uri in one list.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
    }

    @Test
    public void slideshowOfTheSelectionPlaysOnlyTheSelectedItem() {
        longTapFirstSlot();
        CollageHost.select(mViewer, R.id.action_slideshow_setting);
        confirm();

        Intent started = Shadows.shadowOf(mViewer).getNextStartedActivity();
        assertEquals("com.sec.samsung.collage.app.slideshow.SASlideShowActivity", started.getComponent().getClassName());
        // Only the long-tapped first item is selected, so the slideshow list holds just that item.
        assertEquals(1, proxy("SLIDE_SHOW_PROXY").getMediaList().size());
        assertEquals(DetailViewState.mFilmStripView.getItem(0), proxy("SLIDE_SHOW_PROXY").get(0));
    }

    @Test
    public void hideOfTheSelectionMovesTheItemToTheHiddenSetAndOutOfTheView() {
        longTapFirstSlot();
        String name = new File(DetailViewState.mFilmStripView.getItem(0).getFilePath()).getName();
        // HIDE_ALBUMS with the body EditModeHelper.hideAlbums sends (the detail view hides its menu item)
        GalleryFacade.getInstance(mViewer).sendNotification("HIDE_ALBUMS", new Object[] {mViewer, true, false, false});
        CollageHost.settle(mViewer);

        // The file leaves the collage folder for ".hide/island" under external storage, the strip
        // drops to two items, and selection mode ends.
        assertFalse(new File(mFolder, name).exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".hide/island/" + name).exists());
        assertEquals(2, DetailViewState.mFilmStripView.getItemCount());
        assertFalse(DetailViewState.mFilmStripView.isSelectionMode());
    }

    @Test
    public void backLeavesSelectionModeAndKeepsTheViewerOpen() {
        longTapFirstSlot();
        // Back ends selection mode first: the viewer stays open and its normal menu, with edit,
        // returns.
        mViewer.onBackPressed();
        CollageHost.settle(mViewer);

        assertFalse(DetailViewState.mFilmStripView.isSelectionMode());
        assertTrue(CollageScreen.visibleMenuItems(mViewer).contains("action_edit"));
        assertFalse(mViewer.isFinishing());
    }
}
