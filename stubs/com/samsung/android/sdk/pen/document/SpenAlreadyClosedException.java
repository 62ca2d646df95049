/*
 * Stand-in for the vendor pen SDK's SpenAlreadyClosedException.
 */
package com.samsung.android.sdk.pen.document;

/** Thrown when a note document is used after close(). */
public class SpenAlreadyClosedException extends IllegalStateException {
    public SpenAlreadyClosedException(String message) {
        super(message);
    }
}
