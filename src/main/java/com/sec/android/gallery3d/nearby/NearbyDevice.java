/*
 * A MediaSet whose items are images browsed from one remote provider device. reload, when its
 * notifier is dirty, or refreshItem calls loadItems, which clears mJpegChildren and starts a flat
 * image browse. The connection callbacks append each batch, bump the data version and notify
 * observers. getMediaItem wraps the collected Items as NearbyImage objects, reusing the ones
 * DataManager already holds. mFlatBrowseStarted keeps refreshItem from restarting a browse still
 * in progress.
 */
package com.sec.android.gallery3d.nearby;

import android.net.Uri;
import android.util.Log;

import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;
import com.samsung.android.allshare.extension.FlatProvider;
import com.samsung.android.allshare.media.Provider;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.data.ChangeNotifier;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;

import java.util.ArrayList;

public class NearbyDevice extends MediaSet {
    private static final String TAG = NearbyDevice.class.getSimpleName();

    private final GalleryApp mApplication;
    private final DataManager mDataManager;
    private final ChangeNotifier mNotifier;
    private final Path mItemPath;

    private Device mDevice;
    private FlatProvider mFlatProvider;
    /**
     * Filled only by browse callbacks; mTempJpegChildren gets a reversed copy when a browse
     * finishes.
     */
    private ArrayList<Item> mJpegChildren;
    private ArrayList<Item> mTempJpegChildren;
    /**
     * Item count from before the last load cleared the list, compared in onFinish.
     */
    private int mItemCount = 0;
    private NearbyDeviceCoverItem mCoverItem;

    private boolean mFlatBrowseStarted = false;

    private FlatProvider.IFlatProviderConnection mFlatProviderConnection = new FlatProvider.IFlatProviderConnection() {
        @Override
        public void onStart() {
            Log.d(TAG, "startFlatBrowse onStart!!");
        }

        @Override
        public void onProgress(ArrayList<Item> items) {
            if (items == null) {
                return;
            }
            // drop items without a URI
            int n = items.size();
            // Removing shifts later items down, so i is stepped back to check the new occupant,
            // e.g. [a, null, b] removes index 1 and then examines b at index 1 with n now 2.
            for (int i = 0; i < n; i++) {
                Item item = items.get(i);
                if (item == null || item.getURI() == null) {
                    items.remove(i--);
                    n--;
                }
            }

            Log.d(TAG, "startFlatBrowse item : " + items.size());

            mJpegChildren.addAll(items);
            // A new version number lets observers see that each batch changed the set.
            mDataVersion = nextVersionNumber();
            notifyContentChanged();
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "startFlatBrowse onFinish!!");
            ArrayList<Item> temp = new ArrayList<Item>(mJpegChildren);
            mTempJpegChildren.clear();
            // Copied in reverse, e.g. [a, b, c] becomes [c, b, a].
            for (int i = temp.size() - 1; i >= 0; i--) {
                mTempJpegChildren.add(temp.get(i));
            }

            mFlatBrowseStarted = false;
            // If the last load had items but this one found none, no onProgress notified
            // observers, so this notification lets them see the empty set.
            if (mItemCount > 0 && mJpegChildren.isEmpty()) {
                notifyContentChanged();
            }
        }

        @Override
        public void onError(ERROR error) {
            Log.d(TAG, "startFlatBrowse error : " + error);
            // Clearing the flag lets refreshItem start a new browse after a failure.
            mFlatBrowseStarted = false;
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "startFlatBrowse onCancel!!");
        }

    };

    public NearbyDevice(Path path, GalleryApp application, Device device) {
        super(path, nextVersionNumber());
        Log.d(TAG, "Initiating ");

        mApplication = application;
        mDevice = device;
        mDataManager = application.getDataManager();
        String uri = "nearby://" + device.getID() + "/";
        mNotifier = new ChangeNotifier(this, Uri.parse(uri), application);
        // Image paths are children of this per-device path, keyed by URI in getMediaItem.
        mItemPath = Path.fromString("/nearby/item/" + device.getID());
        mJpegChildren = new ArrayList<Item>();
        mTempJpegChildren = new ArrayList<Item>();

    }

    @Override
    public int getBucketId() {
        // Bucket id is the hash of the path string, or -1 when there is no path.
        return mPath == null ? -1 : mPath.toString().hashCode();
    }

    @Override
    public MediaItem getCoverMediaItem() {
        // The superclass result is discarded; one cover item is created on first request and
        // reused afterwards.
        super.getCoverMediaItem();
        if (mCoverItem == null) {
            mCoverItem = new NearbyDeviceCoverItem(mPath, mApplication, mDevice, nextVersionNumber());
        }
        return mCoverItem;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getName() {
        return mDevice.getName();
    }

    private void collectJpegChildren(final Provider provider) {
        Log.d(TAG, "collect Jpeg Children");
        // cancel a browse that is still running
        if (mFlatProvider != null) {
            mFlatProvider.cancelFlatBrowse(mFlatProviderConnection);
        }
        mFlatProvider = new FlatProvider(provider);

        // Start browsing
        mFlatProvider.startFlatBrowse(Item.MediaType.ITEM_IMAGE, mFlatProviderConnection);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<Item> photoItems = mJpegChildren;
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // The end is clamped to the list size, e.g. start 10, count 20 and 25 items give indices
        // 10 to 24; a start past the end gives an empty list.
        int end = Math.min(start + count, photoItems.size());
        for (int i = start; i < end; i++) {
            Item itemCustom = photoItems.get(i);
            Uri uri = itemCustom.getURI();
            // Items come through onProgress, which drops null URIs, so this throw means an entry
            // got into the list another way.
            if (uri == null) {
                Log.e(TAG, "image uri is null! : ");
                throw new NullPointerException("image uri null! : "
                        + itemCustom.getTitle() + ", location : " + itemCustom.getLocation());
            }
            // Keying the path by URI string lets the same image map to the same cached object
            // across calls.
            Path itemPath = mItemPath.getChild(uri.toString());
            NearbyImage image = (NearbyImage) mDataManager.peekMediaObject(itemPath);
            if (image == null) {
                image = new NearbyImage(itemPath, mApplication, mDevice, itemCustom);
            } else {
                // A cached image gets the fresh Item so its content matches the latest browse.
                image.updateContent(itemCustom);
            }
            result.add(image);
        }
        return result;
    }

    @Override
    public int getMediaItemCount() {
        Log.d(TAG, "getMediaItemCount : " + mJpegChildren.size());
        return mJpegChildren.size();
    }

    public void notifyDirty() {
        mNotifier.notifyDirty();
    }

    private void loadItems() {
        Log.d(TAG, "loadItems() Device : ");
        // Only Provider devices can be browsed; for others the list and the flags stay as they
        // are.
        if (mDevice instanceof Provider) {
            Provider provider = (Provider) mDevice;
            // The count is saved before clearing so onFinish can tell whether a non-empty set
            // became empty.
            mItemCount = mJpegChildren.size();
            mFlatBrowseStarted = true;
            mJpegChildren.clear();
            // receives data from PROVIDER.
            collectJpegChildren(provider);
        }

    }

    @Override
    public long reload() {
        // Items reload only when a change notification marked the set dirty; the current version
        // is returned either way.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();

            loadItems();
        }
        return mDataVersion;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    public void refreshItem() {
        // Ignored while a browse is running, so repeated refreshes do not cancel and restart it.
        if (!mFlatBrowseStarted) {
            mDataVersion = nextVersionNumber();
            loadItems();
        }
    }

    /**
     * Swaps the device that later names, loads and new images use.
     */
    public void set(Device device) {
        mDevice = device;
    }

    public String getDeviceId() {
        return mDevice.getID();
    }
}
