/*
 * Declares string constants used as keys, each value equal to its field name and therefore
 * distinct from every other key here; as compile-time constants their text is inlined into
 * callers.
 */
package com.sec.samsung.collage.core;

/**
 * Holds no state; a new key should keep its value unique here so lookups by string stay
 * unambiguous.
 */
public class ProxyNames {

    // proxy names

    public static final String DATA_PROXY = "DATA_PROXY";

    public static final String STATUS_PROXY = "STATUS_PROXY";

    public static final String ALBUM_THM_PROXY = "ALBUM_THM_PROXY";
    public static final String PHOTO_THM_PROXY = "PHOTO_THM_PROXY";

    public static final String ALBUM_ADAPTER_PROXY = "ALBUM_ADAPTER_PROXY";
    public static final String PHOTO_ADAPTER_PROXY = "PHOTO_ADAPTER_PROXY";

    public static final String SELECTION_MODE_PROXY = "SELECTION_MODE_PROXY";
    public static final String NEWALBUM_SELECTION_MODE_PROXY = "NEWALBUM_SELECTION_MODE_PROXY";

    public static final String VIEW_STATE_PROXY = "VIEW_STATE_PROXY";

    public static final String NEW_ALBUM_THM_PROXY = "NEW_ALBUM_THM_PROXY";

    public static final String SLIDE_SHOW_PROXY = "SLIDE_SHOW_PROXY";
}
