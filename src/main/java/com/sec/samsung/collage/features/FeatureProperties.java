/*
 * Classifies the device once, from a resource flag and product name prefixes, and caches the
 * result in a static field that the three is* checks compare against.
 */
package com.sec.samsung.collage.features;

import android.content.Context;

import com.sec.android.app.collage.R;

public class FeatureProperties {

    private static DEVICE_TYPE mDeviceType = DEVICE_TYPE.NOT_INITIALIZED;

    static boolean isTablet(Context context, String productname) {
        return (getDeviceType(context, productname) == DEVICE_TYPE.TABLET);
    }

    static boolean isCameraPhone(Context context, String productname) {
        return (getDeviceType(context, productname) == DEVICE_TYPE.CAMERA_PHONE);
    }

    static boolean isCamera(Context context, String productname) {
        return (getDeviceType(context, productname) == DEVICE_TYPE.CAMERA);
    }

    private static DEVICE_TYPE getDeviceType(Context context, String productName) {
        // Only the first successful classification counts; later calls return the cached type even
        // when a different productName is passed.
        if (mDeviceType == DEVICE_TYPE.NOT_INITIALIZED) {
            // The tablet resource flag wins over any product name prefix, and productName must be
            // non-null whenever this flag is false.
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                mDeviceType = DEVICE_TYPE.TABLET;
            } else if (productName.startsWith("gd1")
                    || productName.startsWith("u0lte")
                    || productName.startsWith("u0wifi")) {
                mDeviceType = DEVICE_TYPE.CAMERA;
            } else if (productName.startsWith("mproject")
                    || productName.startsWith("m2alte")
                    || productName.startsWith("m2a3g")) {
                mDeviceType = DEVICE_TYPE.CAMERA_PHONE;
            }
        }
        // If nothing matches, the type stays NOT_INITIALIZED and is classified again on the next
        // call; PHONE is never assigned here.
        return mDeviceType;
    }

    enum DEVICE_TYPE {
        NOT_INITIALIZED,
        PHONE,
        TABLET,
        CAMERA,
        CAMERA_PHONE
    }
}
