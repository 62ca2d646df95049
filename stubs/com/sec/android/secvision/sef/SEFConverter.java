/*
 * Stand-in for the vendor's SEF converter, which encodes a picture with extended data (sound,
 * animation) as an MP4 video with the device's video encoder. No encoder is to be had here: the
 * conversion reports failure and writes nothing.
 */
package com.sec.android.secvision.sef;

public class SEFConverter {
    /** Returns false: nothing was converted. */
    public static boolean convertToMP4(String inPath, String outPath) {
        return false;
    }
}
