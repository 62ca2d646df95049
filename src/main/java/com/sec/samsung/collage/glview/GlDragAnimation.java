/*
 * Builds GlSnakeObject copies of the dragged thumbnails and moves them through staged states
 * tracked in mCurrentAnim. First they transform into a stack, then they follow the head, and
 * finally they return to their sources or fly to a destination before being removed. setObjectSize
 * must come before setThumb, because setThumb reads the target size. setThumb must come before the
 * start methods.
 */
package com.sec.samsung.collage.glview;

import com.sec.samsung.collage.view.utils.SoundUtils;

import java.util.ArrayList;

public class GlDragAnimation {
	public static int DRAG_ANIM_NONE 	= 0;					// single thumb drag, no staged animation
	public static int DRAG_ANIM_FIRST 	= 1;					// when current animation state is thumb transform animation
	public static int DRAG_ANIM_SEC 	= 2;					// thumbs follow the head object
	public static int DRAG_ANIM_THIRD	= 3;					// dragged objects move back or to the target
	
	private static final float MIN_DIM_VALUE	= 0.2f;
	private static final float MAX_DIM_VALUE	= 1.0f;

	/**
	 * Z spacing between stacked copies.
	 */
	public static float stackZ 			= 10;					// thumb object drag stack z
	public static int posLatency 		= 2;					// thumb object following latency
	
	private SoundUtils mSoundUtil = null;
	private GlInterpolator mInterpolator = new GlInterpolatorSqr2();
	
	/**
	 * Index 0 is the head; each index matches the same index in mSrcObj.
	 */
	private ArrayList<GlSnakeObject> mThumbDragSet = new ArrayList<GlSnakeObject>();
	private GlThumbObject[] mSrcObj;
	private int mCount;
	
	private OnDragAnimListener mOnDragListener = null;
	
	private GlSnakeObject mHeadObj;
	
	private int mCurrentAnim = 0;	// Thumb drag animation state
	
	private float mDstWidth;
	private float mDstHeight;
	
	public void setObjectSize(float width, float height) {
		mDstWidth = width;
		mDstHeight = height;
	}
	
	/**
	 * count must be at least 1 and no larger than either array. The head keeps its x/y and is
	 * lifted by stackZ*count, while the others target dstObj with decreasing z, a random roll in
	 * [-15, 15) and a dim. With count 4, i=1 gives dim 0.8 and i=3 gives 0.4.
	 */
	public void setThumb(GlAbsListView layer, SoundUtils soundUtil, GlThumbObject[] srcThumbObj, GlView[] srcTargetView, int count, GlObject dstObj) {
		mSrcObj = srcThumbObj;
		mCount = count;
		mSoundUtil = soundUtil;
		
		GlSnakeObject obj = new GlSnakeObject(layer, 1.f, 1.f, 320, 320);
		obj.mIndex = srcThumbObj[0].mIndex;
		obj.setSize(srcThumbObj[0].mWidth, srcThumbObj[0].mHeight);
		obj.setPos(srcThumbObj[0].getX(), srcThumbObj[0].getY(), srcThumbObj[0].getZ());
		obj.setPosAsSource();
		obj.setSourceSize(srcThumbObj[0].mWidth, srcThumbObj[0].mHeight);
		obj.setTargetSize(mDstWidth, mDstHeight);
		obj.setTargetPos(srcThumbObj[0].getX(), srcThumbObj[0].getY(), srcThumbObj[0].getZ() + stackZ*mCount);
		obj.setSnakeLatency(posLatency);
		obj.setView(srcTargetView[0]);
		mThumbDragSet.add(obj);
		
		mHeadObj = obj;
		
		for (int i=1;i<count;i++) {
			obj = new GlSnakeObject(layer, 1.f, 1.f, 320, 320);
			obj.mIndex = srcThumbObj[i].mIndex;
			obj.setSize(srcThumbObj[i].mWidth, srcThumbObj[i].mHeight);
			obj.setPos(srcThumbObj[i].getX(), srcThumbObj[i].getY(), srcThumbObj[i].getZ());
			obj.setPosAsSource();
			obj.setSourceSize(srcThumbObj[i].mWidth, srcThumbObj[i].mHeight);
			obj.setSnakeLatency(posLatency);
			obj.setTargetSize(mDstWidth, mDstHeight);
			obj.setTargetPos(dstObj.getX(), dstObj.getY(), dstObj.getZ() + stackZ*(count-i));
			obj.setTargetRoll((float)Math.random()*30.f-15.f);
			obj.setView(srcTargetView[i]);
			
			float dim = (MAX_DIM_VALUE - MIN_DIM_VALUE)*(count-i)/count + MIN_DIM_VALUE;
			obj.setDim(dim);
			mThumbDragSet.add(obj);
		}
		
		GlSnakeObject.linkSnake(mThumbDragSet);
	}
	
	public GlThumbObject getHeaderObject() {
		return mHeadObj;
	}
	
	/**
	 * Only the followers (from index 1) are retargeted, and nothing changes while they are
	 * following the head.
	 */
	public void setTargetPos(GlThumbObject dstObj) {
		if(mCurrentAnim != DRAG_ANIM_SEC) {
			int size = mThumbDragSet.size();
	        for(int i=1 ; i<size; i++) {
	            GlThumbObject child = mThumbDragSet.get(i);
	            child.setTargetPos(dstObj.getX(), dstObj.getY(), dstObj.getZ());
	        }
		}
	}

	/**
	 * With one copy, only the head animates, with no listener, and the state is NONE. Otherwise
	 * all copies start, and the second copy's animation sets the state to FIRST and then starts
	 * the following stage when it ends.
	 */
	public void startDragAnimation() {
		final GlThumbObject rearObj;
		int size = mThumbDragSet.size();
		if (size == 1) {
			rearObj = mHeadObj;
			rearObj.startDefTransAnim(null);
			GlAnimationBase anim = rearObj.getDefTransAnim();
			anim.setInterpolator(mInterpolator);
			mCurrentAnim = DRAG_ANIM_NONE;
		} else {
			for (int i=0;i<mCount;i++)	{
				GlThumbObject obj = mThumbDragSet.get(i);
				obj.startDefTransAnim(null);
				GlAnimationBase anim = obj.getDefTransAnim();
				anim.setInterpolator(mInterpolator);
			}

			if (mSoundUtil != null)
				mSoundUtil.playSoundResource(2);
			
			rearObj = mThumbDragSet.get(1);
			GlAnimationBase anim = rearObj.getDefTransAnim();
			anim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {

				@Override
				public void onAnimationStart(GlAnimationBase animation) {
					mCurrentAnim = DRAG_ANIM_FIRST;
				}

				@Override
				public void onAnimationEnd(GlAnimationBase animation) {
					startFollowingAnim();
				}

				@Override
				public void onAnimationRepeat(
						GlAnimationBase animation) {
				}
				
			});
		}
	}
	
	/**
	 * Stops the following stage and animates each copy from its current position, size and roll
	 * back to its source thumbnail at roll 0. mSrcObj must still be set, since releaseDrag nulls
	 * it.
	 */
	public void startInverseDragAnimation() {
		if(mThumbDragSet.isEmpty()) 
			return;
		
		mFollowAnim.stop();
		mCurrentAnim = DRAG_ANIM_THIRD;
		
		int count = mThumbDragSet.size();
		for(int i=0 ; i<count ; i++) {
			GlThumbObject srcObj = mSrcObj[i];
			GlThumbObject obj = mThumbDragSet.get(i);
			GlAnimationBase anim = obj.getDefTransAnim();
			anim.stop();
			obj.setPosAsSource();
			obj.setSourceSize(obj.mWidth, obj.mHeight);
			obj.setSourceRoll(obj.getRoll());
			obj.setTargetSize(srcObj.mWidth, srcObj.mHeight);
			obj.setTargetPos(srcObj.getX(), srcObj.getY(), srcObj.getZ());
			obj.setTargetRoll(0f);
			obj.startDefTransAnim(null);
			anim = obj.getDefTransAnim();
			anim.setInterpolator(mInterpolator);
		}
		
		GlAnimationBase anim = mHeadObj.getDefTransAnim();
		anim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {

			@Override
			public void onAnimationStart(GlAnimationBase animation) {
			}

			@Override
			public void onAnimationEnd(GlAnimationBase animation) {
				// When the head finishes, all copies are removed.
				releaseDrag();
			}

			@Override
			public void onAnimationRepeat(GlAnimationBase animation) {
			}
			
		});
	}
	
	
	/**
	 * All copies fly to dstObj over 200 ms with delays of (size-i-1)*40 ms; for 3 copies that is
	 * 80, 40 and 0. The head has the longest delay and the same duration, so its end listener
	 * fires last.
	 */
	public void startMoveToAnimation(final GlObject dstObj) {
		if(mThumbDragSet.isEmpty()) 
			return;
			
		mFollowAnim.stop();
		if (mSoundUtil != null) {
			mSoundUtil.playSoundResource(3);
		}
		
		mCurrentAnim = DRAG_ANIM_THIRD;
		
		int size = mThumbDragSet.size();
		for(int i=0 ; i<size ; i++) {
			GlThumbObject obj = mThumbDragSet.get(i);
			GlAnimationBase anim = obj.getDefTransAnim();
			anim.stop();
			obj.setPosAsSource();
			obj.setSourceSize(obj.mWidth, obj.mHeight);
			obj.setSourceRoll(obj.getRoll());
			obj.setTargetSize(dstObj.mWidth, dstObj.mHeight);
			obj.setTargetPos(dstObj.getX(), dstObj.getY(), dstObj.getZ());
			obj.setTargetRoll(0f);
			obj.startDefTransAnim(null, 200L, ((size-i-1)*40));
		}
		
		GlAnimationBase anim = mHeadObj.getDefTransAnim();
		anim.setAnimationListener(new GlAnimationBase.GlAnimationListener() {

			@Override
			public void onAnimationStart(GlAnimationBase animation) {
			}

			@Override
			public void onAnimationEnd(GlAnimationBase animation) {
				releaseDrag();
				
				if(mOnDragListener != null) {
					mOnDragListener.onDragAnimDone(animation);
				}
			}

			@Override
			public void onAnimationRepeat(GlAnimationBase animation) {
			}
		});
	}
	
	/**
	 * After this the list is empty, so the inverse and move-to starts return at once.
	 */
	public void releaseDrag() {
		int size = mThumbDragSet.size();
		for (int i=0;i<size;i++) {
			GlThumbObject obj = mThumbDragSet.get(i);
			obj.remove();
		}
		
		mThumbDragSet.clear();
		mSrcObj = null;
	}
	
	/**
	 * Restores the source thumbnails to full dim before removing the copies; null entries are
	 * skipped.
	 */
	public void resetDrag() {
		if(mSrcObj == null)
			return;
		
		for (int i=0;i<mCount;i++) {
			if(mSrcObj[i] == null)
				continue;
			
			mSrcObj[i].stopDim();
			mSrcObj[i].setDim(1.f);
		}
		
		releaseDrag();
	}
	
	private void startFollowingAnim() {
		int size = mThumbDragSet.size();
		for (int i=0;i<size;i++) {
			GlSnakeObject obj = mThumbDragSet.get(i);
			// The current positions are recorded as the starting point for the following stage.
			obj.mLx = obj.getX();
			obj.mLy = obj.getY();
			obj.updateInitPosition();
		}
		
		mHeadObj.setAnimation(mFollowAnim);
		// The very long duration keeps following running until a later stage calls stop.
		mFollowAnim.setDuration(10000000L);
		mFollowAnim.start();
		mCurrentAnim = DRAG_ANIM_SEC;
	}
	
	private GlAnimationBase mFollowAnim = new GlAnimationBase() {
		// Each frame passes the head's current x/y to updateSnake and ignores timeRatio.
		@Override
		protected void applyTransform(float timeRatio) {
			mHeadObj.updateSnake(mHeadObj.getX(), mHeadObj.getY());
		}
	};

	public void setOnDragAnimListener(OnDragAnimListener listener) {
		mOnDragListener = listener;
	}

	/**
	 * Called only when the move-to stage ends.
	 */
	public interface OnDragAnimListener {
		public void onDragAnimDone(GlAnimationBase dragAnim);
	}
}
