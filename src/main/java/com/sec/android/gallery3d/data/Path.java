/*
 * Builds and interns hierarchical media names. Every Path is a node in one tree under a hidden
 * root, and getChild returns the existing node for a segment while it is still referenced, so
 * equal strings give the same instance and == comparison works. fromString walks down the tree
 * from the root, while split and toString walk back up through the parents. The child maps and the
 * object references of all instances are guarded by the one Path.class lock.
 */
package com.sec.android.gallery3d.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Name of a media object, "/local/image/item/12" style: a prefix that picks the MediaSource and
 * segments under it. Paths are interned, so one string always gives the same Path instance, which
 * holds the MediaObject made for it (weakly, so an object nobody uses can go).
 */
public class Path {
    /**
     * Hidden top node. Its segment never appears in split, toString or getPrefix, and paths
     * directly under it report no parent.
     */
    private static final Path sRoot = new Path(null, "ROOT");

    private final Path mParent;
    private final String mSegment;
    /**
     * Weak, so a cached MediaObject is released once nothing else holds it; getObject then returns
     * null.
     */
    private WeakReference<MediaObject> mObject;
    /**
     * Created lazily on the first getChild. Values are weak, so unused child paths can be
     * collected, after which a new instance is made for that segment.
     */
    private HashMap<String, WeakReference<Path>> mChildren;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    public Path getChild(String segment) {
        // One global lock rather than one per instance, so lookups and inserts on any node cannot
        // race with each other or with setObject and getObject.
        synchronized (Path.class) {
            if (mChildren == null) {
                mChildren = new HashMap<String, WeakReference<Path>>();
            } else {
                WeakReference<Path> ref = mChildren.get(segment);
                Path p = ref == null ? null : ref.get();
                if (p != null) return p;
            }
            Path p = new Path(this, segment);
            mChildren.put(segment, new WeakReference<Path>(p));
            return p;
        }
    }

    public Path getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    public Path getParent() {
        // Top-level paths such as /local return null, not the root. The root itself also returns
        // null, since its parent is null.
        return mParent == sRoot ? null : mParent;
    }

    public void setObject(MediaObject object) {
        synchronized (Path.class) {
            mObject = new WeakReference<MediaObject>(object);
        }
    }

    public MediaObject getObject() {
        synchronized (Path.class) {
            return mObject == null ? null : mObject.get();
        }
    }

    /** "/a/b/c" gives the interned path of the segments a, b, c; empty segments are skipped. */
    public static Path fromString(String s) {
        return fromString(s.split("/"), "/");
    }

    /**
     * The path of the given segments, as split() returns them. The separator is the one the
     * segments were split at, only "/" is in use.
     */
    public static Path fromString(String[] segments, String separator) {
        Path p = sRoot;
        for (String segment : segments) {
            // Skips the empty token that split yields before a leading slash, and any tokens from
            // doubled slashes: "/local//image" gives local, image. An empty string yields the
            // root.
            if (segment.isEmpty()) continue;
            p = p.getChild(segment);
        }
        return p;
    }

    /** The segments without the root: "/face/12/3" gives {"face", "12", "3"}. */
    public String[] split() {
        ArrayList<String> segments = new ArrayList<String>();
        // Walks up to the root, inserting each segment at the front so the result reads top-down.
        // The root alone gives an empty array.
        for (Path p = this; p != sRoot; p = p.mParent) {
            segments.add(0, p.mSegment);
        }
        return segments.toArray(new String[segments.size()]);
    }

    /** The first segment, which names the MediaSource ("local", "face", ...). */
    public String getPrefix() {
        if (this == sRoot) return "";
        // Climbs until the parent is the root; that node's segment is the first one.
        Path p = this;
        while (p.mParent != sRoot) p = p.mParent;
        return p.mSegment;
    }

    /** The last segment, the item id of an item path. */
    public String getSuffix() {
        return mSegment;
    }

    @Override
    public String toString() {
        if (this == sRoot) return "";
        StringBuilder sb = new StringBuilder();
        for (String segment : split()) {
            sb.append('/').append(segment);
        }
        return sb.toString();
    }
}
