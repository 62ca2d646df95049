/*
 * Holds layout constants for contextual tag text and thumbnails, read once from app resources into
 * a lazily created shared ContextualTagView instance. Callers get the instance through get, which
 * builds it from the first Context passed in. Every field is then fixed for as long as that
 * instance lives. A separate integer message code is defined at class level.
 */
package com.sec.samsung.collage.view.utils;

import android.content.Context;
import android.content.res.Resources;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.util.GalleryFeature;

public final class ContextualTagConts {

	/**
	 * Compile-time constant, so callers inline it, and changing it means recompiling them.
	 */
	public static final int MSG_CONTEXTUAL_TAG_DONE = 4;

	/**
	 * Every field is final and set in the constructor, so each value reflects the resources, and
	 * their configuration, of the context used at construction time.
	 */
	public static class ContextualTagView {
		public final int CA_TEXT_SIZE_SMALL;
		public final int CA_TEXT_SIZE_BIG;
		public final int CA_TEXT_SIZE_NORMAL;
                public final int CA_TEXT_SIZE_FOR_DATE;
		public final int CA_TEXT_BG_VERTICAL_MARGIN_FOR_DATE;
		public final int CA_TEXT_BG_VERTICAL_MARGIN;
		public final int CA_TEXT_VERTICAL_LEFT_MARGIN;
		public final int CA_TEXT_HORIZONTAL_LEFT_MARGIN;
		public final int CA_TEXT_VERTICAL_MAX_AREA;
		public final int CA_TEXT_VERTICAL_BOTTOM_MARGIN;
		public final int CA_TEXT_HORIZONTAL_MAX_AREA;
		public final int CA_TEXT_HORIZONTAL_BOTTOM_MARGIN;
		public final int TEXT_VERTICAL_TOP_MARGIN;
		public final int TEXT_HORIZONTAL_TOP_MARGIN;
		public final int TEXT_SIZE_BIG;
		public final int TEXT_SIZE_SMALL;
		public final int THUMBNAIL_WIDTH_LAND;
		public final int THUMBNAIL_HEIGHT_LAND;
		public final int THUMBNAIL_WIDTH_PORT;
		public final int THUMBNAIL_HEIGHT_PORT;
                /**
                 * These six are read with getDimensionPixelSize, so they are already converted to
                 * pixels, unlike the getInteger values above, which are raw integers with no unit
                 * conversion.
                 */
                public final int MW_BOTTOM_MARGIN_PORTRAIT;
                public final int MW_BOTTOM_MARGIN_LANDSCAPE;
                public final int MW_BOTTOM_MARGIN_PORTRAIT_MAX;
                public final int MW_BOTTOM_MARGIN_LANDSCAPE_MAX;
                public final int MW_BOTTOM_MARGIN_PORTRAIT_MAX_NEEDED;
                public final int MW_BOTTOM_MARGIN_LANDSCAPE_MAX_NEEDED;

		/**
		 * Shared instance built on the first get call; nothing here clears or rebuilds it.
		 */
		private static ContextualTagView sInstance;

		/**
		 * Synchronized so that concurrent first calls create only one instance. Any context passed
		 * after the first is ignored, so the values stay tied to the first caller's resources even
		 * after a configuration change.
		 */
		public static synchronized ContextualTagView get(Context context) {
			if (sInstance == null) {
				sInstance = new ContextualTagView(context);
			}
			return sInstance;
		}

		/**
		 * The context used at construction; the static shared instance keeps a reference to it,
		 * since nothing clears sInstance.
		 */
		public Context mContext;

		/**
		 * Public, so constructing directly yields a separate instance that bypasses the shared one
		 * returned by get.
		 */
		public ContextualTagView(Context context) {
			Resources resources = context.getResources();
			mContext = context;
			CA_TEXT_SIZE_SMALL = resources.getInteger(R.integer.ca_text_size_small);
			// When this feature flag is set, the big and small sizes are the same, which also
			// shrinks the two bottom margins derived below.
			if (GalleryFeature.mIsMeliusDevice) {
				CA_TEXT_SIZE_BIG = CA_TEXT_SIZE_SMALL;
			} else {
				CA_TEXT_SIZE_BIG = resources.getInteger(R.integer.ca_text_size_big);
			}
			CA_TEXT_SIZE_NORMAL = resources.getInteger(R.integer.ca_text_size_normal);
			CA_TEXT_SIZE_FOR_DATE = resources.getInteger(R.integer.ca_text_size_for_date);
                        CA_TEXT_BG_VERTICAL_MARGIN_FOR_DATE = resources.getInteger(R.integer.ca_text_bg_vertical_margin_for_date);
			CA_TEXT_BG_VERTICAL_MARGIN = resources.getInteger(R.integer.ca_text_bg_vertical_margin);
			CA_TEXT_VERTICAL_LEFT_MARGIN =resources.getInteger(R.integer.ca_text_vertical_left_margin);
			CA_TEXT_HORIZONTAL_LEFT_MARGIN = resources.getInteger(R.integer.ca_text_horizontal_left_margin);
			CA_TEXT_VERTICAL_MAX_AREA = resources.getInteger(R.integer.ca_text_vertical_max_area);
			// The bottom margin includes the big text size, so it must come after CA_TEXT_SIZE_BIG
			// is assigned; for example, a resource value of 20 with a big size of 30 gives 50.
			CA_TEXT_VERTICAL_BOTTOM_MARGIN = resources.getInteger(R.integer.ca_text_vertical_bottom_margin) + CA_TEXT_SIZE_BIG;
			CA_TEXT_HORIZONTAL_MAX_AREA = resources.getInteger(R.integer.ca_text_horizontal_max_area);
			// Same derivation for the horizontal layout: the resource value plus CA_TEXT_SIZE_BIG.
			CA_TEXT_HORIZONTAL_BOTTOM_MARGIN = resources.getInteger(R.integer.ca_text_horizontal_bottom_margin) + CA_TEXT_SIZE_BIG;
			TEXT_VERTICAL_TOP_MARGIN = resources.getInteger(R.integer.text_vertical_top_margin);
			TEXT_HORIZONTAL_TOP_MARGIN = resources.getInteger(R.integer.text_horizontal_top_margin);
			TEXT_SIZE_BIG = resources.getInteger(R.integer.text_size_big);
			TEXT_SIZE_SMALL = resources.getInteger(R.integer.text_size_small);
			THUMBNAIL_WIDTH_LAND = resources.getInteger(R.integer.thumbnail_width_land);
			THUMBNAIL_HEIGHT_LAND = resources.getInteger(R.integer.thumbnail_height_land);
			THUMBNAIL_WIDTH_PORT = resources.getInteger(R.integer.thumbnail_width_port);
			THUMBNAIL_HEIGHT_PORT = resources.getInteger(R.integer.thumbnail_height_port);
                        MW_BOTTOM_MARGIN_PORTRAIT = resources.getDimensionPixelSize(R.dimen.mw_bottom_margin_portrait);
                        MW_BOTTOM_MARGIN_LANDSCAPE = resources.getDimensionPixelSize(R.dimen.mw_bottom_margin_landscape);
                        MW_BOTTOM_MARGIN_PORTRAIT_MAX = resources.getDimensionPixelSize(R.dimen.mw_bottom_margin_portrait_max);
                        MW_BOTTOM_MARGIN_LANDSCAPE_MAX = resources.getDimensionPixelSize(R.dimen.mw_bottom_margin_landscape_max);
                        MW_BOTTOM_MARGIN_PORTRAIT_MAX_NEEDED = resources.getDimensionPixelSize(R.dimen.mw_bottom_margin_portrait_max_needed);
                        MW_BOTTOM_MARGIN_LANDSCAPE_MAX_NEEDED = resources.getDimensionPixelSize(R.dimen.mw_bottom_margin_landscape_max_needed);

		}
	}


}
