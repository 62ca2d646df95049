/*
 * Shows several sets of one bucket as a single leaf album. Items are read from all sources at
 * once, sorted, and cached in mItems. reload reloads every source and drops the cache when any
 * source reports a version newer than the album's, so the next read rebuilds the list. The album
 * listens to each source and passes its dirty notices on to its own listeners. Name, bucket and
 * folder come from the sources, and delete and hide fan out to every source or item.
 */
package com.sec.android.gallery3d.data;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.util.MediaSetUtils;
import com.sec.samsung.collage.util.LocalDatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One album made of several sets of the same bucket (its images and its videos), their items
 * merged in the comparator's order.
 */
public class LocalMergeAlbum extends MediaSet implements ContentListener {
    private final Comparator<MediaItem> mComparator;
    private final GalleryApp mApplication;
    private final MediaSet[] mSources;
    /**
     * Null until first read and again after reload sees a change; read and cleared only inside
     * synchronized methods.
     */
    private ArrayList<MediaItem> mItems;

    public LocalMergeAlbum(Path path, Comparator<MediaItem> comparator, GalleryApp application,
            MediaSet[] mediaSets) {
        super(path, INVALID_DATA_VERSION);
        mComparator = comparator;
        mApplication = application;
        mSources = mediaSets;
        for (MediaSet set : mSources) {
            // The album registers itself with each source, so a change in any source reaches
            // onContentDirty.
            set.addContentListener(this);
        }
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    private synchronized ArrayList<MediaItem> items() {
        if (mItems == null) {
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            for (MediaSet set : mSources) {
                // Each source is read whole, so building the list costs one full read of every
                // source.
                items.addAll(set.getMediaItem(0, set.getMediaItemCount()));
            }
            // A stable sort keeps each source's own order among equal keys.
            Collections.sort(items, mComparator);
            mItems = items;
        }
        return mItems;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return range(items(), start, count);
    }

    @Override
    public int getMediaItemCount() {
        // Summed from the sources each time rather than taken from the cached list.
        int count = 0;
        for (MediaSet set : mSources) {
            count += set.getMediaItemCount();
        }
        return count;
    }

    @Override
    public synchronized long reload() {
        boolean changed = false;
        for (MediaSet set : mSources) {
            long version = set.reload();
            // Compared with the album's own version: with the album at 7 and a source returning 9,
            // the cache is dropped. Every source is still reloaded.
            if (version > mDataVersion) changed = true;
        }
        if (changed) {
            mItems = null;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public String getName() {
        for (MediaSet set : mSources) {
            // First non-empty source wins, e.g. no images but three videos gives the video set's
            // name; otherwise the first source's name, or "" with no sources.
            if (set.getMediaItemCount() > 0) return set.getName();
        }
        return mSources.length == 0 ? "" : mSources[0].getName();
    }

    @Override
    public int getBucketId() {
        // -1 with no sources, the same as MediaSet's default.
        return mSources.length == 0 ? -1 : mSources[0].getBucketId();
    }

    @Override
    public String getPathOnFileSystem() {
        for (MediaSet set : mSources) {
            String path = set.getPathOnFileSystem();
            if (path != null) return path;
        }
        return null;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    public boolean isCameraAlbum() {
        return getBucketId() == MediaSetUtils.CAMERA_BUCKET_ID;
    }

    public boolean isPhotoFrameAlbum() {
        return getBucketId() == MediaSetUtils.PHOTOFRAME_BUCKET_ID;
    }

    /** Whether a burst shot group is among the album's items. */
    public boolean haveBurstShotImages() {
        for (MediaItem item : items()) {
            if (item.getGroupId() > 0) return true;
        }
        return false;
    }

    @Override
    public long getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO | SUPPORT_HIDE_ALBUM;
    }

    @Override
    public void delete() {
        for (MediaSet set : mSources) {
            set.delete();
        }
    }

    /** Hides the whole album: every item goes to the album's hidden folder. */
    @Override
    public boolean hide(String folderPath) {
        String folder = getPathOnFileSystem();
        // Without a folder nothing is moved.
        if (folder == null) return false;
        boolean result = true;
        // Each item gets the non-null folder, so local items go to the album's hidden folder. A
        // failure makes the result false but does not stop the rest.
        for (MediaItem item : getMediaItem(0, getMediaItemCount())) {
            if (!item.hide(folder)) result = false;
        }
        // Recorded even when some items could not be hidden.
        LocalDatabaseManager.getInstance(mApplication).addHiddenAlbumInfo(getBucketId());
        return result;
    }
}
