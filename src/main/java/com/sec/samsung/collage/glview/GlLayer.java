/*
 * Base for a screen layer that routes objects, animations and commands to its GlRootView when
 * mGlRoot is set, and otherwise holds them in its own lists. A small state machine governs it:
 * create moves NONE to ACTIVE, pause and resume switch between ACTIVE and PAUSED, and destroy
 * returns to NONE, each calling an overridable hook. create builds touch and hover movement
 * detectors from the current mGlRoot. Their listeners route gestures to the protected onPressed,
 * onMoved, onReleased, onClicked and onLongClicked hooks, which return false by default. Touch and
 * hover input reach the detectors only while the layer is ACTIVE.
 */
package com.sec.samsung.collage.glview;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;

public class GlLayer {

    private final static String TAG = "GlLayer";

    public interface onLayerCallback {
        public void onViewInitialize(GlLayer view);
    }

    public static final int HOVERING_SPENICON_DEFAULT = 1;
    public static final int HOVERING_SPENICON_MORE = 10;
    public static final int HOVERING_SCROLLICON_UP = 11;
    public static final int HOVERING_SCROLLICON_RIGHT = 13;
    public static final int HOVERING_SCROLLICON_DOWN = 15;
    public static final int HOVERING_SCROLLICON_LEFT = 17;

    public static final int LAYER_STATE_NONE = 0;
    public static final int LAYER_STATE_ACTIVE = 1;
    public static final int LAYER_STATE_PAUSED = 2;

    /**
     * Commands queued by the setCommand methods while no root is attached.
     */
    public ArrayList<GlCmd> mCommand;
    /**
     * Animations added while no root is attached.
     */
    public ArrayList<GlAnimationBase> mAnimation;
    public GlRootView mGlRoot = null;
    public int mWidth;
    public int mHeight;
    /**
     * Objects added while no root is attached; the list is created on the first such addObject.
     */
    public ArrayList<GlObject> mGlSubObject = null;
    public float mFov = 0.0f;
    public float mDistance = 0.0f;
    public float mWidthSpace = 0.0f;
    public float mHeightSpace = 0.0f;
    public boolean mWideMode;
    /**
     * Lifecycle state; touch and hover input is handled only in LAYER_STATE_ACTIVE.
     */
    public int mState = LAYER_STATE_NONE;
    public long mEventTimeNano;
    private GlMovementDetector mMoveDetect = null;
    private GlHoverMovementDetector mMoveHoverDetect = null;
    /**
     * Not assigned in this class; it must be set before the movement detector reports a generic
     * motion touch, which the touch listener forwards to its onGenericMotionCancel.
     */
    protected GlGenericMotion mGlGenericMotion;
    /**
     * Must be set before create, which calls it without a null check.
     */
    private onLayerCallback mLayerCallback = null;

    /**
     * Adapts movement detector callbacks to this layer's protected hooks, so subclasses override
     * those methods rather than the listener.
     */
    GlMovementDetector.GlMoveDetectorListener mMDetectorListener = new GlMovementDetector.GlMoveDetectorListener() {
        @Override
        public boolean onPress(int Dx, int Dy) {
            return onPressed(Dx, Dy);
        }

        @Override
        public boolean onMove(int Dx, int Dy) {
            return onMoved(Dx, Dy);
        }

        @Override
        public boolean onRelease(int Dx, int Dy, int xVel, int yVel) {
            return onReleased(Dx, Dy, xVel, yVel);
        }

        @Override
        public boolean onClick() {
            return onClicked();
        }

        @Override
        public boolean onLongClick() {
            return onLongClicked();
        }

        @Override
        public boolean onGenericMotionTouch(int X, int Y) {
            return mGlGenericMotion.onGenericMotionCancel(X, Y);
        }
    };

    GlHoverMovementDetector.GlHoverMoveDetectorListener mMHoverDetectorListener = new GlHoverMovementDetector.GlHoverMoveDetectorListener() {
        // Last hover direction.
        private int previousDirection = 0;

        @Override
        public boolean onPress(int Dx, int Dy) {
            // A press starts with no direction.
            previousDirection = 0;
            return onPressed(Dx, Dy);
        }

        @Override
        public boolean onMove(int Dx, int Dy, int Dir) {
            // direction: 1 up, 2 down, 3 left, 4 right
            previousDirection = Dir;
            return onMoved(Dx, Dy);
        }

        @Override
        public boolean onRelease(int Dx, int Dy, int xVel, int yVel) {
            // Release clears the direction, as a press does.
            previousDirection = 0;
            return onReleased(Dx, Dy, xVel, yVel);
        }

        // Lets the hover detector ask for the scroll mode reported by getHoverListScrollMode,
        // which is 0 unless overridden.
        @Override
        public int getListScrollMode() {
            return getHoverListScrollMode();
        }
    };

    /**
     * With a root, the object goes straight to it and the root's position-changed and
     * z-position-changed flags are both set; without one it is only appended locally.
     */
    public void addObject(GlObject obj) {
        if (mGlRoot == null) {
            if (mGlSubObject == null) {
                mGlSubObject = new ArrayList<GlObject>();
            }
            mGlSubObject.add(obj);
        } else {
            mGlRoot.addObject(obj);
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged = true;
        }
    }

    public GlGenericMotion getGlGenericMotion() {
        return mGlGenericMotion;
    }

    /**
     * Without a root, only objects in STATE_CREATED are torn down here: marked DESTROYING,
     * stripped of listeners and animations, sent onDestroy, marked DESTROYED, then dropped from
     * the list. Objects in other states, or calls before the list exists, are ignored.
     */
    public void removeObject(GlObject obj) {
        if (mGlRoot == null) {
            if (mGlSubObject != null && obj.mState == GlObject.STATE_CREATED) {
                obj.mState = GlObject.STATE_DESTROYING;
                obj.removeAllListeners();
                obj.removeAllAnimation();
                obj.onDestroy();
                obj.mState = GlObject.STATE_DESTROYED;
                mGlSubObject.remove(obj);
            }
        } else {
            mGlRoot.removeObject(obj);
        }
    }

    /**
     * The animation is bound to this layer before it is stored or forwarded, so both paths see its
     * owner.
     */
    public void setAnimation(GlAnimationBase anim) {
        anim.mLayer = this;

        if (mGlRoot == null) {
            if (mAnimation == null)
                mAnimation = new ArrayList<GlAnimationBase>();
            mAnimation.add(anim);
        } else {
            mGlRoot.setAnimation(anim);
        }
    }

    public void removeAnimation(GlAnimationBase anim) {
        if (mGlRoot == null) {
            mAnimation.remove(anim);
        } else {
            mGlRoot.removeAnimation(anim);
        }
    }

    /**
     * Each command is tagged as a layer command owned by this layer before it is queued locally or
     * handed to the root.
     */
    public void setCommand(int cmdID, int param1, int param2, int param3) {
        GlCmd cmd = new GlCmd(cmdID, param1, param2, param3);
        cmd.mCmdType = GlCmd.CMD_TYPE_LAYER;
        cmd.mThis = this;
        if (mGlRoot == null) {
            if (mCommand == null) {
                mCommand = new ArrayList<GlCmd>();
            }
            mCommand.add(cmd);
        } else {
            mGlRoot.setCommand(cmd);
        }
    }

    public void setCommand(int cmdID, int param1, int param2, int param3,
            Object obj) {
        GlCmd cmd = new GlCmd(cmdID, param1, param2, param3, obj);
        cmd.mCmdType = GlCmd.CMD_TYPE_LAYER;
        cmd.mThis = this;
        if (mGlRoot == null) {
            if (mCommand == null) {
                mCommand = new ArrayList<GlCmd>();
            }
            mCommand.add(cmd);
        } else {
            mGlRoot.setCommand(cmd);
        }
    }

    /**
     * The expiry is absolute uptime, so a 500 ms delay requested at uptime 10000 expires at 10500;
     * uptimeMillis does not advance during deep sleep, so neither does the delay.
     */
    public void setCommandDelayed(int cmdID, int param1, int param2,
            int param3, long delayMSec) {
        long expireTime = SystemClock.uptimeMillis() + delayMSec;
        GlCmd cmd = new GlCmd(cmdID, param1, param2, param3, expireTime);
        cmd.mCmdType = GlCmd.CMD_TYPE_LAYER;
        cmd.mThis = this;
        if (mGlRoot == null) {
            if (mCommand == null) {
                mCommand = new ArrayList<GlCmd>();
            }
            mCommand.add(cmd);
        } else {
            mGlRoot.setCommand(cmd);
        }
    }

    public void setCommandDelayed(int cmdID, int param1, int param2,
            int param3, Object obj, long delayMSec) {
        long expireTime = SystemClock.uptimeMillis() + delayMSec;
        GlCmd cmd = new GlCmd(cmdID, param1, param2, param3, obj, expireTime);
        cmd.mCmdType = GlCmd.CMD_TYPE_LAYER;
        cmd.mThis = this;
        if (mGlRoot == null) {
            if (mCommand == null) {
                mCommand = new ArrayList<GlCmd>();
            }
            mCommand.add(cmd);
        } else {
            mGlRoot.setCommand(cmd);
        }
    }

    /**
     * Builds a probe command with the same id and owner for the root to match; with no root
     * nothing happens, so locally queued commands stay queued.
     */
    public void removeCommand(int cmdID) {
        if (mGlRoot != null) {
            GlCmd cmd = new GlCmd(cmdID, 0, 0, 0);
            cmd.mThis = this;
            mGlRoot.removeCommand(cmd);
        }
    }

    /**
     * Clears the root's refresh-enabled flag, which unlockRefresh sets again; both do nothing
     * without a root.
     */
    public void lockRefresh() {
        if (mGlRoot != null) {
            mGlRoot.mRefreshEnabled = false;
        }
    }

    public void unlockRefresh() {
        if (mGlRoot != null) {
            mGlRoot.mRefreshEnabled = true;
        }
    }

    protected boolean onPressed(int Dx, int Dy) {
        return false;
    }

    protected boolean onMoved(int Dx, int Dy) {
        return false;
    }

    protected boolean onReleased(int Dx, int Dy, int xVel, int yVel) {
        return false;
    }

    protected boolean onClicked() {
        return false;
    }

    protected boolean onLongClicked() {
        return false;
    }

    /**
     * Touches reach the detector only after create and while not paused; otherwise the event is
     * reported unhandled.
     */
    protected boolean onTouch(MotionEvent event) {
        if (mMoveDetect != null && mState == LAYER_STATE_ACTIVE)
            return mMoveDetect.onTouch(event);
        return false;
    }

    public boolean isSelectedAt(MotionEvent event) {
        if (mMoveHoverDetect != null && mState == LAYER_STATE_ACTIVE)
            return mMoveHoverDetect.isSelectedAt(event);

        return false;
    }

    public boolean onHoverEvent(MotionEvent event) {
        if (mMoveHoverDetect != null && mState == LAYER_STATE_ACTIVE)
            return mMoveHoverDetect.onHover(event);

        return false;
    }

    public boolean onDragEvent(DragEvent event) {
        return false;
    }

    protected int getHoverListScrollMode() {
        return 0;
    }

    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    protected void onScale(ScaleGestureDetector ScaleGeture) {
    }

    protected void onCommand(int commandType, Object obj, int param1,
            int param2, int param3) {
    }

    protected void onLayout(boolean change, int left, int top, int right,
            int bottom) {
    }

    protected void resetLayout() {
    }

    protected void onSurfaceChanged(int width, int height) {
    }

    public void setLayerCallback(onLayerCallback callback) {
        mLayerCallback = callback;
    }

    public GlRootView getGlRoot() {
        return mGlRoot;
    }

    /**
     * Reports the root's size, not this layer's mWidth and mHeight fields, and 0 before a root is
     * attached.
     */
    public int getWidth() {
        return (mGlRoot == null) ? 0 : mGlRoot.mWidth;
    }

    public int getHeight() {
        return (mGlRoot == null) ? 0 : mGlRoot.mHeight;
    }

    public float getWidthSpace() {
        return (mWidthSpace);
    }

    public float getHeightSpace() {
        return (mHeightSpace);
    }

    public void requestLayout() {
        if (mGlRoot != null) {
            mGlRoot.mRequestLayout = true;
        }
    }

    public void setNextImage(int imageResourceId) {
        if (mGlRoot != null) {
            mGlRoot.setNextImage(imageResourceId);
        }
    }

    public void setNextImage(Bitmap bitmap) {
        if (mGlRoot != null) {
            mGlRoot.setNextImage(bitmap);
        }
    }

    public void setClearByColor(boolean isClearColor) {
        if (mGlRoot != null) {
            mGlRoot.setClearByColor(isClearColor);
        }
    }

    /**
     * The state becomes ACTIVE before onCreate, so onCreate already sees isActive() true. The
     * detectors are built afterwards from mGlRoot as it is then, so the root should be set first.
     * Repeat calls are ignored.
     */
    public void create() {
        Log.i(TAG, "create = " + this + ", state = " + mState);
        if (mState == LAYER_STATE_NONE) {
            mState = LAYER_STATE_ACTIVE;
            onCreate();
            mMoveDetect = new GlMovementDetector(mGlRoot, mMDetectorListener);
            mMoveHoverDetect = new GlHoverMovementDetector(mGlRoot,
                    mMHoverDetectorListener);
            mLayerCallback.onViewInitialize(this);
        }
    }

    /**
     * Works from ACTIVE or PAUSED; dropping the detectors and leaving ACTIVE first makes touch and
     * hover calls return false while onDestroy runs.
     */
    public void destroy() {
        Log.i(TAG, "destroy = " + this + ", state = " + mState);
        if (mState != LAYER_STATE_NONE) {
            mState = LAYER_STATE_NONE;
            mMoveDetect = null;
            mMoveHoverDetect = null;
            onDestroy();
        }
    }

    /**
     * Only ACTIVE moves to PAUSED, and resume only reverses that, so repeated or out-of-order
     * calls do nothing.
     */
    public void pause() {
        Log.i(TAG, "pause = " + this + ", state = " + mState);
        if (mState == LAYER_STATE_ACTIVE) {
            mState = LAYER_STATE_PAUSED;
            onPause();
        }
    }

    public void resume() {
        Log.i(TAG, "resume = " + this + ", state = " + mState);
        if (mState == LAYER_STATE_PAUSED) {
            mState = LAYER_STATE_ACTIVE;
            onResume();
        }
    }

    public boolean isCreated() {
        return (mState != LAYER_STATE_NONE);
    }

    public boolean isActive() {
        return (mState == LAYER_STATE_ACTIVE);
    }

    public boolean isPaused() {
        return (mState == LAYER_STATE_PAUSED);
    }

    protected void onCreate() {

    }

    protected void onDestroy() {

    }

    protected void onResume() {

    }

    protected void onPause() {

    }

    public int getColumnCount() {
        return -1;
    }
}
