/*
 * Supplies easing curves, durations and fling-based destinations for the XIV viewer's animations.
 * checkFlingVelocity stores the latest fling velocity in mVX and mVY. That stored state drives the
 * flying destination methods, the XIV3 curve and checkSpeedOfFling, so it must be set first.
 * checkSpeedOfFling then fixes the slide duration that getSlideAnimationTime returns. getProgress
 * maps an animation kind to a curve type and evaluates that curve at a normalised time.
 */
package com.obrovio.xiv;

public class XIVAnimationManager {

	private static final String TAG = "XIVAnimation";
	private static final boolean DEBUG = false;

	public static final int ANIM_KIND_FLYING = 7;
	private static final float FLYING_PROPORTIONAL_FACTOR = 10;
	private static final float ANIM_TIME_FLYING = 300;
	private static final int FLYING_ANIMATION_TYPE = 4;

	static final int ANIM_KIND_SNAPBACK = 2;
	private static final float ANIM_TIME_SNAPBACK = 600;

	static final int ANIM_KIND_ZOOM = 4;

	static final int ANIM_KIND_SLIDE = 3;
	/**
	 * Mutable, unlike the other times: checkSpeedOfFling rewrites it and getSlideAnimationTime
	 * returns it. It stays 400 until the first fling check.
	 */
	private int sSlideAnimationDuration = 400;
	private static final int SLIDE_ANIMATION_TYPE = 4;

	static final int ANIM_KIND_SCROLL = 0;
	private static final float ANIM_TIME_SCROLL = 100;
	private static final int SCROLL_ANIMATION_TYPE = 5;

	static final int ANIM_KIND_SCALE = 1;
	private static final float ANIM_TIME_SCALE = 100;
	private static final int SCALE_ANIMATION_TYPE = 4;

	private static final int ANIMATION_DEFAULT_SLIDE = 0;
	private static final int ANIMATION_XIV1 = 1;
	private static final int ANIMATION_XIV2 = 2;
	private static final int ANIMATION_XIV3 = 3;
	private static final int ANIMATION_XIV4 = 4;
	private static final int ANIMATION_XIV5 = 5;

	private float mVX = 0;
	private float mVY = 0;

	private XIVAnimationManager() {

	}

	static final XIVAnimationManager create() {
		return new XIVAnimationManager();
	}

	public void checkFlingVelocity(float vx, float vy) {
		this.mVX = vx;
		this.mVY = vy;
	}

	/**
	 * Offsets the given coordinate against the stored horizontal fling. The shift is sqrt(10 *
	 * |mVX|) divided by curScale, rounded and signed like mVX, then subtracted. Example: mVX =
	 * -1000 and curScale = 2 give sqrt(10000) / 2 = 50, so the result is vx + 50; mVX = 1000 gives
	 * vx - 50.
	 */
	public float getFlyingDestinationX(float vx, float curScale) {

		float result = 0;
		int dx = 0;

		if (mVX < 0) {
			dx = Math.round(-(float) Math.sqrt(Math.abs(FLYING_PROPORTIONAL_FACTOR * mVX)) / curScale);
			result = vx - dx;
		} else {
			dx = Math.round((float) Math.sqrt(Math.abs(FLYING_PROPORTIONAL_FACTOR * mVX)) / curScale);
			result = vx - dx;
		}

		return result;
	}

	/**
	 * Same computation as the X version, driven by the stored mVY.
	 */
	public float getFlyingDestinationY(float vy, float curScale) {

		float result = 0;
		int dy = 0;

		if (mVY < 0) {
			dy = Math.round(-(float) Math.sqrt(Math.abs(FLYING_PROPORTIONAL_FACTOR * mVY)) / curScale);
			result = vy - dy;
		} else {
			dy = Math.round((float) Math.sqrt(Math.abs(FLYING_PROPORTIONAL_FACTOR * mVY)) / curScale);
			result = vy - dy;
		}

		return result;
	}

	/**
	 * True for exactly the kinds that getProgress gives a curve; snapback and zoom return false.
	 */
	public boolean isUseXIVAnimation(int kindOfAnim) {

		switch (kindOfAnim) {
		case XIVAnimationManager.ANIM_KIND_SCROLL:
		case XIVAnimationManager.ANIM_KIND_SCALE:
		case XIVAnimationManager.ANIM_KIND_FLYING:
		case XIVAnimationManager.ANIM_KIND_SLIDE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Evaluates a curve at normalised time t, where 0 is the start and 1 the end. With the type
	 * constants above, scroll uses the XIV5 curve and scale, flying and slide use XIV4. Any other
	 * kind returns 0 at once.
	 */
	public float getProgress(float fromValue, float toValue, float timeProgressing, int kindOfAnim) {

		int xivAnim;

		switch (kindOfAnim) {
		case XIVAnimationManager.ANIM_KIND_SCROLL:
			xivAnim = SCROLL_ANIMATION_TYPE;
			break;
		case XIVAnimationManager.ANIM_KIND_SCALE:
			xivAnim = SCALE_ANIMATION_TYPE;
			break;
		case XIVAnimationManager.ANIM_KIND_FLYING:
			xivAnim = FLYING_ANIMATION_TYPE;
			break;
		case XIVAnimationManager.ANIM_KIND_SLIDE:
			xivAnim = SLIDE_ANIMATION_TYPE;
			break;
		default:
			return 0;
		}

		float current = 0.0f;
		float t1 = 1.0f - timeProgressing;
		float t2 = timeProgressing;

		switch (xivAnim) {
		case ANIMATION_DEFAULT_SLIDE:
			// Ignores toValue: runs from fromValue at t = 0 to fromValue + 1 at t = 1.
			current = 1.0f + fromValue - t1 * t1 * t1 * t1 * t1;
			break;
		case ANIMATION_XIV1:
			//		cubic bezier curve
			current = t1 * t1 * t1 * fromValue + 3 * t1 * t1 * t2 * fromValue + 3 * t1 * t2 * t2 * toValue + t2 * t2 * t2
					* toValue;
			break;
		case ANIMATION_XIV2:
			//     cos function
			if (fromValue < toValue) {
				// The added term goes from 0 at t = 0 (cos π = -1) to 1 at t = 1 (cos 2π = 1),
				// whatever the distance to toValue; toValue only sets the direction.
				current = fromValue + (float) (0.5 * (Math.cos((float) ((1 + t2) * Math.PI)) + 1));
			} else {
				current = fromValue - (float) (0.5 * (Math.cos((float) ((1 + t2) * Math.PI)) + 1));
			}
			break;
		case ANIMATION_XIV3:
			//	    bezier curve whose second control point depends on the fling velocity
			float dx = 0.0f;
			float newCurve = 0.0f;
			// Reshapes time so it still ends at 1 (1.75 - 0.75) but starts 1.75 times faster,
			// which front-loads the motion.
			t2 = (1.75f * t2) - (0.75f * t2 * t2);
			t1 = 1.0f - t2;
			if (fromValue > toValue) {
				// The first control point moves toward toValue in proportion to fling speed: |mVX|
				// = 5000 gives dx = 8, which shifts it by 8 / 1.75 / 3, about 1.52.
				dx = -Math.abs(this.mVX) * 8.0f / 5000;
				newCurve = fromValue + (dx / 1.75f / 3);
			} else {
				dx = Math.abs(this.mVX) * 8.0f / 5000;
				newCurve = fromValue + (dx / 1.75f / 3);
			}

			current = t1 * t1 * t1 * fromValue + 3 * t1 * t1 * t2 * newCurve + 3 * t1 * t2 * t2 * toValue + t2 * t2 * t2
					* toValue;//newCurve
			break;

		case ANIMATION_XIV4:
			//		sinusoidal

			current = fromValue + (toValue - fromValue) * (float) Math.sin((float) Math.PI * t2 / 2);

			break;
		case ANIMATION_XIV5:
			// Starts halfway: going from 0 to 100, it yields 50 at t = 0 and 100 at t = 1,
			// climbing along the same sine.
			current = fromValue + ((toValue - fromValue) * (0.5f + ((float) Math.sin((float) Math.PI * t2 / 2)) / 2)) * 1.0f;
			break;
		default:
			current = 0;
			break;
		}

		return current;
	}

	public float getScrollAnimationTime(XIV xiv, float timeToMove) {
		// A fixed 100 replaces the caller's time only while the XIV is being touched.
		if (xiv.isTouched()) {
			return ANIM_TIME_SCROLL;
		} else {
			return timeToMove;
		}
	}

	/**
	 * The argument is ignored; the snapback and scale durations are constants.
	 */
	public float getSnapBackAnimationTime(float timeToMove) {
		return ANIM_TIME_SNAPBACK;
	}

	public float getFlyingAnimationTime() {
		return ANIM_TIME_FLYING;
	}

	public float getSlideAnimationTime(float timeToMove) {
		return sSlideAnimationDuration;
	}

	/**
	 * Needs checkFlingVelocity first, since it divides by the stored |mVX|. Example: a factor of
	 * 200000 and |mVX| = 1000 give 200, which is then clamped. A zero mVX makes the float quotient
	 * infinite for a positive factor. The int cast then saturates to Integer.MAX_VALUE, which the
	 * upper clamp reduces to the maximum.
	 */
	public void checkSpeedOfFling(XIV xiv) {
		// slide duration is inversely proportional to the fling velocity, clamped to [min, max]
		sSlideAnimationDuration = (int) (xiv.mDefinedValues.mSlidingAnimationInverseProportionalFactor / Math.abs(mVX));
		
		if (sSlideAnimationDuration > xiv.mDefinedValues.mMaxSlidingAnimationDuration) {
			sSlideAnimationDuration = xiv.mDefinedValues.mMaxSlidingAnimationDuration;
		} else if (sSlideAnimationDuration < xiv.mDefinedValues.mMinSlidingAnimationDuration) {
			sSlideAnimationDuration = xiv.mDefinedValues.mMinSlidingAnimationDuration;
		}
	}

	public float getScaleAnimationTime(float timeToMove) {
		return ANIM_TIME_SCALE;
	}

}
