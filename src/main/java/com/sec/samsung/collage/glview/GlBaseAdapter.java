/*
 * Abstract base for adapters that supply an item count, items, item bitmaps and GlView instances
 * to a GlLayer parent, and that carry a word of attribute bit flags. setAttribute sets or clears
 * the given bits, and getViewExt falls back to getView, ignoring its level and data.
 */
package com.sec.samsung.collage.glview;

import android.graphics.Bitmap;

public abstract class GlBaseAdapter extends GContentObservable {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_INACTIVE = 1;

    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    public static final int THUMB_WIDTH = 320;
    public static final int THUMB_HEIGHT = 240;

    public int mAttribute;
    public int mViewResult;

    public GlBaseAdapter() {
    }

    public void setActiveWindow(int start, int count) {
    }

    public void updateVisiableRange(int firstVisiblePosition, int visiableItemCount) {
    }

    /**
     * The value may hold several bits; all of them are set or cleared together, and the other bits
     * are kept.
     */
    public void setAttribute(int value, boolean enabled) {
        if (enabled) {
            mAttribute = mAttribute | value;
        } else {
            mAttribute = mAttribute & ~value;
        }
    }

    public int getAttribute() {
        return mAttribute;
    }

    public abstract int getCount();
    public abstract Object getItem(int location);

    public abstract Bitmap getItemImage(int location, int type);

    /**
     * Default implementation for callers that pass extra arguments; subclasses override it to use
     * level or data.
     */
    public GlView getViewExt(int index, GlView view, GlLayer parentView, int level,  Object data) {
        return getView(index, view, parentView);
    }

    public abstract GlView getView(int index, GlView view, GlLayer parentView);
}
