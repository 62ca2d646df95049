/*
 * A caller passes each old field value with its new one, keeps the returned value, then asks
 * isUpdated once for the whole row.
 */
package com.sec.android.gallery3d.util;

/**
 * Refreshes fields from a new row: each update returns the new value and remembers whether any
 * differed from the old one.
 */
public class UpdateHelper {
    /**
     * Never reset, so one helper serves one refresh.
     */
    private boolean mUpdated;

    public int update(int original, int update) {
        if (original != update) {
            mUpdated = true;
        }
        return update;
    }

    public long update(long original, long update) {
        if (original != update) {
            mUpdated = true;
        }
        return update;
    }

    public double update(double original, double update) {
        // NaN never equals itself, so a NaN value always counts as a change, while 0.0 and -0.0
        // count as equal.
        if (original != update) {
            mUpdated = true;
        }
        return update;
    }

    public String update(String original, String update) {
        // Null-aware: null to null is no change, null to "a" is one.
        if (original == null ? update != null : !original.equals(update)) {
            mUpdated = true;
        }
        return update;
    }

    public boolean isUpdated() {
        return mUpdated;
    }
}
