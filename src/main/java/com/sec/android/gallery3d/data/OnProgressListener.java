/*
 * Declares the callbacks for a batch run over media objects: one called per object processed, one
 * for progress counts and one for the final result.
 */
package com.sec.android.gallery3d.data;

/**
 * Follows an operation over a list of media objects: handleOperation does the work on one object
 * and says whether it went well, onProgress reports how many of the total are done, onCompleted
 * ends the run with the overall result.
 */
public interface OnProgressListener {
    boolean handleOperation(MediaObject object);

    void onProgress(int progress, int total);

    void onCompleted(boolean result);
}
