/*
 * Animates one GlObject between a captured "from" state and a "to" state of position, scale,
 * alpha, yaw and pitch. The constructors and setTransition copy these values from objects, and the
 * setAnim* setters can overwrite either end afterwards. applyTransform blends each channel whose
 * two ends differ and writes it into mObject. onStop and onCancel snap mObject to the "to" values.
 * Only the single-object form attaches itself through setAnimation; with the two-object form, the
 * caller attaches it.
 */
package com.sec.samsung.collage.glview;

public class GlConverseAnimation extends GlAnimationBase {
	private float mFromX;
	private float mFromY;
	private float mFromZ;
	private float mFromScaleX;
	private float mFromScaleY;
	private float mFromAlpha;
	private float mFromYaw;
	private float mFromPitch;
	private float mToX;
	private float mToY;
	private float mToZ;
	private float mToScaleX;
	private float mToScaleY;
	private float mToAlpha;
	private float mToYaw;
	private float mToPitch;
	
	
	// X, Y, Z position following interpolater, default is linear
	private GlInterpolator mPosInterpolator;
	// Scale following interpolater, default is linear
	private GlInterpolator mScaleInterpolator;
	// Alpha following interpolater, default is linear
	private GlInterpolator mAlphaInterpolator;

	
	/**
	 * Its width and height are the divisor in setRefereceObject, so a setTransition with non-null
	 * arguments must run before that method is called.
	 */
	GlObject mFromObj;
	
	public GlConverseAnimation(GlObject fromObj, GlObject toObj) {
		setTransition(fromObj, toObj);
	}
	
	public GlConverseAnimation(GlObject object) {
		setTransition(object);
	}
	
	/**
	 * Copies the object's state into the end picked by isToObject. Scale is the object's displayed
	 * size relative to mFromObj's raw size, and a zero size counts as 1; e.g. width 200 at scale 1
	 * against mFromObj width 100 gives 2.
	 */
	public void setRefereceObject(GlObject object, boolean isToObject) {
		if (isToObject == true) {
			mToX = object.getX();
			mToY = object.getY();
			mToZ = object.getZ();
			mToScaleX = (object.mWidth * object.mScaleX) / (mFromObj.mWidth == 0 ? 1.f : mFromObj.mWidth);
			mToScaleY = (object.mScaleY * object.mHeight) / (mFromObj.mHeight == 0 ? 1.f : mFromObj.mHeight);
			mToAlpha = object.mAlpha;
			mToYaw = object.mYaw;
			mToPitch = object.mPitch;
		} else {
			mFromX = object.getX();
			mFromY = object.getY();
			mFromZ = object.getZ();
			mFromScaleX = (object.mWidth * object.mScaleX) / (mFromObj.mWidth == 0 ? 1.f : mFromObj.mWidth);
			mFromScaleY = (object.mScaleY * object.mHeight) / (mFromObj.mHeight == 0 ? 1.f : mFromObj.mHeight);
			mFromAlpha = object.mAlpha;
			mFromYaw = object.mYaw;
			mFromPitch = object.mPitch;
		}
	}
	
	
	/**
	 * The start scale is fromObj's displayed size divided by toObj's raw size, and the end scale
	 * is toObj's own scale, so the animated object is sized like toObj. For example, fromObj width
	 * 100 at scale 1 and toObj width 200 gives mFromScaleX 0.5. If either argument is null, every
	 * field is left unchanged.
	 */
	public void setTransition(GlObject fromObj, GlObject toObj) {
		if (fromObj == null || toObj == null)
			return;
		
		mFromObj = fromObj;
		mFromX = fromObj.getX();
		mFromY = fromObj.getY();
		mFromZ = fromObj.getZ();
		mFromScaleX = (fromObj.mScaleX * fromObj.mWidth) / (toObj.mWidth == 0 ? 1.f : toObj.mWidth);
		mFromScaleY = (fromObj.mScaleY * fromObj.mHeight) / (toObj.mHeight == 0 ? 1.f : toObj.mHeight);
		mFromAlpha = fromObj.mAlpha;
		mFromYaw = fromObj.mYaw;
		mFromPitch = fromObj.mPitch;
		
		mToX = toObj.getX();
		mToY = toObj.getY();
		mToZ = toObj.getZ();
		mToScaleX = toObj.mScaleX;
		mToScaleY = toObj.mScaleY;
		mToAlpha = toObj.mAlpha;
		mToYaw = toObj.mYaw;
		mToPitch = toObj.mPitch;
	}
	
	/**
	 * Both ends start equal to the current state, so nothing moves until a setter changes one end.
	 */
	private void setTransition(GlObject object) {
		if (object == null)
			return;
		
		mFromObj = object;
		mFromX = object.getX();
		mFromY = object.getY();
		mFromZ = object.getZ();
		mFromScaleX = object.mScaleX;
		mFromScaleY = object.mScaleY;
		mFromAlpha = object.mAlpha;
		mFromYaw = object.mYaw;
		mFromPitch = object.mPitch;
		
		mToX = mFromX;
		mToY = mFromY;
		mToZ = mFromZ;
		mToScaleX = mFromScaleX;
		mToScaleY = mFromScaleY;
		mToAlpha = mFromAlpha;
		mToYaw = mFromYaw;
		mToPitch = mFromPitch;

		object.setAnimation(this);
	}

	/**
	 * isTo picks the "to" end, otherwise the "from" end; the other setAnim* methods follow the
	 * same rule.
	 */
	public void setAnimPos(float x, float y, float z, boolean isTo) {
		if (isTo) {
			mToX = x;
			mToY = y;
			mToZ = z;
		} else {
			mFromX = x;
			mFromY = y;
			mFromZ = z;
		}
	}
	
	public void setAnimScale(float xScale, float yScale, boolean isTo) {
		if (isTo) {
			mToScaleX = xScale;
			mToScaleY = yScale;
		} else {
			mFromScaleX = xScale;
			mFromScaleY = yScale;
		}
	}
	
	public void setAnimAlpha(float alpha, boolean isTo) {
		if (isTo) {
			mToAlpha = alpha;
		} else {
			mFromAlpha = alpha;
		}
	}
	
	public void setAnimYaw(float yaw, boolean isTo) {
		if (isTo) {
			mToYaw = yaw;
		} else {
			mFromYaw = yaw;
		}
	}
	
	public void setAnimPitch(float pitch, boolean isTo) {
		if (isTo) {
			mToPitch = pitch;
		} else {
			mFromPitch = pitch;
		}
	}
	
	/**
	 * A null interpolator means the raw time ratio is used, which is linear.
	 */
	public void setPosInterpolator(GlInterpolator interpolator) {
		mPosInterpolator = interpolator;
	}
	
	public void setScaleInterpolator(GlInterpolator interpolator) {
		mScaleInterpolator = interpolator;
	}
	
	public void setAlphaInterpolator(GlInterpolator interpolator) {
		mAlphaInterpolator = interpolator;
	}

	@Override
	protected void applyTransform(float timeRatio) {
		float ratio = timeRatio;
		// A channel is written only when its ends differ, so channels that are not animated are
		// left to other code.
		if (mToX != mFromX || mToY != mFromY || mToZ != mFromZ) {
			if (mPosInterpolator != null)
				ratio = mPosInterpolator.getInterpolation(timeRatio);
			
			float x, y, z;
			x = mFromX + (mToX - mFromX) * ratio;
			y = mFromY + (mToY - mFromY) * ratio;
			z = mFromZ + (mToZ - mFromZ) * ratio;
			
			mObject.setPos(x, y, z);
		}
		
		if (Float.compare(mFromScaleX, mToScaleX) != 0 || Float.compare(mFromScaleY, mToScaleY) != 0) {
			// The ratio is reset so the position interpolator does not carry over into scale and
			// alpha.
			ratio = timeRatio;
			if (mScaleInterpolator  != null)
				ratio = mScaleInterpolator.getInterpolation(timeRatio);
			
			float xScale, yScale;
			xScale = mFromScaleX + (mToScaleX - mFromScaleX) * ratio;
			yScale = mFromScaleY + (mToScaleY - mFromScaleY) * ratio;
			mObject.setScale(xScale, yScale);
		}
		
		if (mFromAlpha != mToAlpha) {
			ratio = timeRatio;
			if (mAlphaInterpolator  != null)
				ratio = mAlphaInterpolator.getInterpolation(timeRatio);
			
			float alpha;
			alpha = mFromAlpha + (mToAlpha - mFromAlpha) * ratio;
			mObject.setAlpha(alpha);
		}
		
		// Yaw and pitch always use the raw timeRatio; no interpolator applies to them.
		if (Float.compare(mFromYaw, mToYaw) != 0) {
			float yaw = mFromYaw + (mToYaw - mFromYaw) * timeRatio;
			mObject.setYaw(yaw);
		}
		
		if (mFromPitch != mToPitch) {
			float pitch = mFromPitch + (mToPitch - mFromPitch) * timeRatio;
			mObject.setPitch(pitch);
		}
	}
	
	/**
	 * Wraps the yaw difference into [-180, 180] so the turn takes the short way. From 350 to 10,
	 * del is -340, becomes 20, and mToYaw becomes 370. Call this after both yaw ends are set.
	 */
	public void findShortestRotationPath() {
		float del = mToYaw - mFromYaw;
		while (del < -180.f) {
			del += 360.f;
		}
		while (del > 180.f) {
			del -= 360.f;
		}
		mToYaw = mFromYaw + del;
	}

	@Override
	protected void onCancel() {
		onStop();
	}

	@Override
	protected void onStop() {
		if (mObject != null) {
			mObject.setPos(mToX, mToY, mToZ);
			mObject.setScale(mToScaleX, mToScaleY);
			mObject.setAlpha(mToAlpha);
			mObject.setYaw(mToYaw);
			mObject.setPitch(mToPitch);
		}
	}
}
