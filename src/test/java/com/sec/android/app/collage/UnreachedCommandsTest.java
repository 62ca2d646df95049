/*
 * Sends GalleryFacade notifications by name, each with the argument body its command reads, to a
 * CollageView opened on a.jpg with b.jpg indexed beside it. Each test then checks the visible
 * effect: a dialog's title and rows, the activity result, the intent inside a started chooser, the
 * top view state, the static isScanning flag, or a file written to disk. Helpers fill the
 * SELECTION_MODE_PROXY selection with one item, read a dialog's rows and take the intent out of a
 * chooser. The position of each value in an Object[] body matters: START_STATE_FOR_RESULT takes
 * the viewer last, while the other arrays take it first.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListAdapter;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Commands GalleryFacade registers that no menu of the viewer reaches, sent with the body their code reads. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedCommandsTest {
    /**
     * b.jpg's URI, for tests that switch the viewer to it.
     */
    private Uri mOther;

    private CollageView startOnTwoPictures() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File folder = CollageHost.collageFolder();
        // a.jpg gets the larger number and is the one opened.
        Uri shown = store.index(CollageHost.writePicture(new File(folder, "a.jpg"), 0xffff0000, new byte[0]), 2000000L);
        mOther = store.index(CollageHost.writePicture(new File(folder, "b.jpg"), 0xff00ff00, new byte[0]), 1000000L);
        return CollageHost.start(CollageHost.viewIntent(shown)).get();
    }

    @Test
    public void resizeImageWritesTheItemAtThePresetChosen() throws Exception {
        CollageView viewer = startOnTwoPictures();
        GalleryFacade.getInstance(viewer).sendNotification("RESIZE_IMAGE", new Object[] {viewer, CollageScreen.item(viewer)});
        AlertDialog presets = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title reports the source picture's size, 96 × 64.
        assertEquals("Resize from : 96 x 64", Shadows.shadowOf(presets).getTitle());

        // Row 2 of the presets must write resized.jpeg at the root of external storage, 720 × 360.
        Shadows.shadowOf(presets).clickOnItem(2);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight come back without a full decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "resized.jpeg").getPath(), bounds);
        assertEquals(720, bounds.outWidth);
        assertEquals(360, bounds.outHeight);

        // the item's file no picture, which the device does not decode: the last result stays
        Files.write(new File(CollageHost.collageFolder(), "a.jpg").toPath(), new byte[] {1, 2, 3});
        // With invalid data no longer allowed, Robolectric's BitmapFactory gives null for the
        // three-byte file, so the second resize has no source.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GalleryFacade.getInstance(viewer).sendNotification("RESIZE_IMAGE", new Object[] {viewer, CollageScreen.item(viewer)});
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // bounds is reused, and decodeFile writes its out fields again, so 720 comes from the file
        // now on disk and not from the earlier decode.
        BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "resized.jpeg").getPath(), bounds);
        assertEquals(720, bounds.outWidth);
    }

    @Test
    public void pickerItemSelectedReturnsTheItem() throws Exception {
        CollageView viewer = startOnTwoPictures();
        GalleryFacade.getInstance(viewer).sendNotification("PICKER_ITEM_SELECTED", new Object[] {viewer, CollageScreen.item(viewer)});
        CollageHost.settle(viewer);

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
        // The result's data is the item's content URI.
        assertEquals(CollageScreen.item(viewer).getContentUri(), Shadows.shadowOf(viewer).getResultIntent().getData());
    }

    @Test
    public void multiplePickerSelectionCompletedReturnsTheSelection() throws Exception {
        CollageView viewer = startOnTwoPictures();
        SelectionModeProxy selection = (SelectionModeProxy) GalleryFacade.getInstance(viewer).retrieveProxy("SELECTION_MODE_PROXY");
        // The selection is cleared first, so the result holds only the one item added.
        selection.removeAll();
        selection.add(CollageScreen.item(viewer));
        GalleryFacade.getInstance(viewer).sendNotification("MULTIPLE_PICKER_SELECTION_COMPLETED", new Object[] {viewer});
        CollageHost.settle(viewer);

        assertTrue(viewer.isFinishing());
        Intent result = Shadows.shadowOf(viewer).getResultIntent();
        ArrayList<Uri> items = result.getParcelableArrayListExtra("selectedItems");
        // selectedCount and the selectedItems list must agree on a single item.
        assertEquals(1, result.getIntExtra("selectedCount", 0));
        assertEquals(CollageScreen.item(viewer).getContentUri(), items.get(0));
    }

    private static List<String> items(AlertDialog dialog) {
        // Each row's text is its adapter item's toString.
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static void selectOnly(CollageView viewer, MediaItem item) {
        SelectionModeProxy selection = (SelectionModeProxy) GalleryFacade.getInstance(viewer).retrieveProxy("SELECTION_MODE_PROXY");
        selection.removeAll();
        // Clears the selection, then adds the one item, so commands that read the selection act on
        // it alone.
        selection.add(item);
    }

    private static Intent sharedIntent(CollageView viewer) {
        // Sharing starts a chooser; the real share intent is inside it as EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startGalleryViewOpensTheItemOfTheViewersIntent() throws Exception {
        CollageView viewer = startOnTwoPictures();
        ViewState first = CollageScreen.topState(viewer);
        // The body is the viewer alone; the item comes from the viewer's own intent, which named
        // a.jpg.
        GalleryFacade.getInstance(viewer).sendNotification("START_GALLERY_VIEW", viewer);
        CollageHost.settle(viewer);

        // A new top state is pushed, and it still shows a.
        assertNotSame(first, CollageScreen.topState(viewer));
        assertEquals("a", CollageScreen.item(viewer).getName());
    }

    @Test
    public void imageViewerStartOpensTheItemOfTheIntent() throws Exception {
        CollageView viewer = startOnTwoPictures();
        // The intent in the body names b.jpg, so the viewer switches to b.
        GalleryFacade.getInstance(viewer).sendNotification("IMAGE_VIEWER_START", new Object[] {viewer, CollageHost.viewIntent(mOther)});
        CollageHost.settle(viewer);

        assertEquals("b", CollageScreen.item(viewer).getName());
    }

    @Test
    public void startStateForResultStartsTheStateAndLinksTheResult() throws Exception {
        CollageView viewer = startOnTwoPictures();
        ViewState caller = CollageScreen.topState(viewer);
        Bundle data = new Bundle();
        Path other = viewer.getDataManager().findPathByUri(mOther);
        // The bundle gives b's path and the path of its default set, as strings.
        data.putString("KEY_MEDIA_ITEM_PATH", other.toString());
        data.putString("KEY_MEDIA_SET_PATH", viewer.getDataManager().getDefaultSetOf(other).toString());
        // Body order: the state class, request code 7, the bundle, then the viewer.
        GalleryFacade.getInstance(viewer).sendNotification("START_STATE_FOR_RESULT", new Object[] {DetailViewState.class, 7, data, viewer});
        CollageHost.settle(viewer);

        assertEquals("b", CollageScreen.item(viewer).getName());
        assertEquals(7, caller.mReceivedResults.requestCode);
        // The caller's received results and the new state's mResult are the same object, so a
        // result the new state sets reaches the caller.
        assertTrue(caller.mReceivedResults == CollageScreen.topState(viewer).mResult);
    }

    @Test
    public void faceScanStartedAndFinishedMarkTheScan() throws Exception {
        CollageView viewer = startOnTwoPictures();
        Uri volume = Uri.parse("content://media/external");
        // The same command serves both cases; only the intent's action decides whether the flag is
        // set or cleared.
        GalleryFacade.getInstance(viewer).sendNotification("START_FACE_SCANING", new Object[] {viewer, new Intent("com.android.media.FACE_SCANNER_STARTED", volume)});
        assertTrue(CollageView.isScanning);

        GalleryFacade.getInstance(viewer).sendNotification("START_FACE_SCANING", new Object[] {viewer, new Intent("com.android.media.FACE_SCANNER_FINISHED", volume)});
        assertFalse(CollageView.isScanning);
    }

    @Test
    public void slideshowMusicListShowsTheRingtonesWithTheDefaultChecked() throws Exception {
        CollageView viewer = startOnTwoPictures();
        String second = "android.resource://com.sec.android.app.collage/2131230727";
        // The body's third value is the current music URI; the dialog must check the row at
        // position 1.
        GalleryFacade.getInstance(viewer).sendNotification("SHOW_SLIDESHOW_MUSIC_LIST", new Object[] {viewer, true, second, "", false});

        AlertDialog music = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Slideshow music", Shadows.shadowOf(music).getTitle());
        assertEquals(Arrays.asList("Music 1", "Music 2", "Music 3"), items(music));
        assertEquals(1, music.getListView().getCheckedItemPosition());
    }

    @Test
    public void contentToDisplayListsTheSourcesToShow() throws Exception {
        CollageView viewer = startOnTwoPictures();
        // The body is the viewer alone; the source list is built from nothing passed in.
        GalleryFacade.getInstance(viewer).sendNotification("SHOW_CONTENT_TO_DISPLAY_DIALOG", viewer);

        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Content to display", Shadows.shadowOf(sources).getTitle());
        assertEquals(Arrays.asList("All", "Device", "Facebook", "Picasa", "T cloud"), items(sources));
    }

    @Test
    public void imageVideoConversionOffersBothFormsAndSharesAsImage() throws Exception {
        CollageView viewer = startOnTwoPictures();
        // The share acts on the selection, so exactly the shown item is selected first.
        selectOnly(viewer, CollageScreen.item(viewer));
        GalleryFacade.getInstance(viewer).sendNotification("SHOW_IMAGE_VIDEO_CONVERSION_DIALOG", new Object[] {viewer, true, false});
        AlertDialog forms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Share", Shadows.shadowOf(forms).getTitle());
        assertEquals(Arrays.asList("As image file", "As video file"), items(forms));

        // Row 0, "As image file", shares the item's own content URI as EXTRA_STREAM.
        Shadows.shadowOf(forms).clickOnItem(0);
        CollageHost.settle(viewer);
        assertEquals(CollageScreen.item(viewer).getContentUri(), sharedIntent(viewer).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imageVideoShareSharesTheSelection() throws Exception {
        CollageView viewer = startOnTwoPictures();
        selectOnly(viewer, CollageScreen.item(viewer));
        // With a single item selected, the share opens a chooser for it straight away, without a
        // dialog to click.
        GalleryFacade.getInstance(viewer).sendNotification("SHOW_IMAGE_VIDEO_SHARE_DIALOG", new Object[] {viewer, false});
        CollageHost.settle(viewer);

        assertEquals(CollageScreen.item(viewer).getContentUri(), sharedIntent(viewer).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void convertToMp4IndexesTheVideoAndSharesItInPlaceOfTheImage() throws Exception {
        CollageView viewer = startOnTwoPictures();
        MediaItem item = CollageScreen.item(viewer);
        selectOnly(viewer, item);
        // The body carries the items to convert as a list, after the viewer and before a flag.
        GalleryFacade.getInstance(viewer).sendNotification("CONVERT_MULTI_FORMAT_TO_MP4", new Object[] {viewer, new ArrayList<MediaItem>(Arrays.asList(item)), false});
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.processing), Shadows.shadowOf(progress).getMessage());
        // Settles at most 20 times, stopping early once the progress dialog closes.
        for (int i = 0; i < 20 && progress.isShowing(); i++) {
            CollageHost.settle(viewer);
        }

        Uri shared = sharedIntent(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is queried back: the video sits next to a.jpg as a.mp4, with type
        // video/mp4.
        try (Cursor video = viewer.getContentResolver().query(shared, new String[] {"_data", "mime_type"}, null, null, null)) {
            assertTrue(video.moveToFirst());
            assertEquals(new File(CollageHost.collageFolder(), "a.mp4").getPath(), video.getString(0));
            assertEquals("video/mp4", video.getString(1));
        }
    }
}
