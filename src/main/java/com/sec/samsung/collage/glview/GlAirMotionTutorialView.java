/*
 * A tutorial view that shows two sample images side by side and slides between them. moveImage
 * either animates both images by 1.1 widths toward the requested side or, when that side is
 * already shown, fades a glow on the matching edge in and out. resetLayout scales and places the
 * images and glow from the surface size, but only once both images exist. onResume sets a flag
 * that blocks moves until the next onSurfaceChanged has laid the view out.
 */
package com.sec.samsung.collage.glview;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.sec.android.app.collage.R;

// View for the air motion tutorial
public class GlAirMotionTutorialView extends GlAbsListView {
    
    private SampleImage mSampleImageL;
    private SampleImage mSampleImageR;
    /**
     * Glow with two sides, index 0 and 1, each driven by show(index, alpha).
     */
    private GlBlurObject mBoundaryEffect;
    /**
     * When true, the left image sits at the origin and the right one is 1.1 widths to the right;
     * when false, both are shifted one slot left.
     */
    private boolean mIsLeftImage = true; // left image is in active position
    private GlTransAnimation mAnimationL = null;
    private GlTransAnimation mAnimationR = null;
	/**
	 * Set in onResume and cleared in onSurfaceChanged, so moves are ignored in between.
	 */
	private boolean mIgnoreMoveIamge = false;

    public GlAirMotionTutorialView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        getGlRoot().setClearByColor(false);
        // Calls the parent layout directly, because this class's own resetLayout does nothing
        // until both images exist.
        super.resetLayout();
        mBoundaryEffect = new GlBlurObject(mContext, this, 2, mUpdateUpperBorder);
        mBoundaryEffect.setResourceImage(R.drawable.overscroll_glow);
        getGlRoot().requestRender();
    }
    
    public class SampleImage extends GlBaseObject {
        private GlImageView mImgView = new GlImageView(GlAirMotionTutorialView.this.mContext);
        private int mImageWidth;
        private int mImageHeight;
        
        public SampleImage(GlLayer layer, int resId) {
            super(layer, 1f, 1f, GL_CANVAS_LARGE);

            mImgView.setImageResource(resId);
            setView(mImgView);
            
			// get image real width/height for scaling
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no bitmap
            // is kept, which gives the size used to keep the aspect ratio.
            opt.inJustDecodeBounds = true;
    		BitmapFactory.decodeResource(GlAirMotionTutorialView.this.mContext.getResources(), resId, opt);
    		mImageWidth = opt.outWidth;
            mImageHeight = opt.outHeight;
        }
        
        public int getImageWidth() {
    		return mImageWidth;
    	}
    	
    	public int getImageHeight() {
    		return mImageHeight;
    	}
    }

    @Override
    protected void onDestroy() {
		if (mBoundaryEffect!=null) mBoundaryEffect.destroy();
        if (mSampleImageL!=null) mSampleImageL.remove();
        if (mSampleImageR!=null) mSampleImageR.remove();
    } 
    
    @Override
    public void resetLayout() {
		if (mSampleImageL!=null && mSampleImageR!=null) {
	        super.resetLayout();
	        
		    int boundaryHeight, boundaryWidth;
	        if (mWideMode) {
	            // Wide mode fills the height space and scales the width by aspect ratio; for
	            // example an 800x600 image with mHeightSpace 3 gives a width of 800*3/600 = 4.
	            float scale = mSampleImageL.getImageWidth()* mHeightSpace / mSampleImageL.getImageHeight();
	        	mSampleImageL.setScale(scale, mHeightSpace);
	        	mSampleImageR.setScale(scale, mHeightSpace);
	        	
	        	// Side padding is half the width the image leaves unused when scaled to full
	        	// height; with mWidth 1920, mHeight 1080 and an 800x600 image, the image is 1440
	        	// wide and the padding is 240 on each side.
	        	mBoundaryEffect.setPadding(
	        			(mWidth - mSampleImageL.getImageWidth()*mHeight/mSampleImageL.getImageHeight())/2,
	        			(mWidth - mSampleImageL.getImageWidth()*mHeight/mSampleImageL.getImageHeight())/2,
	        			0, 0);
	        	
	        	boundaryHeight = mHeight;
	        	boundaryWidth = mWidth/5;
	        	
	        } else { // Portrait
	            // Portrait fills the width space and derives the height from the aspect ratio.
	            float scale = mSampleImageL.getImageHeight()* mWidthSpace / mSampleImageL.getImageWidth();
	        	mSampleImageL.setScale(mWidthSpace, scale);
	        	mSampleImageR.setScale(mWidthSpace, scale);
	        	
	        	mBoundaryEffect.setPadding(0, 0, 0, 0);
	        	
	        	// The glow is as tall as the image drawn at full width; an 800x600 image with
	        	// mWidth 1080 gives 810.
	        	boundaryHeight = mSampleImageL.getImageHeight()*mWidth/mSampleImageL.getImageWidth();
	        	boundaryWidth = mWidth/5;
	        }
	    	
	    	// place the images
	        if (mIsLeftImage) {
	        	// The hidden image is 1.1 widths away, which leaves a gap of 0.1 width and matches
	        	// the offsets moveImage animates between.
	        	mSampleImageL.setPos(0, 0, -getDistance());
	            mSampleImageR.setPos(1.1f*mWidthSpace, 0, -getDistance());
	        } else {
	            mSampleImageL.setPos(-1.1f*mWidthSpace, 0, -getDistance());
	            mSampleImageR.setPos(0, 0, -getDistance());	            
	        }
	        
	        mBoundaryEffect.setAlignAndScale(0, 209, boundaryWidth, boundaryHeight);
	        mBoundaryEffect.setAlignAndScale(1, 83, boundaryWidth, boundaryHeight);
	        // Alpha 0 keeps the glow invisible until a boundary animation raises it.
	        mBoundaryEffect.show(0,0);
		}
    }
    
    /** Change orientaion */
    @Override
    public void onSurfaceChanged(int w, int h) {
        super.onSurfaceChanged(w, h);
        resetLayout();
        mIgnoreMoveIamge = false;
    }
    
    public void moveImage(boolean isLeft) {
    	if (mSampleImageL==null || mSampleImageR==null) 
    		return; // not initialized
    	// && binds tighter than ||, so a move is refused while either translation is still
    	// running.
    	if (mAnimationL!=null && mAnimationL.isRunning() || mAnimationR!=null && mAnimationR.isRunning())
    		return; // animating
    	
		if (mIgnoreMoveIamge) return;
		    
        // Asking for the side already shown plays the glow instead of moving anything.
        if (mIsLeftImage==isLeft) {
            showBoundaryEffect(isLeft);
            
        } else {
            mIsLeftImage = isLeft;
            if (mIsLeftImage) {
                // Going left: the left image slides from -1.1 widths to 0 and the right one from 0
                // to 1.1 widths, which ends in the layout resetLayout uses when mIsLeftImage is
                // true.
                mAnimationL = translateImage(mSampleImageL, -1.1f*mWidthSpace, 0);
            	mAnimationR = translateImage(mSampleImageR, 0, 1.1f*mWidthSpace);	            	
            } else {
            	mAnimationL = translateImage(mSampleImageL, 0, -1.1f*mWidthSpace);
                mAnimationR = translateImage(mSampleImageR, 1.1f*mWidthSpace, 0);
            }
        }	    
    }

    public class GlBoundaryEffectAnim extends GlAnimationBase {
        boolean mIsLeft;
        public void startAnimation(GlLayer layer, boolean isLeft) {
            mIsLeft = isLeft;
            if (mIsLeft) {
                mBoundaryEffect.show(0, 0);
            } else {
                mBoundaryEffect.show(1, 0);
            }
            layer.setAnimation(this);
            // Runs on the root layer for 600 ms, with alpha rising to full at the midpoint and
            // falling back.
            setDuration(600);
            start();
        }

        @Override
        protected void applyTransform(float ratio) {
            // A triangle ramp: ratio 0.25 gives 0.5, 0.5 gives 1, and 0.75 gives 0.5.
            float alpha = ratio<0.5 ? ratio*2 : 2-ratio*2;
            if (mIsLeft) {
                mBoundaryEffect.show(0, alpha);
            } else {
                mBoundaryEffect.show(1, alpha);
            }
            super.applyTransform(ratio);
        }
    }

    private void showBoundaryEffect(boolean isLeft) {
    	GlBoundaryEffectAnim ani = new GlBoundaryEffectAnim();
        ani.startAnimation(mGlRoot.mRootLayer, isLeft);
    }
    
    private GlTransAnimation translateImage(SampleImage image, float fromX, float toX) {
    	int duration = 500;
		// Y and z are kept, so only x is animated.
		float y = image.getY(), z = image.getZ();
    	GlTransAnimation ani = new GlTransAnimation(image, fromX, toX, y, y, z, z);
    	setAnimation(ani);
    	ani.setDuration(duration);
    	// Made visible before starting, so the image that slides in is drawn during the move.
    	image.setVisibility(true);
    	ani.start();
    	return ani;
    }
  
	@Override
	protected void onResume() {
        super.onResume();
        // cleared again in onSurfaceChanged
        mIgnoreMoveIamge = true;
	}
	@Override
	protected void onPause() {
        super.onPause();
    }
}
