package com.obrovio.xiv;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Defined values helps this application works properly
 */
public class XIVDefinedValues {
	
	final static int ORIGINAL_TILE_SIZE = 510;
	
	final static int ORIGINAL_FRAME_TIME = 33;

	final static int XIV_FRAME_TIME = 16;

	final static int LTN_H_STEP = 510;

	final static int DELAY_TIME_FOR_RD_SCAN = 100;

	final static int DELAY_TIME_FOR_RD = 1;

	final static int DELAY_TIME_FOR_MTN = 1;

	final static int DELAY_TIME_FOR_LTN = 100;

	final static int SLEEP_TIME_UNIT_FOR_RD_SCAN = 16;

	final static int SLEEP_TIME_UNIT_FOR_RD = 16;

	final static int SLEEP_TIME_UNIT_FOR_MTN = 16;

	final static int SLEEP_TIME_UNIT_FOR_LTN = 16;

	final static int LIMIT_OF_LTN_TILE_QUEUE = 20;

	final static float LTN_TO_RD_ALPHA_ANIM_TIME = 200.0f;

	final static float MTN_TO_LTN_ALPHA_ANIM_TIME = 200.0f;

	final static int DEFAULT_SLIDING_DURATION = 1000;

	final static int SLIDING_DURATION_LIMIT = 500;

	final static int XIV_LARGE_ALBUM_CACHE_SIZE = 128;

	final static int XIV_DOWN_SAMPLING_TILE_SIZE = 126;

	static final String MICRO_CACHE_FILE = "imgcacheMicro";

	static final String MINI_CACHE_FILE = "imgcacheMini";

	static final String IMAGE_INFO_CACHE_FILE = "imgInfoCache";

	final static int XIV_MTN_CACHING_SIZE = 2;

	final static int XIV_CENTER_LTN_TIME_LIMIT = 16;

	final static int XIV_CENTER_LTN_TIME_DELAY = 100;

	final static int XIV_SIDE_LTN_TIME_LIMIT = 8;

	final static int XIV_SIDE_LTN_TIME_DELAY = 100;

	final static int DEFAULT_SLIDE_ANIMATION_DURATION = 400;

	static int mMaxSlidingAnimationDuration = 500;

	static int mMinSlidingAnimationDuration = 150;

	static int mSlidingAnimationInverseProportionalFactor = 1500000;

	static int IMAGE_ROTATION_ANIMATION_TIME = 400;

	static float XIV_PANORAMA_THUM_CROP_RATIO = (float) 16 / (float) 9;

	static int LTN_MAX_SAMPLED_WIDTH = 1280;

	/**
	 * Starts at the original tile size; setWidthOfView recomputes it but never lets it exceed
	 * ORIGINAL_TILE_SIZE.
	 */
	static int LTN_W_STEP = ORIGINAL_TILE_SIZE;

	final static int LIMIT_OF_TEXTURE_SIZE = 512;

	static int FIXED_SAMPLE_LEVEL_FOR_LTN = 1;

	final static int LIMIT_OF_STN_CONTAINER = 100;

	final static int LIMIT_OF_MTN_CONTAINER = 10;

	final static int LIMIT_OF_FTN_CONTAINER = 10;

	static int XIV_TILE_DEC_SIZE = 256;
	
	/**
	 * One XIV_TILE_BORDER pixel is taken off each side: 256 - 2 = 254. Keep this in step with the
	 * formula in setTileDecSize.
	 */
	static int XIV_TILE_SIZE = XIV_TILE_DEC_SIZE - 2;
	
	static final int XIV_TILE_BORDER = 1;

	final static float PI = (float) (Math.PI);

	static int LIMIT_OF_RD_CONTAINER = 80;

	static int LIMIT_OF_LTN_CONTAINER = 40;

	static int LIMIT_OF_LTN_SIZE = 3000;

	/**
	 * The constructor is private and every member is static, so the returned instance carries no
	 * state of its own.
	 */
	static final XIVDefinedValues create() {
		return new XIVDefinedValues();
	}

	private XIVDefinedValues() {
		/**
		 * create the instance for using functions
		 */
	}

	/**
	 * 
	 * @return default frame time
	 */
	public static final int getFrameTime() {
		return XIV_FRAME_TIME;
	}

	/**
	 * 
	 * @return delay time for rd time
	 */
	public static int getDelayTimeForRD() {
		return DELAY_TIME_FOR_RD;
	}

	/**
	 * 
	 * @return default sleep time for rd
	 */
	public static int getSleepTimeUnitForRD() {
		return SLEEP_TIME_UNIT_FOR_RD;
	}

	/**
	 * 
	 * @return delay time for rd scanning
	 */
	public static int getDelayTimeForRDScan() {
		return DELAY_TIME_FOR_RD_SCAN;
	}

	/**
	 * 
	 * @return sleep time for rd scanning
	 */
	public static int getSleepTimeUnitForRDScan() {
		return SLEEP_TIME_UNIT_FOR_RD_SCAN;
	}

	/**
	 * 
	 * @return delay time for mini thumbnail
	 */
	public static int getDelayTimeForMTN() {
		return DELAY_TIME_FOR_MTN;
	}

	/**
	 * 
	 * @return sleep time for mini thumbnail
	 */
	public static int getSleepTimeUnitForMTN() {
		return SLEEP_TIME_UNIT_FOR_MTN;
	}

	/**
	 * 
	 * @param time
	 */
	public static void setDurationOfImageRotationAnimation(int time) {
		IMAGE_ROTATION_ANIMATION_TIME = time;
	}

	/**
	 * Set following factors for sliding animation
	 * (mMaxSlidingAnimationDurationBy, mMinSlidingAnimationDurationBy,
	 * mSlidingAnimationInverseProportionalFactorBy)
	 * 
	 * @param maximumSlidingAnimationDurationBy
	 * @param minimumSlidingAnimationDurationBy
	 * @param SlidingAnimationInverseProportionalFactor
	 */
	public static void setSlidingAnimationFactors(
			int maximumSlidingAnimationDurationBy,
			int minimumSlidingAnimationDurationBy,
			int SlidingAnimationInverseProportionalFactor) {
		mMaxSlidingAnimationDuration = maximumSlidingAnimationDurationBy;
		mMinSlidingAnimationDuration = minimumSlidingAnimationDurationBy;
		mSlidingAnimationInverseProportionalFactor = SlidingAnimationInverseProportionalFactor;
	}

	/**
	 * 
	 * @return XIV_LARGE_ALBUM_CACHE_SIZE
	 */
	public static final int getAlbumCacheSize() {
		return XIV_LARGE_ALBUM_CACHE_SIZE;
	}

	/**
	 * 
	 * @return MICRO CACHE FILE NAME
	 */
	public static final String getMicroCacheFileName() {
		return MICRO_CACHE_FILE;
	}

	/**
	 * 
	 * @return MINI CACHE FILE NAME
	 */
	public static final String getMiniCacheFileName() {
		return MINI_CACHE_FILE;
	}

	/**
	 * 
	 * @return image info file name
	 */
	public static final String getImageInfoCacheFileName() {
		return IMAGE_INFO_CACHE_FILE;
	}

	/**
	 * 
	 * @return MTN caching size
	 */
	public static final int getMTNCachingSize() {
		return XIV_MTN_CACHING_SIZE;
	}

	/**
	 * 
	 * @return center ltn time limit
	 */
	public static final int getCenterLTNTimeLimit() {
		return XIV_CENTER_LTN_TIME_LIMIT;
	}

	/**
	 * 
	 * @return center ltn time delay
	 */
	public static final int getCenterLTNTimeDelay() {
		return XIV_CENTER_LTN_TIME_DELAY;
	}

	/**
	 * 
	 * @return side ltn time limit
	 */
	public static final int getSideLTNTimeLimit() {
		return XIV_SIDE_LTN_TIME_LIMIT;
	}

	/**
	 * 
	 * @return side ltn time delay
	 */
	public static final int getSideLTNTimeDelay() {
		return XIV_SIDE_LTN_TIME_DELAY;
	}

	/**
	 * 
	 * @return sliding duration limit time
	 */
	public static final int getSlidingDurationLimit() {
		return SLIDING_DURATION_LIMIT;
	}

	/**
	 * 
	 * @return alpha blending animation time
	 */
	public static final float getAlphablendingAnimationTimeFromLTNToRD() {
		return LTN_TO_RD_ALPHA_ANIM_TIME;
	}

	/**
	 * If either argument is null, nothing changes: no field is written and the view size is not
	 * passed on.
	 */
	public static final void setWidthOfView(XIV xiv, WindowManager wm) {
		if (xiv == null || wm == null) {
			return;
		}

		Display display = wm.getDefaultDisplay();
		int display_w = 0;
		int display_h = 0;

		// get raw display width & height information
		try {
			// getRawWidth and getRawHeight are looked up by reflection because they are not public
			// Display API. If the lookup or the call fails, DisplayMetrics is used, which may
			// report a smaller size than the raw panel.
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			display_w = (Integer) mGetRawW.invoke(display);
			display_h = (Integer) mGetRawH.invoke(display);
		} catch (Exception e) {
			// for backward compatibility
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			display_w = dm.widthPixels;
			display_h = dm.heightPixels;
		}

		// On a 1080x1920 display the maximum sampled width becomes 1920 * 2 = 3840. The step is
		// capped to 510, so any display whose longer side exceeds 255 gets a step of 510.
		LTN_W_STEP = Math.max(display_w, display_h) * 2;
		LTN_MAX_SAMPLED_WIDTH = LTN_W_STEP;

		if (LTN_W_STEP > ORIGINAL_TILE_SIZE) {
			LTN_W_STEP = ORIGINAL_TILE_SIZE;
		}

		xiv.mLargeThumbnailManager.setViewSize(display_w, display_h);
	}
	
	/**
	 * 
	 * @return tile size of XIV
	 */
	public static final int getTileSize() {
		return XIVDefinedValues.XIV_TILE_SIZE;
	}
	
	/**
	 * 
	 * @return tile size of XIV used by decoders
	 */
	public static final int getTileDecSize() {
		return XIVDefinedValues.XIV_TILE_DEC_SIZE;
	}

	/**
	 * it is temporary API for the limit of having rd containers
	 * 
	 * @param limitRD
	 */
	public static final void setLimitOfRDContainer(int limitRD) {
		LIMIT_OF_RD_CONTAINER = limitRD;
	}

	/**
	 * it is temporary API for the limit of ltn container
	 * 
	 * @param limitLTN
	 */
	public static final void setLimitOfLTNContainer(int limitLTN) {
		LIMIT_OF_LTN_CONTAINER = limitLTN;
	}

	/**
	 * it is temporary API for the limit of large thumbnail size
	 * 
	 * @param limitSize
	 */
	public static final void setLimitOfLargeThumbnalSize(int limitSize) {
		// Setting a size limit also switches the limit on; nothing here switches it back off.
		XIVConfig.XIV_USE_LIMIT_WIDTH_OF_LTN = true;
		LIMIT_OF_LTN_SIZE = limitSize;
	}

	/**
	 * 
	 * @param tileDecSize
	 */
	public static final void setTileDecSize(int tileDecSize) {
		XIVDefinedValues.XIV_TILE_DEC_SIZE = tileDecSize;
		// Example: a decode size of 512 gives a tile size of 510. Values of 2 or below give a tile
		// size of zero or less, and no check is made.
		XIVDefinedValues.XIV_TILE_SIZE = XIV_TILE_DEC_SIZE - 2 * XIV_TILE_BORDER;
	}
}
