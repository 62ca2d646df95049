/*
 * Starts a CollageView under Robolectric with one collage in the media store and checks the facade
 * it gets. Its proxies and mediator are registered, while the facade of another id has none. A
 * BACK_KEY_PRESSED notification finishes the viewer, and after destroy, getInstance gives a new,
 * empty facade.
 */
package com.sec.samsung.collage.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.app.collage.CollageHost;
import com.sec.android.app.collage.CollageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** One facade per gallery id: its commands, proxies and mediators, and its end with the activity. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFacadeTest {
    @Test
    public void theViewersFacadeRunsItsCommandsAndEndsWithTheViewer() throws Exception {
        MediaStoreHost store = CollageHost.mediaStore();
        File source = CollageHost.writePicture(new File(CollageHost.collageFolder().getParent(), "s.jpg"),
                0xff00ff00, new byte[0]);
        // Put before the viewer starts, so the row is already in the store when the viewer first
        // opens.
        CollageHost.putCollage(store, "one.jpg", 1000L, source);
        ActivityController<CollageView> controller = CollageHost.start(CollageHost.launcherIntent());
        CollageView viewer = controller.get();

        GalleryFacade facade = GalleryFacade.getInstance(viewer);
        assertTrue(facade.hasProxy("DATA_PROXY"));
        assertTrue(facade.hasProxy("VIEW_STATE_PROXY"));
        assertTrue(facade.hasMediator("PHOTO_PAGE"));
        // An id one past the viewer's belongs to no running viewer, so its facade must hold none
        // of these registrations.
        GalleryFacade other = GalleryFacade.getInstance(viewer.getGalleryId() + 1);
        assertFalse(other.hasProxy("DATA_PROXY"));
        assertFalse(other.hasMediator("PHOTO_PAGE"));

        facade.sendNotification("BACK_KEY_PRESSED", viewer);
        CollageHost.settle(viewer);
        assertTrue(viewer.isFinishing());

        controller.pause().stop().destroy();
        GalleryFacade after = GalleryFacade.getInstance(viewer);
        assertNotSame(facade, after);
        assertFalse(after.hasProxy("VIEW_STATE_PROXY"));
    }
}
