/*
 * Represents a video reached by URI. Its only image is one frame grabbed by
 * MediaMetadataRetriever, it reports no dimensions, and it refuses large-image requests. Playback
 * and the content URI both use the same URI.
 */
package com.sec.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.util.ThreadPool;

/**
 * A video known only by its URI; its thumbnail is a frame the media retriever takes from it.
 */
public class UriVideo extends MediaItem {
    private final GalleryApp mApplication;
    private final Uri mUri;
    private final String mContentType;

    public UriVideo(Path path, GalleryApp application, Uri uri, String contentType) {
        super(path, nextVersionNumber());
        mApplication = application;
        mUri = uri;
        mContentType = contentType;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new ThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mApplication.getAndroidContext(), mUri);
                    // With no time argument the retriever chooses the frame. Failures, such as an
                    // unreadable source, return null.
                    return retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    // The retriever is released on every path. Errors from release are swallowed
                    // so they cannot replace the frame or the null result.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        // nothing left to free
                    }
                }
            }
        };
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // These calls throw instead of returning a job, so the caller has to rule out videos
        // before asking.
        throw new UnsupportedOperationException("Cannot request a large image to a video!");
    }

    @Override
    public ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV() {
        throw new UnsupportedOperationException("Cannot request a large image to a video!");
    }

    @Override
    public String getMimeType() {
        return mContentType;
    }

    @Override
    public int getWidth() {
        // The size is never read from the video; both dimensions are always 0.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getName() {
        return mUri.getLastPathSegment();
    }

    @Override
    public String getFilePath() {
        return "file".equals(mUri.getScheme()) ? mUri.getPath() : null;
    }

    @Override
    public Uri getContentUri() {
        return mUri;
    }

    @Override
    public Uri getPlayUri() {
        return mUri;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public long getSupportedOperations() {
        // No full-image support is offered, which matches the large-image requests throwing.
        return SUPPORT_SHARE | SUPPORT_PLAY | SUPPORT_INFO;
    }
}
