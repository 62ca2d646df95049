package com.sec.android.gallery3d.nearby;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import com.samsung.android.allshare.Device;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;

import java.util.ArrayList;

public class NearbyContext {
    private static final String TAG = NearbyContext.class.getSimpleName();

    public static final String KEY_DMRUDN = "DMRUDN";

    private Context mContext;
    private NearbyClient mClient;
    private boolean mIsActive;

    /**
     * Static, so the choice is shared by every instance in the process; it starts false.
     */
    private static boolean mIsNearbyDevicesVisible = false;

    public NearbyContext(Context context) {
        Log.d(TAG, "Nearby Context Create!");

        mContext = context;
        mClient = new NearbyClient(mContext, this);
    }

    /**
     * @brief you can set visibility of devices on the screen from user choice
     * @param on - visible or invisible
     *
     */
    public static void setNearbyDevicesVisible(boolean on) {
        Log.d(TAG, "set nearby devices visibility : " + on);
        mIsNearbyDevicesVisible = on;
    }

    /**
     * @brief you can decide whether you show the nearby devices on the screen
     * @return true or false
     *
     */
    public static boolean isNearbyDevicesVisible() {
        return mIsNearbyDevicesVisible;
    }

    public void notifyDirty() {
        mContext.getContentResolver().notifyChange(Uri.parse("nearby://"), null);
    }

    public void notifyDirty(String deviceID) {
        mContext.getContentResolver().notifyChange(Uri.parse("nearby://"
                + deviceID + "/"), null);
    }

    public NearbyClient getNearbyClient() {
        return mClient;
    }

    public void pause() {
        mIsActive = false;
    }

    public void resume() {
        mIsActive = true;
        // Resuming marks the data dirty so observers reload anything missed while paused.
        notifyDirty();
    }

    public void showToastForScanningPlayerDevices() {
        Utils.showToast(mContext, R.string.scan_started_device_list_etc);
        // 1. show prompt that scanning is started.
        // 2. after a while show prompt which tells whether any device was found.
        new CountDownTimer(3000, 3000 /* interval */) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                int deviceListCount = mClient.getDisplayDeviceListCount();
                int resourceIdToDisplayMessage = 0;

                if (deviceListCount == 0)
                    resourceIdToDisplayMessage = R.string.no_devices_found_scanning_etc;
                else {
                    resourceIdToDisplayMessage = R.string.allshare_nearby_devices_found;
                }
                // If the context was paused before the timer fired, the result toast is not shown.
                if (mIsActive) {
                    Utils.showToast(mContext, resourceIdToDisplayMessage);
                }
            }
        }.start();
    }

    /**
     * Passing false counts providers regardless of the visibility flag; a null or empty list gives
     * 0.
     */
    public int getProviderDeviceCount(boolean considerVisibility) {
        int count = 0;

        if (!considerVisibility || isNearbyDevicesVisible()) {
            ArrayList<Device> devices =
                    mClient.getCheckedDeviceList(Device.DeviceType.DEVICE_PROVIDER);
            if (devices != null && !devices.isEmpty()) {
                count = devices.size();
            }
        }

        return count;
    }
}
