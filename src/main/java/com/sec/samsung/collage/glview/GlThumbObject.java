/*
 * Thumbnail object that carries its own set of animations: a touch press scale, a show-up swing, a
 * default transition and dim/undim fades. Press, move and release events drive the touch animation
 * and the mClicking flag. The default transition blends position, size and roll from source values
 * to target values. Each animation is attached with setAnimation and then started. An optional
 * child text object follows removal, visibility and the move listener.
 */
package com.sec.samsung.collage.glview;

public class GlThumbObject extends GlBaseObject {
    private static final int DEF_DIM_DURATION = 500;
    /**
     * This is null whenever touch animation is disabled; callers check mTouchAnim before using it.
     */
    private GlThumbObject.ThumbTouchAnimation mAnimationTouch = null;
    /**
     * Set on press and cleared on release or by a move past 45 px on either axis.
     */
    public boolean mClicking = false;
    private boolean mTouchAnim = true;
    private int mDimDuration = DEF_DIM_DURATION;

    public Object mExtObj;
    public GlTextObject mChildTextObj = null;
    public float mCAlpha;

    // States for focus, selected
    protected boolean mSelected, mFocused;

    public int mHndDispmnt;
    private ThumbShowUpAnim mAnimationShow = null;

    /**
     * When the show-up animation ends, this detaches it and drops the reference.
     */
    GlAnimationBase.GlAnimationListener mlistenerShow = new GlAnimationBase.GlAnimationListener() {
        @Override
        public void onAnimationEnd(GlAnimationBase animation) {
            showUpAnimDone();
        }

        @Override
        public void onAnimationStart(GlAnimationBase animation) {
        }

        @Override
        public void onAnimationRepeat(GlAnimationBase animation) {
        }
    };

    /**
     * Each channel blends linearly from source to target. Example: source x 0, target x 100, input
     * 0.25 gives x 25. onStop snaps to the exact targets and detaches this animation through the
     * root.
     */
    private GlAnimationBase mDefTransAnim = new GlAnimationBase() {
        protected void applyTransform(float input) {
            // conduct animation.
            float sX, sY, sZ, eX, eY, eZ;
            sX = getSourceX();
            sY = getSourceY();
            sZ = getSourceZ();
            eX = getTargetX();
            eY = getTargetY();
            eZ = getTargetZ();
            setPos((eX - sX) * input + sX, (eY - sY) * input + sY, (eZ - sZ) * input + sZ);

            float sW, sH, eW, eH;
            sW = mSourceWidth;
            sH = mSourceHeight;
            eW = mTargetWidth;
            eH = mTargetHeight;
            setSize((eW - sW) * input + sW, (eH - sH) * input + sH);

            // roll
            float sR, eR;
            sR = mSourceRoll;
            eR = mTargetRoll;
            mRoll = (eR - sR) * input + sR;
        }

        @Override
        protected void onStop() {
            setPos(getTargetX(), getTargetY(), getTargetZ());
            setSize(mTargetWidth, mTargetHeight);
            mRoll = mTargetRoll;
            mGlRoot.removeAnimation(this);
        }
    };

    // animation for showing up the object (for a duration)
    public class ThumbShowUpAnim extends GlAnimationBase {
        private float mFromX, mFromZ, mRad;
        private int mPosIndex = -1;

        public void start() {
            // Runs before super.start so the object is visible at alpha 0 before the first frame.
            setTransition();
            super.start();
        }

        public void setTransition() {
            mRad = (mObject.mWidth * mObject.mScaleX) / 2;
            mFromX = -mRad;
            mFromZ = 0;

            setVisibility(true);
            setAlpha(0f);
        }

        protected void applyTransform(float input) {
            // The input is reversed so the angle and position run from the rotated, offset pose
            // back to rest.
            input = 1.0f - input;
            float angle = -90 * input, rad = 3.141592f / 2 * input;
            float posX = mFromX + (float) Math.cos(rad) * mRad, posZ = mFromZ + (float) Math.sin(rad) * mRad;

            // A position slot is taken lazily on the first frame. onStop releases it and resets
            // the index to -1, so a restart takes a new slot.
            if (mPosIndex == -1) {
                mPosIndex = mObject.setPosIndex();
            }

            setPos(mPosIndex, posX, 0, posZ, 5);
            setYaw(angle);

            setAlpha(1.0f - input);
        }

        @Override
        protected void onStop() {
            releasePosIndex(mPosIndex);
            mPosIndex = -1;
        }
    }

    private GlAnimationBase mDimAnim = new GlAnimationBase() {

        @Override
        protected void applyTransform(float input) {
            // Eases out from 1 to 0.5: input 0 gives 1, input 0.5 gives s=0.25 and a dim of 0.625,
            // and input 1 gives 0.5.
            float s = (1 - input) * (1 - input);
            setDimEx(1 - 0.5f * (1 - s));
        }

        @Override
        protected void onStop() {
            removeAnimation(this);
        }

    };
    private GlAnimationBase mUnDimAnim = new GlAnimationBase() {
        float mDimStart;

        @Override
        protected void applyTransform(float input) {
            float s = (1 - input) * (1 - input);
            setDimEx(mDimStart + (1 - mDimStart) * (1 - s));
        }

        @Override
        protected void onStart() {
            // Records the current dim level, or 1 when there is no dim handle, so undimming eases
            // from wherever the level is up to 1.
            if (mHndDim == 0) {
                mDimStart = 1;
            } else {
                mDimStart = getDim(mHndDim);
            }
        }

        @Override
        protected void onStop() {
            removeAnimation(this);
        }

    };
    /**
     * Press eases the scale from its current value toward 0.95, and cancel eases it back to 1.
     * mLScale holds the last applied scale, so an interrupted animation resumes from where it
     * stopped instead of jumping.
     */
    public class ThumbTouchAnimation extends GlAnimationBase {
        private final float PRESS_SCALE = 0.95f;
        private float mLScale = 1.0f;
        private float mFromScale, mToScale;

        public void startPressAnim() {
            stop();
            mFromScale = mLScale;
            mToScale = PRESS_SCALE;
            start();
        }

        public void cancelPressAnim() {
            stop();

            // Nothing starts if the scale is already 1.
            if (mLScale != 1.0f) {
                mFromScale = mLScale;
                mToScale = 1.0f;
                start();
            }
        }

        @Override
        protected void applyTransform(float input) {
            float scale = mFromScale + (mToScale - mFromScale) * input;
            // setScale is called only when the value actually changes.
            if (Float.compare(mLScale, scale) != 0) {
                mObject.setScale(scale, scale);
                mLScale = scale;
            }
        }

    }

    GlThumbObject(GlLayer baseLayer, float width, float height, int texW, int texH) {
        super(baseLayer, width, height, texW, texH);
        // Field initializers have already run, so mTouchAnim is true and every constructor creates
        // and attaches a touch animation.
        setTouchAnimEnable(mTouchAnim);
    }

    GlThumbObject(GlLayer layer, float width, float height, int res) {
        super(layer, width, height, res);
        setTouchAnimEnable(mTouchAnim);
    }

    public GlThumbObject(GlLayer layer, float width, float height) {
        super(layer, width, height);
        setTouchAnimEnable(mTouchAnim);
    }

    public GlThumbObject(GlLayer layer, int fixedWidth, int fixedHeight, int textWidth, int textHeight) {
        super(layer, 1.0f, 1.0f);
        setTouchAnimEnable(mTouchAnim);
        setCanvas(new GlCanvas(layer.mGlRoot, fixedWidth, fixedHeight));
        mChildTextObj = new GlTextObject(layer, this, textWidth, textHeight);
    }

    public GlThumbObject(GlLayer layer, int fixedWidth, int fixedHeight) {
        super(layer, 1.0f, 1.0f);
        setTouchAnimEnable(mTouchAnim);
        setCanvas(new GlCanvas(layer.mGlRoot, fixedWidth, fixedHeight));
    }

    protected boolean onPressed(int x, int y) {
        if (mTouchAnim) {
            mAnimationTouch.startPressAnim();
        }
        mClicking = true;
        return true;
    }

    protected boolean onMoved(int dx, int dy) {
        // A drag past 45 px on either axis cancels the click and springs the scale back.
        if (Math.abs(dx) > 45f || Math.abs(dy) > 45f) {
            if (mTouchAnim) {
                mAnimationTouch.cancelPressAnim();
            }
            mClicking = false;
        }
        return true;
    }

    /**
     * A release always springs the scale back and clears mClicking.
     */
    protected boolean onReleased(int dx, int dy, int spdx, int spdy) {
        if (mTouchAnim) {
            mAnimationTouch.cancelPressAnim();
        }
        mClicking = false;
        return true;
    }

    public void startShowUpAnim(int appearType) {
        // A new animation is created on each call with a fixed 100 ms duration.
        mAnimationShow = new ThumbShowUpAnim();
        mAnimationShow.setDuration(100);
        mAnimationShow.setAnimationListener(mlistenerShow);
        setAnimation(mAnimationShow);
        mAnimationShow.start();
    }

    public void showUpAnimDone() {
        removeAnimation(mAnimationShow);
        mAnimationShow = null;
    }

    /**
     * Enabling always creates and attaches a new animation, even when one already exists.
     * Disabling detaches it and sets the field to null.
     */
    public void setTouchAnimEnable(boolean enable) {
        mTouchAnim = enable;

        if (mTouchAnim == false) {
            if (mAnimationTouch != null) {
                removeAnimation(mAnimationTouch);
                mAnimationTouch = null;
            }
        } else {
            mAnimationTouch = new ThumbTouchAnimation();
            mAnimationTouch.setDuration(80);
            mAnimationTouch.setInterpolator(new GlInterpolatorSqr());
            setAnimation(mAnimationTouch);
        }
    }

    public void cancelTouchAnim() {
        if (mTouchAnim) {
            mAnimationTouch.cancelPressAnim();
        }
    }

    public void startDefTransAnim(GlAnimationBase.GlAnimationListener listener) {
        // The default duration reuses DEF_DIM_DURATION, which is 500 ms.
        startDefTransAnim(listener, DEF_DIM_DURATION, 0);
    }

    public void startDefTransAnim(GlAnimationBase.GlAnimationListener listener, long duration) {
        startDefTransAnim(listener, duration, 0);
    }

    /**
     * The same instance is reused on every call, so a new listener replaces the previous one. A
     * delay of 0 starts at once; any other delay defers the start.
     */
    public void startDefTransAnim(GlAnimationBase.GlAnimationListener listener, long duration, long delay) {
        mDefTransAnim.setAnimationListener(listener);
        setAnimation(mDefTransAnim);
        mDefTransAnim.setDuration(duration);
        mDefTransAnim.setInterpolator(new GlInterpolatorSqr());
        if (delay == 0) {
            mDefTransAnim.start();
        } else {
            mDefTransAnim.startAfter(delay);
        }
    }

    public GlAnimationBase getDefTransAnim() {
        return mDefTransAnim;
    }

    /**
     * Always eases from 1 down to 0.5, whatever the current dim level is.
     */
    public void dim() {
        setAnimation(mDimAnim);
        mDimAnim.setDuration(mDimDuration);
        mDimAnim.start();
    }
    public void undim() {
        // Runs only when a dim handle exists and the object is currently below full brightness.
        if (mHndDim != 0 && getDim(mHndDim) < 1) {
            setAnimation(mUnDimAnim);
            mUnDimAnim.setDuration(mDimDuration);
            mUnDimAnim.start();
        }
    }
    public void setDimDuration(int ms) {
        mDimDuration = ms;
    }
    /**
     * Each animation's onStop detaches it from the object.
     */
    public void stopDim() {
        mDimAnim.stop();
        mUnDimAnim.stop();
    }

    public boolean getFocused() {
        return mFocused;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void remove() {
        super.remove();
        if (mChildTextObj != null) {
            mChildTextObj.remove();
        }
    }

    public void setVisibility(boolean show) {
        super.setVisibility(show);
        if (mChildTextObj != null) {
            mChildTextObj.setVisibility(show);
        }
    }

    public void setVisibility(boolean show, int specialLevel) {
        super.setVisibility(show, specialLevel);
        if (mChildTextObj != null) {
            mChildTextObj.setVisibility(show, specialLevel);
        }
    }

    public void setMoveListener(GlMoveListener glMoveListener) {
        super.setMoveListener(glMoveListener);
        if ( mChildTextObj != null ) {
            mChildTextObj.setMoveListener(glMoveListener);
        }
    }
}
