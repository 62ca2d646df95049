/* Stand-in for the vendor framework's com.samsung.android.privatemode.PrivateModeManager: private mode keeps the user's private files in a storage that is mounted only while the mode is on; here that storage is the folder "Private" on external storage, mounted while it exists. */
package com.samsung.android.privatemode;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PrivateModeManager {
    public static boolean isPrivateStorageMounted(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Private").isDirectory();
    }
}
