/*
 * Stand-in for the vendor pen SDK's SpenPenChangeListener.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

/** Told when the canvas's pen setting changes (its own setter or a setting panel). */
public interface SpenPenChangeListener {
    void onChanged(SpenSettingPenInfo penInfo);
}
