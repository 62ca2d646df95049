/* Stand-in for the handwriting engine's licence certificate: the vendor-issued certificate can't be had, so
 * this holds none. */
package com.samsung.android.strokemanager.vo.certification;

public final class MyCertificate {

    private MyCertificate() {
    }

    /** No certificate: an empty one. */
    public static byte[] getBytes() {
        return new byte[0];
    }
}
