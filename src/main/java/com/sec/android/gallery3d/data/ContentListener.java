/*
 * Callback interface with a single method, raised when the data behind a set may have changed.
 */
package com.sec.android.gallery3d.data;

/**
 * Told by a MediaSet when its content may have changed, so the holder reloads it.
 */
public interface ContentListener {
    void onContentDirty();
}
