/*
 * Gives each activity one repository, created on first request, holding copies of item positions
 * keyed by an integer identity. putPosition adds the offset set by setOffset to its copy at the
 * time of the call, so a later setOffset does not move entries already stored. clear drops all
 * positions but keeps the offset.
 */
package com.sec.android.gallery3d.ui;

import com.sec.android.gallery3d.app.GalleryActivity;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Screen positions of items, kept per activity, so that a view that opens or closes an item can
 * animate it from or to where another view showed it. Positions are stored relative to the offset
 * set last.
 */
public class PositionRepository {
    /**
     * Weak keys let an activity, and with it its repository, be collected; getInstance is
     * synchronized because WeakHashMap itself is not.
     */
    private static final WeakHashMap<GalleryActivity, PositionRepository> sMap =
            new WeakHashMap<GalleryActivity, PositionRepository>();

    public static class Position implements Cloneable {
        public float x;
        public float y;
        public float z;

        public Position() {
        }

        public Position(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Position clone() {
            // Copies into a new object rather than using Object.clone.
            return new Position(x, y, z);
        }
    }

    private final HashMap<Integer, Position> mData = new HashMap<Integer, Position>();
    private int mOffsetX;
    private int mOffsetY;

    public static synchronized PositionRepository getInstance(GalleryActivity activity) {
        PositionRepository repository = sMap.get(activity);
        if (repository == null) {
            repository = new PositionRepository();
            sMap.put(activity, repository);
        }
        return repository;
    }

    public void setOffset(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    public void putPosition(int identity, Position position) {
        // The copy keeps later changes to the caller's object out of the stored entry.
        Position clone = position.clone();
        clone.x += mOffsetX;
        clone.y += mOffsetY;
        // Putting the same identity again replaces the earlier position.
        mData.put(identity, clone);
    }

    public void clear() {
        mData.clear();
    }
}
