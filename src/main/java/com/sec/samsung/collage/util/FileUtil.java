/*
 * Copies, renames and deletes files, and runs media operations in the background whose progress
 * and cancellation file copies can see. A static table maps each progress listener to its
 * MediaOperations task. operateMedias adds an entry, the wrapping listener's onCompleted removes
 * it, and copyFile reads the same table to notify every listener after each chunk and to stop once
 * the tasks are cancelled. When no name is given, copy destinations are made unique by appending "
 * (n)". getSelectedMediaSize totals the sizes of the current selection.
 */
package com.sec.samsung.collage.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.LocalMediaItem;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.data.OnProgressListener;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class FileUtil {
    /**
     * Capacity of the direct buffer. Each read moves at most this many bytes, and each progress
     * callback reports the length of one read.
     */
    private static final int FILE_COPY_CHUNK_SIZE = 8192;

    /**
     * Key under which getSelectedMediaSize stores the sum of all sizes, beside the per-item
     * entries keyed by URI hash.
     */
    public static final Integer TOTAL_FILE_SIZE_KEY = 0;
    /**
     * Passed by copyFile as the size argument of onProgress in place of a real total.
     */
    public static final int USE_FILE_SIZE = -1;

    private Context mContext;
    private StatusProxy mStatusProxy;

    /**
     * Static, so it is shared by every FileUtil instance: cancelOperation and isTaskCancelled see
     * tasks started through any instance.
     */
    private static Hashtable<OnProgressListener, MediaOperations> mTasks = new Hashtable<OnProgressListener, MediaOperations>();

    /**
     * The context must be a GalleryActivity, because it is cast to one to reach the facade and the
     * status proxy.
     */
    public FileUtil(Context context) {
        mContext = context;
        GalleryFacade facade = GalleryFacade.getInstance((GalleryActivity) mContext);
        mStatusProxy = (StatusProxy) facade.retrieveProxy("STATUS_PROXY");
    }

    /**
     * Paths are compared as plain strings, so the same file written two ways passes the first
     * check. File.renameTo reports failure by returning false, which is turned into an IOException
     * here.
     */
    public void rename(String srcPath, String dstPath) throws IOException {
        if (srcPath.equals(dstPath)) {
            throw new DestAlreadyExistException("File name is same : " + srcPath);
        }
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);
        if (dstFile.exists()) {
            throw new DestAlreadyExistException("A target already exist : ");
        }
        if (!srcFile.renameTo(dstFile)) {
            throw new IOException("File.renameTo() returns false");
        }
    }

    /**
     * Copies the specified source file to the specified destination directory. The new file name
     * will save with unoverwritten filename.
     *
     * @param srcFilePath
     *     source file full path
     * @param dstFilePath
     *     destination file path
     * @param newFileName
     *     When you want to change name, set the filename. If param is null, the name does not
     *     change.
     * @return the path name of the copied file
     * @throws IOException
     *     input or output operation is failed.
     */
    public static String copyFile(String srcFilePath, String dstFilePath, String newFileName)
        throws IOException {
        // With newFileName the target path is used as given, and FileOutputStream truncates any
        // file already there. Without it, getDstFilePath picks a name that is not yet taken.
        String absPath;
        if (newFileName != null) {
            absPath = new File(dstFilePath, newFileName).getAbsolutePath();
        } else {
            absPath = getDstFilePath(srcFilePath, dstFilePath);
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel in = null;
        FileChannel out = null;

        try {
            fis = new FileInputStream(srcFilePath);
            fos = new FileOutputStream(absPath);
            in = fis.getChannel();
            out = fos.getChannel();
            // A live key view of the shared table, so listeners registered during the copy are
            // also notified.
            Set<OnProgressListener> listeners = mTasks.keySet();
            ByteBuffer buf = ByteBuffer.allocateDirect(FILE_COPY_CHUNK_SIZE);
            int len;

            // For a 20000-byte file the reads return 8192, 8192 and 3616. After a full read,
            // position(0) exposes the whole buffer for writing. After a short read, flip limits
            // the write to the bytes read.
            while ((len = in.read(buf)) != -1) {
                if (len == FILE_COPY_CHUNK_SIZE) {
                    buf.position(0);
                } else {
                    buf.flip();
                }

                out.write(buf);

                // Either branch puts the position back to 0 with room for a full chunk, which
                // readies the buffer for the next read.
                if (len == FILE_COPY_CHUNK_SIZE) {
                    buf.rewind();
                } else {
                    buf.clear();
                }

                // Checked after every chunk. The partial copy is deleted, but the method still
                // returns absPath, which then names no file.
                if (isTaskCancelled()) {
                    deleteFile(absPath);
                    break;
                }

                // Each listener receives the byte count of this chunk. USE_FILE_SIZE is passed in
                // place of a total size.
                for (OnProgressListener listener : listeners) {
                    listener.onProgress(len, USE_FILE_SIZE);
                }
            }
        } catch (IOException ioe) {
            // The partial output is removed before the exception is passed on. deleteFile does
            // nothing if the file was never created.
            deleteFile(absPath);
            throw ioe;
        } finally {
            Utils.closeSilently(fis);
            Utils.closeSilently(fos);
            Utils.closeSilently(in);
            Utils.closeSilently(out);
        }

        return absPath;
    }

    /**
     * Does nothing when the file is missing. The result of delete is ignored.
     */
    public static void deleteFile(String dstFilePath) {
        File file = new File(dstFilePath);
        if ((file != null) && file.exists()) {
            file.delete();
        }
    }

    /**
     * @return the copied file name which is added (n) if the same name file is exist
     */
    public static String getDstFilePath(String srcFilePath, String dstAlbumPath) {
        // The counter is always added to the source name and is never stacked. If "a.jpg" and "a
        // (1).jpg" both exist, the result ends in "a (2).jpg".
        int num = 1;
        File f;
        File dstFolder = new File(dstAlbumPath);
        File srcFile = new File(srcFilePath);
        File newFile = new File(dstFolder, srcFile.getName());

        while (newFile.exists()) {
            f = new File(dstFolder, addPostfix(srcFile, num++));
            newFile = f;
        }
        return newFile.getAbsolutePath();
    }

    /**
     * Splits at the last dot. "x.tar.gz" with 3 gives "x.tar (3).gz", "README" gives "README (3)",
     * and ".nomedia" has its dot at index 0, so it gives " (3).nomedia".
     */
    private static String addPostfix(File f, int postfixNum) {
        String str = null;
        String fullName = f.getName();
        int index = fullName.lastIndexOf('.');

        if (index != -1) {
            String name = fullName.substring(0, index);
            String ext = fullName.substring(index, fullName.length());
            StringBuffer sb = new StringBuffer(name);
            sb.append(" (").append(postfixNum).append(')').append(ext);
            str = sb.toString();
        } else {
            StringBuffer sb = new StringBuffer(f.getName());
            sb.append(" (").append(postfixNum).append(')');
            str = sb.toString();
        }

        return str;
    }

    public void addNewFileToDB(String filePath) {
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
    }

    /**
     * Every running task is cancelled first, including tasks started through other instances. The
     * wrapper allows a null listener, returns false from handleOperation when there is none, and
     * removes its own table entry on completion. The entry is registered before execute, so copies
     * running inside the task can already find it.
     */
    public MediaOperations operateMedias(MediaSet parentMediaSet, OnProgressListener onProgressListener) {
        cancelOperation(); // cancel previous task if any
        final OnProgressListener progressListener = new OnProgressListener() {
            @Override
            public void onProgress(int pgcBarinc, int size) {
                if (onProgressListener != null) {
                    onProgressListener.onProgress(pgcBarinc, size);
                }
            }

            @Override
            public boolean handleOperation(MediaObject mediaItems) {
                if (onProgressListener != null) {
                    return onProgressListener.handleOperation(mediaItems);
                }
                return false;
            }

            @Override
            public void onCompleted(boolean canceled) {
                if (onProgressListener != null) {
                    onProgressListener.onCompleted(canceled);
                }
                // Here this is the anonymous wrapper, the same object used as the key in
                // mTasks.put.
                mTasks.remove(this);
            }
        };
        mStatusProxy.setReloadRequiredOnResume(true);
        MediaOperations mOperateMediaAsyncTask = new MediaOperations(parentMediaSet, progressListener, mContext);
        mTasks.put(progressListener, mOperateMediaAsyncTask);
        mOperateMediaAsyncTask.execute();
        return mOperateMediaAsyncTask;
    }

    /**
     * cancel(true) may interrupt the worker thread. Entries stay in the table until their
     * onCompleted removes them.
     */
    public void cancelOperation() {
        for (MediaOperations task : mTasks.values()) {
            task.cancel(true);
        }
    }

    /**
     * Returns true only when the table is not empty and every task is cancelled. An empty table
     * gives false, and with two tasks of which one is still running the result is false.
     */
    private static boolean isTaskCancelled() {
        boolean cancelled = false;
        for (MediaOperations task : mTasks.values()) {
            if (!task.isCancelled()) {
                return false;
            }
            cancelled = true;
        }
        return cancelled;
    }

    public HashMap<Integer, Long> getSelectedMediaSize() {
        SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) mContext)
            .retrieveProxy("SELECTION_MODE_PROXY");
        // Works on a copy of the selection list.
        List<MediaObject> mediaObjects = new ArrayList<MediaObject>(selectionModeProxy.getMediaList());
        int count = mediaObjects.size();
        HashMap<Integer, Long> fileSize = new HashMap<Integer, Long>();
        // Example: two selected items of 100 and 250 bytes give one entry for each URI hash, plus
        // 350 under TOTAL_FILE_SIZE_KEY. Null items are skipped, and an item with no size detail
        // counts as 0.
        long totalSize = 0;
        for (int i = 0; i < count; i++) {
            MediaObject item = mediaObjects.get(i);
            if (item != null) {
                long temp = 0;
                if (item instanceof LocalMediaItem) {
                    temp = ((LocalMediaItem) item).getSize();
                } else {
                    Object obj = null;
                    MediaDetails details;
                    details = item.getDetails();
                    if (details != null) {
                        // size detail
                        obj = details.getDetail(14);
                    }

                    if (obj != null) {
                        temp = ((Long) obj).longValue();
                    }
                }
                totalSize += temp;
                // Callers look an item up by the hashCode of its content URI.
                fileSize.put(item.getContentUri().hashCode(), temp);
            }
        }
        fileSize.put(TOTAL_FILE_SIZE_KEY, totalSize);
        return fileSize;
    }
}
