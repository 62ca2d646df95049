/*
 * Stand-in for com.samsung.android.allshare.DeviceFinder of the AllShare (DLNA) framework SDK:
 * the base of the device finders and the type of their listeners.
 */
package com.samsung.android.allshare;

/** Lists the devices of the network. */
public abstract class DeviceFinder {

    /** Told when a device of the type it listens for joins or leaves the network. */
    public interface IDeviceFinderEventListener {
        void onDeviceAdded(Device.DeviceType deviceType, Device device, ERROR error);

        void onDeviceRemoved(Device.DeviceType deviceType, Device device, ERROR error);
    }
}
