package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.android.providers.media.MediaStoreHost;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Commands GalleryFacade registers that no menu of the viewer reaches, sent with the body their code reads. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedCommandsTest {
    private CollageView startOnTwoPictures() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File folder = CollageHost.collageFolder();
        Uri shown = store.index(CollageHost.writePicture(new File(folder, "a.jpg"), 0xffff0000, new byte[0]), 2000000L);
        store.index(CollageHost.writePicture(new File(folder, "b.jpg"), 0xff00ff00, new byte[0]), 1000000L);
        return CollageHost.start(CollageHost.viewIntent(shown)).get();
    }

    @Test
    public void resizeImageWritesTheItemAtThePresetChosen() throws Exception {
        CollageView viewer = startOnTwoPictures();
        GalleryFacade.getInstance(viewer).sendNotification("RESIZE_IMAGE", new Object[] {viewer, CollageScreen.item(viewer)});
        AlertDialog presets = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Resize from : 96 x 64", Shadows.shadowOf(presets).getTitle());

        Shadows.shadowOf(presets).clickOnItem(2);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "resized.jpeg").getPath(), bounds);
        assertEquals(720, bounds.outWidth);
        assertEquals(360, bounds.outHeight);
    }

    @Test
    public void pickerItemSelectedReturnsTheItem() throws Exception {
        CollageView viewer = startOnTwoPictures();
        GalleryFacade.getInstance(viewer).sendNotification("PICKER_ITEM_SELECTED", new Object[] {viewer, CollageScreen.item(viewer)});
        CollageHost.settle(viewer);

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
        assertEquals(CollageScreen.item(viewer).getContentUri(), Shadows.shadowOf(viewer).getResultIntent().getData());
    }

    @Test
    public void multiplePickerSelectionCompletedReturnsTheSelection() throws Exception {
        CollageView viewer = startOnTwoPictures();
        SelectionModeProxy selection = (SelectionModeProxy) GalleryFacade.getInstance(viewer).retrieveProxy("SELECTION_MODE_PROXY");
        selection.removeAll();
        selection.add(CollageScreen.item(viewer));
        GalleryFacade.getInstance(viewer).sendNotification("MULTIPLE_PICKER_SELECTION_COMPLETED", new Object[] {viewer});
        CollageHost.settle(viewer);

        assertTrue(viewer.isFinishing());
        Intent result = Shadows.shadowOf(viewer).getResultIntent();
        ArrayList<Uri> items = result.getParcelableArrayListExtra("selectedItems");
        assertEquals(1, result.getIntExtra("selectedCount", 0));
        assertEquals(CollageScreen.item(viewer).getContentUri(), items.get(0));
    }
}
