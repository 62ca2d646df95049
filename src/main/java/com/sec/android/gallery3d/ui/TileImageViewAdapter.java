/*
 * Holds the picture's state under the object's lock. setBackupImage gives the backup and full size
 * and drops any decoder. setRegionDecoder takes the size from the decoder and works out the level
 * count, and clear empties everything. getTile copies the decoder reference under that lock and
 * decodes outside it, synchronizing on the decoder so one region is decoded at a time.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

/**
 * The image a TileImageView shows: a small backup image of the whole picture and, once it is
 * open, a region decoder that gives tiles of the full picture at each level (level n is sampled
 * by 2^n).
 */
public class TileImageViewAdapter implements TileImageView.Model {
    private Bitmap mBackupImage;
    private BitmapRegionDecoder mRegionDecoder;
    private int mImageWidth;
    private int mImageHeight;
    private int mLevelCount;

    public TileImageViewAdapter() {
    }

    public synchronized void clear() {
        mBackupImage = null;
        mImageWidth = 0;
        mImageHeight = 0;
        mLevelCount = 0;
        mRegionDecoder = null;
    }

    /**
     * The whole picture, width x height in full size, shown by a (smaller) backup bitmap.
     */
    public synchronized void setBackupImage(Bitmap backup, int width, int height) {
        mBackupImage = backup;
        mImageWidth = width;
        mImageHeight = height;
        // A new backup image starts a new picture, so tiles from an earlier decoder are not
        // offered with it.
        mRegionDecoder = null;
        mLevelCount = 0;
    }

    public synchronized void setRegionDecoder(BitmapRegionDecoder decoder) {
        mRegionDecoder = decoder;
        mImageWidth = decoder.getWidth();
        mImageHeight = decoder.getHeight();
        // The level count depends on the backup width, so setBackupImage has to come first;
        // without a backup the count is 0 and no tiles are drawn.
        mLevelCount = calculateLevelCount();
    }

    private int calculateLevelCount() {
        if (mBackupImage == null || mBackupImage.getWidth() <= 0) return 0;
        int count = 0;
        while ((mImageWidth >> count) > mBackupImage.getWidth()) count++;
        return count;
    }

    @Override
    public synchronized Bitmap getBackupImage() {
        return mBackupImage;
    }

    @Override
    public synchronized int getImageWidth() {
        return mImageWidth;
    }

    @Override
    public synchronized int getImageHeight() {
        return mImageHeight;
    }

    @Override
    public synchronized int getLevelCount() {
        return mLevelCount;
    }

    /**
     * The tile whose top-left is (x, y) of the full image at level, tileSize pixels square after
     * sampling; null without a region decoder or outside the image.
     */
    @Override
    public Bitmap getTile(int level, int x, int y, int tileSize) {
        BitmapRegionDecoder decoder;
        synchronized (this) {
            // Only the reference is read under the object's lock, so a slow decode doesn't block
            // the getters.
            decoder = mRegionDecoder;
        }
        if (decoder == null || decoder.isRecycled()) return null;
        // t is the tile's side in full-picture pixels; intersect cuts the rectangle to the image,
        // so edge tiles come out smaller.
        int t = tileSize << level;
        Rect rect = new Rect(x, y, x + t, y + t);
        if (!rect.intersect(0, 0, mImageWidth, mImageHeight)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Sampling by 2^level turns a t-pixel region into about tileSize pixels.
        options.inSampleSize = 1 << level;
        synchronized (decoder) {
            return decoder.decodeRegion(rect, options);
        }
    }
}
