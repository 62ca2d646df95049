/*
 * Animates a GlObject's scale, alpha and yaw between touch states: press, cancel press, select,
 * focus, unfocus and appear. Each start method first stops the running animation. It then takes
 * the last values written to the object as its start, so an interrupted animation continues from
 * where it stopped instead of jumping. The base class drives applyTransform, which interpolates
 * linearly and writes only the values that changed. saveDefaultState records the object's original
 * look once, and the unselect and unfocus paths later restore it.
 */
package com.sec.samsung.collage.glview;

public class GlTouchAnimation extends GlAnimationBase {
	public static final float DEF_PRESS_SCALE = 0.9f;
	public static final float DEF_SELECT_SCALE = 1.2f;
	public static final float DEF_FOCUS_SCALE = 1.3f;
	/**
	 * Used by every animated transition here except startAppearAnim, which takes its duration from
	 * the caller.
	 */
	public static final long DEF_DURATION = 100;
	
	private float mFromScale;
	private float mFromA;
	private float mFromYaw;
	private float mToScale;
	private float mToA;
	private float mToYaw;
	
	/**
	 * Last values written to the object. They are the start point of the next animation; mLa and
	 * mLYaw stay 0 until saveDefaultState or applyTransform sets them.
	 */
	private float mLScale = 1.0f;
	private float mLa;
	private float mLYaw;
	
	/**
	 * Set on the first saveDefaultState call, so later calls keep the first captured original
	 * instead of capturing an already scaled state.
	 */
	private boolean mDefSaved;
	private float mOrgScale;
	private float mOrgAlpha;
	private float mOrgYaw;

	private float mPressScale = DEF_PRESS_SCALE;
	private float mSelectScale = DEF_SELECT_SCALE;
	private float mFocusScale = DEF_FOCUS_SCALE;
	private GlObject mObject;
	
	public GlTouchAnimation(GlObject o) {
		mObject = o;
	}
	
	public GlTouchAnimation(GlObject o, float press, float select, float focus) {
		mObject = o;
		mPressScale = press;
		mSelectScale = select;
		mFocusScale = focus;
	}
	
	public void setPressScale(float scale) {
		mPressScale = scale;
	}
	
	public void setSelectScale(float scale) {
		mSelectScale = scale;
	}
	
	public void setFocusScale(float scale) {
		mFocusScale = scale;
	}
	
	public void saveDefaultState() {
		if (!mDefSaved) {
			mOrgScale = mObject.getScaleX();
			mOrgAlpha = mObject.getAlpha();
			mOrgYaw = mObject.getYaw();
			mLScale = mOrgScale;
			mLa = mOrgAlpha;
			mLYaw = mOrgYaw;
			mDefSaved = true;
		}
	}
	
	/**
	 * Shrinks to the press scale while alpha and yaw head back to their saved originals.
	 */
	public void startPressAnim() {
		saveDefaultState();
		stop();
		mFromScale = mLScale;
		mFromA = mLa;
		mFromYaw = mLYaw;
		
		mToScale = mPressScale;
		mToA = mOrgAlpha;
		mToYaw = mOrgYaw;
		
		this.setDuration(DEF_DURATION);
		this.start();
	}

	/**
	 * Returns scale to 1.0f and alpha and yaw to mOrg*. It relies on saveDefaultState having run,
	 * as startPressAnim does; otherwise mOrgAlpha and mOrgYaw are still 0.
	 */
	public void cancelPressAnim() {
		stop();
		mFromScale = mLScale;
		mFromA = mLa;
		mFromYaw = mLYaw;
		
		mToScale = 1.0f;
		mToA = mOrgAlpha;
		mToYaw = mOrgYaw;
		
		this.setDuration(DEF_DURATION);
		this.start();
	}
	
	/**
	 * Targets the select scale, fully opaque and zero yaw. It does not call saveDefaultState
	 * itself.
	 */
	public void startSelectAnim() {
		stop();
		mFromScale = mLScale;
		mFromA = mLa;
		mFromYaw = mLYaw;
		
		mToScale = mSelectScale;
		mToA = 1.0f;
		mToYaw = 0.0f;
		
		setDuration(DEF_DURATION);
		start();
	}
	
	public void startFocusAnim() {
		saveDefaultState();
		stop();
		mFromScale = mLScale;
		mFromA = mLa;
		mFromYaw = mLYaw;
		
		mToScale = mFocusScale;
		mToA = 1.0f;
		mToYaw = 0.0f;
		
		this.setDuration(DEF_DURATION);
		this.start();
	}
	
	/**
	 * With setSelect true it settles on the selected look; otherwise it goes back to the scale,
	 * alpha and yaw captured by saveDefaultState.
	 */
	public void startUnfocusAnim(boolean setSelect) {
		stop();
		mFromScale = mLScale;
		mFromA = mLa;
		mFromYaw = mLYaw;
		
		if (setSelect) {
			mToScale = mSelectScale;
			mToA = 1.0f;
			mToYaw = 0.0f;
		} else {
			mToScale = mOrgScale;
			mToA = mOrgAlpha;
			mToYaw = mOrgYaw;
		}
		
		this.setDuration(DEF_DURATION);
		this.start();
	}
	
	/**
	 * Applies the end state at once, without an animation, and stores it in mL* so the next
	 * animation starts from it.
	 */
	public void setSelected(boolean select) {
		saveDefaultState();
		stop();
		
		if (select) {
			mLScale = mSelectScale;
			mLa = 1.0f;
			mLYaw = 0.0f;
		} else {
			mLScale = mOrgScale;
			mLa = mOrgAlpha;
			mLYaw = mOrgYaw;
		}
		mObject.setScale(mLScale, mLScale);
		mObject.setAlpha(mLa);
		mObject.setYaw(mLYaw);
	}
	
	/**
	 * Grows from scale 0.1 and alpha 0.5 to scale 1, alpha 1 and yaw 0. Unlike the other start
	 * methods it does not call stop first.
	 */
	public void startAppearAnim(long dur) {
		mFromScale = 0.1f;
		mFromA = 0.5f;
		mFromYaw = mLYaw;
		
		mToScale = 1.0f;
		mToA = 1.0f;
		mToYaw = 0.0f;
			
		this.setDuration(dur);
		this.start();
	}
	
	@Override
	protected void applyTransform(float t) {
		// Linear step, for example from 1.0 to 0.9 at t = 0.5 gives 0.95.
		float s = mFromScale + (mToScale - mFromScale) * t;
		// Float.compare skips the setter when the value is unchanged, so a resting frame writes
		// nothing to the object.
		if (Float.compare(mLScale, s) != 0) {
			mObject.setScale(s,s);
			mLScale = s;
		}
		s = mFromA + (mToA - mFromA) * t;
		if (Float.compare(mLa, s) != 0) {
			mObject.setAlpha(s);
			mLa = s;
		}
		s = mFromYaw + (mToYaw - mFromYaw) * t;
		if (Float.compare(mLYaw, s) != 0) {
			mObject.setYaw(s);
			mLYaw = s;
		}
	}
}
