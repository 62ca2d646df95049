/*
 * Derives a package-set version from the platform's changed-packages sequence number, so
 * per-version caches can tell that a package change happened.
 */
package com.sec.android.gallery3d.app;

import android.content.Context;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageManager;

/**
 * Version of the set of installed packages: it changes whenever a package is installed, updated
 * or removed, so values cached per version (is the camera there, is an editor there) are looked up
 * again.
 */
public class PackagesMonitor {
    private static final int FIRST_VERSION = 1;

    public static synchronized int getPackagesVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        // getChangedPackages returns null when nothing changed since sequence 0, which gives
        // FIRST_VERSION; sequence 5 gives version 6.
        ChangedPackages changed = pm != null ? pm.getChangedPackages(0) : null;
        // The boot sequence number counts every package change since boot.
        return changed != null ? FIRST_VERSION + changed.getSequenceNumber() : FIRST_VERSION;
    }
}
