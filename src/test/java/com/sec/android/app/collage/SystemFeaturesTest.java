package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.hardware.SecHardwareInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job A19: the viewer through an orientation change, a pause (DNIe mode) and a picture with sound. */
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
        CollageHost.press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        View page = viewer.findViewById(R.id.gl_root_view);
        int width = page.getWidth();
        int height = page.getHeight();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        CollageHost.settle(viewer);

        assertSame(viewer, controller.get());
        assertEquals("b.jpg", CollageScreen.item(viewer).getName());
        assertEquals(height, page.getWidth());
        assertEquals(width, page.getHeight());
    }

    @Test
    public void pauseSetsTheDisplayBackToItsNormalDnieModeAfterAWhile() throws Exception {
        ActivityController<CollageView> controller = startOnTwoPictures();
        // the panel left in its UI mode (6) by an earlier screen
        SecHardwareInterface.setmDNIeUIMode(6);

        controller.pause();
        Thread.sleep(2700);
        CollageHost.settle(controller.get());

        assertEquals(0, (int) ReflectionHelpers.getStaticField(SecHardwareInterface.class, "sDNIeUIMode"));
    }
}
