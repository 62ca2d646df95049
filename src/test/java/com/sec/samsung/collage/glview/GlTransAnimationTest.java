/*
 * Drives a GlTransAnimation by calling process with chosen times rather than the clock, checking
 * the object's position halfway and past the end, and checks that removeAnimation drops only the
 * named animation from an object's queue.
 */
package com.sec.samsung.collage.glview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A GL object's move animation, as the root view runs it frame by frame. */
@RunWith(RobolectricTestRunner.class)
public class GlTransAnimationTest {
    @Test
    public void theAnimationMovesItsObjectOverItsDurationAndThenEnds() {
        GlObject object = new GlObject(new GlLayer(), 100, 100);
        // By the asserts below, x goes from 0 to 100 and y from 0 to 50 over the duration.
        GlTransAnimation move = new GlTransAnimation(object, 0, 100, 0, 50, 0, 0);
        move.setDuration(1000);
        object.setAnimation(move);
        move.start();
        long start = move.mAnimStartTime;

        // 500 ms of 1000 is half the run: x = 0 + 0.5 × 100 = 50 and y = 0 + 0.5 × 50 = 25, a
        // linear move.
        move.process(start + 500);
        assertEquals(50f, object.getX(), 0.001f);
        assertEquals(25f, object.getY(), 0.001f);

        // 1200 ms is past the 1000 ms duration, so the object sits at the end point (100, 50) and
        // the animation stops.
        move.process(start + 1200);
        assertEquals(100f, object.getX(), 0.001f);
        assertEquals(50f, object.getY(), 0.001f);
        assertFalse(move.isRunning());
    }

    @Test
    public void removingOnePendingAnimationKeepsTheOthers() {
        GlObject object = new GlObject(new GlLayer(), 100, 100);
        GlTransAnimation first = new GlTransAnimation(object, 0, 100, 0, 50, 0, 0);
        GlTransAnimation second = new GlTransAnimation(object, 0, 10, 0, 5, 0, 0);
        object.setAnimation(first);
        // Both now wait in the object's mAnimation list, in the order they were set.
        object.setAnimation(second);

        object.removeAnimation(first);

        assertEquals(1, object.mAnimation.size());
        assertSame(second, object.mAnimation.get(0));
    }
}
