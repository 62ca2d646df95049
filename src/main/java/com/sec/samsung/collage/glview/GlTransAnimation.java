/*
 * Moves a GlObject's position over time and can also fade its alpha and change its scale. The
 * start and end values are fixed up front. applyTransform interpolates them with the base class's
 * t and pushes the result to the object. When the animation stops, it removes itself from the
 * object.
 */
package com.sec.samsung.collage.glview;

public class GlTransAnimation extends GlAnimationBase {
	private float mFromX, mToX;
	private float mFromY, mToY;
	private float mFromZ, mToZ;
	private float mFromAlpha, mToAlpha;
	private float mFromScaleX, mScaleX;
	private float mFromScaleY, mScaleY;
	
	/**
	 * True means the to-values are offsets added to the start; false means they are absolute end
	 * coordinates.
	 */
	private boolean mIsDelta;
	
	private float mLx, mLy, mLz;
	
	public GlTransAnimation(GlObject obj, float fx, float tx, float fy, float ty, float fz, float tz, boolean isDelta) {
		setTransition(fx, tx, fy, ty, fz, tz);
		mIsDelta = isDelta;
		mObject = obj;
		mFromAlpha = mToAlpha = mObject.getAlpha();
		mFromScaleX = mObject.getScaleX();
		mFromScaleY = mObject.getScaleY();
		// Scale values are deltas added to the object's starting scale, so 0 leaves the scale
		// unchanged unless setScale is called.
		mScaleX = mScaleY = 0.0f;
	}

	public GlTransAnimation(GlObject obj, float fx, float tx, float fy, float ty, float fz, float tz) {
		this(obj, fx, tx, fy, ty, fz, tz, false);
	}
	
	/**
	 * Starts at the object's current position, and nx, ny, nz are offsets from it (delta mode).
	 */
	public GlTransAnimation(GlObject obj, float nx, float ny, float nz) {
		this(obj, obj.getX(), nx, obj.getY(), ny, obj.getZ(), nz, true);
	}

	public void setTransition(float fx, float tx, float fy, float ty, float fz, float tz) {
		mFromX = fx;
		mToX = tx;
		mFromY = fy;
		mToY = ty;
		mFromZ = fz;
		mToZ = tz;
		// Resets the reported current position to the new start, so getCur* do not return values
		// from an earlier transition.
		mLx = mFromX;
		mLy = mFromY;
		mLz = mFromZ;
	}
	
	public void setAlpha(float fa, float ta) {
		mFromAlpha = fa;
		mToAlpha = ta;
	}
	
	/**
	 * Amounts added to the starting scale at t = 1; they are not absolute scales.
	 */
	public void setScale(float sx, float sy) {
		mScaleX = sx;
		mScaleY = sy;
	}
	
	public float getCurX() {
		return mLx;
	}

	public float getCurY() {
		return mLy;
	}

	public float getCurZ() {
		return mLz;
	}

	@Override
	protected void applyTransform(float t) {
		float x, y ,z;
		
		if (mIsDelta) {
			// Delta mode, for example fromX 10 with offset 5 at t = 0.4 gives 12.
			x = mFromX + mToX * t;
			y = mFromY + mToY * t;
			z = mFromZ + mToZ * t;
		} else {
			x = mFromX + (mToX - mFromX) * t;
			y = mFromY + (mToY - mFromY) * t;
			z = mFromZ + (mToZ - mFromZ) * t;
		}
		
		// The position fields are updated only when at least one axis actually moved.
		if (Float.compare(mLx,x) != 0 || Float.compare(mLy,y) != 0 || Float.compare(mLz,z) != 0) {
			mObject.setPos(x, y, z);
			mLx = x;
			mLy = y;
			mLz = z;
		}
		x = mFromAlpha + (mToAlpha - mFromAlpha) * t;
		mObject.setAlpha(x);
		// Scale example: a start of 1.0 with delta 0.5 at t = 1 gives 1.5.
		x = mFromScaleX + mScaleX * t;
		y = mFromScaleY + mScaleY * t;
		mObject.setScale(x, y);
		mObject.setPos(mLx, mLy, mLz);
	}
	
	@Override
	protected void onStop() {
		if (mObject != null) {
			mObject.removeAnimation(this);
		}
	}
}
