/*
 * Drives a PositionController with an 800x600 view and a 400x300 image, and checks the image
 * rectangle it reports after zooms, pans, pinches and image changes. The zoom-in and the spring
 * back after endScale are animated, so the tests sleep a second before reading the bounds;
 * scrollBy and scaleBy take effect at once. The second test expects setImageSize to keep the
 * current zoom when the same size is sent again, and to return to the fitted view once
 * setSliding(true) has been called.
 */
package com.sec.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PositionControllerTest {

    @Test
    public void zoomKeepsTheImageEdgesOutsideTheViewAndZoomOutCentresIt() {
        PositionController pc = new PositionController(new GLView());
        pc.setViewSize(800, 600);
        pc.setImageSize(400, 300);
        // The 400x300 image is fitted at scale 2 and fills 800x600 exactly, because both have a
        // 4:3 ratio.
        assertEquals(new RectF(0, 0, 800, 600), pc.getImageBounds());
        assertTrue(pc.isFullScreen());

        // zoom in around the top-left corner: the image may not move away from that corner
        pc.zoomIn(0, 0, 4f);
        // The wall-clock sleep lets the zoom animation reach its end before getImageBounds is
        // read.
        SystemClock.sleep(1000);
        RectF b = pc.getImageBounds();
        assertEquals(4f, pc.getCurrentScale(), 0.001f);
        assertEquals(0f, b.left, 0.001f);
        assertEquals(0f, b.top, 0.001f);
        // At scale 4 the 400-px-wide image is 1600 px wide, starting at the anchored left edge 0.
        assertEquals(1600f, b.right, 0.001f);
        assertFalse(pc.isFullScreen());

        // panning past the edge stops at the edge
        pc.scrollBy(-5000, -5000);
        b = pc.getImageBounds();
        assertEquals(800f, b.right, 0.001f);
        assertEquals(600f, b.bottom, 0.001f);
        pc.endScroll();

        // pinching far out keeps a smaller image centred, and it springs back to the whole view
        pc.beginScale(400, 300);
        // A factor of 0.1 takes the scale below the fitted 2; while pinching this is allowed, but
        // the smaller image is expected to stay centred on the view's centre (400, 300).
        pc.scaleBy(0.1f, 400, 300);
        b = pc.getImageBounds();
        assertTrue(b.width() < 800);
        assertEquals(400f, b.centerX(), 0.001f);
        assertEquals(300f, b.centerY(), 0.001f);
        pc.endScale();
        SystemClock.sleep(1000);
        // After endScale the scale is expected to animate back to the fitted 2, so the image fills
        // the view again.
        assertEquals(new RectF(0, 0, 800, 600), pc.getImageBounds());
        assertTrue(pc.isAtMinimalScale());
    }

    @Test
    public void slidingToAnotherPhotoOfTheSameSizeShowsItWhole() {
        PositionController pc = new PositionController(new GLView());
        pc.setViewSize(800, 600);
        pc.setImageSize(400, 300);
        pc.zoomIn(0, 0, 4f);
        SystemClock.sleep(1000);
        // the same photo sent again (its full image decoded) keeps the zoom
        pc.setImageSize(400, 300);
        assertEquals(4f, pc.getCurrentScale(), 0.001f);
        // the next photo slides in with the same pixel size
        pc.setSliding(true);
        // Once sliding is set, even an identical 400x300 size is treated as a new photo and resets
        // the scale to the fit.
        pc.setImageSize(400, 300);
        assertEquals(new RectF(0, 0, 800, 600), pc.getImageBounds());
    }
}
