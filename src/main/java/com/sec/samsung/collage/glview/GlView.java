/*
 * Holds a tree of views that draw onto an Android Canvas and share one GlRootView and one
 * GlObject. Size, position, alignment and margin setters only record requests in mReq, under a
 * lock on it. layout later turns those requests into mRect and recurses into the children. render
 * draws this view, then its visible children in list order, with the canvas translated and clipped
 * to each view. Touch dispatch tests the children in reverse order and keeps the child that took a
 * DOWN as the target for the rest of the gesture. Animations and commands wait in local lists
 * until the view has a root; after that they go straight to the root.
 */
package com.sec.samsung.collage.glview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;

public class GlView {
	
	public static final int INVALID = -1;

	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 1;

	public static final int ALIGN_NONE = 0;
	public static final int ALIGN_TOP = 1;
	public static final int ALIGN_MIDDLE = 2;
	public static final int ALIGN_BOTTOM = 3;
	/**
	 * The horizontal constants reuse the vertical values 1 to 3. layout has no branch for LEFT or
	 * TOP, so those keep the margin or setPos position.
	 */
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_RIGHT = 3;
	
	/**
	 * SIZE_SPECIFIED and POS_SPECIFIED are single bits that are ORed into mHFlag and mVFlag, so
	 * both can be set at once.
	 */
	public static final int NOT_SPECIFIED = 0;
	public static final int MATCH_PARENT = 1;
	public static final int SIZE_SPECIFIED = 2;
	public static final int WRAP_CONTENT = 8;
	public static final int POS_SPECIFIED = 4;
	

	/**
	 * Pending requests. mSize and mPos mark work for the next layout call, which clears them once
	 * it has applied them.
	 */
	private class GlReqAttr {
		boolean mSize;
		boolean mPos;
		int mW;
		int mH;
		int mX;
		int mY;
	}


	private static final int FLAG_INVISIBLE = 1;

	public GlRootView mGlRoot = null;
	public GlObject mGlObject = null;

	/**
	 * Child that accepted the current gesture's DOWN; later events go to it whatever their
	 * position.
	 */
	private GlView mMotionTarget;

	private int mViewFlags = 0;
	private int mHFlag = NOT_SPECIFIED, mVFlag = NOT_SPECIFIED;
	private int mHAlign = ALIGN_NONE, mVAlign = ALIGN_NONE;
	private int mMargineLeft = 0, mMargineRight = 0, mMargineTop = 0, mMargineBottom = 0;
	private int mID = 0;
	protected GlView mParent;
	private ArrayList<GlView> mChild;

	private GlRect mRect = new GlRect();
	private GlReqAttr mReq = new GlReqAttr();
	
	public ArrayList<GlCmd> mCommand;
	public ArrayList<GlAnimationBase> mAnimation;

	/**
	 * Propagates and invalidates only on an actual change, so repeated calls with the same value
	 * do nothing.
	 */
	public void setVisibility(int visibility) {
		if (visibility != getVisibility()) {
			if (visibility == VISIBLE) {
				mViewFlags &= ~FLAG_INVISIBLE;
			} else {
				mViewFlags |= FLAG_INVISIBLE;
			}
			onVisibilityChanged(visibility);
			invalidate();
		}
	}

	public int getVisibility() {
		return (mViewFlags & FLAG_INVISIBLE) == 0 ? VISIBLE : INVISIBLE;
	}

	public int getChildCount() {
		return (mChild == null ? 0 : mChild.size());
	}

	public GlView getChild(int index) {
		if (mChild == null)
			throw new ArrayIndexOutOfBoundsException(index);
		return mChild.get(index);
	}

	/**
	 * Checks all direct children first and then searches each child's subtree in order. The view
	 * itself is not compared, and null comes back when nothing matches.
	 */
	public GlView findViewByID(int ID) {
		ArrayList<GlView> list = mChild;
		if (null == list || list.isEmpty())
			return null;
		int count = list.size();
		GlView result = null;

		for (int i = 0; i < count; i++) {
			GlView child = list.get(i);
			if (child.mID == ID) {
				result = child;
				break;
			}
		}
		if (null == result) {
			for (int i = 0; i < count; i++) {
				GlView child = list.get(i);
				GlView gv = child.findViewByID(ID);
				if (null != gv) {
					result = gv;
					break;
				}
			}
		}

		return result;
	}

	public void addChild(GlView child, int ID) {
		if (child.mParent != null)
			throw new IllegalStateException();
		// Uniqueness is checked only within this view's subtree, not across the whole root.
		if (null != findViewByID(ID))
			throw new IllegalArgumentException("addChild with ID = " + ID + " is already used!");
		if (mChild == null)
			mChild = new ArrayList<GlView>();
		mChild.add(child);
		child.mGlRoot = mGlRoot;
		child.mParent = this;
		child.mGlObject = mGlObject;
		// The child's root and object are set first, because attachSubtree copies each view's own
		// values down to its descendants.
		attachSubtree(child);

		child.mID = ID;
	}

	public int addChild(GlView child) {
		if (child.mParent != null)
			throw new IllegalStateException();
		if (mChild == null)
			mChild = new ArrayList<GlView>();
		mChild.add(child);
		child.mGlRoot = mGlRoot;
		child.mParent = this;
		child.mGlObject = mGlObject;
		attachSubtree(child);

		// Takes the lowest ID from 2 upward that is unused in the subtree. For example, if 2 and 3
		// are taken the child gets 4; the search runs after the child is already in the list.
		int ID = 2;
		while (null != findViewByID(ID))
			ID++;

		child.mID = ID;
		return child.mID;
	}

	/*
	 * Return true when the given child is removed successfully
	 */
	public boolean removeChild(GlView child) {
		if (mChild != null && mChild.remove(child)) {
			removeOneChild(child);
			return true;
		}
		return false;
	}

	/**
	 * Clears each child's parent link so it can be added again, but leaves its root and object
	 * references in place.
	 */
	public void removeAllChilds() {
		if (mChild == null)
			return;
		for (int i = 0, n = mChild.size(); i < n; i++) {
			removeOneChild(mChild.get(i));
		}
		mChild.clear();
	}

	private void removeOneChild(GlView child) {
		child.mParent = null;
	}

	private void attachSubtree(GlView view) {
		for (int i = 0, n = view.getChildCount(); i < n; i++) {
			GlView c = view.getChild(i);
			c.mGlRoot = view.mGlRoot;
			c.mGlObject = view.mGlObject;
			attachSubtree(c);
		}
	}

	/**
	 * Translates by this view's offset plus the caller's offset and clips to its own size. save
	 * and restore keep these changes from reaching sibling views.
	 */
	protected void render(Canvas c, int x, int y) {
		GlRect rect = mRect;
		c.save();
		
		c.translate(rect.mLeft + x, rect.mTop + y);
		c.clipRect(0, 0, rect.mWidth, rect.mHeight);
		onDraw(c);
		final int n = getChildCount();
		for (int i = 0; i < n; i++) {
			// The canvas is already at this view's origin, so children get offset 0 and position
			// themselves by their own mRect.
			renderChild(c, getChild(i), 0, 0);
		}

		c.restore();
	}

	protected void onDraw(Canvas c) {
	}

	protected void renderChild(Canvas canvas, GlView child, int xoffset, int yoffset) {
		if (child.getVisibility() == VISIBLE) {
			child.render(canvas, xoffset, yoffset);
		}
	}

	/**
	 * Marks both a size and a position request. The px and py arguments are not stored, so the
	 * next layout repositions the view from its margins or its setPos values.
	 */
	private void setInter(int px, int py, int w, int h) {
		synchronized (mReq) {
			mReq.mW = w;
			mReq.mH = h;
			mReq.mPos = mReq.mSize = true;
		}
	}

	protected void setObject(GlObject ro) {
		mGlObject = ro;
		GlCanvas canvas = ro.mGlCanvas;
		if (null != canvas) {
			// An axis with no size flag takes the canvas size, otherwise the requested size is kept.
			// The object is handed down to every descendant.
			int w = (mHFlag & SIZE_SPECIFIED) == 0 ? canvas.mWidth : mReq.mW;
			int h = (mVFlag & SIZE_SPECIFIED) == 0 ? canvas.mHeight : mReq.mH;

			setInter(0, 0, w, h);
		}
		for (int i = 0, n = getChildCount(); i < n; i++) {
			GlView child = getChild(i);
			child.setObject(ro);
		}
	}

	public void setPos(int nx, int ny) {
		synchronized (mReq) {
			mReq.mX = nx;
			mReq.mY = ny;
			mReq.mPos = true;
			mVFlag |= POS_SPECIFIED;
			mHFlag |= POS_SPECIFIED;
		}
	}

	public void setSize(int width, int height) {
		synchronized (mReq) {
			mReq.mW = width;
			mReq.mH = height;
			mReq.mSize = true;
			mVFlag |= SIZE_SPECIFIED;
			mHFlag |= SIZE_SPECIFIED;
		}
	}

	public void setAlign(int hAlign, int vAlign) {
		synchronized (mReq) {
			mHAlign = hAlign;
			mVAlign = vAlign;
			mReq.mPos = true;
		}
	}

	public void setMargine(int left, int top, int right, int bottom) {
		synchronized (mReq) {
			mMargineLeft = left;
			mMargineTop = top;
			mMargineRight = right;
			mMargineBottom = bottom;
			mReq.mPos = true;
		}
	}

	/**
	 * Before the view has a root, the animation waits in mAnimation; once attached it goes
	 * straight to the root.
	 */
	public void setAnimation(GlAnimationBase ani) {
		ani.mView = this;
		if (mGlRoot == null) {
			if (null == mAnimation)
				mAnimation = new ArrayList<GlAnimationBase>();
			mAnimation.add(ani);
		}
		else {
			mGlRoot.setAnimation(ani);
		}
	}

	public void setCommand(int cmd, int p1, int p2, int p3) {
		GlCmd cmdObj = new GlCmd(cmd, p1, p2, p3);
		cmdObj.mCmdType = GlCmd.CMD_TYPE_VIEW;
		cmdObj.mThis = this;
		if (mGlRoot == null) {
			if (null == mCommand)
				mCommand = new ArrayList<GlCmd>();
			mCommand.add(cmdObj);
		}
		else {
			mGlRoot.setCommand(cmdObj);
		}
	}
	
	public void setCommand(int cmd, int p1, int p2, int p3, Object obj) {
		GlCmd cmdObj = new GlCmd(cmd, p1, p2, p3, obj);
		cmdObj.mCmdType = GlCmd.CMD_TYPE_VIEW;
		cmdObj.mThis = this;
		if (mGlRoot == null) {
			if (null == mCommand)
				mCommand = new ArrayList<GlCmd>();
			mCommand.add(cmdObj);
		}
		else {
			mGlRoot.setCommand(cmdObj);
		}
	}
	
	/**
	 * The GlCmd gets an absolute due time, the current uptime plus delay, rather than the delay
	 * itself.
	 */
	public void setCommandDelayed(int cmd, int p1, int p2, int p3, long delay) {
		long t = SystemClock.uptimeMillis();
		t += delay;
		GlCmd cmdObj = new GlCmd(cmd, p1, p2, p3, t);
		cmdObj.mCmdType = GlCmd.CMD_TYPE_VIEW;
		cmdObj.mThis = this;
		if (mGlRoot == null) {
			if (null == mCommand)
				mCommand = new ArrayList<GlCmd>();
			mCommand.add(cmdObj);
		}
		else {
			mGlRoot.setCommand(cmdObj);
		}
	}

	public void setCommandDelayed(int cmd, int p1, int p2, int p3, Object obj, long delay) {
		long t = SystemClock.uptimeMillis();
		t += delay;
		GlCmd cmdObj = new GlCmd(cmd, p1, p2, p3, obj, t);
		cmdObj.mCmdType = GlCmd.CMD_TYPE_VIEW;
		cmdObj.mThis = this;
		if (mGlRoot == null) {
			if (null == mCommand)
				mCommand = new ArrayList<GlCmd>();
			mCommand.add(cmdObj);
		}
		else {
			mGlRoot.setCommand(cmdObj);
		}
	}

	/**
	 * Only acts when attached: a template carrying the command id and this view goes to the root.
	 * Commands still queued in mCommand are not touched.
	 */
	public void removeCommand(int cmd) {
		if (null != mGlRoot) {
			GlCmd cmdObj = new GlCmd(cmd, 0, 0, 0);
			cmdObj.mThis = this;
			mGlRoot.removeCommand(cmdObj);
		}
	}

	/**
	 * A pending size request wins over the laid-out rect, so the new size shows before layout
	 * runs.
	 */
	public int getWidth() {
		return mReq.mSize ? mReq.mW : mRect.mWidth;
	}

	public int getHeight() {
		return mReq.mSize ? mReq.mH : mRect.mHeight;
	}

	/**
	 * Forwards only to children that are themselves visible; a hidden child's subtree is skipped.
	 */
	protected void onVisibilityChanged(int visibility) {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			GlView child = getChild(i);
			if (child.getVisibility() == VISIBLE) {
				child.onVisibilityChanged(visibility);
			}
		}
	}

	protected boolean onTouch(MotionEvent ev) {
		return false;
	}
	
	/**
	 * Moves the event into the child's local coordinates. With range false the hit test is
	 * skipped, which lets a captured target get moves outside its bounds.
	 */
	protected boolean dispatchTouchEvent(MotionEvent ev, int x, int y, GlView child, boolean range) {
		GlRect childRect = child.mRect;
		final Rect r = new Rect(childRect.mLeft,
				childRect.mTop,
				childRect.mLeft + childRect.mWidth - 1,
				childRect.mTop + childRect.mHeight - 1);
		int rx = r.left, ry = r.top;
		if (!range || r.contains(x, y)) {
			ev.offsetLocation(-rx, -ry);
			// The offset is undone on both outcomes, so the caller's event keeps its original
			// coordinates.
			if (child.dispatchTouchEvent(ev)) {
				ev.offsetLocation(rx, ry);
				return true;
			}
			ev.offsetLocation(rx, ry);
		}
		return false;
	}

	protected boolean dispatchTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		final int action = ev.getAction();
		if (mMotionTarget != null) {
			// Events other than DOWN go to the target even when it rejects them, and the event is
			// reported as consumed. UP or CANCEL end the capture.
			if (action != MotionEvent.ACTION_DOWN) {
				dispatchTouchEvent(ev, x, y,  mMotionTarget, false);
				if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
					mMotionTarget = null;
				return true;
			}

			// A new DOWN while a target is held first sends that target a cancelling copy, so it
			// can end its old gesture.
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			dispatchTouchEvent(cancelEvent, x, y, mMotionTarget, false);
			mMotionTarget = null;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			// Last child first, because later children are drawn on top and should get the first
			// chance at the touch.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				GlView child = getChild(i);
				if (child.getVisibility() != GlView.VISIBLE) {
					continue;
				}

				if (dispatchTouchEvent(ev, x, y, child, true)) {
					mMotionTarget = child;
					return true;
				}
			}
		}

		// This view's own handler is reached when no child took the DOWN, and also for any event
		// other than DOWN when no target is held.
		return onTouch(ev);
	}

	protected void onCommand(int cmd, Object data, int p1, int p2, int p3) {
	}

	protected void onLayout(int w, int h) {
	}
	
	public void onSurfaceChanged(int w, int h) {
	
	}

	/**
	 * Applies the pending requests. onLayout runs only when the size really changed, and the
	 * children are then laid out recursively.
	 */
	public void layout(int pw, int ph) {
		boolean bLayout = false;
		GlRect r = mRect;
		synchronized (mReq) {
			if (mReq.mSize) {
				int w = mReq.mW, h = mReq.mH;
				if (r.mWidth != w || r.mHeight != h) {
					r.SetSize(w, h);
					bLayout = true;
				}
				// The request is cleared even when the size matched, so it is applied only once.
				mReq.mSize = false;
			}
			if (mReq.mPos) {
				// A position given by setPos replaces the left and top margins on its axis.
				int x = (mHFlag & POS_SPECIFIED) != 0 ? mReq.mX : mMargineLeft;
				int y = (mVFlag & POS_SPECIFIED) != 0 ? mReq.mY : mMargineTop;
				// Space left inside the margins of the parent size pw and ph.
				int aw = pw - mMargineLeft - mMargineRight;
				int ah = ph - mMargineTop - mMargineBottom;
				
				// Example: pw 100, margins 10 and 10, width 30. CENTER gives x = 10 + (80 - 30) /
				// 2 = 35, and RIGHT gives x = 10 + 80 - 30 = 60; either one overrides a setPos x.
				if (mHAlign != ALIGN_NONE) {
					if (mHAlign == ALIGN_RIGHT) {
						x = mMargineLeft + aw - r.mWidth;
					} else if (mHAlign == ALIGN_CENTER) {
						x = mMargineLeft + (aw - r.mWidth) / 2;
					}
				}
				
				if (mVAlign != ALIGN_NONE) {
					if (mVAlign == ALIGN_BOTTOM) {
						y = mMargineTop + ah - r.mHeight;
					} else if (mVAlign == ALIGN_MIDDLE) {
						y = mMargineTop + (ah - r.mHeight) / 2;
					}
				}
				r.SetPos(x, y);
				mReq.mPos = false;
			}
		}

		if (bLayout) {
			onLayout(r.mWidth, r.mHeight);
		}

		// Children get the same pw and ph passed in here, not this view's own size.
		for (int i = 0, n = getChildCount(); i < n; i++) {
			GlView child = getChild(i);
			child.layout(pw, ph);
		}
	}

	/**
	 * Only sets a flag on the shared GlObject and does nothing until the view has one.
	 */
	public void invalidate() {
		if (null != mGlObject) {
			mGlObject.mNeedRender = true;
		}
	}
	
	public void requestLayout() {
		if (null != mGlObject) {
			mGlObject.mNeedLayout = true;
		}
	}
}
