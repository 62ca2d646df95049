package com.sec.android.secvision.face;

/**
 * One face found by a FaceTracker engine. FaceTracker.process hands an array of these to the
 * engine, which fills it; no caller in this program reads a face's contents.
 */
public class Face {
}
