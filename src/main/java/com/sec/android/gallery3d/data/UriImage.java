/*
 * Decodes an image from a content-resolver URI, opening a new stream for every read. The pixel
 * size is decoded once, on demand, and cached in mWidth and mHeight. requestImage uses that size
 * to pick a power-of-two sample size, while the large-image jobs hand the whole stream to a region
 * decoder. Every job returns null on I/O or runtime errors instead of throwing.
 */
package com.sec.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.ThreadPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image known only by a URI the content resolver opens (a file, an MMS part, another app's
 * content); it is decoded from that stream.
 */
public class UriImage extends MediaItem {
    private final GalleryApp mApplication;
    private final Uri mUri;
    private final String mContentType;
    /**
     * -1 means the bounds were not decoded yet; after decodeBounds both fields are 0 or more.
     */
    private int mWidth = -1;
    private int mHeight;

    public UriImage(Path path, GalleryApp application, Uri uri, String contentType) {
        super(path, nextVersionNumber());
        mApplication = application;
        mUri = uri;
        mContentType = contentType;
    }

    private InputStream open() throws IOException {
        return mApplication.getContentResolver().openInputStream(mUri);
    }

    private synchronized void decodeBounds() {
        // A failed decode still stores 0 × 0 below, so the size is tried only once. The method is
        // synchronized so that concurrent callers decode the size a single time.
        if (mWidth >= 0) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = open();
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            // an unreadable stream has no size
        } finally {
            Utils.closeSilently(in);
        }
        // outWidth and outHeight stay -1 when the stream could not be parsed; clamping turns that
        // into 0.
        mWidth = Math.max(0, options.outWidth);
        mHeight = Math.max(0, options.outHeight);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(final int type) {
        return new ThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                decodeBounds();
                int targetSize = LocalImage.getTargetSize(type);
                int sample = 1;
                while (Math.min(mWidth, mHeight) / (sample * 2) >= targetSize) sample *= 2;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                InputStream in = null;
                try {
                    in = open();
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    // A job cancelled during decoding discards the bitmap it decoded.
                    return jc.isCancelled() ? null : bitmap;
                } catch (IOException | RuntimeException e) {
                    return null;
                } finally {
                    Utils.closeSilently(in);
                }
            }
        };
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new ThreadPool.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
                InputStream in = null;
                try {
                    in = open();
                    return BitmapRegionDecoder.newInstance(in, false);
                } catch (IOException | RuntimeException e) {
                    return null;
                } finally {
                    Utils.closeSilently(in);
                }
            }
        };
    }

    @Override
    public ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV() {
        return new ThreadPool.Job<XIVBitmapRegionDecoder>() {
            @Override
            public XIVBitmapRegionDecoder run(ThreadPool.JobContext jc) {
                InputStream in = null;
                try {
                    in = open();
                    return XIVBitmapRegionDecoder.newInstance(in, false);
                } catch (IOException | RuntimeException e) {
                    return null;
                } finally {
                    Utils.closeSilently(in);
                }
            }
        };
    }

    @Override
    public String getMimeType() {
        return mContentType;
    }

    @Override
    public int getWidth() {
        decodeBounds();
        return mWidth;
    }

    @Override
    public int getHeight() {
        decodeBounds();
        return mHeight;
    }

    @Override
    public String getName() {
        return mUri.getLastPathSegment();
    }

    @Override
    public String getFilePath() {
        // Only file URIs have a path on disk. Content and other schemes give null, which also
        // keeps the path out of getDetails.
        return "file".equals(mUri.getScheme()) ? mUri.getPath() : null;
    }

    @Override
    public Uri getContentUri() {
        return mUri;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public long getSupportedOperations() {
        // Only read-side operations are offered: share, set as, print, details and full-image
        // view.
        return SUPPORT_SHARE | SUPPORT_SETAS | SUPPORT_PRINT | SUPPORT_INFO | SUPPORT_FULL_IMAGE;
    }

    @Override
    public MediaDetails getDetails() {
        // The size comes from getWidth and getHeight, so opening the details can trigger the
        // bounds decode.
        MediaDetails details = super.getDetails();
        details.addDetail(1, getName());
        details.addDetail(3, mContentType);
        details.addDetail(12, getWidth());
        details.addDetail(13, getHeight());
        if (getFilePath() != null) details.addDetail(200, getFilePath());
        return details;
    }
}
