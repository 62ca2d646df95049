/* Stand-in for the vendor framework's com.samsung.android.feature.FloatingFeature: the device feature table, a key -> value map read from FloatingFeature.properties beside this class when one is on the class path; absent keys give false / "" / the caller's default. */
package com.samsung.android.feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FloatingFeature {
    private static FloatingFeature sInstance;

    private final Properties mFeatures = new Properties();

    private FloatingFeature() {
        InputStream in = FloatingFeature.class.getResourceAsStream("FloatingFeature.properties");
        if (in == null) return;
        try {
            mFeatures.load(in);
        } catch (IOException e) {
            android.util.Log.w("FloatingFeature", "cannot read the feature table", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // read already done
            }
        }
    }

    public static synchronized FloatingFeature getInstance() {
        if (sInstance == null) sInstance = new FloatingFeature();
        return sInstance;
    }

    public boolean getEnableStatus(String tag) {
        return Boolean.parseBoolean(mFeatures.getProperty(tag, "false").trim());
    }

    public String getString(String tag) {
        return mFeatures.getProperty(tag, "");
    }

    public String getString(String tag, String defaultValue) {
        return mFeatures.getProperty(tag, defaultValue);
    }
}
