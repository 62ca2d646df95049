/*
 * Wraps one QURAMWINKUTIL instance; create() builds both, and getQURAMWINKUTIL exposes the
 * utility.
 */
package com.obrovio.agif;

/**
 * AGIF interface class
 */
public class QuramAGIF {
    QURAMWINKUTIL mQURAMWINKUTIL;

    public static final QuramAGIF create() {
        QuramAGIF agif = new QuramAGIF();
        agif.mQURAMWINKUTIL = QURAMWINKUTIL.create();
        return agif;
    }

    private QuramAGIF() {}

    public QURAMWINKUTIL getQURAMWINKUTIL() {
        return mQURAMWINKUTIL;
    }

}
