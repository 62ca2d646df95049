/*
 * Follows a note document through a photo file. A plain JPEG is not taken for a note by
 * SPDChecker, but it is once a one-stroke SpenNoteDoc is attached. Reading the note back at a new
 * width scales the page and the stroke, and removing it restores the JPEG bytes exactly. Attaching
 * twice checks that the second save replaces the note rather than adding another, which the final
 * byte comparison relies on. Spen is initialised with the application context before any note
 * document is made.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenNoteFile;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A note attached after a photo's JPEG data is what SPDChecker takes for a photo note. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachedNoteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void attachedNoteIsFoundReadBackAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new Spen().initialize(context);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File jpeg = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.write(new byte[2048]); // room for SPDChecker's first 1028-byte look back
        }
        // The file's bytes before any note is attached; after removal the file must match them
        // exactly.
        byte[] image = Files.readAllBytes(jpeg.toPath());
        assertFalse(SPDChecker.isValid(jpeg.getPath()));

        // A 640x480 page, the size the stroke points are given in.
        SpenNoteDoc note = new SpenNoteDoc(context, 1, 640, 480);
        SpenPageDoc page = note.appendPage();
        // Two points from (10,10) to (200,120), each with pressure 1, in red with width 10.
        page.appendObject(new SpenObjectStroke("InkPen",
                new PointF[] {new PointF(10, 10), new PointF(200, 120)}, new float[] {1, 1},
                Color.RED, 10));
        note.attachToFile(jpeg.getPath());
        note.attachToFile(jpeg.getPath()); // a second save replaces the note
        note.close();
        assertTrue(SPDChecker.isValid(jpeg.getPath()));

        // Opened at width 320, the page is expected to scale by 320 / 640 = 0.5, so a height of
        // 480 becomes 240 and a point x of 200 becomes 100.
        SpenNoteDoc read = new SpenNoteDoc(context, jpeg.getPath(), 320, 1);
        SpenObjectStroke stroke = (SpenObjectStroke) read.getPage(0).getObjectList(
                SpenObjectBase.TYPE_STROKE).get(0);
        assertEquals(240, read.getHeight());
        assertEquals(100f, stroke.getPoints()[1].x, 0.01f);
        assertEquals(Color.RED, stroke.getColor());
        read.close();

        // Removal works on the file path alone, with no document open.
        SpenNoteFile.removeNote(jpeg.getPath());
        assertFalse(SPDChecker.isValid(jpeg.getPath()));
        assertArrayEquals(image, Files.readAllBytes(jpeg.toPath()));
    }
}
