/*
 * Stand-in for the SVI engine's colour value (red, green, blue, alpha, each 0 to 1), as slide
 * background and border colours.
 */
package com.sec.android.sviengine.basetype;

public class SAColor {
    public float mR;
    public float mG;
    public float mB;
    public float mA;

    public SAColor(float r, float g, float b, float a) {
        mR = r;
        mG = g;
        mB = b;
        mA = a;
    }
}
