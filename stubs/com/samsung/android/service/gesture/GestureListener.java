/*
 * Stand-in for the vendor interface com.samsung.android.service.gesture.GestureListener, the
 * receiver of GestureManager's gesture events.
 */
package com.samsung.android.service.gesture;

/** Receives the gestures of the types it registered for. */
public interface GestureListener {
    void onGestureEvent(GestureEvent event);
}
