/*
 * Rebuilds its cluster albums from the base set whenever the base set's version moves on, and
 * forwards base changes to its own listeners. The name edits pass this set as the parent, so each
 * edited album also notifies this set.
 */
package com.sec.android.gallery3d.data;

import com.sec.android.gallery3d.app.GalleryActivity;

import java.util.ArrayList;

/**
 * The clusters of a base set made by a clustering, each a ClusterAlbum under this set's path.
 */
public class ClusterAlbumSet extends MediaSet implements ContentListener {
    private final DataManager mDataManager;
    private final MediaSet mBaseSet;
    private final Clustering mClustering;
    private final ArrayList<ClusterAlbum> mAlbums = new ArrayList<ClusterAlbum>();
    private long mBaseVersion = INVALID_DATA_VERSION;

    public ClusterAlbumSet(Path path, DataManager dataManager, MediaSet baseSet,
            Clustering clustering) {
        super(path, INVALID_DATA_VERSION);
        mDataManager = dataManager;
        mBaseSet = baseSet;
        mClustering = clustering;
        baseSet.addContentListener(this);
    }

    @Override
    public String getName() {
        return mBaseSet.getName();
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public synchronized long reload() {
        long version = mBaseSet.reload();
        // Clustering runs only when the base set reports a newer version; otherwise the albums and
        // version stay as they are.
        if (version > mBaseVersion) {
            mBaseVersion = version;
            mClustering.run(mBaseSet);
            mAlbums.clear();
            for (int i = 0, n = mClustering.getNumberOfClusters(); i < n; i++) {
                ArrayList<Path> paths = mClustering.getCluster(i);
                // A null cluster is skipped, but later clusters keep their indexes, so a missing
                // key still names the child by its cluster index; for example, cluster 3 becomes
                // child "3".
                if (paths == null) continue;
                String key = mClustering.getClusterKey(i);
                Path childPath = mPath.getChild(key != null ? key : String.valueOf(i));
                // Reusing the album the data manager already holds at this path keeps one object,
                // with its listeners, per path across reclusterings.
                ClusterAlbum album = (ClusterAlbum) mDataManager.peekMediaSet(childPath);
                if (album == null) album = new ClusterAlbum(childPath, mDataManager, this);
                album.setMediaItems(paths);
                album.setName(mClustering.getClusterName(i));
                mAlbums.add(album);
            }
            // The version is bumped once per rebuild, after the album list is complete.
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    /** Names the faces of the given clusters after the person. */
    public void updateClusterName(GalleryActivity activity, ArrayList<MediaSet> sets,
            String name, String displayName) {
        for (MediaSet set : sets) {
            if (set instanceof ClusterAlbum) {
                ClusterAlbum album = (ClusterAlbum) set;
                // Each album notifies this set on its own, so naming three clusters sends three
                // notifications.
                album.updateSlotName(activity, album.getMediaItems(), name, displayName, this);
            }
        }
    }

    /** Removes the person tag from the faces of the given clusters. */
    public void removeClusterName(GalleryActivity activity, ArrayList<MediaSet> sets) {
        for (MediaSet set : sets) {
            if (set instanceof ClusterAlbum) {
                ClusterAlbum album = (ClusterAlbum) set;
                // 1 and 0 are ClusterAlbum's codes for removing and for confirming the tag.
                album.updateOperation(activity, album.getMediaItems(), 1, null, this);
            }
        }
    }

    /** Confirms the recommended person of the faces of the given clusters. */
    public void confirmClusterName(GalleryActivity activity, ArrayList<MediaSet> sets) {
        for (MediaSet set : sets) {
            if (set instanceof ClusterAlbum) {
                ClusterAlbum album = (ClusterAlbum) set;
                album.updateOperation(activity, album.getMediaItems(), 0, null, this);
            }
        }
    }
}
