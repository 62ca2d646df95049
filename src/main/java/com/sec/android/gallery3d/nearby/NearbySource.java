/*
 * Maps "nearby" gallery paths to media objects and owns the NearbyContext that is paused and
 * resumed with the source. Only the "/nearby" path produces an object, a NearbyDeviceSet sharing
 * this source's context.
 */
package com.sec.android.gallery3d.nearby;

import android.util.Log;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSource;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.data.PathMatcher;

public class NearbySource extends MediaSource {

	private static final String TAG = NearbySource.class.getSimpleName();
	public static final String PREFIX = "nearby";

	private static final int NEARBY_DEVICESET = 0;
	private static final int NEARBY_DEVICE = 1;
	private static final int NEARBY_ITEM = 2;

	GalleryApp mApplication;
	PathMatcher mMatcher;

	private NearbyContext mNearbyContext;
	private NearbyDeviceSet mNearbyDeviceSet;
	
	public NearbySource(GalleryApp application) {
		super(PREFIX);
		Log.d(TAG, "Nearby Source Create!");

		mApplication = application;

		// Three patterns are registered, but only the device-set pattern is handled in
		// createMediaObject.
		mMatcher = new PathMatcher();
		mMatcher.add("/nearby", NEARBY_DEVICESET);
		mMatcher.add("/nearby/*", NEARBY_DEVICE);
		mMatcher.add("/nearby/item/*/*", NEARBY_ITEM);
		
		mNearbyContext = new NearbyContext(application.getAndroidContext());
	}

	@Override
	public MediaObject createMediaObject(Path path) {

		MediaObject obj = null;

		// Device and item paths log and fall through to default, so they return null; only
		// "/nearby" builds a NearbyDeviceSet, kept so getNearbyDeviceSet returns the latest.
		switch (mMatcher.match(path)) {
		
    	case NEARBY_DEVICESET :    		
    		Log.d(TAG, "Create Media Object : DeviceSet");
    		mNearbyDeviceSet = new NearbyDeviceSet(path, mApplication, mNearbyContext);
    		obj = mNearbyDeviceSet;
    		break;
    	
    	case NEARBY_DEVICE :
    		Log.d(TAG, "Create Media Object : Device");

    	case NEARBY_ITEM :
    		Log.d(TAG, "Create Media Object : Item");
    		
    	default:
    		break;
		
		}
		
		return obj;
	}
	
	@Override
	public void pause() {
		// Forwards the lifecycle to the shared context.
		mNearbyContext.pause();
	}
	
	@Override
	public void resume() {
		mNearbyContext.resume();
	}
	
	public NearbyContext getNearbyContext() {
		return mNearbyContext;
	}
	/**
	 * Returns null until a "/nearby" path has been created.
	 */
	public NearbyDeviceSet getNearbyDeviceSet() {
		return mNearbyDeviceSet;
	}

}
