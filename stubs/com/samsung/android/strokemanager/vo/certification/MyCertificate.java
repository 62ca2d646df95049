/* Stand-in for the handwriting engine's licence certificate (a vendor-issued binary that can't be had):
 * a certificate in the form the engine stand-in checks. */
package com.samsung.android.strokemanager.vo.certification;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public final class MyCertificate {
    private static final String LICENSEE = "collage viewer handwriting index";

    private MyCertificate() {
    }

    /** "VOCERT", the licensee, then a big-endian CRC-32 of everything before it. */
    public static byte[] getBytes() {
        byte[] name = ("VOCERT" + LICENSEE).getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        long v = crc.getValue();
        byte[] out = new byte[name.length + 4];
        System.arraycopy(name, 0, out, 0, name.length);
        out[name.length] = (byte) (v >>> 24);
        out[name.length + 1] = (byte) (v >>> 16);
        out[name.length + 2] = (byte) (v >>> 8);
        out[name.length + 3] = (byte) v;
        return out;
    }
}
