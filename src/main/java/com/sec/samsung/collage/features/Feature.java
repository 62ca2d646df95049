/*
 * Base type for feature checks; subclasses answer isEnabled, and the constructor's FeatureType
 * decides whether their results are stored as preferences.
 */
package com.sec.samsung.collage.features;

import android.content.Context;

abstract class Feature {
	
	private FeatureType mFeatureType;
	
	Feature() {
		this(FeatureType.DO_NOT_USE_PREFERENCE);
	}
	
	Feature(FeatureType usePref) {
		mFeatureType = usePref;
	}
	
	boolean usePreference() {
		return mFeatureType == FeatureType.USE_PREFERENCE;
	}
	
	abstract boolean isEnabled(Context context);
	
	enum FeatureType {
		USE_PREFERENCE, DO_NOT_USE_PREFERENCE;
	}
}
