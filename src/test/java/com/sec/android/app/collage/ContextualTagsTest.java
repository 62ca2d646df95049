/*
 * Places pictures, with or without location, weather and face rows, opens them in CollageView and
 * reads which contextual tag texts the photo page would draw. view() closes the first-use help
 * that every opening shows, and tagsDrawn() renders the ContextualTagView into a recording canvas
 * instead of a GL one. The setting screen and its process-wide switch change what later renders
 * return, and switchBackOn turns the switch back on after each test.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.android.providers.media.MediaStoreHost;
import com.arcsoft.provider.Columns;
import com.sec.android.gallery3d.app.ContextualTagSetting;
import com.sec.android.gallery3d.ui.ContextualTagView;
import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.ui.GLView;
import com.sec.android.gallery3d.ui.StringTexture;
import com.sec.samsung.collage.glview.GlRootView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Jobs A22 and D5: the contextual tags on the photo page, as the ContextualTagSetting screen picks them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class ContextualTagsTest {

    /** A plain picture in the Collage folder, indexed with the given row values. */
    static Uri putPicture(String name, ContentValues row) throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File file = CollageHost.writePicture(new File(CollageHost.collageFolder(), name), 0xff808080, new byte[0]);
        // The row values are applied by a separate update after indexing, so columns such as
        // location and weather can be set on the indexed row.
        Uri uri = store.index(file, 1000000L);
        if (row != null) {
            RuntimeEnvironment.getApplication().getContentResolver().update(uri, row, null, null);
        }
        return uri;
    }

    /** A face of the picture belonging to the named person, as the face detector stores it. */
    static Uri putFace(Uri picture, String personName) {
        ContentValues person = new ContentValues();
        person.put(Columns.PersonColumns.NAME, personName);
        // The person row is inserted first, because the face row refers to it by the id parsed
        // from the returned URI.
        Uri personUri = RuntimeEnvironment.getApplication().getContentResolver().insert(Columns.PERSONS_URI, person);
        ContentValues face = new ContentValues();
        face.put(Columns.FaceColumns.IMAGE_ID, ContentUris.parseId(picture));
        face.put(Columns.FaceColumns.PERSON_ID, ContentUris.parseId(personUri));
        // A 30 by 30 box on the picture, from (10, 10) to (40, 40).
        face.put(Columns.FaceColumns.POS_LEFT, 10);
        face.put(Columns.FaceColumns.POS_TOP, 10);
        face.put(Columns.FaceColumns.POS_RIGHT, 40);
        face.put(Columns.FaceColumns.POS_BOTTOM, 40);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Columns.FACES_URI, face);
    }

    /** Opens the picture in the viewer and closes the first-use help with OK, as a user does. */
    static CollageView view(Uri picture) {
        CollageView viewer = CollageHost.start(CollageHost.viewIntent(picture)).get();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shown right after start must be the contextual tag help; clicking its
        // positive button and then settling leaves the page ready to render.
        assertEquals(viewer.getString(R.string.contextual_tag), org.robolectric.Shadows.shadowOf(help).getTitle());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollageHost.settle(viewer);
        return viewer;
    }

    /** The tag lines a frame of the page draws, top to bottom. */
    static List<String> tagsDrawn(CollageView viewer) throws Exception {
        GlRootView root = (GlRootView) viewer.findViewById(R.id.gl_root_view);
        ContextualTagView tags = find(root.getContentPane());
        // StringTexture keeps its text in the private field mText, which is read here by
        // reflection.
        final Field text = StringTexture.class.getDeclaredField("mText");
        text.setAccessible(true);
        final List<String> drawn = new ArrayList<String>();
        GLCanvas canvas = (GLCanvas) Proxy.newProxyInstance(GLCanvas.class.getClassLoader(),
                new Class<?>[] {GLCanvas.class}, (proxy, method, args) -> {
                    // Each text is put at the front of the list, so the list ends up in the
                    // reverse of drawing order.
                    if (method.getName().equals("drawTexture") && args[0] instanceof StringTexture) {
                        drawn.add(0, (String) text.get(args[0]));
                    }
                    // Calls with primitive results get zero or false, because a proxy that returns
                    // null for them would fail when the value is unboxed.
                    Class<?> t = method.getReturnType();
                    if (t == boolean.class) return false;
                    if (t == int.class) return 0;
                    if (t == float.class) return 0f;
                    return null;
                });
        tags.render(canvas);
        return drawn;
    }

    private static ContextualTagView find(GLView view) {
        // Depth-first search of the GL view tree; the first ContextualTagView found is returned,
        // or null when there is none.
        if (view instanceof ContextualTagView) {
            return (ContextualTagView) view;
        }
        for (int i = 0; i < view.getComponentCount(); i++) {
            ContextualTagView found = find(view.getComponent(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The switch is kept process-wide; a fresh device has it on. */
    @After
    public void switchBackOn() {
        ContextualTagSetting.setContextualTagEnable(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void theSettingScreenChoosesWhichTagsThePageDraws() throws Exception {
        Uri picture = putPicture("friends.jpg", null);
        putFace(picture, "Ann");
        CollageView viewer = view(picture);
        // With the switch on and the settings as a fresh device has them, the face's person name
        // is drawn as a with_person tag.
        assertTrue(tagsDrawn(viewer).contains(viewer.getString(R.string.with_person, "Ann")));

        Intent open = new Intent().setClassName(viewer, ContextualTagSetting.class.getName());
        assertNotNull(viewer.getPackageManager().resolveActivity(open, 0));
        ContextualTagSetting setting = Robolectric.buildActivity(ContextualTagSetting.class, open).setup().visible().get();
        ListView rows = (ListView) setting.findViewById(R.id.mode_list);
        // Row 2 of the mode list is the person tag; the status asserted next is the value stored
        // after that row is turned off.
        rows.performItemClick(rows.getChildAt(2), 2, 2); // person off
        assertEquals(0x1101, ContextualTagSetting.getContextualTagStatus(setting));

        // Rendering again with the same viewer picks up the new setting, with no reload in
        // between.
        List<String> drawn = tagsDrawn(viewer);
        assertFalse(drawn.contains(viewer.getString(R.string.with_person, "Ann")));
        assertEquals(1, drawn.size()); // the date

        // Calls the listener directly with no button; with the switch off, nothing is drawn at
        // all.
        setting.onCheckedChanged(null, false); // the switch off
        assertFalse(ContextualTagSetting.getContextualTagEnable(viewer));
        assertTrue(tagsDrawn(viewer).isEmpty());
    }

    @Test
    public void theLocationAndWeatherTagsComeFromThePicturesRow() throws Exception {
        // The shadow geocoder answers these coordinates with "Paris", and the row's latitude and
        // longitude are set to the same values.
        HostGeocoder.place(48.8566, 2.3522, "Paris");
        ContentValues row = new ContentValues();
        row.put("latitude", 48.8566);
        row.put("longitude", 2.3522);
        row.put("weather_ID", 1);
        row.put("city_ID", 7);
        CollageView viewer = view(putPicture("paris.jpg", row));

        String paris = viewer.getString(R.string.in_contextual_tag, "Paris");
        List<String> drawn = tagsDrawn(viewer);
        // Up to ten settle-and-render rounds; the failure messages below print the tags drawn in
        // the last round.
        for (int i = 0; i < 10 && !drawn.contains(paris); i++) { // the place is looked up on a thread
            CollageHost.settle(viewer);
            drawn = tagsDrawn(viewer);
        }
        assertTrue(drawn.toString(), drawn.contains(paris));
        // The weather text is checked on the same last render as the place.
        assertTrue(drawn.toString(), drawn.contains(viewer.getString(R.string.sunny_day)));
    }
}
