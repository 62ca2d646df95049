/*
 * Defines a grouping of a set's items: run fills the clusters, and the count and per-index getters
 * read them only after it.
 */
package com.sec.android.gallery3d.data;

import java.util.ArrayList;

/**
 * Splits the items of a set into clusters (by face, by favourite, ...): run fills them, the
 * getters read them by cluster index.
 */
public abstract class Clustering {
    public abstract void run(MediaSet baseSet);

    public abstract int getNumberOfClusters();

    public abstract ArrayList<Path> getCluster(int index);

    public String getClusterName(int index) {
        return null;
    }

    public String getClusterKey(int index) {
        return null;
    }

    /** Adds the paths of the favourite items of the set, up to total of them, to result. */
    protected void enumerateTotalFavoriteMediaItems(MediaSet baseSet, final ArrayList<Path> result,
            final int total) {
        baseSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                // The enumeration still visits every item after the limit is reached; later items
                // are just not added. result is appended to and never cleared, so paths already in
                // it count toward total, and a total of zero or less adds nothing.
                if (result.size() < total && item.isFavorite()) {
                    result.add(item.getPath());
                }
            }
        });
    }
}
