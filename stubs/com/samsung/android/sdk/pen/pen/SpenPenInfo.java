/*
 * Stand-in for the vendor pen SDK's SpenPenInfo: one pen the SDK offers.
 */
package com.samsung.android.sdk.pen.pen;

/** A pen: its short name ("InkPen") and the class name a pen setting names it by. */
public class SpenPenInfo {
    public String name;
    public String className;

    SpenPenInfo(String name) {
        this.name = name;
        this.className = SpenPenManager.PEN_PACKAGE + name;
    }
}
