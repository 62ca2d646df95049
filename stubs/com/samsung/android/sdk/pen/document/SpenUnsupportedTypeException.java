/*
 * Stand-in for the vendor pen SDK's SpenUnsupportedTypeException.
 */
package com.samsung.android.sdk.pen.document;

/** Thrown when the file holds no note, or one this SDK can't read. */
public class SpenUnsupportedTypeException extends Exception {
    public SpenUnsupportedTypeException(String message) {
        super(message);
    }
}
