/*
 * Turns cached thumbnail bytes and image files into Bitmaps or pixel buffers, and encodes Bitmaps
 * back into cache bytes. The thumbnail type (1, 2 or 3) picks the target size from LocalImage and
 * the encoding mode from getCacheEncodingMode. When a cache entry exists, getCacheBitmap tries
 * native JPEG parsing and decoding first, then falls back to DecodeUtils, but only when a
 * JobContext is given. When the entry is missing, getCacheBitmapWhenNoCache builds the bitmap by
 * fast resize or by decoding the original, and for type 3 it may also write a type-2 entry through
 * writeCache and encodeCacheData.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.obrovio.qrb.ImageBufferData;
import com.obrovio.qrb.QuramBitmapFactory;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.data.DecodeUtils;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.ImageDRMUtil;
import com.sec.android.gallery3d.util.ThreadPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class XIVCacheManager {

    private static final boolean DEBUG = false;

    /**
     * Format codes that the native parse calls report in info[2]; only these values count as a
     * decodable JPEG or BMP.
     */
    private static final int IMAGE_TYPE_QURAMWINK_BMP = 2;
    private static final int IMAGE_TYPE_QURAMWINK_JPEG = 1;

    private static final String TAG = "XIVCacheManager";

    /**
     * These sizes are read once, when the class is initialised, so later changes to the size
     * LocalImage returns do not reach them; THUMBNAIL_SIZE must stay declared before
     * MIN_SIZE_FOR_MAKE_STN_OF_MTN, which is computed from it.
     */
    static final int THUMBNAIL_SIZE = getTargetSize(1);
    static final int MICROTHUMBNAIL_SIZE = getTargetSize(2);
    static final int MINI_MICROTHUMBNAIL_SIZE = getTargetSize(3);

    private static final int MIN_SIZE_FOR_MAKE_STN_OF_MTN = THUMBNAIL_SIZE * 10;
    /**
     * Encoding modes that getCacheEncodingMode returns and that getCacheBitmap and encodeCacheData
     * switch on; they must stay distinct from each other.
     */
    static final int USE_SKIA_CACHE_MODE = 0;
    static final int USE_WINK_CACHE_MODE = 1;
    static final int USE_XIV_CACHE_MODE = 2;
    private static final int XIV_MTN_ENC_MODE = 1; //1 = WINK
    private static final int XIV_STN_ENC_MODE = 1;
    private static final int XIV_MSTN_ENC_MODE = 1;
    static final int getTargetSize(int type) {
        return LocalImage.getTargetSizeForXIV(type);
    }

    /**
     * Types 1, 2 and 3 each take their XIV_*_ENC_MODE constant, all currently 1 (wink); any other
     * type falls through to the Skia mode 0.
     */
    static final int getCacheEncodingMode(int type) {
        int encMode = USE_SKIA_CACHE_MODE;
        switch (type) {
            case 1:
                encMode = XIV_STN_ENC_MODE;
                break;
            case 2:
                encMode = XIV_MTN_ENC_MODE;
                break;
            case 3:
                encMode = XIV_MSTN_ENC_MODE;
                break;
        }
        return encMode;
    }

    /**
     * Returns null when either argument is null; otherwise records the bitmap's size and has
     * XIVCoder copy its pixels into the caller's buffer, which must be large enough for width
     * times height pixels.
     */
    public static ImageBufferData getImageBufferDataFromBitmap(Bitmap bitmap, ByteBuffer buf) {
        ImageBufferData data = null;
        if (bitmap == null || buf == null)
            return data;
        data = new ImageBufferData();
        data.width = bitmap.getWidth();
        data.height = bitmap.getHeight();
        data.buffer = buf;
        XIVCoder.MakeBufferFromBitmap(bitmap, data.buffer);
        return data;
    }

    /**
     * Fills a reused pixel buffer straight from a wink-encoded cache entry, bypassing Bitmap
     * allocation. A null xiv or cache yields null, and so does a failed decode. In every other
     * case, including a non-JPEG entry, a cropped type-2 request or no free buffer, the result is
     * an ImageBufferData whose buffer may be null, so callers must check data.buffer as well as
     * data.
     */
    public static ImageBufferData getCacheBuffer(
            XIV xiv,
            ThreadPool.JobContext jc, ImageCacheService.ImageData cache,
            int type, boolean wantCrop
            ) {
        if (xiv == null || cache== null) {
            return null;
        }

        ImageBufferData data = null;
        int encMode = XIVCacheManager.getCacheEncodingMode(type);
        data = new ImageBufferData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888 ;
        options.inPreferQualityOverSpeed = false;
        // The payload starts at mOffset, so an entry with no bytes past the offset is not parsed
        // at all.
        if (cache.mData != null && cache.mData.length - cache.mOffset > 0) {
            switch (encMode) {
                case XIVCacheManager.USE_WINK_CACHE_MODE:
                    int[] info = new int[3];
                    int availCode = 0;
                    // On success info holds width, height and format, in that order, read from the
                    // header only.
                    availCode = XIVCoder.ParseImageFromMemory(
                            cache.mData, cache.mOffset,
                            cache.mData.length - cache.mOffset,
                            info, 1);
                    if (availCode == XIVCoder.QURAM_WINK_SUCCESS && info[2] == IMAGE_TYPE_QURAMWINK_JPEG /* Have JPEG*/ && info[0] > 0 && info[1] > 0) {
                        // A cropped type-2 request has no buffer path here, because cropping
                        // happens only in getCacheBitmap's partial decode.
                        if (type != 2 || wantCrop == false ) {
                            int bufferType;
                            if(type == 2 && !wantCrop) {
                                bufferType = XIVBufferReuseManager.BUFFER_TYPE_MTN;
                            }else{
                                bufferType = XIVBufferReuseManager.getBufferType(type);
                            }
                            // The buffer belongs to xiv.mBufferReuseManager under bufferType; on
                            // success it passes to the caller with data, who must return it to the
                            // manager under the same type.
                            data.buffer = xiv.mBufferReuseManager.getBuffer(bufferType);
                            if (data.buffer != null) {
                                if (QuramBitmapFactory.decodeThumbnailByteArrayToBuffer(
                                        cache.mData, cache.mOffset,
                                        cache.mData.length - cache.mOffset,
                                        data, QuramBitmapFactory.translateBitmapFactoryOptions(options)) != QuramBitmapFactory.QURAM_SUCCESS) {
                                    // Hands the buffer back before data is dropped, so a failed
                                    // decode does not leak a pooled buffer.
                                    xiv.mBufferReuseManager.freeBuffer(bufferType, data.buffer);
                                    data = null;
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return data;
    }

    /**
     * Same as the six-argument form with isForFilmStrip false, so panorama-shaped type-2 images
     * are still cropped when wantCrop is set.
     */
    public static Bitmap getCacheBitmap(ThreadPool.JobContext jc, ImageCacheService.ImageData cache,Path path, int type, boolean wantCrop) {
        return getCacheBitmap(jc, cache, path, type, wantCrop, false);
    }

    /**
     * Decodes a cache entry in three tiers: a native partial or full JPEG decode for wink mode,
     * then DecodeUtils.requestDecode as a fallback. The fallback runs only when jc is non-null. A
     * null cache or an empty payload returns null. The result is ARGB_8888 when decoded natively
     * in wink mode.
     */
    public static Bitmap getCacheBitmap(ThreadPool.JobContext jc, ImageCacheService.ImageData cache,Path path, int type, boolean wantCrop, boolean isForFilmStrip) {

        if (cache == null)
            return null;

        Bitmap cacheBitmap = null;
        int encMode = XIVCacheManager.getCacheEncodingMode(type);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888 ;
        options.inPreferQualityOverSpeed = false;
        if (cache.mData != null && cache.mData.length - cache.mOffset > 0) {
            switch (encMode) {
                case XIVCacheManager.USE_WINK_CACHE_MODE:
                    int[] info = new int[3];
                    int availCode = 0;
                    availCode = XIVCoder.ParseImageFromMemory(
                            cache.mData, cache.mOffset,
                            cache.mData.length - cache.mOffset,
                            info, 1);
                    // Read before the success check, so these values are meaningful only when
                    // availCode is QURAM_WINK_SUCCESS.
                    int imageWidth = info[0];
                    int imageHeight = info[1];
                    if (availCode == XIVCoder.QURAM_WINK_SUCCESS
                            && info[2] == IMAGE_TYPE_QURAMWINK_JPEG /* Have JPEG*/
                            && imageWidth > 0 && imageHeight > 0) {

                        // Only type-2 entries are cropped; types 1 and 3 are always decoded whole.
                        if (type == 2 && wantCrop) {
                            // In the film strip, an image whose width/height ratio is at or beyond
                            // XIV_PANORAMA_THUM_CROP_RATIO, or at or below its reciprocal, keeps
                            // its full frame, so a wide or tall panorama is not cut to a small
                            // centre.
                            if (XIVConfig.XIV_NO_CROP_PANORAMA_THUMNAIL && isForFilmStrip) {
                                float w_h_ratio = (float) imageWidth / (float) imageHeight;
                                float max_ratio = XIVDefinedValues.XIV_PANORAMA_THUM_CROP_RATIO;
                                if (w_h_ratio >= max_ratio || w_h_ratio <= 1.0f / max_ratio) {
                                    wantCrop = false;
                                }
                            }
                            if (wantCrop) {
                                // cropRatio is the target width/height, 3:4 for paths XIVUtils
                                // marks as vertical and 4:3 otherwise.
                                float STN_aspect_ratio = (float) imageWidth / (float) imageHeight;
                                float cropRatio;
                                if (XIVUtils.isVerticalCrop(path)) {
                                    cropRatio = 0.75f;
                                } else {
                                    cropRatio = 4.0f / 3.0f;
                                }

                                int start_x = 0;
                                int end_x = 0;
                                int start_y = 0;
                                int end_y = 0;
                                // Example for a 400x200 image with 4:3: the ratio 2.0 is wider, so
                                // the crop width is (int)(200*4/3)=266 and start_x=(400-266)/2=67,
                                // giving x from 67 to 333 and y from 0 to 200. The end values are
                                // exclusive-style offsets made by adding the start.
                                if (STN_aspect_ratio > cropRatio) {
                                    //Crop the width of STN
                                    end_x = (int) ((float) imageHeight * cropRatio);
                                    end_y = imageHeight;
                                    if (end_x <= 0) end_x = 1;
                                    if (end_y <= 0) end_y = 1;

                                    start_x = (imageWidth - end_x) / 2;
                                    end_x += start_x;
                                    start_y = 0;
                                    end_y += start_y;
                                } else {
                                    //Crop the height of STN
                                    end_x = imageWidth;
                                    // Example for a 300x400 image with 3:4: the ratio 0.75 is not
                                    // wider, so the crop height is (int)(300/0.75)=400 and
                                    // start_y=0, giving the full frame; a 300x600 image gives
                                    // start_y=100 and y from 100 to 500.
                                    end_y = (int) ((float) imageWidth / cropRatio);
                                    if (end_x <= 0) end_x = 1;
                                    if (end_y <= 0) end_y = 1;

                                    start_x = 0;
                                    end_x += start_x;
                                    start_y = (imageHeight - end_y) / 2;
                                    end_y += start_y;
                                }
                                // Decode only the centered crop region of the STN
                                cacheBitmap = QuramBitmapFactory.partialDecodeByteArray(cache.mData, cache.mOffset, cache.mData.length - cache.mOffset, QuramBitmapFactory.translateBitmapFactoryOptions(options),
                                        start_x, end_x, start_y, end_y);

                                // A failed partial decode leaves the switch at once, so neither
                                // the full native decode nor the DecodeUtils fallback is tried and
                                // null is returned.
                                if (cacheBitmap == null) {
                                    if (cacheBitmap == null)
                                        Log.e("XIVCacheManager", "decode WSTN failed");
                                    cacheBitmap = null;
                                    break;
                                }

                            }
                        }
                        // Reached with no bitmap when no crop is wanted; the bitmap is allocated
                        // at the parsed size and the native decoder fills it in place, then it is
                        // recycled if the decode fails.
                        if (cacheBitmap == null) {
                            cacheBitmap = Bitmap.createBitmap(info[0], info[1], Bitmap.Config.ARGB_8888);
                            if (cacheBitmap != null) {
                                //Start to decode JPG
                                availCode = XIVCoder.DecodeJPEGFromMemory(
                                        cache.mData, cache.mOffset,
                                        cache.mData.length - cache.mOffset,
                                        cacheBitmap, 0, 1, 1);
                                if (availCode != XIVCoder.QURAM_WINK_SUCCESS) {
                                    cacheBitmap.recycle();
                                    cacheBitmap = null;
                                }
                            }
                        }
                        // A last attempt through the platform decoder; if jc is cancelled, the
                        // failure is not logged.
                        if (cacheBitmap == null) {
                            if (jc != null) {
                                cacheBitmap = DecodeUtils.requestDecode(
                                        jc, cache.mData, cache.mOffset,
                                        cache.mData.length - cache.mOffset, options);
                                if (cacheBitmap == null && !jc.isCancelled()) {
                                    Log.w(TAG, "decode cached failed ");
                                }
                            }
                        }
                    } else {
                        // The entry did not parse as a wink JPEG, so only the platform decoder is
                        // tried, and again only when jc is given.
                        if (jc != null) {
                            cacheBitmap = DecodeUtils.requestDecode(
                                    jc, cache.mData, cache.mOffset,
                                    cache.mData.length - cache.mOffset, options);
                            if (cacheBitmap == null && !jc.isCancelled()) {
                                Log.w(TAG, "decode cached failed ");
                            }
                        }
                    }
                    break;
                case XIVCacheManager.USE_SKIA_CACHE_MODE:
                    if (jc != null) {
                        cacheBitmap = DecodeUtils.requestDecode(
                                jc, cache.mData, cache.mOffset,
                                cache.mData.length - cache.mOffset, options);
                        if (cacheBitmap == null && !jc.isCancelled()) {
                            Log.w(TAG, "decode cached failed ");
                        }
                    }
                    break;
                // The two one-element arrays are outputs of the parse call; the code uses
                // dataOffset[0] as the bitmap width and dataLength[0] as its height.
                case XIVCacheManager.USE_XIV_CACHE_MODE:
                    int[] dataOffset = new int[1];
                    int[] dataLength = new int[1];
                    if (type == 2) {
                        availCode = XIVCoder.ParseWSTN(cache.mData, cache.mOffset, dataOffset, dataLength);
                        if (availCode == XIVCoder.QURAM_WINK_SUCCESS && dataOffset[0] > 0 && dataLength[0] > 0) {
                            if (wantCrop) {
                                // A cropped type-2 bitmap is square, with a side of the shorter
                                // dimension; for 200x150 it is 150x150, and the decoder is told to
                                // crop so it fills that size.
                                int cropSideLength = Math.min(dataOffset[0], dataLength[0]);
                                cacheBitmap = Bitmap.createBitmap(cropSideLength, cropSideLength, Bitmap.Config.RGB_565);
                            } else {
                                cacheBitmap = Bitmap.createBitmap(dataOffset[0], dataLength[0], Bitmap.Config.RGB_565);
                            }

                            if (cacheBitmap != null) {
                                availCode = XIVCoder.DecodeWSTNToBitmap(cacheBitmap, cache.mOffset, cache.mData, cache.mData.length - cache.mOffset, wantCrop);
                                if (availCode != XIVCoder.QURAM_WINK_SUCCESS) {
                                    cacheBitmap.recycle();
                                    cacheBitmap = null;
                                }
                            }
                        }
                    } else {
                        // Types other than 2 use the general image parser and decoder and are
                        // never cropped; the bitmap is RGB_565 here, unlike the ARGB_8888 of the
                        // other modes.
                        availCode = XIVCoder.ParseImageOffset(cache.mData, cache.mOffset, dataOffset, dataLength);
                        if (availCode == XIVCoder.QURAM_WINK_SUCCESS && dataOffset[0] > 0 && dataLength[0] > 0) {
                            cacheBitmap = Bitmap.createBitmap(dataOffset[0], dataLength[0], Bitmap.Config.RGB_565);

                            if (cacheBitmap != null) {
                                availCode = XIVCoder.DecodeImageOffset(cacheBitmap, cache.mOffset, cache.mData, cache.mData.length - cache.mOffset);
                                if (availCode != XIVCoder.QURAM_WINK_SUCCESS) {
                                    cacheBitmap.recycle();
                                    cacheBitmap = null;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return cacheBitmap;
    }

    /**
     * Returns the cached bitmap for an item without a JobContext, so only the native wink decode
     * is attempted and the DecodeUtils fallback never runs.
     */
    public static Bitmap getCacheBitmap(GalleryApp mGalleryApp, MediaItem item, int imageType) {
        Bitmap ret = null;
        if(item == null)
            return ret;

        // For a DRM item with a file path and an available DRM helper, invalid rights return null
        // before the cache is read; if the path or helper is missing, the check is skipped.
        if(item.isDrm()) {
            String filePath = item.getFilePath();
            if (filePath != null) {
                ImageDRMUtil drmUtil = mGalleryApp.getDrmUtil();
                if (drmUtil != null) {
                    if (!drmUtil.isValidRights(filePath))
                        return ret;
                }
            }
        }

        ImageCacheService cacheService = mGalleryApp.getImageCacheService();
        if(cacheService!= null) {
            ImageCacheService.ImageData data = cacheService.getImageData(item.getPath(), item.getDateInMs(), imageType);
            ret = XIVCacheManager.getCacheBitmap(null, data, item.getPath(), imageType, false);
        }

        return ret;
    }

    /**
     * Applies the same DRM gate as the getCacheBitmap overload above, then returns the raw cache
     * entry undecoded, or null when either the service or the item is null.
     */
    public static ImageCacheService.ImageData getCacheData(GalleryApp mGalleryApp, ImageCacheService cacheService, MediaItem item, int imageType) {
        ImageCacheService.ImageData ret = null;
        if(cacheService == null || item == null)
            return ret;

        if(item.isDrm()) {
            String filePath = item.getFilePath();
            if (filePath != null) {
                ImageDRMUtil drmUtil = mGalleryApp.getDrmUtil();
                if (drmUtil != null) {
                    if (!drmUtil.isValidRights(filePath))
                        return ret;
                }
            }
        }

        if(cacheService!= null) {
            ret = cacheService.getImageData(item.getPath(), item.getDateInMs(), imageType);
        }
        return ret;
    }

    /**
     * Builds a thumbnail when the cache has none. A missing argument or a cancelled job gives
     * null. A type-3 request reuses the type-2 cache entry when one exists; otherwise the type-2
     * bitmap is made, stored, then shrunk to type 3.
     */
    public static Bitmap getCacheBitmapWhenNoCache(ThreadPool.JobContext jc, LocalImage.LocalImageRequest job, Path path, long timeModified, int type, ImageCacheService cacheService) {
        Bitmap bitmap = null;
        if(jc == null || job == null || path == null || cacheService == null ) {
            return bitmap;
        }
        if (jc.isCancelled()) return null;

        boolean isJpeg = false;
        int width, height;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferQualityOverSpeed = false;

        ////// fpath must update ////
        BitmapFactory.decodeFile("",options);

        // A BMP source is treated like a JPEG here, so it may take the fast-resize path.
        if(options.outMimeType != null && (options.outMimeType.equals("image/jpeg") || options.outMimeType.equals("image/bmp"))) {
            isJpeg = true;
        }
        width = options.outWidth;
        height = options.outHeight;

        int targetType = type;
        boolean needRemakeOriginal = false;

        // Type 3 is derived from the type-2 entry when one exists, so the whole decode below is
        // avoided.
        if (type == 3) {
            ImageCacheService.ImageData mtnCache = cacheService.getImageData(path, timeModified, 2);
            if (mtnCache != null) {
                bitmap = getCacheBitmap(jc, mtnCache, path, 2, false);
                // Panorama-shaped type-2 bitmaps are shrunk with XIVUtils.resizeDownForWSTN
                // instead of a centre crop, keeping their full width or height.
                if(XIVConfig.XIV_NO_CROP_PANORAMA_THUMNAIL && (bitmap != null) ){
                    float w_h_ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
                    float max_ratio = XIVDefinedValues.XIV_PANORAMA_THUM_CROP_RATIO;
                    if(w_h_ratio >= max_ratio ||
                        w_h_ratio <= 1.0f/max_ratio){
                        bitmap = XIVUtils.resizeDownForWSTN(bitmap, MINI_MICROTHUMBNAIL_SIZE, true);
                    } else {
                        bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, MINI_MICROTHUMBNAIL_SIZE, true);
                    }
                } else {
                    bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, MINI_MICROTHUMBNAIL_SIZE, true);
                }
                return bitmap;
            } else {
                // With no type-2 entry, the type-2 bitmap is built instead, so that it can be
                // cached and then reduced to type 3.
                targetType = 2;
                needRemakeOriginal = true;
            }
        }
        int targetSize = getTargetSize(targetType);

        // The source counts as big enough when type 3 has both sides at or above targetSize, type
        // 2 has at least 150x200 (vertical) or 200x150, or type 1 has either side at or above
        // targetSize; for example a 180x300 vertical type-2 source qualifies.
        boolean isModeSrcBig = false;    // Source is large enough for fast resize
        if (!isJpeg) {
            isModeSrcBig = false;
        } else {
            if (targetType == 3) {
                if (width >= targetSize && height >= targetSize) {
                    isModeSrcBig = true;
                }
            } else if(targetType == 2){
                // 3:4 crop for vertical images, 4:3 otherwise
                int dst_width = 0, dst_height = 0;
                if(XIVUtils.isVerticalCrop(path)) {
                    dst_width = 150;
                    dst_height = 200;
                } else {
                    dst_width = 200;
                    dst_height = 150;
                }

                if (width >= dst_width && height >= dst_height) {
                    isModeSrcBig = true;
                }
            }else if (targetType == 1) {
                if (width >= targetSize || height >= targetSize) {
                    isModeSrcBig = true;
                }
            }
        }
        // Cancellation is checked between each costly step, so a cancelled job returns null and
        // never writes the cache.
        if(jc.isCancelled()) return null;

        if (isModeSrcBig) {
            bitmap = makeCacheBitmapUsingFastResize("", path, width, height, targetType);
        }
        if(jc.isCancelled()) return null;

        // When the fast resize was skipped or produced nothing, the job decodes the original and
        // the result is shrunk the same way per type: by side length for type 1, to 150x200 or
        // 200x150 for type 2, and by centre crop for type 3.
        if (bitmap == null) {
            bitmap = job.onDecodeOriginal(jc, targetType);
            if(jc.isCancelled()) return null;
            if (bitmap != null) {
                if(targetType == 1) {
                    bitmap = BitmapUtils.resizeDownBySideLength(bitmap, targetSize, true);
                }else if(targetType == 2) {
                    int dst_width = 0, dst_height = 0;
                    if(XIVUtils.isVerticalCrop(path)) {
                        dst_width = 150;
                        dst_height = 200;
                    } else {
                        dst_width = 200;
                        dst_height = 150;
                    }
                    bitmap = XIVUtils.resizeDownForWSTN(bitmap, dst_width, dst_height, true);
                } else {
                    bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, targetSize, true);
                }
            }
        }

        if (bitmap == null || jc.isCancelled()) return null;

        // The type-2 bitmap is written to the cache first and only then reduced, so the stored
        // entry keeps the larger size.
        if(needRemakeOriginal == true){
            writeCache(bitmap, path, timeModified, 2, cacheService);
            bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, MINI_MICROTHUMBNAIL_SIZE, true);
        }

        return bitmap;
    }

    /**
     * Decodes a JPEG file for the given cache type with native subsampling; a non-JPEG file or a
     * failed decode gives null. Types other than 2 are also shrunk to their target side length,
     * while type 2 keeps the subsampled size.
     */
    static Bitmap makeCacheBitmap(String filePath , int type, QuramBitmapFactory.Options opt) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferQualityOverSpeed = false;

        BitmapFactory.decodeFile(filePath,options);

        boolean isJpeg = false;
        if(options.outMimeType != null && options.outMimeType.equals("image/jpeg")) {
            isJpeg = true;
        }

        Bitmap bitmap = null;

        int width = options.outWidth;
        int height = options.outHeight;

        if (options.outMimeType != null && options.outMimeType.equals("image/jpeg")) {
            int targetType = type;
            int targetSize = getTargetSize(targetType);

            if (bitmap == null) {
                bitmap = decodeJPEG(filePath, opt, type);
                if(bitmap != null && targetType != 2){
                    bitmap = BitmapUtils.resizeDownBySideLength(bitmap, targetSize, true);
                }
            }
        } else {
            bitmap = null;
        }

        return bitmap;
    }
    /**
     * Scales a bitmap down so its longer side is at most THUMBNAIL_SIZE.
     */
    public static Bitmap makeMTNOfLTN(Bitmap LTN) {
        return BitmapUtils.resizeDownBySideLength(LTN, THUMBNAIL_SIZE, false);
    }
    /**
     * Nothing is stored when encoding yields null, for instance for a null bitmap; cacheService
     * must be non-null.
     */
    public static void writeCache(Bitmap bitmap, Path path, long timeModified, int type, ImageCacheService cacheService) {
        byte[] data = encodeCacheData(bitmap, type);
        if (data != null) {
            cacheService.putImageData(path, timeModified, type, data);
        }
    }

    /**
     * Returns the JPEG thumbnail embedded in the file's EXIF data, or null when the path is null,
     * the file cannot be read or it has no thumbnail.
     */
    public static Bitmap getExifBitmap(String filePath) {
        byte[] exifThumbnail = null;
        ExifInterface exif = null;
        if (filePath != null ) {
            try {
                exif = new ExifInterface(filePath);
            } catch (IOException ex) {
                Log.e(TAG, "cannot read exif", ex);
            }
            if (exif != null && exif.hasThumbnail()) {
                exifThumbnail = exif.getThumbnail();
            }
        }

        Bitmap bitmap = null;
        if (exifThumbnail != null) {
            bitmap = BitmapFactory.decodeByteArray(exifThumbnail, 0, exifThumbnail.length);
        }
        return bitmap;
    }

    /**
     * Decodes a small version straight from the file's embedded thumbnail data at a size computed
     * from the original dimensions, which avoids a full-resolution decode; a null path returns
     * null.
     */
    public static Bitmap makeCacheBitmapUsingFastResize(String filePath, Path path, int orgWidth, int orgHeight, int type){
        Bitmap dst = null;
        if (filePath == null) {
            return dst;
        }

        int targetSize = getTargetSize(type);
        float scale = 0.0f;
        // Type 2 takes the larger of 200/width and 150/height, so the result covers at least
        // 200x150; for 4000x2000 the scales are 0.05 and 0.075, giving 300x150.
        if (type == 2) {
            float scale_w = 0.0f, scale_h = 0.0f;
            if(XIVUtils.isVerticalCrop(path)){
                scale_w = 150.0f / (float)orgWidth;
                scale_h = 200.0f / (float)orgHeight;
            } else {
                scale_w = 200.0f / (float)orgWidth;
                scale_h = 150.0f / (float)orgHeight;
            }
            scale_w = 200.0f / (float)orgWidth;
            scale_h = 150.0f / (float)orgHeight;
            scale = Math.max(scale_w, scale_h);
        } else {
            // Other types take the smaller scale so the longer side fits targetSize; for 4000x3000
            // with a targetSize of 400 the scale is 0.1, giving 400x300.
            float scale_w = (float)targetSize/ (float)orgWidth;
            float scale_h = (float)targetSize/ (float)orgHeight;
            scale = Math.min(scale_w, scale_h);
        }
        int thumnail_width = Math.round(orgWidth*scale);
        int thumnail_height = Math.round(orgHeight*scale);

        int rotation = 0;

        // A zero-sized result, from rounding or a zero original size, skips the decode and returns
        // null.
        if( (thumnail_width) > 0 && (thumnail_height) > 0){
            QuramBitmapFactory.Options Opts = new QuramBitmapFactory.Options();
            Opts.inPreferredConfig = 7;
            dst = QuramBitmapFactory.decodeFileFromThumbnail(filePath, Opts, thumnail_width, thumnail_height, rotation);
            // Type 3 is also centre-cropped down to targetSize after the thumbnail decode.
            if (type == 3) {
                dst = BitmapUtils.resizeDownAndCropCenter(dst, targetSize, true);
            }
        }

        return dst;
    }

    /**
     * Encodes a bitmap for the cache: the native XIV encoder is used only in XIV mode for an
     * RGB_565 or ARGB_8888 bitmap; every other case goes through BitmapUtils.compressBitmap.
     */
    public static final byte[] encodeCacheData(Bitmap bitmap, int type) {
        if (bitmap == null)
            return null;

        int encMode = XIVCacheManager.getCacheEncodingMode(type);

        byte[] data = null;
        boolean is16or32 = false;
        if (bitmap.getConfig() == Bitmap.Config.RGB_565 || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            is16or32 = true;
        }

        if (encMode == XIVCacheManager.USE_XIV_CACHE_MODE && is16or32 == true) {
            //encode data
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Three bytes per pixel plus 1024 spare bytes; a 200x150 bitmap gets 91,024 bytes. An
            // out-of-memory error here returns null, not a crash.
            int bufSize = width * height * 3 + 1024;

            byte[] buffer = null;
            try {
                buffer = new byte[bufSize];
            } catch (OutOfMemoryError e) {
                return data;
            }

            int encSize = 0;
            if (type == 2) {
                encSize = XIVCoder.EncodeBitmapToWSTN(bitmap, buffer);
            } else {
                encSize = XIVCoder.EncodeImage(bitmap, buffer);
            }

            // The output array is sized to the encoded length, and the copy length is capped at
            // bufSize so it never reads past the scratch buffer.
            if (encSize > 0) {
                data = new byte[encSize];
                if (encSize > bufSize) {
                    Log.e("XIV", "ERROR: encodeCacheData alloc");
                    encSize = bufSize;
                }
                System.arraycopy(buffer, 0, data, 0, encSize);
            } else {
                data = null;
            }
        } else {
            data = BitmapUtils.compressBitmap(bitmap);
        }
        return data;
    }

    /**
     * Decodes a JPEG or BMP file near targetSize with the native thumbnail decoder, falling back
     * to DecodeUtils on the file descriptor when that fails. The fallback needs both jc and
     * options to be non-null. A null path returns null.
     */
    public static Bitmap decodeJPEG(ThreadPool.JobContext jc, String filePath, BitmapFactory.Options options, int targetSize) {
        Bitmap dst = null;
        if (filePath == null) {
            return dst;
        }
        FileInputStream fis = null;
        int[] info = new int[3];
        int imgWidth, imgHeight, format;

        int availCode = XIVCoder.ParseImageFromFile(filePath, info, 1);

        imgWidth = info[0];
        imgHeight = info[1];
        format = info[2];
        int dst_width = imgWidth;
        int dst_height = imgHeight;

        if (availCode == XIVCoder.QURAM_WINK_SUCCESS && (format == IMAGE_TYPE_QURAMWINK_JPEG || format == IMAGE_TYPE_QURAMWINK_BMP)
                && imgWidth > 0 && imgHeight > 0) {
            // Downsampling is allowed only for targets no larger than MICROTHUMBNAIL_SIZE.
            boolean useDownSample = targetSize > MICROTHUMBNAIL_SIZE ? false : true;
            float scale = XIVUtils.computeScale(imgWidth, imgHeight, targetSize, targetSize, useDownSample);
            // A scale above 1 would enlarge the image, so the original size is kept instead;
            // images are never scaled up.
            if (scale > 1.0f) {
                dst_width = imgWidth;
                dst_height = imgHeight;
            } else {
                dst_width = Math.round(imgWidth * scale);
                dst_height = Math.round(imgHeight * scale);
            }
            int rotate = 0;
            QuramBitmapFactory.Options Opts = new QuramBitmapFactory.Options();
            Opts.inPreferredConfig = QuramBitmapFactory.QURAM_ARGB8888;
            dst = QuramBitmapFactory.decodeFileFromThumbnail(filePath, Opts, dst_width, dst_height, rotate);
        }

        // The stream is closed in finally whether or not the decode succeeds; any exception is
        // logged and gives null.
        if (dst == null) {
            if (jc!=null && options != null) {
                try {
                    fis = new FileInputStream(filePath);
                    FileDescriptor fd = fis.getFD();
                    dst = DecodeUtils.requestDecode(jc, fd, options, targetSize);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    dst = null;
                } finally {
                    XIVUtils.closeSilently(fis);
                }
            }
        }

        return dst;
    }

    /**
     * Decodes a JPEG or BMP file with a power-based sample size chosen for the cache type's target
     * size. opt is changed in place, with its inSampleSize and inPreferredConfig overwritten, and
     * a null opt is replaced with a fresh instance.
     */
    public static Bitmap decodeJPEG(String filePath, QuramBitmapFactory.Options opt, int cacheType) {
        Bitmap dst = null;
        if (filePath == null) {
            return dst;
        }

        int[] info = new int[3];
        int imgWidth, imgHeight, format;

        int availCode = XIVCoder.ParseImageFromFile(filePath, info, 1);

        imgWidth = info[0];
        imgHeight = info[1];
        format = info[2];

        if (availCode == XIVCoder.QURAM_WINK_SUCCESS && (format == IMAGE_TYPE_QURAMWINK_JPEG || format == IMAGE_TYPE_QURAMWINK_BMP)) {
            int targetSize;

            int targetType = cacheType;
            targetSize = getTargetSize(targetType);
            int sampleSize = 0;
            // Targets at or above THUMBNAIL_SIZE pass false as the last flag to computeSampleSize,
            // and smaller targets pass true.
            if (targetSize >= THUMBNAIL_SIZE)
                sampleSize = XIVUtils.computeSampleSize(imgWidth, imgHeight, targetSize, targetSize, false);
            else
                sampleSize = XIVUtils.computeSampleSize(imgWidth, imgHeight, targetSize, targetSize, true);
            // The sampled size is checked below so that a non-positive result skips the decode and
            // returns null.
            imgWidth = QuramBitmapFactory.round((float) imgWidth / sampleSize);
            imgHeight = QuramBitmapFactory.round((float) imgHeight / sampleSize);
            if (opt == null) {
                opt = new QuramBitmapFactory.Options();
            }
            if (imgWidth > 0 && imgHeight > 0) {
                opt.inSampleSize = sampleSize;
                opt.inPreferredConfig = 7;
                dst = QuramBitmapFactory.decodeFile(filePath, opt);
            }
        }

        return dst;
    }
}
