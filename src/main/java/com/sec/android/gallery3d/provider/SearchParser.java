/*
 * Holds one search, fixed at construction, with no setters.
 */
package com.sec.android.gallery3d.provider;

/**
 * A search request: the words to look for (null for none) and the filter that names what kind
 * of content is searched (null for none).
 */
public class SearchParser {
    private final String mKeyString;
    private final String mSearchFilter;

    public SearchParser(String keyString, String searchFilter) {
        // The key is trimmed once here: "  cat " becomes "cat", and null, "" or "   " become null.
        // The filter is kept exactly as given.
        mKeyString = (keyString == null || keyString.trim().isEmpty()) ? null : keyString.trim();
        mSearchFilter = searchFilter;
    }

    public String getKeyString() {
        return mKeyString;
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }
}
