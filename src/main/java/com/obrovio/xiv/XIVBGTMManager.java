/*
 * Holds only a private log tag and defines no behaviour.
 */
package com.obrovio.xiv;

public class XIVBGTMManager {
    private static final String TAG = "XIVBGTMManager";
}
