/*
 * Produces a bitmap for one media path as a cancellable thread-pool job. It first asks
 * ImageCacheService for stored bytes keyed by path, modification time and type. On a miss, or on a
 * type-3 hit that is not square, it decodes the source through the subclass's onDecodeOriginal,
 * shrinks or crops it to mTargetSize, and stores the result back. GalleryFeature.mUseXiv chooses
 * between two storage routes: one through XIVCacheManager, the other through BitmapFactory
 * decoding and BitmapUtils.compressBitmap. The job context is checked after each costly step, so a
 * cancelled job returns null instead of finishing.
 */
package com.sec.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import com.obrovio.xiv.XIVCacheManager;
import com.obrovio.xiv.XIVUtils;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ThreadPool;

public abstract class ImageCacheRequest implements ThreadPool.Job<Bitmap> {
    private static final String TAG = "ImageCacheRequest";
    protected GalleryApp mApplication;
    /**
     * Selects the cache entry and the resize rule: type 3 takes the crop branch and type 4 takes
     * the face-tag shortcut. run can overwrite it with 2.
     */
    private int mType;
    private int mTargetSize;
    private Path mPath;
    /**
     * Holds the constructor's timeModified and is part of the cache key, so a changed modification
     * time misses older entries.
     */
    private long mDateTakenInMs;
    private boolean mNeedBitmap;
    /**
     * Resolved once from the path and left null when the path is null; the panorama and face
     * checks read it.
     */
    private MediaItem mMediaItem;

    public ImageCacheRequest(GalleryApp application, Path path,
            long timeModified, int type, int targetSize, boolean needBitmap) {
        mApplication = application;
        mPath = path;
        mDateTakenInMs = timeModified;
        mType = type;
        mTargetSize = targetSize;
        mNeedBitmap = needBitmap;
        if (mPath != null) {
            mMediaItem = (MediaItem) mPath.getObject();
        }
    }

    /**
     * Decodes the full source for the given type; returning null makes run log a failure and
     * return null.
     */
    public abstract Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type);

    public abstract String getFilePath();

    public abstract boolean isPicture();

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        // Type 4 skips the cache entirely: it is decoded as type 2, centre-cropped to mTargetSize,
        // and neither read from nor written to the cache. mType stays 2 afterwards.
        if (GalleryFeature.mUseFaceTag && mType == 4) {
            mType = 2;
            Bitmap bitmap = onDecodeOriginal(jc, mType);
            if (jc.isCancelled())
                return null;
            if (bitmap == null)
                return null;

            bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, mTargetSize, true);

            if (jc.isCancelled())
                return null;
            return bitmap;
        }

        ImageCacheService cacheService = mApplication.getImageCacheService();
        // Returns null on a miss; the key combines mPath, mDateTakenInMs and mType exactly as
        // putImageData does.
        ImageCacheService.ImageData data = cacheService.getImageData(mPath, mDateTakenInMs, mType);
        if (jc.isCancelled())
            return null;
        Bitmap bitmap = null;

        if (GalleryFeature.mUseXiv) {
            if (data != null) {
                // With needBitmap false, a cache hit ends the job with null and no decode, while a
                // miss still builds and stores the bitmap.
                if (!mNeedBitmap)
                    return null;

                try {
                    bitmap = XIVCacheManager.getCacheBitmap(jc, data, mPath, mType, true);
                } catch (OutOfMemoryError e) {
                    Log.d(TAG, "catch Out Of Memory error");
                }

                if (bitmap == null)
                    return null;
                // A non-square cached mini thumbnail has to be rebuilt
                if (mType != 3 || bitmap.getWidth() == bitmap.getHeight()) {
                    return bitmap;
                }
            }

            // Only local image jobs get a second cache attempt from XIVCacheManager before the
            // full decode.
            if (XIVUtils.isLocalImageJob(this))
                bitmap = XIVCacheManager.getCacheBitmapWhenNoCache(jc,
                        (LocalImage.LocalImageRequest) this, mPath, mDateTakenInMs,
                        mType, cacheService);

            // check this is cancelled for avoiding decode process
            if (mType == 1 && jc.isCancelled()) {
                return null;
            }

            if (jc.isCancelled())
                return null;

            if (bitmap == null) {
                bitmap = onDecodeOriginal(jc, mType);
                if (jc.isCancelled())
                    return null;
                if (bitmap == null) {
                    Log.w(TAG, "decode orig failed ");
                    return null;
                }

                // Panoramas of type 2 or 3 are centre-cropped. A type-3 LocalImage whose faces
                // were scanned is cropped around the union of all faces; an unscanned one is only
                // scaled down by side length. Other type-3 items are centre-cropped, and every
                // other type is scaled down by side length.
                if (GalleryUtils.isPanorama(mMediaItem) && (mType == 3 || mType == 2)) {
                    bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, mTargetSize, true);
                } else if (mType == 3) {
                    if (mMediaItem instanceof LocalImage) {
                        if (((LocalImage) mMediaItem).isFaceScanned()) {
                            ((LocalImage) mMediaItem).loadRectOfAllFaces();
                            RectF allFaceRect = ((LocalImage) mMediaItem).getRectOfAllFaces();
                            bitmap = BitmapUtils.resizeDownAndCropFace(bitmap, mTargetSize,
                                    allFaceRect, true);
                        } else {
                            bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mTargetSize, true);
                        }
                    } else {
                        bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, mTargetSize, true);
                    }
                } else {
                    bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mTargetSize, true);
                }
            }

            if (jc.isCancelled())
                return null;

            // Writes back whatever was produced, including a bitmap that came from
            // getCacheBitmapWhenNoCache.
            if(bitmap != null){
                XIVCacheManager
                        .writeCache(bitmap, mPath, mDateTakenInMs, mType, cacheService);
            }
        } else {
            if (data != null) {
                if (!mNeedBitmap)
                    return null;

                // Cached bytes are decoded as ARGB_8888, with speed preferred over quality.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPreferQualityOverSpeed = false;
                // Each record starts with its key, so decoding begins at mOffset and covers the
                // rest. For example, a 150-byte record with a 30-byte key decodes 120 bytes.
                bitmap = DecodeUtils.requestDecode(jc, data.mData, data.mOffset,
                        data.mData.length - data.mOffset, options);

                // A real decode failure is logged; a null caused by cancellation returns quietly.
                if (bitmap == null && !jc.isCancelled()) {
                    Log.w(TAG, "decode cached failed ");
                    return null;
                }
                if (bitmap == null)
                    return null;

                // A non-square cached mini thumbnail has to be rebuilt
                if (mType != 3 || bitmap.getWidth() == bitmap.getHeight()) {
                    return bitmap;
                }
            }

            // Reached on a miss or on a non-square type-3 hit.
            bitmap = onDecodeOriginal(jc, mType);
            if (jc.isCancelled())
                return null;
            if (bitmap == null) {
                Log.w(TAG, "decode orig failed ");
                return null;
            }

            if (GalleryUtils.isPanorama(mMediaItem) && (mType == 3 || mType == 2)) {
                bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, mTargetSize, true);
            } else if (mType == 3) {
                if (mMediaItem instanceof LocalImage) {
                    if (((LocalImage) mMediaItem).isFaceScanned()) {
                        ((LocalImage) mMediaItem).loadRectOfAllFaces();
                        RectF allFaceRect = ((LocalImage) mMediaItem).getRectOfAllFaces();
                        bitmap = BitmapUtils.resizeDownAndCropFace(bitmap, mTargetSize,
                                allFaceRect, true);
                    } else {
                        bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mTargetSize, true);
                    }
                } else {
                    bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, mTargetSize, true);
                }
            } else {
                bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mTargetSize, true);
            }

            if (jc.isCancelled())
                return null;
            // Checking cancellation first spares a cancelled job from compressing and storing.
            byte[] array = BitmapUtils.compressBitmap(bitmap);
            if (jc.isCancelled()) {
                return null;
            }
            // Stored under the same key that getImageData reads, so the next request with the same
            // path, time and type hits the cache.
            cacheService.putImageData(mPath, mDateTakenInMs, mType, array);
        }

        return bitmap;
    }
}
