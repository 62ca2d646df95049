/*
 * Integer codes kept in one place; every value is a distinct multiple of 256, so none collide.
 */
package com.sec.samsung.collage.util;

public class ActivityResultID {
	
	public static final int ALBUM_VIEW_STATE = 256;
	
	public static final int PHOTO_VIEW_STATE = 512;
	
	public static final int DETAIL_VIEW_STATE = 768;
	
	public static final int IMAGE_NOTE = 1280;
	
	public static final int CROP_IMAGE_CMD = 1024;
	public static final int DIRECT_SHARE = 1536;
	

}
