/*
 * Declares a set of public string constants that serve as keys, each a compile-time constant, so
 * callers embed the literal text at build time and a changed value takes effect only where callers
 * are rebuilt. Keys are meant to be compared by string value, and no two constants here share a
 * value. Most values repeat the field name exactly, but three differ from their names, so anyone
 * matching on raw text must use the value, not the name. The class holds no state and no methods,
 * only these fields.
 */
package com.sec.samsung.collage.core;

/**
 * Has no declared constructor, so Java adds a public no-argument one, yet an instance carries
 * nothing; reach the keys through the class name.
 */
public class NotificationNames {

    // local notifications
    public static final String STARTUP = "STARTUP";
    /**
     * When adding a key, pick text that no other constant here holds; two constants with one value
     * could not be told apart by anything that compares the strings.
     */
    public static final String FINISH_STATE = "FINISH_STATE";
    public static final String DESTROY = "DESTROY";
    public static final String PAUSE_STATE = "PAUSE_STATE";
    public static final String RESUME_STATE = "RESUME_STATE";

    public static final String SWITCH_STATE = "SWITCH_STATE";

    public static final String SHOW_ON_MAP = "SHOW_ON_MAP";

    public static final String ROTATE_FILES = "ROTATE_FILES";

    public static final String IMAGE_VIEWER_START = "IMAGE_VIEWER_START";

    public static final String START_COLLAGE_APP = "START_COLLAGE_APP";
    public static final String START_NAVIGATION = "START_NAVIGATION";
    public static final String START_GOOGLE_MAPS = "START_GOOGLE_MAPS";

    public static final String SHOW_RENAME_DIALOG = "SHOW_RENAME_DIALOG";

    public static final String SOUND_SCENE = "SOUND_SCENE";

    public static final String SCREEN_ORIENTATION_CHANGED = "SCREEN_ORIENTATION_CHANGED";

    public static final String WINDOW_FOCUS_CHANGED = "WINDOW_FOCUS_CHANGED";

    public static final String ADJUST_SCREEN_BRIGHTNESS = "ADJUST_SCREEN_BRIGHTNESS";

    public static final String MEDIA_EJECT = "MEDIA_EJECT";
    public static final String MEDIASCANNER_RECEIVER = "MEDIASCANNER_RECEIVER";

    public static final String SHOW_COPY_MOVE_ALBUM_LIST_DIALOG = "SHOW_COPY_MOVE_ALBUM_LIST_DIALOG";
    public static final String SHOW_NEW_ALBUM_DIALOG = "SHOW_NEW_ALBUM_DIALOG";
    public static final String SHOW_NEW_ALBUM_COPY_MOVE_DIALOG = "SHOW_NEW_ALBUM_COPY_MOVE_DIALOG";
    public static final String SHOW_NEW_ALBUM_CANCEL_DIALOG = "SHOW_NEW_ALBUM_CANCEL_DIALOG";
    public static final String CREATE_NEW_ALBUM = "CREATE_NEW_ALBUM";

    public static final String DOWNLOAD_NEARBY = "DOWNLOAD_NEARBY";
    public static final String DOWNLOAD_CLOUDBY = "DOWNLOAD_CLOUDBY";
    public static final String SHOW_IMPORT_DIALOG = "SHOW_IMPORT_DIALOG";

    public static final String PICKER_START = "PICKER_START";
    public static final String MULTIPLE_PICKER_SELECTION_COMPLETED = "MULTIPLE_PICKER_SELECTION_COMPLETED";

    /**
     * DOWNLOAD_CLOUD is a prefix of DOWNLOAD_CLOUDBY, so only a full equality test tells them
     * apart; a startsWith check on this value would match both.
     */
    public static final String DOWNLOAD_CLOUD = "DOWNLOAD_CLOUD";

    public static final String CROP_IMAGE = "CROP_IMAGE";
    public static final String SHOW_SET_AS_DIALOG = "SHOW_SET_AS_DIALOG";
    public static final String PRINT_IMAGE = "PRINT_IMAGE";
    public static final String PICKER_ITEM_SELECTED = "PICKER_ITEM_SELECTED";

    public static final String VOICE_RECOGNIZER = "VOICE_RECOGNIZER";

    public static final String SHOW_SHARE_DIALOG = "SHOW_SHARE_DIALOG";
    public static final String SHOW_MOVE_DIALOG = "SHOW_MOVE_DIALOG";
    public static final String SHOW_DELETE_DIALOG = "SHOW_DELETE_DIALOG";
    public static final String SHOW_BEST_PHOTO_DIALOG = "SHOW_BEST_PHOTO_DIALOG";
    public static final String PREPARE_OPTIONS_MENU = "PREPARE_OPTIONS_MENU";
    public static final String UPDATE_CONFIRM_MENU = "UPDATE_CONFIRM_MENU";
    public static final String OPTIONS_ITEM_SELECTED = "OPTIONS_ITEM_SELECTED";
    public static final String CREATE_OPTION_MENU = "CREATE_OPTION_MENU";
    public static final String RENAME_ALBUM_OR_FILE = "RENAME_ALBUM_OR_FILE";
    public static final String EXIT_SELECTION_MODE = "EXIT_SELECTION_MODE";
    public static final String EXIT_NEW_ALBUM_MODE = "EXIT_NEW_ALBUM_MODE";
    public static final String BACK_KEY_PRESSED = "BACK_KEY_PRESSED";
    public static final String HIDE_ALBUMS = "HIDE_ALBUMS";
    public static final String MAP_VIEW_START = "MAP_VIEW_START";
    public static final String HIDE_ROOT_VIEW = "HIDE_ROOT_VIEW";
    public static final String VIEW_BY_TYPE_UPDATED = "VIEW_BY_TYPE_UPDATED";
    public static final String ANDROID_BEAM = "ANDROID_BEAM";
    /**
     * The value here is SHARE_DIALOG_HIDDEN rather than the field name, so logs and raw string
     * matches show that text; code should compare against this constant, not a literal copied from
     * the name.
     */
    public static final String POPUP_DIALOG_HIDDEN = "SHARE_DIALOG_HIDDEN";

    public static final String DISSMISS_SLIDE_SHOW_SETTINGS_DIALOG = "DISSMISS_SLIDE_SHOW_SETTINGS_DIALOG";

    public static final String VIDEO_PLAY = "VIDEO_PLAY";
    public static final String VIDEO_TRIM = "VIDEO_TRIM";
    public static final String IMAGE_EDIT = "IMAGE_EDIT";
    public static final String SHOW_BARGEIN_NOTIFICATION = "SHOW_BARGEIN_NOTIFICATION";

    public static final String SHOW_FACES_SCAN_DIALOG = "SHOW_FACES_SCAN_DIALOG";

    public static final String START_FACE_TAG = "START_FACE_TAG";
    public static final String PREPARE_SLIDE_SHOW_DATA = "PREPARE_SLIDE_SHOW_DATA";
    public static final String START_SLIDESHOW = "START_SLIDESHOW";
    /**
     * Holds SLIDESHOW_PICK_MUSIC, not its own name, and differs from SLIDESHOW_SELECT_MUSIC below;
     * the two keys are separate, and swapping them changes which string a caller passes.
     */
    public static final String SLIDESHOW_SELECT_MUSIC_FROM_MP = "SLIDESHOW_PICK_MUSIC";
    public static final String SLIDESHOW_IS_SHOWING = "SLIDESHOW_IS_SHOWING";

    public static final String ACTIVITY_RESULT = "ACTIVITY_RESULT";

    public static final String SHOW_IMAGE_VIDEO_SHARE_DIALOG = "SHOW_IMAGE_VIDEO_SHARE_DIALOG";

    /**
     * START_STATE is a prefix of START_STATE_FOR_RESULT on the next line, the same pattern as the
     * cloud download keys, so the two must be matched whole.
     */
    public static final String START_STATE = "START_STATE";
    public static final String START_STATE_FOR_RESULT = "START_STATE_FOR_RESULT";
    public static final String START_HELP = "START_HELP";
    public static final String START_CAMERA = "START_CAMERA";
    public static final String START_STORY_ALBUM_APP = "START_STORY_ALBUM_APP";

    public static final String COPY_TO_CLIPBOARD = "COPY_TO_CLIPBOARD";
    public static final String SET_DNIE_MODE = "SET_DNIE_MODE";

    public static final String VIEW_MODE_SWITCH = "VIEW_MODE_SWITCH";

    /**
     * Its value SLIDESHOW_SETUP_MUSIC also differs from the field name, so a raw-text search for
     * SLIDESHOW_SELECT_MUSIC finds neither music key.
     */
    public static final String SLIDESHOW_SELECT_MUSIC = "SLIDESHOW_SETUP_MUSIC";

    public static final String SHOW_IMAGE_VIDEO_CONVERSION_DIALOG = "SHOW_IMAGE_VIDEO_CONVERSION_DIALOG";
    public static final String START_CONTACT_PICK = "START_CONTACT_PICK";
    public static final String START_IMAGE_NOTE ="START_IMAGE_NOTE";
    public static final String START_GALLERY_VIEW ="START_GALLERY_VIEW";
    public static final String CONVERT_MULTI_FORMAT_TO_MP4 = "CONVERT_MULTI_FORMAT_TO_MP4";
    public static final String BEST_VIDEO_SHOT = "BEST_VIDEO_SHOT";
    public static final String BEST_PHOTO_POSTPROCESSING = "BEST_PHOTO_POSTPROCESSING";
    public static final String LAST_SHARE_APP = "LAST_SHARE_APP";
    public static final String CPU_BOOST = "CPU_BOOST";
    public static final String BURSTSHOTLIST_UPDATED = "BURSTSHOTLIST_UPDATED";
    public static final String SHOW_SLIDESHOW_SETTING = "SHOW_SLIDESHOW_SETTING";
    public static final String SHOW_SLIDESHOW_MUSIC_LIST = "SHOW_SLIDESHOW_MUSIC_LIST";
    public static final String START_FACE_SCANING = "START_FACE_SCANING";
    public static final String TILT_TUTORIAL_START = "TILT_TUTORIAL_START";
    public static final String UNLOCK_TOUCH = "UNLOCK_TOUCH";

    public static final String START_NEW_ALBUM_MODE = "START_NEW_ALBUM_MODE";
    public static final String RESIZE_IMAGE = "RESIZE_IMAGE";

    public static final String SHOW_DETAILS_DIALOG = "SHOW_DETAILS_DIALOG";
    public static final String SHOW_CONTENT_TO_DISPLAY_DIALOG = "SHOW_CONTENT_TO_DISPLAY_DIALOG";
    /**
     * Declaration order has no effect on any value, so a new key can go anywhere in the class.
     */
    public static final String START_MMS_SAVE = "START_MMS_SAVE";
}
