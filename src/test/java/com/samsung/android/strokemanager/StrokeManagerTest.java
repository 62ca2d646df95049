/*
 * Runs StrokeManager.startRecognize under Robolectric on pen strokes built from point lists and
 * checks what comes back: a closed loop gives one gesture candidate, a line of handwriting gives
 * two words with their bounding boxes, and an empty page gives null. setUp sets up everything the
 * manager reads before it is created: a pen feature at version 2, a handwriting language setting,
 * the resource manager provider and the engine's static acceptsCertificate flag. tearDown closes
 * the manager and resets that flag. One test also stores the words in StrokeDbHelper and searches
 * for them.
 */
package com.samsung.android.strokemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.database.Cursor;
import android.provider.Settings;

import com.samsung.android.strokemanager.data.CandidateData;
import com.samsung.android.strokemanager.data.Stroke;
import com.samsung.android.strokemanager.data.Stroker;
import com.sec.android.gallery3d.provider.SearchParser;
import com.sec.samsung.collage.app.imagenote.photonote.StrokeDbHelper;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.resourcemanager.ResourceManagerContract;
import com.zensatro.resourcemanager.ResourceManagerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Strokes of a note go through StrokeManager as StrokeMgrAsyncTask calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StrokeManagerTest {
    private Context context;
    private StrokeManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the device: pen feature level 2, a handwriting language, the resource manager installed
        FeatureInfo usp = new FeatureInfo();
        usp.name = "com.sec.feature.spen_usp";
        usp.version = 2;
        // Adds the feature to the shadow package manager, so feature queries in this process
        // report it at version 2.
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(usp);
        Settings.System.putString(context.getContentResolver(), "handwriting_language", "en_US");
        // Registers a real ResourceManagerProvider under its authority, so content resolver calls
        // to that authority reach it.
        Robolectric.setupContentProvider(ResourceManagerProvider.class, ResourceManagerContract.AUTHORITY);
        Engine.acceptsCertificate = true; // the licence check: only a test lets the engine stand-in accept
        // Created only after the feature, setting, provider and flag are all in place.
        manager = new StrokeManager(context);
    }

    @After
    public void tearDown() {
        manager.close();
        // The flag is static, so it is reset here; otherwise its value could carry into later
        // tests.
        Engine.acceptsCertificate = false;
    }

    /**
     * Takes alternating x,y values. An odd count fails on the last pair. setRectF runs after every
     * point is added, so the stroke's bounds cover all of them.
     */
    private static Stroke stroke(float... xy) {
        Stroke s = new Stroke();
        for (int i = 0; i < xy.length; i += 2) {
            s.addPoint(xy[i], xy[i + 1]);
        }
        s.setRectF();
        return s;
    }

    /**
     * The angle starts at -π/2, which is the top because y grows downward, and turns one full
     * circle in points - 1 steps, so the first and last points meet. With points = 40 each step is
     * 2π/39, and i = 0 and i = 39 both land at (cx, cy - r). With points = 1 the step is 0/0,
     * which gives NaN.
     */
    private static Stroke loop(float cx, float cy, float r, int points) {
        float[] xy = new float[points * 2];
        for (int i = 0; i < points; i++) {
            double a = -Math.PI / 2 - 2 * Math.PI * i / (points - 1);
            xy[i * 2] = (float) (cx + r * Math.cos(a));
            xy[i * 2 + 1] = (float) (cy + r * Math.sin(a));
        }
        return stroke(xy);
    }

    @Test
    public void closedLoopIsTheCircleGesture() {
        Stroker page = new Stroker();
        page.addStroke(loop(300, 300, 60, 40));

        List<CandidateData> result = manager.startRecognize(page);

        assertEquals(1, result.size());
        assertEquals("\uF893", result.get(0).getCandidateList().get(0));
        // The candidate's region must equal the bounds that setRectF gave the single stroke.
        assertEquals(page.getStroke(0).getRectF(), result.get(0).getRectF());
    }

    @Test
    public void lineOfStrokesEndsAsWordsAndTheirRegionsInStrokeDb() {
        Stroker page = new Stroker();
        // "lot", then "no" one gap further, and a large scribble below that is no writing
        page.addStroke(stroke(100, 100, 101, 130, 103, 160));
        // Spans x 110 to 170 and y 100 to 160, the same height band as the bar.
        page.addStroke(loop(140, 130, 30, 30));
        page.addStroke(stroke(210, 100, 211, 130, 212, 160));
        // The crossbar reaches x 235, which becomes the right edge of the first word's region.
        page.addStroke(stroke(185, 118, 210, 119, 235, 121));
        // One arched stroke from x 280 to 341; its left edge, 280, is where the second word's
        // region must start.
        page.addStroke(stroke(280, 160, 280, 130, 285, 112, 300, 102, 310, 100, 320, 102, 335, 112, 340, 130, 341, 160));
        page.addStroke(loop(380, 130, 30, 30));
        // 200 points that step right by 5, from x 100 to 1095. y rises from 500 to 770 over i = 0
        // to 9, jumps to 800 at i = 10, falls to 530 by i = 19, and the pattern repeats.
        float[] scribble = new float[400];
        for (int i = 0; i < 200; i++) {
            scribble[i * 2] = 100 + i * 5;
            scribble[i * 2 + 1] = 500 + ((i / 10) % 2 == 0 ? (i % 10) * 30 : 300 - (i % 10) * 30);
        }
        page.addStroke(stroke(scribble));

        List<CandidateData> result = manager.startRecognize(page);

        // One result per word; any candidate from the scribble would make this three.
        assertEquals(2, result.size());
        assertEquals("lot", result.get(0).getCandidateList().get(0));
        // Read as left, top, right, bottom: 100 from the bar, 100 and 160 from the shared height
        // band, 235 from the crossbar's end.
        assertEquals("100.0,100.0,235.0,160.0", result.get(0).getRectFString());
        assertEquals("no", result.get(1).getCandidateList().get(0));
        assertEquals(280f, result.get(1).getRectF().left, 0f);

        // stored the way StrokeMgrAsyncTask stores a note's words, then found by a search
        ContentValues values = new ContentValues();
        // A media item's words and regions are each joined with '|' in the same order, so the i-th
        // word goes with the i-th region.
        values.put(StrokeDbHelper.COLUMN_MEDIA_ID, 7);
        values.put(StrokeDbHelper.COLUMN_WORD, result.get(0).getCandidateList().get(0) + "|"
                + result.get(1).getCandidateList().get(0));
        values.put(StrokeDbHelper.COLUMN_REGION, result.get(0).getRectFString() + "|" + result.get(1).getRectFString());
        StrokeDbHelper db = StrokeDbHelper.getInstance(context);
        assertTrue(db.insert(values) > 0);
        // The search text is upper case while the stored word is "no", so the match must ignore
        // case and find the word inside the joined "lot|no".
        Cursor c = db.select(new SearchParser("NO", null));
        assertEquals(7, db.selectMediaId(7)); // another call on the shared helper while the search is read
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(0));
        assertEquals("lot|no", c.getString(1));
        // Only the row for media id 7 matches.
        assertEquals(1, c.getCount());
        c.close();
        // A word that is not in the column gives an empty cursor rather than null.
        assertEquals(0, db.select(new SearchParser("cat", null)).getCount());
    }

    @Test
    public void noStrokesGiveNothing() {
        // An empty Stroker returns null, not an empty list.
        assertNull(manager.startRecognize(new Stroker()));
    }
}
