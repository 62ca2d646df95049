/* Stand-in for the vendor framework's com.samsung.android.secretmode.SecretModeManager: the secret box, a folder whose files the gallery shows only while it is mounted; here the folder "SecretBox" on external storage, mounted while it exists. */
package com.samsung.android.secretmode;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SecretModeManager {
    public static String getSecretDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "SecretBox").getPath();
    }

    public static boolean isSecretDirMounted(Context context) {
        return new File(getSecretDir(context)).isDirectory();
    }
}
