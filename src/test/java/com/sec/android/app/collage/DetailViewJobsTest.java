package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.android.providers.media.MediaStoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs A3 to A8: the detail view's favourite, share, delete, rename, details and set as. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewJobsTest {
    private Uri mFirst;
    private Uri mSecond;

    private CollageView startOnFirst() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File source = CollageHost.writePicture(new File(CollageHost.collageFolder().getParent(), "src.jpg"),
                0xff808080, new byte[0]);
        mSecond = CollageHost.putCollage(store, "second.jpg", 1000000L, source);
        mFirst = CollageHost.putCollage(store, "first.jpg", 2000000L, source);
        return CollageHost.start(CollageHost.viewIntent(mFirst)).get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
    }

    private static boolean hasRow(Uri uri) {
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null)) {
            return c.moveToFirst();
        }
    }

    @Test
    public void deleteKeyAndOkDeleteTheFileAndItsRowAndMoveOn() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.press(viewer, KeyEvent.KEYCODE_FORWARD_DEL);
        click(DialogInterface.BUTTON_POSITIVE);
        CollageHost.settle(viewer);

        assertFalse(new File(CollageHost.collageFolder(), "first.jpg").exists());
        assertFalse(hasRow(mFirst));
        assertEquals("second.jpg", CollageScreen.item(viewer).getName());
    }

    @Test
    public void deletingTheLastItemClosesTheViewer() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.press(viewer, KeyEvent.KEYCODE_FORWARD_DEL);
        click(DialogInterface.BUTTON_POSITIVE);
        CollageHost.settle(viewer);
        CollageHost.select(viewer, R.id.action_delete);
        click(DialogInterface.BUTTON_POSITIVE);
        CollageHost.settle(viewer);
        System.out.println(CollageScreen.describe(viewer));

        assertFalse(new File(CollageHost.collageFolder(), "second.jpg").exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteCancelKeepsTheFile() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.select(viewer, R.id.action_delete);
        click(DialogInterface.BUTTON_NEGATIVE);
        CollageHost.settle(viewer);

        assertTrue(new File(CollageHost.collageFolder(), "first.jpg").exists());
        assertTrue(hasRow(mFirst));
        assertEquals("first.jpg", CollageScreen.item(viewer).getName());
    }
}
