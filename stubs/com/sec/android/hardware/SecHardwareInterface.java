/* Stand-in for the vendor framework's com.sec.android.hardware.SecHardwareInterface: the display's mDNIe picture mode. This host has no such panel; the mode set is kept. */
package com.sec.android.hardware;

public class SecHardwareInterface {
    private static volatile int sDNIeUIMode;

    /** 0 is the normal mode; other values select the panel's tuned modes. */
    public static void setmDNIeUIMode(int mode) {
        sDNIeUIMode = mode;
    }
}
