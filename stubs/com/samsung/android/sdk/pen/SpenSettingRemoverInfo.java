/*
 * Stand-in for the vendor pen SDK's SpenSettingRemoverInfo: the eraser a canvas erases with.
 */
package com.samsung.android.sdk.pen;

/**
 * An eraser setting. size is the eraser's diameter in 1/360 of the page width. type 0 cuts away
 * the parts of strokes under the eraser; type 1 removes every stroke it touches whole.
 */
public class SpenSettingRemoverInfo {
    public float size = 10;
    public int type = 1;

    public SpenSettingRemoverInfo() {
    }

    public SpenSettingRemoverInfo(SpenSettingRemoverInfo other) {
        size = other.size;
        type = other.type;
    }
}
