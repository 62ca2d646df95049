/*
 * Starts the viewer on the older of two indexed pictures and runs the handlers of four hidden menu
 * items, checking the intent each one sends. Each item is read from its own queue: activities from
 * the viewer's shadow, the memo service from the application's shadow.
 */
package com.sec.android.app.collage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.android.providers.media.MediaStoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/** Job A23: the detail view hands its items to other apps (motion picture, memo link, avatar, motion settings). */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    /**
     * No user sees these items here (motion picture: no burst group; memo link: never shown;
     * avatar: no item supports it; motion: no gyro sensor), so the test runs their handlers.
     */
    @Test
    public void menuItemsStartTheIntentsForTheOtherApps() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File folder = CollageHost.collageFolder();
        // "a.jpg" gets date 2000000 and "b.jpg" gets 1000000; the viewer opens on "b", the older
        // one.
        store.index(CollageHost.writePicture(new File(folder, "a.jpg"), 0xffff0000, new byte[0]), 2000000L);
        Uri second = store.index(CollageHost.writePicture(new File(folder, "b.jpg"), 0xff00ff00, new byte[0]), 1000000L);
        CollageView viewer = CollageHost.start(CollageHost.viewIntent(second)).get();
        ShadowActivity shadow = Shadows.shadowOf(viewer);

        // selectHidden runs a menu item's handler even though the item is not shown.
        CollageHost.selectHidden(viewer, R.id.action_motion_picture);
        Intent motionPicture = shadow.getNextStartedActivity();
        assertEquals("com.sec.android.mimage.photoretouching.motionphoto", motionPicture.getAction());
        ArrayList<Uri> items = motionPicture.getParcelableArrayListExtra("selectedItems");
        // Both pictures go to the motion picture editor, while the viewer stays on "b".
        assertEquals(2, motionPicture.getIntExtra("selectedCount", 0));
        assertEquals(2, items.size());
        assertEquals("b", CollageScreen.item(viewer).getName());

        CollageHost.selectHidden(viewer, R.id.action_memolink);
        // The memo link starts a service, not an activity, so it is taken from the application's
        // shadow.
        Intent memo = Shadows.shadowOf(viewer.getApplication()).getNextStartedService();
        assertEquals("com.samsung.action.MINI_MODE_SERVICE", memo.getAction());
        assertEquals("content://com.diotek.penmemo.util.PenMemoProvider/PenMemo/0", memo.getDataString());

        CollageHost.selectHidden(viewer, R.id.action_avatar);
        Intent avatar = shadow.getNextStartedActivity();
        assertEquals("com.acrodea.samsung_avatar_maker.AvatarMaker_Select", avatar.getComponent().getClassName());
        // The avatar maker gets a file uri of the shown picture, not its content uri.
        assertEquals(Uri.fromFile(new File(folder, "b.jpg")), avatar.getParcelableExtra("inputUri"));

        CollageHost.selectHidden(viewer, R.id.action_motion);
        assertEquals("android.settings.MOTION_SETTINGS", shadow.getNextStartedActivity().getAction());
    }
}
