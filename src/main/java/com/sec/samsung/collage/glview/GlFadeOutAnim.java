/*
 * Fades a batch of objects from opaque to transparent. Then it removes each one and detaches
 * itself from the layer; null entries are skipped throughout.
 */
package com.sec.samsung.collage.glview;

public class GlFadeOutAnim extends GlAnimationBase {
	private GlLayer mLayer;
	public GlObject[] mObjects;
	public int		 mCount;
	public float 	 mPosZ[];

	public void startAnimation(GlLayer layer, GlObject[] removeTarget)
	{
		if(layer == null || removeTarget == null) 
			return;

		mLayer = layer;
		mObjects = removeTarget;
		mCount = mObjects.length;
		mPosZ = new float[mCount];
		for(int i=0 ; i<mCount ; i++) {
			if(mObjects[i] != null) {
				mPosZ[i] = mObjects[i].getZ();
			}
		}

		// The animation is attached to the layer, not to each object.
		mLayer.setAnimation(this);
		start();
	}

	@Override
	protected void applyTransform(float timeRatio) {
		for(int i=0;i<mCount;i++) {
			if(mObjects[i] != null) {
				// Alpha goes from 1 down to 0 regardless of each object's starting alpha.
				mObjects[i].setAlpha(1.f-timeRatio);
			}
		}
	}

	@Override
	protected void onStop() {
		for(int i=0;i<mCount;i++) {
			if(mObjects[i] != null) {
				mObjects[i].remove();
				mObjects[i] = null;
			}
		}
		// mCount is kept while the array is dropped.
		mObjects=null;
		mLayer.removeAnimation(this);
	}

}
