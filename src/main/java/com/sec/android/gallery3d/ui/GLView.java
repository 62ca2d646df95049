/*
 * Keeps a tree of views drawn with OpenGL: each view has bounds in its parent's coordinates, an
 * optional child list and an optional running CanvasAnimation. measure and layout follow Android's
 * two-pass scheme, using cached specs and a layout-requested flag, and requestLayout climbs to the
 * top view, which asks the root to redo the pass. render paints the background and then each
 * child, translating the shared canvas into the child's bounds and undoing the translation
 * afterwards. A touch is offered to children from the top down, and the child that takes
 * ACTION_DOWN receives the rest of that gesture; attach and detach walk the whole subtree to set
 * or clear the root.
 */
package com.sec.android.gallery3d.ui;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.sec.android.gallery3d.anim.CanvasAnimation;

import java.util.ArrayList;

/**
 * A view drawn with a GLCanvas inside a GLRoot: a rectangle in its parent's coordinates with child
 * views (components). It is measured and laid out like an Android view, renders its children in
 * order (the last on top), and hands a touch to the topmost visible child under it, which keeps the
 * rest of the gesture; a touch no child takes goes to onTouch.
 */
public class GLView {
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    /**
     * Bits of mViewFlags: visibility, whether onMeasure reported a size, and whether a layout was
     * requested since the last layout call.
     */
    private static final int FLAG_INVISIBLE = 1;
    private static final int FLAG_SET_MEASURED_SIZE = 2;
    private static final int FLAG_LAYOUT_REQUESTED = 4;

    /**
     * Position in the parent's coordinates; children are drawn and hit-tested relative to its
     * top-left corner.
     */
    protected final Rect mBounds = new Rect();
    protected final Rect mPaddings = new Rect();

    private GLRoot mRoot;
    protected GLView mParent;
    private ArrayList<GLView> mComponents;
    /**
     * The child that took the current gesture's ACTION_DOWN. It gets every later event until UP or
     * CANCEL, or until a new DOWN cancels it.
     */
    private GLView mMotionTarget;

    private CanvasAnimation mAnimation;

    private int mViewFlags = 0;

    protected int mMeasuredWidth = 0;
    protected int mMeasuredHeight = 0;

    /**
     * Specs of the last measure; -1 forces the next measure to run.
     */
    private int mLastWidthSpec = -1;
    private int mLastHeightSpec = -1;

    /**
     * Subtracted from each child's position in renderChild.
     */
    protected int mScrollY = 0;
    protected int mScrollX = 0;

    public void startAnimation(CanvasAnimation animation) {
        GLRoot root = getGLRoot();
        // Needs a root, because the root tracks launched animations; passing null clears any
        // animation and still requests a frame.
        if (root == null) throw new IllegalStateException("the view is not attached to a root");
        mAnimation = animation;
        if (mAnimation != null) {
            mAnimation.start();
            root.registerLaunchedAnimation(mAnimation);
        }
        invalidate();
    }

    public void setVisibility(int visibility) {
        // A real change calls onVisibilityChanged, which by default passes the new value only to
        // children that are themselves visible.
        if (visibility == getVisibility()) return;
        if (visibility == VISIBLE) {
            mViewFlags &= ~FLAG_INVISIBLE;
        } else {
            mViewFlags |= FLAG_INVISIBLE;
        }
        onVisibilityChanged(visibility);
        invalidate();
    }

    public int getVisibility() {
        return (mViewFlags & FLAG_INVISIBLE) == 0 ? VISIBLE : INVISIBLE;
    }

    protected void onVisibilityChanged(int visibility) {
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            GLView child = getComponent(i);
            if (child.getVisibility() == VISIBLE) {
                child.onVisibilityChanged(visibility);
            }
        }
    }

    /** Called by the root (or the parent) when the view enters a view tree shown by root. */
    public void attachToRoot(GLRoot root) {
        // Only a view with no parent and no root may be attached this way; children get the root
        // from addComponent or from their parent's attach.
        if (mParent != null || mRoot != null) {
            throw new IllegalStateException("the view is already attached");
        }
        onAttachToRoot(root);
    }

    public void detachFromRoot() {
        if (mParent != null) {
            throw new IllegalStateException("detach the view from its parent instead");
        }
        onDetachFromRoot();
    }

    protected void onAttachToRoot(GLRoot root) {
        // The root is set on this view first and then on each child in list order.
        mRoot = root;
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).onAttachToRoot(root);
        }
    }

    protected void onDetachFromRoot() {
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).onDetachFromRoot();
        }
        // Children are detached first, so roots are cleared from the bottom up.
        mRoot = null;
    }

    public int getComponentCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    public GLView getComponent(int index) {
        if (mComponents == null) {
            // With no child list every index is out of range, so this throws the same exception
            // type that ArrayList would.
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return mComponents.get(index);
    }

    public void addComponent(GLView component) {
        // A view can have at most one parent at a time.
        if (component.mParent != null) throw new IllegalStateException("the view already has a parent");
        if (mComponents == null) {
            mComponents = new ArrayList<GLView>();
        }
        mComponents.add(component);
        component.mParent = this;
        // Joining a tree that is already attached attaches the whole new subtree at once.
        if (mRoot != null) {
            component.onAttachToRoot(mRoot);
        }
    }

    public Rect bounds() {
        return mBounds;
    }

    public int getWidth() {
        return mBounds.right - mBounds.left;
    }

    public int getHeight() {
        return mBounds.bottom - mBounds.top;
    }

    public GLRoot getGLRoot() {
        return mRoot;
    }

    /** Asks the root for a new frame. */
    public void invalidate() {
        GLRoot root = getGLRoot();
        if (root != null) root.requestRender();
    }

    /** Marks this view and its ancestors for layout; the root lays the tree out on its next frame. */
    public void requestLayout() {
        // Setting the flag and clearing the cached specs makes the next measure of this view run
        // even with identical specs.
        mViewFlags |= FLAG_LAYOUT_REQUESTED;
        mLastHeightSpec = -1;
        mLastWidthSpec = -1;
        if (mParent != null) {
            mParent.requestLayout();
        } else {
            GLRoot root = getGLRoot();
            // Only the top view reaches the root, so each climb ends in one request.
            if (root != null) root.requestLayoutContentPane();
        }
    }

    public void render(GLCanvas canvas) {
        renderBackground(canvas);
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            renderChild(canvas, getComponent(i));
        }
    }

    protected void renderBackground(GLCanvas canvas) {
    }

    /** Renders a visible child translated to its bounds, with its running animation applied. */
    protected void renderChild(GLCanvas canvas, GLView component) {
        // An invisible child is still drawn while it has an animation, so that e.g. a fade-out can
        // finish; once the animation ends it is skipped.
        if (component.getVisibility() != VISIBLE && component.mAnimation == null) return;

        int xoffset = component.mBounds.left - mScrollX;
        int yoffset = component.mBounds.top - mScrollY;

        // The canvas matrix is shared by the whole tree; this translation is undone at the end so
        // the next sibling starts from the parent's coordinates.
        canvas.translate(xoffset, yoffset, 0);

        CanvasAnimation anim = component.mAnimation;
        if (anim != null) {
            // Saved with the animation's own flags, so restore undoes exactly what apply changes.
            canvas.save(anim.getCanvasSaveFlags());
            // true means the animation continues, so another frame is requested; on its last frame
            // the field is cleared, but apply still runs once with the final values.
            if (anim.calculate(canvas.currentAnimationTimeMillis())) {
                invalidate();
            } else {
                component.mAnimation = null;
            }
            anim.apply(canvas);
        }
        component.render(canvas);
        if (anim != null) canvas.restore();
        canvas.translate(-xoffset, -yoffset, 0);
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    protected boolean onHover(MotionEvent event) {
        return false;
    }

    /** Hands the event to the child in the child's coordinates. */
    protected boolean dispatchTouchEvent(MotionEvent event, int x, int y, GLView component,
            boolean checkBounds) {
        // The event is shifted into the child's coordinates and shifted back on both outcomes, so
        // the caller sees its original location.
        Rect rect = component.mBounds;
        int left = rect.left;
        int top = rect.top;
        // checkBounds false lets the gesture's target receive moves and the UP even when they fall
        // outside its bounds.
        if (!checkBounds || rect.contains(x, y)) {
            event.offsetLocation(-left, -top);
            if (component.dispatchTouchEvent(event)) {
                event.offsetLocation(left, top);
                return true;
            }
            event.offsetLocation(left, top);
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (mMotionTarget != null) {
            // A new DOWN during a captured gesture first sends the old target a CANCEL copy, then
            // is routed afresh below.
            if (action == MotionEvent.ACTION_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, x, y, mMotionTarget, false);
                cancel.recycle();
                mMotionTarget = null;
            } else {
                // Captured events go to the target even if it returns false, and this view still
                // reports them handled; UP or CANCEL ends the capture.
                dispatchTouchEvent(event, x, y, mMotionTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mMotionTarget = null;
                }
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // The last child is drawn on top, so it is asked first.
            for (int i = getComponentCount() - 1; i >= 0; --i) {
                GLView component = getComponent(i);
                // Invisible children are not hit-tested. Example: of two overlapping visible
                // children, the later one in the list gets the DOWN, and the earlier one gets it
                // only if the later one declines.
                if (component.getVisibility() != VISIBLE) continue;
                if (dispatchTouchEvent(event, x, y, component, true)) {
                    mMotionTarget = component;
                    return true;
                }
            }
        }
        // Reached for a DOWN that no child took, or for any other event when no gesture is
        // captured.
        return onTouch(event);
    }

    public boolean dispatchHoverEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Hover has no capture: each event is hit-tested again from the top child down, and
        // onHover runs only if none handles it.
        for (int i = getComponentCount() - 1; i >= 0; --i) {
            GLView component = getComponent(i);
            if (component.getVisibility() != VISIBLE) continue;
            Rect rect = component.mBounds;
            if (rect.contains(x, y)) {
                event.offsetLocation(-rect.left, -rect.top);
                boolean handled = component.dispatchHoverEvent(event);
                event.offsetLocation(rect.left, rect.top);
                if (handled) return true;
            }
        }
        return onHover(event);
    }

    public boolean dispatchDragEvent(DragEvent event) {
        // Drag events go to visible children unchanged, with no offset or bounds check, and this
        // view has no handler of its own, so unhandled drags return false.
        for (int i = getComponentCount() - 1; i >= 0; --i) {
            GLView component = getComponent(i);
            if (component.getVisibility() == VISIBLE && component.dispatchDragEvent(event)) return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    /** A generic motion (air gesture) in progress was cancelled. */
    public void onGenericMotionCancel() {
    }

    /** A stylus button event while the view is shown; children get it in order. */
    public void onStylusButtonEvent(MotionEvent event, int buttonId) {
        // Every child gets the event, visible or not, with no change of coordinates.
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).onStylusButtonEvent(event, buttonId);
        }
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        mPaddings.set(left, top, right, bottom);
    }

    public void layout(int left, int top, int right, int bottom) {
        // Clears the request flag but does not place children itself; onLayout does that.
        boolean sizeChanged = setBounds(left, top, right, bottom);
        mViewFlags &= ~FLAG_LAYOUT_REQUESTED;
        onLayout(sizeChanged, left, top, right, bottom);
    }

    private boolean setBounds(int left, int top, int right, int bottom) {
        // Only the size counts: moving from (0, 0, 100, 50) to (10, 10, 110, 60) reports false.
        boolean sizeChanged = (right - left) != (mBounds.right - mBounds.left)
                || (bottom - top) != (mBounds.bottom - mBounds.top);
        mBounds.set(left, top, right, bottom);
        return sizeChanged;
    }

    /** Measures the view with View.MeasureSpec values; the result is read with getMeasured*. */
    public void measure(int widthSpec, int heightSpec) {
        // Example: measuring twice with the same EXACTLY 100 spec and no requestLayout in between
        // runs onMeasure only once.
        if (widthSpec == mLastWidthSpec && heightSpec == mLastHeightSpec
                && (mViewFlags & FLAG_LAYOUT_REQUESTED) == 0) {
            return;
        }
        mLastWidthSpec = widthSpec;
        mLastHeightSpec = heightSpec;

        // Cleared so the check below catches an onMeasure that did not call setMeasuredSize.
        mViewFlags &= ~FLAG_SET_MEASURED_SIZE;
        onMeasure(widthSpec, heightSpec);
        if ((mViewFlags & FLAG_SET_MEASURED_SIZE) == 0) {
            throw new IllegalStateException(getClass().getName()
                    + " should call setMeasuredSize() in onMeasure()");
        }
    }

    /** By default an exact spec gives that size and any other spec gives 0. */
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST and UNSPECIFIED both give 0, so a view that sizes itself to its content must
        // override this.
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthSpec) : 0;
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : 0;
        setMeasuredSize(width, height);
    }

    protected void setMeasuredSize(int width, int height) {
        // Sets the flag that measure checks after onMeasure returns.
        mViewFlags |= FLAG_SET_MEASURED_SIZE;
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    /** Lays the children out; by default nothing, subclasses place their components here. */
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
    }
}
