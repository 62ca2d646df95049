/*
 * Wraps one image offered by a nearby device as a gallery MediaItem, reading its title, size,
 * date, location and resolution from the shared Item and fetching pixels over HTTP. Small bitmaps
 * come from HttpImageRequest, which checks the gallery's image cache first and otherwise
 * downloads, scales, crops or rotates the image and stores the result back in the cache. Full-size
 * viewing goes through the two large-image jobs, which download into the download cache, read the
 * EXIF orientation into mRotation and record the decoded size. getWidth and getHeight fall back to
 * that decoded size when the item's resolution string cannot be parsed, and getNearbyThumbUri
 * picks a larger thumbnail on high-resolution displays.
 */
package com.sec.android.gallery3d.nearby;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.Item;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DecodeUtils;
import com.sec.android.gallery3d.data.DownloadCache;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.gallery3d.util.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

public class NearbyImage extends MediaItem {

    private static final String TAG = NearbyImage.class.getSimpleName();
    
    private final GalleryApp mApplication;

    private static final String NIC_WLAN = "wlan0";
   
    /**
     * Holds a raw EXIF orientation code, not degrees; the large-image jobs overwrite it and
     * getFullImageRotation converts it.
     */
    private int mRotation;

    /**
     * The device's network interface name decides whether HttpImageRequest routes through a proxy.
     */
    private Device mDevice = null;
    private Item mNearbyItem = null;

    /**
     * Set from a decoded bitmap or region decoder; getWidth and getHeight return these only when
     * the resolution string fails to parse.
     */
    private int mDecodedWidth;
    private int mDecodedHeight;

    public NearbyImage(Path path, GalleryApp application, Device device, Item item) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDevice = device;
        mNearbyItem = item;
        mRotation = ExifInterface.ORIENTATION_NORMAL;

        // Runs last because it reads mApplication and mNearbyItem, which must already be assigned.
        initLargeThumbnail();
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    /**
     * Chooses which URI to fetch: a known size with either side at most 640 fetches the full URI,
     * for example 600x800; type 1 also fetches the full URI; anything else, such as 4000x3000 with
     * type 2, fetches the thumbnail URI. A width or height of 0 skips the first branch. Returns
     * null when there is no item.
     */
    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        ThreadPool.Job<Bitmap> result = null;

        if (mNearbyItem != null) {
            int width = getWidth();
            int height = getHeight();

            if (width != 0 && height != 0 && (width <= 640 || height <= 640))
                result = new HttpImageRequest(getNearbyUri(), type);
            else if (type == 1)
                result = new HttpImageRequest(getNearbyUri(), type);
            else
                result = new HttpImageRequest(getNearbyThumbUri(), type);
        }

        return result;
    }
    
    /**
     * Prefers the full item URI and uses the thumbnail URI only when the item has none.
     */
    public String getNearbyUri() {
        Uri uri = mNearbyItem.getURI();
        uri = (uri != null ? uri : mNearbyItem.getThumbnail());
        return uri.toString();
    }

    /**
     * On displays flagged by isOverFullHD, returns the mid-sized resource picked by
     * initLargeThumbnail when one was found; otherwise prefers the thumbnail URI and falls back to
     * the full URI.
     */
    public String getNearbyThumbUri() {
        String thumbnail = null;
        if (mIsOverFHD && mNearbyLargeThumbnail != null) {
            thumbnail = mNearbyLargeThumbnail;
        } else {
            Uri uri = mNearbyItem.getThumbnail();
            uri = (uri != null ? uri : mNearbyItem.getURI());
            thumbnail = uri.toString();
        }
        return thumbnail;
    }

    /**
     * Returns null when the item has no full URI or it is not a valid URL, so callers must handle
     * a missing decoder.
     */
    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        try {
            Uri uri = mNearbyItem.getURI();
            if (uri != null)
                return new NearbyLargeImageRequest(new URL(uri.toString()));
            else
                return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV() {
        try {
            Uri uri = mNearbyItem.getURI();
            if (uri != null)
                return new NearbyLargeImageRequestForXIV(new URL(uri.toString()));
            else
                return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Uri getContentUri() {
        return mNearbyItem.getURI();
    }

    @Override
    public String getFilePath() {
        Log.d(TAG, "get file path");
        return null;
    }

    @Override
    public String getMimeType() {
        return mNearbyItem.getMimetype();
    }

    @Override
    public String getName() {
        return mNearbyItem.getTitle();
    }

    // Resolution is "<width>x<height>"; falls back to the decoded size when it can't be parsed
    @Override
    public int getWidth() {
        // For "1920x1080" this takes the text before the first 'x', giving 1920; a null resolution
        // or one without 'x' throws inside the try and yields mDecodedWidth.
        int width = 0;
        String resolution = mNearbyItem.getResolution();
        try {
            String strWidth = resolution.substring(0,
                    resolution.indexOf('x'));
            if (strWidth != null)
                width = Integer.parseInt(strWidth);
        } catch (Exception e) {
            Log.i(TAG, "resolution is null, decode size instead : "
                    + resolution);
            width = mDecodedWidth;
        }

        return width;
    }

    @Override
    public int getHeight() {
        int height = 0;

        String resolution = mNearbyItem.getResolution();
        try {
            // Takes the text after the first 'x'. Without any 'x', indexOf is -1, the whole string
            // is kept, and the check below leaves height at 0 rather than using mDecodedHeight; an
            // 'x' at index 0 or 1 also gives 0.
            String strHeight = resolution
                    .substring(resolution.indexOf('x') + 1);
            if (strHeight != null && resolution.indexOf('x') > 1)
                height = Integer.parseInt(strHeight);
        } catch (Exception e) {
            Log.i(TAG, "resolution is null, decode size instead : "
                    + resolution);
            height = mDecodedHeight;
        }

        return height;
    }

    public Uri getThumbUri() {
        return mNearbyItem.getThumbnail();
    }

    @Override
    public long getSize() {
        return (mNearbyItem != null) ? mNearbyItem.getFileSize() : 0;
    }

    @Override
    public double getLatitude() {
        Location location = mNearbyItem.getLocation();

        if (location != null)
            return location.getLatitude();
        else
            return 0;
    }

    @Override
    public double getLongitude() {
        Location location = mNearbyItem.getLocation();

        if (location != null)
            return location.getLongitude();
        else
            return 0;
    }

    /**
     * Swaps in the new item and bumps the data version only when the URI changes, comparing
     * null-safely, so observers see a change only when a different image is shown.
     */
    public void updateContent(Item item) {
        Uri oldUri = mNearbyItem.getURI();
        if (oldUri == null ? item.getURI() != null : !oldUri.equals(item.getURI())) {
            mNearbyItem = item;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getFullImageRotation() {
        int result = 0;

        // Only the three rotation codes map to degrees; normal, flip codes and the initial default
        // all give 0.
        switch (mRotation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            result = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            result = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            result = 270;
            break;
        }

        return result;
    }

    /**
     * Job producing a bitmap for one requested type, with the cache lookup and the download both
     * keyed by the item's path, generateKey and the type.
     */
    private class HttpImageRequest implements ThreadPool.Job<Bitmap> {
        /**
         * Held in a field so the cancel listener and the error handler can abort the in-flight
         * request.
         */
        private HttpGet mGetRequest = null;

        private String mUriString;
        private int mType;

        public HttpImageRequest(String uri, int type) {
            mUriString = uri;
            mType = type;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap = null;

            if (mUriString == null) {
                Log.e(TAG, "no uri to request");
                return null;
            }

            // Cancelling the job aborts the current HTTP request, which makes client.execute or
            // the stream read fail into the catch below.
            jc.setCancelListener(new ThreadPool.CancelListener() {
                @Override
                public void onCancel() {
                    if (mGetRequest != null)
                        mGetRequest.abort();
                }
            });

            int rotation = 0;

            // A URI such as "...?rtt=90" splits into two parts, giving rotation 90; with no "rtt="
            // or with text after the number, rotation stays 0.
            String[] strArray = mUriString.split("rtt=");
            if (strArray.length == 2) {
                try {
                    rotation = Integer.parseInt(strArray[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            long key = generateKey();
            ImageCacheService cacheService = mApplication.getImageCacheService();

            ImageCacheService.ImageData data = cacheService.getImageData(mPath, key, mType);

            // A cache hit is decoded directly; the cached bytes already carry any scaling,
            // cropping and rotation applied when they were stored.
            if (jc.isCancelled()) {
                return null;
            } else if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The cached image bytes start at mOffset inside mData, so the length is the
                // remainder of the array.
                bitmap = DecodeUtils.requestDecode(jc, data.mData, data.mOffset, data.mData.length
                        - data.mOffset, options);

            } else {
                HttpEntity entity = null;
                AndroidHttpClient client = null;

                try {
                    client = AndroidHttpClient.newInstance("Nearby Image " + mDataVersion);
                    // When the device is not on the wlan0 interface, the image's own host and port
                    // are set as the HTTP proxy.
                    if (( mUriString != null ) && !NIC_WLAN.equals(mDevice.getNIC())) {
                        String host = Uri.parse(mUriString).getHost();
                        int port = Uri.parse(mUriString).getPort();
                        HttpHost proxy = new HttpHost(host, port);
                        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    }
                    mGetRequest = new HttpGet(mUriString);
                    HttpResponse response = client.execute(mGetRequest);
                    StatusLine status = response.getStatusLine();

                    int statusCode = status.getStatusCode();
                    // Any status other than 200 ends the job with null and nothing is cached.
                    if (statusCode != HttpStatus.SC_OK) {
                        Log.w(TAG, "Error " + statusCode + " while retrieving bitmap : "
                                + mUriString);
                        return null;
                    }

                    entity = response.getEntity();
                    if (entity != null) {
                        InputStream stream = null;

                        try {
                            stream = entity.getContent();
                            String mimeType = getMimeType();

                            // BMP content is read fully into memory and decoded from the byte
                            // array instead of from the stream.
                            if (mimeType != null && mimeType.endsWith("bmp")) {

                                byte readByte[];
                                readByte = GalleryUtils.convertInputStreamToByteArray(stream);
                                bitmap = BitmapFactory.decodeByteArray(readByte, 0, readByte.length);

                            } else {				        	
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                // Subsampling applies only to items without a full URI; for
                                // example 2000x1500 is 3,000,000 pixels, above the threshold, so
                                // the sample size is computed against a target of 640.
                                if (mNearbyItem.getURI() == null){
                                    if (getWidth() * getHeight() > 819200)	  //800 x 1024
                                        option.inSampleSize = BitmapUtils.computeSampleSizeLarger(getWidth(), getHeight(), 640);
                                }
                                bitmap = BitmapFactory.decodeStream(stream, null, option);                                
                            }

                            // Records the decoded size only when the item has no thumbnail and its
                            // resolution gave no usable width or height.
                            if (mNearbyItem.getThumbnail() == null
                                    && (getWidth() == 0 || getHeight() == 0)) {
                                mDecodedWidth = bitmap.getWidth();
                                mDecodedHeight = bitmap.getHeight();
                            }

                            // Type 1 scales the longest side down to at most 640, for example
                            // 1920x1080 to 640, then applies the rtt rotation; types 2 and 3 crop
                            // a centered square of side 320 and 96; other types leave the bitmap
                            // unchanged.
                            switch (mType) {
                                case 1 : {
                                    int size;
                                    if (getWidth() > getHeight())
                                        size = getWidth();
                                    else
                                        size = getHeight();
                                    if (size > 640) {
                                        bitmap = BitmapUtils.resizeBySideLength(bitmap, 640, true);
                                    } else {
                                        bitmap = BitmapUtils.resizeBySideLength(bitmap, size, true);
                                    }
                                    bitmap = BitmapUtils.rotateBitmap(bitmap, rotation, true);
                                    break;
                                    }
                                case 2 :
                                    bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap,
                                            320, true);
                                    break;
                                case 3 :
                                    bitmap = BitmapUtils.resizeDownAndCropCenter(bitmap,
                                            96, true);
                                    break;
                            }

                            if (bitmap == null)
                                return null;
                            // Stores the processed bitmap under the same path, key and type, so
                            // the next request for this image and type takes the cache branch.
                            byte[] array = BitmapUtils.compressBitmap(bitmap);
                            Log.d(TAG,"thumbnail image download");
                            cacheService.putImageData(mPath, key, mType, array);
                        } finally {
                            Utils.closeSilently(stream);
                            // Runs even when decoding throws, closing the stream and consuming the
                            // entity before the connection is released.
                            entity.consumeContent();
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including an abort caused by cancellation, aborts the request
                    // and returns null.
                    if (mGetRequest != null)
                        mGetRequest.abort();
                    Log.w(TAG, "Error while retrieving bitmap from ");
                    e.printStackTrace();
                    bitmap = null;
                } finally {
                    // The client is shut down in every path, including the early return on a bad
                    // status.
                    if (client != null) {
                        client.getConnectionManager().shutdown();
                        client.close();
                    }
                }
            }

            return bitmap;
        }
    }

    /**
     * Downloads the full image into the download cache and opens a region decoder on the cached
     * file for tiled viewing.
     */
    private class NearbyLargeImageRequest implements ThreadPool.Job<BitmapRegionDecoder> {
        private final URL mUrl;

        NearbyLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            // The cache key is generateKey as text, so it changes with the item's date and file
            // size.
            DownloadCache.Entry entry = mApplication.getDownloadCache().downloadNoNetworkProxy(jc, 
                    mUrl, Long.toString(generateKey()));
            if (entry == null) {
                Log.w(TAG, "Nearby : download failed ");
                return null;
            }

            try {
                // Stores the file's EXIF orientation in mRotation for getFullImageRotation; an
                // IOException leaves the previous value.
                ExifInterface ei = new ExifInterface(entry.cacheFile.getAbsolutePath());
                String temp = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (temp != null)
                    mRotation = Integer.parseInt(temp);
            } catch (IOException e) {
                e.printStackTrace();
            }

            BitmapRegionDecoder decoder = DecodeUtils.requestCreateBitmapRegionDecoder(jc,
                    entry.cacheFile.getAbsolutePath(), true);
            Log.i(TAG, "Nearby : downloaded large image ");

            if (decoder != null) {
                entry.associateWith(decoder);
                // Records the true size so getWidth and getHeight have a fallback when the
                // resolution string is unusable.
                mDecodedWidth = decoder.getWidth();
                mDecodedHeight = decoder.getHeight();
            }

            return decoder;
        }
    }
    
    /**
     * Same flow as NearbyLargeImageRequest, but creating the XIV decoder type.
     */
    private class NearbyLargeImageRequestForXIV implements ThreadPool.Job<XIVBitmapRegionDecoder> {
        private final URL mUrl;

        NearbyLargeImageRequestForXIV(URL url) {
            mUrl = url;
        }

        @Override
        public XIVBitmapRegionDecoder run(ThreadPool.JobContext jc) {
            DownloadCache.Entry entry = mApplication.getDownloadCache().downloadNoNetworkProxy(jc, 
                    mUrl, Long.toString(generateKey()));
            if (entry == null) {
                Log.w(TAG, "Nearby : download failed ");
                return null;
            }

            try {
                ExifInterface ei = new ExifInterface(entry.cacheFile.getAbsolutePath());
                String temp = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (temp != null)
                    mRotation = Integer.parseInt(temp);
            } catch (IOException e) {
                e.printStackTrace();
            }

            XIVBitmapRegionDecoder decoder = DecodeUtils.requestCreateBitmapRegionDecoderForXIV(jc,
                    entry.cacheFile.getAbsolutePath(), true);
            Log.i(TAG, "Nearby : downloaded large image ");

            if (decoder != null) {
                entry.associateWith(decoder);
                mDecodedWidth = decoder.getWidth();
                mDecodedHeight = decoder.getHeight();
            }

            return decoder;
        }
    }
    
    /**
     * Adds the date in milliseconds to the file size, for example 1000 plus 500 gives 1500; the
     * key depends only on these two values, not on the URI.
     */
    private long generateKey() {
        return getDateInMs() + mNearbyItem.getFileSize();
    }

    @Override
    public long getSupportedOperations() {
        return 2197815296L;
    }

    @Override
    public MediaDetails getDetails() {
        // Adds the date only when present, width and height only when non-zero, and the size only
        // when non-negative.
        MediaDetails details = super.getDetails();
        details.addDetail(1, mNearbyItem.getTitle());

        java.text.DateFormat formater = java.text.DateFormat.getDateTimeInstance();

        if (mNearbyItem.getDate() != null)
            details.addDetail(4, formater.format(mNearbyItem.getDate()));

        details.addDetail(3, mNearbyItem.getMimetype());

        if (getWidth() != 0)        	
            details.addDetail(12, getWidth());
        if (getHeight() != 0)
            details.addDetail(13, getHeight());
        long size = mNearbyItem.getFileSize();
        if (size >= 0)
            details.addDetail(14, size);
        // With no location nothing is added; an invalid location adds null entries instead of
        // coordinates.
        Location location = mNearbyItem.getLocation();
        if (location != null) {
            if (GalleryUtils.isValidLocation(location.getLatitude(), location.getLongitude())) {
                details.addDetail(9, new double[] {
                        location.getLatitude(), location.getLongitude()
                });
                details.addDetail(10, String.valueOf(location
                        .getLatitude()));
                details.addDetail(11, String.valueOf(location
                        .getLongitude()));
            } else {
                details.addDetail(9, null);
                details.addDetail(10, null);
                details.addDetail(11, null);
            }

        }

        return details;
    }

    @Override
    public long getDateInMs() {
        // Returns 0 when the item has no date, which generateKey then uses.
        Date date = mNearbyItem.getDate();

        return (date == null) ? 0 : date.getTime();
    }

    @Override
    public long getGroupId() {
        return 0;
    }

    public Item getItemToShow() {
        return mNearbyItem;
    }
    
    /**
     * Static, so the display size is measured once on the first isOverFullHD call and shared by
     * every instance; -1 means not yet measured.
     */
    private static int mDisplayPixels = -1;
    private static boolean mIsOverFHD = false;
    /**
     * URI of a resource between thumbnail and screennail size, or null when none qualified or the
     * display is below the threshold.
     */
    private String mNearbyLargeThumbnail;
    
    private static final int NEARBY_SCREENNAIL_SIZE = 640 * 480;
    private static final int NEARBY_THUMBNAIL_SIZE = 160 * 160;

    // On displays of at least full HD, pick a resource between thumbnail and screennail size
    private void initLargeThumbnail() {
        if (isOverFullHD()) {
            ArrayList<Item.Resource> resourceList = mNearbyItem.getResourceList();
            try {
                // Keeps the last resource whose pixel count lies strictly between 25,600 and
                // 307,200, for example 480x320 = 153,600; a resource with a missing or malformed
                // resolution throws and ends the scan, keeping any earlier match.
                for (Item.Resource resource : resourceList) {
                    String[] strArray = resource.getResolution().split("x");
                    int width = Integer.parseInt(strArray[0]);
                    int height = Integer.parseInt(strArray[1]);
                    if ((NEARBY_THUMBNAIL_SIZE < (width * height))
                            && ((width * height) < NEARBY_SCREENNAIL_SIZE)) {
                        mNearbyLargeThumbnail = resource.getURI().toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean isOverFullHD() {
        // Measures the display once and caches the comparison with the fixed pixel threshold in
        // the static fields.
        if (mDisplayPixels == -1) {
            mDisplayPixels = GalleryUtils
                    .getDisplayPixels(mApplication.getAndroidContext());
            mIsOverFHD = (mDisplayPixels >= 2073600);
        }
        return mIsOverFHD;
    }
}
