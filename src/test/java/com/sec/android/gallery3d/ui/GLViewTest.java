/*
 * Checks under Robolectric that a GLView tree measures and lays out its children and routes
 * touches to them. A custom root places a full-size photo view, then a 40-px strip along its
 * bottom edge, and presses are dispatched through the root. TouchView records each event as
 * action@x,y so the assertions can compare the whole sequence. The strip is added after the photo
 * and is expected to be hit first where they overlap. A gesture is expected to stay with the child
 * that took its ACTION_DOWN, with coordinates made relative to that child's top-left corner.
 */
package com.sec.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GLViewTest {
    /** A view taking every touch and recording where it got it. */
    private static class TouchView extends GLView {
        /**
         * Each entry is the action code followed by the integer coordinates the view received,
         * e.g. "0@100,10" for a down at (100,10).
         */
        final List<String> touches = new ArrayList<String>();

        @Override
        protected boolean onTouch(MotionEvent event) {
            touches.add(event.getAction() + "@" + (int) event.getX() + "," + (int) event.getY());
            // Returning true claims the event, which is what lets this view keep the rest of the
            // gesture.
            return true;
        }
    }

    /** A strip measuring to the height of its 40-px rows for the width it gets. */
    private static class StripView extends TouchView {
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // The height spec is ignored: the root passes 0 for it, and the measured height is
            // always 40.
            setMeasuredSize(MeasureSpec.getSize(widthSpec), 40);
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // A single-pointer event whose down time and event time are both 0, with meta state 0.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void measuresLaysOutAndHandsTouchToChildUnderIt() {
        final TouchView photo = new TouchView();
        final StripView strip = new StripView();
        GLView root = new GLView() {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // The strip is measured with an EXACTLY spec of the root's width before it is laid
                // out, because its band is placed using getMeasuredHeight; for a 320x480 root that
                // gives a top of 480 - 40 = 440.
                int w = right - left;
                int h = bottom - top;
                photo.layout(0, 0, w, h);
                strip.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
                strip.layout(0, h - strip.getMeasuredHeight(), w, h);
            }
        };
        root.addComponent(photo);
        root.addComponent(strip);
        // Laying out the root runs the onLayout above with right - left = 320 and bottom - top =
        // 480.
        root.layout(0, 0, 320, 480);

        assertEquals(320, strip.getMeasuredWidth());
        assertEquals(440, strip.bounds().top);
        assertEquals(480, photo.getHeight());

        // The strip is on top: a press on it goes to the strip, in its own coordinates, and the
        // strip keeps the gesture when the finger leaves it.
        assertTrue(root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 450)));
        // In strip coordinates this move is at 200 - 440 = -240, outside the strip, yet it is
        // still expected to reach the strip.
        root.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 200));
        // The action codes are DOWN 0, UP 1 and MOVE 2; the down at y 450 arrives as 450 - 440 =
        // 10.
        assertEquals("[0@100,10, 2@100,-240, 1@100,-240]", strip.touches.toString());

        // A new press above the strip (y 200 < 440) falls to the photo, whose top is 0, so its
        // coordinates arrive unchanged.
        assertTrue(root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200)));
        assertEquals("[0@100,200]", photo.touches.toString());
    }
}
