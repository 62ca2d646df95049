/*
 * Gets a file for a key either from the cache folder or by streaming the URL into a per-thread
 * temporary file that is renamed into place. It then records an Entry for the file and trims the
 * folder to capacity. mEntries maps each key to its entry under the cache's monitor. Keys are also
 * the file names, which is how trim finds the entry of each file. Entries hold weak references to
 * the decoders reading them, and trim skips files whose decoders are still reachable.
 */
package com.sec.android.gallery3d.data;

import android.content.Context;
import android.util.Log;

import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.ThreadPool.CancelListener;
import com.sec.android.gallery3d.util.ThreadPool.JobContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Files downloaded from devices on the local network, kept in a folder by key. A download goes
 * straight to the device, past any proxy. When the folder passes its capacity the oldest files
 * go, except those still read by a decoder associated with their entry.
 */
public class DownloadCache {
    private static final String TAG = "DownloadCache";
    private static final int BUFFER_SIZE = 8192;
    /**
     * Suffix of in-progress files; trim never deletes them, and they become the real file only by
     * rename after a complete download.
     */
    private static final String DOWNLOADING = ".download";

    private final File mRoot;
    /**
     * Byte limit for the sum of all file lengths in mRoot, temporary downloads included.
     */
    private final long mCapacity;
    /**
     * Maps a key, which is also the file name under mRoot, to its entry; read and written only
     * under this object's monitor.
     */
    private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

    public DownloadCache(Context context, File root, long capacity) {
        mRoot = root;
        mCapacity = capacity;
    }

    /**
     * The cached file for key, downloaded from url first when it isn't there; null when the
     * download fails or the job is cancelled.
     */
    public Entry downloadNoNetworkProxy(JobContext jc, URL url, String key) {
        File file = new File(mRoot, key);
        synchronized (this) {
            Entry entry = mEntries.get(key);
            // Fast path: a known key whose file still exists returns its existing entry.
            if (entry != null && entry.cacheFile.isFile()) return entry;
        }
        // A file already present but not yet in mEntries is reused without downloading.
        if (!file.isFile()) {
            // Downloading runs outside the lock so other keys can proceed meanwhile; the thread id
            // keeps concurrent downloads of one key apart, so key "a1" on thread 12 writes
            // "a1.12.download".
            File temp = new File(mRoot, key + "." + Thread.currentThread().getId() + DOWNLOADING);
            // A partial file from a failed or cancelled download, or one whose rename fails, is
            // deleted and the call returns null.
            if (!download(jc, url, temp) || !temp.renameTo(file)) {
                temp.delete();
                return null;
            }
        }
        synchronized (this) {
            // Another thread may have added the key during the download; its entry is reused, so
            // both callers share one list of users.
            Entry entry = mEntries.get(key);
            if (entry == null) {
                entry = new Entry(file);
                mEntries.put(key, entry);
            }
            // The new file is the newest one, so trim considers it for deletion last.
            trim();
            return entry;
        }
    }

    private boolean download(JobContext jc, URL url, File target) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Proxy.NO_PROXY connects directly even when a system proxy is set.
            final URLConnection connection = url.openConnection(Proxy.NO_PROXY);
            // Disconnecting an HTTP connection on cancel makes a blocked read fail with
            // IOException, so the loop ends without waiting for more data; other connection types
            // rely on the per-buffer check.
            jc.setCancelListener(new CancelListener() {
                @Override
                public void onCancel() {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            });
            is = connection.getInputStream();
            os = new FileOutputStream(target);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = is.read(buffer)) != -1) {
                // Checked before each write, so a cancelled job stops after at most one more
                // buffer.
                if (jc.isCancelled()) return false;
                os.write(buffer, 0, n);
            }
            // A cancel that arrives after the last read still counts as a failure.
            return !jc.isCancelled();
        } catch (IOException e) {
            Log.w(TAG, "fail to download " + url, e);
            return false;
        } finally {
            // Cleared so that a later cancel of the job does not disconnect a connection this call
            // no longer uses.
            jc.setCancelListener(null);
            Utils.closeSilently(is);
            Utils.closeSilently(os);
        }
    }

    /**
     * Deletes the oldest files until the folder fits its capacity; files in use stay.
     */
    private void trim() {
        // Called with the cache's monitor held, so mEntries and the in-use checks stay consistent
        // while files are chosen.
        File[] files = mRoot.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        // Example: a capacity of 10 MB with three 4 MB files totals 12 MB; after sorting oldest
        // first, deleting the oldest leaves 8 MB and the loop stops.
        if (total <= mCapacity) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Utils.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= mCapacity) break;
            // Temporary files count toward the total but are never deleted, so the folder can stay
            // above capacity while downloads run or files are in use.
            if (f.getName().endsWith(DOWNLOADING)) continue;
            Entry entry = mEntries.get(f.getName());
            if (entry != null && entry.isInUse()) continue;
            long length = f.length();
            // An entry is dropped only when its file was really deleted; a failed delete leaves
            // both the entry and the total unchanged.
            if (f.delete()) {
                total -= length;
                mEntries.remove(f.getName());
            }
        }
    }

    public static class Entry {
        public final File cacheFile;
        /**
         * Weak references, so a decoder that is garbage-collected stops holding the file without
         * an explicit release.
         */
        private final ArrayList<WeakReference<Object>> mUsers =
                new ArrayList<WeakReference<Object>>();

        Entry(File file) {
            cacheFile = file;
        }

        /**
         * Keeps the file while the decoder reading it lives.
         */
        public synchronized void associateWith(Object decoder) {
            mUsers.add(new WeakReference<Object>(decoder));
        }

        synchronized boolean isInUse() {
            // Walks backwards so removing cleared references does not shift the ones still to be
            // visited; once all decoders are collected, the file is no longer in use.
            for (int i = mUsers.size() - 1; i >= 0; i--) {
                if (mUsers.get(i).get() == null) mUsers.remove(i);
            }
            return !mUsers.isEmpty();
        }
    }
}
