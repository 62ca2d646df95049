/*
 * Keeps a cache of per-image file-type results in a ConcurrentHashMap, keyed by the value each
 * FileInfoItem returns from getHashKey, and mirrors it to a private SQLite table. Callers use
 * checkType, getFileInfo and their FromFile variants. These build a FileInfoItem, reuse the cached
 * type on a hit, and run checkFileType only on a miss or when forced. scanSyncTask drives one
 * background UpdateQueueThread, which walks MediaStore image buckets newest first and fills the
 * cache. cleanFileInfoHashMap runs on its own thread: it drops entries whose files are gone and
 * writes the rest to the table, which loadFileInfoHashMap reads back into an empty map.
 */
package com.sec.samsung.collage.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.FileInfoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared state is the cache map, the queue thread and the clean thread. scanSyncTask and
 * stopScanSyncTask are synchronized on this instance, so one caller at a time starts or interrupts
 * the queue thread.
 */
public class FileInfoManager {

    private static final String TAG = FileInfoManager.class.getSimpleName();
    /**
     * Selects which part of a checked FileInfoItem getFileInfoResultValue returns; FILE_TYPE_ALL
     * returns the item itself.
     */
    public enum FileInfoType {
        FILE_TYPE_ALL,
        FILE_TYPE_NOTE,
        FILE_TYPE_DRM,
        FILE_TYPE_SOUND_SCENE,
        FILE_TYPE_3D_PANORAMA
    }

    /**
     * Events passed to scanSyncTask; SCAN_READY and ALBUM_DIRTY only make sure the queue thread is
     * running.
     */
    public enum FileInfoScanType {
        SCAN_READY,
        MEDIA_SCAN_FINISHED,
        GALLERY_ONCREATE,
        GALLERY_ONPAUSE,
        ALBUM_DIRTY,
    }

    private static final String EXTERNAL_MEDIA = "external";
    /**
     * The Files table covers every media type, so getBucketIdList filters by media_type; the
     * Images URI used by the sync queries holds images only.
     */
    private static final Uri mMediaDBUri = Files.getContentUri(EXTERNAL_MEDIA);
    private static final Uri mMediaImageUri = Images.Media.getContentUri(EXTERNAL_MEDIA);

    /**
     * Placeholder selections; the bucket or media id is bound through the selection arguments.
     */
    private final String mImage_Selection_Bucket_id = Images.Media.BUCKET_ID
            + " =?";
    private final String mImage_Selection_Media_id = Images.Media._ID + " =?";

    /**
     * The cursor reads rely on this order by index: 0 is the id, 1 the path, 2 the size and 3 the
     * date taken. A reorder here must be matched in each read.
     */
    private final String[] mMediaDB_Projection = new String[] { Images.Media._ID,
            Images.Media.DATA,
            Images.Media.SIZE,
            Images.Media.DATE_TAKEN };

    // Closes the selection's parenthesis so that the query is grouped by its first column
    private static final String BUCKET_GROUP_BY =
            "media_type = 1 ) GROUP BY (1";
    /**
     * Orders buckets by their newest photo, so the queue thread refreshes the most recently shot
     * albums first.
     */
    private static final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

    /**
     * Replaced by a new thread when the previous one has ended, because a Thread object cannot be
     * started twice.
     */
    private UpdateQueueThread mUpdateQueueThread = null;

    private static FileInfoManager sInstance;

    private final GalleryApp mApplication;
    private final Context mContext;

    private FileInfoManager(GalleryApp application) {
        mApplication = application;
        mContext = application.getAndroidContext();
    }

    /**
     * The first application passed wins; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized FileInfoManager getInstance(GalleryApp application) {
        if (sInstance == null) {
            sInstance = new FileInfoManager(application);
        }

        return sInstance;
    }

    /**
     * Returns a fresh, unstarted thread on each call; scanSyncTask starts it.
     */
    private UpdateQueueThread getMediaDataThead() {
        return new UpdateQueueThread();
    }

    /**
     * Maps a hash key to the file path and type bits last computed for that file. Callers'
     * threads, the queue thread and the clean thread read and write it at the same time, hence the
     * concurrent map.
     */
    private ConcurrentHashMap<Long, FileInfoHashItem> mFileInfoHashMap = new ConcurrentHashMap<Long, FileInfoHashItem>();

    public void loadFileInfoHashMap() {
        SQLiteDatabase mFileInfoDB = null;
        long checkTime = System.currentTimeMillis();
        // Loads only into an empty map, so a repeated call keeps the entries gathered since and
        // does not reread the table.
        if (mFileInfoHashMap.size() <= 0) {
            mFileInfoDB = FileInfoDBHelper.getInstance(mApplication.getAndroidContext()).getReadableDatabase();

            if (mFileInfoDB != null) {
                String[] mDB_Projection = new String[] { FILE_INFO_COLUMN_HASH_KEY,
                        FILE_INFO_COLUMN_FILE_PATH,
                        FILE_INFO_COLUMN_FILE_INFO_TYPE };
                Cursor cursor = null;
                try {
                    cursor = mFileInfoDB.query(FILE_INFO_TABLE,
                            mDB_Projection, null, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        Long hash_key;
                        String data;
                        Long fileInfoType;
                        FileInfoHashItem fileInfoHashItem;

                        // Column indices follow the projection above: key, path, type. A failure
                        // part way leaves the rows read so far in the map.
                        do {
                            hash_key = cursor.getLong(0);
                            data = cursor.getString(1);
                            fileInfoType = cursor.getLong(2);

                            fileInfoHashItem = new FileInfoHashItem(data, fileInfoType);
                            mFileInfoHashMap.put(hash_key, fileInfoHashItem);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Utils.closeSilently(cursor);
                    Utils.closeSilently(mFileInfoDB);
                }
            }
        }

        checkTime = System.currentTimeMillis() - checkTime;
        Log.d("Gallery_Performance", "loadFileInfoHashMap End spent time[" + (checkTime) + "   msec ] "
                + "mFileInfoHashMap size : " + mFileInfoHashMap.size());

    }

    public synchronized void scanSyncTask(FileInfoScanType fileInfoScanType, String bucket_id) {
        if (mUpdateQueueThread == null || !mUpdateQueueThread.isAlive()) {
            mUpdateQueueThread = getMediaDataThead();
            mUpdateQueueThread.start();
        }

        switch (fileInfoScanType) {
            case SCAN_READY:
                break;
            case ALBUM_DIRTY:
                break;
            // After a media scan, the queued buckets are discarded and every bucket is queued
            // again, while the clean thread prunes and saves the current cache.
            case MEDIA_SCAN_FINISHED:
                cleanFileInfoHashMap();
                mUpdateQueueThread.clear();
                mUpdateQueueThread.add(null);               
                break;
            // Pausing only prunes and persists the cache; the queue thread keeps running.
            case GALLERY_ONPAUSE:
                cleanFileInfoHashMap();
                break;
            // Restores the cache from the table before queueing every bucket, so the queue thread
            // mostly gets cache hits instead of rechecking files.
            case GALLERY_ONCREATE:
                loadFileInfoHashMap();
                mUpdateQueueThread.add(null);
                break;
            default:
                Log.d(TAG, "Unknow FileInfoScanType [" + fileInfoScanType + "]");
                break;
        }
    }

    /**
     * Returns one id per image bucket, ordered newest bucket first. Null ids are skipped. On a
     * query error, the list holds whatever was read before it, possibly nothing.
     */
    private ArrayList<String> getBucketIdList() {

        ArrayList<String> mBucketList = new ArrayList<String>();
        String bucket_id;
        Cursor mediaCursor = null;

        try {
            String[] mBucketProjection = new String[] { Images.Media.BUCKET_ID };
            mediaCursor = mContext.getContentResolver().query(
                    mMediaDBUri,
                    mBucketProjection,
                    BUCKET_GROUP_BY, null,
                    BUCKET_ORDER_BY);

            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                do {
                    bucket_id = mediaCursor.getString(0);
                    if (bucket_id != null) {
                        mBucketList.add(bucket_id);
                    }
                } while (mediaCursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Utils.closeSilently(mediaCursor);
        }
        return mBucketList;
    }

    /**
     * Worker that takes bucket ids from a FIFO queue and syncs every image in each bucket into the
     * cache. The queue object is both the lock and the wait/notify monitor.
     */
    private class UpdateQueueThread extends Thread {

        private LinkedList<String> updateQueue = new LinkedList<String>();

        /**
         * A null argument expands to every bucket from getBucketIdList, appended in newest-first
         * order and skipping ids already queued; e.g. queue [B] plus buckets [A, B, C] gives [B,
         * A, C]. The bucket query runs before the lock is taken, so the worker is not blocked
         * during it.
         */
        public void add(String bucket_id) {
            if (bucket_id == null) {                
                ArrayList<String> listAllBucket = getBucketIdList();                
                synchronized (updateQueue) {
                    for (String id : listAllBucket) {
                        if (!updateQueue.contains(id)) {                        
                            updateQueue.addLast(id);
                        }
                    }
                    updateQueue.notifyAll();
                }
                return;
            }

            if (!updateQueue.contains(bucket_id)) {
                synchronized (updateQueue) {
                    updateQueue.addLast(bucket_id);
                    updateQueue.notifyAll();
                }
            }
        }

        /**
         * Puts the id ahead of all queued ones with no duplicate check, so the same id can appear
         * twice.
         */
        public void addFirst(String bucket_id) {
            synchronized (updateQueue) {
                updateQueue.addFirst(bucket_id);
                updateQueue.notifyAll();
            }
        }

        /**
         * Returns null when the queue is empty.
         */
        public String get() {
            String str = null;

            synchronized (updateQueue) {
                str = updateQueue.pollFirst();
                updateQueue.notifyAll();
            }

            return str;
        }

        /**
         * Clears without notifying, since an emptied queue gives the worker nothing to wake up
         * for.
         */
        public void clear() {
            synchronized (updateQueue) {
                updateQueue.clear();
            }
        }

        @Override
        public void run() {
            String bucket_id = null;
            setName("UpdateQueueThread");
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            long checkTime = System.currentTimeMillis();
            while (!Thread.interrupted()) {

                synchronized (updateQueue) {
                    try {
                        if (updateQueue.isEmpty()) {
                            
                            // Logs the time since the worker started or last woke, which is how
                            // long draining the queue took.
                            checkTime = System.currentTimeMillis() - checkTime; 
                            Log.d("Gallery_Performance", "UpdateQueueThread End spent time[" + (checkTime) + "   msec ]");
                            
                            // Each drained queue triggers a prune-and-save of the cache.
                            cleanFileInfoHashMap();

                            // wait releases the lock on updateQueue while blocked, so add can
                            // enqueue. An interrupt here ends the thread through the catch below.
                            updateQueue.wait();
                            
                            checkTime = System.currentTimeMillis(); 
                        } else {
                            // get takes the lock this thread already holds, which Java monitors
                            // allow.
                            bucket_id = get();
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }

                // The sync runs outside the lock, so producers are not blocked during the
                // MediaStore query. A null bucket_id queries the whole image table without a
                // selection.
                if (bucket_id != null) {
                    syncMediaDataToFileInfoHashMapWithBucketID(bucket_id, 0);
                } else {
                    syncMediaDataToFileInfoHashMapWithBucketID(null, 0);
                }
            }
        }

        /**
         * Looks up a single image by its MediaStore _ID and caches its type, using only the first
         * row.
         */
        private void syncMediaDataToFileInfoHashMapWithMediaId(String media_id) {
            Cursor mediaCursor = null;
            try {
                String selection = null;
                String[] selectionArg = null;
                String sortOrder = null;
                selection = mImage_Selection_Media_id;
                selectionArg = new String[] { media_id };
                mediaCursor = mContext.getContentResolver().query(
                        mMediaImageUri,
                        mMediaDB_Projection, selection,
                        selectionArg,
                        sortOrder);
                if (mediaCursor != null && mediaCursor.moveToFirst()) {
                    FileInfoItem fileInfoItem = null;
                    fileInfoItem = new FileInfoItem(mApplication);
                    fileInfoItem.id = mediaCursor.getLong(0);
                    fileInfoItem.data = mediaCursor.getString(1);
                    fileInfoItem.size = mediaCursor.getLong(2);
                    fileInfoItem.date_taken = mediaCursor.getLong(3);
                    checkFileInfoItemHashMap(fileInfoItem, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                Utils.closeSilently(mediaCursor);
            }
        }

        /**
         * Queries the images of one bucket, or all images when bucket_id is null, and runs each
         * row through the cache check. With a bucket, rows come newest first, with ties broken by
         * higher _ID. A positive limitCount is appended to the sort order, e.g. 20 gives
         * "datetaken DESC, _id DESC limit 20"; 0 adds no limit.
         */
        private void syncMediaDataToFileInfoHashMapWithBucketID(String bucket_id, long limitCount) {

            Cursor mediaCursor = null;
            try {
                String selection = null;
                String[] selectionArg = null;
                String sortOrder = null;
                if (bucket_id != null) {
                    selection = mImage_Selection_Bucket_id;
                    selectionArg = new String[] { bucket_id };
                    sortOrder = Images.Media.DATE_TAKEN + " DESC" + ", " + Images.Media._ID + " DESC ";
                    if (limitCount > 0) {
                        sortOrder += "limit " + limitCount;
                    }
                }
                mediaCursor = mContext.getContentResolver().query(
                        mMediaImageUri,
                        mMediaDB_Projection, selection,
                        selectionArg,
                        sortOrder);

                if (mediaCursor != null && mediaCursor.moveToFirst()) {
                    FileInfoItem fileInfoItem = null;
                    do {
                        // Thread.interrupted clears the flag, so it is set again before breaking;
                        // the run loop then sees it and exits.
                        if (Thread.interrupted()) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        fileInfoItem = new FileInfoItem(mApplication);
                        fileInfoItem.id = mediaCursor.getLong(0);
                        fileInfoItem.data = mediaCursor.getString(1);
                        fileInfoItem.size = mediaCursor.getLong(2);
                        fileInfoItem.date_taken = mediaCursor.getLong(3);
                        checkFileInfoItemHashMap(fileInfoItem, false);
                    } while (mediaCursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                Utils.closeSilently(mediaCursor);
            }
        }

    }

    /**
     * Same as scanSyncTask with no bucket id.
     */
    public void scanTask(FileInfoScanType fileInfoScanType) {
        scanSyncTask(fileInfoScanType, null);
    }

    public void stopTask() {
        stopScanSyncTask();
    }

    /**
     * Interrupts the worker, which exits at its next interrupt check: the wait, the loop test, or
     * between rows of a sync. The clean thread is not interrupted here.
     */
    private synchronized void stopScanSyncTask() {
        if (mUpdateQueueThread != null && mUpdateQueueThread.isAlive()) {
            mUpdateQueueThread.interrupt();
            Log.d(TAG, "mUpdateQueueThread interrupted");
        }
    }

    /**
     * Returns the field chosen by fileInfoType, cast to Long, reusing the cached type when the key
     * is present.
     */
    public long checkType(FileInfoType fileInfoType, long id, String data, long size, long date_taken) {
        return (Long) checkTypeInternel(fileInfoType, false, id, data, size, date_taken);
    }

    /**
     * Like checkType, but it always reruns checkFileType and overwrites the cached entry.
     */
    public long checkTypeFromFile(FileInfoType fileInfoType, long id, String data, long size, long date_taken) {
        return (Long) checkTypeInternel(fileInfoType, true, id, data, size, date_taken);
    }

    /**
     * Returns the whole checked item, using the cache when it holds the key.
     */
    public FileInfoItem getFileInfo(long id, String data, long size, long date_taken) {
        return (FileInfoItem) checkTypeInternel(FileInfoType.FILE_TYPE_ALL, false, id, data, size, date_taken);
    }

    public FileInfoItem getFileInfoFromFile(long id, String data, long size, long date_taken) {
        return (FileInfoItem) checkTypeInternel(FileInfoType.FILE_TYPE_ALL, true, id, data, size, date_taken);
    }

    /**
     * With fileCheckFlag true or on a cache miss, the type is computed by checkFileType and
     * stored. On a hit, only the cached bits are copied into the item and the file is not
     * examined.
     */
    private void checkFileInfoItemHashMap(FileInfoItem fileInfoItem, boolean fileCheckFlag) {

        if (fileCheckFlag) {
            fileInfoItem.checkFileType();
            updateFileInfoItem(fileInfoItem);
            return;
        }

        FileInfoHashItem fileInfoHashItem = mFileInfoHashMap
                .get(fileInfoItem.getHashKey());
        if (fileInfoHashItem == null) {
            fileInfoItem.checkFileType();
            updateFileInfoItem(fileInfoItem);
        } else {
            fileInfoItem.setFileInfoBinaryType(fileInfoHashItem.fileInfoType);
        }

    }

    /**
     * Overwrites any existing entry for the key with the item's path and current type bits.
     */
    private void updateFileInfoItem(FileInfoItem fileInfoItem) {
        mFileInfoHashMap.put(fileInfoItem.getHashKey(),
                new FileInfoHashItem(fileInfoItem.data, fileInfoItem.getFileInfoBinaryType()));
    }

    /**
     * Builds a FileInfoItem from the given MediaStore values, resolves its type through the cache
     * and returns the part chosen by fileInfoType.
     */
    private Object checkTypeInternel(FileInfoType fileInfoType, boolean fileCheckFlag, long id, String data, long size,
            long date_taken) {

        FileInfoItem fileInfoItem = new FileInfoItem(mApplication);

        fileInfoItem.id = id;
        fileInfoItem.data = data;
        fileInfoItem.size = size;
        fileInfoItem.date_taken = date_taken;

        checkFileInfoItemHashMap(fileInfoItem, fileCheckFlag);

        return getFileInfoResultValue(fileInfoType, fileInfoItem);

    }

    /**
     * Starts from 0L, so the empty default branch returns a boxed zero. The result is an Object
     * that each public caller casts.
     */
    private Object getFileInfoResultValue(FileInfoType fileInfoType, FileInfoItem fileInfoItem) {
        Object retObj = 0L;
        switch (fileInfoType) {
            case FILE_TYPE_ALL:
                retObj = fileInfoItem;
                break;
            case FILE_TYPE_NOTE:
                retObj = fileInfoItem.note_info;
                break;
            case FILE_TYPE_DRM:
                retObj = fileInfoItem.drm;
                break;
            case FILE_TYPE_SOUND_SCENE:
                retObj = fileInfoItem.sound_scene;
                break;
            case FILE_TYPE_3D_PANORAMA:
                retObj = fileInfoItem.panorama_3d;
                break;
            default:
        }
        return retObj;
    }

    /**
     * A new clean call interrupts a pass still running before starting its own.
     */
    private Thread mHashMapCleanThread = null;

    /**
     * Prunes and persists the cache on a background thread. A key whose file no longer exists
     * loses its entry and its row; any other key's row is written with insert-or-replace. Entries
     * with a null path stay in the map and are not written. Example: map {1:/a.jpg, 2:/gone.jpg}
     * with /gone.jpg deleted ends as map {1} and rows {1}.
     */
    private void cleanFileInfoHashMap() {

        if (mHashMapCleanThread != null && mHashMapCleanThread.isAlive()) {
            // The interrupted pass stops at its next key check.
            mHashMapCleanThread.interrupt();

        }

        mHashMapCleanThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                long checkTime = System.currentTimeMillis();
               
                // Size before pruning, for the log line.
                long hashMapSize  = mFileInfoHashMap.size(); 

                SQLiteDatabase mFileInfoDB = null;
                try {
                    mFileInfoDB = FileInfoDBHelper.getInstance(mApplication.getAndroidContext()).getWritableDatabase();
                    if (mFileInfoDB != null) {
                        try {
                            File file;
                            Long hash_key;
                            String data;
                            FileInfoHashItem fileInfoHashItem;
                            // The keys enumeration of ConcurrentHashMap tolerates puts and
                            // removals by other threads during the walk without throwing
                            // ConcurrentModificationException.
                            Enumeration<Long> fileInfoHashKeys = mFileInfoHashMap
                                    .keys();

                            while (fileInfoHashKeys.hasMoreElements()) {
                                // Returning here skips the timing log; the finally still closes
                                // the database.
                                if (Thread.interrupted()) {         
                                    return;
                                }

                                hash_key = fileInfoHashKeys.nextElement();
                                fileInfoHashItem = mFileInfoHashMap
                                        .get(hash_key);
                                data = fileInfoHashItem.filePath;

                                if (data != null) {
                                    file = new File(data);
                                    if (!file.exists()) {

                                        mFileInfoHashMap.remove(hash_key);
                                        mFileInfoDB.delete(
                                                FILE_INFO_TABLE,
                                                FILE_INFO_COLUMN_HASH_KEY
                                                        + " =?",
                                                new String[] { String
                                                        .valueOf(hash_key) });
                                        continue;
                                    }

                                    ContentValues values = new ContentValues();
                                    values.put(
                                            FILE_INFO_COLUMN_HASH_KEY,
                                            hash_key);
                                    values.put(
                                            FILE_INFO_COLUMN_FILE_PATH,
                                            fileInfoHashItem.filePath);
                                    values.put(
                                            FILE_INFO_COLUMN_FILE_INFO_TYPE,
                                            fileInfoHashItem.fileInfoType);
                                    // hash_key is the table's integer primary key, so
                                    // CONFLICT_REPLACE overwrites the row for an existing key
                                    // instead of failing.
                                    mFileInfoDB.insertWithOnConflict(
                                            FILE_INFO_TABLE,
                                            null, values,
                                            SQLiteDatabase.CONFLICT_REPLACE);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {                     
                            Utils.closeSilently(mFileInfoDB);                           
                        }
                    } else {
                        Log.w(TAG, "FileInfoDB open Error!");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                checkTime = System.currentTimeMillis() - checkTime; 
                Log.d("Gallery_Performance", "cleanFileInfoHashMap End spent time[" + (checkTime) + "   msec ] "
                        + "before size : " + hashMapSize + " After Size : " + mFileInfoHashMap.size());
            }
        });

        mHashMapCleanThread.setName("CleanFileInfoHash");

        try {
            if (mHashMapCleanThread.getState() == Thread.State.NEW
                    && !mHashMapCleanThread.isAlive()) {
                mHashMapCleanThread.start();
            }
        } catch (Exception ex) {
            Log.d(TAG, "cleanFileInfoHashMap start error." + ex);
        }
    }

    /**
     * Table and column names shared by the helper's schema and by the load and clean queries.
     */
    private static String FILE_INFO_TABLE = "file_info";

    private static String FILE_INFO_COLUMN_HASH_KEY = "hash_key";
    private static String FILE_INFO_COLUMN_FILE_PATH = "file_path";
    private static String FILE_INFO_COLUMN_FILE_INFO_TYPE = "file_info_type";

    /**
     * Opens FileInfo.db in the app's private database storage; getInstance keeps one helper.
     */
    private static class FileInfoDBHelper extends SQLiteOpenHelper {

        /**
         * Raising this triggers onUpgrade, which discards all stored rows.
         */
        private static int FILE_INFO_DB_VERSION = 1;
        private static FileInfoDBHelper mInstance = null;
        private final Context mContext;

        public FileInfoDBHelper(Context context) {
            super(context, "FileInfo.db", null, FILE_INFO_DB_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // In SQLite, hash_key as INTEGER PRIMARY KEY becomes the row id, so lookups and
            // deletes by key use the table's own index.
            String str = "CREATE TABLE " + FILE_INFO_TABLE
                    + "("
                    + FILE_INFO_COLUMN_HASH_KEY + " INTEGER PRIMARY KEY, "
                    + FILE_INFO_COLUMN_FILE_PATH + " TEXT, "
                    + FILE_INFO_COLUMN_FILE_INFO_TYPE + " INTEGER)";
            db.execSQL(str);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates the table; its rows are a cache that the queue thread refills.
            db.execSQL("DROP TABLE IF EXISTS " + FILE_INFO_TABLE);
            onCreate(db);
        }

        /**
         * Keeps the first context passed; later calls return the same helper.
         */
        public static FileInfoDBHelper getInstance(Context context) {

            if (mInstance == null) {
                mInstance = new FileInfoDBHelper(context);
            }
            return mInstance;
        }
    }

    /**
     * Cache value: the file path lets the clean pass test whether the file still exists, and the
     * type bits are copied into a FileInfoItem on a hit.
     */
    private class FileInfoHashItem {

        String filePath;
        long fileInfoType;

        public FileInfoHashItem(String filePath, long fileInfoType) {
            this.filePath = filePath;
            this.fileInfoType = fileInfoType;
        }
    }

}
