/*
 * Defines an event message: a set of int event codes, numbered in declaration order by a static
 * counter, and a mutable holder that carries one code plus an optional object payload and an int
 * value. Setters return the same instance, so an event is built in one chained expression that
 * starts from Builder.Create().
 */
package com.sec.samsung.collage.core;

public class Event {
    /**
     * Counter read by every constant initializer below; static initializers run in textual order,
     * so each constant takes the next value starting at 0, and once the class has loaded the
     * counter stands at 67.
     */
    private static int index = 0;

    /**
     * Gets 0. The codes come from index++, so they are not compile-time constants and cannot serve
     * as switch case labels, and inserting or removing a line here shifts the code of every event
     * after it.
     */
    public static final int EVENT_EXIT_SELECTION_MODE = index++;
    public static final int EVENT_SHOW_DELETE_DIALOG = index++;
    public static final int EVENT_SHOW_NEW_ALBUM_NAME_EDIT_DIALOG = index++;
    public static final int EVENT_SELECT_ALL = index++;
    public static final int EVENT_UNSELECT_ALL = index++;
    public static final int EVENT_START_SELECTED_APP = index++;
    public static final int EVENT_DELETE_MEDIA = index++;
    public static final int EVENT_DELETE_CLOUD_MEDIA = index++;
    public static final int EVENT_CREATE_NEW_ALBUM = index++;
    public static final int EVENT_RENAME_MEDIA = index++;
    public static final int EVENT_COPY_FILES = index++;
    public static final int EVENT_MOVE_FILES = index++;
    public static final int EVENT_MOVE_FILES_TO = index++;
    public static final int EVENT_START_SLIDESHOW = index++;
    public static final int EVENT_NEW_ALBUM_DONE = index++;
    public static final int EVENT_NEW_ALBUM_CANCEL = index++;
    public static final int EVENT_FILTER_DATA = index++;
    public static final int EVENT_START_NEW_ALBUM = index++;
    public static final int EVENT_SHOW_SLIDESHOW_SETTING = index++;
    public static final int EVENT_ENTER_SELECTION_MODE = index++;
    public static final int EVENT_SHOW_HIDDEN_ALBUMS = index++;
    public static final int EVENT_ENTER_CAMERA_MODE = index++;
    public static final int EVENT_ENTER_SEARCH_MODE = index++;
    public static final int EVENT_PRESS_SEARCH = index++;
    public static final int EVENT_PRESS_VOICE_SEARCH = index++;
    public static final int EVENT_ADD_SUGGESTION = index++;
    public static final int EVENT_START_BUDDY_PHOTO_SHARE = index++;
    public static final int EVENT_IMAGE_ROTATION_CW = index++;
    public static final int EVENT_IMAGE_ROTATION_CCW = index++;
    public static final int EVENT_SHOW_NEXT_IMAGE = index++;
    public static final int EVENT_SHOW_PREVIOUS_IMAGE = index++;
    public static final int EVENT_BURST_SHOT_PLAY = index++;
    public static final int EVENT_START_SCAN_FACES = index++;
    public static final int EVENT_GOTO_UP = index++;
    public static final int EVENT_CROP_MEDIA = index++;
    public static final int EVENT_HOME_ICON = index++;
    public static final int EVENT_FACE_TAG = index++;
    public static final int EVENT_ROTATE_MEDIA = index++;
    public static final int EVENT_SEND_PHOTO = index++;
    public static final int EVENT_BUDDY_SHARING = index++;
    public static final int EVENT_SAVE_BEST = index++;
    public static final int EVENT_SCAN_NEARBY_DEVICES = index++;
    public static final int EVENT_SHOW_HIDE_NEARBY_DEVICES = index++;
    public static final int EVENT_BURST_PLAY = index++;
    public static final int EVENT_DELAY_HIDE_BARS = index++;
    public static final int EVENT_POPUP_DIALOG_VISIBLE = index++;
    public static final int EVENT_HANDLE_FAVORITE = index++;
    public static final int EVENT_SHOW_ON_MAP = index++;
    public static final int EVENT_START_NAVIGATION = index++;
    public static final int EVENT_IMAGE_NOTE = index++;
    public static final int EVENT_POLAROID_FRAME = index++;
    public static final int EVENT_CHANGE_PLAYER = index++;
    public static final int EVENT_SEARCH_FIELD_EMPTY = index++;
    public static final int EVENT_STOP_SLIDESHOW = index++;
    public static final int EVENT_IMPORT = index++;
    public static final int EVENT_CONFIRM_LOCATION_SHARE = index++;
    public static final int EVENT_PLAY_VIDEO = index++;
    public static final int EVENT_LAST_SHARE_APP = index++;
    public static final int EVENT_ZERO_SIZE_CHECK = index++;
    public static final int EVENT_BEST_VIDEO_SHOT = index++;
    public static final int EVENT_AVATAR = index++;
    public static final int EVENT_ENTER_SELECTION_MODE_FOR_STORY_ALBUM = index++;
    public static final int EVENT_ENTER_SELECTION_MODE_FOR_EDIT = index++;
    public static final int EVENT_ENTER_SELECTION_MODE_FOR_MAKE_COLLAGE = index++;
    public static final int EVENT_SORT_BY_OLDEST = index++;
    public static final int EVENT_SORT_BY_LATEST = index++;
    /**
     * Last code, 66; an event appended after it would receive 67.
     */
    public static final int EVENT_LOCK_TOUCH = index++;

    /**
     * Defaults to 0, which equals EVENT_EXIT_SELECTION_MODE, so an event whose type is never set
     * reads as that event.
     */
    private int mType;
    /**
     * Optional payload that stays null unless setData was called; the receiver must cast it to
     * whatever type the sender stored.
     */
    private Object mData;
    /**
     * Integer payload kept apart from mData so numbers travel without boxing; defaults to 0.
     */
    private int mIntVal;

    /**
     * Each setter overwrites its field and returns this, e.g.
     * Builder.Create().setType(EVENT_SELECT_ALL).setIntData(2).
     */
    public Event setType(int ev)    {mType = ev; return this;}
    public Event setData(Object data)   {mData = data; return this;}
    public Event setIntData(int val) {mIntVal = val; return this;}

    public int getType()  {return mType;}
    public Object getData()   {return mData;}
    public int getIntData() {return mIntVal;}

    public static class Builder {
        /**
         * Returns a new Event with type 0, null data and int value 0; nothing is pooled or reused.
         */
        public static Event Create() {
            return new Event();
        }
    }
}
