/*
 * Face-tag crop screen; its static helper gives the fixed file where a caller-id crop is written.
 */
package com.sec.android.gallery3d.app;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * Crop screen of the face tags; the crop of a contact's caller-id picture is saved at
 * getCallerIdSavePath().
 */
public class CropImage extends Activity {
    private static final String CALLER_ID_FILE = "callerid_crop.jpg";

    public static String getCallerIdSavePath() {
        // The same path is returned on every call, so each new caller-id crop replaces the
        // previous file.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        return new File(dir, CALLER_ID_FILE).getAbsolutePath();
    }
}
