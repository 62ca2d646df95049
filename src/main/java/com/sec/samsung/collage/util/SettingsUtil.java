/*
 * Reads device-wide switches from Settings.System as booleans. Each named getter passes its own
 * setting key to getBool, which treats only a stored 1 as on and a missing key as off. getEasyMode
 * reads two keys with defaults of its own and can also switch face tagging off.
 */
package com.sec.samsung.collage.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;

public class SettingsUtil {
    public static boolean getAirMotionEngine(Context context) {
        return getBool(context, "air_motion_engine");
    }

    public static boolean getAirMotionScroll(Context context) {
        return getBool(context, "air_motion_scroll");
    }

    public static boolean getAirMotionScrollAlbumAndPhoto(Context context) {
        return getBool(context, "air_motion_scroll_album_and_photo");
    }

    public static boolean getAirMotionTurn(Context context) {
        return getBool(context, "air_motion_turn");
    }

    public static boolean getAirMotionTurnSinglePhotoView(Context context) {
        return getBool(context, "air_motion_turn_single_photo_view");
    }

    public static boolean getPenHovering(Context context) {
        return getBool(context, "pen_hovering");
    }

    public static boolean getFingerAirView(Context context) {
        return getBool(context, "finger_air_view");
    }

    public static boolean getPenHoveringListScroll(Context context) {
        return getBool(context, "pen_hovering_list_scroll");
    }

    // Information preview
    public static boolean getPenHoveringInformationPreview(Context context) {
        return getBool(context, "pen_hovering_information_preview");
    }

    public static boolean getFingerAirViewInformationPreview(Context context) {
        return getBool(context, "finger_air_view_information_preview");
    }

    /**
     * True only when easy_mode_switch and easy_mode_gallery are both stored as 0 and
     * GalleryFeature.mUseOldEasyUx is off; a missing key defaults to 1 and so gives false.
     */
    public static boolean getEasyMode(Context context) {
        boolean easyModeEnabled = true;
        if (Settings.System.getInt(context.getContentResolver(), "easy_mode_switch",
                1) != 0
                || Settings.System.getInt(context.getContentResolver(),
                        "easy_mode_gallery", 1) != 0) {
            easyModeEnabled = false;
        }
        if (GalleryFeature.mUseOldEasyUx) {
            easyModeEnabled = false;
        }
        // Returning true also calls setFaceTagStatus with false, so reading this setting changes
        // the face tag state.
        if (easyModeEnabled) {
            GalleryUtils.setFaceTagStatus(context, false);
        }
        return easyModeEnabled;
    }

    /**
     * A stored 2 or -1 also reads as false, since only exactly 1 counts as on.
     */
    private static boolean getBool(Context context, String item) {
        ContentResolver cr = context.getContentResolver();
        return Settings.System.getInt(cr, item, 0) == 1;
    }
}
