package com.sec.samsung.collage.glview;

/**
 * Frame-stepped fling along one axis. Crossing mMinX or mMaxX switches it to a spring toward that
 * bound.
 */
public class GlFlingAnim extends GlAnimationBase {
	private float mLx;
	public float mSpeed;
	public float mInitSpeed;
	private float mSx;	// scroll value;
	private float mDec = 0.98f;
	private float mDecBounc = 0.85f;
	private float mDampingCoeff = 8.f;

	private float mMinX;
	private float mMaxX;
	private boolean mDamping;
	private float mDstX;
	private float mStopSpeed = 2.f;
	private float mStopDelta = 1.f;

	protected GlFlingAnimListener mListener = null;
	
	/**
	 * @param startPosX
	 * @param speed
	 *
	 * X position, start flinging @ startPosX.
	 * Initial speed is speed
	 */
	public void startFling(float startPosX, float speed) {
		mInitSpeed = speed;
		mSpeed = speed;
		mSx = startPosX;
		mLx = mSx;
		mDamping = false;

		start();
	}

	/**
	 * When fling reaches min or max X position,
	 * it bounces and settles at that position.
	 *
	 * @param min
	 * @param max
	 */
	public void setRange(float min, float max) {
		mMinX = min;
		mMaxX = max;
	}

	/**
	 * Gets current speed ratio,
	 * 1. If this animation finished, return 0.
	 * 2. While bouncing, return 0.
	 * 3. General fling return speed ratio.
	 *
	 * @return speed ratio
	 */
	public float getSpeedRatio() {
		// Scales the initial speed linearly by the time ratio, not by the decayed speed.
		return isRunning() && !mDamping ? mInitSpeed * (1.f - mLastRatio) : 0.f;
	}

	/**
	 * Set flinging factors
	 *
	 * @param decelleration decellerate factor when flinging
	 * @param bouncingDec  decellerate factor when bouncing
	 * @param damping acceleration factor for bouncing
	 */
	public void setFactors(float decelleration, float bouncingDec, float damping) {
		mDec = decelleration;
		mDecBounc = bouncingDec;
		mDampingCoeff = damping;
	}

	/**
	 * Set least speed for stop flinging.
	 * When flinging speed is lower
	 * than speed, then stop fling
	 *
	 * @param speed least fling speed
	 */
	public void setStopSpeed(float speed) {
		// The settle distance is a quarter of the stop speed: speed 2 gives 0.5.
		mStopSpeed = speed;
		mStopDelta = speed/4.f;
	}

	@Override
	protected void applyTransform(float timeRatio) {
		boolean stop = false;
		if(!mDamping) {
			// Decay is per frame, not per unit of time. Example: speed 1000 becomes 980 and moves
			// x by 9.8.
			mSpeed *= mDec;
			mSx = mLx + (mSpeed / 100);
			if(mMaxX <= mSx) {
				mDamping = true;
				mDstX = mMaxX;
			} else if(mSx < mMinX){
				mDamping = true;
				mDstX = mMinX;
			} else if(Math.abs(mSpeed) < mStopSpeed) {
				stop = true;
			}
		} else {
			// The spring pulls in proportion to the gap and is then damped. It stops only when
			// both speed and distance are small, then snaps exactly onto the bound.
			mSpeed += (mDampingCoeff*(mDstX-mSx));
			mSx += (mSpeed / 100);
			mSpeed *= mDecBounc;
			if(Math.abs(mSpeed) < mStopSpeed
			&& Math.abs(mDstX - mSx) < mStopDelta) {
				stop = true;
				mSx = mDstX;
			}
		}

		if(Float.compare(mLx, mSx) != 0) {
			if(mListener != null) {
				mListener.onFlingProcess(mSx);
			}
			mLx = mSx;
		}

		// Runs after the last position is reported, so onFlingEnd receives the settled x.
		if(stop) this.stop();
	}

	@Override
	protected void onStop() {
		if(mListener != null) {
			mListener.onFlingEnd(mSx);
		}
	}

	public void setFlingAnimationListener(GlFlingAnimListener listener) {
		mListener = listener;
	}

	public interface GlFlingAnimListener {
		public void onFlingEnd(float x);
		public void onFlingProcess(float dx);
	}

}
