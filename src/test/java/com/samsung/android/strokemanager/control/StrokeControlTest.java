/*
 * Checks that StrokeControl.getCorrectedStrokers groups a page's strokes by nearness, keeps
 * gesture strokes out of every group and leaves the page's own stroke list untouched.
 */
package com.samsung.android.strokemanager.control;

import static org.junit.Assert.assertEquals;

import com.samsung.android.strokemanager.data.Stroke;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.data.StrokerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StrokeControlTest {
    /**
     * A two-point stroke whose bounds are set after both points are in.
     */
    private static Stroke line(float x0, float y0, float x1, float y1) {
        Stroke stroke = new Stroke();
        stroke.addPoint(x0, y0);
        stroke.addPoint(x1, y1);
        stroke.setRectF();
        return stroke;
    }

    @Test
    public void strokesThatTouchFormOneGroupAndGesturesAreLeftOut() {
        Stroker page = new Stroker();
        page.addStroke(line(0, 0, 100, 10));
        page.addStroke(line(110, 0, 200, 10)); // next to the first: same word
        page.addStroke(line(2000, 2000, 2100, 2010)); // far away: a group of its own
        Stroke gesture = line(50, 0, 60, 10);
        gesture.setGesture(true);
        page.addStroke(gesture);

        StrokerList groups = StrokeControl.getCorrectedStrokers(page);

        // Bounds 0..100 and 110..200 lie 10 apart and join, while the stroke at 2000 stands alone.
        // The gesture lies inside the first stroke's span yet joins no group. The result is groups
        // of 2 and 1, with the first stroke still first.
        assertEquals(2, groups.getList().size());
        assertEquals(2, groups.getList().get(0).getStrokeCount());
        assertEquals(100f, groups.getList().get(0).getStroke(0).getRectF().right, 0f);
        assertEquals(1, groups.getList().get(1).getStrokeCount());
        assertEquals(4, page.getStrokeCount());
    }
}
