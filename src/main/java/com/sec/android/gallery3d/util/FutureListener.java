/*
 * Generic callback with one method, onFutureDone, which receives a Future of the same type
 * parameter.
 */
package com.sec.android.gallery3d.util;

public interface FutureListener<T> {
    public void onFutureDone(Future<T> future);
}
