/*
 * Stand-in for the vendor pen SDK's SpenRemoverChangeListener.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

/** Told when the canvas's eraser setting changes (its own setter or a setting panel). */
public interface SpenRemoverChangeListener {
    void onChanged(SpenSettingRemoverInfo removerInfo);
}
