/*
 * Builds a three-photo album in Collage and drives the photo page's adapter and its film strip
 * against it. The GalleryActivity is a dynamic proxy. setUp gives c0, c1 and c2 dates taken of
 * 3000, 2000 and 1000, so newest first puts them in name order. It finds their album as the
 * default set of the first photo. One test opens the adapter on the middle photo and steps forward
 * and back. The other lays out the strip and taps its third slot.
 */
package com.sec.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreHost;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.ui.FilmStripView;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.util.GalleryFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoDataAdapterTest {
    private GalleryApp mApp;
    private GalleryActivity mActivity;
    private MediaSet mSet;
    /**
     * Records, in order, every index that onPhotoChanged reports.
     */
    private final ArrayList<Integer> mChanges = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        mApp = (GalleryApp) RuntimeEnvironment.getApplication();
        MediaStoreHost host = MediaStoreHost.register(RuntimeEnvironment.getApplication());
        File folder = new File(Environment.getExternalStorageDirectory(), "Collage");
        folder.mkdirs();
        Uri first = null;
        for (int i = 0; i < 3; i++) {
            File file = new File(folder, "c" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The date taken is 3000 - i * 1000, so c0 = 3000, c1 = 2000 and c2 = 1000.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ContentUris.parseId(host.index(file, 3000L - i * 1000L)));
            // Only the first URI is kept, since all three share the same folder and so the same
            // default set.
            if (first == null) first = uri;
        }
        DataManager dm = mApp.getDataManager();
        mSet = (MediaSet) dm.getMediaObject(dm.getDefaultSetOf(dm.findPathByUri(first)));
        // the page's activity: the app's services and context (a product without contextual tags)
        GalleryFeature.mUseContextualAwareness = false;
        // Only these four methods get an answer and every other method returns null. Returning
        // null for a primitive return type would throw NullPointerException, so the views under
        // test may reach only these four.
        mActivity = (GalleryActivity) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GalleryActivity.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getThreadPool": return mApp.getThreadPool();
                        case "getDataManager": return mApp.getDataManager();
                        case "getAndroidContext": return RuntimeEnvironment.getApplication();
                        case "getResources": return RuntimeEnvironment.getApplication().getResources();
                        default: return null;
                    }
                });
    }

    @Test
    public void adapterReportsCurrentItemAndMovesNextAndPrevious() {
        PhotoView view = new PhotoView(mActivity, false);
        Path second = mSet.getMediaItem(1).getPath();
        // The start path and index 1 both name c1, and they have to agree.
        PhotoDataAdapter adapter = new PhotoDataAdapter(mActivity, view, mSet, second, 1);
        view.setModel(adapter);
        adapter.setDataListener(new PhotoDataAdapter.DataListener() {
            public void onPhotoChanged(int index, Path item) { mChanges.add(index); }
            public void onPhotoAvailable(long version, boolean fullImage) { }
            public void onPhotoFailedToLoad() { }
            public void onLoadingStarted() { }
            public void onLoadingFinished() { }
            public void onFilmIndexChanged(int index) { }
        });
        adapter.resume();

        assertFalse(adapter.isEmpty());
        assertEquals(3, adapter.getCount());
        assertEquals(1, adapter.getCurrentIndex());
        assertEquals("c1", adapter.getCurrentMediaItem().getName());

        assertEquals(true, view.nextImage());
        assertEquals("c2", adapter.getCurrentMediaItem().getName());
        // At index 2 of 3 there is no next photo, so nextImage returns false and reports no
        // change.
        assertEquals(false, view.nextImage()); // the last one
        view.previousImage();
        view.previousImage();
        assertEquals(0, adapter.getCurrentIndex());
        assertEquals("c0", adapter.getCurrentMediaItem().getName());
        // The list is 1 on resume, 2 after the successful next, then 1 and 0 after the two
        // previous steps; the failed next adds nothing.
        assertEquals(java.util.Arrays.asList(1, 2, 1, 0), mChanges);
    }

    @Test
    public void filmStripListsTheSetAndReportsTheTappedIndex() {
        FilmStripView strip = new FilmStripView(mActivity, mSet, 4, 4, 4, 64, 64, 2, 24, 48, null, false);
        final int[] tapped = {-1};
        strip.setListener(new FilmStripView.Listener() {
            public boolean onSlotSelected(int slotIndex) { tapped[0] = slotIndex; return true; }
            public void onLongTap(int slotIndex) { }
            public void onSelectionChanged(com.sec.android.gallery3d.data.MediaItem item, boolean isChecked) { }
            public void onSelectionModeChanged(boolean selectionMode) { }
        });
        // Layout has to come before the touches, so that the slots have positions to hit.
        strip.layout(0, 0, 600, 78);

        assertEquals(3, strip.getItemCount());
        assertEquals("c0", strip.getItem(0).getName());
        assertEquals("c2", strip.getItem(2).getName());

        long t = SystemClock.uptimeMillis();
        // 68 * 2 + 30 = 166. With slots at 0-63, 68-131 and 136-199, that point falls in the third
        // slot, index 2.
        int x = 68 * 2 + 30; // inside the third slot (64 + 4 pixels a slot)
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        // A down and an up at the same point, 50 ms apart, are dispatched as a single tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 30, 0));

        assertEquals(2, tapped[0]);
        // The tap also moves the strip's focus to the tapped slot.
        assertEquals(2, strip.getFocusIndex());
    }
}
