/*
 * Estimates how fast the user is flinging from the spacing of recent fling timestamps.
 * checkSliding records each fling and updates the interval, and isDurationUnderLimit compares that
 * interval and the time since the last fling against a limit.
 */
package com.obrovio.xiv;

import android.os.SystemClock;

import java.util.LinkedList;

public class XIVSlidingSpeedManager {
	private static final String TAG = "XIVSlidingSpeedManager";
	private static final boolean DEBUG = false;

	private XIV mXiv;

	private static final int MAX_FLING_TIME_QUEUE_SIZE = 3;
    private final LinkedList<Long> mFlingTimeQueue = new LinkedList<Long>();
    private long mDuration;

	static final XIVSlidingSpeedManager create(XIV xiv) {

		XIVSlidingSpeedManager slidingSpeedMgr = new XIVSlidingSpeedManager();
		slidingSpeedMgr.mXiv = xiv;
		slidingSpeedMgr.mDuration = 1000;

		return slidingSpeedMgr;
	}

	private XIVSlidingSpeedManager() {
	} // private XIVSlidingSpeedManager()

	public void checkSliding() {
		mFlingTimeQueue.addLast(SystemClock.uptimeMillis());
		
		// Until three flings are seen, the interval defaults to 1000 ms. From then on the oldest
		// timestamp is dropped, so two remain and the interval is their gap: flings at 0, 300 and
		// 500 give 200. A gap at or above the sliding limit clears the queue and restarts the
		// count.
		if (mFlingTimeQueue.size() < MAX_FLING_TIME_QUEUE_SIZE) {
			mDuration = 1000;
		} else {
			mFlingTimeQueue.removeFirst();
			long firstT = mFlingTimeQueue.getFirst();
			long lastT = mFlingTimeQueue.getLast();
			long deltaT = lastT - firstT;
			mDuration = deltaT / (mFlingTimeQueue.size() - 1);
			
			if (mDuration >= XIVDefinedValues.getSlidingDurationLimit()) {
				mFlingTimeQueue.clear();
			}
		}
	} //public void checkSliding()
	
	/**
	 * Always true while a rotation animation plays. Otherwise true only when the interval is under
	 * limit and the last fling was under limit ms ago, for example an interval of 200, a limit of
	 * 500 and a last fling 300 ms ago; an empty queue gives false.
	 */
	public boolean isDurationUnderLimit(long limit) {
		if (mXiv.mImageRotationAnimationManager.isAnimating()) {
			return true;
		}
		if (mFlingTimeQueue.size() > 0) {
			long CurrentT = SystemClock.uptimeMillis();
			long lastT = mFlingTimeQueue.getLast();
			if (mDuration < limit) {
				if (CurrentT - lastT < limit) {
					return true;
				}
			}
		}
		return false;
	} // public boolean isDurationUnderLimit(long limit)
	
} // class XIVSlidingSpeedManager
