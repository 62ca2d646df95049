/*
 * Shared tuning values, resource names and message codes for the recognizer. StrokeManager reads
 * the version string, the point tolerance, the page point threshold and the recognition-start
 * message code from here.
 */
package com.samsung.android.strokemanager;

public interface Constants {
	String TAG = "StrokeManager";
	String VERSION = "1.5.7";

	/**
	 * Minimum change in x or y for StrokeManager to keep a point when copying page strokes. For
	 * example, a point at (10,10) following one at (11,10.5) is dropped, since both changes are
	 * below 2.
	 */
	float TOUCH_TOERANCE = 2;
	float DOT_TOERANCE = 10;
    float ROTATION_DIRECTION_POINT = 3.3F;
	/**
	 * Above this many kept points, non-Chinese text gets document analysis first. Exactly 200
	 * points skips it.
	 */
	int TOTAL_PAGE_POINTS = 200;

    int ROTATION_COMPOSITE_LIMIT = 8;
    int ROTATION_LATIN_LIMIT = 4;

	boolean DEBUG_VIEW = false;
	String FILE_SEPARATOR = System.getProperty("file.separator");
	String ENGINE_PATH = "system/VODB/lib";

	class Rect {
		/* default constants */
		public static final float MIN_RECT_WIDTH = 55f;
		public static final float MAX_RECT_WIDTH = 100f;
		public static final float MIN_RECT_HEIGHT = 55f;
		public static final float MAX_RECT_HEIGHT = 90f;

		public static final float INTERSECT_OFFSET_X = 0.33F;
		public static final float INTERSECT_OFFSET_Y = 0.1F;

		public static final float INTERSECT_COMPOSITE_OFFSET_X = 0.55F;
		public static final float INTERSECT_COMPOSITE_OFFSET_Y = 0.4F;
	}

	class VO {
		public static final String ANALYZER_KNOWLEDGE_RES = "ank-standard.res";
		public static final String PROFILE_RES = "profile.res";
		public static final String AK_NOTES_RES = "notes.res";

		public static final String DEFAULT_LANGUAGE = "en_GB";
		
		public static final int CANDIDATE_SIZE = 2;
	}

	class Msg {
		/**
		 * Message code that makes the coordinator thread run recognition and report through the
		 * callback.
		 */
		public static final int RECOGNITION_START = 1001;
	}

	class RecoState {
		public static final int RECOGNIZING = 0;
		public static final int READY = 1;
	}

	class Util {
		public static final int SAMPLING = 5;
	}
}
