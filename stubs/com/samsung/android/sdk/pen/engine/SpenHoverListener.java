/*
 * Stand-in for the vendor pen SDK's SpenHoverListener.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/** Sees each hover (stylus above the screen) on a canvas first; true consumes it. */
public interface SpenHoverListener {
    boolean onHover(View view, MotionEvent event);
}
