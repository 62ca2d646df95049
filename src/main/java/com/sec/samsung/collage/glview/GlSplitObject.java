/*
 * Selectable tile whose single touch animation drives its press, select, focus and appear visuals.
 * It can also own a child text object that follows its removal, visibility and move listener. A
 * press arms a click, a vertical drag past 45 px disarms it, and a release while still armed
 * selects the tile. Selection is sticky: touch input never clears it; only setSelected(false, ...)
 * does.
 */
package com.sec.samsung.collage.glview;

public class GlSplitObject extends GlBaseObject {
    public GlTextObject mChildTextObj = null;
    /**
     * The field initializer runs before any constructor body, so the animation already exists when
     * the constructors configure and attach it.
     */
    protected GlTouchAnimation mTouchAnimation = new GlTouchAnimation(this);
    protected boolean mSelected, mFocused;
    protected boolean mClickAvailable;

    public GlSplitObject(GlLayer layer, float width, float height, int texWidth) {
        super(layer, width, height, texWidth);
        mTouchAnimation.setDuration(100);
        mTouchAnimation.setSelectScale(1.0f);
        setAnimation(mTouchAnimation);
        mSelected = false;
        mFocused = false;
    }

    protected boolean onPressed(int x, int y) {
        mClickAvailable = true;
        // An already selected tile does not play the press shrink.
        if (mSelected == false) {
            mTouchAnimation.startPressAnim();
        }
        return true;
    }

    protected boolean onMoved(int dx, int dy) {
        // Only vertical drag is tested. A drag beyond the threshold clears mClickAvailable, so
        // the release does not select.
        if (Math.abs(dy) > 45f) {
            mClickAvailable = false;
            mTouchAnimation.cancelPressAnim();
        }
        return true;
    }

    /**
     * mClickAvailable is not reset here; the next onPressed, a long drag or cancelClick changes
     * it.
     */
    protected boolean onReleased(int dx, int dy, int spdx, int spdy) {
        if (mClickAvailable) {
            mSelected = true;
            mTouchAnimation.startSelectAnim();
        }
        return true;
    }

    /**
     * Has no effect on a selected tile, so its select visual is not undone.
     */
    public void cancelClick() {
        if (mSelected == false) {
            mClickAvailable = false;
            mTouchAnimation.cancelPressAnim();
        }
    }

    /**
     * When the state does not change, only the animation's selected flag is re-synced, with no
     * animation. With startAnim false, a change snaps the visual directly. A deselect with
     * animation uses cancelPressAnim.
     */
    public void setSelected(boolean selected, boolean startAnim) {
        if (mSelected == selected) {
            mTouchAnimation.setSelected(mSelected);
        } else {
            mSelected = selected;
            if (startAnim == true) {
                if (mSelected == true) {
                    mTouchAnimation.startSelectAnim();
                } else {
                    mTouchAnimation.cancelPressAnim();
                }
            } else {
                mTouchAnimation.setSelected(mSelected);
            }
        }
    }

    /**
     * A repeated value is ignored, so the animations restart only on a real change. Unfocus
     * receives mSelected so it can end in the matching selected or unselected look.
     */
    public void setFocused(boolean focused) {
        if (mFocused == focused) {
            return;
        }
        mFocused = focused;
        if (mFocused == true) {
            mTouchAnimation.startFocusAnim();
        } else {
            mTouchAnimation.startUnfocusAnim(mSelected);
        }
    }

    public void startAppearAnim() {
        mTouchAnimation.startAppearAnim(500);
    }

    public boolean getFocused() {
        return mFocused;
    }

    public boolean getSelected() {
        return mSelected;
    }

    @Override
    public GlObject getMainObject() {
        return this;
    }

    /**
     * The object has a size of 1.0 by 1.0, and its content comes from a canvas of fixedWidth by
     * fixedHeight. The animation setup repeats the first constructor and must be kept in step with
     * it.
     */
    public GlSplitObject(GlLayer layer, int fixedWidth, int fixedHeight) {
        super(layer, 1.0f, 1.0f);
        mTouchAnimation.setDuration(100);
        mTouchAnimation.setSelectScale(1.0f);
        setAnimation(mTouchAnimation);
        mSelected = false;
        mFocused = false;
        setCanvas(new GlCanvas(layer.mGlRoot, fixedWidth, fixedHeight));
    }

    public GlSplitObject(GlLayer layer, int fixedWidth, int fixedHeight, int textWidth, int textHeight) {
        super(layer, 1.0f, 1.0f);
        mTouchAnimation.setDuration(100);
        mTouchAnimation.setSelectScale(1.0f);
        setAnimation(mTouchAnimation);
        mSelected = false;
        mFocused = false;
        setCanvas(new GlCanvas(layer.mGlRoot, fixedWidth, fixedHeight));
        // The child text object is given this tile as its main object.
        mChildTextObj = new GlTextObject(layer, this, textWidth, textHeight);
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
