/*
 * Loads three typefaces from fixed system font file paths on the first call to each static getter,
 * and caches them in static fields that later calls return. The getters need no instance.
 */
package com.sec.samsung.collage.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtil {

	/**
	 * These stay null until their getter has run, so reading the fields directly bypasses the
	 * loading.
	 */
	public static Typeface mRegularFont;
	public static Typeface mBoldFont;
	public static Typeface mRobotoLightFont;
	private static final String REGULER_FONT_NAME = "/system/fonts/SamsungSans_Regular.ttf";
	private static final String BOLD_FONT_NAME = "/system/fonts/SamsungSans_Bold.ttf";
	private static final String ROBOTO_LIGHT_NAME = "/system/fonts/Roboto-Light.ttf";

    public FontUtil(AssetManager asset) {

    }

    public static Typeface getRegularFont() {
    	if(mRegularFont == null) {
    		mRegularFont = Typeface.createFromFile(REGULER_FONT_NAME);
    	}
    	return mRegularFont;
    }

    public static Typeface getBoldFont() {
    	if(mBoldFont == null) {
    		mBoldFont = Typeface.createFromFile(BOLD_FONT_NAME);
    	}
    	return mBoldFont;
    }

    public static Typeface getRobotoLightFont() {

    	if(mRobotoLightFont == null) {
    		mRobotoLightFont = Typeface.createFromFile(ROBOTO_LIGHT_NAME);
    	}
    	return mRobotoLightFont;
    }
}
