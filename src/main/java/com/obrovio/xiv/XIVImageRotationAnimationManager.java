/*
 * Eases a photo from a quarter turn back to upright while scaling it from a size based on its old
 * width to full size. prepareAnimation records the image width and builds the animation, and
 * startAnimation arms it. On each frame, preRender starts or advances the animation and pushes a
 * centred scale-and-rotate transform onto the canvas, which postRender then pops. All these calls
 * share the single current animation field; postRender runs the callback and drops the animation
 * once it has ended.
 */
package com.obrovio.xiv;

import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.sec.android.gallery3d.ui.GLCanvas;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.ui.PositionController;

public class XIVImageRotationAnimationManager {
	private static final String TAG = "XIVImageRotationAnimationManager";
	private static final boolean DEBUG = false;

	/**
	 * Null means no animation is pending or running; each successful prepareAnimation call
	 * replaces it.
	 */
	private RotationAnimation sCurrentRotationAnimation = null;
	/**
	 * Scratch 4x4 matrix that is rebuilt every frame to hold the rotation, so preRender allocates
	 * nothing per frame.
	 */
	private float[] sMatrix = new float[16];

	public static final int STATE_NONE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_ANIMATING = 2;

	static final XIVImageRotationAnimationManager create() {

		return new XIVImageRotationAnimationManager();
	}

	private XIVImageRotationAnimationManager() {
	} // private XIVImageRotationAnimationManager()

	/**
	 * Lifecycle of one animation: INIT after creation, READY once armed, STARTED on its first
	 * rendered frame, and ENDED when elapsed time passes the duration.
	 */
	private static class RotationAnimation {
		private static final int ROTATION_ANIMATION = 1;
		private static final int SCALE_ANIMATION = 2;

		static final int STATE_INIT = 0;
		static final int STATE_READY = 1;
		static final int STATE_STARTED = 2;
		static final int STATE_ENDED = 3;

		private int mState;
		/**
		 * Image width captured at prepare time; dividing it by the vertical extent at start time
		 * gives the starting scale.
		 */
		private float sLastWidth = 0f;
		private boolean mIsClockwise = false;
		private long mStartTime = 0;
		private float mStartDegree = 0f;
		private float mEndDegree = 0f;
		private float mStartScale = 0f;
		private float mEndScale = 0f;
		private float mDuration = 0f;
		private float mCurrentDegree = 0f;
		private float mCurrentScale = 0f;
		private RotationCallback mCallBack;

		RotationAnimation() {
		}

		/**
		 * Sine ease-out: progress 0 gives start and 1 gives end. From -90 to 0, progress 0.5 gives
		 * about -90 + 90 * 0.707 = -26.4 degrees.
		 */
		float getProgress(float start, float end, float progress) {
			return (end - start) * (float) Math.sin((float) Math.PI * progress / 2) + start;
		}

		/**
		 * Acts only on a READY animation, so later calls are ignored. Clockwise starts at -90
		 * degrees and counter-clockwise at +90, both ending upright; a width of 600 over a height
		 * of 800 starts the scale at 0.75.
		 */
		void startAnimation(XIV xiv, float height) {
			if (mState == STATE_READY) {
				mState = STATE_STARTED;
				if (mIsClockwise) {
					mStartDegree = -90f;
				} else {
					mStartDegree = 90f;
				}
				mEndDegree = 0f;
				mStartScale = sLastWidth / height;
				mEndScale = 1f;

				mStartTime = SystemClock.uptimeMillis();
				mDuration = XIVDefinedValues.IMAGE_ROTATION_ANIMATION_TIME;

				xiv.checkAnimation(true);
			}
		}

		void advanceAnimation(XIV xiv) {
			if (mState == STATE_STARTED) {
				long now = SystemClock.uptimeMillis();
				float progress = (now - mStartTime) / mDuration;

				// Clamps progress so the last frame lands exactly on the end degree and scale,
				// then ends the animation and notifies the viewer once.
				if (progress > 1) {
					progress = 1;
					mState = STATE_ENDED;

					xiv.checkAnimation(false);
				}

				mCurrentDegree = getProgress(mStartDegree, mEndDegree, progress);
				mCurrentScale = getProgress(mStartScale, mEndScale, progress);
			}
		}

		int getState() {
			return mState;
		}

		float getDegree() {
			return mCurrentDegree;
		}

		float getScale() {
			return mCurrentScale;
		}

		static RotationAnimation createRotationAnimation(float width, boolean isClockwise,
				RotationCallback callBack) {
			RotationAnimation rotationAnimation = new RotationAnimation();

			rotationAnimation.mState = STATE_INIT;
			rotationAnimation.sLastWidth = width;
			rotationAnimation.mIsClockwise = isClockwise;

			rotationAnimation.mCallBack = callBack;

			return rotationAnimation;
		}

	}

	/**
	 * Nothing is created if the view or its position controller is null, which leaves any previous
	 * animation in place.
	 */
	public void prepareAnimation(PhotoView photoView, boolean isClockwise, RotationCallback callback) {
		if (photoView == null) {
			return;
		}
		PositionController pc = photoView.getPositionController();
		if (pc != null) {
			RectF rect = pc.getImageBounds();
			// This is the horizontal extent of the bounds, and it becomes the numerator of the
			// starting scale.
			float height = rect.right - rect.left;
			sCurrentRotationAnimation = RotationAnimation.createRotationAnimation(
					height, isClockwise, callback);
		}
	}

	public void startAnimation() {
		if (sCurrentRotationAnimation != null) {
			if (sCurrentRotationAnimation.mState == RotationAnimation.STATE_INIT) {
				sCurrentRotationAnimation.mState = RotationAnimation.STATE_READY;
			}
		}
	}

	/**
	 * Returns true whenever an animation exists, which means the canvas was saved. The caller must
	 * pass that result to postRender so the save is matched by a restore.
	 */
	public boolean preRender(XIV xiv, PhotoView photoView, GLCanvas canvas) {
		if (photoView == null || canvas == null) {
			return false;
		}

		boolean retValue = false;
		if (sCurrentRotationAnimation != null) {
			canvas.save(GLCanvas.SAVE_FLAG_ALL);
			PositionController pc = photoView.getPositionController();
			RectF rect = pc.getImageBounds();
			int left = Math.round(rect.left);
			int right = Math.round(rect.right);
			int top = Math.round(rect.top);
			int bottom = Math.round(rect.bottom);

			// On the first frame after arming, timing starts against the current vertical extent
			// and the view is reset to full view.
			if (sCurrentRotationAnimation.mState == RotationAnimation.STATE_READY) {
				sCurrentRotationAnimation.startAnimation(xiv, bottom - top);
				photoView.resetToFullView();
			}

			if (sCurrentRotationAnimation.mState == RotationAnimation.STATE_STARTED) {
				sCurrentRotationAnimation.advanceAnimation(xiv);
				// Translates to the image centre, scales and rotates, then translates back, so
				// both transforms pivot on the centre rather than on the canvas origin. On the
				// frame where the animation ends, the end transform is still applied because the
				// state was checked before advancing.
				canvas.translate((left + right) / 2, (top + bottom) / 2, 0);
				canvas.multiplyAlpha(1.0F);
				float angle = sCurrentRotationAnimation.getDegree();
				float scale = sCurrentRotationAnimation.getScale();
				canvas.scale(scale, scale, 1);

				Matrix.setIdentityM(sMatrix, 0);
				Matrix.rotateM(sMatrix, 0, angle, 0.0f, 0.0f, 1.0f);
				canvas.multiplyMatrix(sMatrix, 0);

				canvas.translate(-(left + right) / 2, -(top + bottom) / 2, 0);

			}
			retValue = true;
		}

		return retValue;
	} // public boolean preRender(XIV xiv, PhotoView photoView, GLCanvas canvas)

	/**
	 * On a true result, restores the canvas and requests another frame. Once the animation has
	 * ended, runs its callback and clears it so later frames render untransformed.
	 */
	public void postRender(PhotoView photoView, GLCanvas canvas, boolean result) {
		if (result) {
			canvas.restore();
			photoView.invalidate();

			if (sCurrentRotationAnimation != null
					&& sCurrentRotationAnimation.getState() == RotationAnimation.STATE_ENDED) {
				if (sCurrentRotationAnimation.mCallBack != null)
					sCurrentRotationAnimation.mCallBack.run();

				sCurrentRotationAnimation = null;
			}
		}
	} // public void postRender(PhotoView photoView, GLCanvas canvas, boolean
		// result)

	public boolean isAnimating() {
		return (sCurrentRotationAnimation != null && sCurrentRotationAnimation.mState == RotationAnimation.STATE_STARTED);
	}

	/**
	 * Any existing animation that is not READY, including one still in INIT or already ENDED, is
	 * reported as ANIMATING.
	 */
	public int getCurrentAnimationState() {
		int animState = STATE_NONE;
		if (sCurrentRotationAnimation != null) {
			if (sCurrentRotationAnimation.mState == RotationAnimation.STATE_READY) {
				animState = STATE_READY;
			} else {
				animState = STATE_ANIMATING;
			}
		}

		return animState;
	}

	/**
	 * Non-static inner class, so subclasses are created through a manager instance; postRender
	 * calls run once after the animation ends.
	 */
	public abstract class RotationCallback {
		protected RotationCallback() {
		}

		public abstract void run();
	}
}
