/*
 * Splits a media set into a document group and a non-document group using the obj_type that the
 * smart_sort media provider stores per file path. run first copies each item's path and file path,
 * then loads the whole file_path to obj_type table into a map, and then looks up each item. A type
 * above zero goes to the document list and zero to the other, while a missing or negative type
 * leaves the item out. The accessors read the parallel mNames and mClusters lists, which run
 * creates, so run must come before them.
 */
package com.sec.android.gallery3d.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

class DocumentClustering extends Clustering {
    /**
     * Parallel to mClusters: entry i names cluster i.
     */
    private ArrayList<String> mNames;
    private ArrayList<ArrayList<Path>> mClusters;
    private Context mContext;

    private static class SmallItem {
        String filePath;
        Path path;
    }

    public DocumentClustering(Context context) {
        mContext = context;
    }

    @Override
    public void run(MediaSet baseSet) {
        final int total = baseSet.getTotalMediaItemCount();
        final SmallItem sItems[] = new SmallItem[total];
        ArrayList<Path> docs;
        ArrayList<Path> noDocs;
        HashMap<String, Integer> queryData;
        Integer queryIntegerValue;
        Cursor cursor;

        baseSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                // The bounds check ignores items beyond the count the set reported; slots never
                // filled stay null and are skipped later.
                if (index >= 0 && index < total) {
                    sItems[index] = new SmallItem();
                    sItems[index].path = item.getPath();
                    sItems[index].filePath = item.getFilePath();
                }
            }
        });

        mNames = new ArrayList<String>();
        mClusters = new ArrayList<ArrayList<Path>>();

        docs = new ArrayList<Path>();
        noDocs = new ArrayList<Path>();

        cursor = null;
        queryData = new HashMap<String, Integer>();
        try {
            cursor = mContext.getContentResolver().query(
                    Uri.parse("content://media/external/smart_sort"),
                    new String[] { "file_path", "obj_type" },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    queryData.put(cursor.getString(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            Utils.closeSilently(cursor);
        }

        // do object match
        if (!queryData.isEmpty()) {
            for (int i = 0; i < total; i++) {
                if (sItems[i] == null)
                    continue;
                queryIntegerValue = queryData.get(sItems[i].filePath);
                if (queryIntegerValue == null)
                    continue;
                int typeOfDocument = queryIntegerValue;
                if (typeOfDocument > 0) {
                    docs.add(sItems[i].path);
                } else if (typeOfDocument == 0) {
                    noDocs.add(sItems[i].path);
                }
            }

            // Empty groups are not added, so the cluster count is 0, 1 or 2, and the document
            // group, when present, is always index 0.
            if (!docs.isEmpty()) {
                mNames.add(mContext.getResources().getString(R.string.document));
                mClusters.add(docs);
            }
            if (!noDocs.isEmpty()) {
                mNames.add(mContext.getResources().getString(R.string.no_document));
                mClusters.add(noDocs);
            }
        }
        return;
    }

    @Override
    public int getNumberOfClusters() {
        return mClusters.size();
    }

    @Override
    public ArrayList<Path> getCluster(int index) {
        return mClusters.get(index);
    }

    @Override
    public String getClusterName(int index) {
        return mNames.get(index);
    }

    @Override
    public String getClusterKey(int index) {
        return null;
    }

}
