/* Stand-in for the vendor framework's com.sec.android.app.CscFeature: the carrier/country feature table, a key -> value map read from CscFeature.properties beside this class when one is on the class path; absent keys give false / "". */
package com.sec.android.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CscFeature {
    private static CscFeature sInstance;

    private final Properties mFeatures = new Properties();

    private CscFeature() {
        InputStream in = CscFeature.class.getResourceAsStream("CscFeature.properties");
        if (in == null) return;
        try {
            mFeatures.load(in);
        } catch (IOException e) {
            android.util.Log.w("CscFeature", "cannot read the feature table", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // read already done
            }
        }
    }

    public static synchronized CscFeature getInstance() {
        if (sInstance == null) sInstance = new CscFeature();
        return sInstance;
    }

    public boolean getEnableStatus(String tag) {
        return Boolean.parseBoolean(mFeatures.getProperty(tag, "false").trim());
    }

    public String getString(String tag) {
        return mFeatures.getProperty(tag, "");
    }
}
