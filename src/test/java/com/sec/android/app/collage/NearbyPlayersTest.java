/*
 * Exercises the player list, where player names come from a global setting. The tests open the
 * change-player dialog and pick a row, then read what the players did from log lines under the
 * "AllShare" tag. Each test names its players before or after start, opens the viewer on the newer
 * of two collages, and checks the last log line after each step.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaStoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job A20: the players on the network are listed, one is chosen, and the viewer's items go to it. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPlayersTest {

    /**
     * The whole list is one global setting; each test here names a single player.
     */
    private static void namePlayers(String players) {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "allshare_image_viewers", players);
    }

    /** The viewer on the newer of two collages. */
    private static CollageView start() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File source = CollageHost.writePicture(new File(CollageHost.collageFolder().getParent(), "src.jpg"),
                0xff808080, new byte[0]);
        CollageHost.putCollage(store, "older.jpg", 1000000L, source, source);
        Uri newer = CollageHost.putCollage(store, "newer.jpg", 2000000L, source);
        return CollageHost.start(CollageHost.viewIntent(newer)).get();
    }

    /**
     * Opens the change-player dialog and returns its list; the cast assumes the latest dialog is
     * that AlertDialog.
     */
    private static ListView changePlayer(CollageView viewer) {
        CollageHost.select(viewer, R.id.action_allshare_change_player);
        return (ListView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.list);
    }

    /** What the players reported, in order. */
    private static List<String> playerReports() {
        List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AllShare")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void aNamedPlayerIsListedInChangePlayer() throws Exception {
        namePlayers("Living room TV");
        CollageView viewer = start();
        assertTrue(CollageScreen.visibleMenuItems(viewer).contains("action_allshare_change_player"));

        ListView list = changePlayer(viewer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Change player",
                ((TextView) dialog.findViewById(R.id.change_player_dialog_title)).getText().toString());
        assertEquals(3, list.getCount()); // the header, then the rows
        // A row reads as a name followed by " (…)"; splitting on the escaped " (" keeps only the
        // name.
        assertEquals("My device", list.getItemAtPosition(1).toString().split(" \\(")[0]);
        assertEquals("Living room TV", list.getItemAtPosition(2).toString().split(" \\(")[0]);
    }

    @Test
    public void withNoPlayerNamedChangePlayerShowsOnceOneJoins() throws Exception {
        CollageView viewer = start();
        // With no player named, the menu item is hidden; after the setting changes and work
        // settles, it appears without a restart.
        assertFalse(CollageScreen.visibleMenuItems(viewer).contains("action_allshare_change_player"));

        namePlayers("Kitchen frame");
        CollageHost.settle(viewer);
        assertTrue(CollageScreen.visibleMenuItems(viewer).contains("action_allshare_change_player"));
    }

    @Test
    public void theItemShownOnTheChosenPlayerFollowsNextUntilMyDeviceIsChosen() throws Exception {
        namePlayers("Living room TV");
        CollageView viewer = start();
        String collages = Uri.fromFile(CollageHost.collageFolder()).toString();

        // Position 2 is the player's row: 0 is the header and 1 is this device.
        changePlayer(viewer).performItemClick(null, 2, 0);
        CollageHost.settle(viewer);
        assertEquals("Living room TV shows " + collages + "/newer.jpg (image/jpeg)",
                playerReports().get(playerReports().size() - 1));

        // Moving to the next item sends it to the chosen player as well.
        CollageHost.press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Living room TV shows " + collages + "/older.jpg (image/jpeg)",
                playerReports().get(playerReports().size() - 1));

        // the list now starts with the player in use, then this device
        changePlayer(viewer).performItemClick(null, 2, 0);
        CollageHost.settle(viewer);
        // Position 2 is now this device, so choosing it makes the player stop showing the current
        // item.
        assertEquals("Living room TV stops showing " + collages + "/older.jpg",
                playerReports().get(playerReports().size() - 1));
    }
}
