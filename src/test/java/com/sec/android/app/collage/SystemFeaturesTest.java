/*
 * Each test opens the viewer on a.jpg, the newer of two indexed pictures, and then acts on it
 * through a system feature. The actions are rotating the device, pausing, tapping the sound icon
 * of a picture that carries a clip, and completing a beam push. The platform side of each feature
 * is faked with Robolectric shadows: qualifiers, the shadow media player and its data sources, the
 * NFC adapter and the package manager. Results are read from the same shadows or by reflection.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.hardware.SecHardwareInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job A19: the viewer through an orientation change, a pause (DNIe mode), a picture with sound and a beam. */
@RunWith(RobolectricTestRunner.class)
public class SystemFeaturesTest {
    private ActivityController<CollageView> startOnTwoPictures() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File folder = CollageHost.collageFolder();
        Uri shown = store.index(CollageHost.writePicture(new File(folder, "a.jpg"), 0xffff0000, new byte[0]), 2000000L);
        store.index(CollageHost.writePicture(new File(folder, "b.jpg"), 0xff00ff00, new byte[0]), 1000000L);
        return CollageHost.start(CollageHost.viewIntent(shown));
    }

    @Test
    public void turningTheDeviceKeepsThePageOnTheItemAndLaysItOutAcross() throws Exception {
        ActivityController<CollageView> controller = startOnTwoPictures();
        CollageView viewer = controller.get();
        CollageHost.press(viewer, KeyEvent.KEYCODE_BACK); // the tags' first-use help closes; keys go to it first
        // Moves the page from a to b, so the rotation must keep b.
        CollageHost.press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        View page = viewer.findViewById(R.id.gl_root_view);
        // Taken before rotating, to be compared with the swapped sizes after it.
        int width = page.getWidth();
        int height = page.getHeight();

        // Adds the landscape qualifier; configurationChange then delivers the change to the
        // running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        CollageHost.settle(viewer);

        // The same activity object shows that the viewer handled the change itself and was not
        // recreated.
        assertSame(viewer, controller.get());
        assertEquals("b", CollageScreen.item(viewer).getName());
        assertEquals(height, page.getWidth());
        assertEquals(width, page.getHeight());
    }

    @Test
    public void pauseSetsTheDisplayBackToItsNormalDnieModeAfterAWhile() throws Exception {
        ActivityController<CollageView> controller = startOnTwoPictures();
        // the panel left in its UI mode (6) by an earlier screen
        SecHardwareInterface.setmDNIeUIMode(6);

        controller.pause();
        // The wait passes on the wall clock and not on the shadow clock; settle then runs whatever
        // became due on the main looper.
        Thread.sleep(2700);
        CollageHost.settle(controller.get());

        // Read from the private static field; 0 is the normal mode the pause must restore.
        assertEquals(0, (int) ReflectionHelpers.getStaticField(SecHardwareInterface.class, "sDNIeUIMode"));
    }

    @Test
    public void tapOnTheSoundIconOfAPictureWithSoundPlaysItsSound() throws Exception {
        // 16 ASCII bytes opening the sound clip.
        byte[] sound = "RIFF....WAVEfmt ".getBytes(StandardCharsets.US_ASCII);
        // An 8-byte trailer: the clip's length (16) as a little-endian int, then the 4 marker
        // bytes.
        byte[] trailer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(sound.length)
                .put("QDIO".getBytes(StandardCharsets.US_ASCII)).array();
        // The picture's extra bytes are the clip followed by the trailer, 24 bytes in all.
        byte[] extra = new byte[sound.length + trailer.length];
        System.arraycopy(sound, 0, extra, 0, sound.length);
        System.arraycopy(trailer, 0, extra, sound.length, trailer.length);
        File file = CollageHost.writePicture(new File(CollageHost.collageFolder(), "shot.jpg"), 0xff0000ff, extra);
        // Where the clip begins when the extra bytes end the file: a 1000-byte file gives 976.
        long soundAt = file.length() - extra.length;
        // the host's player knows the clip that starts where the picture's sound does
        DataSource.setFileDescriptorTransform((fd, offset) -> "shot.jpg@" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("shot.jpg@" + soundAt),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CollageView viewer = CollageHost.start(CollageHost.viewIntent(CollageHost.mediaStore().index(file, 1000000L))).get();

        // showing the picture starts its sound and the end of its loading toggles it off again
        int before = players.size();
        View page = viewer.findViewById(R.id.gl_root_view);
        long now = SystemClock.uptimeMillis();
        // The tap lands 20 px in from the left edge and 20 px up from the bottom of the page.
        float y = page.getHeight() - 20;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        CollageHost.settle(viewer);

        // Exactly one player is created by the tap, and it is started on the clip's offset.
        assertEquals(before + 1, players.size());
        ShadowMediaPlayer tapped = players.get(before);
        assertEquals(DataSource.toDataSource("shot.jpg@" + soundAt), tapped.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, tapped.getState());
    }

    @Test
    public void sBeamPushOfTheViewedItemStartsTheSBeamServiceWhenDone() throws Exception {
        // the device has NFC, and its Settings say S Beam is supported and on
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_NFC, true);
        // A package record for the settings app, with its data directory beside the app's own, so
        // createPackageContext can open its preferences.
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        settings.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), settings.packageName).getPath();
        settings.applicationInfo.targetSdkVersion = 23; // its preferences are world-readable
        packages.installPackage(settings);
        app.createPackageContext("com.android.settings", 0).getSharedPreferences("pref_sbeam", 0).edit()
                .putBoolean("SBeam_support", true).putBoolean("SBeam_on_off", true).commit();
        CollageView viewer = startOnTwoPictures().get();

        ShadowNfcAdapter nfc = Shadows.shadowOf(NfcAdapter.getDefaultAdapter(viewer));
        // Calls the push callback the viewer registered; the first record's payload is JSON whose
        // "list" holds the files pushed.
        NdefMessage message = nfc.getNdefPushMessageCallback().createNdefMessage(null);
        JSONObject file = new JSONObject(new String(message.getRecords()[0].getPayload(), StandardCharsets.UTF_8))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("a.jpg", file.getString("fileName"));
        assertEquals(new File(CollageHost.collageFolder(), "a.jpg").getPath(), file.getString("filepath"));
        // Reporting the push as complete is what makes the viewer start the share service.
        nfc.getOnNdefPushCompleteCallback().onNdefPushComplete(null);

        Intent started = Shadows.shadowOf(viewer).getNextStartedService();
        assertEquals("com.sec.android.directshare.DIRECT_SHARE_START_ACTION", started.getAction());
        assertEquals("com.sec.android.directshare", started.getPackage());
    }
}
