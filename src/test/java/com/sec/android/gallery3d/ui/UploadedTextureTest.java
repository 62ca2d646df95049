package com.sec.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadedTextureTest {
    @Test
    public void uploadsOnceAndAgainAfterInvalidation() {
        RecordingGL rec = new RecordingGL();
        GLCanvasImpl canvas = new GLCanvasImpl(rec.gl);
        canvas.setSize(320, 480);
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        BitmapTexture texture = new BitmapTexture(bitmap);

        texture.draw(canvas, 0, 0);
        texture.draw(canvas, 10, 10);
        assertEquals(1, rec.count("glGenTextures"));
        assertEquals(1, rec.count("glTexImage2D"));
        assertEquals(2, rec.count("glDrawArrays"));
        int subImages = rec.count("glTexSubImage2D");

        texture.invalidateContent();
        texture.draw(canvas, 0, 0);
        assertEquals(1, rec.count("glGenTextures"));
        assertEquals(subImages + 1, rec.count("glTexSubImage2D"));
        assertEquals(3, rec.count("glDrawArrays"));
    }
}
