/*
 * Represents one textured quad in an OpenGL ES 1.1 scene, together with its size, stacked position
 * offsets, scale, rotation, alpha and dim factors, texture sub-rectangle and scissor clip. Each
 * setter changes state only when the value differs, marks the cached model-view matrix or position
 * as dirty, and asks the root view to re-sort or re-render. draw() rebuilds the matrix only when
 * it is dirty and then draws the canvas texture as a four-vertex triangle fan. checkPosIn projects
 * two vertices of the quad to screen pixels, and those bounds decide which touch, hover and drag
 * events reach the movement detector and listeners, with coordinates shifted into object-local
 * space. onRender and asyncRender lay out the attached GlView and render it into a canvas, and
 * onRender also uploads the canvas as the texture.
 */
package com.sec.samsung.collage.glview;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class GlObject {
    private static final String TAG = "GlObject";

    GL11 mGL;
    private GlCanvasEx.Info mCanvasInfo;

    /**
     * Capacity of the offset slots mCx/mCy/mCz/mPosUsed; setPosIndex returns -1 once all five are
     * taken.
     */
    private final int MAX_POS_COUNT = 5;
    /**
     * Size of mAlphaEx and mDimEx. Entry 0 is the base value, and entries 1 to 4 are the handles
     * that getAlphaHnd/getDimHnd hand out.
     */
    private final int MAX_ALPHA_COUNT = 5;

    public GlRootView mGlRoot = null;
    public GlView mGlView = null;
    public GlCanvas mGlCanvas = null;

    boolean mAsyncRender = false;
    boolean mDoneBind = false;
    boolean mNeedLayout = false;
    boolean mNeedRender = false;
    boolean mVisible = true;
    /**
     * Bit mask of eight visibility levels. The level and alpha paths count the object as visible
     * only when this equals 0xFF and its alpha is non-zero, so the starting value 255 means every
     * level allows it.
     */
    int mVisibleEx = 255;

    /**
     * Lifecycle used by remove(): CREATED, then DESTROYING while onDestroy runs, then DESTROYED.
     */
    public int mState = STATE_CREATED;
    public static int STATE_CREATED = 1;
    public static int STATE_DESTROYING = 2;
    public static int STATE_DESTROYED = 3;

    public boolean mVerticalImg = false;
    public boolean mSquareImg = false; /* 1:1 ratio image */

    public boolean mBelowImageTimeline = false;

    public int mZOrder = 0;

    private boolean mUseClipping = false;
    private boolean mHoverEnter = false;

    /**
     * One past the highest offset slot still counted. Every loop over slots stops here, so unused
     * slots below it are skipped through mPosUsed.
     */
    protected int mPosMaxUsed = 0;

    public float mScaleX = 1.0f;
    public float mScaleY = 1.0f;
    public float mAlpha = 1.0f;
    /**
     * Per-handle alpha and dim factors. A value of -1 marks a freed handle, which the product in
     * setAlpha/setDim skips through its >= 0 test.
     */
    public float[] mAlphaEx = new float[MAX_ALPHA_COUNT];
    public float[] mDimEx = new float[MAX_ALPHA_COUNT];
    public int mAlphaCnt = 0;
    public int mDimCnt = 0;
    public float mYaw = 0;
    public float mPitch = 0;
    public float mRoll = 0;

    /**
     * Model-view matrix read back by draw() after translate, rotate and scale. It is reused while
     * mExtChanged is false, and checkPosIn uses it to project the quad to the screen.
     */
    private float[] mMatrixVal = new float[16];
    private float[] mTempMatrix = new float[16];
    /**
     * Projection times model-view, filled by checkPosIn.
     */
    private float[] mProjViewMatrix = new float[16];
    /**
     * Identity matrix whose column 12..14 carries one vertex, so that a matrix product puts the
     * transformed vertex (x, y, z, w) into elements 12..15.
     */
    private float[] mPosMatrix = new float[16];

    /**
     * Only elements 0, 5, 10, 12, 13 and 15 are ever written. The rest stay zero from array
     * initialisation, which gives a pure scale-plus-offset texture matrix.
     */
    private float[] mTextureMatrix = new float[16];

    public RectF mTextCoords = new RectF();
    private RectF mTextSourceRect = new RectF();
    public Rect mClipRect = new Rect();

    /**
     * Product of the dim factors. It is passed as R, G and B to glColor4f, so 1.0 leaves the
     * colour unchanged and smaller values lower it.
     */
    private float mDimFactor = 1.0f;
    private float[] mTempMatrix2;

    protected GlMovementDetector mMoveDetect = null;

    public interface GlMoveListener {
        boolean onPress(GlObject obj, int cx, int cy);
        boolean onMove(GlObject obj, int tx, int ty);
        boolean onRelease(GlObject obj, int tx, int ty, int gvtx, int gvty);
    }

    public interface GlClickListener {
        boolean onClick(GlObject obj);
    }

    public interface GlDragListener {
        boolean onDrop(GlObject obj, Uri uri);
    }

    public interface GlHoverListener {
        boolean onHoverEnter(GlObject obj, int x, int y);
        boolean onHoverMove(GlObject obj, int x, int y);
        boolean onHoverExit(GlObject obj);
    }

    public interface GlLongClickListener {
        boolean onLongClick(GlObject obj);
    }

    public GlClickListener mClickListener = null;
    public GlDragListener mDragListener = null;
    public GlLongClickListener mLongClickListener = null;
    public GlMoveListener mMoveListener = null;
    public GlHoverListener mHoverListener = null;
    public GlGenericMotion.GlGenericMotionListener mGenericMotionListener = null;
    final int SCREEN_HORIZONTAL = 0;
    final int SCREEN_VERTICAL = 1;

    private static final int HOVERING_SPENICON_DEFAULT         = 1;
    private static final int HOVERING_SPENICON_MORE            = 10;

    /**
     * Hover dwell start in milliseconds, truncated to int. The subtraction in onHover still gives
     * the right small differences because both values wrap the same way.
     */
    private int mRecongnizedStartTime = 0;
    /**
     * Dwell in milliseconds that a hover must last before the listener sees onHoverEnter.
     */
    private static final int NSEC = 200;
    /**
     * Whether the hover listener has already been sent onHoverEnter for the current hover.
     */
    private boolean mIsHoring = false;

    public GlObject mThis;
    public float mWidth;
    public float mHeight;

    private GlLayer mLayer;     // Every object has to be belong to one of some layer.

    /**
     * Position offset slots. The object's position is the sum of the used slots, and mx/my/mz hold
     * that sum as computed by setPositionsInter for draw().
     */
    public float[] mCx, mCy, mCz;
    public float mx, my, mz;
    protected boolean[] mPosUsed;
    public boolean mPosChanged;

    /**
     * mExtChanged tells draw() to rebuild mMatrixVal. mProjMatrixUpdate tells checkPosIn to
     * reproject the screen bounds.
     */
    private boolean mExtChanged;
    private boolean mProjMatrixUpdate;

    /**
     * mUseTexCoord turns the texture sub-rectangle on. mReqTexCoord asks for mTextureMatrix to be
     * rebuilt from mTextCoords at the next draw.
     */
    private boolean mUseTexCoord;
    private boolean mReqTexCoord;

    /**
     * Number of level bits; setVisibility(boolean, int) ignores levels of 8 or more.
     */
    private final static int VISIBLE_LEVEL = 8;
    private final static int VISIBLE_MASK = 0xFF;

    /**
     * Animations queued while no root view is attached; once a root exists, animations go to it
     * instead.
     */
    public ArrayList<GlAnimationBase> mAnimation;

    public GlObject(GlLayer layer, float width, float height) {
        final int maxcnt = MAX_POS_COUNT;

        // Slot 0 is the base position. It is marked used and mPosMaxUsed starts at 1, so sums and
        // lookups include it from the start.
        mThis = this;

        mWidth = width;
        mHeight = height;

        mLayer = layer;

        mCx = new float[maxcnt];
        mCy = new float[maxcnt];
        mCz = new float[maxcnt];
        boolean[] posarray = new boolean[maxcnt];

        for (int i = 0; i < maxcnt; i++) {
            posarray[i] = false;
        }

        mx = 0.0f;
        my = 0.0f;
        mz = 0.0f;

        mCx[0] = 0.0f;
        mCy[0] = 0.0f;
        mCz[0] = 0.0f;

        posarray[0] = true;

        mPosUsed = posarray;
        mPosMaxUsed = 1;
        mPosChanged = false;

        // Base alpha and dim start at 1 so that the products in setAlpha/setDim begin as identity.
        mAlphaEx[0] = 1.0f;
        mDimEx[0] = 1.0f;

        mExtChanged = false;
        mProjMatrixUpdate = false;

        mUseTexCoord = false;
        mReqTexCoord = false;

        /* Register this object to a specified layer */
        mLayer.addObject(this);

        // mMDetectorListener is a field initializer, so it is already built when the constructor
        // body runs and can be handed to the detector here.
        mMoveDetect = new GlMovementDetector(mGlRoot, mMDetectorListener);
    }

    /**
     * Without a root the object tears itself down: it drops queued animations, calls onDestroy,
     * and ends in STATE_DESTROYED. The state check makes repeat calls do nothing. With a root,
     * removal is left to mGlRoot.removeObject.
     */
    public void remove() {
        if (mGlRoot == null) {
            if (mState == STATE_CREATED) {
                mState = STATE_DESTROYING;
                if (mAnimation != null) {
                    mAnimation.clear();
                    mAnimation = null;
                }
                onDestroy();
                mState = STATE_DESTROYED;
            }
        } else {
            mGlRoot.removeObject(this);
        }
    }

    /**
     * Turns a pixel rectangle into 0..1 texture coordinates by dividing by the canvas texture
     * size. For example, left 64 on a 256-wide texture becomes 0.25.
     */
    private void convertCoordinate(RectF source) {
        int width = mGlCanvas.getTextureWidth();
        int height = mGlCanvas.getTextureHeight();

        source.left = source.left / width;
        source.right = source.right / width;

        source.top = source.top / height;
        source.bottom = source.bottom / height;
    }

    /**
     * Leaves the matrix mode at GL_TEXTURE, and postDraw must switch it back. Example: mTextCoords
     * (64, 0, 192, 128) on a 256x256 texture becomes (0.25, 0, 0.75, 0.5), giving x scale 0.5, y
     * scale 0.5 and offset (0.25, 0).
     */
    private void setTexCoordsInter() {
        mGL.glMatrixMode(GL11.GL_TEXTURE);

        if (mReqTexCoord) {
            mTextSourceRect.set(mTextCoords);
            convertCoordinate(mTextSourceRect);
            mTextureMatrix[0] = mTextSourceRect.right - mTextSourceRect.left; // Zoom
            mTextureMatrix[5] = mTextSourceRect.bottom - mTextSourceRect.top; // Zoom
            mTextureMatrix[10] = 1.0f;
            mTextureMatrix[12] = mTextSourceRect.left; // Horizontal position
            mTextureMatrix[13] = mTextSourceRect.top; // Vertical position
            mTextureMatrix[15] = 1.0f;
            mReqTexCoord = false;
        }

        mGL.glLoadMatrixf(mTextureMatrix, 0);
    }

    /**
     * glScissor takes x, y, width and height, with y measured from the window's bottom edge, so
     * mClipRect.right and .bottom are passed as the size.
     */
    protected void preDraw() {
        if (mUseTexCoord) {
            setTexCoordsInter();
        }

        if (mUseClipping) {
            mGL.glEnable(GL11.GL_SCISSOR_TEST);
            mGL.glScissor(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);
        }
    }

    protected void drawframe() {
        mGL.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
    }

    /**
     * Undoes preDraw. The texture matrix is reset to identity while still in GL_TEXTURE mode,
     * before switching back, so that objects drawn later without a sub-rectangle sample the full
     * texture.
     */
    protected void postDraw() {

        if (mUseClipping) {
            mGL.glDisable(GL11.GL_SCISSOR_TEST);
        }
        if (mUseTexCoord) {
            mGL.glLoadIdentity();
            mGL.glMatrixMode(GL11.GL_MODELVIEW);
        }
    }

    /**
     * The alpha and dim products are set as the current colour before binding. The steps run in
     * the order preDraw, drawframe, postDraw, so the GL state changes for clipping and texture
     * coordinates apply only to this quad.
     */
    private void drawTex() {
        if (mGlCanvas == null) {
            Log.w(TAG, "mGlCanvas is null");
            return;
        }

        if (mGL == null) {
            Log.w(TAG, "mGL is null");
            return;
        }

        mGL.glColor4f(mDimFactor, mDimFactor, mDimFactor, mAlpha);
        mGL.glBindTexture(GL11.GL_TEXTURE_2D, mGlCanvas.mTextureId);
        preDraw();
        drawframe();
        postDraw();
    }

    /**
     * Keeps gl for drawTex and preDraw. On a rebuild, the translation comes first and the
     * rotations follow in yaw (Y axis), pitch (X), roll (Z) order. The scale turns the unit quad
     * into mWidth*mScaleX by mHeight*mScaleY, and the result is read back from GL_MODELVIEW for
     * reuse.
     */
    public void draw(GL11 gl) {
        mGL = gl;
        if (mExtChanged) {
            gl.glLoadIdentity();

            gl.glTranslatef(mx, my, mz);

            if (mYaw != 0) {
                gl.glRotatef(mYaw, 0.0f, 1.0f, 0.0f);
            }

            if (mPitch != 0) {
                gl.glRotatef(mPitch, 1.0f, 0.0f, 0.0f);
            }

            if (mRoll != 0) {
                gl.glRotatef(mRoll, 0.0f, 0.0f, 1.0f);
            }

            gl.glScalef(mWidth * mScaleX, mHeight * mScaleY, 1.0f);
            gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mMatrixVal, 0);
            mExtChanged = false;
        } else {
            gl.glLoadMatrixf(mMatrixVal, 0);
        }

        drawTex();
    }

    /**
     * Sums every used slot into mx/my/mz. Example: slot 0 at (100, 50, 0) and slot 1 at (10, 0,
     * -20) give (110, 50, -20). It then marks both the matrix and the screen bounds as dirty.
     */
    public void setPositionsInter(GL11 gl) {
        mx = 0.0f;
        my = 0.0f;
        mz = 0.0f;

        for (int i = 0; i < mPosMaxUsed; i++) {
            if (mPosUsed[i] == true) {
                mx += mCx[i];
                my += mCy[i];
                mz += mCz[i];
            }
        }
        mExtChanged = true;
        mProjMatrixUpdate = true;
    }

    /**
     * true sets all eight level bits, false clears them all. An alpha of zero keeps the object
     * hidden either way. Only an actual change of mVisible makes the root re-sort and render.
     */
    public void setVisibility(boolean visibility) {
        boolean oldVisible = mVisible;

        if (visibility) {
            mVisibleEx |= VISIBLE_MASK;
        } else {
            mVisibleEx &= 0;
        }

        if (mAlpha == 0.0f) {
            mVisible = false;
        } else {
            mVisible = visibility;
        }

        if ((oldVisible != mVisible) && (mGlRoot != null)) {
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged = true;
            if (mGlRoot.mRenderRequested == false) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * Each level owns one bit. Example: level 3 is bit 0x08, so hiding it leaves 0xF7, which is
     * not 0xFF, and the object becomes invisible until that bit is set again.
     */
    public void setVisibility(boolean visibility, int level) {
        boolean oldVisible = mVisible;
        int checkBit;

        if (level < VISIBLE_LEVEL) {
            checkBit = (1 << level);
            if (visibility) {
                mVisibleEx |= checkBit;
            } else {
                mVisibleEx &= (~checkBit);
            }

            if (mAlpha == 0.0f) {
                mVisible = false;
            } else {
                if (mVisibleEx == VISIBLE_MASK) {
                    mVisible = true;
                } else {
                    mVisible = false;
                }
            }

            if ((oldVisible != mVisible) && (mGlRoot != null)) {
                mGlRoot.mObjectPosChanged = true;
                mGlRoot.mObjectZPosChanged = true;
                if (mGlRoot.mRenderRequested == false) {
                    mGlRoot.requestRender();
                }
            }
        }
    }

    public boolean getVisibility() {
        return mVisible;
    }

    /**
     * Computed live from the slots, so it can differ from mx until setPositionsInter runs.
     */
    public float getX() {
        float sx = 0.0f;

        for (int i = 0; i < mPosMaxUsed; i++) {
            if (mPosUsed[i] == true) {
                sx += mCx[i];
            }
        }

        return sx;
    }

    public float getY() {
        float sy = 0.0f;

        for (int i = 0; i < mPosMaxUsed; i++) {
            if (mPosUsed[i] == true) {
                sy += mCy[i];
            }
        }

        return sy;
    }

    public float getZ() {
        float sz = 0.0f;

        for (int i = 0; i < mPosMaxUsed; i++) {
            if (mPosUsed[i] == true) {
                sz += mCz[i];
            }
        }

        return sz;
    }

    /**
     * Returns 0 for a slot that is unused or at or beyond mPosMaxUsed.
     */
    public float getDX(int index) {
        if ((index < mPosMaxUsed) && (mPosUsed[index] == true)) {
            return mCx[index];
        } else {
            return 0.0f;
        }
    }

    public float getDY(int index) {
        if ((index < mPosMaxUsed) && (mPosUsed[index] == true)) {
            return mCy[index];
        } else {
            return 0.0f;
        }
    }

    public float getDZ(int index) {
        if ((index < mPosMaxUsed) && (mPosUsed[index] == true)) {
            return mCz[index];
        } else {
            return 0.0f;
        }
    }

    /**
     * With true, the result includes mScaleX. For example, width 200 at scale 1.5 gives 300.
     */
    public float getWidth(boolean isWithPostScale) {
        return (isWithPostScale ? (mWidth * mScaleX) : mWidth);
    }

    public float getHeight(boolean isWithPostScale) {
        return (isWithPostScale ? (mHeight * mScaleY) : mHeight);
    }

    /**
     * Marks the matrix dirty because draw() scales by the size. A render is requested only while
     * the object is visible.
     */
    public void setSize(float width, float height) {
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mExtChanged = true;
            mProjMatrixUpdate = true;
            if ((mVisible) && (mGlRoot != null) && (mGlRoot.mRenderRequested == false)) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * Only slots above 0 that have already been allocated can be set here; slot 0 goes through the
     * three-argument overload. This sets mPosChanged, not mExtChanged, so the new sum reaches the
     * matrix only once setPositionsInter runs. A change in z also makes the root re-sort by depth.
     */
    public void setPos(int index, float cx, float cy, float cz) {
        boolean posChangedZ = false;

        if ((index > 0) && (index < mPosMaxUsed) && (mPosUsed[index] == true)) {
            if ((mCx[index] != cx) || (mCy[index] != cy) || (mCz[index] != cz)) {
                mCx[index] = cx;
                mCy[index] = cy;
                if (mCz[index] != cz) {
                    mCz[index] = cz;
                    posChangedZ = true;
                }
                mPosChanged = true;
                if (mGlRoot != null) {
                    mGlRoot.mObjectPosChanged = true;
                    mGlRoot.mObjectZPosChanged |= posChangedZ;
                    if (mGlRoot.mRenderRequested == false) {
                        mGlRoot.requestRender();
                    }
                }
            }
        }
    }

    public void setPos(float cx, float cy, float cz) {
        boolean posChangedZ = false;

        if ((mCx[0] != cx) || (mCy[0] != cy) || (mCz[0] != cz)) {
            mCx[0] = cx;
            mCy[0] = cy;
            if (mCz[0] != cz) {
                mCz[0] = cz;
                posChangedZ = true;
            }
            mPosChanged = true;
            if (mGlRoot != null) {
                mGlRoot.mObjectPosChanged = true;
                mGlRoot.mObjectZPosChanged |= posChangedZ;
                if (mGlRoot.mRenderRequested == false) {
                    mGlRoot.requestRender();
                }
            }
        }
    }

    /**
     * validBit selects the axes: 0x01 for x, 0x02 for y, 0x04 for z. For example, 5 updates x and
     * z and leaves y. Unlike the overload without a mask, mPosChanged is set only when a root is
     * attached.
     */
    public void setPos(int index, float cx, float cy, float cz, int validBit) {
        boolean posChanged = false;
        boolean posChangedZ = false;

        if ((index > 0) && (index < mPosMaxUsed) && (mPosUsed[index] == true)) {
            if ((mCx[index] != cx) && ((validBit & 0x01) == 1)) {
                mCx[index] = cx;
                posChanged = true;
            }
            if ((mCy[index] != cy) && ((validBit & 0x02) == 2)) {
                mCy[index] = cy;
                posChanged = true;
            }
            if ((mCz[index] != cz) && ((validBit & 0x04) == 4)) {
                mCz[index] = cz;
                posChanged = true;
                posChangedZ = true;
            }
            if ((mGlRoot != null) && (posChanged)) {
                mPosChanged = true;
                mGlRoot.mObjectPosChanged = true;
                mGlRoot.mObjectZPosChanged |= posChangedZ;
                if (mGlRoot.mRenderRequested == false) {
                    mGlRoot.requestRender();
                }
            }
        }
    }

    /**
     * Same masked update, applied to the base slot 0.
     */
    public void setPos(float cx, float cy, float cz, int validBit) {
        boolean posChanged = false;
        boolean posChangedZ = false;

        if ((mCx[0] != cx) && ((validBit & 0x01) == 1)) {
            mCx[0] = cx;
            posChanged = true;
        }
        if ((mCy[0] != cy) && ((validBit & 0x02) == 2)) {
            mCy[0] = cy;
            posChanged = true;
        }
        if ((mCz[0] != cz) && ((validBit & 0x04) == 4)) {
            mCz[0] = cz;
            posChanged = true;
            posChangedZ = true;
        }
        if ((mGlRoot != null) && (posChanged)) {
            mPosChanged = true;
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged |= posChangedZ;
            if (mGlRoot.mRenderRequested == false) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * A new z-order makes the root re-sort, the same way a z-position change does.
     */
    public void setZOrder(int zOrder) {
        if (zOrder != mZOrder) {
            mZOrder = zOrder;
            if (mGlRoot != null) {
                mGlRoot.mObjectPosChanged = true;
                mGlRoot.mObjectZPosChanged = true;
                if (mGlRoot.mRenderRequested == false) {
                    mGlRoot.requestRender();
                }
            }
        }
    }

    /**
     * Reuses the first free slot below mPosMaxUsed, or else extends it by one up to MAX_POS_COUNT.
     * Example: with slots 0 to 2 in use and slot 1 released, it returns 1. With 0 to 2 all in use,
     * it returns 3 and mPosMaxUsed becomes 4. The returned slot starts at zero.
     */
    public int setPosIndex() {
        int index = 0;

        for (index = 0; index < mPosMaxUsed; index++) {
            if (mPosUsed[index] == false) {
                break;
            }
        }

        if (index >= mPosMaxUsed) {
            if (mPosMaxUsed < MAX_POS_COUNT) {
                index = mPosMaxUsed;
                mPosMaxUsed++;
            } else {
                return -1;
            }
        }

        mPosUsed[index] = true;
        mCx[index] = 0;
        mCy[index] = 0;
        mCz[index] = 0;

        return index;
    }

    /**
     * Both indices must lie within 0..4. An all-zero source leaves the target unchanged rather
     * than clearing it.
     */
    public void copyPos(int fromIndex, int toIndex) {
        boolean posChangedZ = false;

        if ((mCx[fromIndex] != 0) || (mCy[fromIndex] != 0) || (mCz[fromIndex] != 0)) {
            mCx[toIndex] = mCx[fromIndex];
            mCy[toIndex] = mCy[fromIndex];
            mCz[toIndex] = mCz[fromIndex];
            if (mCz[fromIndex] != 0) {
                posChangedZ = true;
            }
            mPosChanged = true;
            if (mGlRoot != null) {
                mGlRoot.mObjectPosChanged = true;
                mGlRoot.mObjectZPosChanged |= posChangedZ;
                if (mGlRoot.mRenderRequested == false) {
                    mGlRoot.requestRender();
                }
            }
        }
    }

    /**
     * Adds the source offset into the target. Example: a source of (5, 0, 0) added to a target of
     * (10, 2, 0) gives (15, 2, 0). An all-zero source is a no-op.
     */
    public void addPos(int fromIndex, int toIndex) {
        boolean posChangedZ = false;

        if ((mCx[fromIndex] != 0) || (mCy[fromIndex] != 0) || (mCz[fromIndex] != 0)) {
            mCx[toIndex] += mCx[fromIndex];
            mCy[toIndex] += mCy[fromIndex];
            mCz[toIndex] += mCz[fromIndex];
            if (mCz[fromIndex] != 0) {
                posChangedZ = true;
            }
            mPosChanged = true;
            if (mGlRoot != null) {
                mGlRoot.mObjectPosChanged = true;
                mGlRoot.mObjectZPosChanged |= posChangedZ;
                if (mGlRoot.mRenderRequested == false) {
                    mGlRoot.requestRender();
                }
            }
        }
    }

    /**
     * mPosMaxUsed shrinks only when the released slot is the last one. Example: releasing slot 2
     * of 0..3 keeps it at 4, and releasing slot 3 then makes it 3. Without a root the coordinates
     * are kept, but sums ignore the slot and setPosIndex zeroes it on reuse.
     */
    public void releasePosIndex(int index) {
        mPosUsed[index] = false;
        if ((index + 1) == mPosMaxUsed) {
            mPosMaxUsed--;
        }
        mPosChanged = true;

        if (mGlRoot != null) {
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged = true;
            if ((mCx[index] != 0) || (mCy[index] != 0) || (mCz[index] != 0)) {
                mCx[index] = 0;
                mCy[index] = 0;
                mCz[index] = 0;
            }
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged = true;
            if (mGlRoot.mRenderRequested == false) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * Marks the matrix dirty because draw() multiplies the size by the scale.
     */
    public void setScale(float scaleX, float scaleY) {
        if ((mScaleX != scaleX) || (mScaleY != scaleY)) {
            mScaleX = scaleX;
            mScaleY = scaleY;
            mExtChanged = true;
            mProjMatrixUpdate = true;
            if ((mGlRoot != null) && (mGlRoot.mRenderRequested == false)) {
                mGlRoot.requestRender();
            }
        }
    }

    public void setAlpha(float alpha) {
        setAlpha(alpha, 0);
    }

    /**
     * Ignores handles that are not yet allocated and values that are unchanged. mAlpha is the base
     * value times every live handle. Example: base 1, handle 1 at 0.5 and handle 2 at 0.8 give
     * 0.4. Visibility is then recomputed: zero hides the object, and otherwise all eight level
     * bits are needed.
     */
    public void setAlpha(float alpha, int hnd) {
        boolean oldVisible = mVisible;

        if ((hnd > mAlphaCnt) || (alpha == mAlphaEx[hnd])) {
            return;
        }

        mAlphaEx[hnd] = alpha;
        mAlpha = mAlphaEx[0];

        for (int i = 1; i <= mAlphaCnt; i++) {
            if (mAlphaEx[i] >= 0) {
                mAlpha *= mAlphaEx[i];
            }
        }

        if (mAlpha == 0.0f) {
            mVisible = false;
        } else {
            if (mVisibleEx == VISIBLE_MASK) {
                mVisible = true;
            } else {
                mVisible = false;
            }
        }
        if ((oldVisible != mVisible) && (mGlRoot != null)) {
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged = true;
            if (mGlRoot.mRenderRequested == false) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * An unallocated handle reads as 0.
     */
    public float getAlpha(int hnd) {
        if (hnd > mAlphaCnt) {
            return 0;
        }

        return mAlphaEx[hnd];
    }

    /**
     * Reuses a freed handle (-1) if there is one. Otherwise it appends a new handle starting at
     * 1.0, which leaves the product unchanged. The array holds five entries, so at most four
     * handles can be live at once.
     */
    public int getAlphaHnd() {
        for (int i = 1; i <= mAlphaCnt; i++) {
            if (mAlphaEx[i] == -1) {
                return i;
            }
        }

        mAlphaCnt++;
        mAlphaEx[mAlphaCnt] = 1.0f;

        return mAlphaCnt;
    }

    /**
     * Handle 0 cannot be removed. mAlpha is not recomputed here, so the freed factor drops out of
     * the product only at the next setAlpha call.
     */
    public void removeAlphaHnd(int hnd) {
        if ((mAlphaCnt > 0) && (hnd > 0) && hnd <= mAlphaCnt) {
            if (hnd == mAlphaCnt) {
                mAlphaCnt--;
            }
            mAlphaEx[hnd] = -1;
        }
    }

    public void setDim(float dim) {
        setDim(dim, 0);
    }

    /**
     * Works the same way as setAlpha, but for mDimFactor: a product of zero hides the object.
     */
    public void setDim(float dim, int hnd) {
        boolean oldVisible = mVisible;

        if ((hnd > mDimCnt) || (dim == mDimEx[hnd])) {
            return;
        }

        mDimEx[hnd] = dim;
        mDimFactor = mDimEx[0];

        for (int i = 1; i <= mDimCnt; i++) {
            if (mDimEx[i] >= 0) {
                mDimFactor *= mDimEx[i];
            }
        }

        if (mDimFactor == 0.0f) {
            mVisible = false;
        } else {
            if (mVisibleEx == VISIBLE_MASK) {
                mVisible = true;
            } else {
                mVisible = false;
            }
        }
        if ((oldVisible != mVisible) && (mGlRoot != null)) {
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged = true;
            if (mGlRoot.mRenderRequested == false) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * An unallocated handle reads as 1, the neutral dim.
     */
    public float getDim(int hnd) {
        if (hnd > mDimCnt) {
            return 1;
        }

        return mDimEx[hnd];
    }

    /**
     * Reuses a freed handle (-1) if there is one. Otherwise it appends a new handle starting at 1,
     * which leaves the product unchanged.
     */
    public int getDimHnd() {
        for (int i = 1; i <= mDimCnt; i++) {
            if (mDimEx[i] == -1) {
                return i;
            }
        }

        mDimCnt++;
        mDimEx[mDimCnt] = 1;

        return mDimCnt;
    }

    /**
     * Like removeAlphaHnd, this does not recompute mDimFactor.
     */
    public void removeDimHnd(int hnd) {
        if ((mDimCnt > 0) && (hnd > 0) && hnd <= mDimCnt) {
            if (hnd == mDimCnt) {
                mDimCnt--;
            }
            mDimEx[hnd] = -1;
        }
    }

    /**
     * Degrees of rotation about the Y axis, applied in draw().
     */
    public void setYaw(float yaw) {
        if (mYaw != yaw) {
            mYaw = yaw;
            mExtChanged = true;
            mProjMatrixUpdate = true;
            if ((mGlRoot != null) && (mGlRoot.mRenderRequested == false)) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * Degrees of rotation about the X axis.
     */
    public void setPitch(float pitch) {
        if (mPitch != pitch) {
            mPitch = pitch;
            mExtChanged = true;
            mProjMatrixUpdate = true;
            if ((mGlRoot != null) && (mGlRoot.mRenderRequested == false)) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * Degrees of rotation about the Z axis.
     */
    public void setRoll(float roll) {
        if (mRoll != roll) {
            mRoll = roll;
            mExtChanged = true;
            mProjMatrixUpdate = true;
            if ((mGlRoot != null) && (mGlRoot.mRenderRequested == false)) {
                mGlRoot.requestRender();
            }
        }
    }

    /**
     * Coordinates are in texture pixels and are normalised at draw time. An all-zero rectangle
     * turns the sub-rectangle off without storing it, so mTextCoords keeps its old values. A later
     * call with exactly those old values is then seen as no change.
     */
    public void setTexCoords(float left, float top, float right, float bottom) {
        if (left != mTextCoords.left || right != mTextCoords.right
                || top != mTextCoords.top || bottom != mTextCoords.bottom) {
            if ((left == 0) && (top == 0) && (right == 0) && (bottom == 0)) {
                mUseTexCoord = false;
                return;
            }
            mTextCoords.set(left, top, right, bottom);
            mUseTexCoord = true;
            mReqTexCoord = true;
        }
    }

    /**
     * Accepts the corners in either order and counts both edges as inclusive. Example: left 10
     * with right 4 gives x 4 and width 7.
     */
    public void setClipRect(int left, int top, int right, int bottom) {
        int tLeft;
        int tTop;
        int tWidth;
        int tHeight;

        if (left < right) {
            tLeft = left;
            tWidth = right - left + 1;
        } else {
            tLeft = right;
            tWidth = left - right + 1;
        }

        if (top < bottom) {
            tTop = top;
            tHeight = bottom - top + 1;
        } else {
            tTop = bottom;
            tHeight = top - bottom + 1;
        }

        // right/bottom hold width/height, as passed to glScissor
        mClipRect.set(tLeft, tTop, tWidth, tHeight);
    }

    public void setClippingEnabled(boolean enable) {
        mUseClipping = enable;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getDim() {
        return mDimFactor;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getYaw() {
        return mYaw;
    }

    public float getPitch() {
        return mPitch;
    }

    public float getRoll() {
        return mRoll;
    }

    /**
     * The base class never reports a point as included; subclasses decide.
     */
    public boolean isIncluded(float cx, float cy) {
        return false;
    }

    /**
     * A null canvas is ignored. The previous canvas is recycled. Unlike setCanvas, no render or
     * layout is flagged and the content is not invalidated.
     */
    public void setPreLoadedCanvas(GlCanvas canvas) {
        if (canvas != null) {
            if (mGlCanvas != null) {
                mGlCanvas.recycle();
            }
            mGlCanvas = canvas;
        }
    }

    /**
     * Keeps the canvas but marks its content stale, so that the next onRender draws the view into
     * it again.
     */
    public void removePreLoadedCanvas() {
        if (mGlCanvas != null) {
            mGlCanvas.invalidateContent();
            mNeedRender = true;
        }
    }

    /**
     * Recycles the old canvas before replacing it; null is accepted and just clears it. Layout and
     * render are both flagged so that the next onRender rebuilds the texture.
     */
    public void setCanvas(GlCanvas canvas) {
        if (mGlCanvas != null) {
            mGlCanvas.recycle();
        }
        mGlCanvas = canvas;
        mNeedRender = true;
        mNeedLayout = true;
        if ((mVisible) && mGlRoot != null) {
            if (mGlRoot.mRenderRequested == false) {
                mGlRoot.requestRender();
            }
        }

        if (mGlCanvas != null) {
            mGlCanvas.invalidateContent();
        }
    }

    /**
     * Links the view back to this object, then flags layout and render. invalidate() acts only if
     * a canvas is already attached.
     */
    public void setView(GlView view) {
        mGlView = view;
        if (view != null) {
            view.setObject(this);
        }
        mNeedRender = true;
        mNeedLayout = true;
        if ((mVisible) && mGlRoot != null) {
            if (mGlRoot.mRenderRequested == false) {
                mGlRoot.requestRender();
            }
        }
        invalidate();
    }

    public GlCanvas getCanvas() {
        return mGlCanvas;
    }

    public GlView getView() {
        return mGlView;
    }

    /**
     * Sets the animation's back-reference to this object. Without a root the animation is queued
     * in mAnimation; otherwise the root takes it directly.
     */
    public void setAnimation(GlAnimationBase animation) {
        animation.mObject = this;
        if (mGlRoot == null) {
            if (mAnimation == null) {
                mAnimation = new ArrayList<GlAnimationBase>();
            }
            mAnimation.add(animation);
        } else {
            mGlRoot.setAnimation(animation);
        }
    }

    public void removeAllAnimation() {
        if (mGlRoot == null) {
            if (mAnimation != null) {
                mAnimation.clear();
                mAnimation = null;
            }
        } else {
            mGlRoot.removeAllAnimation(this);
        }
    }

    /**
     * The local list is dropped once it becomes empty, so a null mAnimation means no animations
     * are queued.
     */
    public void removeAnimation(GlAnimationBase animation) {
        if (animation != null) {
            animation.mObject = this;
            if (mGlRoot == null) {
                if (mAnimation != null) {
                    mAnimation.remove(animation);
                    if (mAnimation.isEmpty()) {
                        mAnimation = null;
                    }
                }
            } else {
                mGlRoot.removeAnimation(animation);
            }
        }
    }

    /**
     * Without a root there is nothing to remove.
     */
    public void removeAllCommand() {


        if (mGlRoot != null) {
            mGlRoot.removeCommand(this);
        }
    }

    /**
     * Needs mGlRoot to be set. The command is tagged as an object command and owned by this
     * object, so that it comes back to this object's onCommand.
     */
    public void setCommand(int command, int parm1, int parm2, int parm3) {
        GlCmd cmd = new GlCmd(command, parm1, parm2, parm3);
        cmd.mCmdType = GlCmd.CMD_TYPE_OBJ;
        cmd.mThis = this;
        mGlRoot.setCommand(cmd);
    }

    public void setCommand(int command, int parm1, int parm2, int parm3, Object obj) {
        GlCmd cmd = new GlCmd(command, parm1, parm2, parm3, obj);
        cmd.mCmdType = GlCmd.CMD_TYPE_OBJ;
        cmd.mThis = this;
        mGlRoot.setCommand(cmd);
    }

    /**
     * The due time is the current uptime plus the delay. Example: at 5000 ms with a 300 ms delay,
     * the command is due at 5300.
     */
    public void setCommandDelayed(int command, int parm1, int parm2, int parm3, long msecDelay) {
        long expTime = SystemClock.uptimeMillis() + msecDelay;
        GlCmd cmd = new GlCmd(command, parm1, parm2, parm3, expTime);
        cmd.mCmdType = GlCmd.CMD_TYPE_OBJ;
        cmd.mThis = this;
        mGlRoot.setCommand(cmd);
    }

    public void setCommandDelayed(int command, int parm1, int parm2, int parm3, Object obj, long msecDelay) {
        long expTime = SystemClock.uptimeMillis() + msecDelay;
        GlCmd cmd = new GlCmd(command, parm1, parm2, parm3, obj, expTime);
        cmd.mCmdType = GlCmd.CMD_TYPE_OBJ;
        cmd.mThis = this;
        mGlRoot.setCommand(cmd);
    }

    /**
     * The command built here only carries the id and the owner that mGlRoot.removeCommand works
     * from; its parameters are zero.
     */
    public void removeCommand(int command) {
        if (mGlRoot != null) {
            GlCmd cmd = new GlCmd(command, 0, 0, 0);
            cmd.mThis = this;
            mGlRoot.removeCommand(cmd);
        }
    }

    /**
     * Makes the root re-sort. Dropping the detector makes onTouch return false from now on.
     */
    protected void onDestroy() {
        if (mGlRoot != null) {
            mGlRoot.mObjectPosChanged = true;
            mGlRoot.mObjectZPosChanged = true;
        }
        mMoveDetect = null;
    }

    /**
     * Empty hooks for subclasses. The boolean hooks return false, meaning not handled, and
     * mMDetectorListener combines each one with the matching listener.
     */
    protected void onCommand(int cmd, Object obj, int parm1, int parm2, int parm3) {

    }

    protected void onDraw(GL11 gl) {

    }

    protected void onPostDraw(GL11 gl) {

    }

    protected boolean onPressed(int cx, int cy) {
        return false;
    }

    protected boolean onMoved(int tx, int ty) {
        return false;
    }

    protected boolean onReleased(int tx, int ty, int gvtx, int gvty) {
        return false;
    }

    protected boolean onClicked() {
        return false;
    }

    protected boolean onLongClicked() {
        return false;
    }

    public boolean onTouch(MotionEvent ev) {
        if (mMoveDetect == null) {
            return false;
        } else {
            return mMoveDetect.onTouch(ev);
        }
    }

    /**
     * Does nothing without a hover listener. Enter does not call the listener yet: it starts a 200
     * ms dwell, and the first move after the dwell is reported as onHoverEnter. Example: enter at
     * 1000, move at 1150 returns true only, move at 1250 calls onHoverEnter, and move at 1300
     * calls onHoverMove. Every other action resets the dwell and calls onHoverExit.
     */
    public boolean onHover(MotionEvent ev) {
        boolean retVal = false;

        if (mHoverListener != null) {
            int action = ev.getAction();
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            if (action == MotionEvent.ACTION_HOVER_ENTER) {

                // Inside a spiral layer, objects deeper than a limit refuse the hover. The limit
                // depends on orientation and on the sign of the spiral's scaled value. Example:
                // portrait with a positive scaled value and z -500 is below -450, so the enter
                // returns false.
                boolean spiralBelowObj = false;
                float scaledZ = GlSpiralView.mScaledValue;
                float depthZ = mThis.getZ();
                if (mLayer instanceof GlSpiralView) {
                    getOrientation();
                    if (scaledZ > 0) {
                        if (getOrientation() == SCREEN_VERTICAL && depthZ < -450) {
                            spiralBelowObj = true;
                        } else if (getOrientation() == SCREEN_HORIZONTAL && depthZ < -500) {
                            spiralBelowObj = true;
                        }
                    } else {
                        if (getOrientation() == SCREEN_VERTICAL && depthZ < -680) {
                            spiralBelowObj = true;
                        } else if (getOrientation() == SCREEN_HORIZONTAL && depthZ < -810) {
                            spiralBelowObj = true;
                        }
                    }
                }

                mRecongnizedStartTime = (int) System.currentTimeMillis();
                mIsHoring = false;

                if (spiralBelowObj == true) {
                    retVal = false;
                } else {
                    retVal = true;
                }

            } else if (action == MotionEvent.ACTION_HOVER_MOVE) {
                int currentTime = (int) System.currentTimeMillis();
                // During the dwell the object keeps the hover it claimed at enter.
                retVal = true;
                if (currentTime - mRecongnizedStartTime > NSEC) {

                    if (mIsHoring == true) {
                        retVal = mHoverListener.onHoverMove(mThis, x, y);
                    } else {

                        mIsHoring = true;
                        retVal = mHoverListener.onHoverEnter(mThis, x, y);
                    }
                }
            } else {
                mIsHoring = false;
                mRecongnizedStartTime = 0;

                try {
                    retVal = mHoverListener.onHoverExit(mThis);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }
        return retVal;
    }

    protected void onLayout(float width, float height) {

    }

    /**
     * Clears every listener. The subclass hooks still run.
     */
    public void removeAllListeners() {
        mMoveListener = null;
        mClickListener = null;
        mLongClickListener = null;
        mDragListener = null;
        mHoverListener = null;
        mGenericMotionListener = null;
    }

    public void setMoveListener(GlMoveListener listener) {
        mMoveListener = listener;
    }

    public void setClickListener(GlClickListener listener) {
        mClickListener = listener;
    }

    public void setDragListener(GlDragListener listener) {
        mDragListener = listener;
    }

    public void setLongClickListener(GlLongClickListener listener) {
        mLongClickListener = listener;
    }

     /**
      * Tells the root that a hover-capable object exists, even when the listener passed in is
      * null.
      */
     public void setHoverListener(GlHoverListener listener) {
         if (mGlRoot != null) {
             mGlRoot.mObjectHoveringAppeared = true;
         }

         mHoverListener = listener;
     }

     public void setGenericMotionListener(GlGenericMotion.GlGenericMotionListener genericMotionListener) {
         mGenericMotionListener = genericMotionListener;
     }

    /**
     * Adapts the detector callbacks. Each one calls the listener first and then the subclass hook.
     * The non-short-circuit |= means both always run, and the event counts as handled if either
     * returns true. The shared handled field is reset at the start of every callback.
     */
    GlMovementDetector.GlMoveDetectorListener mMDetectorListener = new GlMovementDetector.GlMoveDetectorListener() {
        boolean handled;

        public boolean onPress(int cx, int cy) {
            handled = false;

            if (mMoveListener != null) {
                handled |= mMoveListener.onPress(mThis, cx, cy);
            }

            handled |= onPressed(cx, cy);

            return handled;
        }

        public boolean onMove(int tx, int ty) {
            handled = false;

            if (mMoveListener != null) {
                handled |= mMoveListener.onMove(mThis, tx, ty);
            }

            handled |= onMoved(tx, ty);

            return handled;
        }

        public boolean onRelease(int tx, int ty, int gvtx, int gvty) {
            handled = false;

            if (mMoveListener != null) {
                handled |= mMoveListener.onRelease(mThis, tx, ty, gvtx, gvty);
            }

            handled |= onReleased(tx, ty, gvtx, gvty);

            return handled;
        }

        public boolean onClick() {
            handled = false;

            if (mClickListener != null) {
                handled |= mClickListener.onClick(mThis);
            }

            handled |= onClicked();

            return handled;
        }

        public boolean onLongClick() {
            handled = false;

            if (mLongClickListener != null) {
                handled |= mLongClickListener.onLongClick(mThis);
            }

            handled |= onLongClicked();

            return handled;
        }

        @Override
        public boolean onGenericMotionTouch(int x, int y) {
            boolean handled = false;

            // (-1, -1) is the cancel signal. Any other point is an enter. Both report handled only
            // when a generic-motion listener exists.
            if (x == -1 && y == -1) {
                if (mGenericMotionListener != null) {
                    mGenericMotionListener.onGenericMotionCancel(mThis);
                    handled = true;
                }
            } else {
                if (mGenericMotionListener != null) {
                    mGenericMotionListener.onGenericMotionEnter(mThis, x, y);
                    handled = true;
                }
            }
            return handled;
        }
    };

    public boolean isSelectedAt(MotionEvent ev) {
        int dx = (int) ev.getX();
        int dy = (int) ev.getY();

        return checkPosIn(dx, dy);
    }

    /**
     * Cached screen bounds in pixels: left-top and right-bottom after the swaps below.
     * dispatchTouchEvent and dispatchHoverEvent also use them as the origin for local coordinates.
     */
    private float mXlt, mYlt, mXrb, mYrb;
    private boolean checkPosIn(int dx, int dy) {
        // The bounds come from the matrix of the last draw(). Vertices at offsets 0 and 6 of the
        // shared vertex array are transformed by projection times model-view, divided by w, and
        // mapped to pixels with y flipped. Example: half width 540 with ndc x 0.5 gives 810, and
        // half height 960 with ndc y 0.25 gives 720. A w of zero rejects the point.
        if (mProjMatrixUpdate) {
            TUtils glUtil = mGlRoot.getGLUtilInstance();
            GlConfig glConfig = mGlRoot.getGlConfig();

            mTempMatrix2 = glConfig.getProspectMatrix();

            Matrix.multiplyMM(mProjViewMatrix, 0, mTempMatrix2, 0, mMatrixVal, 0);
            Matrix.setIdentityM(mPosMatrix, 0);
            mPosMatrix[12] = glUtil.vertices[0];
            mPosMatrix[13] = glUtil.vertices[1];
            mPosMatrix[14] = glUtil.vertices[2];

            Matrix.multiplyMM(mTempMatrix, 0, mProjViewMatrix, 0, mPosMatrix, 0);
            if (mTempMatrix[15] != 0.0f) {
                mXlt = glConfig.mHalfWidth + (glConfig.mHalfWidth * mTempMatrix[12] / mTempMatrix[15]);
                mYlt = glConfig.mHalfHeight - (glConfig.mHalfHeight * mTempMatrix[13] / mTempMatrix[15]);
            } else {
                return false;
            }

            mPosMatrix[12] = glUtil.vertices[6];
            mPosMatrix[13] = glUtil.vertices[7];
            mPosMatrix[14] = glUtil.vertices[8];
            Matrix.multiplyMM(mTempMatrix, 0, mProjViewMatrix, 0, mPosMatrix, 0);

            if (mTempMatrix[15] != 0.0f) {
                mXrb = glConfig.mHalfWidth + (glConfig.mHalfWidth * mTempMatrix[12] / mTempMatrix[15]);
                mYrb = glConfig.mHalfHeight - (glConfig.mHalfHeight * mTempMatrix[13] / mTempMatrix[15]);
            } else {
                return false;
            }

            // The swaps keep left <= right and top <= bottom even after rotations or negative
            // scales flip the projected corners.
            if (mXlt > mXrb) {
                float tmp = mXlt;
                mXlt = mXrb;
                mXrb = tmp;
            }

            if (mYlt > mYrb) {
                float tmp = mYlt;
                mYlt = mYrb;
                mYrb = tmp;
            }

        }

        // Both edges count as inside.
        if ((mXlt <= dx) && (dx <= mXrb)) {
            if ((mYlt <= dy) && (dy <= mYrb)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts a drop only inside the bounds and only when the clip label is "cropUri". Only the
     * first item's URI goes to the drag listener. A null clip, description, label or listener ends
     * in the catch and returns false.
     */
    protected boolean dispatchDragEvent(DragEvent evt) {
        int x;
        int y;
        boolean retCode;

        retCode = false;
        x = (int) evt.getX();
        y = (int) evt.getY();
        try {
            if (checkPosIn(x, y)) {
                ClipData clipData = evt.getClipData();
                ClipDescription clipDesc = evt.getClipDescription();
                CharSequence label = clipDesc.getLabel();
                if (label.equals("cropUri")) {
                    int itemCount;
                    itemCount = clipData.getItemCount();

                    if (itemCount > 0) {
                        int i;
                        i = 0;

                        ClipData.Item item = clipData.getItemAt(i);

                        retCode = mDragListener.onDrop(mThis, item.getUri());
                    }
                }
            }
        } catch (NullPointerException e) {
        }

        return retCode;
    }

    protected boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        int act = ev.getAction();
        // Only the start of a gesture has to land inside the bounds. Later events are forwarded
        // wherever they are, so that a drag that leaves the object keeps reaching its detector.
        if ((act == MotionEvent.ACTION_DOWN) || (act == GlRootView.ACTION_GENERIC_ENTER)) {
            if (checkPosIn(x, y)) {
                // The shared event is shifted into local coordinates and then shifted back for the
                // caller. Example: a touch at (300, 400) with a left-top of (250, 350) reaches the
                // detector as (50, 50).
                ev.offsetLocation(-mXlt, -mYlt);
                ret = onTouch(ev);
                ev.offsetLocation(mXlt, mYlt);
                return ret;
            } else {
                return false;
            }
        } else {
            ev.offsetLocation(-mXlt, -mYlt);
            ret = onTouch(ev);
            ev.offsetLocation(mXlt, mYlt);
            return ret;
        }
    }

    /**
     * Leaving the bounds after a hover inside produces exactly one synthetic HOVER_EXIT. It is
     * sent on a copy, so the caller's event is not modified, and the copy is recycled. In that
     * case the method returns false.
     */
    protected boolean dispatchHoverEvent(MotionEvent ev) {
        boolean ret = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if (checkPosIn(x, y)) {
            mHoverEnter = true;
            ev.offsetLocation(-mXlt, -mYlt);
            ret = onHover(ev);
            ev.offsetLocation(mXlt, mYlt);
        } else {
            if (mHoverEnter) {
                MotionEvent ev2 = MotionEvent.obtain(ev);
                ev2.setAction(MotionEvent.ACTION_HOVER_EXIT);
                onHover(ev2);
                mHoverEnter = false;
                ev2.recycle();
            }
        }
        return ret;
    }

    /**
     * Does nothing without a canvas, so a view set before its canvas is rendered only after
     * setCanvas flags it.
     */
    public void invalidate() {
        if (mGlCanvas != null) {
            mGlCanvas.invalidateContent();
            mNeedRender = true;
        }
    }

    /**
     * Redraws and uploads the texture at once rather than waiting for onRender. It needs mGlRoot
     * to be set.
     */
    public void forceRender() {
        if (mGlCanvas != null) {
            mGlCanvas.prepare(true);
            mGlCanvas.setTexture(mGlRoot.getGLContext());
        }
    }

    /**
     * Returns values that match SCREEN_HORIZONTAL (0) and SCREEN_VERTICAL (1). A square layer
     * counts as portrait.
     */
    private int getOrientation() {
        int width = mLayer.getWidth();
        int height = mLayer.getHeight();

        if (width > height) {
            return 0; // landscape
        } else {
            return 1; // portrait
        }
    }

    /**
     * The steps run in order: prepare the canvas, run the layout hook, lay the view out to the
     * canvas size, render it at the origin, then upload the texture. The flags are cleared only
     * after the upload succeeds. Any exception, including a null canvas, is printed and leaves the
     * flags set, so the next render tries again.
     */
    public void onRender(GL11 gl) {

        GlCanvas glCanvas = mGlCanvas;
        GlView glView = mGlView;
        try {
            glCanvas.prepare(false);
            if (mNeedLayout) {
                onLayout(mWidth, mHeight);
            }
            if (glView != null) {
                if (mNeedLayout) {
                    glView.layout(glCanvas.mWidth, glCanvas.mHeight);
                }
                if (mNeedRender) {
                    glView.render(glCanvas.mCanvas, 0, 0);
                }
            }
            glCanvas.setTexture(gl);
            mNeedLayout = false;
            mNeedRender = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAsyncRender() {
        if (mGlRoot != null) {
            mGlRoot.addAsyncRenderObject(this);
        }
    }

    /**
     * Asks the root for a spare canvas matching this texture and returns false when none is free,
     * so the caller can try later. Layout always runs here, and the view renders into the spare
     * canvas, not mGlCanvas.mCanvas. mDoneBind is set, no texture is uploaded, and the canvas is
     * handed back through doneAvailable.
     */
    public boolean asyncRender() {
        mCanvasInfo = mGlRoot.mCanvasEx.getAvailable(mGlCanvas.mTextureId);

        if (mCanvasInfo != null) {
            onLayout(mWidth, mHeight);
            if (mGlView != null) {
                mGlView.layout(mGlCanvas.mWidth, mGlCanvas.mHeight);
                mGlView.render(mCanvasInfo.mCanvas, 0, 0);
            }
            mNeedLayout = false;
            mNeedRender = false;
            mDoneBind = true;
            mGlRoot.mCanvasEx.doneAvailable(mCanvasInfo);

            return true;
        }

        return false;
    }

}
