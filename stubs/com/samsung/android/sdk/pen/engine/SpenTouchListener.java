/*
 * Stand-in for the vendor pen SDK's SpenTouchListener.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/** Sees each touch on a canvas first; true keeps the canvas from drawing with it. */
public interface SpenTouchListener {
    boolean onTouch(View view, MotionEvent event);
}
