/*
 * Drives the slideshow from the viewer's settings dialog onward. Each choice made in the dialog is
 * read back from SlideShowSetting, and the show plays the chosen music. Running the clock steps
 * through three pictures, and a tap ends the show. With a presentation display attached, the show
 * moves to SASlideShowService. Helpers open a viewer on three indexed pictures, open the settings
 * dialog, and replay the slideshow intent the viewer sends into a Robolectric-built activity. run
 * advances the clock and looper together. shownPicture finds the file on the current slide by
 * matching the slide's bitmap against the window's log lines.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.app.Presentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.samsung.collage.app.slideshow.SASlideShowActivity;
import com.sec.samsung.collage.app.slideshow.SASlideShowService;
import com.sec.samsung.collage.app.slideshow.SASlideShowWindow;
import com.sec.samsung.collage.view.slideshowsetting.SlideShowSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs C1 to C3: the slideshow settings, the show, and its hand-over to a presentation display. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    /**
     * One picture is written per entry, so the array's length sets how many pictures the viewer
     * gets.
     */
    private static final int[] COLORS = {0xffff0000, 0xff00ff00, 0xff0000ff};

    /** The viewer on the first of three pictures of the Collage folder, red, green and blue. */
    private CollageView openThreePictures() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        Uri first = null;
        for (int i = 0; i < COLORS.length; i++) {
            File file = CollageHost.writePicture(new File(CollageHost.collageFolder(), "p" + i + ".jpg"),
                    COLORS[i], new byte[0]);
            // Each picture gets a number 1000 lower than the one before, so p0 has the largest;
            // first keeps p0's URI.
            Uri uri = store.index(file, 3000000L - i * 1000L);
            first = first == null ? uri : first;
        }
        return CollageHost.start(CollageHost.viewIntent(first)).get();
    }

    private AlertDialog openSettings(CollageView viewer) {
        CollageHost.select(viewer, R.id.action_slideshow_setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Start in the settings dialog: the slideshow activity the viewer asks for, started. */
    private ActivityController<SASlideShowActivity> start(CollageView viewer, AlertDialog dialog) {
        // OK in the settings dialog makes the viewer ask for the slideshow activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollageHost.settle(viewer);
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a real activity below.
        Intent intent = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(SASlideShowActivity.ACTION_SLIDESHOW, intent.getAction());
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(SASlideShowActivity.class, intent).setup();
    }

    /** Lets the show's clock run: the engine's animations and the show's waits on the main looper. */
    private static void run(long ms) {
        // Moves the clock in 100 ms slices and idles the looper after each one, so timed messages
        // fire in order. ms is rounded up: 250 runs three slices, which is 300 ms.
        for (long t = 0; t < ms; t += 100) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The file of the picture on the show's slides now. The engine stand-in draws nothing to look
     * at, so the slide's bitmap is matched with the ones the show's window logs as it hands them on.
     */
    private static String shownPicture(SASlideShowActivity show) throws Exception {
        // The window and its main slide are private, so they are read by reflection.
        Field field = SASlideShowActivity.class.getDeclaredField("mSlideShowWindow");
        field.setAccessible(true);
        SASlideShowWindow window = (SASlideShowWindow) field.get(show);
        field = SASlideShowWindow.class.getDeclaredField("mMainSlide");
        field.setAccessible(true);
        // String.valueOf gives the bitmap's text form, or "null" when no slide holds one. That
        // text is compared with the bitmaps logged below.
        String shown = String.valueOf(imageOf((SASlide) field.get(window)));
        // Captures the item index and the bitmap's text from each hand-over log line.
        Pattern handed = Pattern.compile("getBitmap index = (\\d+), bitmap = (\\S+),.*");
        String picture = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SASlideShowWindow")) {
            Matcher m = handed.matcher(item.msg);
            // The last matching line wins, so if the same bitmap text was logged for several
            // indexes, the latest hand-over decides.
            if (m.matches() && m.group(2).equals(shown)) {
                // The logged index goes back to the window's media object, whose file name is
                // returned.
                picture = new File(((MediaItem) window.getMediaObject(Integer.parseInt(m.group(1)))).getFilePath()).getName();
            }
        }
        return picture;
    }

    /**
     * Depth-first search: the slide's own image first, then each sub-slide in order, returning the
     * first bitmap found.
     */
    private static Bitmap imageOf(SASlide slide) {
        if (slide.getImage() != null && slide.getImage().mBitmap != null) {
            return slide.getImage().mBitmap;
        }
        for (int i = 0; i < slide.getSubSlideCount(); i++) {
            Bitmap bitmap = imageOf(slide.getSubSlide(i));
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    @Test
    public void effectSpeedAndMusicChosenAreKeptAndPlayedByTheShow() throws Exception {
        CollageView viewer = openThreePictures();
        AlertDialog dialog = openSettings(viewer);
        TabHost tabs = dialog.findViewById(R.id.tabhost); // a tap on a tab header
        ListView effects = dialog.findViewById(R.id.list_effect);
        // Chooses the effect at row 2, which is read back later as effect 2.
        effects.performItemClick(null, 2, 2);
        // Tab 2 holds the advanced list and tab 1 the music list.
        tabs.setCurrentTab(2);
        ListView more = dialog.findViewById(R.id.list_advanced);
        more.performItemClick(null, 1, 1); // speed: Fast
        tabs.setCurrentTab(1);
        ListView musics = dialog.findViewById(R.id.list_music);
        // Row 0 of the music list is the entry for adding music, so the bundled tracks come after
        // it.
        assertEquals(viewer.getString(R.string.add_slideshow_music),
                ((TextView) musics.getAdapter().getView(0, null, musics)).getText().toString());
        // The first bundled track's URI is built from the package name and its raw resource id.
        Uri track = Uri.parse("android.resource://com.sec.android.app.collage/" + R.raw.slideshowmusic1);
        // ShadowMediaPlayer needs media info for a data source before a player can prepare it: a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), track),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        musics.performItemClick(null, 2, 2); // the first bundled track

        // Loaded before the show starts, so each choice must already be stored by the click
        // itself.
        SlideShowSetting kept = SlideShowSetting.load(RuntimeEnvironment.getApplication());
        assertEquals(2, kept.getEffect());
        // The Fast row is stored as speed value 0.
        assertEquals(0, kept.getSpeed());
        assertEquals(track.toString(), kept.getMusicUri());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before the show starts, so the show's player is caught;
        // players.get(0) is the first one created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<SASlideShowActivity> show = start(viewer, dialog);
        ShadowMediaPlayer music = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), track), music.getDataSource());
        // Takes the show down so its player and timers stop.
        show.pause().stop().destroy();
    }

    @Test
    public void theShowReachesTheThirdPictureAfterTheEffectsEndAndATapEndsIt() throws Exception {
        CollageView viewer = openThreePictures();
        ActivityController<SASlideShowActivity> controller = start(viewer, openSettings(viewer));
        SASlideShowActivity show = controller.get();

        run(1000); // the first picture fades in
        assertEquals("p0.jpg", shownPicture(show));
        // Each further picture takes 4300 ms, so after 1000 + 2 × 4300 = 9600 ms the third picture
        // is on the slide.
        run(2800 + 1500); // the wait, then the effect to the second
        assertEquals("p1.jpg", shownPicture(show));
        run(2800 + 1500);
        assertEquals("p2.jpg", shownPicture(show));

        long now = SystemClock.uptimeMillis();
        // A tap made of a down and an up 50 ms apart at one point.
        show.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        show.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Gives the show time to act on the tap before the finish is checked.
        run(500);
        assertTrue(show.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void withTheOldestFirstTheShowOpensOnThePictureViewed() throws Exception {
        CollageView viewer = openThreePictures(); // on the newest, last of the oldest-first order
        AlertDialog dialog = openSettings(viewer);
        ((TabHost) dialog.findViewById(R.id.tabhost)).setCurrentTab(2);
        ((ListView) dialog.findViewById(R.id.list_advanced)).performItemClick(null, 5, 5); // Oldest first
        ActivityController<SASlideShowActivity> controller = start(viewer, dialog);

        run(1000);
        // The show still opens on p0, the picture being viewed, not on p2, the first in
        // oldest-first order.
        assertEquals("p0.jpg", shownPicture(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void withAPresentationDisplayTheShowMovesToTheServiceWhoseNotificationStopsIt() throws Exception {
        // Adds an external display of 1920 × 1080 dp; the presentation flag set next is what makes
        // it a presentation display.
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        Shadows.shadowOf(displays.getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        CollageView viewer = openThreePictures();
        ActivityController<SASlideShowActivity> controller = start(viewer, openSettings(viewer));
        // With a presentation display present, the activity finishes at once and passes the show
        // on.
        assertTrue(controller.get().isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        // Services are recorded, not run, so the recorded intent is built into a service with
        // start id 1.
        Intent handOver = Shadows.shadowOf(app).getNextStartedService();
        // The default of -1 makes a missing display id fail the check.
        assertEquals(id, handOver.getIntExtra(SASlideShowService.KEY_DISPLAY_ID, -1));
        ServiceController<SASlideShowService> service = Robolectric.buildService(SASlideShowService.class, handOver)
                .create().startCommand(0, 1);
        Dialog presentation = ShadowDialog.getLatestDialog();
        // The service shows a Presentation whose content view is the slideshow window.
        assertTrue(presentation instanceof Presentation && presentation.isShowing());
        assertTrue(((ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0) instanceof SASlideShowWindow);
        Notification notification = Shadows.shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(SASlideShowService.NOTI_ID);

        // The notification's content intent is a PendingIntent; the shadow returns the intent it
        // wraps, which is sent as start command 2.
        Intent stop = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Once the service is destroyed, its notification is gone and the presentation is
        // dismissed.
        assertNull(Shadows.shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(SASlideShowService.NOTI_ID));
        assertFalse(presentation.isShowing());
        controller.pause().stop().destroy();
    }
}
