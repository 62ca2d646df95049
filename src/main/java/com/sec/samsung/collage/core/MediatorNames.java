/*
 * Collects string name constants for views and screens; each value spells its own field name, so
 * the strings stay unique as long as the field names do and can be matched against literals
 * directly.
 */
package com.sec.samsung.collage.core;

public class MediatorNames {
    public static final String ALBUM_VIEW = "ALBUM_VIEW";
    public static final String ALL_VIEW = "ALL_VIEW";
    public static final String SPIRAL_VIEW = "SPIRAL_VIEW";
    public static final String HELP_VIEW = "HELP_VIEW";
    public static final String PHOTO_VIEW = "PHOTO_VIEW";
    public static final String IMAGE_EDIT_VIEW = "IMAGE_EDIT_VIEW";
    /**
     * A separate key from PHOTO_VIEW, just as ALBUM_VIEW_EXIT_SELECTION and NEW_ALBUM_VIEW_EXIT
     * are from their base names; using one in place of the other addresses a different entry.
     */
    public static final String PHOTO_VIEW_EXIT_SELECTION = "PHOTO_VIEW_EXIT_SELECTION";
    public static final String PHOTO_PAGE = "PHOTO_PAGE";
    public static final String TIMELINE_VIEW = "TIMELINE_VIEW";
    public static final String FAVORITE_VIEW = "FAVORITE_VIEW";
    public static final String HIDDEN_ALBUM_VIEW = "HIDDEN_ALBUM_VIEW";
    public static final String HIDDEN_ITEM_VIEW = "HIDDEN_ITEM_VIEW";
    public static final String SLIDE_SHOW_SETTING_VIEW = "SLIDE_SHOW_SETTING_VIEW";
    public static final String ALBUM_VIEW_EXIT_SELECTION = "ALBUM_VIEW_EXIT_SELECTION";
    public static final String NEW_ALBUM_VIEW = "NEW_ALBUM_VIEW";
    public static final String NEW_ALBUM_VIEW_EXIT = "NEW_ALBUM_VIEW_EXIT";
    public static final String SEARCH_VIEW = "SEARCH_VIEW";
    public static final String MAP_VIEW = "MAP_VIEW";
    public static final String ASSIGN_FACE_TAG = "ASSIGN_FACE_TAG";
}
