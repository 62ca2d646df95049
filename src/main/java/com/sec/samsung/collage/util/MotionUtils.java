/*
 * Sorts the tutorial type reported by the activity's GalleryMotion into preview, tutorial, help or
 * none groups, where each of the first three accepts either its tilt or its panning variant.
 */
package com.sec.samsung.collage.util;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryMotion;

public class MotionUtils {
    public static boolean isMotionPreview(GalleryActivity activity) {
        GalleryMotion.MotionType tutorialType = activity.getGalleryMotion().getTutorialType();
        return tutorialType == GalleryMotion.MotionType.MOTION_TILT_PREVIEW
                || tutorialType == GalleryMotion.MotionType.MOTION_PANNING_PREVIEW;
    }

    public static boolean isMotionTutorial(GalleryActivity activity) {
        GalleryMotion.MotionType tutorialType = activity.getGalleryMotion().getTutorialType();
        return tutorialType == GalleryMotion.MotionType.MOTION_TILT_TUTORIAL
                || tutorialType == GalleryMotion.MotionType.MOTION_PANNING_TUTORIAL;
    }

    public static boolean isMotionHelp(GalleryActivity activity) {
        GalleryMotion.MotionType tutorialType = activity.getGalleryMotion().getTutorialType();
        return tutorialType == GalleryMotion.MotionType.MOTION_TILT_HELP
                || tutorialType == GalleryMotion.MotionType.MOTION_PANNING_HELP;
    }

    /**
     * True only for MOTION_NONE; any type other than MOTION_NONE and the six tilt and panning
     * values tested above makes all four methods return false.
     */
    public static boolean isMotionTutorialNone(GalleryActivity activity) {
        GalleryMotion.MotionType tutorialType = activity.getGalleryMotion().getTutorialType();
        return tutorialType == GalleryMotion.MotionType.MOTION_NONE;
    }
}
