/*
 * Checks that the viewer reads face rows for the picture it opens, and that tagged persons stay in
 * step with the device's contacts. Pictures and faces are seeded through ContextualTagsTest's
 * helpers. A person's name is a lookup key and a display name joined by '/'. The contact sync runs
 * on the app's own threads, so results are polled with personNamed rather than read once.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.arcsoft.provider.Columns;

import com.sec.android.gallery3d.data.Face;
import com.sec.android.gallery3d.data.LocalImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job A21: the faces of a plain picture in the detail view, from the face scan's rows. */
@RunWith(RobolectricTestRunner.class)
public class FaceTagsTest {
    /**
     * One face row is seeded for a plain picture. Opening the viewer must run the face scan, and
     * the face's id must match that row.
     */
    @Test
    public void aFaceRowOfThePictureIsScannedAndShowsAsItsFace() throws Exception {
        Uri picture = ContextualTagsTest.putPicture("friend.jpg", null);
        Uri face = ContextualTagsTest.putFace(picture, "Ann");

        CollageView viewer = CollageHost.start(CollageHost.viewIntent(picture)).get();

        // The cast holds only because a plain picture opens as a LocalImage.
        LocalImage item = (LocalImage) CollageScreen.item(viewer);
        assertTrue(item.isFaceScanned()); // the viewer asked for the scan of the picture it opened
        Face[] faces = item.getFaces();
        assertEquals(1, faces.length);
        // parseId takes the trailing numeric id of the face row's uri.
        assertEquals(ContentUris.parseId(face), faces[0].getFaceId());
    }

    /**
     * The app keeps a tagged person's name in step with the contact: at its start and on each change; a
     * person whose contact the device no longer has is dropped at the start, and the sync goes on.
     */
    @Test
    public void aTaggedPersonTakesItsContactsNameAndFollowsItsChanges() throws Exception {
        // Two persons are seeded; only the "ann" key gets a matching contact below, so "gone" has
        // no contact left on the device.
        Uri picture = ContextualTagsTest.putPicture("friend.jpg", null);
        ContextualTagsTest.putFace(picture, "gone/Gone");
        ContextualTagsTest.putFace(picture, "ann/Ann");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, "Annie");
        contact.put(Contacts.LOOKUP_KEY, "ann");
        // The contact is found through its lookup key, not through its old display name.
        resolver.insert(Contacts.CONTENT_URI, contact);

        CollageHost.start(CollageHost.viewIntent(picture)).get();
        // At start the person keeps its key and takes the contact's current name, so "ann/Ann"
        // becomes "ann/Annie".
        assertTrue(personNamed(resolver, "ann/Annie"));
        // The person whose contact is missing is deleted, and the sync still goes on to rename the
        // other one.
        try (Cursor c = resolver.query(Columns.PERSONS_URI, null, "name=?", new String[] {"gone/Gone"}, null)) {
            assertEquals(0, c.getCount());
        }

        contact.put(Contacts.DISPLAY_NAME, "Anna");
        // The update has no selection and so changes every contact; there is only one.
        resolver.update(Contacts.CONTENT_URI, contact, null, null);
        assertTrue(personNamed(resolver, "ann/Anna"));
    }

    /** Whether a person of that name is there within 10 s (the app syncs on its own threads). */
    private static boolean personNamed(ContentResolver resolver, String name) throws InterruptedException {
        // Each pass runs a fresh query and closes its cursor before sleeping; 200 passes of 50 ms
        // give the ceiling, and a match returns at once.
        for (int i = 0; i < 200; i++) {
            try (Cursor c = resolver.query(Columns.PERSONS_URI, null, "name=?", new String[] {name}, null)) {
                if (c.getCount() > 0) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
