/*
 * Turns content-URI notifications into one dirty flag per MediaSet, registered with the data
 * manager in the constructor; the atomic flag lets notifications and reloads run on different
 * threads without a lock.
 */
package com.sec.android.gallery3d.data;

import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a content URI for a MediaSet. A change marks the set dirty and tells its content
 * listeners; the set's reload asks isDirty(), which also clears the mark. A new notifier starts
 * dirty, so the first reload loads.
 */
public class ChangeNotifier {
    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, GalleryApp application) {
        mMediaSet = set;
        application.getDataManager().registerChangeNotifier(uri, this);
    }

    public boolean isDirty() {
        // True for only one caller per change: after a change, the first reload sees true and a
        // second sees false.
        return mContentDirty.compareAndSet(true, false);
    }

    /** Acts as if the URI had changed, so the next reload loads again. */
    public void fakeChange() {
        onChange(false);
    }

    /** Marks the set dirty on behalf of a source that has no content URI to notify. */
    public void notifyDirty() {
        onChange(false);
    }

    protected void onChange(boolean selfChange) {
        // Only the clean-to-dirty step notifies, so a burst of changes before the next reload
        // sends one notification.
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged();
        }
    }
}
