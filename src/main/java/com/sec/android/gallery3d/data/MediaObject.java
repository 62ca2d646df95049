/*
 * Base type for gallery media objects: it registers itself with its Path at construction, holds a
 * data version, and defines the long bit flags that getSupportedOperations masks are built from.
 * Most operations throw UnsupportedOperationException and must be overridden, while a few return
 * neutral defaults such as zero, MEDIA_TYPE_UNKNOWN or an empty MediaDetails. Version numbers come
 * from two static counters shared by all instances and guarded by the class lock: one hands out
 * increasing data versions, the other is bumped, read and reset by callers.
 */
package com.sec.android.gallery3d.data;

import android.net.Uri;

public abstract class MediaObject {
    /**
     * Lies below every number nextVersionNumber hands out, since that sequence starts at 1.
     */
    public static final long INVALID_DATA_VERSION = -1;

    /**
     * Each SUPPORT_ flag is a separate bit of a long, combined with | and removed with &~; the 1L
     * literal is needed because an int shift masks its distance to five bits, so 1 << 35 would
     * equal 1 << 3. Bit 11 is not assigned here.
     */
    public static final long SUPPORT_DELETE        		= 1L << 0;
    public static final long SUPPORT_ROTATE        		= 1L << 1;
    public static final long SUPPORT_SHARE         		= 1L << 2;
    public static final long SUPPORT_CROP          		= 1L << 3;
    public static final long SUPPORT_SHOW_ON_MAP   		= 1L << 4;
    public static final long SUPPORT_SETAS         		= 1L << 5;
    public static final long SUPPORT_EDIT          		= 1L << 6;
    public static final long SUPPORT_IMPORT        		= 1L << 7;
    public static final long SUPPORT_PRINT         		= 1L << 8;
    public static final long SUPPORT_RENAME        		= 1L << 9;
    public static final long SUPPORT_COPY_TO_CLIPBOARD  = 1L << 10;
    public static final long SUPPORT_ASSIGN_NAME        = 1L << 12;
    public static final long SUPPORT_CONFIRM            = 1L << 13;
    public static final long SUPPORT_REMOVE_TAG         = 1L << 14;
    public static final long SUPPORT_CACHE              = 1L << 27;
    public static final long SUPPORT_SLIDESHOW          = 1L << 28;
    public static final long SUPPORT_GET_TEXT           = 1L << 29;

    public static final long SUPPORT_DOWNLOAD           = 1L << 23;
    public static final long SUPPORT_DOWNLOAD_VIA_DOWNLOAD_MANAGER = 1L << 24;
    public static final long SUPPORT_FULL_IMAGE 		  = 1L << 25;
    public static final long SUPPORT_PLAY 				  = 1L << 26;
    public static final long SUPPORT_COPY               = 1L << 18;
    public static final long SUPPORT_MOVE               = 1L << 19;
    public static final long SUPPORT_NEW_ALBUM          = 1L << 20;
    public static final long SUPPORT_HIDE_ALBUM         = 1L << 21;
    public static final long SUPPORT_UPLOAD 			  = 1L << 22;

    public static final long SUPPORT_INFO 			        = 1L << 31;
    public static final long SUPPORT_LAST_SHARE             = 1L << 32;
    public static final long SUPPORT_DIRECT_SHARE 			= 1L << 35;
    public static final long SUPPORT_AVATAR 			    = 1L << 34;
    public static final long SUPPORT_MMS_SAVE 		  	    = 1L << 36;
    public static final long SUPPORT_VIDEO_TRIM             = 1L << 39;
    public static final long SUPPORT_BEST_VIDEO_SHOT        = 1L << 33;
    public static final long SUPPORT_BURST_SHOT_PLAY        = 1L << 30;

    public static final long SUPPORT_LOCAL_ONLY             = 1L << 38; // This item should be displayed only for Local content

    public static final long SUPPORT_3D_PANORAMA			= 1L << 37; // Panorama 3D feature

    public static final long SUPPORT_FACE_CLUSTERING = 1L << 16;
    public static final long SUPPORT_FACE_RECOGNITION_TAG = 1L << 17;
    public static final long SUPPORT_BUDDY_PHOTO_SHARE = 1L << 15;

    public static final long UNSUPPORT_ALL = 0;
    /**
     * Sets all 64 bits, so it includes every flag above as well as the unassigned bits.
     */
    public static final long SUPPORT_ALL = 0xffffffffffffffffL;

    public static final int CACHE_FLAG_NO = 0;
    public static final int CACHE_FLAG_SCREENNAIL = 1;
    public static final int CACHE_FLAG_FULL = 2;


    public static final int CACHE_STATUS_NOT_CACHED = 0;
    public static final int CACHE_STATUS_CACHING = 1;
    public static final int CACHE_STATUS_CACHED_SCREENNAIL = 2;
    public static final int CACHE_STATUS_CACHED_FULL = 3;

    private static final String TAG = "MediaObject";

    /**
     * Shared across all instances and touched only through the synchronized static methods below,
     * which lock on the class.
     */
    private static long sVersionSerial = 0;
    private static long sArcVersionSerial = 0;

    protected long mArcDataVersion = 0;
    /**
     * Media types are bit values, so MEDIA_TYPE_ALL 6 is IMAGE 2 | VIDEO 4, and a test with &
     * matches either.
     */
    public static final int MEDIA_TYPE_UNKNOWN = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;
    public static final int MEDIA_TYPE_ALL = 6; // IMAGE | VIDEO

    protected final Path mPath;
    protected long mDataVersion;

    /**
     * path must be non-null, because setObject is called on it before anything is stored.
     */
    public MediaObject(Path path, long version) {
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public Path getPath() {
        return mPath;
    }

    public long getSupportedOperations() {
        return 0;
    }

    public boolean hide(String folderPath) {
        throw new UnsupportedOperationException();
    }

    public boolean show() {
        throw new UnsupportedOperationException();
    }

    public void delete(boolean includeDir) {
        throw new UnsupportedOperationException();
    }

    public void delete() {
        throw new UnsupportedOperationException();
    }

    public boolean copy(String path, String newFileName) {
        throw new UnsupportedOperationException();
    }

   public boolean move(String path, String newFileName) {
        throw new UnsupportedOperationException();
    }

    public void rotate(int degrees) {
        throw new UnsupportedOperationException();
    }

    public Uri getContentUri() {
        throw new UnsupportedOperationException();
    }

    public Uri getPlayUri() {
        throw new UnsupportedOperationException();
    }

    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    public boolean Import() {
        throw new UnsupportedOperationException();
    }

    public MediaDetails getDetails() {
        return new MediaDetails();
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    /**
     * The index is ignored here, so every index returns the single version.
     */
    public long getDataVersion(int index) {
        return mDataVersion;
    }

    public int getCacheFlag() {
        return CACHE_FLAG_NO;
    }

    public int getCacheStatus() {
        throw new UnsupportedOperationException();
    }

    public long getCacheSize() {
        throw new UnsupportedOperationException();
    }

    public void cache(int flag) {
        throw new UnsupportedOperationException();
    }

    public long getSize() {
        return 0;
    }

    /**
     * Pre-increment makes the first number 1, and synchronized keeps concurrent constructors from
     * receiving the same number.
     */
    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }

    /**
     * The second counter is read, incremented and reset under the same class lock as
     * nextVersionNumber, and only clearArcVersionNumber ever lowers it.
     */
    public static synchronized long getArcVersionNumber() {
         return sArcVersionSerial;
    }
    public static synchronized void setArcVersionNumber() {
         ++sArcVersionSerial;
    }
    public static synchronized void clearArcVersionNumber() {
         sArcVersionSerial = 0;
     }
}
