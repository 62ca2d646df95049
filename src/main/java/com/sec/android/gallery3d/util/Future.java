/*
 * The caller polls, waits on or cancels a background job through this handle.
 */
package com.sec.android.gallery3d.util;

/**
 * The pending result of a job submitted to a ThreadPool.
 */
public interface Future<T> {
    /**
     * Asks the job to stop: its JobContext reports cancelled and its CancelListener is called.
     * The job still ends normally and the listener still gets the future.
     */
    public void cancel();

    /**
     * True once cancel was called, whether or not the job has ended.
     */
    public boolean isCancelled();

    /**
     * Waits for the job to end and returns its result (null after a failure).
     */
    public T get();

    /**
     * Blocks until the job ends, without reading its result.
     */
    public void waitDone();
}
