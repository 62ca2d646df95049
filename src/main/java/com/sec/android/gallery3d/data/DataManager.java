/*
 * Resolves paths to media objects by asking the MediaSource registered for the path's prefix.
 * Per-path queries such as content URI, media type and default set go to that source first, and
 * fall back to building the object only when the source cannot answer from the path alone. Resume
 * and pause calls are counted, so sources see only the first resume and the last pause. Content
 * changes reach ChangeNotifiers through one NotifyBroker per watched URI, which runs on the main
 * thread. While delivery is switched off, a broker records that a change happened and replays it
 * once delivery is switched back on.
 */
package com.sec.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.nearby.NearbySource;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

/**
 * The app's registry of media objects. Each path prefix has its MediaSource ("local" for the
 * MediaStore images, videos and their buckets, "uri" for content given by URI, "face", "hidden");
 * an object is made by its source once and kept by its path while it is in use. Content URIs
 * are watched for the ChangeNotifiers of the sets; while the notifiers are inactive, changes are
 * held back and delivered when they become active again.
 */
public class DataManager {
    private static final String TAG = "DataManager";

    /** Held while items are read from or bound to their paths. */
    public static final Object LOCK = new Object();

    /** Newest taken first, then the higher id first: the order of the MediaStore albums. */
    public static final Comparator<MediaItem> sDateTakenComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem item1, MediaItem item2) {
            // The arguments are swapped so later dates sort first: an item dated 200 ms comes
            // before one dated 100 ms. On equal dates the item with id 9 comes before the one with
            // id 4.
            int result = Long.compare(item2.getDateInMs(), item1.getDateInMs());
            return result != 0 ? result : Integer.compare(item2.getItemId(), item1.getItemId());
        }
    };

    /**
     * The same order as sDateTakenComparator, written as a MediaStore sort clause, so queried rows
     * arrive in the albums' order.
     */
    private static final String FILE_ORDER = MediaStore.MediaColumns.DATE_TAKEN + " DESC, "
            + MediaStore.MediaColumns._ID + " DESC";

    private final GalleryApp mApplication;
    private final Handler mDefaultMainHandler;
    /**
     * A LinkedHashMap, so resume and pause visit sources in the order they were added; adding a
     * second source with an existing prefix replaces the first.
     */
    private final HashMap<String, MediaSource> mSourceMap = new LinkedHashMap<String, MediaSource>();
    /**
     * One broker per watched URI, shared by every notifier registered on it; this map's monitor
     * also guards mNotifierActive.
     */
    private final HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<Uri, NotifyBroker>();
    private boolean mNotifierActive = true;
    /**
     * Number of resume calls not yet matched by pause; sources are resumed only on the step from 0
     * to 1 and paused only on the step back to 0.
     */
    private int mActiveCount = 0;

    public DataManager(GalleryApp application) {
        mApplication = application;
        // Broker callbacks are posted to this main-looper handler, so notifiers are called on the
        // main thread.
        mDefaultMainHandler = new Handler(application.getMainLooper());
    }

    public synchronized void initializeSourceMap() {
        // Calling again is a no-op once sources exist.
        if (!mSourceMap.isEmpty()) return;
        addSource(new LocalSource(mApplication));
        addSource(new UriSource(mApplication));
        addSource(new FaceSource(mApplication));
        addSource(new HiddenSource(mApplication));
        addSource(new NearbySource(mApplication));
        // If resume ran before the map was filled, its loop found no sources; resuming the new
        // ones here keeps them in step with mActiveCount.
        if (mActiveCount > 0) {
            for (MediaSource source : mSourceMap.values()) {
                source.resume();
            }
        }
    }

    void addSource(MediaSource source) {
        mSourceMap.put(source.getPrefix(), source);
    }

    public MediaSource getSource(String prefix) {
        return mSourceMap.get(prefix);
    }

    public MediaObject peekMediaObject(Path path) {
        // Only reads what is already bound to the path and never asks a source to create anything.
        return path.getObject();
    }

    public MediaSet peekMediaSet(Path path) {
        MediaObject object = path.getObject();
        return object instanceof MediaSet ? (MediaSet) object : null;
    }

    public MediaObject getMediaObject(Path path) {
        return getMediaObject(path, true);
    }

    /**
     * The object of the path, made by its source when useCache is false or none is bound to the
     * path yet. A path no source knows gives null.
     */
    public MediaObject getMediaObject(Path path, boolean useCache) {
        if (path == null) return null;
        // Building a merged album in LocalSource calls this method again from inside the lock;
        // Java monitors are reentrant, so the nested call goes ahead on the same thread.
        synchronized (LOCK) {
            // With useCache false, the bound object is ignored and the source always builds a new
            // one.
            MediaObject object = useCache ? path.getObject() : null;
            if (object != null) return object;
            MediaSource source = mSourceMap.get(path.getPrefix());
            if (source == null) {
                Log.w(TAG, "cannot find media source for path: " + path);
                return null;
            }
            // Any failure inside the source, including an unchecked one such as a bad number in
            // the path, is logged and returned as null rather than thrown.
            try {
                object = source.createMediaObject(path);
                if (object == null) {
                    Log.w(TAG, "cannot create media object: " + path);
                }
                return object;
            } catch (Throwable t) {
                Log.w(TAG, "exception in creating media object: " + path, t);
                return null;
            }
        }
    }

    public MediaObject getMediaObject(String s) {
        return s == null ? null : getMediaObject(Path.fromString(s));
    }

    public MediaSet getMediaSet(String s) {
        MediaObject object = getMediaObject(s);
        return object instanceof MediaSet ? (MediaSet) object : null;
    }

    /**
     * The images and videos whose file is the given path or lies under it, as a folder; newest
     * taken first.
     */
    public ArrayList<MediaItem> getMediaItem(String filePath) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (filePath == null) return items;
        String folder = filePath.endsWith("/") ? filePath : filePath + "/";
        // The backslash is escaped first, since doing it later would double the escapes added for
        // % and _. For example, "/sdcard/my_pics" gives the pattern "/sdcard/my\_pics/%", so the
        // underscore matches only itself and every file at any depth below the folder matches. The
        // "=?" arm catches the path when it names a file.
        String like = folder.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        String where = MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA
                + " LIKE ? ESCAPE '\\'";
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[] {MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                    where, new String[] {filePath, like}, FILE_ORDER);
            // Rows of other media types give a null path and are skipped; the cursor is closed in
            // finally even if a lookup throws.
            while (cursor != null && cursor.moveToNext()) {
                Path path = LocalSource.itemPath(cursor.getInt(1), cursor.getInt(0));
                MediaObject object = path == null ? null : getMediaObject(path);
                if (object instanceof MediaItem) {
                    items.add((MediaItem) object);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return items;
    }

    /** The path of the object a URI names, or null when no source knows it. */
    public Path findPathByUri(Uri uri) {
        if (uri == null) return null;
        // MediaStore URIs and indexed files resolve to local paths first. Only when that fails
        // does the URI become a "/uri" path, which UriSource accepts only for image and video
        // types.
        Path path = LocalSource.findPathByUri(mApplication.getContentResolver(), uri);
        if (path != null) return path;
        return UriSource.findPathByUri(mApplication.getContentResolver(), uri);
    }

    /** The set an item is shown in by default (the album of its folder), or null. */
    public Path getDefaultSetOf(Path item) {
        if (item == null) return null;
        MediaSource source = mSourceMap.get(item.getPrefix());
        return source == null ? null : source.getDefaultSetOf(item);
    }

    public Uri getContentUri(Path path) {
        MediaSource source = mSourceMap.get(path.getPrefix());
        // Sources answer from the path alone where they can, which avoids building the object;
        // only a null answer falls back to creating it.
        Uri uri = source == null ? null : source.getContentUri(path);
        if (uri == null) {
            MediaObject object = getMediaObject(path);
            uri = object == null ? null : object.getContentUri();
        }
        return uri;
    }

    public int getMediaType(Path path) {
        MediaSource source = mSourceMap.get(path.getPrefix());
        int type = source == null ? MediaObject.MEDIA_TYPE_UNKNOWN : source.getMediaType(path);
        // Same order as for URIs: the source's answer from the path first, then the object's own
        // type when the source reports unknown.
        if (type == MediaObject.MEDIA_TYPE_UNKNOWN) {
            MediaObject object = getMediaObject(path);
            if (object != null) type = object.getMediaType();
        }
        return type;
    }

    public void rotate(Path path, int degrees) {
        MediaObject object = getMediaObject(path);
        if (object != null) object.rotate(degrees);
    }

    public void delete(Path path) {
        MediaObject object = getMediaObject(path);
        if (object != null) object.delete();
    }

    public synchronized void resume() {
        // Nested resumes only raise the count, so sources are resumed once per active period.
        if (++mActiveCount == 1) {
            for (MediaSource source : mSourceMap.values()) {
                source.resume();
            }
        }
    }

    public synchronized void pause() {
        // A pause with the count already at zero is ignored, so the count never goes negative.
        if (mActiveCount > 0 && --mActiveCount == 0) {
            for (MediaSource source : mSourceMap.values()) {
                source.pause();
            }
        }
    }

    /** Watches the URI (and its descendants) for the notifier. */
    void registerChangeNotifier(Uri uri, ChangeNotifier notifier) {
        NotifyBroker broker;
        // The map lock makes lookup and creation one step, so two callers for the same URI share
        // one broker and one observer registration.
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                // Only content URIs are registered with the resolver, with descendants included;
                // brokers for other schemes are kept in the map but get no resolver callbacks.
                if ("content".equals(uri.getScheme())) {
                    mApplication.getContentResolver().registerContentObserver(uri, true, broker);
                }
                mNotifierMap.put(uri, broker);
            }
        }
        // Runs outside the map lock; the broker has its own lock.
        broker.registerNotifier(notifier);
    }

    /**
     * Stops or restarts the delivery of content changes, so a batch of operations is reloaded
     * once. Changes seen while inactive are delivered on reactivation.
     */
    public void setChangeNotifierActive(boolean active) {
        ArrayList<NotifyBroker> brokers;
        synchronized (mNotifierMap) {
            mNotifierActive = active;
            // Brokers are copied under the lock and served after it is released, so notifier
            // callbacks never run while mNotifierMap is held.
            brokers = new ArrayList<NotifyBroker>(mNotifierMap.values());
        }
        if (active) {
            for (NotifyBroker broker : brokers) {
                broker.deliverPending();
            }
        }
    }

    private boolean isNotifierActive() {
        synchronized (mNotifierMap) {
            return mNotifierActive;
        }
    }

    private class NotifyBroker extends ContentObserver {
        /**
         * Weak keys let a notifier that is no longer referenced elsewhere drop out without being
         * unregistered; the values are unused.
         */
        private final WeakHashMap<ChangeNotifier, Object> mNotifiers =
                new WeakHashMap<ChangeNotifier, Object>();
        /**
         * Set while delivery is off; any number of changes in that time collapse into one replayed
         * onChange(false).
         */
        private boolean mPending;

        NotifyBroker(Handler handler) {
            super(handler);
        }

        synchronized void registerNotifier(ChangeNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The active flag is read at each change, so switching it off affects the next change
            // without touching the brokers.
            if (!isNotifierActive()) {
                synchronized (this) {
                    mPending = true;
                }
                return;
            }
            ArrayList<ChangeNotifier> notifiers;
            synchronized (this) {
                // Copies the notifiers so a callback can register more notifiers without
                // disturbing the iteration.
                notifiers = new ArrayList<ChangeNotifier>(mNotifiers.keySet());
            }
            for (ChangeNotifier notifier : notifiers) {
                notifier.onChange(selfChange);
            }
        }

        void deliverPending() {
            boolean pending;
            synchronized (this) {
                // The flag is read and cleared in one step, so a change is replayed at most once;
                // if delivery was switched off again meanwhile, onChange records it as pending
                // anew.
                pending = mPending;
                mPending = false;
            }
            if (pending) onChange(false);
        }
    }

    /**
     * The MediaStore objects: "/local/image/item/<id>" and "/local/video/item/<id>" are items,
     * "/local/image/<bucket>" and "/local/video/<bucket>" the albums of a folder,
     * "/local/all/<bucket>" both merged; "/local/image", "/local/video" and "/local/all" the
     * sets of those albums.
     */
    private static class LocalSource extends MediaSource {
        /**
         * Codes that mMatcher.match returns for the patterns registered in the constructor; any
         * other path reaches the default cases below.
         */
        private static final int LOCAL_IMAGE_ALBUMSET = 0;
        private static final int LOCAL_VIDEO_ALBUMSET = 1;
        private static final int LOCAL_ALL_ALBUMSET = 2;
        private static final int LOCAL_IMAGE_ALBUM = 3;
        private static final int LOCAL_VIDEO_ALBUM = 4;
        private static final int LOCAL_ALL_ALBUM = 5;
        private static final int LOCAL_IMAGE_ITEM = 6;
        private static final int LOCAL_VIDEO_ITEM = 7;

        private final GalleryApp mApplication;
        /**
         * match stores the wildcard values of the path it matched, which getVar and getIntVar then
         * read, so each read must follow its own match call.
         */
        private final PathMatcher mMatcher = new PathMatcher();

        LocalSource(GalleryApp application) {
            super("local");
            mApplication = application;
            mMatcher.add("/local/image", LOCAL_IMAGE_ALBUMSET);
            mMatcher.add("/local/video", LOCAL_VIDEO_ALBUMSET);
            mMatcher.add("/local/all", LOCAL_ALL_ALBUMSET);
            mMatcher.add("/local/image/*", LOCAL_IMAGE_ALBUM);
            mMatcher.add("/local/video/*", LOCAL_VIDEO_ALBUM);
            mMatcher.add("/local/all/*", LOCAL_ALL_ALBUM);
            mMatcher.add("/local/image/item/*", LOCAL_IMAGE_ITEM);
            mMatcher.add("/local/video/item/*", LOCAL_VIDEO_ITEM);
        }

        /** The item path of a files row of the given MediaStore media type, or null. */
        static Path itemPath(int mediaType, int id) {
            // Any other media type gives null, so callers skip those rows.
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                return LocalImage.ITEM_PATH.getChild(id);
            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                return LocalVideo.ITEM_PATH.getChild(id);
            }
            return null;
        }

        /**
         * content://media/external/{images,video,file}/media/<id> (and a file:// URI of an
         * indexed file) give the item; the images or video table with a "bucketId" parameter
         * gives that album.
         */
        static Path findPathByUri(ContentResolver resolver, Uri uri) {
            // A file URI is looked up by the DATA column, so only files the MediaStore indexes
            // resolve.
            if ("file".equals(uri.getScheme())) {
                return findPathByFile(resolver, uri.getPath());
            }
            if (!MediaStore.AUTHORITY.equals(uri.getAuthority())) return null;
            java.util.List<String> segments = uri.getPathSegments();
            if (segments.size() < 3) return null;
            String table = segments.get(1);
            String last = segments.get(segments.size() - 1);
            boolean isItem = segments.size() == 4 && isNumber(last);
            if ("images".equals(table)) {
                if (isItem) return LocalImage.ITEM_PATH.getChild(last);
                String bucket = uri.getQueryParameter("bucketId");
                return bucket == null ? Path.fromString("/local/image")
                        : Path.fromString("/local/image").getChild(bucket);
            } else if ("video".equals(table)) {
                if (isItem) return LocalVideo.ITEM_PATH.getChild(last);
                String bucket = uri.getQueryParameter("bucketId");
                return bucket == null ? Path.fromString("/local/video")
                        : Path.fromString("/local/video").getChild(bucket);
            } else if ("file".equals(table) && segments.size() == 3 && isNumber(last)) {
                return findPathByRow(resolver, MediaStore.MediaColumns._ID, last);
            }
            return null;
        }

        private static Path findPathByFile(ContentResolver resolver, String filePath) {
            return filePath == null ? null
                    : findPathByRow(resolver, MediaStore.MediaColumns.DATA, filePath);
        }

        private static Path findPathByRow(ContentResolver resolver, String column, String value) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                        new String[] {MediaStore.MediaColumns._ID,
                                MediaStore.Files.FileColumns.MEDIA_TYPE},
                        column + "=?", new String[] {value}, null);
                // Only the first matching row counts; a lookup error is logged and gives null,
                // like a missing row.
                if (cursor != null && cursor.moveToFirst()) {
                    return itemPath(cursor.getInt(1), cursor.getInt(0));
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot look up " + value, e);
            } finally {
                Utils.closeSilently(cursor);
            }
            return null;
        }

        private static boolean isNumber(String s) {
            // An empty segment is not a number, so it cannot be taken as an item id.
            if (s.isEmpty()) return false;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isDigit(s.charAt(i))) return false;
            }
            return true;
        }

        @Override
        public MediaObject createMediaObject(Path path) {
            DataManager dataManager = mApplication.getDataManager();
            // When reached through getMediaObject, this runs while that method holds LOCK.
            switch (mMatcher.match(path)) {
                case LOCAL_IMAGE_ALBUMSET:
                    return new LocalAlbumSet(path, mApplication, MediaObject.MEDIA_TYPE_IMAGE);
                case LOCAL_VIDEO_ALBUMSET:
                    return new LocalAlbumSet(path, mApplication, MediaObject.MEDIA_TYPE_VIDEO);
                case LOCAL_ALL_ALBUMSET:
                    return new LocalAlbumSet(path, mApplication, MediaObject.MEDIA_TYPE_ALL);
                case LOCAL_IMAGE_ALBUM:
                    // The bucket segment of the path is read as an int; the image case passes true
                    // and the video case passes false.
                    return new LocalAlbum(path, mApplication, mMatcher.getIntVar(0), true);
                case LOCAL_VIDEO_ALBUM:
                    return new LocalAlbum(path, mApplication, mMatcher.getIntVar(0), false);
                case LOCAL_ALL_ALBUM: {
                    // The merged album is built from the image and video albums of the same
                    // bucket, fetched through getMediaObject so objects already bound to those
                    // paths are reused, and ordered by sDateTakenComparator.
                    String bucket = mMatcher.getVar(0);
                    MediaSet image = (MediaSet) dataManager.getMediaObject(
                            Path.fromString("/local/image").getChild(bucket));
                    MediaSet video = (MediaSet) dataManager.getMediaObject(
                            Path.fromString("/local/video").getChild(bucket));
                    return new LocalMergeAlbum(path, sDateTakenComparator, mApplication,
                            new MediaSet[] {image, video});
                }
                case LOCAL_IMAGE_ITEM:
                    return new LocalImage(path, mApplication, mMatcher.getIntVar(0));
                case LOCAL_VIDEO_ITEM:
                    return new LocalVideo(path, mApplication, mMatcher.getIntVar(0));
                default:
                    return null;
            }
        }

        @Override
        public Uri getContentUri(Path path) {
            switch (mMatcher.match(path)) {
                case LOCAL_IMAGE_ITEM:
                    // Example: "/local/image/item/42" gives the images table URI with "42"
                    // appended; album and album-set paths give null, so DataManager falls back to
                    // the object.
                    return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(mMatcher.getVar(0)).build();
                case LOCAL_VIDEO_ITEM:
                    return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(mMatcher.getVar(0)).build();
                default:
                    return null;
            }
        }

        @Override
        public int getMediaType(Path path) {
            switch (mMatcher.match(path)) {
                // Answered from the path alone, without a MediaStore query.
                case LOCAL_IMAGE_ITEM:
                    return MediaObject.MEDIA_TYPE_IMAGE;
                case LOCAL_VIDEO_ITEM:
                    return MediaObject.MEDIA_TYPE_VIDEO;
                default:
                    return MediaObject.MEDIA_TYPE_UNKNOWN;
            }
        }

        @Override
        public Path getDefaultSetOf(Path item) {
            // The item object is needed to learn its bucket id; an item of another kind, or one
            // that cannot be built, gives null.
            MediaObject object = mApplication.getDataManager().getMediaObject(item);
            if (object instanceof LocalMediaItem) {
                return Path.fromString("/local/all").getChild(((LocalMediaItem) object).getBucketId());
            }
            return null;
        }
    }

    /**
     * Content given only by URI: "/uri/<encoded uri>/<encoded MIME type>" is an image or video
     * read through the content resolver, "/uri/mediaset/<message id>" the parts of an MMS.
     */
    private static class UriSource extends MediaSource {
        private static final int URI_MEDIASET = 0;
        private static final int URI_ITEM = 1;
        /**
         * Used for both encoding and decoding; every Java platform supports UTF-8, so the encoding
         * exceptions below are rethrown as AssertionError.
         */
        private static final String CHARSET = "utf-8";

        private final GalleryApp mApplication;
        private final PathMatcher mMatcher = new PathMatcher();

        UriSource(GalleryApp application) {
            super("uri");
            mApplication = application;
            mMatcher.add("/uri/mediaset/*", URI_MEDIASET);
            mMatcher.add("/uri/*/*", URI_ITEM);
        }

        static Path findPathByUri(ContentResolver resolver, Uri uri) {
            String type = null;
            try {
                // A resolver that rejects the URI is logged and treated as giving no type.
                type = resolver.getType(uri);
            } catch (RuntimeException e) {
                Log.w(TAG, "no type for " + uri, e);
            }
            if (type == null && "file".equals(uri.getScheme())) {
                String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                type = android.webkit.MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(ext.toLowerCase());
            }
            // Anything that is not an image or video type gives null, and
            // DataManager.findPathByUri then returns null too.
            if (type == null || !(type.startsWith("image/") || type.startsWith("video/"))) {
                return null;
            }
            try {
                // Both parts are URL-encoded so the slashes in the URI and the type don't split
                // path segments; "image/jpeg" becomes "image%2Fjpeg".
                return Path.fromString("/uri").getChild(URLEncoder.encode(uri.toString(), CHARSET))
                        .getChild(URLEncoder.encode(type, CHARSET));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public MediaObject createMediaObject(Path path) {
            try {
                switch (mMatcher.match(path)) {
                    case URI_MEDIASET:
                        // A non-numeric message id throws NumberFormatException, which
                        // getMediaObject catches and turns into null.
                        return new UriMediaSet(path, mApplication, Long.parseLong(mMatcher.getVar(0)));
                    case URI_ITEM: {
                        // Decoding reverses the encoding done in findPathByUri; any type that does
                        // not start with "video/" is built as an image.
                        Uri uri = Uri.parse(URLDecoder.decode(mMatcher.getVar(0), CHARSET));
                        String type = URLDecoder.decode(mMatcher.getVar(1), CHARSET);
                        return type.startsWith("video/")
                                ? new UriVideo(path, mApplication, uri, type)
                                : new UriImage(path, mApplication, uri, type);
                    }
                    default:
                        return null;
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }
}
