/*
 * Answers whether named features are enabled and caches each answer in a static map. isEnabled
 * checks the map first, then builds a Feature through FeatureClassSet. A preference-backed feature
 * returns its stored value if there is one; otherwise the Feature computes the value, and a
 * preference-backed result is then stored. init supplies the Application passed to
 * Feature.isEnabled and the preferences file; without it the preference steps are skipped.
 * setEnable and clearFeature override or drop cached entries.
 */
package com.sec.samsung.collage.features;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.secutil.Log;

import java.util.HashMap;

public class GalleryFeature {
    private static final String TAG = "GalleryFeature";
    private static final boolean FEATURE_DEBUG = false;
    private static Application mApp;
    private static final String PREFERENCE_FILE_NAME = "gallery_feature";
    private static SharedPreferences mPreference;
    private static FeatureClassSet sFeatureClazzHolder = new FeatureClassSet();
    private static HashMap<FeatureNames, Boolean> mFeatureMap = new HashMap<FeatureNames, Boolean>();
    private static boolean mIsInited = false;

    /**
     * Only the first call has effect, and the context is cast to Application, so callers must pass
     * the application context.
     */
    public static synchronized void init(Context context) {
        if (!mIsInited) {
            mIsInited = true;
            mApp = (Application)context;
            mPreference = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
            prepareFeatures();
        }
    }

    public static boolean isEnabled(FeatureNames name) {
        boolean isEnabled = false;
        long executionTime = System.currentTimeMillis();
        boolean usePreference = false;
        boolean isFoundFromFeatureMap = false;
        String featureName = name.toString();
        try {
            // A map hit returns at once; the catch answers false if unboxing a mapped null throws.
            if (findFromFeatureMap(name)) {
                isFoundFromFeatureMap = true;
                try {
                    isEnabled = mFeatureMap.get(name);
                } catch (NullPointerException e) {
                    Log.d(TAG, "NullPointerException encountered for Feature = " + featureName);
                    isEnabled = false;
                }
                return isEnabled;
            }

            Feature feature = createFeatureInstance(name);

            // A stored preference takes priority, so a preference-backed feature is computed by
            // its class only while the file lacks its key.
            if (findFromPreference(feature, featureName)) {
                isEnabled = mPreference.getBoolean(featureName, false);
                return isEnabled;
            }

            isEnabled = feature.isEnabled(mApp);

            usePreference = feature.usePreference();
            if (usePreference) {
                // Only preference-backed results are written, and the step above reads them back
                // on later lookups.
                putOnPreference(featureName, isEnabled);
            }

            return isEnabled;
        } finally {
            // Cache only values that were not already taken from the map
            if (!isFoundFromFeatureMap) {
                // This runs after every return, including the preference path, so each resolved
                // name lands in the map; if an exception escapes, false is cached.
                mFeatureMap.put(name, isEnabled);
            }
            if (FEATURE_DEBUG) {
                printDebugMsg(name, isEnabled, executionTime, usePreference,
                        isFoundFromFeatureMap);
            }
        }
    }

    public static boolean isDisabled(FeatureNames name) {
        return !isEnabled(name);
    }

    /**
     * Overrides the cached answer without touching preferences; the next isEnabled returns this
     * value.
     */
    public static void setEnable(FeatureNames name, boolean enable) {
        mFeatureMap.put(name, enable);
    }

    /**
     * Removing the entry sends the next isEnabled back through preferences or the Feature class.
     */
    public static void clearFeature(FeatureNames name) {
        mFeatureMap.remove(name);
    }

    private static void prepareFeatures() {
    }

    /**
     * Reflective failures become RuntimeException, so an unusable feature name fails the lookup
     * instead of yielding a value.
     */
    private static Feature createFeatureInstance(FeatureNames name) {
        try {
            return sFeatureClazzHolder.createFeatureInstance(name);
        } catch (InstantiationException e) {
            throw new RuntimeException(name + ": " + e.toString());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException: " + name +
                    ": Do not use private for Feature class declaration");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("ClassNotFoundException: Can not find Feature" + name);
        }
    }

    private static boolean findFromFeatureMap(FeatureNames name) {
        return mFeatureMap == null ? false : mFeatureMap.containsKey(name);
    }

    private static boolean findFromPreference(Feature feature, String featureName) {
        // A feature that does not use preferences, or a missing preferences file because init has
        // not run, falls through to computing the value.
        if ((feature.usePreference() == false) || mPreference == null) {
            return false;
        }

        return mPreference.contains(featureName);
    }

    private static void putOnPreference(String featureName, boolean enable) {
        if (mPreference != null) {
            try {
                SharedPreferences.Editor editor = mPreference.edit();
                // The remove and put share one editor, and commit writes synchronously; any
                // failure is only logged, and the map keeps the value.
                editor.remove(featureName);
                editor.putBoolean(featureName, enable);
                editor.commit();
            } catch (Exception e) {
                android.util.Log.e(TAG, e.getMessage());
            }
        }
    }

    private static void printDebugMsg(FeatureNames name, boolean isEnabled,
            long executionTime, boolean usePreference, boolean isFoundFromFeatureMap) {
        // Milliseconds spent in isEnabled, e.g. a start of 1000 and a current time of 1003 give 3.
        long diff = System.currentTimeMillis() - executionTime;

        String msg = name + ":" + isEnabled + ":" + diff + ":";
        if (isFoundFromFeatureMap) {
            Log.d(TAG, msg + "FeatureMap");
        } else {
            // UsePref marks a value computed and then stored; a value read back from preferences
            // leaves usePreference false and logs NoCache.
            if (usePreference) {
                Log.d(TAG, msg + "UsePref");
            } else {
                Log.d(TAG, msg + "NoCache");
            }
        }
    }
}
