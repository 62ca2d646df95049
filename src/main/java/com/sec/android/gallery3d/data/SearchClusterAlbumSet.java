/*
 * Clusters the items of a SearchAlbum through the given Clustering and exposes the resulting
 * sub-sets together as one list.
 */
package com.sec.android.gallery3d.data;

import java.util.ArrayList;

/**
 * The clusters of a search result: a ClusterAlbumSet whose albums are listed together.
 */
public class SearchClusterAlbumSet extends ClusterAlbumSet {
    public SearchClusterAlbumSet(Path path, DataManager dataManager, SearchAlbum searchAlbum,
            Clustering clustering) {
        super(path, dataManager, searchAlbum, clustering);
    }

    public ArrayList<ClusterAlbum> getAlbums() {
        ArrayList<ClusterAlbum> albums = new ArrayList<ClusterAlbum>();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            // The cast throws ClassCastException for any sub-set that is not a ClusterAlbum.
            albums.add((ClusterAlbum) getSubMediaSet(i));
        }
        return albums;
    }
}
