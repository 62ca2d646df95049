/*
 * Holds GroupItem, a plain pair of a group id and its name, with public fields and no behaviour of
 * its own.
 */
package com.sec.android.gallery3d.data;

/**
 * The groups a person's faces fall in. GroupItem is one group of a face; the app keeps them per
 * face id to tell whether a face belongs to the group on show.
 */
public class GroupClustering {
    public static class GroupItem {
        public int mId;
        public String mName;

        public GroupItem(int id, String name) {
            mId = id;
            mName = name;
        }
    }
}
