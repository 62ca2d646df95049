/*
 * Stand-in for the vendor pen SDK's SpenInvalidPasswordException.
 */
package com.samsung.android.sdk.pen.document;

/** Thrown when the note file is locked with a password this document was not opened with. */
public class SpenInvalidPasswordException extends Exception {
    public SpenInvalidPasswordException(String message) {
        super(message);
    }
}
