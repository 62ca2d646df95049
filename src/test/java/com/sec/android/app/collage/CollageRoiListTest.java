/*
 * Puts two collages, a plain picture and their sources in the media store, opens the viewer on one
 * collage and checks CollageView.COLLAGE_ROI_LIST, the static list of collage paths with their
 * region data. The setup waits for the viewer's load-done signal before any test reads the list.
 * Later changes to the folder reach the list from another thread, so the tests poll with waitFor.
 * sourcesOf turns the list into source paths for each entry of a file, to compare with paths().
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.data.ROIInfoHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import siso.AutoCollage.ImageROIInfo;

/** Job A18: COLLAGE_ROI_LIST holds the sources of the Collage folder's files and follows the folder. */
@RunWith(RobolectricTestRunner.class)
public class CollageRoiListTest {
    private MediaStoreHost mStore;
    private File mSourceA;
    private File mSourceB;
    private Uri mCollage;

    @Before
    public void putCollages() throws Exception {
        mStore = CollageHost.mediaStore();
        File dir = CollageHost.collageFolder().getParentFile();
        // The sources are written to the folder above the Collage folder; the expected count of
        // four entries leaves them out.
        mSourceA = CollageHost.writePicture(new File(dir, "a.jpg"), Color.RED, new byte[0]);
        mSourceB = CollageHost.writePicture(new File(dir, "b.jpg"), Color.BLUE, new byte[0]);
        // two.jpg has sources A and B and is the file the viewer opens; one.jpg has only B;
        // plain.jpg is indexed without any region block.
        mCollage = CollageHost.putCollage(mStore, "two.jpg", 2000000L, mSourceA, mSourceB);
        CollageHost.putCollage(mStore, "one.jpg", 1000000L, mSourceB);
        mStore.index(CollageHost.writePicture(new File(CollageHost.collageFolder(), "plain.jpg"),
                Color.GREEN, new byte[0]), 500000L);
        CollageHost.start(CollageHost.viewIntent(mCollage));
        waitFor(() -> CollageView.CollageROILoadDoneSignal);
    }

    private interface Condition {
        boolean holds();
    }

    /** The list is filled by the loader thread and the folder watcher's thread. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // At most 200 checks, 50 ms apart, which is about ten seconds; the final assertion fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.holds());
    }

    /** The sources of each entry of the file, or null for an entry without a region block. */
    private static List<List<String>> sourcesOf(String name) {
        String path = new File(CollageHost.collageFolder(), name).getPath();
        List<List<String>> entries = new ArrayList<List<String>>();
        // Walks a copy taken at one moment, so entries that the other threads add while the loop
        // runs are not met halfway through.
        for (ROIInfoHashMap entry : new ArrayList<ROIInfoHashMap>(CollageView.COLLAGE_ROI_LIST)) {
            if (entry.getCollagePath().equals(path)) {
                ImageROIInfo roi = entry.getImageROIInfo();
                // An entry without ImageROIInfo gives null rather than an empty list; the roi !=
                // null test in the loop keeps add from being reached for it.
                List<String> sources = roi == null ? null : new ArrayList<String>();
                for (int i = 0; roi != null && i < roi.getCount(); i++) {
                    sources.add(roi.getImageFilePath(i));
                }
                entries.add(sources);
            }
        }
        return entries;
    }

    private List<String> paths(File... files) {
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    @Test
    public void fromTheStartTheListHoldsEachCollagesSources() {
        // the viewed collage first, then every file of the folder
        assertEquals(new File(CollageHost.collageFolder(), "two.jpg").getPath(),
                CollageView.COLLAGE_ROI_LIST.get(0).getCollagePath());
        // Four entries in all: two.jpg twice, one.jpg once and plain.jpg once; the sources keep
        // the order in which they were passed to putCollage.
        assertEquals(2, sourcesOf("two.jpg").size());
        assertEquals(paths(mSourceA, mSourceB), sourcesOf("two.jpg").get(1));
        assertEquals(paths(mSourceB), sourcesOf("one.jpg").get(0));
        assertEquals(1, sourcesOf("plain.jpg").size());
        assertNull(sourcesOf("plain.jpg").get(0));
        assertEquals(4, CollageView.COLLAGE_ROI_LIST.size());
    }

    @Test
    public void aCollageWrittenIntoTheFolderJoinsTheList() throws Exception {
        File added = new File(CollageHost.collageFolder(), "new.jpg");
        // A new file with a one-region block naming source A, written after the list was built, so
        // it can join the list only through the folder watcher.
        CollageHost.writePicture(added, Color.YELLOW,
                CollageHost.regionBlock(new String[] {mSourceA.getPath()}, new int[][] {{0, 0, 96, 64}}));

        waitFor(() -> sourcesOf("new.jpg").size() == 1);
        assertEquals(paths(mSourceA), sourcesOf("new.jpg").get(0));
        // Five entries: the four from the setup plus new.jpg.
        assertEquals(5, CollageView.COLLAGE_ROI_LIST.size());
    }

    @Test
    public void filesRemovedFromTheFolderLeaveTheList() throws Exception {
        assertTrue(new File(CollageHost.collageFolder(), "one.jpg").delete());
        assertTrue(new File(CollageHost.collageFolder(), "plain.jpg").delete());
        // Two entries remain after the deletes, both for two.jpg; deleting that file as well must
        // clear both of them.
        waitFor(() -> CollageView.COLLAGE_ROI_LIST.size() == 2);
        // the viewed collage, listed twice
        assertTrue(new File(CollageHost.collageFolder(), "two.jpg").delete());

        waitFor(() -> CollageView.COLLAGE_ROI_LIST.isEmpty());
    }
}
