/*
 * Holds keyboard focus state for one gallery screen: a focus index, a focused Path and a
 * selection-mode flag. The album-set flag given at construction decides which of two index slots
 * setFocusIndex and getFocusIndex use, so for one instance they always use the same slot.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryContext;
import com.sec.android.gallery3d.data.Path;

public class KeyBoardManager {
    private static final String TAG = "KeyBoardManager";
    /**
     * Both indexes start at -1, which getFocusIndex returns until setFocusIndex is first called.
     */
    private int mAlbumSetIndex = - 1;
    private int mAlbumPageIndex = -1;
    private Path mFocuspath = null;
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;
    public static final int MAKE_SLIDE_WIDGET = 4;
    private Context mContext;
    private boolean mIsAlbumSet;
    private boolean mInSelectionMode;

    public KeyBoardManager(GalleryContext galleryContext, boolean albumSet) {
        mContext = galleryContext.getAndroidContext();
        mIsAlbumSet = albumSet;
    }

    public boolean onDown() {
        return false;
    }

    public void setFocusMode(boolean on) {
        mInSelectionMode = on;
    }

    public boolean inFocusMode() {
        return mInSelectionMode;
    }

    public boolean isInTouchMode() {
        // The context must be a GalleryActivity; any other context makes this cast throw
        // ClassCastException.
        GalleryActivity activity = (GalleryActivity) mContext;
        return activity.isInTouchMode();
    }

    public void setFocusIndex(int index) {
        // The key click plays only while selection mode is on, and it plays even when the index
        // does not change.
        if (mInSelectionMode) {
            GalleryUtils.playSoundKeyClick(mContext);
        }
        if (mIsAlbumSet) {
            mAlbumSetIndex = index;
        } else {
            mAlbumPageIndex = index;
        }
    }

    public int getFocusIndex() {
        if (mIsAlbumSet) {
            return mAlbumSetIndex;
        } else {
            return mAlbumPageIndex;
        }
    }

    public boolean isItemSelected(Path path) {
        // Two null paths do not count as a match; otherwise Path.equals decides.
        return (path != null && mFocuspath != null && path.equals(mFocuspath));
    }

    public void setFocusPath(Path path) {
        mFocuspath = path;
    }

    public Path getFocusPath() {
        return mFocuspath;
    }
}
