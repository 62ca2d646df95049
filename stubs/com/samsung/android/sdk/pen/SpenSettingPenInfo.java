/*
 * Stand-in for the vendor pen SDK's SpenSettingPenInfo: the pen a canvas draws with.
 */
package com.samsung.android.sdk.pen;

import android.graphics.Color;

/**
 * A pen setting. name is the pen's class name (see pen.SpenPenInfo.className); size is the stroke
 * width in 1/360 of the page width, so a stroke keeps its look when the page is scaled.
 */
public class SpenSettingPenInfo {
    public String name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
    public float size = 10;
    public int color = Color.BLACK;

    public SpenSettingPenInfo() {
    }

    public SpenSettingPenInfo(SpenSettingPenInfo other) {
        name = other.name;
        size = other.size;
        color = other.color;
    }
}
