/*
 * Shared constants: a fixed removable-storage path and two button kinds.
 */
package com.sec.samsung.collage.util;

public final class Consts {

	public static final String REMOVABLE_SD_DIR_PATH = "/mnt/sdcard/extStorages/";
	
	public static enum ButtonType {
		BUTTON_DONE, BUTTON_SELECTALL 
		
	}
}
