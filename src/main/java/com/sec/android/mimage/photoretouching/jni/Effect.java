/*
 * Exposes native image filters from the photoeditorEffect library as static calls; every call
 * takes a source pixel array, a destination array and the image width and height, and the Java
 * side adds no checks on any of them.
 */
package com.sec.android.mimage.photoretouching.jni;

public class Effect {
    static {
        // Runs once, when the class is first initialised; if the library cannot be loaded, the JVM
        // throws UnsatisfiedLinkError and no filter method can be called.
        System.loadLibrary("photoeditorEffect");
    }
    /**
     * Unlike most filters, this one takes an extra intensity argument; the int results here and
     * below are returned exactly as the native code gives them.
     */
    public static native int applySoftglow(int[] input, int[] output, int w, int h, int intensity);
    public static native int applySunshine(int[] input, int[] output, int w, int h);
    public static native int applyBluewash(int[] input, int[] output, int w, int h);
    public static native int applyDownlight(int[] input, int[] output, int w, int h);
    public static native void applyInvert(int[] input, int[] output, int w, int h);
    public static native int applySepia(int[] input, int[] output, int w, int h);
    public static native void applyPixelize(int[] input, int[] output, int w, int h, int blk);
    public static native void applyOldPhoto(int[] input, int[] output, int w, int h);
    public static native void applyPopArt(int[] input, int[] output, int w, int h);
    public static native int applyRetro(int[] input, int[] output, int w, int h);
    public static native int applyCartoonize(int[] input, int[] output, int w, int h);
    public static native int applyPosterize(int[] input, int[] output, int w, int h, int blk);
    public static native int applySketch(int[] input, int[] output, int w, int h);
    public static native int applyMagicPen(int[] input, int[] output, int w, int h);
    public static native int applyOilpaint(int[] input, int[] output, int w, int h);
    public static native int applyNostalgia(int[] input, int[] output, int w, int h);
    public static native void applyVintage(int[] input, int[] output, int w, int h);
    public static native void controlFadedColour(int[] input, int[] output, int w, int h);
    public static native int applyYellowglow(int[] input, int[] output, int w, int h);
}
