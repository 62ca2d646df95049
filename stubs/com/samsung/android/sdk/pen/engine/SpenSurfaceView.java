/*
 * Stand-in for the vendor pen SDK's SpenSurfaceView, the canvas a note page is drawn and edited
 * on. The real one is a native-rendered SurfaceView; this one is a plain View that turns touches
 * into stroke objects on the page (or erases them, picks a colour, or pans and zooms, by the
 * action set for the touching tool type) and draws the page with android.graphics.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas. Page coordinates map to the view as (page - pan) * zoom + frame start, where the
 * frame start centres a page smaller than the view. Tool types are MotionEvent's (1 finger,
 * 2 stylus, 3 mouse, 4 eraser end); the actions are 1 pan / zoom, 2 pen, 4 eraser, 5 colour
 * picker.
 */
public class SpenSurfaceView extends View {
    private static final int ACTION_NONE = 0;
    private static final int ACTION_GESTURE = 1;
    private static final int ACTION_STROKE = 2;
    private static final int ACTION_ERASER = 4;
    private static final int ACTION_COLOR_PICKER = 5;
    /** Pen and eraser sizes are in 1/360 of the page width. */
    private static final float SIZE_UNITS = 360f;
    private static final float MAX_ZOOM = 4f;

    private final SparseIntArray mToolTypeActions = new SparseIntArray();
    private SpenPageDoc mPageDoc;
    private SpenSettingPenInfo mPenInfo = new SpenSettingPenInfo();
    private SpenSettingRemoverInfo mRemoverInfo = new SpenSettingRemoverInfo();

    private SpenTouchListener mTouchListener;
    private SpenHoverListener mHoverListener;
    private SpenPenChangeListener mPenChangeListener;
    private SpenRemoverChangeListener mRemoverChangeListener;
    private SpenColorPickerListener mColorPickerListener;
    private SpenControlListener mControlListener;

    private float mZoom = 1f;
    private float mMinZoom = 0f;
    private boolean mZoomSet;
    private final PointF mPan = new PointF();
    private int mBlankColor = Color.DKGRAY;
    private boolean mToolTipEnabled;
    private boolean mScrollBarEnabled;
    private boolean mClosed;

    /** The touch gesture in progress: its action, the stroke's points, the last touch. */
    private int mAction = ACTION_NONE;
    private final ArrayList<PointF> mPoints = new ArrayList<PointF>();
    private float[] mPressures = new float[64];
    private final PointF mLastTouch = new PointF();
    private float mLastSpan;
    private Bitmap mPickerPage;
    private PointF mHover;
    private int mHoverAction;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpenSurfaceView(Context context) {
        super(context);
        Spen.checkInitialized();
        setFocusable(true);
        mToolTypeActions.put(MotionEvent.TOOL_TYPE_FINGER, ACTION_STROKE);
        mToolTypeActions.put(MotionEvent.TOOL_TYPE_STYLUS, ACTION_STROKE);
        mToolTypeActions.put(MotionEvent.TOOL_TYPE_MOUSE, ACTION_STROKE);
        mToolTypeActions.put(MotionEvent.TOOL_TYPE_ERASER, ACTION_ERASER);
    }

    // ---- page

    /** Shows and edits page; the view is fitted to it again. */
    public void setPageDoc(SpenPageDoc page, boolean isUpdate) {
        cancelGesture();
        mPageDoc = page;
        mPan.set(0, 0);
        mZoomSet = false;
        fitZoom();
        if (isUpdate) {
            invalidate();
        }
    }

    /** Draws the page again. */
    public void update() {
        invalidate();
    }

    public void updateScreenFrameBuffer() {
        clampPan();
        invalidate();
    }

    /** Shows what an undo changed. */
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        if (infos != null && infos.length > 0) {
            invalidate();
        }
    }

    /** Shows what a redo changed. */
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        if (infos != null && infos.length > 0) {
            invalidate();
        }
    }

    /** The page with its background and strokes, at ratio times its size; null without a page. */
    public Bitmap capturePage(float ratio) {
        if (mPageDoc == null || !mPageDoc.isValid() || ratio <= 0) {
            return null;
        }
        int w = Math.max(1, Math.round(mPageDoc.getWidth() * ratio));
        int h = Math.max(1, Math.round(mPageDoc.getHeight() * ratio));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(ratio, ratio);
        drawPage(canvas, false);
        return bitmap;
    }

    /** Ends the canvas: the gesture in progress is dropped, the page and listeners let go. */
    public void close() {
        cancelGesture();
        mClosed = true;
        mPageDoc = null;
        mTouchListener = null;
        mHoverListener = null;
        mPenChangeListener = null;
        mRemoverChangeListener = null;
        mColorPickerListener = null;
        mControlListener = null;
    }

    // ---- view frame

    public int getCanvasWidth() {
        return getWidth();
    }

    public int getCanvasHeight() {
        return getHeight();
    }

    public void setBlankColor(int color) {
        mBlankColor = color;
        invalidate();
    }

    /** When on, a circle of the pen's or eraser's size follows a hovering stylus. */
    public void setToolTipEnabled(boolean enabled) {
        mToolTipEnabled = enabled;
    }

    /** When on, bars at the right and bottom edges show where a zoomed page is panned to. */
    public void setScrollBarEnabled(boolean enabled) {
        mScrollBarEnabled = enabled;
        invalidate();
    }

    public float getZoomRatio() {
        return mZoom;
    }

    public void setMinZoomRatio(float ratio) {
        mMinZoom = ratio;
        if (mZoom < ratio) {
            mZoom = ratio;
        }
        clampPan();
        invalidate();
    }

    /** Zooms to ratio with the page point (centerX, centerY) in the view's middle. */
    public void setZoom(float centerX, float centerY, float ratio) {
        mZoomSet = true;
        mZoom = clampZoom(ratio);
        mPan.set(centerX - getWidth() / 2f / mZoom, centerY - getHeight() / 2f / mZoom);
        clampPan();
        invalidate();
    }

    /** The page point at the top-left of the page's frame in the view. */
    public PointF getPan() {
        return new PointF(mPan.x, mPan.y);
    }

    public void setPan(PointF pan) {
        mPan.set(pan.x, pan.y);
        clampPan();
        invalidate();
    }

    /** Where the page's frame starts in the view: a page smaller than the view is centred. */
    public PointF getFrameStartPosition() {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            return new PointF();
        }
        return new PointF(Math.max(0, (getWidth() - mPageDoc.getWidth() * mZoom) / 2),
                Math.max(0, (getHeight() - mPageDoc.getHeight() * mZoom) / 2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mZoomSet) {
            fitZoom();
        }
        clampPan();
    }

    private void fitZoom() {
        if (mPageDoc == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float fit = Math.min((float) getWidth() / mPageDoc.getWidth(),
                (float) getHeight() / mPageDoc.getHeight());
        mZoom = Math.max(mMinZoom, fit);
    }

    private float clampZoom(float ratio) {
        float max = Math.max(MAX_ZOOM, mMinZoom);
        return Math.max(mMinZoom, Math.min(ratio > 0 ? ratio : mZoom, max));
    }

    private void clampPan() {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            return;
        }
        float maxX = Math.max(0, mPageDoc.getWidth() - getWidth() / mZoom);
        float maxY = Math.max(0, mPageDoc.getHeight() - getHeight() / mZoom);
        mPan.set(Math.max(0, Math.min(mPan.x, maxX)), Math.max(0, Math.min(mPan.y, maxY)));
    }

    private PointF toPage(float x, float y) {
        PointF start = getFrameStartPosition();
        return new PointF((x - start.x) / mZoom + mPan.x, (y - start.y) / mZoom + mPan.y);
    }

    // ---- settings and listeners

    public int getToolTypeAction(int toolType) {
        return mToolTypeActions.get(toolType, ACTION_NONE);
    }

    public void setToolTypeAction(int toolType, int action) {
        mToolTypeActions.put(toolType, action);
    }

    public SpenSettingPenInfo getPenSettingInfo() {
        return new SpenSettingPenInfo(mPenInfo);
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (info == null) {
            return;
        }
        mPenInfo = new SpenSettingPenInfo(info);
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(new SpenSettingPenInfo(mPenInfo));
        }
    }

    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return new SpenSettingRemoverInfo(mRemoverInfo);
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (info == null) {
            return;
        }
        mRemoverInfo = new SpenSettingRemoverInfo(info);
        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(new SpenSettingRemoverInfo(mRemoverInfo));
        }
    }

    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

    public void setHoverListener(SpenHoverListener listener) {
        mHoverListener = listener;
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        mRemoverChangeListener = listener;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /** Kept for a selection tool, which this canvas does not have. */
    public void setControlListener(SpenControlListener listener) {
        mControlListener = listener;
    }

    // ---- touch

    /** Drops the stroke being drawn. */
    public void cancelStroke() {
        if (mAction == ACTION_STROKE) {
            cancelGesture();
        }
    }

    private void cancelGesture() {
        if (mAction == ACTION_ERASER && mPageDoc != null && mPageDoc.isValid()) {
            mPageDoc.endHistoryGroup();
        }
        mAction = ACTION_NONE;
        mPoints.clear();
        mPickerPage = null;
        invalidate();
    }

    private int actionFor(MotionEvent event) {
        int toolType = event.getToolType(0);
        if (toolType == MotionEvent.TOOL_TYPE_UNKNOWN) {
            toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        return getToolTypeAction(toolType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClosed || mPageDoc == null || !mPageDoc.isValid()) {
            return false;
        }
        if (mTouchListener != null && mTouchListener.onTouch(this, event)) {
            return true;
        }
        int masked = event.getActionMasked();
        if (masked == MotionEvent.ACTION_DOWN) {
            cancelGesture();
            mAction = actionFor(event);
        }
        switch (mAction) {
            case ACTION_STROKE:
                onStrokeEvent(event, masked);
                break;
            case ACTION_ERASER:
                onEraserEvent(event, masked);
                break;
            case ACTION_GESTURE:
                onGestureEvent(event, masked);
                break;
            case ACTION_COLOR_PICKER:
                onColorPickerEvent(event, masked);
                break;
            // An action this stub does not handle, such as the selection mode the vendor canvas
            // offers, does nothing here, though the touch is still consumed below.
            default:
                break;
        }
        if (masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_CANCEL) {
            mAction = ACTION_NONE;
            mPoints.clear();
            mPickerPage = null;
        }
        return true;
    }

    private void onStrokeEvent(MotionEvent event, int masked) {
        switch (masked) {
            case MotionEvent.ACTION_DOWN:
                addPoint(event.getX(), event.getY(), event.getPressure());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addPoint(event.getHistoricalX(h), event.getHistoricalY(h),
                            event.getHistoricalPressure(h));
                }
                addPoint(event.getX(), event.getY(), event.getPressure());
                if (masked == MotionEvent.ACTION_UP && !mPoints.isEmpty()) {
                    int n = mPoints.size();
                    float[] pressures = new float[n];
                    System.arraycopy(mPressures, 0, pressures, 0, n);
                    SpenObjectStroke stroke = new SpenObjectStroke(mPenInfo.name,
                            mPoints.toArray(new PointF[n]), pressures, mPenInfo.color,
                            mPenInfo.size);
                    mPoints.clear();
                    mPageDoc.appendObject(stroke);
                }
                break;
            default:
                break;
        }
        invalidate();
    }

    private void addPoint(float x, float y, float pressure) {
        PointF p = toPage(x, y);
        int n = mPoints.size();
        if (n > 0 && mPoints.get(n - 1).equals(p.x, p.y)) {
            return;
        }
        if (n == mPressures.length) {
            float[] grown = new float[n * 2];
            System.arraycopy(mPressures, 0, grown, 0, n);
            mPressures = grown;
        }
        mPressures[n] = Math.max(0f, Math.min(pressure, 1f));
        mPoints.add(p);
    }

    private void onEraserEvent(MotionEvent event, int masked) {
        switch (masked) {
            case MotionEvent.ACTION_DOWN:
                mPageDoc.startHistoryGroup();
                mLastTouch.set(toPage(event.getX(), event.getY()));
                eraseAt(mLastTouch);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    eraseAlong(toPage(event.getHistoricalX(h), event.getHistoricalY(h)));
                }
                eraseAlong(toPage(event.getX(), event.getY()));
                if (masked == MotionEvent.ACTION_UP) {
                    mPageDoc.endHistoryGroup();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPageDoc.endHistoryGroup();
                break;
            default:
                break;
        }
        invalidate();
    }

    private float eraserRadius() {
        return mRemoverInfo.size * mPageDoc.getWidth() / SIZE_UNITS / 2;
    }

    /** Erases at points along the way from the last touch to p, half a radius apart. */
    private void eraseAlong(PointF p) {
        float step = Math.max(1f, eraserRadius() / 2);
        float dx = p.x - mLastTouch.x;
        float dy = p.y - mLastTouch.y;
        int steps = (int) Math.ceil(Math.hypot(dx, dy) / step);
        for (int i = 1; i <= steps; i++) {
            eraseAt(new PointF(mLastTouch.x + dx * i / steps, mLastTouch.y + dy * i / steps));
        }
        mLastTouch.set(p);
    }

    /**
     * Removes the strokes within the eraser's radius of c (remover type 1), or cuts away the
     * parts of them within it (type 0): a stroke becomes the runs of it left outside the circle.
     */
    private void eraseAt(PointF c) {
        float r = eraserRadius();
        for (SpenObjectBase o : mPageDoc.getObjectList(SpenObjectBase.TYPE_STROKE)) {
            SpenObjectStroke stroke = (SpenObjectStroke) o;
            PointF[] pts = stroke.getPoints();
            boolean hit = Math.hypot(pts[0].x - c.x, pts[0].y - c.y) <= r;
            for (int i = 1; i < pts.length && !hit; i++) {
                hit = distanceToSegment(c, pts[i - 1], pts[i]) <= r;
            }
            if (!hit) {
                continue;
            }
            if (mRemoverInfo.type != 0) {
                mPageDoc.removeObject(stroke);
            } else {
                mPageDoc.replaceObject(stroke, cut(stroke, pts, c, r));
            }
        }
    }

    /** The pieces of a stroke outside the circle (c, r), each of two points or more. */
    private static List<SpenObjectBase> cut(SpenObjectStroke stroke, PointF[] pts, PointF c,
            float r) {
        float[] pressures = stroke.getPressures();
        List<SpenObjectBase> pieces = new ArrayList<SpenObjectBase>();
        ArrayList<PointF> run = new ArrayList<PointF>();
        ArrayList<Float> runPressures = new ArrayList<Float>();
        if (Math.hypot(pts[0].x - c.x, pts[0].y - c.y) > r) {
            run.add(pts[0]);
            runPressures.add(pressures[0]);
        }
        for (int i = 1; i < pts.length; i++) {
            PointF a = pts[i - 1];
            PointF b = pts[i];
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            // |a + t (b - a) - c| = r gives the segment's way in (t1) and out (t2) of the circle.
            double qa = dx * dx + dy * dy;
            double qb = 2 * (dx * (a.x - c.x) + dy * (a.y - c.y));
            double qc = (a.x - c.x) * (a.x - c.x) + (a.y - c.y) * (a.y - c.y) - r * r;
            double disc = qb * qb - 4 * qa * qc;
            double t1 = 2;
            double t2 = 2;
            if (qa > 0 && disc > 0) {
                t1 = (-qb - Math.sqrt(disc)) / (2 * qa);
                t2 = (-qb + Math.sqrt(disc)) / (2 * qa);
            } else if (qc <= 0) {
                t1 = -1;
            }
            if (t1 >= 1 || t2 <= 0) {
                run.add(b);
                runPressures.add(pressures[i]);
                continue;
            }
            if (t1 > 0) {
                run.add(new PointF(a.x + (float) t1 * dx, a.y + (float) t1 * dy));
                runPressures.add(pressures[i - 1]);
            }
            addPiece(pieces, stroke, run, runPressures);
            if (t2 < 1) {
                run.add(new PointF(a.x + (float) t2 * dx, a.y + (float) t2 * dy));
                runPressures.add(pressures[i]);
                run.add(b);
                runPressures.add(pressures[i]);
            }
        }
        addPiece(pieces, stroke, run, runPressures);
        return pieces;
    }

    private static void addPiece(List<SpenObjectBase> pieces, SpenObjectStroke stroke,
            ArrayList<PointF> run, ArrayList<Float> runPressures) {
        if (run.size() >= 2) {
            float[] pressures = new float[run.size()];
            for (int i = 0; i < pressures.length; i++) {
                pressures[i] = runPressures.get(i);
            }
            pieces.add(new SpenObjectStroke(stroke.getPenName(),
                    run.toArray(new PointF[run.size()]), pressures, stroke.getColor(),
                    stroke.getPenSize()));
        }
        run.clear();
        runPressures.clear();
    }

    private static double distanceToSegment(PointF c, PointF a, PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float len = dx * dx + dy * dy;
        float t = len == 0 ? 0 : ((c.x - a.x) * dx + (c.y - a.y) * dy) / len;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(a.x + t * dx - c.x, a.y + t * dy - c.y);
    }

    /** One finger pans the page, two zoom it around the point between them. */
    private void onGestureEvent(MotionEvent event, int masked) {
        switch (masked) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                mLastSpan = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastTouch.set(event.getX(stay), event.getY(stay));
                mLastSpan = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && mLastSpan > 0) {
                    float spanNow = span(event);
                    float fx = (event.getX(0) + event.getX(1)) / 2;
                    float fy = (event.getY(0) + event.getY(1)) / 2;
                    PointF focus = toPage(fx, fy);
                    mZoomSet = true;
                    mZoom = clampZoom(mZoom * spanNow / mLastSpan);
                    PointF start = getFrameStartPosition();
                    mPan.set(focus.x - (fx - start.x) / mZoom, focus.y - (fy - start.y) / mZoom);
                    mLastSpan = spanNow;
                } else {
                    mPan.offset(-(event.getX() - mLastTouch.x) / mZoom,
                            -(event.getY() - mLastTouch.y) / mZoom);
                    mLastTouch.set(event.getX(), event.getY());
                }
                clampPan();
                invalidate();
                break;
            default:
                break;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Tells the colour listener the colour of the page (or blank) under the touch. */
    private void onColorPickerEvent(MotionEvent event, int masked) {
        if (masked == MotionEvent.ACTION_DOWN) {
            mPickerPage = capturePage(1f);
        }
        if (masked != MotionEvent.ACTION_DOWN && masked != MotionEvent.ACTION_MOVE
                && masked != MotionEvent.ACTION_UP) {
            return;
        }
        PointF p = toPage(event.getX(), event.getY());
        int color = mBlankColor;
        if (mPickerPage != null && p.x >= 0 && p.y >= 0 && p.x < mPickerPage.getWidth()
                && p.y < mPickerPage.getHeight()) {
            color = mPickerPage.getPixel((int) p.x, (int) p.y);
        }
        PointF start = getFrameStartPosition();
        float originX = start.x - mPan.x * mZoom;
        float originY = start.y - mPan.y * mZoom;
        if (mColorPickerListener != null) {
            mColorPickerListener.onChanged(color, (int) (event.getX() - originX),
                    (int) (event.getY() - originY));
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (mHoverListener != null && mHoverListener.onHover(this, event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                mHover = new PointF(event.getX(), event.getY());
                mHoverAction = actionFor(event);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                mHover = null;
                break;
            default:
                break;
        }
        if (mToolTipEnabled) {
            invalidate();
        }
        return true;
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBlankColor);
        if (mPageDoc == null || !mPageDoc.isValid()) {
            return;
        }
        PointF start = getFrameStartPosition();
        canvas.save();
        canvas.translate(start.x, start.y);
        canvas.scale(mZoom, mZoom);
        canvas.translate(-mPan.x, -mPan.y);
        drawPage(canvas, true);
        canvas.restore();

        float unit = mPageDoc.getWidth() / SIZE_UNITS * mZoom;
        if (mToolTipEnabled && mHover != null
                && (mHoverAction == ACTION_STROKE || mHoverAction == ACTION_ERASER)) {
            float size = mHoverAction == ACTION_STROKE ? mPenInfo.size : mRemoverInfo.size;
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(mHover.x, mHover.y, Math.max(2f, size * unit / 2), mPaint);
        }
        if (mScrollBarEnabled) {
            drawScrollBars(canvas);
        }
    }

    private void drawScrollBars(Canvas canvas) {
        float shownW = getWidth() / mZoom;
        float shownH = getHeight() / mZoom;
        float thickness = 4 * getResources().getDisplayMetrics().density;
        mPaint.reset();
        mPaint.setColor(0x80808080);
        if (shownW < mPageDoc.getWidth()) {
            float l = mPan.x / mPageDoc.getWidth() * getWidth();
            float r = (mPan.x + shownW) / mPageDoc.getWidth() * getWidth();
            canvas.drawRect(l, getHeight() - thickness, r, getHeight(), mPaint);
        }
        if (shownH < mPageDoc.getHeight()) {
            float t = mPan.y / mPageDoc.getHeight() * getHeight();
            float b = (mPan.y + shownH) / mPageDoc.getHeight() * getHeight();
            canvas.drawRect(getWidth() - thickness, t, getWidth(), b, mPaint);
        }
    }

    /** The page in page coordinates: white, its background, its strokes, the stroke in progress. */
    private void drawPage(Canvas canvas, boolean withCurrentStroke) {
        int w = mPageDoc.getWidth();
        int h = mPageDoc.getHeight();
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        canvas.drawColor(Color.WHITE);
        Bitmap background = mPageDoc.getBackgroundImage();
        if (background != null && !background.isRecycled()) {
            mPaint.reset();
            mPaint.setFilterBitmap(true);
            canvas.drawBitmap(background, null, backgroundRect(background, w, h), mPaint);
        }
        for (SpenObjectBase o : mPageDoc.getObjectList(SpenObjectBase.TYPE_STROKE)) {
            SpenObjectStroke s = (SpenObjectStroke) o;
            drawStroke(canvas, s.getPenName(), s.getColor(), s.getPenSize(), s.getPoints(),
                    s.getPressures(), w);
        }
        if (withCurrentStroke && mAction == ACTION_STROKE && !mPoints.isEmpty()) {
            int n = mPoints.size();
            float[] pressures = new float[n];
            System.arraycopy(mPressures, 0, pressures, 0, n);
            drawStroke(canvas, mPenInfo.name, mPenInfo.color, mPenInfo.size,
                    mPoints.toArray(new PointF[n]), pressures, w);
        }
        canvas.restore();
    }

    private RectF backgroundRect(Bitmap background, int w, int h) {
        float bw = background.getWidth();
        float bh = background.getHeight();
        switch (mPageDoc.getBackgroundImageMode()) {
            case SpenPageDoc.BACKGROUND_IMAGE_MODE_STRETCH:
                return new RectF(0, 0, w, h);
            case SpenPageDoc.BACKGROUND_IMAGE_MODE_FIT: {
                float scale = Math.min(w / bw, h / bh);
                bw *= scale;
                bh *= scale;
                break;
            }
            default:
                break;
        }
        float left = (w - bw) / 2;
        float top = (h - bh) / 2;
        return new RectF(left, top, left + bw, top + bh);
    }

    /**
     * A stroke as its pen draws it: round ends and a smoothed path; a pencil thinner and lighter,
     * a marker with square ends, the brushes and nib pens wider where pressed harder.
     */
    private void drawStroke(Canvas canvas, String penName, int color, float size, PointF[] pts,
            float[] pressures, int pageWidth) {
        String pen = penName == null ? "" : penName.substring(penName.lastIndexOf('.') + 1);
        float width = Math.max(1f, size * pageWidth / SIZE_UNITS);
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        boolean byPressure = false;
        if (pen.equals("Pencil")) {
            width /= 2;
            mPaint.setAlpha(Color.alpha(color) * 3 / 4);
        } else if (pen.equals("Marker")) {
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStrokeJoin(Paint.Join.BEVEL);
        } else if (pen.equals("Brush") || pen.equals("ChineseBrush")
                || pen.equals("FountainPen") || pen.equals("ObliquePen")) {
            byPressure = true;
        }
        if (pts.length == 1) {
            mPaint.setStyle(Paint.Style.FILL);
            float r = width / 2 * (byPressure ? Math.max(0.2f, pressures[0]) : 1f);
            canvas.drawCircle(pts[0].x, pts[0].y, r, mPaint);
            return;
        }
        if (byPressure) {
            for (int i = 1; i < pts.length; i++) {
                float p = (pressures[i - 1] + pressures[i]) / 2;
                mPaint.setStrokeWidth(width * Math.max(0.2f, p));
                canvas.drawLine(pts[i - 1].x, pts[i - 1].y, pts[i].x, pts[i].y, mPaint);
            }
            return;
        }
        mPaint.setStrokeWidth(width);
        Path path = new Path();
        path.moveTo(pts[0].x, pts[0].y);
        for (int i = 1; i < pts.length; i++) {
            path.quadTo(pts[i - 1].x, pts[i - 1].y, (pts[i - 1].x + pts[i].x) / 2,
                    (pts[i - 1].y + pts[i].y) / 2);
        }
        path.lineTo(pts[pts.length - 1].x, pts[pts.length - 1].y);
        canvas.drawPath(path, mPaint);
    }
}
