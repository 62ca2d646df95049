/*
 * Stand-in for the vendor pen SDK's SpenColorPickerListener.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told, in colour picker mode, the colour under the touch; posX / posY are the touch's offset
 * from the page's top-left corner on the screen.
 */
public interface SpenColorPickerListener {
    void onChanged(int color, int posX, int posY);
}
