/*
 * Stand-in for the vendor class com.samsung.android.service.gesture.GestureEvent, one gesture
 * the gesture service saw.
 */
package com.samsung.android.service.gesture;

/** A gesture, by its event code. */
public class GestureEvent {
    private final int mEvent;

    public GestureEvent(int event) {
        mEvent = event;
    }

    public int getEvent() {
        return mEvent;
    }
}
