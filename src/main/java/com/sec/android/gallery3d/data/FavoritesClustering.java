/*
 * Puts the favorite items of a set into one cluster named Favorites with no key: run sizes a list
 * to the set's total item count and passes it to enumerateTotalFavoriteMediaItems.
 */
package com.sec.android.gallery3d.data;

import java.util.ArrayList;

public class FavoritesClustering extends Clustering {
    private static final String CLUSTER_NAME = "Favorites";
    private static final int CLUSTER_COUNT = 1;

    private ArrayList<Path> result = null;

    @Override
    public void run(MediaSet baseSet) {
	int total = baseSet.getTotalMediaItemCount();
	// With no items result stays null, so getCluster then returns null.
	if (total > 0) {
		result = new ArrayList<Path>(total);
		enumerateTotalFavoriteMediaItems(baseSet, result, total);
	}
    }

    @Override
    public int getNumberOfClusters() {
        return CLUSTER_COUNT;
    }

    @Override
    public ArrayList<Path> getCluster(int index) {
        // The index is ignored; every index gives the same list.
        return result;
    }

    @Override
    public String getClusterName(int index) {
        return CLUSTER_NAME;
    }

    @Override
    public String getClusterKey(int index) {
        return null;
    }
}
