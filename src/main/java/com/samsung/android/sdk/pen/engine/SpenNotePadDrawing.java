/*
 * Captures handwriting on a floating pad. Touches inside the pad are scaled down into a smaller
 * floating bitmap where the current pen draws, and onDraw scales that bitmap back up over a
 * snapshot of the canvas layers underneath. onTouchInput sends each touch to the pen and raw
 * events to an ActionListener; when a stroke crosses the pad edge it makes a down where the stroke
 * enters and an up where it leaves. onTouchEraser and onTouchRemover only move a cursor circle.
 * The touch scale mBoxHeight / mHeight / mRatio and the draw scale mHeight / mBoxHeight * mRatio
 * are inverses, so with mHeight 400, mBoxHeight 100 and mRatio 1 a touch at x 200 reaches the pen
 * at 50 and is drawn back at 200.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
class SpenNotePadDrawing extends View {

    /**
     * Pixels per point, given to the constructor; the border width and the handle size are in
     * points and are multiplied by it.
     */
    private final float mOnePT;

    private Context mContext;
    /**
     * Bitmap the current pen draws into, in scaled-down pen coordinates; onDraw stretches it back
     * to view size.
     */
    private Bitmap mFloatingLayer;
    /**
     * Snapshot of the canvas area under the pad, rebuilt by updateFrameBuffer and drawn beneath
     * the floating layer.
     */
    private Bitmap mPadLayer;
    /**
     * Index 0 is stretched over the pad bar, and index 1, when non-null, is drawn as the handle on
     * the moving rectangle; onDraw reads index 0 without a check.
     */
    private Bitmap[] mBitmap;
    /**
     * Handed to the pen whose class name setPenSettingInfo compares against; replaced bitmaps are
     * recycled by setReferenceBitmap, and close recycles this one.
     */
    private Bitmap mReferenceBitmap;
    private int mWidth;
    private int mHeight;
    /**
     * Height of the box the pad covers, in canvas units; its ratio to mHeight sets the scale
     * between view touches and pen coordinates.
     */
    private float mBoxHeight;
    /**
     * Canvas layers copied into mPadLayer by updateFrameBuffer, layer 0 first.
     */
    private ArrayList<Bitmap> mCanvasLayer;
    /**
     * Bar at the top of the view; its height is the vertical offset onDraw and the cursor handlers
     * add between pad coordinates and view coordinates.
     */
    private RectF mPadBarRect;
    /**
     * Filled with the moving-rectangle colour in onDraw; its left and bottom edges also position
     * the handle bitmap.
     */
    private RectF mAutoMovingRect;
    private String mPenName;

    /**
     * Handle size in points, replaceable through setHandleSize; onDraw multiplies it by mOnePT.
     */
    private int PAD_HANDLE_WIDTH = 31;
    private int PAD_HANDLE_HEIGHT = 34;
    private final static int TRANSPARENCY_DEGREE = 150;
    private final static int STROKE_PAD_WIDTH = 4;
    private final static int PAD_BAR_COLOR = 0x9662646b;
    private final static int PAD_MOVING_RECT_COLOR = 0x4779caf2;

    private Paint mPadPaint;
    private Paint mPadLinePaint;
    private Paint mSrcPaint;
    private Paint mAntiAliasPaint;

    private SpenPenManager mPenManager = null;
    private SpenPen mCurrentPen = null;
    /**
     * True while a stroke is open; move, up and leave callbacks reach the listener only while it
     * is set, and a pen change mid-stroke clears the floating layer.
     */
    private boolean mStroke = false;
    private SpenSettingEraserInfo mEraserSettingInfo = null;
    private SpenSettingRemoverInfo mRemoverSettingInfo = null;
    private Paint mCirclePaint = null;
    /**
     * Cursor centre in view coordinates; -100 keeps it off-screen when no cursor is shown.
     */
    private PointF mCirclePoint = new PointF(-100, -100);
    /**
     * onDraw draws each circle only while its radius is positive, so the -100 reset values hide
     * them.
     */
    private float mCircleRadius = 0;
    private float mRemoverRadius = 0;
    private boolean isEraserCursor = false;
    /**
     * Set when the current touch has already ended the stroke, so the trailing ACTION_CANCEL block
     * in onTouchInput does not end it a second time.
     */
    private boolean mIsPenUp = false;
    private boolean mIsMultiTouch = false;
    /**
     * Set when a stroke leaves the pad; the next single-pointer move inside starts a new stroke,
     * and multi-pointer moves are dropped until then.
     */
    private boolean mIsOOV = false;
    /**
     * Screen origin of the pad, subtracted by absoluteCoordinate before dividing by mRatio.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    /**
     * Pan offsets and zoom. mRatio also divides touch coordinates and multiplies the floating
     * layer's drawn size.
     */
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1;
    /**
     * Cleared when a stroke ends and set again by refresh, which also wipes the floating layer.
     */
    private boolean isRefreshed = true;
    /**
     * Last raw event handled inside the pad. Null means no stroke is open, so the next inside move
     * starts one through getFirst.
     */
    private MotionEvent preEvent = null;
    /**
     * Scratch rectangles that onDraw overwrites before each use.
     */
    Rect srcRect = new Rect();
    RectF dstRect = new RectF();

    private ActionListener mActionListener;

    /**
     * Receives raw view-coordinate events for each stroke step, including the downs and ups made
     * when a stroke crosses the pad edge.
     */
    public static interface ActionListener {
        void onUpdate(MotionEvent event);
    }

    /**
     * PT is pixels per point, so the border stroke ends up STROKE_PAD_WIDTH points wide.
     */
    public SpenNotePadDrawing(Context context, float PT) {
        super(context);

        mContext = context;
        mPadPaint = new Paint();

        mPadLinePaint = new Paint();
        mPadLinePaint.setColor(PAD_BAR_COLOR);
        mPadLinePaint.setStyle(Paint.Style.STROKE);
        mPadLinePaint.setStrokeWidth(STROKE_PAD_WIDTH*PT);

        mSrcPaint = new Paint();
        // SRC replaces destination pixels, alpha included, so layer 0 in updateFrameBuffer
        // overwrites instead of blending.
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSrcPaint.setAntiAlias(true);

        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);
        mAntiAliasPaint.setFilterBitmap(true);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(0xff000000);

        mOnePT = PT;
    }

    /**
     * Releases the bitmaps and the pen, then nulls the remaining references. The pen is destroyed
     * through the manager before the manager is closed. mCanvasLayer and mBitmap are only dropped,
     * not recycled.
     */
    public void close() {
        mCanvasLayer = null;
        mBitmap = null;
        mStroke = false;

        if (mReferenceBitmap != null) {
            mReferenceBitmap.recycle();
            mReferenceBitmap = null;
        }

        if (mPenManager != null) {
            if (mCurrentPen != null) {
                mPenManager.destroyPen(mCurrentPen);
                mCurrentPen = null;
            }
            mPenManager.close();
            mPenManager = null;
        }

        if (mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
            mFloatingLayer.recycle();
            mFloatingLayer = null;
        }

        if (mPadLayer != null && !mPadLayer.isRecycled()) {
            mPadLayer.recycle();
            mPadLayer = null;
        }

        mPadBarRect = null;
        mAutoMovingRect = null;
        mPadPaint = null;
        mPadLinePaint = null;
        mSrcPaint = null;
        mAntiAliasPaint = null;
        mCirclePaint = null;
        mCirclePoint = null;
        mEraserSettingInfo = null;
        mRemoverSettingInfo = null;
        preEvent = null;
        mActionListener = null;
        mContext = null;
    }

    /**
     * Replaces both working bitmaps with new width x height ARGB_8888 ones, recycling the old
     * ones, and rebinds the current pen to the new floating layer. setPenSettingInfo binds the pen
     * too, so either call order leaves the pen drawing into the current layer. Setting both cursor
     * radii to 0 hides the circles.
     */
    public void createBitmap(int width, int height) {
        if (mFloatingLayer != null) {
            mFloatingLayer.recycle();
        }
        mFloatingLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (mPadLayer != null) {
            mPadLayer.recycle();
        }
        mPadLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (mCurrentPen != null) {
            mCurrentPen.setBitmap(mFloatingLayer);
        }

        mWidth = width;
        mHeight = height;

        mCircleRadius = 0;
        mRemoverRadius = 0;
        mStroke = false;
    }

    public void setBitmap(Bitmap[] bitmap) {
        mBitmap = bitmap;
    }

    public void setLayer(ArrayList<Bitmap> layer) {
        mCanvasLayer = layer;
    }

    /**
     * Read by absoluteCoordinate and by every touch and draw scale.
     */
    public void setPanAndZoom(float x, float y, float ratio) {
        mDeltaX = x;
        mDeltaY = y;
        mRatio = ratio;
    }

    /**
     * Screen offset used by absoluteCoordinate when mapping a box rect into canvas coordinates.
     */
    public void setScreenStart(int x, int y) {
        mScreenStartX = x;
        mScreenStartY = y;
    }

    /* package */ void setHandleSize(int w, int h) {
        PAD_HANDLE_WIDTH = w;
        PAD_HANDLE_HEIGHT = h;
    }

    public void setRect(RectF rect) {
        mPadBarRect = rect;
    }

    /**
     * Repaints at once, since onDraw reads this rectangle for the fill and the handle.
     */
    public void updateRect(RectF rect) {
        mAutoMovingRect = rect;
        invalidate();
    }

    /**
     * Only the height is stored; it sets the scale between view and pen coordinates.
     */
    public void setHeightAndRate(float height, float rate) {
        mBoxHeight = height;
    }

    /**
     * Creates the pen manager on first use, then replaces the current pen with one built from
     * info.name. If a stroke is open when the pen changes, the partly drawn floating layer is
     * cleared. Any exception from createPen is printed and leaves mCurrentPen null. The early
     * return then leaves the pad without a pen, and onTouchInput returns false until a later call
     * succeeds.
     */
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (mPenManager == null) {
            mPenManager = new SpenPenManager(mContext);
        }

        try {
            mPenName = info.name;
            if (mCurrentPen != null) {
                mPenManager.destroyPen(mCurrentPen);
                mCurrentPen = null;
                if (mStroke == true) {
                    mStroke = false;
                    mFloatingLayer.eraseColor(0);
                    invalidate();
                }
            }
            mCurrentPen = mPenManager.createPen(info.name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (mCurrentPen == null) {
            return;
        }

        mCurrentPen.setBitmap(mFloatingLayer);
        mCurrentPen.setColor(info.color);
        mCurrentPen.setSize(info.size);
        // attribute 3: curve support, attribute 4: advanced setting support
        if (mCurrentPen.getPenAttribute(3))
            mCurrentPen.setCurveEnabled(info.isCurvable);
        if (mCurrentPen.getPenAttribute(4))
            mCurrentPen.setAdvancedSetting(info.advancedSetting);

        // The reference bitmap goes only to the pen whose class name matches this string, and only
        // once one has been set; onTouchInput repeats this on each down.
        if (mPenName != null &&
                mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen") &&
                mReferenceBitmap != null) {
            mCurrentPen.setReferenceBitmap(mReferenceBitmap);
        }
    }

    /**
     * Read only for the cursor diameter in onTouchEraser.
     */
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        mEraserSettingInfo = info;
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        mRemoverSettingInfo = info;
    }

    /**
     * A null argument is ignored and keeps the current bitmap. Otherwise the previous bitmap is
     * recycled and the new one is released by close from then on.
     */
    public void setReferenceBitmap(Bitmap mRef) {
        if (mRef != null) {
            if (mReferenceBitmap != null)
                mReferenceBitmap.recycle();
            mReferenceBitmap = mRef;
        }
    }

    public Bitmap getBitmap() {
        return mPadLayer;
    }

    public void setPadLayer(Bitmap bitmap) {
        mPadLayer = bitmap;
    }

    /**
     * postInvalidate lets this be called from a thread other than the UI thread.
     */
    public void update() {
        postInvalidate();
    }

    /**
     * Clears mPadLayer and redraws into it the part of every canvas layer under boxRect, scaled to
     * fill width x height. boxRect is in screen coordinates, and absoluteCoordinate maps each edge
     * as (v - screenStart) / mRatio + delta. For example, left 300 with mScreenStartX 100, mRatio
     * 2 and mDeltaX 50 becomes 150. The result is rounded outward so partial edge pixels are
     * included. Nothing is drawn if the pad layer or layer list is missing, and a repaint is
     * requested only when isUpdate is true.
     */
    public void updateFrameBuffer(boolean isUpdate, RectF boxRect) {
        if (mPadLayer == null || mPadLayer.isRecycled() || mCanvasLayer == null)
            return;

        Canvas canvas = new Canvas(mPadLayer);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        RectF abRectF = new RectF();
        absoluteCoordinate(abRectF, boxRect);

        Rect abRect = new Rect();
        ExtendRectFromRectF(abRect, abRectF);

        RectF dstRect = new RectF();
        dstRect.set(0, 0, mWidth, mHeight);

        // Null or recycled layers are skipped.
        for (int layer = 0; layer < mCanvasLayer.size(); layer ++) {
            Bitmap bitmap = mCanvasLayer.get(layer);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.setPixel(0, 0, bitmap.getPixel(0, 0));
                // Layer 0 is drawn with SRC to replace the cleared pixels; later layers blend over
                // it.
                if (layer == 0) {
                    canvas.drawBitmap(bitmap, abRect, MakeNewExtendRect(dstRect), mSrcPaint);
                }
                else {
                    canvas.drawBitmap(bitmap, abRect, MakeNewExtendRect(dstRect), mAntiAliasPaint);
                }
            }
        }

        if (isUpdate)
            postInvalidate();
    }

    /**
     * False from the end of a stroke until refresh is called.
     */
    public boolean isRefreshed() {
        return isRefreshed;
    }

    /**
     * The floating layer is dereferenced without a check, so createBitmap must have run.
     */
    public void refresh() {
        isRefreshed = true;
        mFloatingLayer.eraseColor(0);
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Copies the first pointer of event into a new single-pointer event with coordinates scaled
     * into pen space by mBoxHeight / mHeight / mRatio, keeping the masked action, times and device
     * fields. With history, historical sample 0 becomes the initial sample, and samples 1 onward
     * and then the current position are appended with addBatch, so the pen sees every sample in
     * order. Finger input gets pressure 0.5 and axis 25 set to 0.8, reapplied after each sample's
     * values are written.
     */
    private MotionEvent relativeCoordinate(MotionEvent event) {
        int action = event.getAction()&MotionEvent.ACTION_MASK;
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();

        if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(25, 0.8f);
            pc[0].pressure = 0.5f;
        }

        // Fills pc[0] from pointer 0, tool pressure included, which is why the finger values are
        // set again after each sample below.
        event.getPointerCoords(0, pc[0]);

        if (event.getHistorySize() > 0) {
            pc[0].x = event.getHistoricalX(0) * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getHistoricalY(0) * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getHistoricalPressure(0);

            if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(25, 0.8f);
                pc[0].pressure = 0.5f;
            }

            MotionEvent ev = MotionEvent.obtain(downTime,
                    eventTime,
                    action,
                    1,
                    pp,
                    pc,
                    metaState,
                    buttonState,
                    xPrecision,
                    yPrecision,
                    deviceId,
                    edgeFlags,
                    source,
                    flags);

            for (int a = 1; a < event.getHistorySize(); a++) {
                pc[0].pressure = event.getHistoricalPressure(a);
                pc[0].x = event.getHistoricalX(a) * mBoxHeight / mHeight / mRatio;
                pc[0].y = event.getHistoricalY(a) * mBoxHeight / mHeight / mRatio;

                if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER) {
                    pc[0].setAxisValue(25, 0.8f);
                    pc[0].pressure = 0.5f;
                }

                ev.addBatch(event.getHistoricalEventTime(a), pc, metaState);
            }

            pc[0].x = event.getX() * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getY() * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getPressure();

            if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(25, 0.8f);
                pc[0].pressure = 0.5f;
            }

            ev.addBatch(event.getEventTime(), pc, metaState);
            return ev;
        } else {
            // Without history the event has one sample, so the new event is built from pointer 0
            // alone.
            pc[0].x = event.getX(0) * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getY(0) * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getPressure(0);

            if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(25, 0.8f);
                pc[0].pressure = 0.5f;
            }

            MotionEvent ev = MotionEvent.obtain(downTime,
                    eventTime,
                    action,
                    1,
                    pp,
                    pc,
                    metaState,
                    buttonState,
                    xPrecision,
                    yPrecision,
                    deviceId,
                    edgeFlags,
                    source,
                    flags);
            return ev;
        }
    }

    /**
     * Splits a move that entered the pad from outside into four events, in this order: a raw
     * ACTION_DOWN, the same down scaled to pen space, the raw move trimmed to its inside samples,
     * and that move scaled. onTouchInput sends index 0 to the listener and draws index 1 with the
     * pen, then handles indices 2 and 3 as the move.
     */
    private List<MotionEvent> getFirst(MotionEvent event, RectF bitmapRect) {
        MotionEvent tempEvent;
        MotionEvent ev;
        List<MotionEvent> eventList = new ArrayList<MotionEvent>();
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();

        if(toolType == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(25, 0.8f);
            pc[0].pressure = 0.5f;
        }
        event.getPointerCoords(0, pc[0]);

        // Scans history from newest to oldest and stops at the newest outside sample that has a
        // later sample after it; first is the index after that one. With five samples where 0 and
        // 1 are outside, the scan passes 4, 3 and 2 and stops at 1, giving first 2. An outside
        // sample at the newest index is passed over, and when no stop happens first stays 0.
        int first = 0;
        for (int a = event.getHistorySize() - 1; a >= 0; a--) {
            if (bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                continue;
            }

            if ((a + 1) < event.getHistorySize()) {
                first = a + 1;
                break;
            }
        }

        // first 0 means no trim: the whole event is converted by relativeCoordinate and kept as it
        // is. Otherwise tempEvent holds the raw samples from index first through the current one,
        // and ev holds the same samples scaled.
        if (first != 0) {
            pc[0].x = event.getHistoricalX(first);
            pc[0].y = event.getHistoricalY(first);
            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = event.getHistoricalPressure(first);

            tempEvent = MotionEvent.obtain(downTime, eventTime,
                    event.getAction(), 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime,
                    event.getAction(), 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            for (int i = first; i < event.getHistorySize(); i++) {
                pc[0].x = event.getHistoricalX(i);
                pc[0].y = event.getHistoricalY(i);
                if (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER)
                    pc[0].pressure = event.getHistoricalPressure(i);
                tempEvent.addBatch(event.getHistoricalEventTime(i), pc, metaState);

                pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
                pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
                ev.addBatch(event.getHistoricalEventTime(i), pc, metaState);
            }

            pc[0].x = event.getX();
            pc[0].y = event.getY();
            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = event.getPressure();
            tempEvent.addBatch(event.getEventTime(), pc, metaState);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev.addBatch(event.getEventTime(), pc, metaState);

            // From here on event is the trimmed raw move, so the down below is taken from its
            // samples.
            event = tempEvent;
        } else {
            ev = relativeCoordinate(event);
        }

        // The down uses the move's earliest sample, or the current position when it has no
        // history, so the stroke starts at the first point kept.
        if (event.getHistorySize() == 0) {
            pc[0].x = event.getX();
            pc[0].y = event.getY();
            pc[0].pressure = event.getPressure();
        } else {
            pc[0].x = event.getHistoricalX(0);
            pc[0].y = event.getHistoricalY(0);
            pc[0].pressure = event.getHistoricalPressure(0);
        }

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(25, 0.8f);
            pc[0].pressure = 0.5f;
        }

        // Both downs carry the same sample: firstEvent in raw coordinates for the listener,
        // firstEv scaled for the pen.
        MotionEvent firstEvent = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_DOWN, 1, pp, pc, metaState, buttonState,
                xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

        pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
        pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
        MotionEvent firstEv = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_DOWN, 1, pp, pc, metaState, buttonState,
                xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

        eventList.add(firstEvent);
        eventList.add(firstEv);
        eventList.add(event);
        eventList.add(ev);

        return eventList;
    }

    /**
     * Ends a stroke whose move left the pad. Returns four events: a raw move or up, its scaled
     * copy, then a raw ACTION_UP and its scaled copy. The last two are null when history has no
     * inside sample to end on, and onTouchInput checks indices 2 and 3 for null.
     */
    private List<MotionEvent> getLast(MotionEvent event, RectF bitmapRect) {
        MotionEvent ev = null;
        MotionEvent tempEvent = null;
        MotionEvent lastEv = null;
        MotionEvent lastEvent = null;
        List<MotionEvent> eventList = new ArrayList<MotionEvent>();
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        int toolType = event.getToolType(0);
        int first = -1;

        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = toolType;

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();

        if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(25, 0.8f);
            pc[0].pressure = 0.5f;
        }
        event.getPointerCoords(0, pc[0]);

        // first ends as the last inside historical sample before the first outside one, or -1 when
        // history is empty or sample 0 is already outside. With samples 0 and 1 inside and 2
        // outside, first becomes 1; with every sample inside it is the last index.
        for (int a = 0; a < event.getHistorySize(); a++) {
            if (!bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                first = a - 1;
                break;
            }
            first = a;
        }

        if (first >= 0 && event.getHistorySize() > 0) {
            // Changes the caller's event in place; its action is read back when building
            // tempEvent, so both trimmed moves carry ACTION_MOVE.
            event.setAction(MotionEvent.ACTION_MOVE);

            pc[0].x = event.getHistoricalX(0);
            pc[0].y = event.getHistoricalY(0);
            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = event.getHistoricalPressure(0);

            tempEvent = MotionEvent.obtain(downTime, eventTime,
                    event.getAction(), 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime,
                    event.getAction(), 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            for (int i = 1; i <= first; i++) {
                pc[0].x = event.getHistoricalX(i);
                pc[0].y = event.getHistoricalY(i);
                if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                    pc[0].pressure = event.getHistoricalPressure(i);
                tempEvent.addBatch(event.getHistoricalEventTime(i), pc, metaState);

                pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
                pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
                ev.addBatch(event.getHistoricalEventTime(i), pc, metaState);
            }

            // After batching, getX and getY return the newest sample, which is sample first, the
            // last point inside the pad.
            pc[0].x = tempEvent.getX();
            pc[0].y = tempEvent.getY();
            if (toolType != MotionEvent.TOOL_TYPE_FINGER)
                pc[0].pressure = tempEvent.getPressure();

            // The up is stamped one millisecond after the last kept sample so that it follows the
            // move in time.
            lastEvent = MotionEvent.obtain(downTime, tempEvent.getEventTime() + 1,
                    MotionEvent.ACTION_UP, 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            lastEv = MotionEvent.obtain(downTime, tempEvent.getEventTime() + 1,
                    MotionEvent.ACTION_UP, 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

        } else {
            // No inside sample to end on: the last raw event seen inside the pad is turned into
            // the up in place and converted to pen space, and the two trailing entries stay null.
            tempEvent = preEvent;
            tempEvent.setAction(MotionEvent.ACTION_UP);
            ev = relativeCoordinate(tempEvent);
        }
        eventList.add(tempEvent);
        eventList.add(ev);
        eventList.add(lastEvent);
        eventList.add(lastEv);

        return eventList;
    }

    /**
     * Feeds a pen touch to the current pen and to the listener. Returns false only when no pen is
     * set; otherwise it returns true, even for touches it ignores. Touches inside width x height
     * are drawn. A move that leaves the pad right after a move inside ends the stroke through
     * getLast, and a later move back inside starts a new one through getFirst. The pen always
     * receives scaled events, and the listener receives raw ones.
     */
    boolean onTouchInput(MotionEvent event) {
        if (mCurrentPen == null) {
            return false;
        }

        mIsPenUp = false;

        RectF tmpRect = new RectF();
        final int action = event.getAction()&MotionEvent.ACTION_MASK;
        RectF bitmapRect = new RectF(0, 0, mWidth, mHeight);
        // Only the current position decides inside or outside; historical samples are sorted out
        // by getFirst and getLast.
        if (bitmapRect.contains(event.getX(), event.getY())) {
            MotionEvent ev;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mPenName != null &&
                            mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen") &&
                            mReferenceBitmap != null) {
                        mCurrentPen.setReferenceBitmap(mReferenceBitmap);
                    }
                    // A down inside starts a fresh stroke and clears any leave state.
                    mIsOOV = false;
                    mStroke = true;

                    if (mActionListener != null) {
                        mActionListener.onUpdate(event);
                    }

                    ev = relativeCoordinate(event);
                    mCurrentPen.draw(ev, tmpRect);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mIsPenUp = true;
                    isRefreshed = false;

                    // No stroke is open, for instance because it already ended by leaving the pad,
                    // so the up is not passed to the pen.
                    if (preEvent == null) {
                        return true;
                    }

                    ev = relativeCoordinate(event);

                    if (mActionListener != null && mStroke) {
                        mActionListener.onUpdate(event);
                    }

                    mStroke = false;
                    mCurrentPen.draw(ev, tmpRect);
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:

                    // A single-pointer move after leaving clears preEvent so the stroke restarts
                    // through getFirst. Multi-pointer moves are dropped, though they are still
                    // recorded as preEvent below.
                    if (mIsOOV) {
                        if (event.getPointerCount() > 1) {
                            break;
                        } else {
                            mIsOOV = false;
                            preEvent = null;
                        }
                    }

                    // No open stroke, as with a move entering from outside without a down. A down
                    // is made, sent to the listener and drawn, and the trimmed move then continues
                    // as a normal move.
                    if (preEvent == null) {
                        mStroke = true;

                        List<MotionEvent> eventList = getFirst(event, bitmapRect);
                        if (mActionListener != null && mStroke) {
                            mActionListener.onUpdate(eventList.get(0));
                        }
                        mCurrentPen.draw(eventList.get(1), tmpRect);
                        // tmpRect is reset before the move's draw call reuses it.
                        tmpRect.setEmpty();

                        event = eventList.get(2);
                        ev = eventList.get(3);
                    } else {
                        ev = relativeCoordinate(event);
                    }

                    if (mActionListener != null && mStroke) {
                        mActionListener.onUpdate(event);
                    }

                    // Forces ACTION_MOVE on the pen event, whichever path built it.
                    ev.setAction(MotionEvent.ACTION_MOVE);
                    mCurrentPen.draw(ev, tmpRect);
                    invalidate();
                    break;
            }

            // The raw event, trimmed by getFirst when the stroke has just entered, becomes
            // preEvent.
            preEvent = event;
        } else if (preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
            mIsOOV = true;
            mIsPenUp = true;
            // The listener gets the raw move or reused up, then the raw up when one was built; the
            // pen gets the scaled counterparts in the same order.
            List<MotionEvent> eventList = getLast(event, bitmapRect);

            event = eventList.get(0);
            MotionEvent ev = eventList.get(1);
            isRefreshed = false;
            if (mActionListener != null && mStroke) {
                mActionListener.onUpdate(event);
                if (eventList.get(2) != null)
                    mActionListener.onUpdate(eventList.get(2));
            }
            mCurrentPen.draw(ev, tmpRect);
            tmpRect.setEmpty();
            if (eventList.get(3) != null) {
                mCurrentPen.draw(eventList.get(3), tmpRect);
            }
            mStroke = false;
            invalidate();
            preEvent = null;
        }

        // A cancel outside the pad that did not go through the leave path above still closes the
        // stroke for the listener and clears preEvent.
        if (action == MotionEvent.ACTION_CANCEL && !mIsPenUp) {
            isRefreshed = false;
            if (mActionListener != null && mStroke) {
                mActionListener.onUpdate(event);
            }
            mStroke = false;
            preEvent = null;
            mIsPenUp = true;
        }

        return true;
    }

    /**
     * Moves the eraser cursor circle only; no erasing happens here. The circle follows the touch
     * in view coordinates, with a radius of half the eraser size scaled by rate. Any action other
     * than down or move, pointer down and up included, hides it.
     */
    boolean onTouchEraser(MotionEvent event) {
        int action = event.getAction();

        if ((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN ||
                (action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            mIsMultiTouch = true;
        }

        if ((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // The pointer action has already hidden the cursor, so this single-pointer move is
            // treated as a down to show it again.
            if (event.getPointerCount() == 1 && mIsMultiTouch) {
                action = MotionEvent.ACTION_DOWN;
                mIsMultiTouch = false;
            }
        }

        // Shifts the event down by the bar height to read view coordinates, then shifts it back so
        // the caller's event is left unchanged.
        event.offsetLocation(0, mPadBarRect.height());
        float x = event.getX();
        float y = event.getY();
        event.offsetLocation(0, -mPadBarRect.height());
        // View pixels per pen unit, the inverse of the touch scale. With mRatio 1, mHeight 400 and
        // mBoxHeight 100 it is 4, so an eraser size of 20 gives radius 40 and stroke width 8.
        float rate = mRatio * mHeight / mBoxHeight;

        // Default settings are used when no eraser info has been given.
        if (mEraserSettingInfo == null) {
            mEraserSettingInfo = new SpenSettingEraserInfo();
        }

        switch(action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isEraserCursor = true;
                mCircleRadius = (mEraserSettingInfo.size*rate) / 2;
                mCirclePoint.x = x;
                mCirclePoint.y = y;
                mCirclePaint.setStrokeWidth(2 * rate);
                break;

            case MotionEvent.ACTION_MOVE:
                if (isEraserCursor) {
                    mCircleRadius = (mEraserSettingInfo.size*rate) / 2;
                    mCirclePoint.x = x;
                    mCirclePoint.y = y;
                    mCirclePaint.setStrokeWidth(2 * rate);
                }
                break;
            default:
                // Hides both circles and clears preEvent, so the next pen touch opens a fresh
                // stroke.
                if (isEraserCursor) {
                    preEvent = null;
                    isEraserCursor = false;
                    mCircleRadius = -100;
                    mRemoverRadius = -100;
                    mCirclePoint.x = -100;
                    mCirclePoint.y = -100;
                }
                break;
        }

        invalidate();

        return true;
    }

    /**
     * Moves the remover cursor the same way onTouchEraser moves the eraser cursor. Type 0 uses a
     * base diameter of 20 and type 1 a base of 40, both scaled by rate; other types keep the
     * previous radius. Pointer down and up are handled like moves, so the cursor stays visible
     * through multi-touch.
     */
    boolean onTouchRemover(MotionEvent event) {

        int action = event.getAction();

        event.offsetLocation(0, mPadBarRect.height());
        float x = event.getX();
        float y = event.getY();
        event.offsetLocation(0, -mPadBarRect.height());
        float rate = mRatio * mHeight / mBoxHeight;

        if (mRemoverSettingInfo == null) {
            mRemoverSettingInfo = new SpenSettingRemoverInfo();
        }

        switch(action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isEraserCursor = true;
                if (mRemoverSettingInfo.type == 0) {
                    // With rate 2, type 0 gives radius 20 and type 1 gives 40.
                    mRemoverRadius = (20*rate) / 2;
                } else if (mRemoverSettingInfo.type == 1) {
                    mRemoverRadius = (40*rate) / 2;
                }
                mCirclePoint.x = x;
                mCirclePoint.y = y;
                mCirclePaint.setStrokeWidth(2 * rate);
                break;


            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (isEraserCursor) {
                    if (mRemoverSettingInfo.type == 0) {
                        mRemoverRadius = (20*rate) / 2;
                    } else if (mRemoverSettingInfo.type == 1) {
                        mRemoverRadius = (40*rate) / 2;
                    }
                    mCirclePoint.x = x;
                    mCirclePoint.y = y;
                    mCirclePaint.setStrokeWidth(2 * rate);
                }
                break;

            default:
                // Unlike the eraser reset, this leaves mCircleRadius unchanged.
                if (isEraserCursor) {
                    preEvent = null;
                    isEraserCursor = false;
                    mRemoverRadius = -100;
                    mCirclePoint.x = -100;
                    mCirclePoint.y = -100;
                }
                break;
        }

        invalidate();

        return true;
    }

    /**
     * Draws in stacking order: the pad snapshot, the floating pen layer scaled by rate, the cursor
     * circles, the bar image, the moving rectangle, the border and the handle. Everything after
     * the snapshot is drawn only when the floating layer exists.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mPadLayer != null && !mPadLayer.isRecycled()) {
            mPadLayer.setPixel(0, 0, mPadLayer.getPixel(0, 0));
            // The snapshot's left, right and bottom edges are cropped by the border width, and it
            // is placed below the bar so the border drawn later frames it; with mOnePT 2 the crop
            // is 8 pixels.
            srcRect.set((int)(mOnePT * STROKE_PAD_WIDTH), 0, (int)(mPadLayer.getWidth() - mOnePT * STROKE_PAD_WIDTH), (int)(mPadLayer.getHeight() - mOnePT * STROKE_PAD_WIDTH));
            dstRect.set(mOnePT * STROKE_PAD_WIDTH, mPadBarRect.height(), mPadLayer.getWidth() - mOnePT * STROKE_PAD_WIDTH, mPadBarRect.height() + mPadLayer.getHeight() - mOnePT * STROKE_PAD_WIDTH);
            canvas.drawBitmap(mPadLayer, srcRect, MakeNewExtendRect(dstRect), mAntiAliasPaint);
        }

        if (mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
            mFloatingLayer.setPixel(0, 0, mFloatingLayer.getPixel(0, 0));
            srcRect.set(0, 0, mFloatingLayer.getWidth(), mFloatingLayer.getHeight());
            // Inverse of the touch scale, so the pen's marks land back under the finger; mHeight
            // 400, mBoxHeight 100 and mRatio 1 stretch the layer four times.
            final float rate = ((float) mHeight / mBoxHeight) * mRatio;
            dstRect.set(0, mPadBarRect.height(), (float) mFloatingLayer.getWidth() * rate, mPadBarRect.height() + (float) mFloatingLayer.getHeight() * rate);
            canvas.drawBitmap(mFloatingLayer, srcRect, MakeNewExtendRect(dstRect), mAntiAliasPaint);

            if (mCircleRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mCircleRadius, mCirclePaint);
            }

            if (mRemoverRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mRemoverRadius, mCirclePaint);
            }

            mPadPaint.setColor(PAD_BAR_COLOR);
            srcRect.set(0, 0, mWidth, (int)mPadBarRect.bottom);
            // The shared paint draws the bar image at alpha 150 and is reset to 255 right after,
            // because later bitmaps use the same paint.
            mAntiAliasPaint.setAlpha(TRANSPARENCY_DEGREE);
            dstRect.set(mPadBarRect.left + mOnePT * STROKE_PAD_WIDTH,
                    mPadBarRect.top + mOnePT * STROKE_PAD_WIDTH,
                    mWidth - mOnePT * STROKE_PAD_WIDTH, mPadBarRect.bottom);
            canvas.drawBitmap(mBitmap[0], null, dstRect, mAntiAliasPaint);
            mAntiAliasPaint.setAlpha(255);

            mPadPaint.setColor(PAD_MOVING_RECT_COLOR);
            dstRect.set(mAutoMovingRect.left, mAutoMovingRect.top,
                    mAutoMovingRect.right - mOnePT * STROKE_PAD_WIDTH, mAutoMovingRect.bottom - mOnePT * STROKE_PAD_WIDTH);
            canvas.drawRect(dstRect, mPadPaint);

            // The border is inset 2 points on every side and spans the bar plus the pad height.
            dstRect.set((mOnePT * 2), (mOnePT * 2),
                    (float) mWidth - (mOnePT * 2),
                    (float) mHeight + mPadBarRect.height() - (mOnePT * 2));
            canvas.drawRect(MakeNewExtendRect(dstRect), mPadLinePaint);

            if (mBitmap[1] != null) {
                srcRect.set(0, 0, mBitmap[1].getWidth(), mBitmap[1].getHeight());
                // The handle is PAD_HANDLE_WIDTH x PAD_HANDLE_HEIGHT points, centred on the moving
                // rectangle's left edge with its bottom 2 points above that rectangle's bottom.
                // With mOnePT 2 and width 31 it is 62 pixels wide, from left - 31 to left + 31.
                dstRect.set(mAutoMovingRect.left - PAD_HANDLE_WIDTH / 2.f * mOnePT, mAutoMovingRect.bottom - PAD_HANDLE_HEIGHT * mOnePT - mOnePT * 2,
                        mAutoMovingRect.left + PAD_HANDLE_WIDTH / 2.f * mOnePT, mAutoMovingRect.bottom - mOnePT * 2);
                canvas.drawBitmap(mBitmap[1], srcRect, dstRect, mAntiAliasPaint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Maps a screen rect into canvas coordinates: subtract the screen start, undo the zoom, then
     * add the pan.
     */
    private void absoluteCoordinate(RectF dstRectF, RectF srcRectF) {
        dstRectF.left = ((srcRectF.left - mScreenStartX) / mRatio) + mDeltaX;
        dstRectF.right = ((srcRectF.right - mScreenStartX) / mRatio) + mDeltaX;
        dstRectF.top = ((srcRectF.top - mScreenStartY) / mRatio) + mDeltaY;
        dstRectF.bottom = ((srcRectF.bottom - mScreenStartY) / mRatio) + mDeltaY;
    }

    /**
     * Rounds outward, floor for left and top and ceil for right and bottom, so the integer rect
     * covers the whole float rect; left 10.4 and right 20.2 become 10 and 21.
     */
    private void ExtendRectFromRectF(Rect dst, RectF src){
        dst.left =(int)Math.floor(src.left);
        dst.top = (int)Math.floor(src.top);
        dst.right = (int)Math.ceil(src.right);
        dst.bottom = (int)Math.ceil(src.bottom);
    }

    /**
     * Uses the same outward rounding as ExtendRectFromRectF but returns a newly allocated Rect.
     */
    private Rect MakeNewExtendRect(RectF src) {
        return new Rect((int)Math.floor(src.left),
                (int)Math.floor(src.top), (int)Math.ceil(src.right),
                (int)Math.ceil(src.bottom));
    }
}
