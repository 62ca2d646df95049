package com.obrovio.xiv;

/**
 * Enabled configuration values makes application have more powerful features.
 */
public class XIVConfig {
	/**
	 * If you enable below flag for all features, you can check how fast image
	 * decoding sequence is
	 */
	static final boolean XIV_PERFORMANCE_CHECK = false;
	/**
	 * If you enable below flag for all features, you can check all debug logs
	 */
	static final boolean XIV_DEBUG = false;

	/**
	 * Final flags are compile-time constants, so code in other classes that reads one directly
	 * gets the value inlined; changing a final flag needs every reader rebuilt.
	 */
	static final boolean XIV_SLIDE_ANIMATION = true;
	/**
	 * If you enable below flag, application will use dynamic sliding duration.
	 */
	static final boolean XIV_DYNAMIC_SLIDE_TIME = true;

	/**
	 * If you enable below flag, application will use bitmap reuse manager for
	 * extra memory to decode images.
	 */
	static final boolean XIV_BITMAP_REUSE_MANAGER = true;

	/**
	 * If you enable below flag, application will use buffer reuse manager for
	 * extra memory to upload texture.
	 */
	static final boolean XIV_BUFFER_REUSE_MANAGER = true;

	/**
	 * If you enable below flag, application will reuse buffer for texture
	 * uploading.
	 */
	static final boolean XIV_BUFFER_REUSE_TEXTURE = true;

	/**
	 * If you enable below flag, application will use only bitmap manager.
	 */
	static final boolean XIV_BITMAP_REUSE_TEXTURE = true;

	/**
	 * If you enable below flag, application will use list of image files each
	 * folder.
	 */
	static final boolean XIV_MAKE_LIST_EACH_FOLDER = false;

	/**
	 * If you enable below flag, large thumbnail will be created while rd is
	 * scanned.
	 */
	static final boolean XIV_MAKE_LTN_WHILE_RD_SCAN = false;

	/**
	 * If you enable below flag, application performs goto-mode-sequence to
	 * apply proper effects of XIV.
	 */
	static final boolean XIV_MODE = true;

	/**
	 * If you enable below flag, application will adjust frame rate.
	 */
	static final boolean XIV_HIGH_FRAME_RATE = true;

	/**
	 * If you enable below flag, application will use wink jpg encoder.
	 */
	static final boolean XIV_USE_WINK_JPEG_ENCODER = false;

	/**
	 * If you enable below flag, application will use wink bmp decoder.
	 */
	static final boolean XIV_WINK_BMP_DECODER = true;

	/**
	 * If you enable below flag, application will apply a fixed tile size only
	 * for all of image sizes
	 */
	static final boolean XIV_USE_XIV_TILE_SIZE = true;

	/**
	 * If you enable below flag, application will make MSTN from STN instead of
	 * decoding (Optimization)
	 */
	static final boolean XIV_MAKE_MSTN_OF_STN = true;

	/**
	 * If you enable below flag, application will make STN from MTN instead of
	 * decoding (Optimization)
	 */
	static final boolean XIV_MAKE_STN_OF_MTN = false;

	/**
	 * If you enable below flag, application will delay rd scanning.
	 */
	static final boolean XIV_DELAY_RD_SCAN = true;

	/**
	 * If you enable below flag, application will begin to decode rd or mtn
	 * after some delay.
	 */
	static final boolean XIV_DELAY_DECODING = true;

	/**
	 * If you enable below flag, application will show images by alphablending
	 * animation.
	 */
	static final boolean XIV_ALPHABLENDING_ANIMATION = true;

	/**
	 * If you enable below flag, application will limit caching mini thumbnail
	 * to use quota space.
	 */
	static final boolean XIV_CACHE_MAKING_LIMITER = false;

	/**
	 * If you enable below flag, application will use dual cache.
	 */
	static final boolean XIV_DUAL_CACHE = true;

	/**
	 * If you enable below flag, application will use image info cache.
	 */
	static final boolean XIV_IMAGE_INFO_CACHE = false;

	/**
	 * If you enable below flag, application support zoom animation behavior.
	 */
	static final boolean XIV_ZOOM_ANIMATION = false;

	/**
	 * If you enable below flag, application support scroll interpolation
	 * behavior.
	 */
	static final boolean XIV_SCROLL_INTERPOLATION = true;

	/**
	 * If you enable below flag, application will make MTN later than original
	 * image.
	 */
	static final boolean XIV_MAKE_MTN_LATER = false;

	/**
	 * If you enable below flag, application will delay MTN jobs.
	 */
	static final boolean XIV_DELAY_MTN_JOB = true;

	/**
	 * If you enable below flag, application will get only file path to retrieve
	 * JPG files.
	 */
	static final boolean XIV_QRB_FILE_DESCRIPTOR = false;

	/**
	 * If you enable below flag, application will use QRB.
	 */
	static final boolean XIV_QRB = true;

	/**
	 * If you enable below flag, application will change tile quota for MTN
	 * names.
	 */
	static final boolean XIV_CHANGE_TILE_QUOTA = false;

	/**
	 * If you enable below flag, application will use down sampling for huge and
	 * skew image.
	 */
	static final boolean XIV_DOWN_SAMPLING = false;

	/**
	 * If you enable below flag, panorama thumbnails will not be cropped.
	 */
	static boolean XIV_NO_CROP_PANORAMA_THUMNAIL = false;

	/**
	 * If you enable below flag, application will scan rd in one thread.
	 */
	static final boolean XIV_THREAD_RD = false;

	/**
	 * If you enable below flag, application will run at rd scanning and mini
	 * thumbnail making in one loop.
	 */
	static final boolean XIV_FAST_RD_SCAN = true;

	/**
	 * If you enable below flag, application will set rd range to (-1:1).
	 */
	static final boolean XIV_EXTEND_RD_RANGE = false;

	/**
	 * If you enable below flag, application will not use snapback animation.
	 */
	static final boolean XIV_NO_USE_SNAPBACK_ANIMATION = true;

	/**
	 * Written by setReuseBufferSizeLimit from an int (megabytes by that parameter's name), so the
	 * fraction in this default only holds until the setter is first called.
	 */
	static float XIV_REUSEBUFFER_SIZE_LIMIT = 54.12f;

	static final boolean XIV_USE_IMAGE_FIT_TEXTURE = true;

	/**
	 * setUseLargeThumbnail keeps this the inverse of XIV_USE_LARGETHUMBNAIL; the false default
	 * matches that field's true default.
	 */
	static boolean XIV_SHOW_RD_AFTER_COMPLETED = false;

	/**
	 * If you enable below flag, application will fix up a problem of rd
	 * invalidation.
	 */
	static final boolean XIV_RD_INVALIDATE_FIX = true;

	/**
	 * If you enable below flag, application will cancel decoding task of image
	 * decoder.
	 */
	static final boolean XIV_CANCELING_DECODING = true;

	/**
	 * If you enable below flag, application will stop rd scan while image is
	 * zooming or sliding.
	 */
	static boolean XIV_STOP_RD_WHILE_ZOOMING = false;

	/**
	 * If the below flag is enabled, the application will check generation time
	 * of texture.
	 */
	static final boolean XIV_TEX_UPLOAD_TIME_CHECK = false;

	static final boolean XIV_TEXTURE_REUSE = false;

	/**
	 * If you enable below flag, application will show LTN(large thumbnail)
	 * after MTN when launching.
	 */
	static boolean XIV_USE_LARGETHUMBNAIL = true;

	/**
	 * If you enable below flag, application will show LTN of side images.
	 */
	static boolean XIV_USE_SIDE_LARGETHUMBNAIL = true;

	/**
	 * This and the other fields copied from XIV_USE_LARGETHUMBNAIL take its value once, at class
	 * initialization in textual order. They must stay declared after it, or they would read the
	 * default false. Later calls to setUseLargeThumbnail update only this,
	 * XIV_LTN_TO_RD_ALPHA_ANIM and XIV_SHOW_RD_AFTER_COMPLETED. The final copies and
	 * XIV_USE_PNG_LARGETHUMBNAIL keep their start-up value.
	 */
	static boolean XIV_MTN_TO_LTN_ALPHA_ANIM = XIVConfig.XIV_USE_LARGETHUMBNAIL;

	static boolean XIV_LTN_TO_RD_ALPHA_ANIM = XIVConfig.XIV_USE_LARGETHUMBNAIL;

	static boolean XIV_USE_REMAKE_LTN = false;

	/**
	 * If you enable below flag, application will make a overrapped view
	 * between textures.
	 */
	static final boolean XIV_USE_OVERRAPPED_TEXTURE = XIVConfig.XIV_USE_LARGETHUMBNAIL;

	/**
	 * If you enable below flag, application will set it to use just 1 thread
	 * for LTN.
	 */
	static final boolean XIV_USE_JUST_ONE_THREAD = XIVConfig.XIV_USE_LARGETHUMBNAIL;

	/**
	 * If you enable below flag, application will create large thumnail in png
	 * format.
	 */
	static boolean XIV_USE_PNG_LARGETHUMBNAIL = XIVConfig.XIV_USE_LARGETHUMBNAIL;

	/**
	 * If you enable below flag, application will create large thumnail fast.
	 */
	static final boolean XIV_USE_FAST_LARGETHUMBNAIL = XIVConfig.XIV_USE_LARGETHUMBNAIL;

	/**
	 * If you enable below flag, application will make LTN fixed sample size.
	 */
	static boolean XIV_USE_LTN_FIXED_SAMPLESIZE = false;

	/**
	 * If you enable below flag, application will create large thumbnail with
	 * clipping image.
	 */
	static final boolean XIV_USE_CLIPPING_LARGETHUMBNAIL = false;

	/**
	 * If you enable below flag, application will limit the size of large
	 * thumbnails.
	 */
	static boolean XIV_USE_LIMIT_WIDTH_OF_LTN = false;

	/**
	 * If you enable below flag, image cropper will set the mTileSize value of
	 * JPEG decoder.
	 */
	static final boolean XIV_USE_WSTN = true;

	/**
	 * If you enable below flag, image cropper will use file descriptor for
	 * getting IQRB instead of file path.
	 * 
	 * @return boolean Whether file descriptor is used to get IQRB or not.
	 */
	public static final boolean isUseFileDescriptorQRB() {
		return XIV_QRB_FILE_DESCRIPTOR;
	}

	/**
	 * To check if the application uses zoom animation or not
	 * 
	 * @return true if zoom animation flag is enable, false otherwise
	 */
	public static final boolean isUseXIVZoomAnimation() {
		return XIV_ZOOM_ANIMATION;
	}

	/**
	 * To check if the application is utilizing WSTN
	 * 
	 * @return true if WSTN flag is enable, false otherwise
	 */
	public static final boolean isUseWSTN() {
		return XIV_USE_WSTN;
	}

	public static final boolean isUseXIVDebug() {
		return XIV_DEBUG;
	}

	/**
	 * If you enable below flag, application will have the scale range between -1 and 1.
	 * 
	 * @return true if extend STN Scale range flag is enable, false otherwise
	 */
	public static final boolean extendSTNScaleRange() {
		return XIV_EXTEND_STN_SCALE_RANGE;
	}

	/**
	 * As a compile-time constant it is inlined into its getter, so declaring it after the getter
	 * is fine.
	 */
	static final boolean XIV_EXTEND_STN_SCALE_RANGE = true;

	/**
	 * If you enable below flag, application will have fast-rd scanning by its scroll speed
	 * 
	 * @return true if XIV_FAST_RD_SCAN is enable, false otherwise
	 */
	public static final boolean isUseFastRDScan() {
		return XIV_FAST_RD_SCAN;
	}
	
	/**
	 * If you enable below flag, application will use a scanning thread
	 * 
	 * @return Whether to use rd thread or not
	 */	
	public static final boolean isUseThreadRD() {
		return XIV_THREAD_RD;
	}

	/**
	 * If you enable below flag, application will proceed with the MTN making
	 * job later.
	 */
	public static final boolean isUseMakingMTNLater() {
		return XIV_MAKE_MTN_LATER;
	}

	/**
	 * If you enable below flag, application will have fast launching by image
	 * quality fine-tune
	 * 
	 * @return true if XIV_FAST_LAUNCHING is enable, false otherwise.
	 */
	public static final boolean isUseFastLaunching() {
		return XIV_FAST_LAUNCHING;
	}

	static final boolean XIV_FAST_LAUNCHING = true;

	/**
	 * 
	 * @return whether to use delay decoding or not.
	 */
	public static final boolean isUseDelayDecoding() {
		return XIV_DELAY_DECODING;
	}

	/**
	 * 
	 * @return whether to use delay rd scan or not.
	 */
	public static final boolean isUseDelayRDScan() {
		return XIV_DELAY_RD_SCAN;
	}

	/**
	 * 
	 * @return whether to use large thumbnail or not
	 */
	public static final boolean isUseLargeThumbnail() {
		return XIV_USE_LARGETHUMBNAIL;
	}

	/**
	 * Switches the large thumbnail mode and its dependent flags together. It does not touch
	 * XIV_USE_SIDE_LARGETHUMBNAIL or the final copies. Call it before setUseSideLargeThumbnail,
	 * because that setter reads the flag set here.
	 */
	public static final void setUseLargeThumbnail(boolean use) {
		XIV_USE_LARGETHUMBNAIL = use;
		XIV_SHOW_RD_AFTER_COMPLETED = !use;
		XIV_MTN_TO_LTN_ALPHA_ANIM = use;
		XIV_LTN_TO_RD_ALPHA_ANIM = use;
	}

	/**
	 * Side large thumbnails can only be on while large thumbnails are on. If large thumbnails are
	 * off, the request is ignored and the flag is forced to false. Enabling large thumbnails
	 * afterwards does not restore it.
	 */
	public static final void setUseSideLargeThumbnail(boolean use) {
		if (XIVConfig.XIV_USE_LARGETHUMBNAIL == true) {
			XIV_USE_SIDE_LARGETHUMBNAIL = use;
		} else {
			XIV_USE_SIDE_LARGETHUMBNAIL = false;
		}
	}

	public static final boolean isUseImageRotationAnimation() {
		return XIV_IMAGE_ROTATE_ANIMATION;
	}

	static final boolean XIV_IMAGE_ROTATE_ANIMATION = true;

	public static final boolean isUseAlphablendingAnimationFromLTNToRD() {
		return XIV_LTN_TO_RD_ALPHA_ANIM;
	}

	public static final boolean isUseBitmapReuseTexture() {
		return XIV_BITMAP_REUSE_TEXTURE;
	}

	public static final boolean isUseBufferReuseTexture() {
		return XIV_BUFFER_REUSE_TEXTURE;
	}

	public static final boolean isUseImageFitTexture() {
		return XIV_USE_IMAGE_FIT_TEXTURE;
	}

	public static final boolean isUseCenterFirstRD() {
		return XIV_CENTER_FIRST_RD;
	}

	static final boolean XIV_CENTER_FIRST_RD = true;

	/**
	 * The crop ratio is always stored as at least 1, whichever way round it is given: 9/16
	 * (0.5625) and 16/9 both store about 1.778. A ratio of 0 stores Infinity, and a negative ratio
	 * stays negative.
	 */
	public static final void setUseNoCropPanoramaThumbnail(boolean enable,
			float ratio) {
		XIV_NO_CROP_PANORAMA_THUMNAIL = enable;

		if (ratio >= 1.0f) {
			XIVDefinedValues.XIV_PANORAMA_THUM_CROP_RATIO = ratio;
		} else {
			XIVDefinedValues.XIV_PANORAMA_THUM_CROP_RATIO = 1 / ratio;
		}
	}

	public static void setUseStopRDWhileZooming(boolean enable) {
		XIV_STOP_RD_WHILE_ZOOMING = enable;
	}

	public static final boolean isUseRDEX() {
		return XIV_USE_RD_EX;
	}

	static final boolean XIV_USE_RD_EX = true;

	public static final boolean isUseTextureReuse() {
		return XIV_TEXTURE_REUSE;
	}

	public static final void setUseResizeLargeThumbnail(boolean adjustXIVSize) {
	}

	/**
	 * 
	 * @param megaByte
	 */
	public static void setReuseBufferSizeLimit(int megaByte) {
		// The int widens to float, so only whole megabytes can be set here.
		XIV_REUSEBUFFER_SIZE_LIMIT = megaByte;
	}

	/**
	 * 
	 * @return whether to use Fast LTN or not.
	 */
	public static boolean isUseFastLargeThumbnail() {
		return XIV_USE_FAST_LARGETHUMBNAIL;
	}
	
	public static boolean isUseRemakeLargeThumbnail() {
		return XIV_USE_REMAKE_LTN;
	}

	public static final void setUseRemakeLargeThumbnail(boolean remakeLtn) {
		XIV_USE_REMAKE_LTN = remakeLtn;
	}

	/**
	 * Turns fixed sampling on with the given level. This API has no way to turn it back off.
	 */
	public static final void useFixedSampleLevelForLargeThumbnail(
			int fixedSampleSize) {
		XIV_USE_LTN_FIXED_SAMPLESIZE = true;
		XIVDefinedValues.FIXED_SAMPLE_LEVEL_FOR_LTN = fixedSampleSize;
	}

	static final boolean XIV_USE_WINK = true;

	static final boolean XIV_USE_GALLERY_ACCEL = true;

	static final boolean XIV_USE_LARGE_ALBUM_CACHE = true;

	static final boolean XIV_FAST_RESIZE = true;
	
	static final boolean XIV_USE_SPEED_MANAGER = true;

	static final boolean XIV_PARTIAL_DECODE_WSTN = true;

	static final boolean XIV_PARTIAL_DECODING = false;

	static final boolean XIV_MTN_SAMPLESIZE_FIX = true;

	static final boolean XIV_USE_BGTM = false;

	static final boolean XIV_ANIMATION = true;
	
	static final boolean XIV_RD_SCAN_CANCELING = false;
	
	static final boolean XIV_TILT_SCALING_FIX = true;

	static final boolean XIV_ADAPTIVE_THREAD_NUM = false;
	
	/**
	 * This field is for library version.
	 */
	public static final String XIV_VERSION = "3.11.1_S_M_AW";

	/**
	 * This field is for library release tag
	 */
	public static final String XIV_RELEASE_DATE = "2014.12.22";
	
	/**
	 * This field is for library modified tag
	 */
	public static final String XIV_MODIFIED_DATE = "2014.12.22";
}
