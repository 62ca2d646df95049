/*
 * Shadow of SystemProperties that reports PRODUCT as ro.product.name and leaves every other key to
 * Robolectric's own shadow.
 */
package com.sec.android.gallery3d.app;

import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The host's system properties: those of Robolectric's build, with a product name that
 * GalleryFeature knows as one without the native XIV codec (System.loadLibrary of a vendor library
 * fails here), so the app's own switch leaves the codec off.
 */
@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class HostSystemProperties extends ShadowSystemProperties {
    public static final String PRODUCT = "zestlteuc";

    @Implementation
    protected static String native_get(String key) {
        // Goes through the two-argument form with an empty default, so both forms report the same
        // product name.
        return native_get(key, "");
    }

    @Implementation
    protected static String native_get(String key, String def) {
        // For every other key, the value or default comes from Robolectric's shadow unchanged.
        return "ro.product.name".equals(key) ? PRODUCT : ShadowSystemProperties.native_get(key, def);
    }
}
