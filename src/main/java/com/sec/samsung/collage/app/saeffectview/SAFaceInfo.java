/*
 * Plain holder of three public floats, all starting at zero.
 */
package com.sec.samsung.collage.app.saeffectview;

public class SAFaceInfo {
    public float ratioX = 0.0f;
    public float ratioY = 0.0f;
    public float scaleValue = 0.0f;
}
