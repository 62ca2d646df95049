/*
 * Stand-in for the vendor pen SDK's SsdkUnsupportedException: the device can't run the SDK.
 */
package com.samsung.android.sdk;

/** Thrown when a vendor SDK is asked to start on a device it can't run on. */
public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
