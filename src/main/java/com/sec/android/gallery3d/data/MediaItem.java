/*
 * Base of photo and video items. Subclasses supply decoding jobs for the thread pool, plus the
 * MIME type and size. The defaults here stand for an unknown value: null name and path, date 0, id
 * -1, rotation 0, location 0,0 and group 0. The class also carries per-item view flags (favorite,
 * broken, animated-GIF mode) and an attribute bit mask that hasAttribute tests.
 */
package com.sec.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.gallery3d.util.ThreadPool;

/**
 * One photo or video. Subclasses give its bitmaps as jobs for the thread pool (requestImage with
 * a thumbnail type, requestLargeImage for the tiles) and its metadata; the defaults here suit an
 * item that knows nothing of that kind (no file, no place, no group).
 */
public abstract class MediaItem extends MediaObject {
    /** Item type of a face whose person is not confirmed yet; other items are ITEM_TYPE_NORMAL. */
    public static final int ITEM_TYPE_UNCONFIRMED = 0;
    public static final int ITEM_TYPE_NORMAL = 1;

    /** Attribute bit: the image carries a recorded sound (sound and shot). */
    public static final long ATTR_SOUND_SCENE = 1L;

    private boolean mIsFavorite;
    private boolean mIsBroken;
    private boolean mAgifMode;
    /**
     * Bit mask of ATTR_ values, filled by subclasses; 0 means no attributes.
     */
    protected long mAttributes;

    public MediaItem(Path path, long version) {
        super(path, version);
    }

    public abstract ThreadPool.Job<Bitmap> requestImage(int type);

    public abstract ThreadPool.Job<BitmapRegionDecoder> requestLargeImage();

    public abstract ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV();

    public abstract String getMimeType();

    public abstract int getWidth();

    public abstract int getHeight();

    /** Decodes again without the cached thumbnail; by default the same job as requestImage. */
    public ThreadPool.Job<Bitmap> requestRefresh(int type) {
        return requestImage(type);
    }

    public boolean refreshAvailable() {
        return false;
    }

    public String getName() {
        return null;
    }

    public String getFilePath() {
        return null;
    }

    public long getDateInMs() {
        return 0;
    }

    public int getItemId() {
        return -1;
    }

    public int getItemType() {
        return ITEM_TYPE_NORMAL;
    }

    /** Burst shots share a group id above 0. */
    public long getGroupId() {
        return 0;
    }

    /** Degrees clockwise the stored image is shown turned by. */
    public int getRotation() {
        return 0;
    }

    public int getFullImageRotation() {
        // Same as the display rotation unless a subclass gives the full image another one.
        return getRotation();
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    /**
     * Fills a caller's array of at least two slots, latitude first; nothing is allocated.
     */
    public void getLatLong(double[] latLong) {
        latLong[0] = getLatitude();
        latLong[1] = getLongitude();
    }

    public boolean hasAttribute(long attribute) {
        // True when any bit is shared: with mAttributes 3 and ATTR_SOUND_SCENE (1) it is true; an
        // argument of 0 is always false.
        return (mAttributes & attribute) != 0;
    }

    public boolean isDrm() {
        return false;
    }

    public boolean isGolf() {
        return false;
    }

    public boolean isHiddenItem() {
        return false;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public boolean isBroken() {
        return mIsBroken;
    }

    public void setBroken(boolean broken) {
        mIsBroken = broken;
    }

    /** True while the item shows as an animated GIF. */
    public boolean getAgifMode() {
        return mAgifMode;
    }

    public void resetAgifMode(boolean agifMode) {
        mAgifMode = agifMode;
    }
}
