/*
 * Gathers the content URIs, intent action strings and column names that the provider helpers use
 * to reach the media provider's face and person tables. Nested classes group column names per
 * table. Each nested class extends BaseColumns, so _ID and FaceDir can be reached through any of
 * them. FaceList builds per-row URIs by appending ids to FACES_URI. List derives its raw SQL URIs
 * from RAW_SQL_URI plus the two database names declared here.
 */
package com.arcsoft.provider;

import android.net.Uri;
import android.os.Environment;

public class Columns {
    /**
     * Base for raw SQL queries. List appends one of the database names below as a path segment,
     * and FaceList then appends the SQL text itself as an encoded path.
     */
    public static final Uri RAW_SQL_URI = Uri.parse("content://media/external/raw_sql");
    public static final String RAW_SQL_MAIN_DB = "main";
    public static final String RAW_SQL_PERSON_DB = "person";

    public static final Uri FACES_URI = Uri.parse("content://media/external/faces");
    /**
     * Faces under the internal volume, unlike FACES_URI, which is on the external volume;
     * PERSONS_URI is on the internal volume too.
     */
    public static final Uri KEY_FACES_URI = Uri.parse("content://media/internal/faces");
    public static final Uri PERSONS_URI = Uri.parse("content://media/internal/persons");
    public static final Uri FACE_SCANNER_REQUEST_URI = Uri.parse("content://media/external/face_scanner");
    public static final Uri GET_SIMILAR_PERSONS_URI = Uri.parse("content://media/external/similar_persons");
    /**
     * Kept as a String rather than a Uri, so callers must parse it before use.
     */
    public static final String FACE_SCANNER_PROGRESS_URI = "content://media/face_scanning_progress";
    
    /**
     * Intent action strings for face scanner, auto grouping and similar-person lookup events.
     */
    public static final String ACTION_FACE_SCANNER_STARTED = "com.android.media.FACE_SCANNER_STARTED";
    public static final String ACTION_FACE_SCANNER_FINISHED = "com.android.media.FACE_SCANNER_FINISHED";
    public static final String ACTION_FACE_AUTO_GROUP_STARTED = "com.android.media.FACE_AUTO_GROUP_STARTED";
    public static final String ACTION_FACE_AUTO_GROUP_FINISHED = "com.android.media.FACE_AUTO_GROUP_FINISHED";
    public static final String ACTION_FACE_SCANNER_PROGRESS = "com.android.media.FACE_SCANNER_PROGRESS";
    public static final String ACTION_FACE_SCANNER_STOPPED = "com.android.media.FACE_SCANNER_STOPPED";
    public static final String ACTION_FACE_GET_SIMILAR_PERSONS_FINISHED = "com.android.media.FACE_GET_SIMILAR_PERSONS_FINISHED";
    
    protected static final String FACE_COUNT = "face_count";

    /**
     * Not final, so any class in the package or any subclass can reassign it at runtime.
     */
    protected static String IGNORE_NOTIFY = "ignoreNotify"; 
    
    public static class BaseColumns{
        /** Row ID. */
        public static final String _ID = "_id";
        /**
         * Computed once when BaseColumns is initialised, so a later change of the external storage
         * path is not picked up. It ends with a slash, whereas FaceList keeps its own copy without
         * one and adds the slash itself.
         */
        public static String FaceDir = Environment.getExternalStorageDirectory().toString() + "/.face/";
    }

    public static class FileColumns extends BaseColumns{
        protected static final String SCAN_PRIORITY = "scan_pri";
        /**
         * Same value as the outer FACE_COUNT, but public; getNeedScannedImageCount filters on this
         * column by its literal name in raw SQL.
         */
        public static final String FACE_COUNT = "face_count";
    }

    public static final class PersonColumns extends BaseColumns{
        public static final String NAME       = "name";
        public static final String COVER      = "cover";
        protected static final String FLAG       = "flag";
        public static final String USER_DATA      = "user_data";
    }

    public static final class FaceColumns extends BaseColumns{
        public static final String IMAGE_ID     = "image_id";
        public static final String PERSON_ID    = "person_id";
        /**
         * The constant name and its column value are spelled differently; queries use the value
         * recommended_id.
         */
        public static final String RECOMMANDED_ID    = "recommended_id";   
        public static final String FACE_DATA    = "face_data";
        public static final String POS_LEFT    = "pos_left";
        public static final String POS_TOP    = "pos_top";
        public static final String POS_RIGHT    = "pos_right";
        public static final String POS_BOTTOM     = "pos_bottom";
        public static final String GROUP_ID    = "group_id";
        public static final String SIMILARITY    = "similarity";
        public static final String AUTO_GROUP = "auto_group";
    }

    public static final class KeyFaceColumns extends BaseColumns{
        public static final String FACE_ID     = "face_id";
        public static final String PERSON_ID    = "person_id";
        public static final String GROUP_ID    = "group_id";
        public static final String CARD_ID     = "card_id";
        public static final String FACE_DATA    = "face_data";
        public static final String WRONG_COUNT    = "wrong_count";
        public static final String RIGHT_COUNT    = "right_count";
    }
}
