/*
 * Stand-in for com.samsung.android.allshare.extension.DeviceChecker of the AllShare (DLNA)
 * framework SDK's extension library: it checks a device list before the app shows it.
 */
package com.samsung.android.allshare.extension;

import com.samsung.android.allshare.Device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Checks device lists. */
public class DeviceChecker {

    /** The list without empty entries and without a second entry of the same device id. */
    public static ArrayList<Device> getDeviceCheckedList(ArrayList<Device> devices) {
        ArrayList<Device> checked = new ArrayList<Device>();
        Set<String> ids = new HashSet<String>();
        for (Device device : devices) {
            if (device != null && ids.add(device.getID())) {
                checked.add(device);
            }
        }
        return checked;
    }
}
