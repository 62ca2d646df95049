package com.sec.android.gallery3d.nearby;

import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import com.samsung.android.allshare.Device;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.ChangeNotifier;
import com.sec.android.gallery3d.data.ContentListener;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryFeature;

import java.util.ArrayList;

public class NearbyDeviceSet extends MediaSet implements ContentListener {
    private static final String TAG = NearbyDeviceSet.class.getSimpleName();

    private final String mName;
    private GalleryApp mApplication;
    private final NearbyContext mNearbyContext;
    private final ChangeNotifier mNotifier;
    /**
     * Holds the children in provider-list order; getSubMediaSet indexes into it and loadDevices
     * refills it.
     */
    private final ArrayList<NearbyDevice> mDeviceSet = new ArrayList<NearbyDevice>();
    /**
     * When true, the next full load also calls refreshItem on each device. The flag is reset once
     * that child loop ends, even if the loop threw.
     */
    public boolean isScanItems;

    public NearbyDeviceSet(Path path, GalleryApp application, NearbyContext nearbyContext) {
        super(path, nextVersionNumber());
        mApplication = application;
        mNotifier = new ChangeNotifier(this, Uri.parse("nearby://"),
                application);
        mNearbyContext = nearbyContext;
        mName = "Nearby Devices";
    }

    private void loadDevices() {
        // With the feature off, this returns before clearing, so the list keeps whatever it held.
        if (GalleryFeature.mUseNearbyDMR == false) return;
        Log.d(TAG, "loadDevices()");
        DataManager manager = mApplication.getDataManager();
        NearbyDevice nearbyDevice;
        // Cleared before querying, so a null provider list leaves the set empty.
        mDeviceSet.clear();

        ArrayList<Device> providerDevices = mNearbyContext.getNearbyClient()
                .getCheckedDeviceList(Device.DeviceType.DEVICE_PROVIDER);
        if (providerDevices != null) {
            int size = providerDevices.size();
            Log.d(TAG, "device size : " +size);
            for (int i = 0; i < size; i++) {
                Device device = providerDevices.get(i);
                // The child path is derived from the device ID, so a known device maps to the same
                // cached object and is updated with set() instead of being recreated. The listener
                // is attached only when the object is created here.
                Path path = mPath.getChild(device.getID());
                nearbyDevice = (NearbyDevice) manager.peekMediaObject(path);

                if (nearbyDevice == null) {
                    nearbyDevice = new NearbyDevice(path, mApplication, device);
                    nearbyDevice.addContentListener(this);
                } else {
                    nearbyDevice.set(device);
                }
                Log.d(TAG, "add Device : ");
                mDeviceSet.add(nearbyDevice);
            }

            try {
                // The size is read once; if get() throws IndexOutOfBoundsException, the exception
                // is printed and the remaining devices are skipped.
                int deviceSize = mDeviceSet.size();
                for (int i = 0; i < deviceSize; i++) {
                    mDeviceSet.get(i).reload();
                    if(isScanItems) {
                        mDeviceSet.get(i).refreshItem();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } finally {
                isScanItems = false;
            }
         }
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // An index past the end returns null instead of throwing.
        return index < mDeviceSet.size() ? mDeviceSet.get(index) : null;
    }

    @Override
    public int getSubMediaSetCount() {
        // While nearby devices are hidden, the count is 0 but the list itself is kept.
        if (!NearbyContext.isNearbyDevicesVisible()) {
            return 0;
        }
        return mDeviceSet.size();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            // The version is bumped before loading, so callers see a change even if the device
            // list comes back identical.
            mDataVersion = nextVersionNumber();
            loadDevices();
        }

        return mDataVersion;
    }

    /**
     * Called by child devices; it publishes a new version and notifies listeners but does not
     * reload the list itself.
     */
    public void onContentDirty() {
        mDataVersion = nextVersionNumber();
        notifyContentChanged();
    }

    public void showToastForScanningProviderDevices() {
        mDeviceSet.clear();
        // fakeChange marks the notifier dirty, so the next reload rebuilds the just-cleared list
        // from the client.
        mNotifier.fakeChange();

        Utils.showToast(mApplication.getAndroidContext(), R.string.scan_started_device_list_etc);

        // The tick interval equals the 3000 ms duration, so only onFinish does work, choosing the
        // "found" or "none found" message from the provider count.
        CountDownTimer timer = new CountDownTimer(3000, 3000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                int resId = R.string.allshare_nearby_devices_found;
                if(mNearbyContext.getProviderDeviceCount(true) == 0){
                    resId =  R.string.no_devices_found_scanning_etc;
                }
                Utils.showToast(mApplication.getAndroidContext(),resId);
            }
        };
        timer.start();
    }

    @Override
    public String getKey() {
        return null;
    }

    public void notifyDirty() {
        // Marks the notifier dirty so the next reload calls loadDevices.
        mNotifier.notifyDirty();
    }
}
