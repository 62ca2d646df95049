/*
 * Holds the offset that tells a user-picked weather code from a reported one.
 */
package com.sec.android.gallery3d.app;

import android.app.Activity;

/**
 * Screen where the user picks the weather of a photo by hand. A weather code the user picked is
 * stored as USER_SELECTED_WEATHER_OFFSET plus the code, so readers can tell it from a weather the
 * provider reported.
 */
public class ContextualTagWeatherSetting extends Activity {
    /**
     * A picked code 3 is stored as 103.
     */
    public static final int USER_SELECTED_WEATHER_OFFSET = 100;
}
