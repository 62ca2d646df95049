/*
 * Callback pair that brackets a data load: started, then finished.
 */
package com.sec.android.gallery3d.app;

public interface LoadingListener {
    public void onLoadingStarted();

    public void onLoadingFinished();
}
