/*
 * Static helpers for the gallery and collage screens: display-size queries, dp and distance math,
 * storage-space checks, media lookups through ContentResolver, preference-backed switches and
 * face-scan requests. Much of the state is held in static fields and read later by other calls:
 * pixel density, cached display pixel counts, the secret-mode, multi-window and buddy-share flags,
 * and the media scanner client. Some calls must therefore come first: initialize before dpToPixel,
 * and enableScanner before addNewFileToDB or setScanListener. Most helpers catch failures and
 * return a fallback such as null, false, 0 or -1 instead of throwing.
 */
package com.sec.android.gallery3d.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.sec.multiwindow.MultiWindow;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.secutil.Log;
import android.view.Display;
import android.view.IWindowManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import com.arcsoft.provider.Columns;
import com.obrovio.xiv.XIV;
import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.samsung.android.secretmode.SecretModeManager;
import com.sec.android.app.collage.CollageView;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.FilterUtils;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.app.PackagesMonitor;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.ContentResolverDelegate;
import com.sec.android.gallery3d.data.ImageCacheService;
import com.sec.android.gallery3d.data.LocalAlbumSet;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.samsung.collage.features.FeatureNames;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GalleryUtils {

    private static final String TAG = "GalleryUtils";

    public static final String PERFORMANCE = "Gallery_Performance";

    /**
     * Stays null until setDCIMName runs; getAlbumPathFromMediaItemPath returns it for any file
     * under the camera path.
     */
    private static String DCIM_NAME;

    public static void setDCIMName(String dcimName) {
        DCIM_NAME = dcimName;
    }

    public static String getDCIMName() {
        return DCIM_NAME;
    }

    private static final String KEY_CAMERA_UPDATE = "camera-update";
    private static final String KEY_HAS_CAMERA = "has-camera";
    /**
     * Recorded by setRenderThread and compared by assertNotInRenderThread; volatile so a check on
     * another thread sees the latest thread set.
     */
    private static volatile Thread sCurrentThread;
    /**
     * Once set, assertNotInRenderThread stops checking, so the warning is logged at most once per
     * process.
     */
    private static volatile boolean sWarned;

    /**
     * Computed once at class load from the external storage root and never refreshed.
     */
    public static final String DEFAULT_NEW_ALBUM_DIR =
            Environment.getExternalStorageDirectory().toString() + "/Pictures/";

    public static final int FHD_PIXELS = 1920 * 1080;
    /**
     * A negative value means unset; initialize reads the display only while it is still negative,
     * so the density is fetched once per process.
     */
    private static float sPixelDensity = -1f;
    private static final String MIME_TYPE_IMAGE = "image/*";
    private static final String MIME_TYPE_VIDEO = "video/*";
    private static final String MIME_TYPE_ALL = "*/*";
    private static final String SPLITTER = "/";
    /**
     * Created by enableScanner and shared by addNewFileToDB and setScanListener, which dereference
     * it without a null check.
     */
    private static ScannerClient mScannerClient;

    private static final int HD_PIXELS =  1280 * 720;
    private static final int LWHVGA_PIXELS = 480 * 360;
    private static final int WSVGA_PIXELS = 1024 * 600;
    private static final int WVGA_PIXELS = 800 * 480;
    private static final int QVGA_PIXELS = 320 * 240;
    /**
     * Together with mDisplayPixels, this caches the window pixel count that getDisplayPixels
     * computes on its first call.
     */
    private static boolean mIsDisplayPixelsInited = false;
    private static int mDisplayPixels = -1;
    /**
     * Cached result of isOverHD; mIsOverHDInitialized keeps it from being recomputed, even after
     * the configuration changes.
     */
    private static boolean mIsOverHD = false;
    private static boolean mIsOverHDInitialized = false;
    /**
     * Filled by setSecretBox; stays null until that call succeeds.
     */
    public static String SECRETBOX_PATH = null;
    /**
     * Free-space floors in bytes: checkLowStorage uses both, hasSaveAbleStorage uses the 10 MB
     * one.
     */
    private static final int IMAGE_CACHE_MIN_BYTES = 10 * 1024 * 1024; // 10MB
    private static final int CAMERA_IMAGE_CACHE_MIN_BYTES = 1 * 1024 * 1024; // 1MB
    /**
     * Earth radius used by both distance methods, so their results are in meters.
     */
    private static final double EARTH_RADIUS_METERS = 6367000.0;
    /**
     * One degree in radians; fastDistanceMeters switches to the exact formula past this
     * separation.
     */
    private static final double RAD_PER_DEG = Math.PI / 180.0;
    private static final String KEY_FACETAG_SWITCH = "facetag-switch";
    private static final String KEY_FACETAG_DIALOG = "facetag-dialog";
    /**
     * Subtracted from the multi-window height in getScreenSize to leave room for the window bar.
     */
    private static final int TABLET_MULTIWINDOWBAR_HEIGHT = 40;
    /**
     * When true, isFaceTagAvailable returns true without reading preferences; setFaceTagStatus and
     * setBuddyShare both write it.
     */
    private static boolean mIsBuddyShare = false;
    private static boolean mIsSecretModeOn = false;
    private static boolean mIsMultiWindow = false;
    public static final int mWhiteThemeListClickedColor = Color.rgb(173, 205, 222);
    public static final int mBlackThemeListClickedColor = Color.rgb(15, 81, 115);
    /**
     * True only when the build type is exactly "user".
     */
    public final static boolean isProductShipMode = "user".equals(android.os.Build.TYPE);

    /**
     * Must run before dpToPixel and meterToPixel are used, since they multiply by the stored
     * density.
     */
    public static void initialize(Context context) {
        if (sPixelDensity < 0f) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            sPixelDensity = metrics.density;
        }
    }

    /**
     * Despite its name, this returns nothing; it stores the mount state in mIsSecretModeOn, and
     * any failure (a missing class or method, or any exception) stores false.
     */
    public static void isSecretDirMounted(Context context){
    	try {
    		mIsSecretModeOn = SecretModeManager.isSecretDirMounted(context);
    	} catch(NoClassDefFoundError e) {
    		e.printStackTrace();
    		mIsSecretModeOn = false;
    	} catch(NoSuchMethodError e) {
    		e.printStackTrace();
    		mIsSecretModeOn = false;
    	} catch(Exception e) {
			e.printStackTrace();
			mIsSecretModeOn = false;
		}
    }

    public static void setSecretModeOn(boolean on) {
    	mIsSecretModeOn = on;
    }

    public static boolean isSecretModeOn() {
    	return mIsSecretModeOn;
    }

    /**
     * Only NoClassDefFoundError is caught, and in that case SECRETBOX_PATH keeps its previous
     * value.
     */
    public static void setSecretBox(Context context){
    	try {
    		SECRETBOX_PATH = SecretModeManager.getSecretDir(context);
    	} catch(NoClassDefFoundError e) {
    		e.printStackTrace();
    	}
    }

    /**
     * The context must be an Activity because it is cast. Making a stub visible inflates it and
     * removes the stub from the hierarchy, so later calls with the same id find null and do
     * nothing.
     */
    public static void InflateViewStub(Context context, int resID) {
        if(com.sec.samsung.collage.features.GalleryFeature.isEnabled(FeatureNames.UseViewStub)){
            if(context != null){
                ViewStub viewStub = (ViewStub)((Activity)context).findViewById(resID);
                if(viewStub != null){
                    viewStub.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Scales by the density cached by initialize; for example, at density 2.0, 5 dp becomes 10 px.
     */
    public static float dpToPixel(float dp) {
        return sPixelDensity * dp;
    }

    /**
     * Rounds to the nearest pixel; for example, at density 1.5, 3 dp gives 4.5, which rounds to 5.
     */
    public static int dpToPixel(int dp) {
        return Math.round(dpToPixel((float) dp));
    }

    /**
     * Converts meters to inches, then to dp at DENSITY_DEFAULT (160 per inch), then scales to
     * pixels. For example, 0.01 m gives 0.3937 in, or 62.99 dp; at density 2.0 that is 125.98,
     * which rounds to 126 px.
     */
    public static int meterToPixel(float meter) {
        // 1 meter = 39.37 inches
        return Math.round(dpToPixel(39.37f * meter * DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the duration metadata as the retriever's string, in milliseconds, or null when uri
     * is null or the source can't be read. The retriever is released in every path.
     */
    public static String getVideoDuration(String uri) {
        if (uri == null)
            return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = null;
        try {
            retriever.setDataSource(uri);
            duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * True when any of the three independent checks reports an active connection.
     */
    public static boolean isConnetedSideSync(Context context) {
        return (isKMSRunning(context) || isPSSRunning(context) || isPSSRunningTablets(context));   
    }
    public static final String SIDESYNC_KMS_SINK_SERVICE_CLASS = "com.sec.android.sidesync.kms.sink.service.SideSyncServerService";
    public static final String SIDESYNC_KMS_SOURCE_SERVICE_CLASS = "com.sec.android.sidesync.kms.source.service.SideSyncService";
    /**
     * Walks every running service and returns true as soon as one has either of the two class
     * names above.
     */
    public static boolean isKMSRunning(Context context) {
        boolean isKMSRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            String mServiceName = service.service.getClassName();
            if(SIDESYNC_KMS_SINK_SERVICE_CLASS.equals(mServiceName) || SIDESYNC_KMS_SOURCE_SERVICE_CLASS.equals(mServiceName)){
                isKMSRunning = true;
                break;
            } else {
                continue;
            }
        }
        return isKMSRunning;
    }
    
    /**
     * A missing setting reads as 0; only the values 1 and 3 count as connected.
     */
    public static boolean isPSSRunning(Context context) {
        int srcConnect = Settings.System.getInt(context.getContentResolver(), "sidesync_source_connect", 0);
        return (srcConnect == 1) || (srcConnect == 3);    
    }

    /**
     * Only the value 1 of the sink setting counts; a missing setting reads as 0.
     */
    public static boolean isPSSRunningTablets(Context context) {
        int sinkConnect = Settings.System.getInt(context.getContentResolver(), "sidesync_sink_connect", 0);
        return (sinkConnect == 1);
    }

    /**
     * True only when the photo-signature feature is on and the item is a LocalImage in the
     * signature bucket; other MediaItem types always give false.
     */
    public static boolean isSignatureFile(MediaItem item){
        if(GalleryFeature.mUsePhotoSignature && item instanceof LocalImage) {
            return ((LocalImage)item).getBucketId() == MediaSetUtils.PHOTO_SIGNATURE_BUCKET_ID ? true : false;
        } else
            return false;
    }

    /**
     * Writes each char as two bytes, low byte first, so "A" (0x0041) becomes {0x41, 0x00}. The
     * array is exactly twice the char count, and a null value throws.
     */
    public static byte[] getBytes(String value) {
        byte[] result = new byte[value.length() * 2];
        int index = 0;
        for(char ch : value.toCharArray()) {
            result[index++] = (byte) (ch & 0xff);
            result[index++] = (byte) (ch >> 8);
        }

        return result;
    }
    
    /**
     * Same char encoding, followed by length as 8 bytes with the least significant byte first. For
     * example, 258 appends 02 01 00 00 00 00 00 00; the arithmetic shift sign-extends negative
     * lengths to 0xFF bytes.
     */
    public static byte[] getBytesLong(String value, long length) {
    	byte[] result = new byte[value.length() * 2 + 8];
        int index = 0;
        for(char ch : value.toCharArray()) {
            result[index++] = (byte) (ch & 0xff);
            result[index++] = (byte) (ch >> 8);
        }

        for (int i=0; i<8; i++) {
	        result[index++] = (byte) (0xff & length);
	        length = length >> 8;
        }

        return result;
    }

    /**
     * Compares the cached pixel count, which includes both dimensions, against 800*480 = 384000.
     */
    public static boolean isUnderWvga(Context context){
        int displayPixels = getDisplayPixels(context);
        return displayPixels < WVGA_PIXELS ? true : false;
    }

    /**
     * Call from the render thread itself, since it records whichever thread calls it.
     */
    public static void setRenderThread() {
        sCurrentThread = Thread.currentThread();
    }

    /**
     * Logs a stack trace instead of throwing, so a misuse is reported without stopping the caller.
     */
    public static void assertNotInRenderThread() {
        if (!sWarned) {
            if (Thread.currentThread() == sCurrentThread) {
                sWarned = true;
                Log.w(TAG, new Throwable("Should not do this in render thread"));
            }
        }
    }

    /**
     * Inputs are in radians. Points more than one degree apart in latitude or longitude go to the
     * exact formula. Closer points use a flat approximation in which the longitude difference is
     * shrunk by the cosine of the mean latitude. For example, at latitude 0 a longitude difference
     * of 0.001 rad gives 6367 m.
     */
    public static double fastDistanceMeters(double latRad1, double lngRad1,
            double latRad2, double lngRad2) {
        if ((Math.abs(latRad1 - latRad2) > RAD_PER_DEG)
                || Math.abs(lngRad1 - lngRad2) > RAD_PER_DEG)
            return accurateDistanceMeters(latRad1, lngRad1, latRad2, lngRad2);

        double deltaLat = (latRad1 - latRad2);
        double deltaLng = lngRad1 - lngRad2;
        double middle = Math.cos((latRad1 + latRad2) / 2.0d);
        double hypotenuseSquare = (middle * middle * deltaLng * deltaLng)
                + (deltaLat * deltaLat);
        double hypotenuse = Math.sqrt(hypotenuseSquare);

        return EARTH_RADIUS_METERS * hypotenuse;
    }

    /**
     * Haversine great-circle distance in radians-based meters. Clamping 1 - x at 0 keeps sqrt from
     * returning NaN when rounding pushes x slightly above 1 for antipodal points.
     */
    public static double accurateDistanceMeters(double lat1, double lng1,
            double lat2, double lng2) {
        double dlat = Math.sin(0.5d * (lat2 - lat1));
        double dlng = Math.sin(0.5d * (lng2 - lng1));
        double x = dlat * dlat + dlng * dlng * Math.cos(lat1) * Math.cos(lat2);
        return (2d * Math.atan2(Math.sqrt(x), Math.sqrt(Math.max(0d, 1d - x))))
                * EARTH_RADIUS_METERS;
    }

    /**
     * Uses 1609 meters per mile, so 3218 m gives 2.0.
     */
    public static final double toMile(double meter) {
        return meter / 1609d;
    }

    /**
     * The product of width and height is orientation-independent, so 360x480 and 480x360 both
     * match.
     */
    public static boolean isLessEqualLwhvga(Context context){
        int displayPixels = getDisplayPixels(context);
        return (displayPixels <= LWHVGA_PIXELS) ? true : false;
    }

    /**
     * An exact product match: any layout totalling 76800 pixels counts, not only 320x240.
     */
    public static boolean isQvga(Context context){
        int displayPixels = getDisplayPixels(context);
        return (displayPixels == QVGA_PIXELS) ? true : false;
    }

    /**
     * An exact match on 384000 pixels, for example 480x800 in either orientation.
     */
    public static boolean isWvga(Context context){
        int displayPixels = getDisplayPixels(context);
        return (displayPixels == WVGA_PIXELS) ? true : false;
    }

    /**
     * An exact match on 614400 pixels, for example 600x1024.
     */
    public static boolean isWsvga(Context context){
        int displayPixels = getDisplayPixels(context);
        return (displayPixels == WSVGA_PIXELS) ? true : false;
    }

    /**
     * Unlike getDisplayPixels, this uses the real display size, including system decorations. For
     * example, 1080x1920 gives 2,073,600, which is at least 921,600, so the result is true. The
     * answer is computed once and reused.
     */
    public static boolean isOverHD(Context context){
        int LCDHeight = 0;
        int LCDWidth = 0;
        if(mIsOverHDInitialized == false){
            mIsOverHDInitialized = true;
            Rect LCDSize = getLcdRect(context);
            LCDHeight = LCDSize.height();
            LCDWidth = LCDSize.width();
            if((LCDHeight * LCDWidth) >= HD_PIXELS) {
                mIsOverHD = true;
            }
            else{
                mIsOverHD = false;
            }
        }
        return mIsOverHD;
    }

    /**
     * Counts the app display area from getMetrics, which can be smaller than the real panel. A
     * result of 0 is not treated as cached, so it is recomputed on each call until it is positive.
     */
    public static int getDisplayPixels(Context context){
        if((mIsDisplayPixelsInited) && (mDisplayPixels > 0)){
            return mDisplayPixels;
        }
        else {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            mDisplayPixels = (metrics.widthPixels * metrics.heightPixels);
            mIsDisplayPixelsInited = true;
        }
        return mDisplayPixels;
    }

    /**
     * Caches the answer in preferences keyed to the packages version, so the PackageManager query
     * only reruns after PackagesMonitor reports a new version. With no stored answer, the result
     * defaults to true.
     */
    public static boolean isCameraAvailable(Context context) {
        int version = PackagesMonitor.getPackagesVersion(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getInt(KEY_CAMERA_UPDATE, 0) != version) {
            PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
            preferences.edit().putInt(KEY_CAMERA_UPDATE, version)
                    .putBoolean(KEY_HAS_CAMERA, !infos.isEmpty()).commit();
        }
        return preferences.getBoolean(KEY_HAS_CAMERA, true);
    }

    /**
     * (0, 0) is treated as "no location"; any other pair, including out-of-range values, passes.
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        return (latitude != 0 || longitude != 0);
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale.
     */
    public static String formatLatitudeLongitude(String format, double latitude,
            double longitude) {
        return String.format(Locale.ENGLISH, format, latitude, longitude);
    }

    /**
     * The matrix needs at least 16 floats. In column-major order, entries 8 and 9 are the third
     * column's x and y, and entry 11 puts 1 in the w row of the z column, so w becomes z for the
     * perspective divide.
     */
    public static void setViewPointMatrix(float matrix[], float distanceX,
            float distanceY, float distanceZ) {
        // The matrix is stored in a single array in column-major order.
        Arrays.fill(matrix, 0, 16, 0);
        matrix[0] = matrix[5] = matrix[15] = -distanceZ;
        matrix[8] = distanceX;
        matrix[9] = distanceY;
        matrix[10] = matrix[11] = 1;
    }

    public static int getBucketId(String path) {
        // Lower-cases before hashing, so "/DCIM/Camera" and "/dcim/camera" get the same id; a null
        // path gives -1.
        return path == null ? -1 : path.toLowerCase().hashCode();
    }

    /**
     * duration is in seconds. For example, 3725 gives h=1, m=2, s=5 and uses the h:m:s format; 125
     * gives h=0, so only m=2, s=5 use the m:s format.
     */
    public static String formatDuration(final Context context, int duration) {
        int h = duration / 3600;
        int m = (duration - h * 3600) / 60;
        int s = duration - (h * 3600 + m * 60);
        String durationValue;
        if (h == 0) {
            durationValue = String.format(context.getString(R.string.details_ms), m, s);
        } else {
            durationValue = String.format(context.getString(R.string.details_hms), h, m, s);
        }
        return durationValue;
    }

    /**
     * Delegates to the per-activity SpinnerVisibilitySetter instance, so the state is tracked per
     * activity.
     */
    public static void setSpinnerVisibility(
            final Activity activity, final boolean visibility) {
        SpinnerVisibilitySetter.getInstance(activity).setSpinnerVisibility(visibility);
    }

    /**
     * Also delegates to the same per-activity setter, which hides the spinner and releases it.
     */
    public static void hideAndReleaseSpinner(final Activity activity) {
        SpinnerVisibilitySetter.getInstance(activity).hideAndRelease();
    }

    public static int determineTypeBits(Context context, Intent intent) {
        // Get the MIME type from the data URI if we have, otherwise, from the
        // type URI.
        String type = intent.resolveType(context);

        int typeBits = 0;
        if (intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false)) {
            if (MIME_TYPE_ALL.equals(type)) {
                typeBits = 7;
            } else if (MIME_TYPE_IMAGE.equals(type)) {
                typeBits = 5;
            } else if (MIME_TYPE_VIDEO.equals(type)) {
                typeBits = 6;
            }
        } else {
            if (MIME_TYPE_ALL.equals(type)) {
                typeBits = 3;
            } else if (MIME_TYPE_IMAGE.equals(type)) {
                typeBits = 1;
            } else if (MIME_TYPE_VIDEO.equals(type)) {
                typeBits = 2;
            }
        }

        // Any other or null type falls back to 3 (images and videos), even under local-only, so
        // the 4 bit is dropped in that case.
        if (typeBits == 0) {
            typeBits = 3;
        }

        return typeBits;
    }

    /**
     * Needs strictly more free bytes than size. An unmounted card or a StatFs failure returns
     * false. The long cast happens before the multiply, so large card sizes don't overflow int.
     */
    public static boolean hasSpaceForSize(long size) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }

        String path = Environment.getExternalStorageDirectory().getPath();
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBlocks() * (long) stat.getBlockSize() > size;
        } catch (Exception e) {
            Log.i(TAG, "Fail to access external storage", e);
        }
        return false;
    }

    /**
     * Throws AssertionError when called on the context's main looper thread, and returns quietly
     * on any other thread.
     */
    public static void assertInMainThread(Context context) {
        if (Thread.currentThread() == context.getMainLooper().getThread()) {
            throw new AssertionError();
        }
    }

    /**
     * Notified by ScannerClient each time the media scanner finishes one file.
     */
    public static interface ScanListener {
        public void onScanFinished();
    }

    /**
     * Wraps one MediaScannerConnection. Paths that arrive while it is disconnected are queued and
     * flushed once it connects. mLock guards the queue and the connected flag on the calling side.
     */
    private static final class ScannerClient implements
            MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * Paths waiting for a connection; cleared after each flush in onMediaScannerConnected.
         */
        ArrayList<String> mPaths = new ArrayList<String>();
        MediaScannerConnection mScannerConnection;
        Object mLock = new Object();
        boolean mConnected;
        private ScanListener mListener;

        /**
         * Connects at once, but mConnected stays false until the connected callback, so early
         * scanPath calls are queued.
         */
        public ScannerClient(Context context) {
            mScannerConnection = new MediaScannerConnection(context, this);
            mScannerConnection.connect();
        }

        /**
         * Scans directly when connected; otherwise it queues the path and asks for a connection,
         * and the path is scanned in onMediaScannerConnected.
         */
        public void scanPath(String path) {
            synchronized (mLock) {
                if (mConnected) {
                    mScannerConnection.scanFile(path, null);
                } else {
                    mPaths.add(path);
                    mScannerConnection.connect();
                }
            }
        }

        @Override
        public void onMediaScannerConnected() {
            synchronized (mLock) {
                mConnected = true;
                if (!mPaths.isEmpty()) {
                    for (String path : mPaths) {
                        mScannerConnection.scanFile(path, null);
                    }
                    mPaths.clear();
                }
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mScannerConnection.disconnect();
            mConnected = false;
            mListener.onScanFinished();
        }

        public void setListener(ScanListener listener) {
            mListener = listener;
        }
    }

    /**
     * Uses the image's own width and height; non-LocalImage items and zero sizes give false.
     * Integer division makes the ratio whole: 4000x1200 gives 3 (true), but 3500x1200 gives 2
     * (false).
     */
    public static boolean isPanorama(MediaItem item) {
        if (item == null)
            return false;
        int w = 0, h = 0;
        if(item instanceof LocalImage){
            w = ((LocalImage) item).getArcWidth();
            h = ((LocalImage) item).getArcHeight();
        }
        if (w == 0 || h == 0)
            return false;
        int d = w > h ? w / h : h / w;
        return d >= 3;
    }

    /**
     * Returns the DCIM name for camera files; otherwise it returns the name of the file's parent
     * folder. For example, "/storage/x/Pictures/Trip/a.jpg" gives "Trip", and "/a.jpg" gives "". A
     * null item or path, or a path without slashes, gives "".
     */
    public static String getAlbumPathFromMediaItemPath(MediaItem item) {
        if (item != null) {
            String filePath = item.getFilePath();
            if (filePath != null) {
                if (filePath.contains(LocalAlbumSet.CAMERA_PATH)) {
                    return getDCIMName();
                } else {
                    int idxOfslash = filePath.lastIndexOf(SPLITTER);
                    if (idxOfslash > -1) {
                        filePath = filePath.substring(0, idxOfslash);
                        idxOfslash = filePath.lastIndexOf(SPLITTER);
                        if (idxOfslash > -1) {
                            filePath = filePath.substring(idxOfslash + 1);
                        }
                        return filePath;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Opaque and file: URIs return their path directly; other URIs are queried, and the DATA
     * column of the first row is returned. The result is null when there is no row or no such
     * column.
     */
    public static String getFilePathFrom(Context context, Uri uri) {
        if (!uri.isHierarchical() || "file".equals(uri.getScheme()))
            return uri.getPath();
        String value = null;
        ContentResolver res = context.getContentResolver();
        Cursor cursor = null;
        try {
             cursor = res.query(uri, null, null, null, null);
             if ((cursor != null) && (cursor.moveToFirst())) {
                int columnIdx = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (columnIdx != -1) {
                     value = cursor.getString(columnIdx);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return value;
    }

    /**
     * Resolves the URI to a file path first; an unresolved path yields 0 from the overload below.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        return getExifOrientation(getFilePathFrom(context, uri));
    }

    /**
     * Maps the three rotation tags to 90, 180 and 270. Normal, mirrored, missing or unreadable
     * orientation, and a null path, all give 0.
     */
    public static int getExifOrientation(String filepath) {

        ExifInterface exif = null;
        int degree = 0;

        if (filepath != null) {
            try {
                exif = new ExifInterface(filepath);
            } catch (IOException ex) {
                Log.e(TAG, "cannot read exif", ex);
            }
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (orientation != -1) {
                    switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    }
                }
            }
        }
        return degree;
    }

    /**
     * Writes a JPEG at quality 70 into SavePath/FileName and creates missing folders first. If the
     * file already exists, createNewFile only logs, and the stream then overwrites it. The result
     * is true once the stream closes without an exception.
     */
    public static boolean saveBitmapFile(String SavePath, String FileName, Bitmap bitmap) {

        int JPEG_QUALITY = 70;

        if (SavePath == null || FileName == null || bitmap == null) {
            return false;
        }
        boolean saveFile = false;

        File file = new File(SavePath);
        if (file.exists() == false) {
            file.mkdirs();
        }

        String strfile = SavePath + "/" + FileName;
        File tmpFile = new File(strfile);
        try {
            if (!tmpFile.createNewFile())
                Log.secE(TAG, "failed to create file : ");

            OutputStream out = new FileOutputStream(tmpFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.close();

            saveFile = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return saveFile;
    }

    public static Boolean isExist(ContentResolver cr, Uri contenturi) {
        if(contenturi == null) {
            return false;
        }
        if (contenturi.toString().startsWith("file:///")) {
            return new File(contenturi.getPath()).exists();
        }

       else if (contenturi.toString().startsWith("content://media")) {
           Cursor c = null;
           try {
               String[] projection = new String[] {MediaStore.Images.ImageColumns.DATA };
               c = ContentResolverDelegate.query(cr, contenturi, projection, null, null, null);
               if (c != null && c.moveToFirst()) {
                   return true;
               }
           } catch (SQLiteFullException e) {
               e.printStackTrace();
           } catch (SQLiteException e) {
               e.printStackTrace();
           } finally {
               Utils.closeSilently(c);
            }
           return false;
       }

        return true;
    }

    /**
     * Case-insensitive; accepts both "image/jpeg" and "image/jpg", and null gives false.
     */
    public static boolean isJpeg(String mimeType) {
        if (mimeType != null) {
        	String s = mimeType.toLowerCase();
			return s.equals("image/jpeg") || s.equals("image/jpg");
        }
        return false;
    }

    /**
     * The answer depends only on whether a launcher activity from the fixed package name is
     * installed.
     */
    public static boolean isNearbyAvailable(Activity activity, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        boolean result = false;
        List<ResolveInfo> infos = activity.getPackageManager()
                .queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.equals("com.sec.android.app.dlna")) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isPhone(Context context) {
        return true;
    }

    public static boolean isFullScreen(Context context) {
        return true;
    }


    /**
     * With checkMms set and MMS disabled, returns false without querying; otherwise it asks
     * whether any activity handles an smsto: SENDTO intent.
     */
    public static boolean isSmsIntentRegistered(Context context, boolean checkMms) {
        if (checkMms && !GalleryFeature.mMmsEnabled) {
            return false;
        }
        return isIntentRegistered(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null)));
    }

    public static boolean isSmsIntentRegistered(Context context) {
        return isSmsIntentRegistered(context, true);
    }

    /**
     * MATCH_DEFAULT_ONLY limits the result to activities that declare CATEGORY_DEFAULT, which are
     * the ones an implicit startActivity could reach.
     */
    public static boolean isIntentRegistered(Context context, Intent intent) {
        final List<ResolveInfo> receiverList = context.getPackageManager()
                .queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return !receiverList.isEmpty();
    }

    /**
     * Builds the date in the user's date format, then a space, then the time in 12- or 24-hour
     * style following the system setting.
     */
    public static String getDateFormatByFormatSetting(Context context, long startTime) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        StringBuffer dateString = new StringBuffer();
        dateString.append(dateFormat.format(startTime));
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateString.append(' ').append(
                    DateUtils.formatDateTime(context, startTime,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_AMPM));
        } else {
            dateString.append(' ').append(
                    DateUtils.formatDateTime(context, startTime,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM));
        }
        return dateString.toString();
    }

    /**
     * Captured once at class load; the storage checks below use this path rather than re-reading
     * it.
     */
    private static String mStorageDirectory = Environment.getExternalStorageDirectory().toString();

    /**
     * Casts to long before multiplying, so block counts times block size don't overflow int;
     * StatFs failures propagate to the caller.
     */
    public static long getExternalStorageFreeSize() {
        StatFs sf = new StatFs(mStorageDirectory);
        return ((long) sf.getAvailableBlocks() * sf.getBlockSize());
    }

    /**
     * Returns true when space is sufficient. With the data-cache feature, it needs at least 1 MB
     * in that cache dir. Otherwise it needs at least 10 MB, plus room for the image cache to grow
     * to its maximum. For example, a 50 MB cap with 20 MB used needs 30 MB free, so 25 MB gives
     * false. Runtime failures give false.
     */
    public static boolean checkLowStorage(GalleryApp app, Context context) {
        boolean ret = false;
        if (GalleryFeature.mUseTDataCache) {
            try {
                StatFs sf = new StatFs(getExternalCacheDir(context).toString());
                long availableBytes = (long) sf.getAvailableBlocks()
                        * sf.getBlockSize();

                if (availableBytes < CAMERA_IMAGE_CACHE_MIN_BYTES) {
                    Log.e(TAG, "checkLowStorage " + (availableBytes / 1024) + "k");
                } else {
                    ret = true;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            try {
                long availableBytes = getExternalStorageFreeSize();

                if (availableBytes >= IMAGE_CACHE_MIN_BYTES) {
                    ImageCacheService imageCacheService = app.getImageCacheService();
                    if (availableBytes < (imageCacheService.getImageCacheMaxBytes() - imageCacheService.getCurrentCacheSize())) {
                        Log.e(TAG, "context = " + context.toString() + " / checkLowStorage "
                                + (availableBytes / 1024) + "k");
                    } else {
                        ret = true;
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, " checkLowStorageforMedia() for " + mStorageDirectory + " : "
                        + e.toString());
            }
        }
        return ret;
    }

    /**
     * Same 10 MB floor on the external storage directory. Below it, a low-storage toast is shown
     * through the app context and false is returned.
     */
    public static boolean hasSaveAbleStorage(GalleryApp app, Context context) {
        boolean ret = false;
        try {
            StatFs sf = new StatFs(mStorageDirectory);
            long availableBytes = (long) sf.getAvailableBlocks() * sf.getBlockSize();

            if (availableBytes < IMAGE_CACHE_MIN_BYTES) {
                Log.e(TAG, "context = " + context.toString() + " / checkLowStorage "
                        + (availableBytes / 1024) + "k");
                final GalleryApp application = app;
                Toast.makeText(application.getAndroidContext(), application.getAndroidContext().getString(R.string.notice_low_storage), Toast.LENGTH_LONG).show();
            } else {
                ret = true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, " checkLowStorageforMedia() for " + mStorageDirectory + " : "
                    + e.toString());
        }
        return ret;
    }

    /**
     * Only waits for a running decode and never stops it. It polls every 100 ms up to 10 times, so
     * about one second at most. An interrupted sleep isn't counted, so the loop keeps waiting.
     */
    public static void stopXIVDecoder(XIV xiv) {
        if (GalleryFeature.mUseXiv) {
            XIVBitmapRegionDecoder decoder = xiv.getTileManager().getCurrentRegionDecoder();
            if (decoder != null) {
                int count = 0;
                while (decoder.isDoingDecoding()) {
                    if(count == 10) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                        ++count;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Hands the path to the shared scanner client; enableScanner must have run first.
     */
    public static void addNewFileToDB(Activity activity,
            String filePath) {
        mScannerClient.scanPath(filePath);
    }

    /**
     * Replaces any earlier client, so a listener set before this call is lost.
     */
    public static void enableScanner(Activity activity) {
        mScannerClient = new ScannerClient(activity);
    }

    public static void setScanListener(ScanListener listener) {
        // Must come after enableScanner, and before a scan completes.
        mScannerClient.setListener(listener);
    }

    /**
     * Splits at the first slash only; "a/b/c" gives ["a", "b/c"], and a string with no slash gives
     * a one-element array.
     */
    public static String[] split(String parent) {
        return parent.split(SPLITTER, 2);
    }

    /**
     * Returns the text after the first slash, or the whole string if there is none. For example,
     * "/x" gives "x", "abc/" gives "", and null gives null.
     */
    public static String splitDisplayName(String parent) {
        String dsn = null;
        if (parent != null) {
            if (parent.contains(SPLITTER)) {
                dsn = parent.split(SPLITTER, 2)[1];
            } else {
                dsn = parent;
            }
        }
        return dsn;
    }

    public static void toastMsg(Context c, String t, int length) {
        Toast.makeText(c, t, length).show();
    }


    /**
     * Silently skips a null context or a non-positive resource id.
     */
    public static void toastMsg(Context c, int id, int length) {
        if (c != null && id > 0) {
            toastMsg(c, c.getResources().getString(id), length);
        }
    }

    /**
     * Defaults to false when the dialog flag was never stored.
     */
    public static boolean isFaceTagDialogAvailable(Context context) {
		SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_FACETAG_DIALOG, false);
	}

	/**
	 * commit writes synchronously, so a read right after this sees the new value.
	 */
	public static void setFaceTagDialogStatus(Context context, boolean isOn) {
		SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(KEY_FACETAG_DIALOG, isOn).commit();
	}

    /**
     * The buddy-share flag overrides the stored switch; otherwise the feature default applies
     * until a value is saved.
     */
    public static boolean isFaceTagAvailable(Context context) {
    	if (mIsBuddyShare) {
    		return true;
    	}
		SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        return preferences.getBoolean(KEY_FACETAG_SWITCH, GalleryFeature.mFaceTagDefaultValue);
	}

	/**
	 * Writes both the in-memory flag and the preference, so turning it off also clears the
	 * override in isFaceTagAvailable.
	 */
	public static void setFaceTagStatus(Context context, boolean isOn) {
		mIsBuddyShare = isOn;
		SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(KEY_FACETAG_SWITCH, isOn).commit();
	}

    public static String getString(Context context, int resID) {
        return context.getString(resID);
    }
    /**
     * Starts from the default display size. With multi-window enabled, a window smaller in either
     * dimension replaces it, and the window bar height is subtracted. The context must be an
     * Activity in that case.
     */
    public static Point getScreenSize(Context context) {
        Point outSize = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(outSize);
        if (GalleryFeature.mUseMultiWindow) {
            MultiWindow mw = MultiWindow.createInstance((Activity)context);
            Rect size = mw.getRect();
            if ((size != null) && (size.width() < outSize.x || size.height() < outSize.y)) {
                outSize.x = size.width();
                outSize.y = size.height() - TABLET_MULTIWINDOWBAR_HEIGHT;
            }
        }
        return outSize;
    }

    /**
     * Uses the same smaller-than-display test as getScreenSize and stores the result for
     * isMultiWindow. Any failing condition stores false.
     */
    public static void setMultiWindow(Context context) {
        Point outSize = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(outSize);
        if(GalleryFeature.mUseMultiWindow){
            MultiWindow mw = MultiWindow.createInstance((Activity)context);
            Rect size = mw.getRect();
            if ((size != null) && (size.width() < outSize.x || size.height() < outSize.y)){
            	mIsMultiWindow = true;
            	return;
            }
        }
        mIsMultiWindow = false;
    }

    public static boolean isMultiWindow() {
        return mIsMultiWindow;
    }

	/**
	 * Available only while the filter state is not clustered; the context is not read.
	 */
	public static boolean isViewByAvailable(Context context) {
		return !FilterUtils.isClustered();
	}

	/**
	 * True only for items whose content URI starts with the MMS scheme prefix; a null URI gives
	 * false.
	 */
	public static boolean isMmsItem(MediaItem mediaItem) {
		boolean result = false;
		Uri uri = mediaItem.getContentUri();
		if (uri != null) {
			String uriString = uri.toString();
			if (uriString != null && uriString.startsWith("content://mms/")) {
				result = true;
			}
		}
		return result;
	}

    public static boolean isWifiConnected(Context context) {
        return true;
    }

    public static boolean isWifiP2pConnected(Context context) {
        return true;
    }

    public static boolean isNetworkConnected(Context context) {
        return true;
    }

	/**
	 * Matches MMS part URIs only; a null uri throws.
	 */
	public static boolean isMmsUri(String uri) {
		return uri.startsWith("content://mms/part/");
	}

	/**
	 * Reads from getMetrics, the app display area, which is not cached, unlike getDisplayPixels.
	 */
	public static int getDisplayWidth(Context context) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
	    return metrics.widthPixels;
	}

	public static int getDisplayHeight(Context context) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
	    return metrics.heightPixels;
	}

	/**
	 * Uses real metrics, which include system decorations, then swaps the sides to match the
	 * current orientation. For example, a raw 1080x1920 in landscape becomes 1920x1080. If reading
	 * the metrics fails, the rect is 0x0.
	 */
	public static Rect getLcdRect(Context context) {
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display d = wm.getDefaultDisplay();
	    Rect rect = new Rect();
	    int width = 0;
        int height = 0;

	    try {
            DisplayMetrics dm = new DisplayMetrics();
            d.getRealMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int o = context.getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_PORTRAIT && width > height) {
            int tmp = width;
            width = height;
            height = tmp;
        } else if (o == Configuration.ORIENTATION_LANDSCAPE && width < height) {
            int tmp = width;
            width = height;
            height = tmp;
        }


	    rect.set(0, 0, width, height);
	    return rect;
	}


	/**
	 * Infers whether the device's natural orientation is landscape. At 0 or 180 degrees, a wide
	 * display means landscape; at 90 or 270, a tall display means the natural orientation was
	 * wide. For example, a 1280x800 display at ROTATION_0 gives true.
	 */
	public static boolean isLandScapeModel(Context context) {
	    boolean result = false;
	    WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();

        switch (rotation) {

        case Surface.ROTATION_0:  // natural
        case Surface.ROTATION_180:
            if (getDisplayWidth(context) < getDisplayHeight(context)) {
            	result = false;
            } else {
            	result = true;
            }
            break;

        case Surface.ROTATION_90:  // 90 degree rotation
        case Surface.ROTATION_270:  // 270 degree rotation
            if (getDisplayWidth(context) < getDisplayHeight(context)) {
            	result = true;
            } else {
            	result = false;
            }
            break;
        }
        return result;
    }

	/**
	 * True only in portrait, and when the window holds at most 384000 pixels, for example 480x800.
	 */
	public static boolean needToHideTitle(Context context) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
	    return (metrics.widthPixels < metrics.heightPixels )
	            && ((metrics.widthPixels * metrics.heightPixels) <= WVGA_PIXELS)  ? true : false;
	}


	public static void playSoundKeyClick(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}


    /**
     * Reads one byte at a time until end of stream; the caller still owns the stream and must
     * close it.
     */
    public static byte[] convertInputStreamToByteArray(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int result = bis.read(); result != -1; result = bis.read()) {
            buf.write((byte) result);
        }
        return buf.toByteArray();
    }

    /**
     * The data scheme is needed because media broadcasts carry a file: URI, and a filter without a
     * scheme would not match intents that have data.
     */
    public static IntentFilter getSDCardRemovedIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");

        return filter;
    }

    /**
     * Matches the end of the whole lower-cased URI, so a query string after the file name prevents
     * a match; "…/a.JPG" gives "image/jpeg". Unknown endings give null.
     */
    public static String parseMimetypeFromHttpUri(Uri uri) {
        String uriLowerCase = uri.toString().toLowerCase();
        if (uriLowerCase.endsWith("jpg") || uriLowerCase.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (uriLowerCase.endsWith("png")) {
            return "image/png";
        } else if (uriLowerCase.endsWith("gif")) {
            return "image/gif";
        } else {
            return null;
        }
    }


    /**
     * Loads the activity's icon from the owning app's resources at the launcher's large-icon
     * density, for sharper icons. It returns null if the package or resource is missing.
     */
    public static Drawable getResizedIcon(Context context, ResolveInfo resolveInfo) {
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int iconDpi = am.getLauncherLargeIconDensity();

        Drawable icon = null;
        try {
            int iconId = resolveInfo.getIconResource();
            ComponentInfo componentInfo = resolveInfo.activityInfo;

            Resources resources = pm.getResourcesForApplication(componentInfo.applicationInfo);
            icon = resources.getDrawableForDensity(iconId, iconDpi);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Reads a static int field by reflection; field.get(null) only works for static fields. A
     * missing or inaccessible field gives -1.
     */
    public static int getDeclaredIntField(Class<?> class_, String fieldName) {
        int resultField = -1;
        try {
            Field field = class_.getDeclaredField(fieldName);
            resultField = (Integer) field.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return resultField;
    }

    /**
     * With the data-cache feature, it always returns the fixed "/tdata" directory; otherwise it
     * returns the app's external cache dir, which the platform may return as null.
     */
    public static File getExternalCacheDir(Context context) {
        if (GalleryFeature.mUseTDataCache) {
            return new File("/tdata");
        } else {
            return context.getExternalCacheDir();
        }
    }

    /**
     * Scans up to 100 running services for one whose component string contains the service name;
     * any exception gives false.
     */
    public static boolean isMiniModeServiceRunning(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(100);

            for(int i = 0; i < rs.size(); i++) {
                ActivityManager.RunningServiceInfo rsi = rs.get(i);
                if (rsi.service.toString().contains("MiniVideoPlayerService")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sends the camera pause broadcast only when the feature check passes.
     */
    public static void closeCameraLens(Context context) {
        if(GalleryFeature.isSCAMEnabled()) {
            context.sendBroadcast(new Intent("com.sec.android.app.camera.HOME_PAUSE"));
        }
    }

    /**
     * When account settings are off, downloads are always allowed; otherwise a wifi-only setting
     * makes the answer depend on isWifiConnected.
     */
    public static boolean allowDownloadBySettings(Context context) {
        final boolean isWifiOnly = GalleryPreferences.getAccountSetting(context);
        return GalleryFeature.mUseAccountSettings ? (isWifiOnly ? isWifiConnected(context) : true) : true;
    }

    /**
     * True when any activity handles a mailto: SENDTO intent.
     */
    public static boolean isEmailAvailable(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> apk = pm.queryIntentActivities(intent, 0);
        return (apk != null) && !apk.isEmpty();
    }

    /**
     * Uses the cached flag unless it is false.
     */
    public static boolean isContactDBAvailable(Context context) {
        return isContactDBAvailable(context, false);
    }

    /**
     * Trusts the cached CollageView flag while it is true, unless bForce is set; otherwise it
     * queries the provider status and updates that flag. A null context, a null cursor or an empty
     * cursor all give true.
     */
    public static boolean isContactDBAvailable(Context context, boolean bForce) {
        boolean bReturn = true;

        if (CollageView.mIsContactDBAvailable && !bForce) {
            bReturn = true;
        } else if (context != null) {
            int stateNow = ContactsContract.ProviderStatus.STATUS_NORMAL;

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                ContactsContract.ProviderStatus.CONTENT_URI, new String[] { ContactsContract.ProviderStatus.STATUS },
                null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    stateNow = cursor.getInt(0);
                }
            } finally {
                Utils.closeSilently(cursor);
            }

            // 3: the contacts provider is changing its locale
            if (stateNow == 3) {
                bReturn = false;
                CollageView.mIsContactDBAvailable = false;
                Log.i(TAG, "checkContactDBLocaleState = CHANGING");
            } else {
                bReturn = true;
                CollageView.mIsContactDBAvailable = true;
            }
        } else {
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * Collects the _id of every external file whose path contains the cloud cache directory; the
     * result is empty when nothing matches.
     */
    public static ArrayList<Integer> getCloudIds(Context context) {
        ArrayList<Integer> cloudIds = new ArrayList<Integer>();

        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            cursor = context.getContentResolver().query(uri, new String[] { "_id" },
                    MediaStore.Files.FileColumns.DATA + " like" + "'%" + MediaSetUtils.CLOUD_CACHE_DIR_PATH + "%'", null, null);
            if(cursor != null && cursor.moveToFirst()){
                do {
                    cloudIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return cloudIds;
    }

    public static void setBuddyShare(boolean buddyShare){
    	mIsBuddyShare = buddyShare;
    }

    public static boolean getBuddyShare(){
    	return mIsBuddyShare;
    }

    /**
     * Compares detail 100 case-insensitively with a fixed maker literal. A null maker gives false,
     * and a null detail is caught and also gives false.
     */
    public static boolean isSamsungMakerFilter(MediaDetails detail) {
        try {
            // 100: maker detail index
            String maker = (String) detail.getDetail(100);
            if("SAMSUNG".equalsIgnoreCase(maker)){
                return true;
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "isMakerFilter(), item is null");
        }
        return false;
    }

    /**
     * Runs only when face tagging is enabled, and either the user switch is on or bForce is set.
     * The work happens on a new thread. A null list just triggers a scan. Otherwise, each
     * LocalImage with a parsable id above 0 that is not yet scanned is moved to the front of the
     * queue before the scan starts.
     */
    public static void requestFaceScan(Context context, final List<MediaObject> item, boolean bForce) {
        if(GalleryFeature.mUseFaceTag && (isFaceTagAvailable(context) || bForce)){
            final ContentResolver cr = context.getContentResolver();
            final List<MediaObject> mediaList = item;
            new Thread(new Runnable() {
                public void run() {
                    if(mediaList == null) {
                        startFaceScan(cr);
                    } else {
                        for(int i = 0; i < mediaList.size(); i++) {
                            MediaObject object = mediaList.get(i);
                            if (object instanceof LocalImage) {
                                Uri itemUri = object.getContentUri();
                                long id = 0;
                                try {
                                    // An id that can't be parsed leaves the value at 0, so the id
                                    // > 0 test below skips that item.
                                    id = ContentUris.parseId(itemUri);
                                } catch (Exception e) {}
                                if(id > 0 && (checkFaceScanned(cr, id) ? false : true)){
                                    setScanPriority(cr, id);
                                    startFaceScan(cr);
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Reads face_count through the raw SQL URI, where -1 means not yet scanned. A missing row or
     * null cursor counts as scanned, so no scan is requested for it.
     */
    private static boolean checkFaceScanned(ContentResolver cr, long id){
        final Uri RAW_SQL_MAIN = Columns.RAW_SQL_URI.buildUpon().appendPath("main").build();
        String sqlString = "select face_count from files where _id" +"="+ id;
        Uri sqlUri = RAW_SQL_MAIN.buildUpon().appendEncodedPath(sqlString).build();
        boolean isScanned = true;

        Cursor cursor = cr.query(sqlUri, null, null, null, null);
        if(cursor!= null) {
            try {
                if (cursor.moveToFirst()) {
                    int faceCount = cursor.getInt(0);
                    isScanned = (faceCount == -1) ? false : true;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return isScanned;
    }

    /**
     * Finds the highest scan_pri among images and adds 1, then sets that on this row only if it is
     * still unscanned. For example, a maximum of 4 gives this item 5. The update is issued as a
     * query on the raw SQL URI.
     */
    private static void setScanPriority(ContentResolver cr, long id){
        int max_pri = 0;
        final Uri RAW_SQL_MAIN_DB = Columns.RAW_SQL_URI.buildUpon().appendPath("main").build();

        String sql = "select max(scan_pri) from files where media_type=1 ";
        Uri uri = RAW_SQL_MAIN_DB.buildUpon().appendEncodedPath(sql).build();

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                  // The max() aggregate returns a single row, so this loop runs once.
                  do {
                      max_pri =cursor.getInt(0) + 1;
                  } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        cursor = null;
        try {
            sql = "update files set scan_pri= "+max_pri+" where media_type=1 and face_count=-1 and _id="+id;
            uri = RAW_SQL_MAIN_DB.buildUpon().appendEncodedPath(sql).build();
            cursor = cr.query(uri, null, null, null, null);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Skipped while CollageView reports a scan in progress. Querying the request URI is what
     * triggers the scanner, so the returned cursor is closed at once.
     */
    private static void startFaceScan(ContentResolver cr){
        if(!CollageView.isScanning) {
            final Uri REQUEST_SCAN_CMD_URI = Columns.FACE_SCANNER_REQUEST_URI;
            Cursor cursor = null;
            try{
                cursor = cr.query(REQUEST_SCAN_CMD_URI, null, null, null, null);
            } finally {
                Utils.closeSilently(cursor);
            }
        }
    }

	/**
	 * Returns the message id (mid) of the given part, or -1 when the part has no row.
	 */
	public static long getMidFromMmsList(Context context, Uri partUri) {
		String[] projection = new String[] { "_id", "mid", "ct", "_data" };
		long currentMid = -1;

		Cursor cursorCurrent = null;
		try {
			cursorCurrent = context.getContentResolver().query(partUri,
					projection, null, null, null);
			if (cursorCurrent.moveToFirst()) {
				currentMid = cursorCurrent.getLong(cursorCurrent
						.getColumnIndexOrThrow("mid"));
			}
		} finally {
			Utils.closeSilently(cursorCurrent);
		}

		return currentMid;
	}

	/**
	 * Reads the current part id from the URI's last segment. Image and video parts of the same
	 * message, in _id order, are appended to outUris, which is not cleared first. The return value
	 * is the current part's position in outUris, or -1. For example, parts 10 (text), 11 (image)
	 * and 12 (video) with uri ending in 12 add 11 and 12 and return 1.
	 */
	public static int getIndexFromMmsList(Context context,
			ArrayList<Uri> outUris, String uri, long mid) {
		Uri partsUri = Uri.parse("content://mms/part");
		String[] projection = new String[] { "_id", "mid", "ct", "_data" };
		String selection = "mid = ?";
		Cursor cursorFound = null;

		long currentId = -1;
		if (uri != null) {
			currentId = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
		}

		int matchingIndex = -1;
		try {
			cursorFound = context.getContentResolver().query(partsUri,
					projection, selection,
					new String[] { String.valueOf(mid) }, "_id");
			while (cursorFound.moveToNext()) {
				long foundId = cursorFound.getLong(cursorFound
						.getColumnIndexOrThrow("_id"));
				String foundtype = cursorFound.getString(cursorFound
						.getColumnIndexOrThrow("ct"));
				if (!foundtype.startsWith("image")
						&& !foundtype.startsWith("video")) {
					continue;
				}

				outUris.add(Uri.parse("content://mms/part/" + foundId));

				if (foundId == currentId) {
					matchingIndex = outUris.size() - 1;
				}
			}
		} finally {
			Utils.closeSilently(cursorFound);
		}

		return matchingIndex;
	}


    /**
     * Built on the first call to getAlbumNumber and reused afterwards, so a later locale change is
     * not picked up.
     */
    private static StringBuffer mAlbumNumberBuffer = null;
    private static String[] mParenthesis = null;

    /**
     * Splits the resource text around %d into a prefix and a suffix, falling back to "(" and ")".
     * split drops a trailing empty piece, so text ending in %d takes the fallback. Each call cuts
     * the buffer back to the prefix and appends the count and suffix; for example, 12 gives
     * "(12)".
     */
    public static String getAlbumNumber(Context context, int itemCount) {
        if (mAlbumNumberBuffer == null) {
            mAlbumNumberBuffer = new StringBuffer();

            mParenthesis = context.getString(R.string.album_number).split("%d");

            if (mParenthesis == null || mParenthesis.length != 2) {
                mParenthesis = new String[] { "(", ")" };
            }

            mAlbumNumberBuffer.append(mParenthesis[0]); // open parenthesis
        }

        StringBuffer albumNumberBuffer = mAlbumNumberBuffer;
        String[] albumParenthesis = mParenthesis;

        albumNumberBuffer.setLength(albumParenthesis[0].length());
        albumNumberBuffer.append(itemCount);
        albumNumberBuffer.append(albumParenthesis[1]); // close parenthesis

        return albumNumberBuffer.toString() ;
    }

    /**
     * Reports true when the keyguard is not locked; a remote failure also gives true.
     */
    public static boolean getGlobalSystemUiVisibility() {
		IWindowManager wm1 = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
		boolean isVisible;
		try {
			isVisible = !wm1.isKeyguardLocked();
		} catch (RemoteException e) {
			isVisible = true;
			e.printStackTrace();
		}
		return isVisible;
	}

	/**
	 * Calls the window manager's method by reflection. A null context or any reflective failure
	 * gives -1.
	 */
	public static int getGlobalSystemUiVisibility(Context context) {
		int visibility = -1;
		if(context != null){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                Method m = wm.getClass().getMethod("getGlobalSystemUiVisibility", new Class[] {});
                visibility = (Integer) m.invoke(wm, new Object[0]);
            }catch (NoSuchMethodException e) {
                visibility = -1;
                e.printStackTrace();
            }catch (IllegalArgumentException e) {
                visibility = -1;
                e.printStackTrace();
            }catch (IllegalAccessException e) {
                visibility = -1;
                e.printStackTrace();
            }catch (InvocationTargetException e) {
                visibility = -1;
                e.printStackTrace();
            }
        }
        return visibility;
    }
}
