/*
 * Serves one cluster's items by resolving its stored paths through the data manager, and listens
 * to its ClusterAlbumSet so that a change there reaches this album's listeners. The set fills in
 * the paths and name on each reclustering. The tag updates write through FaceList and PersonList,
 * then give the album a new version and notify both it and the parent it is given.
 */
package com.sec.android.gallery3d.data;

import android.content.Context;

import com.arcsoft.provider.FaceList;
import com.arcsoft.provider.PersonList;
import com.sec.android.gallery3d.app.GalleryActivity;

import java.util.ArrayList;

/**
 * One cluster of a clustering: the items at a list of paths. For face clusters the paths are
 * face paths ("/face/<image>/<face>/.../<recommended>/<person>/..."), and naming, confirming or
 * removing the tag of a face writes its row of the face table.
 */
public class ClusterAlbum extends MediaSet implements ContentListener {
    /** Segments of a face path: 2 the face id, 8 the recommended person id. */
    private static final int FACE_ID = 2;
    private static final int RECOMMENDED_ID = 8;
    /** updateOperation: 0 confirms the recommended person, 1 removes the tag. */
    private static final int OP_CONFIRM = 0;
    private static final int OP_REMOVE = 1;

    private final DataManager mDataManager;
    private final MediaSet mClusterAlbumSet;
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    private String mName = "";

    public ClusterAlbum(Path path, DataManager dataManager, MediaSet clusterAlbumSet) {
        super(path, nextVersionNumber());
        mDataManager = dataManager;
        mClusterAlbumSet = clusterAlbumSet;
        clusterAlbumSet.addContentListener(this);
    }

    void setMediaItems(ArrayList<Path> paths) {
        // Replaces the list wholesale without bumping the version; reload does that when the
        // parent set has a newer version.
        mPaths = paths;
    }

    public ArrayList<Path> getMediaItems() {
        return mPaths;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // Clips the window to the list: 10 paths with start 8 and count 5 read indexes 8 and 9,
        // and a negative start begins at 0. Paths that don't resolve to a MediaItem are skipped,
        // so fewer than count may come back.
        int end = Math.min(mPaths.size(), start + count);
        for (int i = Math.max(0, start); i < end; i++) {
            MediaObject object = mDataManager.getMediaObject(mPaths.get(i));
            if (object instanceof MediaItem) result.add((MediaItem) object);
        }
        return result;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public long reload() {
        // Reloading the parent reclusters and refills this album's paths; when its version passes
        // this album's, the album takes a fresh version so that its readers reload.
        if (mClusterAlbumSet.reload() > mDataVersion) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    /** Confirms (0) or removes (1) the person tag of the faces at the paths. */
    public void updateOperation(GalleryActivity activity, ArrayList<Path> paths, int operation,
            Object unused, MediaSet parentSet) {
        Context context = activity.getAndroidContext();
        for (Path path : paths) {
            String[] segments = path.split();
            // The path needs a numeric segment at FACE_ID (and at RECOMMENDED_ID when confirming),
            // or parsing throws; other operation values write nothing but still notify.
            int faceId = Integer.parseInt(segments[FACE_ID]);
            if (operation == OP_REMOVE) {
                FaceList.setFaceUnknown(context, faceId);
            } else if (operation == OP_CONFIRM) {
                FaceList.setPerson(context, faceId, Integer.parseInt(segments[RECOMMENDED_ID]));
            }
        }
        changed(parentSet);
    }

    /** Tags the faces at the paths with the person of the name (made when new). */
    public void updateSlotName(GalleryActivity activity, ArrayList<Path> paths, String name,
            String displayName, MediaSet parentSet) {
        Context context = activity.getAndroidContext();
        int personId = PersonList.addPerson(context, name);
        // A person id of 0 or less stops before any face is written and without notification.
        if (personId <= 0) return;
        if (displayName != null) PersonList.updateJoinedName(context, personId, displayName);
        for (Path path : paths) {
            FaceList.setPerson(context, Integer.parseInt(path.split()[FACE_ID]), personId);
        }
        changed(parentSet);
    }

    private void changed(MediaSet parentSet) {
        // The new version is set before the notifications, so listeners that reload see this album
        // as changed.
        mDataVersion = nextVersionNumber();
        notifyContentChanged();
        if (parentSet != null) parentSet.notifyContentChanged();
    }
}
