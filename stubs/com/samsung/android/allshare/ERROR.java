/*
 * Stand-in for com.samsung.android.allshare.ERROR of the AllShare (DLNA) framework SDK: the
 * outcome that its callbacks report.
 */
package com.samsung.android.allshare;

/** Outcome of an AllShare request. */
public enum ERROR {
    SUCCESS,
    FAIL,
    INVALID_ARGUMENT,
    INVALID_OBJECT
}
