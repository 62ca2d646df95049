/*
 * Makes a face row act as a MediaItem. It parses the image, recommended and person ids from its
 * path and forwards almost every media query to the LocalImage of that image id. The LocalImage
 * objects live in a SparseArray shared with other faces and guarded by locking on it, so faces of
 * one picture resolve to one object. When the image cannot be found, the forwarding getters return
 * null or 0.
 */
package com.sec.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.util.SparseArray;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.util.ThreadPool;

/**
 * A face in an image, by its face path ("/face/<image id>/<face id>/<face data>/<left>/<top>/
 * <right>/<bottom>/<recommended id>/<person id>/<group id>/people/<auto group>"). It shows the
 * local image the face is in; the images are shared by all faces of the source.
 */
public class LocalFaceImage extends MediaItem {
    /**
     * Positions in path.split(): segment 1 holds the image id, 8 the recommended id and 9 the
     * person id, following the path layout above.
     */
    private static final int IMAGE_ID = 1;
    private static final int RECOMMENDED_ID = 8;
    private static final int PERSON_ID = 9;

    private final GalleryApp mApplication;
    private final SparseArray<LocalImage> mLocalImages;
    private final int mImageId;
    private final int mRecommendedId;
    private final int mPersonId;

    public LocalFaceImage(Path path, GalleryApp application, SparseArray<LocalImage> localImages) {
        super(path, nextVersionNumber());
        mApplication = application;
        mLocalImages = localImages;
        String[] segments = path.split();
        // A path whose segments at these positions are not integers throws NumberFormatException
        // here.
        mImageId = Integer.parseInt(segments[IMAGE_ID]);
        mRecommendedId = Integer.parseInt(segments[RECOMMENDED_ID]);
        mPersonId = Integer.parseInt(segments[PERSON_ID]);
    }

    /** The image the face is in, read once for all faces of the source. */
    public LocalImage getLocalImage() {
        synchronized (mLocalImages) {
            LocalImage image = mLocalImages.get(mImageId);
            if (image == null) {
                // A miss in the shared array falls back to the DataManager. Only a found image is
                // stored, so a missing image is looked up again on the next call.
                image = (LocalImage) mApplication.getDataManager().getMediaObject(
                        LocalImage.ITEM_PATH.getChild(mImageId));
                if (image == null) return null;
                mLocalImages.put(mImageId, image);
            }
            // Every call points the shared image back at this face, so the image records the face
            // path it was most recently reached through.
            image.setFaceImagePath(getPath());
            return image;
        }
    }

    public int getPersonId() {
        return mPersonId;
    }

    /** A face the scanner only recommends a person for (none confirmed) is unconfirmed. */
    @Override
    public int getItemType() {
        // For example, person id 1 with recommended id 5 gives unconfirmed, while person id 7, or
        // recommended id 1, gives normal.
        return mPersonId <= 1 && mRecommendedId > 1 ? ITEM_TYPE_UNCONFIRMED : ITEM_TYPE_NORMAL;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        LocalImage image = getLocalImage();
        return image == null ? null : image.requestImage(type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        LocalImage image = getLocalImage();
        return image == null ? null : image.requestLargeImage();
    }

    @Override
    public ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV() {
        LocalImage image = getLocalImage();
        return image == null ? null : image.requestLargeImageForXIV();
    }

    @Override
    public String getMimeType() {
        LocalImage image = getLocalImage();
        return image == null ? null : image.getMimeType();
    }

    @Override
    public int getWidth() {
        LocalImage image = getLocalImage();
        return image == null ? 0 : image.getWidth();
    }

    @Override
    public int getHeight() {
        LocalImage image = getLocalImage();
        return image == null ? 0 : image.getHeight();
    }

    @Override
    public String getFilePath() {
        LocalImage image = getLocalImage();
        return image == null ? null : image.getFilePath();
    }

    @Override
    public String getName() {
        LocalImage image = getLocalImage();
        return image == null ? null : image.getName();
    }

    @Override
    public long getDateInMs() {
        LocalImage image = getLocalImage();
        return image == null ? 0 : image.getDateInMs();
    }

    @Override
    public int getItemId() {
        // Returns the parsed image id without loading the image, so it answers even when the image
        // is gone.
        return mImageId;
    }

    @Override
    public int getRotation() {
        LocalImage image = getLocalImage();
        return image == null ? 0 : image.getRotation();
    }

    @Override
    public Uri getContentUri() {
        LocalImage image = getLocalImage();
        return image == null ? null : image.getContentUri();
    }

    @Override
    public int getMediaType() {
        // Always reports an image, even when the LocalImage lookup fails.
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public long getSupportedOperations() {
        LocalImage image = getLocalImage();
        return image == null ? 0 : image.getSupportedOperations();
    }

    @Override
    public MediaDetails getDetails() {
        LocalImage image = getLocalImage();
        return image == null ? null : image.getDetails();
    }
}
