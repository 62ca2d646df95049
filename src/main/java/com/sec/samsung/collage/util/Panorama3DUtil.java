/*
 * Starts an external 3D panorama viewer for a gallery image by building an explicit intent for the
 * viewer's activity. launch3DPanorama first requires the item's 3D panorama support bit and a
 * LocalImage. It then picks one of three intent builders from the image's sphericalMosaic value.
 * Each builder sets the matching Mode extra and puts the file path under one or more URL keys.
 */
package com.sec.samsung.collage.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;

public class Panorama3DUtil {
    /** Integer type */
    public static final String COLUMN_SPHERICAL_MOSAIC = "spherical_mosaic";

    /** 3D panorama save mode */
    private static final int TAKEN_BY_SELF = 1;
    /**
     * The same number read from LocalImage.sphericalMosaic in launch3DPanorama is sent back to the
     * viewer as the Mode extra.
     */
    private static final int ONE_IMAGE = 2;
    private static final int SIX_IMAGE = 3;

    /**
     * Package and class of the viewer activity that getBaseIntent targets explicitly.
     */
    private static final String panoramaClass = "com.samsung.android.app.sm.CGSmActivity";
    private static final String panoramaPackage = "com.samsung.android.app.sm";

    /* for start activity for 3d panorama viewer */
    private static final String KEY_BJML_URL = "BjmlUrl";
    private static final String KEY_EXTRA_URL_0 = "ExtraUrl0";
    private static final String KEY_EXTRA_URL_1 = "ExtraUrl1";
    private static final String KEY_EXTRA_URL_2 = "ExtraUrl2";
    private static final String KEY_EXTRA_URL_3 = "ExtraUrl3";
    private static final String KEY_EXTRA_URL_4 = "ExtraUrl4";
    private static final String KEY_EXTRA_URL_5 = "ExtraUrl5";
    private static final String KEY_MODE = "Mode";

    private static final String TAG = Panorama3DUtil.class.getSimpleName();

    public static void launch3DPanorama(Activity activity, MediaItem item) {
        Log.d(TAG, "launch 3d panorama!");
        // A null argument is only logged, with a new Exception so the caller's stack trace is
        // recorded, and nothing is launched.
        if (activity == null || item == null) {
            Log.e(TAG, "no arguments : " + activity + ", " + item, new Exception());
        } else if (is3DPanorama(item) && item instanceof LocalImage) {
            Intent intent = null;
            LocalImage image = (LocalImage) item;
            int shotMode = image.sphericalMosaic;
            // For example, a sphericalMosaic of 3 selects the six-image intent, while 0 or any
            // other unlisted value falls to default, leaves intent null and starts nothing.
            switch (shotMode) {
                case TAKEN_BY_SELF:
                    intent = getBjmlUrlIntent(image.getFilePath());
                    break;
                case ONE_IMAGE:
                    intent = getExtraUrlIntent(image.getFilePath());
                    break;
                case SIX_IMAGE:
                    intent = getExtraUrlIntent6Images(image.getFilePath());
                    break;
                default:
                    Log.w(TAG, "no spherical information on db");

            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        } else {
            Log.e(TAG, "not 3d panorama item");
        }
    }

    /**
     * Mode 1: the file path is passed under BjmlUrl.
     */
    public static Intent getBjmlUrlIntent(String bjmlUrl) {
        Intent intent = getBaseIntent();
        intent.putExtra(KEY_MODE, TAKEN_BY_SELF);
        intent.putExtra(KEY_BJML_URL, bjmlUrl);
        return intent;
    }

    public static Intent getExtraUrlIntent(String path) {
        Intent intent = getBaseIntent();
        intent.putExtra(KEY_MODE, ONE_IMAGE);
        intent.putExtra(KEY_EXTRA_URL_0, path);
        return intent;
    }

    /**
     * Mode 3 fills all six ExtraUrl slots with the same path.
     */
    public static Intent getExtraUrlIntent6Images(String path) {
        Intent intent = getBaseIntent();
        intent.putExtra(KEY_MODE, SIX_IMAGE);
        intent.putExtra(KEY_EXTRA_URL_0, path);
        intent.putExtra(KEY_EXTRA_URL_1, path);
        intent.putExtra(KEY_EXTRA_URL_2, path);
        intent.putExtra(KEY_EXTRA_URL_3, path);
        intent.putExtra(KEY_EXTRA_URL_4, path);
        intent.putExtra(KEY_EXTRA_URL_5, path);
        return intent;
    }

    private static Intent getBaseIntent() {
        Intent intent = new Intent();
        intent.setClassName(panoramaPackage, panoramaClass);
        return intent;
    }

    /**
     * A null item gives false; otherwise only the SUPPORT_3D_PANORAMA bit of the item's supported
     * operations decides the result.
     */
    public static boolean is3DPanorama(MediaItem item) {
        // supported-operations flag for 3D panorama items
        return item != null && (item.getSupportedOperations() & MediaObject.SUPPORT_3D_PANORAMA) != 0;
    }

}
