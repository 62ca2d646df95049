/*
 * Wraps one Geocoder per instance, while all instances share one static cache guarded by its own
 * monitor. The cache is never trimmed, so it grows with each distinct position looked up.
 * SetLatLong only holds bounds; nothing here fills it.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Turns a position into an address through the platform Geocoder. Answers are kept for the
 * life of the process, keyed by the position rounded to about a metre, so a tag shown again
 * needs no second lookup.
 */
public class ReverseGeocoder {
    private static final String TAG = "ReverseGeocoder";

    /**
     * Null values are stored too, so a position known to have no address is not asked again.
     */
    private static final HashMap<String, Address> sCache = new HashMap<String, Address>();

    private final Geocoder mGeocoder;

    /**
     * The corners of a set of positions: the points with the smallest and largest latitude and
     * those with the smallest and largest longitude. The extremes start past every real value,
     * so the first position taken sets all of them.
     */
    public static class SetLatLong {
        public double mMinLatLatitude = Double.MAX_VALUE;
        /**
         * Each longitude field pairs with the latitude extreme above it, and each latitude field
         * below pairs with a longitude extreme; they carry no start value because they are set
         * together with their extreme.
         */
        public double mMinLatLongitude;
        public double mMaxLatLatitude = -Double.MAX_VALUE;
        public double mMaxLatLongitude;
        public double mMinLonLatitude;
        public double mMinLonLongitude = Double.MAX_VALUE;
        public double mMaxLonLatitude;
        public double mMaxLonLongitude = -Double.MAX_VALUE;
    }

    public ReverseGeocoder(Context context) {
        mGeocoder = new Geocoder(context, Locale.getDefault());
    }

    /**
     * The address at the position, or null when there is none or the lookup fails; with
     * useCache an earlier answer for the same position is returned without asking again.
     */
    public Address lookupAddress(double latitude, double longitude, boolean useCache) {
        // Five decimals with Locale.US so the separator is always a dot: 37.4219983, -122.084
        // gives "37.42200,-122.08400", and nearby readings share a key.
        String key = String.format(Locale.US, "%.5f,%.5f", latitude, longitude);
        if (useCache) {
            synchronized (sCache) {
                // containsKey rather than a null check, because a cached null means "no address"
                // and must still be returned.
                if (sCache.containsKey(key)) return sCache.get(key);
            }
        }
        Address address = null;
        try {
            List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) address = addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "lookup failed", e);
            return null;
        }
        synchronized (sCache) {
            sCache.put(key, address);
        }
        return address;
    }
}
