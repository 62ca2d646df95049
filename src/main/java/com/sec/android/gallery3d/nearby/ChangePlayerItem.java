/*
 * Immutable value describing one selectable player: its icon URI, display name, type code, id and
 * underlying device object. getMyDevice builds the local entry from a string resource, with no
 * icon and no device object.
 */
package com.sec.android.gallery3d.nearby;

import android.content.Context;
import android.net.Uri;

import com.sec.android.app.collage.R;

/**
 * A row of the change player list: a player the current item can be shown on. The type is 1 for
 * this device, 2 for a nearby (DLNA) player and 3 for a Wi-Fi Display peer; the device is the
 * player's own object (an AllShare device or a WifiP2pDevice), or null.
 */
public class ChangePlayerItem {
    public static final int TYPE_MY_DEVICE = 1;
    public static final int TYPE_NEARBY = 2;
    public static final int TYPE_WFD = 3;

    /**
     * Null for the local device, and the list adapter then shows its default player icon.
     */
    private final Uri mIcon;
    private final String mDeviceName;
    private final int mDeviceType;
    private final String mDeviceID;
    /**
     * Held as Object since its class differs by player kind; the type code tells which kind it is.
     */
    private final Object mDevice;

    public ChangePlayerItem(Uri icon, String deviceName, int deviceType, String deviceID, Object device) {
        mIcon = icon;
        mDeviceName = deviceName;
        mDeviceType = deviceType;
        mDeviceID = deviceID;
        mDevice = device;
    }

    /** This device: its name is also its id, as NearbyClient.changePlayer compares it. */
    public static ChangePlayerItem getMyDevice(Context context) {
        String name = context.getString(R.string.allshare_nearby_my_device);
        return new ChangePlayerItem(null, name, TYPE_MY_DEVICE, name, null);
    }

    public Uri getIcon() {
        return mIcon;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public Object getDevice() {
        return mDevice;
    }

    @Override
    public String toString() {
        // Joins the name, type code and id, for example "TV (2, abc)".
        return mDeviceName + " (" + mDeviceType + ", " + mDeviceID + ")";
    }
}
