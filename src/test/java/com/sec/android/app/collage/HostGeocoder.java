/*
 * Stands in for Geocoder: a test registers towns by position with place, and reverse lookups
 * return the Address stored under the rounded position. Registrations live in a static map shared
 * by every instance.
 */
package com.sec.android.app.collage;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's geocoding service for the tests that name it in @Config(shadows): the places it
 * knows by position; any other position has no address.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Keyed by the formatted position string; registering a second place at the same rounded
     * position replaces the first.
     */
    private static final Map<String, Address> PLACES = new HashMap<String, Address>();

    /**
     * Rounds to four decimals with Locale.US so the separator is always '.', e.g. 37.56651 and
     * 126.978 give "37.5665,126.9780". Positions that round to the same key match.
     */
    private static String key(double latitude, double longitude) {
        return String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
    }

    /** A place the service knows, by its town. */
    public static void place(double latitude, double longitude, String locality) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(locality);
        PLACES.put(key(latitude, longitude), address);
    }

    @Implementation
    protected static boolean isPresent() {
        // Reports the service as available, so the app goes on to ask for addresses.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        Address address = PLACES.get(key(latitude, longitude));
        if (address != null && maxResults > 0) {
            found.add(address);
        }
        return found;
    }
}
