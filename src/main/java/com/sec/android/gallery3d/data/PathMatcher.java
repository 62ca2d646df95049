/*
 * Matches paths against a trie of registered patterns, with one node per segment, where a "*"
 * child accepts any segment and records it. match fills a shared variable list that getVar and
 * getIntVar read, so each match overwrites the variables of the previous one. Read the variables
 * before the next call to match.
 */
package com.sec.android.gallery3d.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Matches paths against patterns such as "/hidden/image/*": each "*" takes any one segment, which
 * getIntVar / getVar then give back in order for the last match. match returns the code given
 * with the pattern, or NOT_FOUND.
 */
public class PathMatcher {
    public static final int NOT_FOUND = -1;

    private final Node mRoot = new Node();
    private final ArrayList<String> mVariables = new ArrayList<String>();

    /**
     * Adding the same pattern again overwrites its kind. The inner nodes of a pattern keep
     * NOT_FOUND, so a path matching only a prefix of a pattern is not found.
     */
    public void add(String pattern, int kind) {
        Node node = mRoot;
        for (String segment : Path.fromString(pattern).split()) {
            Node child = node.mChildren.get(segment);
            if (child == null) {
                child = new Node();
                node.mChildren.put(segment, child);
            }
            node = child;
        }
        node.mKind = kind;
    }

    public int match(Path path) {
        mVariables.clear();
        Node node = mRoot;
        for (String segment : path.split()) {
            Node next = node.mChildren.get(segment);
            if (next == null) {
                next = node.mChildren.get("*");
                if (next == null) return NOT_FOUND;
                mVariables.add(segment);
            }
            node = next;
        }
        return node.mKind;
    }

    public String getVar(int index) {
        return mVariables.get(index);
    }

    public int getIntVar(int index) {
        return Integer.parseInt(mVariables.get(index));
    }

    private static class Node {
        final HashMap<String, Node> mChildren = new HashMap<String, Node>();
        int mKind = NOT_FOUND;
    }
}
