/*
 * Stand-in for com.samsung.android.allshare.Device of the AllShare (DLNA) framework SDK: a
 * media device on the network (a player or a media server). The stand-in finds devices on the
 * local Wi-Fi network only, and they have no model name or icon.
 */
package com.samsung.android.allshare;

import android.net.Uri;

/** A device that the device finder listed. */
public abstract class Device {

    /** What a device does. */
    public enum DeviceType {
        /** A media server whose items can be browsed. */
        DEVICE_PROVIDER,
        /** A player that shows images. */
        DEVICE_IMAGEVIEWER
    }

    /** Where a device was found. */
    public enum DeviceDomain {
        LOCAL_NETWORK
    }

    /** The network interface of the local Wi-Fi network. */
    private static final String NIC_WLAN = "wlan0";

    private final DeviceType mType;
    private final String mId;
    private final String mName;

    protected Device(DeviceType type, String id, String name) {
        mType = type;
        mId = id;
        mName = name;
    }

    public String getID() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getModelName() {
        return null;
    }

    public Uri getIcon() {
        return null;
    }

    public DeviceType getDeviceType() {
        return mType;
    }

    public DeviceDomain getDeviceDomain() {
        return DeviceDomain.LOCAL_NETWORK;
    }

    /** The network interface the device was found on. */
    public String getNIC() {
        return NIC_WLAN;
    }
}
