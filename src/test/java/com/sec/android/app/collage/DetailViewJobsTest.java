/*
 * Drives the detail viewer through its per-item menu actions and checks what each one leaves
 * behind: media rows, files on disk, toasts, dialogs and started intents. Each test opens a fresh
 * viewer with startOnFirst, which stores the content uri of the newer collage in mFirst. The small
 * helpers then read the latest dialog, press its buttons, or query that row. Results are checked
 * only after CollageHost.settle, so posted work has run first. The share and set-as tests also
 * register a fake receiving app with the package manager before the viewer starts.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.util.GalleryFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs A3 to A8: the detail view's favourite, share, delete, rename, details and set as. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewJobsTest {
    /**
     * Content uri of "first.jpg", set by every startOnFirst call; hasRow and column query it after
     * an action to see what happened to the row.
     */
    private Uri mFirst;

    /**
     * Both collages come from one grey source picture written beside the collage folder.
     * "first.jpg" gets date 2000000 and "second.jpg" gets 1000000, so the viewer opens on the
     * newer one and moving right or deleting it lands on "second".
     */
    private CollageView startOnFirst() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File source = CollageHost.writePicture(new File(CollageHost.collageFolder().getParent(), "src.jpg"),
                0xff808080, new byte[0]);
        CollageHost.putCollage(store, "second.jpg", 1000000L, source);
        mFirst = CollageHost.putCollage(store, "first.jpg", 2000000L, source);
        return CollageHost.start(CollageHost.viewIntent(mFirst)).get();
    }

    /** An app of the device that takes the action for images. */
    private static ComponentName installApp(String name, String action) throws Exception {
        // The package and class are both built from the name, so "messenger" gives
        // org.example.messenger with activity org.example.messenger.Main.
        ComponentName app = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT; without
        // it the app would not be listed.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // The activity is registered before its filter is added, so the filter has an activity to
        // attach to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    /**
     * Whatever dialog Robolectric recorded last; the cast fails if that dialog is not an
     * AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes a DialogInterface.BUTTON_* constant; a button the dialog lacks comes back null and the
     * click throws.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
    }

    /**
     * True when the query returns at least one row; try-with-resources closes the cursor either
     * way.
     */
    private static boolean hasRow(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null)) {
            return c.moveToFirst();
        }
    }

    @Test
    public void favouriteMarksTheRowShowsTheToastAndTellsOnExit() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.select(viewer, R.id.action_favorite);

        // The flag is read back as text, so a favourite row reads "1".
        assertEquals("1", column(mFirst, "is_favorite"));
        assertEquals(viewer.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        // The menu item's title flips to the unfavourite wording once the item is a favourite.
        assertEquals(viewer.getString(R.string.unfavourite),
                Shadows.shadowOf(viewer).getOptionsMenu().findItem(R.id.action_favorite).getTitle().toString());

        // A second press undoes the first, so the row is back to "0".
        CollageHost.select(viewer, R.id.action_favorite);
        assertEquals("0", column(mFirst, "is_favorite"));
        assertEquals(viewer.getString(R.string.removed_from_favourites), ShadowToast.getTextOfLatestToast());

        viewer.onBackPressed();
        CollageHost.settle(viewer);
        // The result still reports a favourite change even though the net state is unchanged; the
        // flag records that a change happened, not the final value.
        assertTrue(Shadows.shadowOf(viewer).getResultIntent().getBooleanExtra("isFavoriteChanged", false));
    }

    @Test
    public void deleteKeyAndOkDeleteTheFileAndItsRowAndMoveOnAndTheLastClosesTheViewer() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.press(viewer, KeyEvent.KEYCODE_BACK); // the tags' first-use help closes; keys go to it first
        // The forward-delete key opens the same confirmation as the delete menu item.
        CollageHost.press(viewer, KeyEvent.KEYCODE_FORWARD_DEL);
        click(DialogInterface.BUTTON_POSITIVE);
        CollageHost.settle(viewer);

        assertFalse(new File(CollageHost.collageFolder(), "first.jpg").exists());
        assertFalse(hasRow(mFirst));
        // With the newer item gone, the viewer moves to the remaining one.
        assertEquals("second", CollageScreen.item(viewer).getName());

        CollageHost.select(viewer, R.id.action_delete);
        click(DialogInterface.BUTTON_POSITIVE);
        CollageHost.settle(viewer);

        assertFalse(new File(CollageHost.collageFolder(), "second.jpg").exists());
        // Deleting the only item left finishes the activity instead of showing an empty viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteCancelKeepsTheFile() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.select(viewer, R.id.action_delete);
        // The negative button dismisses the dialog without touching the file or its row.
        click(DialogInterface.BUTTON_NEGATIVE);
        CollageHost.settle(viewer);

        assertTrue(new File(CollageHost.collageFolder(), "first.jpg").exists());
        assertTrue(hasRow(mFirst));
        assertEquals("first", CollageScreen.item(viewer).getName());
    }

    @Test
    public void shareOpensTheChooserWithTheItem() throws Exception {
        CollageView viewer = startOnFirst();
        Uri item = CollageScreen.item(viewer).getContentUri();
        CollageHost.select(viewer, R.id.action_share);

        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be read only once.
        Intent chooser = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent, which carries the item's content uri as its
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(item, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareDialogSendsToTheChosenAppAndLastShareSendsThereAgain() throws Exception {
        ComponentName messenger = installApp("messenger", Intent.ACTION_SEND);
        // The flag is off only while the viewer starts, yet the share below still shows the in-app
        // dialog, so the viewer makes this choice at start. The finally block restores the flag
        // even if the start throws, so later tests see the chooser again.
        GalleryFeature.mUseChooserActivity = false;
        CollageView viewer;
        try {
            viewer = startOnFirst();
        } finally {
            GalleryFeature.mUseChooserActivity = true;
        }
        Uri first = CollageScreen.item(viewer).getContentUri();
        CollageHost.select(viewer, R.id.action_share);
        GridView apps = (GridView) dialog().findViewById(R.id.gridlist_in_dialog);
        // Only the messenger was installed, so the grid holds one entry and position 0 is that
        // app.
        assertEquals(1, apps.getAdapter().getCount());
        Shadows.shadowOf(apps).performItemClick(0);
        CollageHost.settle(viewer);

        Intent send = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(messenger, send.getComponent());
        assertEquals(first, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Moving right shows "second"; crop is hidden there and last share is now offered.
        CollageHost.press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        Uri second = CollageScreen.item(viewer).getContentUri();
        assertFalse(CollageScreen.visibleMenuItems(viewer).contains("action_crop"));
        assertTrue(CollageScreen.visibleMenuItems(viewer).contains("action_last_share"));
        // Last share goes straight to the remembered component with no dialog, but sends the item
        // now shown.
        CollageHost.select(viewer, R.id.action_last_share);
        send = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(messenger, send.getComponent());
        assertEquals(second, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Opens the rename dialog and replaces the field's text; the field is returned so the caller
     * can see what the input filter kept.
     */
    private static EditText renameTo(CollageView viewer, String name) {
        CollageHost.select(viewer, R.id.action_rename);
        EditText field = (EditText) dialog().findViewById(R.id.username_edit);
        field.setText(name);
        return field;
    }

    /**
     * Returns the first row's value as text, or null when there is no row; a numeric column such
     * as DATE_TAKEN with 2000000 comes back as "2000000".
     */
    private static String column(Uri uri, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void renameGivesTheFileAndItsRowTheNewName() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.select(viewer, R.id.action_rename);
        ((EditText) dialog().findViewById(R.id.username_edit)).append("_noon");
        click(DialogInterface.BUTTON_POSITIVE);
        CollageHost.settle(viewer);

        File renamed = new File(CollageHost.collageFolder(), "first_noon.jpg");
        assertTrue(renamed.exists());
        assertFalse(new File(CollageHost.collageFolder(), "first.jpg").exists());
        // The row keeps its uri; only the path and display name change, while the date taken stays
        // 2000000.
        assertEquals(renamed.getPath(), column(mFirst, MediaStore.MediaColumns.DATA));
        assertEquals("first_noon.jpg", column(mFirst, MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("2000000", column(mFirst, MediaStore.Images.Media.DATE_TAKEN));
        assertEquals("first_noon", CollageScreen.item(viewer).getName());
    }

    @Test
    public void renameRefusesAnEmptyForbiddenOrTakenName() throws Exception {
        CollageView viewer = startOnFirst();
        // A name of only a blank disables the positive button rather than showing an error.
        renameTo(viewer, " ");
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        EditText field = (EditText) dialog().findViewById(R.id.username_edit);
        // The forbidden ':' and '/' are stripped as they are typed: "sea:side/2" becomes
        // "seaside2", and a toast names the invalid character.
        field.setText("sea:side/2");
        assertEquals("seaside2", field.getText().toString());
        assertEquals(viewer.getString(R.string.invalid_character), ShadowToast.getTextOfLatestToast());

        // The other collage's name is taken, so the rename fails: a toast appears, the dialog
        // stays open, and neither the file nor its row changes.
        field.setText("second");
        click(DialogInterface.BUTTON_POSITIVE);
        CollageHost.settle(viewer);
        assertEquals(viewer.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertTrue(new File(CollageHost.collageFolder(), "first.jpg").exists());
        assertEquals("first.jpg", column(mFirst, MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void renameDropsAFullWidthForbiddenCharacter() throws Exception {
        EditText field = renameTo(startOnFirst(), "sea\uff3cside");
        assertEquals("seaside", field.getText().toString());
    }

    /**
     * Walks the view tree depth first and collects each TextView's text, one per line. A
     * TextView's children, if any, are not visited. A view that is neither a TextView nor a
     * ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test is part of the loop condition, so a plain View never gets cast and
        // the loop does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void detailsListTheItemsDetails() throws Exception {
        CollageView viewer = startOnFirst();
        CollageHost.select(viewer, R.id.action_details);
        // The dialog's decor view holds every text the details list shows.
        String details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        assertTrue(details, details.contains("Title: first\n"));
        assertTrue(details, details.contains("Time: "));
        assertTrue(details, details.contains("Width: 96\n"));
        assertTrue(details, details.contains("Height: 64\n"));
        // The size is checked against the real file on disk, given in bytes with a " B" suffix.
        assertTrue(details, details.contains("File size: " + new File(CollageHost.collageFolder(), "first.jpg").length() + " B"));
        assertTrue(details, details.contains("Path: " + new File(CollageHost.collageFolder(), "first.jpg").getPath()));
    }

    @Test
    public void setAsHandsTheItemToTheChosenApp() throws Exception {
        ComponentName wallpaper = installApp("wallpaper", Intent.ACTION_ATTACH_DATA);
        CollageView viewer = startOnFirst();
        Uri item = CollageScreen.item(viewer).getContentUri();
        CollageHost.select(viewer, R.id.action_setas);
        GridView apps = (GridView) dialog().findViewById(R.id.gridlist_in_dialog);
        assertEquals(1, apps.getAdapter().getCount());
        Shadows.shadowOf(apps).performItemClick(0);
        CollageHost.settle(viewer);

        Intent attach = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(wallpaper, attach.getComponent());
        assertEquals(item, attach.getData());
        assertEquals("image/*", attach.getType());
    }
}
