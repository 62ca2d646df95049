/*
 * Stand-in for the vendor pen SDK's SpenUnsupportedVersionException.
 */
package com.samsung.android.sdk.pen.document;

/** Thrown when the note was written by a newer version of the note format. */
public class SpenUnsupportedVersionException extends Exception {
    public SpenUnsupportedVersionException(String message) {
        super(message);
    }
}
