/* Stand-in for the contract of the device's handwriting resource manager (a vendor host app whose
 * provider serves the engine library folder and the language packs). */
package com.zensatro.resourcemanager;

import android.net.Uri;

public final class ResourceManagerContract {
    public static final String AUTHORITY = "com.zensatro.resourcemanager";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private ResourceManagerContract() {
    }

    /** Rows with the "path" of the engine folder. */
    public static final class Engine {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "engine");
    }

    /**
     * Rows with the "lang" of each installed language; Langs/lang/langfile and
     * Langs/lang/type give rows with a "resource" file path.
     */
    public static final class Langs {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "langs");
    }
}
