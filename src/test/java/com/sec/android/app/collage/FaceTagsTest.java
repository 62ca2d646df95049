package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.net.Uri;

import com.sec.android.gallery3d.data.Face;
import com.sec.android.gallery3d.data.LocalImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job A21: the faces of a plain picture in the detail view, from the face scan's rows. */
@RunWith(RobolectricTestRunner.class)
public class FaceTagsTest {
    @Test
    public void aFaceRowOfThePictureIsScannedAndShowsAsItsFace() throws Exception {
        Uri picture = ContextualTagsTest.putPicture("friend.jpg", null);
        Uri face = ContextualTagsTest.putFace(picture, "ann/Ann");

        CollageView viewer = CollageHost.start(CollageHost.viewIntent(picture)).get();

        LocalImage item = (LocalImage) CollageScreen.item(viewer);
        assertTrue(item.isFaceScanned()); // the viewer asked for the scan of the picture it opened
        Face[] faces = item.getFaces();
        assertEquals(1, faces.length);
        assertEquals(ContentUris.parseId(face), faces[0].getFaceId());
    }
}
