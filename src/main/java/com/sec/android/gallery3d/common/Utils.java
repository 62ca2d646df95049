/*
 * Holds stateless helpers plus one precomputed table: the static block fills CRC64_TABLE once at
 * class load, and crc64Long walks it a byte at a time to turn key bytes into a 64-bit value.
 */
package com.sec.android.gallery3d.common;

import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.samsung.collage.core.MediaFilterType;

import java.io.Closeable;

/**
 * Small static helpers shared by the gallery and collage code: assertions, clamping, closing,
 * the 64-bit CRC that keys the blob caches, mime types of media type bits and toasts.
 */
public final class Utils {
    private static final String TAG = "Utils";

    // MediaObject.MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO.
    private static final int MEDIA_TYPE_IMAGE = 2;
    private static final int MEDIA_TYPE_VIDEO = 4;

    // CRC-64 of ECMA-182, bit-reversed form, used to key cache entries by their key bytes.
    private static final long CRC64_POLY = 0xC96C5795D7870F42L;
    private static final long[] CRC64_TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Each entry is the CRC of one byte value after eight bit steps, so crc64Long handles
            // a whole byte per table lookup.
            long crc = i;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ CRC64_POLY : crc >>> 1;
            }
            CRC64_TABLE[i] = crc;
        }
    }

    private Utils() {
    }

    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Expects min <= max; clamp(120, 0, 100) gives 100 and clamp(-5, 0, 100) gives 0.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static int compare(long a, long b) {
        // Same order as Long.compare, with no subtraction that could overflow.
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Closes c and only logs a failure; null is allowed.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            Log.w(TAG, "close fail", t);
        }
    }

    public static long crc64Long(byte[] buffer) {
        // Starts from all ones and inverts at the end; each byte is XORed into the low bits of the
        // running value, and the mask drops the sign extension of negative bytes before indexing.
        long crc = -1L;
        for (byte b : buffer) {
            crc = CRC64_TABLE[((int) crc ^ b) & 0xff] ^ (crc >>> 8);
        }
        return ~crc;
    }

    /**
     * Mime type for a set of MediaObject.MEDIA_TYPE_* bits: images only or videos only give
     * their own wildcard type, anything else the type that matches all.
     */
    public static String getMimeType(int type) {
        // Exact matches only: image and video bits together (6) get the match-all type.
        if (type == MEDIA_TYPE_IMAGE) return "image/*";
        if (type == MEDIA_TYPE_VIDEO) return "video/*";
        return "*/*";
    }

    /**
     * The message shown when the current filter finds nothing to open.
     */
    public static int getResIdFromFilterType(MediaFilterType type) {
        // Compared by identity, so a null type gets the generic message.
        if (type == MediaFilterType.IMAGE) return R.string.no_images;
        if (type == MediaFilterType.VIDEO) return R.string.no_videos;
        return R.string.no_items;
    }

    /**
     * True while a spoken-feedback service explores the screen by touch (TalkBack).
     */
    public static boolean isEnableTalkBackService(Context context) {
        AccessibilityManager am = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager counts as off; both the service switch and touch exploration must be
        // on.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Reads a time in milliseconds written as a decimal number; defaultValue when it is not one.
     */
    public static long parseDate(String s, long defaultValue) {
        try {
            // Surrounding spaces are trimmed, so " 1500 " gives 1500; a null string is not caught
            // here and throws NullPointerException.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Waits on the lock the caller holds until notified; an interrupt ends the wait early and is
     * only logged, so the caller's loop checks its state again.
     */
    public static void waitWithoutInterrupt(Object lock) {
        try {
            // The caller must own the monitor of lock, or wait throws
            // IllegalMonitorStateException; catching the interrupt leaves the thread's interrupt
            // flag cleared.
            lock.wait();
        } catch (InterruptedException e) {
            Log.w(TAG, "unexpected interrupt: " + lock);
        }
    }
}
