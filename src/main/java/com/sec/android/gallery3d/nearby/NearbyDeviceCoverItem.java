/*
 * Supplies a cover thumbnail for a nearby device, either from a bundled drawable or by fetching
 * the device's icon over HTTP. requestImage picks the path: with no icon URI the job decodes the
 * unknown-device drawable, otherwise an HttpImageRequest job runs. That job first looks in the
 * image cache under this item's path, data version and type. On a miss it downloads and decodes
 * the icon, stores compressed bytes in the cache, then pads small images onto a 200x150 black
 * canvas. The shared HTTP client is closed and nulled after each network attempt and rebuilt
 * lazily with the same proxy rule.
 */
package com.sec.android.gallery3d.nearby;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.samsung.android.allshare.Device;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.BitmapUtils;
import com.sec.android.gallery3d.data.DecodeUtils;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.ResourceManager;
import com.sec.android.gallery3d.util.ThreadPool;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

public class NearbyDeviceCoverItem extends MediaItem {
    private static final String TAG = NearbyDeviceCoverItem.class.getSimpleName();

    /**
     * Created with the item, but run() closes and nulls it after the first network fetch, so later
     * jobs rebuild it through initHttpClient.
     */
    private AndroidHttpClient mHttpClient = AndroidHttpClient.newInstance("Nearby Cover Item");
    private GalleryApp mApplication;
    private Device mDevice;

    public NearbyDeviceCoverItem(Path path, GalleryApp application, Device aDevice, long version) {
        super(path, version);
        Log.d(TAG, "new NearbyDeviceCoverItem");

        mApplication = application;
        mDevice = aDevice;
    }

    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // A null icon URI selects the bundled drawable; any non-null URI is fetched over HTTP with
        // its string form.
        Uri imgUri = mDevice.getIcon();
        if (imgUri == null) {
            return new ThreadPool.Job<Bitmap>() {
                public Bitmap run(ThreadPool.JobContext jc) {
                    Bitmap tempBitmap = ResourceManager.getInstance().decodeResource(
                           mApplication.getResources(), R.drawable.nearby_unknown_device);
                    tempBitmap = BitmapUtils.cropThumnailBitmap(tempBitmap, false);

                    return tempBitmap;
                }
            };

        } else {
            return new HttpImageRequest(imgUri.toString(), type);
        }

    }

    /**
     * Only the thumbnail path is served; the large-image, MIME, size, file path and group queries
     * below return null or zero.
     */
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return null;
    }

    public ThreadPool.Job<XIVBitmapRegionDecoder> requestLargeImageForXIV() {
        return null;
    }

    public String getMimeType() {
        return null;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public String getFilePath() {
        return null;
    }

    public long getGroupId() {
        return 0;
    }

    private class HttpImageRequest implements ThreadPool.Job<Bitmap> {
        private String mUriString;
        private int mType;

        public HttpImageRequest(String url, int type) {
            mUriString = url;
            mType = type;

            // Unless the device NIC is "wlan0", the client's default proxy is pointed at the icon
            // URL's own host and port (-1 when the URL has none). If the shared client was already
            // closed by an earlier job, this is skipped and initHttpClient applies the same rule
            // inside run().
            if (mHttpClient != null && url != null && !"wlan0".equals(mDevice.getNIC())) {
                String host = Uri.parse(url).getHost();
                int port = Uri.parse(url).getPort();
                HttpHost localhost = new HttpHost(host, port);
                mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        localhost);
            }
        }

        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap = null;
            ImageCacheService cacheService = mApplication.getImageCacheService();
            // The cache key includes mDataVersion, so a new version always misses and triggers a
            // fresh download.
            ImageCacheService.ImageData data = cacheService.getImageData(
                    mPath, mDataVersion, mType);
            // Cancellation is checked only after the cache lookup; a cancelled job returns null
            // and skips the network.
            if (jc.isCancelled()) {
                return bitmap;
            }
            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                 options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Cached bytes start at mOffset, so the decoded length is the array length minus
                // the offset, e.g. 1000 bytes with offset 16 decodes 984 bytes.
                Bitmap bitmapFromCache = DecodeUtils.requestDecode(jc,
                        data.mData, data.mOffset, data.mData.length - data.mOffset,
                        options);
                if (bitmapFromCache != null) {
                    bitmap = convertToThumbnail(bitmapFromCache);
                }

            } else {
                HttpGet getRequest = null;
                try {
                    Log.d(TAG,"mUriString : "+mUriString);
                    getRequest = new HttpGet(mUriString);
                    // The field is null whenever a previous run closed it, so the client is
                    // rebuilt before executing.
                    if (mHttpClient == null) {
                        initHttpClient();
                    }
                    HttpResponse response = mHttpClient.execute(getRequest);
                    int statusCode = response.getStatusLine().getStatusCode();

                    // Any non-200 status returns null without caching anything; the client is
                    // closed and nulled here, so the outer finally finds null and does not close
                    // it twice.
                    if (statusCode != HttpStatus.SC_OK) {
                        Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from "
                                + mUriString);
                        if (mHttpClient != null) {
                            mHttpClient.close();
                            mHttpClient = null;
                        }
                        return bitmap;
                    }

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();
                            Bitmap decodeBitmap = BitmapFactory.decodeStream(inputStream);
                            // A failed decode returns null; the inner finally still closes the
                            // stream and the outer finally closes the client.
                            if (decodeBitmap == null) {
                                Log.e(TAG, "can not decode inputstream");
                                return bitmap;
                            }

                             // The full decoded bitmap is cached rather than the thumbnail, so
                             // each later cache hit repeats the convertToThumbnail step.
                             byte[] decodeData = BitmapUtils.compressBitmap(decodeBitmap);
                             cacheService.putImageData(mPath, mDataVersion, mType, decodeData);
                              // convert to thumbnail.
                             bitmap = convertToThumbnail(decodeBitmap);

                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            // Consuming the entity releases the connection even when decoding
                            // returned early.
                            entity.consumeContent();
                        }
                    }

                } catch (Exception e) {
                    // Any exception from the request, stream or cache write yields null and aborts
                    // the in-flight request.
                    bitmap = null;
                    if (getRequest != null) {
                        getRequest.abort();
                    }
                    Log.w(TAG, "Error while retrieving nearby cover item");
                    e.printStackTrace();
                } finally {
                    // Runs after every network attempt, success or failure, so each download uses
                    // a fresh client.
                    if (mHttpClient != null) {
                        mHttpClient.close();
                        mHttpClient = null;
                    }
                }
            }
            return bitmap;
        }

        /**
         * Repeats the constructor's proxy rule for a newly created client, because the proxy set
         * earlier was lost when the old client was closed.
         */
        void initHttpClient() {
            mHttpClient = AndroidHttpClient.newInstance("Nearby Cover Item");

            if (mUriString != null && !"wlan0".equals(mDevice.getNIC())) {
                String host = Uri.parse(mUriString).getHost();
                int port = Uri.parse(mUriString).getPort();
                HttpHost localhost = new HttpHost(host, port);
                mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        localhost);
            }
        }

    }

    /**
     * Pads only images smaller than 200x150 in both dimensions; anything else is returned
     * unchanged and the preallocated 200x150 bitmap is dropped.
     */
    private Bitmap convertToThumbnail(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = 200;
        int targetHeight = 150;

        Bitmap thumbnail = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        // Both checks are strict, so a 200x100 image is not padded because its width is not below
        // 200.
        if (width < targetWidth && height < targetHeight) {
            // draw with blackbackground
            Canvas canvas = new Canvas(thumbnail);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawColor(Color.BLACK);
            // Integer division centres the image; a 100x50 image lands at left 50, top 50, and a
            // 101-wide one at left 49.
            int bitmapLeft = (targetWidth - width) / 2;
            int bitmapTop = (targetHeight - height) / 2;
            canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, paint);
        } else {
            thumbnail = bitmap;
        }

        return thumbnail;
    }
}
