/*
 * Turns a stream of MotionEvents into press, move, click, long-click and release callbacks on a
 * GlMoveDetectorListener. onTouch dispatches on the action. calcMovement records each sample in a
 * four-slot ring buffer, tracks displacement from the press point, and on up or cancel derives a
 * release velocity. A delayed GlHandler message reports a long click 500 ms after ACTION_DOWN
 * unless movement, up or cancel removes it first. The flags mLongTmActive, mClickActive and
 * mMovedOverClickLimit are shared between that handler callback and the touch path. ACTION_DOWN
 * must start each gesture, since it resets the press point, the buffer and these flags.
 */
package com.sec.samsung.collage.glview;

import android.view.MotionEvent;

public class GlMovementDetector {
	private GlRootView mRootView = null;
	private GlHandler mHandler = null;
	private GlMoveDetectorListener mDetectListener = null;

	/**
	 * Moving more than this many pixels on either axis from the press point cancels both the click
	 * and the pending long press.
	 */
	public final static int CRIT_DISTANCE = 45;
	private final static float MIN_FLING_VELOCITY = 500f;
	private final static String TAG = "GlMovementDetector";
	private final static int LONG_PRESSED_EVT = 1;
	private final static long LONG_PRESSED_OCCUR = 500;
	/**
	 * Size of the sample ring buffer used for the release velocity.
	 */
	private final static int PAST_COUNT = 4;

	public static int DETECT_MOVE = 1;
	public static int DETECT_CLICK = 2;
	public static int DETECT_LONGCLICK = 4;

	private int mPressX;
	private int mPressY;
	private long mPressMs;
	private int mMovX;
	private int mMovY;
	private float mVelocityX;
	private float mVelocityY;
	private boolean mHandled;

	/**
	 * mLxIndex is the next slot to write, and mTEvtCount counts the samples stored since
	 * ACTION_DOWN.
	 */
	private int[] mLX = new int[PAST_COUNT];
	private int[] mLY = new int[PAST_COUNT];
	private long[] mLMs = new long[PAST_COUNT];
	private int mLxIndex;
	private int mTEvtCount;

	private boolean mLongTmActive = false;
	private boolean mClickActive = false;
	private boolean mMovedOverClickLimit = false;

	public GlMovementDetector(GlRootView rootView, GlMoveDetectorListener listener) {
		mRootView = rootView;
		mDetectListener = listener;

		mHandler = new GlHandler(mRootView) {
			@Override
			public void onMessage(int what, Object obj, int parm1, int parm2, int parm3) {
				if (what == LONG_PRESSED_EVT) {
					// Only fires if nothing cancelled it; clearing mClickActive stops the
					// following ACTION_UP from also reporting onClick.
					if (mLongTmActive) {
						if (mDetectListener != null) {
							mDetectListener.onLongClick();
							mClickActive = false;
						}
					}
					mLongTmActive = false;
				}
			}
		};
	}

	private void calcMovement(int x, int y, long ms, int action) {
		mLX[mLxIndex] = x;
		mLY[mLxIndex] = y;
		mLMs[mLxIndex] = ms;
		mLxIndex++;
		if (mLxIndex == PAST_COUNT)
			mLxIndex = 0;
		mTEvtCount++;
		mMovX = x - mPressX;
		mMovY = y - mPressY;
		// Once set, the flag stays set until the next ACTION_DOWN, even if the finger comes back
		// near the press point.
		if (Math.abs(mMovX) > CRIT_DISTANCE || Math.abs(mMovY) > CRIT_DISTANCE) {
			mMovedOverClickLimit = true;
			mClickActive = false;
		}
		if (mLongTmActive && mMovedOverClickLimit) {
			mHandler.removeMessage(LONG_PRESSED_EVT);
			mLongTmActive = false;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// velocity is measured against the oldest sample kept in the ring buffer
			int fIndex = 0;
			// Before the buffer wraps, slot 0 holds the press sample and is the oldest. Afterwards
			// the freshly advanced mLxIndex points at the oldest slot. Example: down, then three
			// moves, then up gives a count of 5 and an index of 1.
			if (mTEvtCount >= PAST_COUNT)
				fIndex = mLxIndex;
			float movXX = x - mLX[fIndex];
			float movYY = y - mLY[fIndex];
			float movMs = ms - mLMs[fIndex];
			// Scales pixels per millisecond by 2000, so 60 px over 40 ms gives 3000.
			mVelocityX = 2000.f * movXX / movMs;
			mVelocityY = 2000.f * movYY / movMs;
			// Both axes must fall below 500 for the velocity to be zeroed, which makes the release
			// report no fling.
			if (Math.abs(mVelocityX) < MIN_FLING_VELOCITY && Math.abs(mVelocityY) < MIN_FLING_VELOCITY) {
				mVelocityX = 0;
				mVelocityY = 0;
			}
		}
	}

	public boolean onTouch(MotionEvent ev) {
		mHandled = false;
		int action = ev.getAction();
		long ms = ev.getEventTime();
		int nx = (int) ev.getX();
		int ny = (int) ev.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			mPressX = nx;
			mPressY = ny;
			mPressMs = ms;
			// Seeds slot 0 with the press so the first velocity has a reference sample.
			mLX[0] = mPressX;
			mLY[0] = mPressY;
			mLMs[0] = mPressMs;
			mLxIndex = 1;
			mTEvtCount = 1;
			mHandled = mDetectListener.onPress(mPressX, mPressY);

			// start long press here
			mHandler.sendMessageDelayed(LONG_PRESSED_EVT, 0, 0, 0, LONG_PRESSED_OCCUR);
			mLongTmActive = true;

			mClickActive = true;
			mMovedOverClickLimit = false;
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			calcMovement(nx, ny, ms, action);
			// Reports the displacement from the press point, not from the previous event.
			mHandled |= mDetectListener.onMove(nx - mPressX, ny - mPressY);
		}
		else if (action == MotionEvent.ACTION_UP) {
			// cancel long press
			if (mLongTmActive) {
				mHandler.removeMessage(LONG_PRESSED_EVT);
				mLongTmActive = false;
			}
			calcMovement(nx, ny, ms, action);
			// A click needs the long press not to have fired and the pointer never to have passed
			// CRIT_DISTANCE.
			if (mClickActive && !mMovedOverClickLimit) {
				mHandled |= mDetectListener.onClick();
			}
			mClickActive = false;
			mHandled |= mDetectListener.onRelease(mMovX, mMovY, (int) mVelocityX, (int) mVelocityY);
		}
		else if (action == MotionEvent.ACTION_CANCEL) {
			if (mLongTmActive) {
				mHandler.removeMessage(LONG_PRESSED_EVT);
				mLongTmActive = false;
			}

			mClickActive = false;
			calcMovement(nx, ny, ms, action);
			mHandled |= mDetectListener.onRelease(mMovX, mMovY, (int) mVelocityX, (int) mVelocityY);
			// Cancel is always reported as handled, whatever the listener returned.
			mHandled = true;
		}
		else if (action == GlRootView.ACTION_GENERIC_ENTER) {
			mHandled = mDetectListener.onGenericMotionTouch((int) ev.getX(), (int) ev.getY());
		}
		return mHandled;
	}

	/**
	 * The handler reads this field when the long-press message fires, so a pending long press goes
	 * to the new listener.
	 */
	public void setMoveDetectorListener(GlMoveDetectorListener listener) {
		mDetectListener = listener;
	}

	/**
	 * Return values are OR-ed into the result of onTouch, except that of onLongClick, which is
	 * ignored.
	 */
	public interface GlMoveDetectorListener {
		public boolean onPress(int x, int y);

		public boolean onMove(int x, int y);

		public boolean onRelease(int movX, int movY, int velX, int velY);

		public boolean onClick();

		public boolean onLongClick();

		public boolean onGenericMotionTouch(int x, int y);
	}
}
