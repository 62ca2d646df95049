/*
 * Shows adapter items as GL thumbnails spaced along a spiral wrapped around a cylinder in front of
 * the camera, with horizontal scrolling turning them around its axis. Drags and flings run through
 * GlBoundaryAnim, which reports a scroll value that is mirrored into mSx and ItemScroller's
 * scroll; ItemScroller turns that value into an angle, position, yaw and alpha for each thumbnail.
 * Pinch and zoom keys change the depth offset mScaledZ, or the two-strand level mDNALevel, and
 * queue CMD_RESIZE_REQ. Adapter changes and gestures queue commands that onCommand handles later.
 * The level switch saves the old visible objects and an EstimationInfo snapshot, rebuilds the
 * objects, and animates between the two layouts with GlConvSetAnimation.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.util.DimensionUtil;
import com.sec.samsung.collage.util.SharedPreferenceManager;
import com.sec.samsung.collage.view.utils.SoundUtils;

public class GlSpiralView extends GlAbsListView implements GlBoundaryAnim.GlBoundaryAnimListener {

	/**
	 * Camera distance; it sets the first item's depth (mItemStartZ) and feeds the cylinder radius
	 * in ItemScroller.reset().
	 */
	static private final float DEF_DISTANCE = 600.0f;
	static private final float FOV_DEGREE = 30.0f;
	private static final double FOV_RADIANS = Math.toRadians(FOV_DEGREE);
	private static final float PI = 3.141592f;
	private static final float STEP_COUNT = 1f;
	private static final float SCALE_STEP = 200f;
	/**
	 * MAX_SCALE equals one step, so the depth offset can only be 0 or 200: from 0 a zoom-in gives
	 * 200 and is accepted, and a second zoom-in gives 400 and is rejected.
	 */
	private static final float MAX_SCALE = SCALE_STEP;
	private static final int CMD_REQ_LOAD = 1;
	private static final int CMD_NOTIFY_UPDATE = 2;
	private static final int CMD_UPDATE_ALL = 3;
	private static final int CMD_SCROLL_DONE = 4;
	private static final int CMD_RESIZE_REQ = 5;
	public static final int STATUS_LEVEL = 1;
	public static final int STATUS_SCALE = 2;
	private boolean mClickable;
	private int mDNALevel;
	private static final int GLOW_LEFT = 0;
	private static final int GLOW_RIGHT = 1;
	private static final String TAG = "GlSpiralView";
	private static final int THUMB_ITEM_MAX = 50;
	/**
	 * Static, so its value is shared by every instance of this view.
	 */
	static float mScaledValue = 0.0f;

	/**
	 * Snapshot of the scroller geometry and scroll position, so thumbnail positions can still be
	 * computed after the scroller has been reset for a new layout.
	 */
	private class EstimationInfo {
		float objW;
		float objH;
		float gapH;
		float firstY;
		float firstZ;
		int hCount;
		double radius;
		int level;
		float scroll;

		/**
		 * Builds a fresh object where item idx would sit in the saved layout, using the same
		 * formulas as setThumbPosition. Example at level 0 with 10 columns, idx 3 and scroll 0:
		 * length is -3 gaps, angle is -0.6π rad, yaw is -108°, x is about -0.95 of the radius and
		 * alpha is about 0.55.
		 */
		public GlObject getObject(int idx) {
			GlThumbObject obj = new GlThumbObject(GlSpiralView.this, 1.0f, 1.0f, GlBaseObject.GL_CANVAS_SMALL);
			// At level > 0, even indices go on the front strand and odd indices on the back, and
			// each pair shares one slot, so both the index and the scroll are halved.
			boolean front = ((idx % 2) == 0) ? true : false;
			if (level > 0)
				idx /= 2;
			float sx = (level > 0) ? (scroll / 2) : scroll;
			double length = (-idx * gapH) + sx;
			double angleRotated = length / radius;
			int whIdx = 0;
			if (mWideMode)
				whIdx = mDNALevel * 2;
			else
				whIdx = (mDNALevel * 2) + 1;
			// whIdx picks the even table entry in wide mode and the odd entry otherwise, for each
			// level. It reads the live mDNALevel, not the saved level.
			float WHRatio = mThumbCtrl.ROW_HEIGHT_RATIO[whIdx];
			double x, y, z, qs, alpha;
			double sinRatio = Math.sin(angleRotated);
			double cosRatio = Math.cos(angleRotated);
			// The back strand mirrors the front: x is negated, depth is pushed back by two radii
			// and curves forward, yaw is offset by 180°, and alpha uses cos(π - angle), so back
			// items are brightest where front items are dimmest.
			if (!front && (mDNALevel != 0)) {
				x = ((-sinRatio) * radius);
				// The y rise per unit of length makes the spiral pitch. One full turn (hCount
				// gaps) raises y by one gap times WHRatio.
				y = firstY + (((length / (hCount)) * WHRatio));
				z = firstZ - (2 * radius) + mScaledZ + (radius * (1 - cosRatio));
				qs = ((angleRotated - ((double) PI)) * 180 / ((double) PI));
				alpha = 0.7 + (Math.cos(((double) PI) - angleRotated)) / 2;
			} else {
				x = (sinRatio * radius);
				y = firstY + (((length / (hCount)) * WHRatio));
				z = firstZ + mScaledZ - (radius * (1 - cosRatio));
				qs = (180 * angleRotated / ((double) PI));
				// cos ranges from -1 to 1, so alpha ranges from 0.2 to 1.2, with the peak at angle
				// 0 directly in front.
				alpha = (0.7 + (cosRatio) / 2);
			}

			obj.setSize(objW, objH);
			obj.setPos((float) x, (float) y, (float) z);
			obj.setYaw((float) qs);
			obj.setAlpha((float) alpha);
			return obj;
		}

		/**
		 * Copies the scroller's current geometry. At level > 0 a negative mSx is clamped to 0 only
		 * after it has been captured, so the snapshot keeps the negative value.
		 */
		public void saveState() {
			objW = mThumbCtrl.mItemW;
			objH = mThumbCtrl.mItemH;
			gapH = mThumbCtrl.mItemGapH;
			firstY = mThumbCtrl.mItemStartY;
			firstZ = mThumbCtrl.mItemStartZ;
			hCount = mThumbCtrl.mCols;
			radius = mThumbCtrl.radius;
			level = mDNALevel;
			scroll = GlSpiralView.this.mSx;
			if (level > 0) {
				if (GlSpiralView.this.mSx < 0) {
					GlSpiralView.this.mSx = 0;
				}
			}
		}
	}

	/**
	 * Lays out the thumbnails on the cylinder and binds their views, reporting focus, scroll steps
	 * and movement back to the view.
	 */
	private class ItemScroller extends GlScroller {

		private static final float SUGGESTED_HW_TABLET_RATIO = 0.7f;
		/**
		 * Entries are indexed by level*2 plus 0 for wide or 1 for narrow, so only levels 0 and 1
		 * have entries.
		 */
		private float[] ROW_HEIGHT_RATIO = { 1.2f, 1.5f, 2.3f, 3.0f };
		private float[] ROW_HEIGHT_TABLET_RATIO = { 1.0f, 1.3f, 2.0f, 2.5f };
		/**
		 * reset() sets radius and bodyRadius to the same value. x uses radius and depth uses
		 * bodyRadius.
		 */
		private double radius;
		private double bodyRadius;
		private int mRows;
		private int mCols;

		@Override
		public void reset() {
			// Multi-window or non-wide mode uses a vertical 10x5 set (50 visible); otherwise a
			// horizontal 16x3 set (48 visible). Both fit the 50 thumbnail objects.
			if (GalleryUtils.isMultiWindow() || !mWideMode) {
				mIsVertical = true;
				mCols = 10;
				mRows = 5;
			} else {
				mIsVertical = false;
				mCols = 16;
				mRows = 3;
			}

			// Shifts the start down by half the action bar height, converted from pixels into
			// scene units by mHeightSpace/mHeight.
			mItemStartY = -getActionBarHeight() * mHeightSpace / mHeight / 2;
			mItemStartZ = -DEF_DISTANCE;
			mItemHVisibleCnt = 1;
			mItemVVisibleCnt = mCols * mRows;
			mItemVisibleCnt = mItemHVisibleCnt * mItemVVisibleCnt;
			mScrollOffset = mItemVisibleCnt / 2;

			float aspectRatio = (float) mWidth / mHeight;
			double FovSinHalf = Math.sin(FOV_RADIANS / 2);
			// radius = |D·sin(θ/2)/(sin(θ/2)-1)|. With D=600 and θ=30°, 600·0.2588/(-0.7412) gives
			// about 209.5. For a 1080x1920 portrait screen, times 0.5625 and then times 0.8, this
			// is about 94.3.
			radius = Math.abs((float) (DEF_DISTANCE * FovSinHalf / (FovSinHalf - 1)));
			radius = radius * aspectRatio;
			if (mIsVertical) {
				radius = radius * 0.80f; // Recover for Portrait
			}
			bodyRadius = radius;
			double length = 2 * PI * radius;
			// The gap is the circumference divided by the column count, so mCols items make
			// exactly one turn. The width divisors of 1.2 and 1.1 leave space between neighbours.
			mItemGapH = (float) length / mCols;
			if (!GalleryUtils.isMultiWindow() && mWideMode) {
				mItemW = mItemGapH / 1.2f;
			} else {
				mItemW = mItemGapH / (1.10f);
			}
			if (GalleryFeature.isTablet(mContext)) {
				mItemH = mItemW * SUGGESTED_HW_TABLET_RATIO;
			} else {
				mItemH = mItemW * SUGGESTED_HW_RATIO;
			}
		}

		@Override
		public void setThumbPosition(GlBaseObject obj) {
			boolean front = ((obj.mIndex % 2) == 0) ? true : false;
			int idx = (mUseDNA && mDNALevel > 0) ? (obj.mIndex / 2) : (obj.mIndex);
			float sx = (mUseDNA && mDNALevel > 0) ? (mScroll / 2) : (mScroll);
			double length = (-idx * mItemGapH) + sx;
			double angleRotated = length / radius;
			int whIdx = 0;
			if (mWideMode)
				whIdx = mDNALevel * 2;
			else
				whIdx = (mDNALevel * 2) + 1;
			float WHRatio = 0.0f;
			if (GalleryFeature.isTablet(mContext)) {
				WHRatio = ROW_HEIGHT_TABLET_RATIO[whIdx];
			} else {
				WHRatio = ROW_HEIGHT_RATIO[whIdx];
			}
			double x, y, z, qs, alpha;
			double sinRatio = Math.sin(angleRotated);
			double cosRatio = Math.cos(angleRotated);
			if (!front && (mDNALevel != 0)) {
				x = ((-sinRatio) * radius);
				y = mItemStartY + (((length / (mCols)) * WHRatio));
				z = mItemStartZ - (2 * radius) + mScaledZ + (bodyRadius * (1 - cosRatio));
				qs = ((angleRotated - ((double) PI)) * 180 / ((double) PI));
				alpha = 0.7 + (Math.cos(((double) PI) - angleRotated)) / 2;
			} else {
				x = (sinRatio * radius);
				y = mItemStartY + (((length / (mCols)) * WHRatio));
				z = mItemStartZ + mScaledZ - (bodyRadius * (1 - cosRatio));
				qs = (180 * angleRotated / ((double) PI));
				alpha = (0.7 + (cosRatio) / 2);
			}
			obj.setPos((float) x, (float) y, (float) z);
			obj.setYaw((float) qs);
			obj.setAlpha((float) alpha);
			obj.setSize(mItemW, mItemH);
		}

		@Override
		public void update(GlBaseObject obj) {
			// Indices outside 0..mItemCount-1 keep their old view, so spare objects past the end
			// are not bound.
			if (mAdapter != null && obj.mIndex >= 0 && obj.mIndex < mItemCount) {
				obj.setView(mAdapter.getView(obj.mIndex, obj.getView(), GlSpiralView.this));
			}
		}

		@Override
		public void onFocusChange(int index) {
			if (mOnFocusChangedListener != null)
				mOnFocusChangedListener.onFocusChange(GlSpiralView.this, index, 0);
		}

		/**
		 * Keeps mSx and the fling's start point equal to the scroller movement, so the next drag
		 * or fling continues from here instead of jumping.
		 */
		@Override
		public void onMove(float movement) {
			mSx = movement;
			if (mFlingAnim != null)
				mFlingAnim.setInitMovement(movement);
		}

		@Override
		public void onScrollStep(int step) {
			if (mOnScrollListener != null)
				mOnScrollListener.onScrollStateChanged(GlSpiralView.this, SCROLL_STATE_FLING);
		}

		/**
		 * Puts item idx at the front (mSx = idx gaps). With 30 items the range is 29 gaps, so the
		 * last item can also reach the front.
		 */
		public void resetSet(int idx, int total) {
			mSx = idx * mItemGapH;
			super.resetSet(idx * mItemHVisibleCnt, total, true);
			mScrollRange = mItemGapH * (total - 1);
		}

		/**
		 * One full turn of the cylinder. reload() starts the entry animation this far back.
		 */
		public double getLength() {
			return radius * ((double) PI) * 2;
		}
	}

	/**
	 * Lets a caller supply views by position and item counts per group.
	 */
	public interface OnGetViewListener {
		GlView onGetView(GlView convertView, int position);

		int onGetCount(int groupIdx);
	}

	////////////////////////////////////////////////////////////////////////////
	private SoundUtils mSoundUtil = null;
	private ItemScroller mThumbCtrl; // manager for Thumbnails
	private boolean mUseDNA =false;
	private boolean mIsReleased = true;
	private boolean mIsPressed = false;
	private float mFactorRatio;
	private float mScaledZ;
	private float mScaledDelta;
	OnGetViewListener mOnGetViewListener = null;
	private GlBoundaryAnim mFlingAnim;
	private GlBlurObject mBoundaryEffect;
	private DimensionUtil mDimensionUtil;
	private boolean mInitAnimEnabled;
	/**
	 * Releases the position lock once the entry scroll animation in reload() ends.
	 */
	private GlAnimationBase.GlAnimationListener mInitAnimListener = new GlAnimationBase.GlAnimationListener() {

		@Override
		public void onAnimationStart(GlAnimationBase animation) {
		}

		@Override
		public void onAnimationEnd(GlAnimationBase animation) {
			mLockPos = false;
		}

		@Override
		public void onAnimationRepeat(GlAnimationBase animation) {
		}
	};

	/**
	 * Forwards thumbnail gestures to the view handlers. The press position is dropped because
	 * onPressed ignores it.
	 */
	private GlObject.GlMoveListener mListenerThumbMove = new GlObject.GlMoveListener() {

		@Override
		public boolean onPress(GlObject view, int posx, int posy) {
			return GlSpiralView.this.onPressed(0, 0);
		}

		@Override
		public boolean onMove(GlObject view, int dx, int dy) {
			return GlSpiralView.this.onMoved(dx, dy);
		}

		@Override
		public boolean onRelease(GlObject view, int dx, int dy, int velocityX, int velocityY) {
			return GlSpiralView.this.onReleased(dx, dy, velocityX, velocityY);
		}
	};

	private GlObject.GlClickListener mListenerThumbClick = new GlObject.GlClickListener() {

		@Override
		public boolean onClick(GlObject view) {

			// mClickable is set on press and cleared when a drag moves more than 10 px vertically,
			// so a drag that ends on a thumbnail does not click it.
			if (mClickable) {	
				if (mSoundUtil != null) {
					mSoundUtil.playSoundResource(5);
				}
				int idx = ((GlBaseObject) view).mIndex;

				if (mOnItemClickListener != null) {

					// Sets focus before notifying the listener, then queues a redraw of that item.
					mFocused = idx; 
					mOnItemClickListener.onItemClick(GlSpiralView.this, view.getView(), idx);
					setCommand(CMD_NOTIFY_UPDATE, idx, 0, 0);
				}
			}
			return true;
		}
	};

	private GlObject.GlLongClickListener mListenerThumbLongClick = new GlObject.GlLongClickListener() {

		@Override
		public boolean onLongClick(GlObject view) {

			if (mClickable) {
				int idx = ((GlBaseObject) view).mIndex;
				if (mOnItemLongClickListener != null) {

					mFocused = idx; 
					mOnItemLongClickListener.onItemLongClick(GlSpiralView.this, view.getView(), idx);
				}
				// Queues a redraw of the item even when no long-click listener is set.
				setCommand(CMD_NOTIFY_UPDATE, idx, 0, 0);
			}
			return true;
		}
	};

	private GlObject.GlHoverListener mListenerHover = new GlObject.GlHoverListener() {

		@Override
		public boolean onHoverEnter(GlObject view, int posx, int posy) {
			int idx = ((GlBaseObject) view).mIndex;
			if (mOnHoverListener != null)
				mOnHoverListener.onHoverEnter(mThis, idx);
			return true;
		}

		@Override
		public boolean onHoverMove(GlObject view, int posx, int posy) {
			return true;
		}

		@Override
		public boolean onHoverExit(GlObject view) {
			int idx = ((GlBaseObject) view).mIndex;
			if (mOnHoverListener != null)
				mOnHoverListener.onHoverExit(mThis, idx);
			return true;
		}
	};

	/**
	 * A negative focus means there is no saved position: start at item 0 and run the one-turn
	 * entry animation on the first load.
	 */
	public GlSpiralView(Context context, int focus) {
		super(context);
		mFocused = focus;
		if (mFocused < 0) {
			mFocused = 0;
			mInitAnimEnabled = true;
		} else {
			mInitAnimEnabled = false;
		}
	}

	@Override
	protected void onCreate() {
		getGlRoot().setClearByColor(false);
		super.resetLayout();
		freeRectangles();
		createRectangles();
		mDimensionUtil =DimensionUtil.getInstance(mContext);
		mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());
		mThumbCtrl = new ItemScroller();
		mThumbCtrl.reset(); // Initialize the set.
		mThumbCtrl.register(mGlObjects);
		mThumbCtrl.mScrollStep = mFocused / mThumbCtrl.mItemHVisibleCnt;
		configRectangles();

		mFlingAnim = new GlBoundaryAnim(mContext);
		// Scales fling factors to a 720-px-wide reference. On a 1080-px phone the ratio is about
		// 0.667, giving factors of 0.8 and 1.5.
		mFactorRatio = 720f / getWidth();
		if (GalleryFeature.isTablet(mContext)) {
			mFlingAnim.setFactors(1.5f * mFactorRatio, 1.0f / mFactorRatio);
		} else {
			mFlingAnim.setFactors(1.2f * mFactorRatio, 1.0f / mFactorRatio);
		}
		mFlingAnim.setDuration(3000);
		mFlingAnim.setBoundaryAnimationListener(this);
		setAnimation(mFlingAnim);

		mBoundaryEffect = new GlBlurObject(mContext, this, 2);
		mBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);
		resetBoundaryEffect();

		// Sound Effects 
		mSoundUtil = ((GalleryActivity) mContext).getSoundUtils();
	}

	@Override
	protected void onDestroy() {
		if (mBoundaryEffect != null)
			mBoundaryEffect.destroy();
		// Passing null unregisters the data observer before the GL root releases its kept objects.
		setAdapter(null);
		getGlRoot().clearNoDetach();
	}

	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isZoom = (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT);
		// Zoom keys are consumed but ignored while the screen is locked.
		if (isZoom && isScreenLocked()) {
			return true;
		}
		try {
			if (mThumbCtrl == null)
				return false;
			boolean isHandled = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ZOOM_IN:
				// setZoom receives the key's direction, which is then stored.
				setZoom(STATUS_SCALE, 1);
				SharedPreferenceManager.saveState(mContext, "spiralScale", 1);
				break;
			case KeyEvent.KEYCODE_ZOOM_OUT:
				setZoom(STATUS_SCALE, 0);
				SharedPreferenceManager.saveState(mContext, "spiralScale", 0);
				break;

			// D-pad moves stop any running fling first, so the fling does not override the keyed
			// step.
			case KeyEvent.KEYCODE_DPAD_UP:
				mFlingAnim.stop();
				isHandled = mThumbCtrl.moveTo(GlScroller.MOVE_UP, this);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				mFlingAnim.stop();
				isHandled = mThumbCtrl.moveTo(GlScroller.MOVE_DOWN, this);
				break;

			case KeyEvent.KEYCODE_ENTER:
				// The selection itself is handled in onKeyUp().
				event.startTracking();
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				mFlingAnim.stop();
				isHandled = mThumbCtrl.moveTo(GlScroller.MOVE_RIGHT, this);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				mFlingAnim.stop();
				isHandled = mThumbCtrl.moveTo(GlScroller.MOVE_LEFT, this);
				break;

			default:
				isHandled = false;
				break;
			}
			return isHandled;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
			// Do nothing.
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter selects whatever the scroller currently focuses, not the last clicked item.
			mFocused = mThumbCtrl.mItemFocused;
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(this, mThumbCtrl.getThumbByIndex(mFocused).getView(), mFocused);
				setCommand(CMD_NOTIFY_UPDATE, mFocused, 0, 0);
			}
		} else {
			isHandled = super.onKeyUp(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean isZoom = (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT);
		if (isZoom)
			return true;
		if (mAdapter == null || mAdapter.getCount() == 0 || mGlObjects == null || isScreenLocked())
			return false;

		// A long press goes to the key listener when one is set, and otherwise to the base class.
		return (mOnKeyListenner != null) ? mOnKeyListenner.onKeyEvent(keyCode, KeyEvent.FLAG_LONG_PRESS) : super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void setFocusIndex(int idx, boolean isAlbum) {
		if (mThumbCtrl != null) {
			mThumbCtrl.mItemFocused = idx; //Thumb focus moved, not selected.
		}
	}
	
	/**
	 * Reserves the action bar height as padding and makes each glow strip 100 units wide and full
	 * height. Only the left glow is reset here.
	 */
	private void resetBoundaryEffect() {
		final int tw = 100; 
		mBoundaryEffect.setPadding(0, 0, getActionBarHeight(), 0);
		mBoundaryEffect.setAlignAndScale(GLOW_LEFT, 201, tw, mHeight);
		mBoundaryEffect.setAlignAndScale(GLOW_RIGHT, 75, tw, mHeight);
		mBoundaryEffect.show(GLOW_LEFT, 0);
	}

	@Override
	protected void resetLayout() {
		super.resetLayout();
		mDimensionUtil.setDimensionUtil(mWidthSpace, mHeightSpace, getWidth(), getHeight());
		mFlingAnim.stop();
		mFocused = mThumbCtrl.mScrollStep;
		mThumbCtrl.reset();
		configRectangles();
		loadThumbs();
		resetBoundaryEffect();
	}

	@Override
	protected float getDistance() {
		return DEF_DISTANCE;
	}

	/**
	 * Allocates 100 objects when mUseDNA is set, two per slot for the front and back strands, and
	 * 50 otherwise. Each object's mIndex starts as its slot number, and every object gets the
	 * shared gesture listeners.
	 */
	private GlThumbObject[] createRectangles() {
		if (mUseDNA)
			mGlObjects = new GlThumbObject[THUMB_ITEM_MAX*2];
			else
			mGlObjects = new GlThumbObject[THUMB_ITEM_MAX];
		int canvasType;
		if (GalleryFeature.isTablet(mContext)) {
			canvasType = GlBaseObject.GL_CANVAS_NORMAL;
		} else {
			canvasType = GlBaseObject.GL_CANVAS_MIDDLE;
		}
		for (int idx = 0; idx < mGlObjects.length; idx++) {

			GlThumbObject obj = new GlThumbObject(this, 1.0f, 1.0f, canvasType);
			mGlObjects[idx] = obj;
			obj.mIndex = idx;
			obj.setMoveListener(mListenerThumbMove);
			obj.setClickListener(mListenerThumbClick);
			obj.setLongClickListener(mListenerThumbLongClick);
			obj.setHoverListener(mListenerHover);
			obj.setGenericMotionListener(mGlGenericMotion.mGlGenericMotionListener);
		}
		return (GlThumbObject[]) mGlObjects;
	}

	private void freeRectangles() {
		if (mGlObjects != null) {
			for (int idx = 0; idx < mGlObjects.length; idx++) {
				// Each object is removed from the GL scene before its slot is cleared.
				mGlObjects[idx].remove();
				mGlObjects[idx] = null;
			}
			mGlObjects = null;
		}
	}

	private void configRectangles() {
		// Sizes only the first THUMB_ITEM_MAX slots; any further slots get their size from
		// setThumbPosition.
		for (int idx = 0; idx < THUMB_ITEM_MAX; idx++) {
			mGlObjects[idx].setSize(mThumbCtrl.mItemW, mThumbCtrl.mItemH);
		}
	}

	@Override
	public void setAdapter(GlBaseAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null)
			mAdapter.unregisterObserver(mDataSetObserver);
		mAdapter = adapter;
		if (mAdapter != null) {
			// A change to one item queues a redraw of that item; a whole-set change queues a full
			// reload.
			mDataSetObserver = new GContentObserver() {

				@Override
				public void onChanged(int idx, int total) {
					Log.d(TAG, "CMD_NOTIFY_UPDATE index = " + idx);
					setCommand(CMD_NOTIFY_UPDATE, idx, 0, 0);
				}

				@Override
				public void onChanged() {
					Log.d(TAG, "CMD_UPDATE_ALL");
					setCommand(CMD_REQ_LOAD, 0, 0, 0);
				}
			};
			mAdapter.registerObserver(mDataSetObserver);
			// Queues the first load as soon as an adapter is attached.
			setCommand(CMD_REQ_LOAD, 0, 0, 0);
		}
	}

	@Override
	protected void updateItem(int idx) {
		if (mThumbCtrl != null)
			mThumbCtrl.update(idx);
	}

	private void updateThumbs() {
		if (mThumbCtrl != null)
			mThumbCtrl.update();
	}

	/**
	 * Reloads, then, only on the first load that has items, locks position, sets the scroll one
	 * full turn back and animates it to 0. The flag is cleared so this runs once.
	 */
	private void reload() {
		loadThumbs();
		if (mInitAnimEnabled && mAdapter != null && mAdapter.getCount() > 0) {
			mLockPos = true;
			GlScrollerAnimation anim = new GlScrollerAnimation(getGlRoot(),mThumbCtrl);
			anim.setAnimationListener(mInitAnimListener);
			mThumbCtrl.setScroll(-(float) mThumbCtrl.getLength());
			anim.startTranlateScrollAnimation(mThumbCtrl.mScroll, 0);
			mInitAnimEnabled = false;
		}
	}

	private void loadThumbs() {
		loadThumbs(false);
	}

	/**
	 * With adjust, the current mSx is rounded to the nearest step so a relayout keeps its place;
	 * for example, 3.6 gaps becomes step 4. Without adjust, the load centres on mFocused. Either
	 * way the fling range and start are resynced and the adapter is told which range is visible.
	 */
	private void loadThumbs(boolean adjust) {
		try {
			mThumbCtrl.mInitVisible = true;
			int count = (mAdapter != null) ? mAdapter.getCount() : 0;
			if (count != 0) {
				if (adjust) {
					int step = Math.round(mSx / mThumbCtrl.mItemGapH);
					mThumbCtrl.resetSet(step * mThumbCtrl.mItemHVisibleCnt, count);
				} else {
					mThumbCtrl.resetSet(mFocused, mAdapter.getCount());
				}
				mFlingAnim.setRange(0, mThumbCtrl.mScrollRange);
				mFlingAnim.setInitMovement(mThumbCtrl.mScroll);
				if (count > 0) {
					mAdapter.updateVisiableRange(mThumbCtrl.mVisibleFirst, mThumbCtrl.mVisibleLast);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCommand(int cmd, Object obj, int arg1, int arg2, int arg3) {
		Log.d(TAG, "onCommand cmd= " + cmd);
		if (cmd == CMD_REQ_LOAD) {
			reload();
		} else if (cmd == CMD_NOTIFY_UPDATE) {
			updateItem(arg1);
		} else if (cmd == CMD_UPDATE_ALL) {
			updateThumbs();
		} else if (cmd == CMD_SCROLL_DONE) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
				mBoundaryEffect.show(GLOW_LEFT, 0);
				mBoundaryEffect.show(GLOW_RIGHT, 0);
			}
		} else if (cmd == CMD_RESIZE_REQ) { 
			if(mUseDNA) doResizeDNA();
			else doResize();
		} 
		else {
			super.onCommand(cmd, obj, arg1, arg2, arg3);
		}
	}

	@Override
	public void setAirMotionImageFling(int value) {
		// Air-motion flings are ignored while a finger is down.
		if (!mIsPressed)
		mFlingAnim.startFlingtoEnd(value);
	}

	private void setThumbImageFlingSpeed(float velocity) {
		if (mFlingAnim != null)
			mFlingAnim.startFling(velocity);
	}

	@Override
	protected boolean onPressed(int startx, int starty) {
		if (!mLockPos) {
			mClickable = true;
			mIsPressed = true;
			if (mFlingAnim != null)
				mFlingAnim.stop();
		}
		return true;
	}

	@Override
	protected boolean onMoved(int distX, int distY) {
		// Drags are ignored while positions are locked, after a zoom animation has started and
		// before the next release, or during the max-zoom lockout. Pixels are converted to scene
		// units; at level > 0 the movement is doubled because the layout halves the scroll.
		if (!mLockPos && mIsReleased &&!mLockFlingAtMaxZoomLevel) {
			if (Math.abs(distY) > 10.0f) {
				mClickable = false;
			}
			if (mFlingAnim != null){
				if(mUseDNA && mDNALevel>0 )
				mFlingAnim.setMovement(2.0f*distX * mWidthSpace / mWidth);
			else
				mFlingAnim.setMovement(((float) distX * mWidthSpace / mWidth));
			}
		}
		return true;
	}

	@Override
	protected boolean onReleased(int startx, int starty, int velocityX, int velocityY) {
		mIsPressed = false;
		if (!mLockPos && !mLockFlingAtMaxZoomLevel) {
			mIsReleased = true;
			// Flings with half the horizontal release velocity.
			setThumbImageFlingSpeed(velocityX / 2.0f);

		}
		return true;
	}

	@Override
	protected int getHoverListScrollMode() {
		return 1;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// /// Animation Listener
	// //////////////////////////////////////////////////////////////////////////
	@Override
	public void onFlingProcess(float movement, float surplus) {
		// Positive surplus means the scroll went past the start and lights the left glow; negative
		// surplus means it went past the end and lights the right glow.
		mSx = movement;
		mThumbCtrl.setScroll(movement);
		if (surplus > 0) {
			mBoundaryEffect.show(GLOW_LEFT, surplus);
		} else if (surplus < 0) {
			mBoundaryEffect.show(GLOW_RIGHT, surplus);
		} else {
			mBoundaryEffect.show(GLOW_LEFT, 0);
			mBoundaryEffect.show(GLOW_RIGHT, 0);
		}
	}

	@Override
	public void onFlingEnd(float movement) {
		// Applies the final position, then queues CMD_SCROLL_DONE so idle listeners run outside
		// the animation callback.
		mSx = movement;
		mThumbCtrl.setScroll(movement);
		setCommand(CMD_SCROLL_DONE, 0, 0, 0);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// ///// Zoom In/Out Routine
	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onScale(ScaleGestureDetector detector) {
		// getPinchZ returns ±200 and never 0, so the nonzero checks always pass. In level mode a
		// spread asks for level 1 and a pinch for level 0, and only an actual change locks, stops
		// the fling and saves the current list before mDNALevel changes, so the saved snapshot
		// holds the old level.
		if (!mLockPos) {
			if (mUseDNA) {
				mScaledDelta = getPinchZ(detector.getScaleFactor());
				mScaledValue = mScaledDelta;
				if (mScaledDelta != 0) {
					int level = (mScaledDelta > 0) ? 1 : 0;
					if (level != mDNALevel) {
						mLockPos = true;
						mFlingAnim.stop();
						mScaledZ += mScaledDelta;
						pushCurrentListInfo();
						mDNALevel = level;
						setCommand(CMD_RESIZE_REQ, 0, 0, 0);
					}
				}
			} else {
				mScaledDelta = getPinchZ(detector.getScaleFactor());
				mScaledValue = mScaledDelta;
				if (mScaledDelta != 0) {
					// Example: at mScaledZ 0 a factor of 1.05 gives level 200 and is accepted. A
					// factor of 1.005 falls in the 0.99–1.01 dead zone, and any level outside
					// 0..200 is also refused; both lock flinging for LOCK_FLING_TIMEOUT instead.
					float level = mScaledZ + ((mScaledDelta / Math.abs(mScaledDelta)) * SCALE_STEP);
					float factor = detector.getScaleFactor();
					if (level <= MAX_SCALE && level >= 0 && ((factor >= 1.01f) || (factor <= 0.99f))) {
						mLockPos = true;
						mScaledZ = level;
						Log.d(TAG, "mScaledZ = " + mScaledZ + " mScaledDelta = " + mScaledDelta);
						// Drops any pending resize so only one is queued.
						removeCommand(CMD_RESIZE_REQ);
						setCommand(CMD_RESIZE_REQ, 0, 0, 0);
					} else {
						mLockFlingAtMaxZoomLevel = true;
						removeCommand(CMD_SCALE_UNLOCK);
						setCommandDelayed(CMD_SCALE_UNLOCK, 0, 0, 0, LOCK_FLING_TIMEOUT);
					}
				}
			}
		}
	}

	@Override
	protected void doResize() {
		if (mOnStatusChangedListener != null)
			mOnStatusChangedListener.onStatusChange(mThis, STATUS_SCALE, (mScaledZ > 0) ? 1 : 0);
		for (int idx = 0; idx < mGlObjects.length; idx++) { // zoom in-out
			final GlObject obj = mGlObjects[idx];
			float x = obj.mx;
			float y = obj.my;
			float z = obj.mz;
			GlTransAnimation anim = new GlTransAnimation(obj, x, 0, y, 0, z, mScaledDelta, true);
			anim.setDuration(500);
			obj.setAnimation(anim);
			anim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {

				@Override
				public void onAnimationStart(GlAnimationBase animation) {
					mIsReleased = false;
				}

				@Override
				public void onAnimationEnd(GlAnimationBase animation) {
					mLockPos = false;
				}

				@Override
				public void onAnimationRepeat(GlAnimationBase animation) {
				}
			});
			anim.start();
		}
	}

	
	private void doResizeDNA() { // zoom in -out
	// Takes back the list saved by pushCurrentListInfo, rebuilds the objects for the new level,
	// and reloads at the current position before animating from the old layout to the new one.
	mFlingAnim.stop();
	mPrevListInfo = (AbsListInfo) mGlRoot.restoreStatus();
	
	if (mOnStatusChangedListener != null)
	mOnStatusChangedListener.onStatusChange(mThis, STATUS_LEVEL, mDNALevel);
	
	mGlObjects = createRectangles();
	
	mThumbCtrl.reset();
	mThumbCtrl.register(mGlObjects);
	loadThumbs(true);
	convAnimEx();
	}
	
	private void pushCurrentListInfo() {
		// Records the visible items and their objects, removes inactive objects, and snapshots the
		// old geometry. The recorded objects are marked not to be detached so they survive the
		// rebuild until mConvSetListener releases them. Nothing is saved when the visible range is
		// empty.
		int visibleCount = (mThumbCtrl.mVisibleLast - mThumbCtrl.mVisibleFirst) + 1;
		if (visibleCount > 0) {
			AbsListInfo listInfo = new AbsListInfo();
			listInfo.mViewType = GlSpiralView.class.getSimpleName();
			listInfo.mFirst = mThumbCtrl.mVisibleFirst;
			listInfo.mObjCount = visibleCount;
			listInfo.mSelected = mFocused; 
			listInfo.mIndexs = new int[visibleCount];
			listInfo.mObjects = new GlObject[visibleCount];
			int i;
			for (i = 0; i < visibleCount; i++) {
				listInfo.mIndexs[i] = listInfo.mFirst + i;
				listInfo.mObjects[i] = getObjectIndex(listInfo.mFirst + i);
			}
			for (i = 0; i < mGlObjects.length; i++) {
				if ((mGlObjects[i].mAttr & GlBaseObject.GL_OBJ_ACTIVE) == 0) {
					mGlObjects[i].remove();
				}
			}
			listInfo.mObjectEstimator = mObjEstimator;
			listInfo.mObjectEstimator.saveState();
			mGlRoot.addObjectNotToDetach(listInfo.mObjects);
			mGlRoot.saveStatus(listInfo);
		} else {
			Log.d(TAG, "pushCurrentListInfo visibleCount = " + visibleCount + 
					", First = " + mThumbCtrl.mVisibleFirst +
					", Last = " + mThumbCtrl.mVisibleLast);
		}
	}

	/**
	 * After the conversion, releases the kept objects, drops the snapshot and unlocks position.
	 */
	private GlConvSetAnimation.OnAnimationDoneListener mConvSetListener = 
			new GlConvSetAnimation.OnAnimationDoneListener() {
		
		@Override
		public void onAnimationDone() {
			getGlRoot().clearNoDetach();
			mPrevListInfo = null;
			mLockPos = false;
		}
	};
	
	/**
	 * Estimator for the new layout. It is kept apart from mObjEstimator so saving the new geometry
	 * does not overwrite the old snapshot. Its EstimationInfo is created on first use.
	 */
	private GlConvSetAnimation.OnObjectEstimaiton mObjEstimatorEx = 
			  new GlConvSetAnimation.OnObjectEstimaiton() {
		EstimationInfo mInfo = null;
		
		@Override
		public GlObject onGetObject(int idx) {
			return mInfo.getObject(idx);
		}
		
		@Override
		public void saveState() {
			if (mInfo == null) {
				mInfo = new EstimationInfo();
			}
			mInfo.saveState();
		}	
	};
	
	/**
	 * Collects, from the first mItemVisibleCnt slots, the objects that hold real items, and
	 * animates from the saved source set to them along the shortest rotation. This needs
	 * mPrevListInfo from doResizeDNA to be non-null.
	 */
	private void convAnimEx() {
	int objCount = mGlObjects.length;
	GlObject objSet[] = new GlObject[objCount];
	int objSetIdx[] = new int[objCount];
	int objSetCnt = 0;
	
	for (int idx = 0; idx < objCount; idx++) {
	GlThumbObject obj = (GlThumbObject) mGlObjects[idx];
	if (idx >= mThumbCtrl.mItemVisibleCnt) {
	break;
	}
	if (obj.mIndex < mThumbCtrl.mItemCount) {
	obj.setVisibility(true);
	objSet[objSetCnt] = obj;
	objSetIdx[objSetCnt] = obj.mIndex;
	objSetCnt++;
	} 
	}
	
	mObjEstimatorEx.saveState();
	
	GlConvSetAnimation mConvSetAnim = new GlConvSetAnimation(mContext);
	mConvSetAnim.setSrc(mPrevListInfo.mObjects, mPrevListInfo.mIndexs, mPrevListInfo.mObjectEstimator, mPrevListInfo.mObjCount);
	mConvSetAnim.setDst(objSet, objSetIdx, mObjEstimatorEx, objSetCnt);
	mConvSetAnim.setAnimationDoneListener(mConvSetListener);
	mConvSetAnim.findShortestRotationPath();
	mConvSetAnim.start();
	}
	
	private GlConvSetAnimation.OnObjectEstimaiton mObjEstimator = 
		  new GlConvSetAnimation.OnObjectEstimaiton() {
		EstimationInfo mInfo = null;
		
		@Override
		public GlObject onGetObject(int idx) {
			return mInfo.getObject(idx);
		}
		
		@Override
		public void saveState() {
			if (mInfo == null) {
				mInfo = new EstimationInfo();
			}
			mInfo.saveState();
		}	
	};
	
	/**
	 * Linear search of the visible slots by item index. Returns null when the item is not
	 * currently bound or no objects exist.
	 */
	public GlThumbObject getObjectIndex(int idx) {
		if (mGlObjects != null) {	
		for (int i = 0; i < mThumbCtrl.mItemVisibleCnt; i++) {
			GlThumbObject obj = (GlThumbObject) mGlObjects[i];
			if (obj != null && obj.mIndex == idx) {
				return obj;
			}
		}
		return null;
		} else
		return null;

		}

	private float getPinchZ(float factor) {
		return (factor < 1.0f) ? -SCALE_STEP : SCALE_STEP;
	}
	
	@Override
	public int getFirstVisiblePosition() {
		return mThumbCtrl.mVisibleFirst;
	}
	
	@Override
	public int getLastVisiblePosition() {
		return mThumbCtrl.mVisibleLast;
	}
	
	@Override
	public int getSelectedItemPosition() {
		return mThumbCtrl.mScrollStep;
	}
	
	@Override
	public int getScrollPosition() {
		// Scroll step times items per step. It is 0 before the scroller exists.
		return (mThumbCtrl != null) ? mThumbCtrl.mScrollStep * mThumbCtrl.mItemHVisibleCnt : 0;
	}
	
	/**
	 * Projects the item to screen coordinates and packs x into the low 16 bits and y into the high
	 * 16 bits. For example, (300, 500) packs to 500·65536 + 300 = 32768300.
	 */
	public int getItemViewPos(int idx) {
		GlPos pt3 = new GlPos();
		GlPos2D pt2 = new GlPos2D();
		GlThumbObject obj = (GlThumbObject) mThumbCtrl.getThumbByIndex(idx);
		pt3.set(obj.getX(), obj.getY(), obj.getZ());
		((GalleryActivity) mContext).getGlRootView().getGlConfig().getViewPos(pt2, pt3, GlConfig.CRIT_LEFT_TOP);
		return ((((int) pt2.mX) & 0x0000FFFF) | ((((int) pt2.mY) << 16) & 0xFFFF0000));
	}
	
	@Override
	public void setMode(int mode, int attr1, Object attr2) {
		// Only a real mode change triggers a full redraw of the thumbnails.
		if (mode != mMode) {
			super.setMode(mode, attr1, attr2);
			setCommand(CMD_UPDATE_ALL, 0, 0, 0);
		}
	}
	
	@Override
	public void setAttrs(int index, int attr) {
		setScaleFactor(index, attr);
	}

	/**
	 * attr 0 zooms out and any other value zooms in. It uses the same 0..200 range check as the
	 * pinch but has no dead zone and no position lock; at 200 a zoom-in gives 400 and is ignored.
	 */
	public void setZoom(int index, int attr) {
		mScaledDelta = (attr == 0) ? -SCALE_STEP : SCALE_STEP;
		mScaledValue = mScaledDelta;
		if (mScaledDelta != 0) {
			float level = mScaledZ + ((mScaledDelta / Math.abs(mScaledDelta)) * SCALE_STEP);
			if (level <= MAX_SCALE && level >= 0) {
				mScaledZ = level;
				setCommand(CMD_RESIZE_REQ, 0, 0, 0);
			}
		}
	}
	
	/**
	 * Restores saved state without animation. A STATUS_SCALE attr of 1 gives a depth of 200, and a
	 * level applies only when mUseDNA is set.
	 */
	private void setScaleFactor(int index, int attr) {
		if (index == STATUS_LEVEL) {
			if (mUseDNA) {
				mDNALevel = attr;
			}
		} else if (index == STATUS_SCALE) {
			mScaledZ = ((float) (attr) * 1) * SCALE_STEP;
			mScaledValue = mScaledZ;
		}
	}
	
	public void setOnGetViewListener(OnGetViewListener listener) {
		mOnGetViewListener = listener;
	}
	
	@Override
	public int getColumnCount() {
		return mColCnt;
	}
	
	@Override
	public void refreshView(boolean force) {
		if (force)
			setCommand(CMD_REQ_LOAD, 0, 0, 0);
		else
			setCommand(CMD_UPDATE_ALL, 0, 0, 0);
	}
}
