/*
 * Draws rectangle outlines on top of other content as a debugging overlay, with one list of
 * rectangles for each DebugType. Callers pass rectangles to showStrokeRect, which replaces the
 * list for that type and asks for a redraw. onDraw then strokes every list, and drawPath sets a
 * color and width on the one shared Paint before each list. cleanAll empties all three lists at
 * once.
 */
package com.samsung.android.strokemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DebugView extends View {
    
    /**
     * The lists hold the same RectF objects the caller passed in, so changing one of those
     * rectangles later changes what the next redraw shows.
     */
    private List<RectF> totalRect = null;
    private List<RectF> textRect = null;
    private List<RectF> gestureRect = null;

    private Paint paint = null;
    private Path path = null;

    public enum DebugType { TEXT, GESTURE, ALL };

    public DebugView(Context context) {
        super(context);
        init();
    }

    private void init() {
        totalRect = new ArrayList<RectF>();
        textRect = new ArrayList<RectF>();
        gestureRect = new ArrayList<RectF>();
        paint = new Paint();
        paint.setStyle(Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The lists are drawn in this order, so the blue TEXT and red GESTURE outlines land on top
        // of the thin green ALL outlines where they overlap.
        drawPath(canvas, DebugType.ALL, totalRect);
        drawPath(canvas, DebugType.TEXT, textRect);
        drawPath(canvas, DebugType.GESTURE, gestureRect);
    }

    public void cleanAll() {
        totalRect.clear();
        textRect.clear();
        gestureRect.clear();
        this.invalidate();
    }

    public void showStrokeRect(List<RectF> rectList, DebugType type) {
        // Any call makes the view visible, even one that passes an empty list; a null type leaves
        // all lists unchanged but still redraws.
        setVisibility(VISIBLE);

        if(type == DebugType.ALL) {
            totalRect.clear();
            for(RectF rect : rectList) {
                totalRect.add(rect);
            }
        } else if (type == DebugType.TEXT) {
            textRect.clear();
            for(RectF rect : rectList) {
                textRect.add(rect);
            }
        } else if (type == DebugType.GESTURE) {
            gestureRect.clear();
            for(RectF rect : rectList) {
                gestureRect.add(rect);
            }
        }

        invalidate();
    }

    private void drawPath(Canvas canvas, DebugType type, List<RectF> rectList) {
        if(type == DebugType.ALL) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1F);
        } else if(type == DebugType.TEXT) {
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(2F);
        } else if(type == DebugType.GESTURE) {
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2F);
        }

        if(rectList != null) {
            for(RectF rectF : rectList) {
                // Each rectangle becomes a closed four-sided path that starts at the top-left
                // corner, runs down, across and back up, and is stroked with the width set above.
                path = new Path();
                path.moveTo(rectF.left, rectF.top);
                path.lineTo(rectF.left, rectF.bottom);
                path.lineTo(rectF.right, rectF.bottom);
                path.lineTo(rectF.right, rectF.top);
                path.lineTo(rectF.left, rectF.top);
                path.close();

                canvas.drawPath(path, paint);
            }
        }
    }

    

}
