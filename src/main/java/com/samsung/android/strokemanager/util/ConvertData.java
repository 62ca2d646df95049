/*
 * Turns the stroke objects of a pen page document into a Stroker that holds one Stroke per pen
 * stroke, and drops points that lie too close to the previously kept point. The handwriting
 * language read from the context decides the flag that is passed to every stroke's setRectF. The
 * method returns null when the page is invalid, when listing the objects throws, when the list is
 * empty, or when no stroke keeps any point.
 */
package com.samsung.android.strokemanager.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.strokemanager.data.Stroke;
import com.samsung.android.strokemanager.data.Stroker;

import java.util.ArrayList;
import java.util.List;

public class ConvertData {

    public static Stroker convertSpenPageDocToStroker(SpenPageDoc pageDoc, Context context){

        Log.d("StrokeManager", "convertSpenPageDocToStroker");

        Stroker oldStroker = new Stroker();

        if(!pageDoc.isValid()) {
            Log.d("StrokeManager", "convertSpenPageDocToStroker PageDoc is not valid");
            return null;
        }

        List<Stroke> strokeList = new ArrayList<Stroke>();

        // getLanguage throws IllegalStateException when the setting is unset; it is not caught
        // here, so it reaches the caller instead of producing a null return.
        String strLang = LanguageUtils.getLanguage(context);
        // True for a language whose first two letters are zh, ko or ja, for example "ko_KR".
        boolean bIsCompositeLang = LanguageUtils.isCompositeLanguage(strLang);

        List<SpenObjectBase> objBaseList;

        try
        {
           objBaseList = pageDoc.getObjectList(SpenObjectBase.TYPE_STROKE);
        } catch (Exception e) {
           Log.e("StrokeManager", "convertSpenPageDocToStroker SpenPageDoc.getObjectList() has exception : " + e.getMessage());
           return null;
        }
        if (objBaseList == null || objBaseList.isEmpty()) {
            Log.d("StrokeManager", "convertSpenPageDocToStroker there are no objBase for recognize");
            return null;
        }
        // These persist across strokes, so each stroke's first point is compared with the last
        // point kept before it. The very first point is compared with (0,0), so a point at (1,1) is
        // dropped.
        float prePointX = 0;
        float prePointY = 0;

        for (SpenObjectBase objBase : objBaseList) {
            if (objBase != null && objBase instanceof SpenObjectStroke) {
                SpenObjectStroke objStroke = (SpenObjectStroke) objBase;
                Stroke stroke = new Stroke();
                // A stroke that lacks points or a rect is skipped whole and leaves
                // prePointX/prePointY unchanged.
                if(objStroke != null && objStroke.getPoints() != null && objStroke.getRect() != null) {
                    if(bIsCompositeLang) {
                        stroke.setRectF(objStroke.getRect(), true);
                    } else {
                        stroke.setRectF(objStroke.getRect(), false);
                    }

                    // skip points closer than 2 units to the previous one
                    for(PointF pt: objStroke.getPoints()) {
                        // Kept if either axis moved at least 2 from the last kept point: (10,10)
                        // then (11,13) is kept, (11,11) is not.
                        if(Math.abs(pt.x - prePointX) >= 2.0f || Math.abs(pt.y - prePointY) >= 2.0f) {
                            stroke.addPoint(pt);
                            prePointX = pt.x;
                            prePointY = pt.y;
                        }
                    }
                    // A stroke whose every point fell within 2 of the previous kept point ends up
                    // empty and is left out, so the Stroker can hold fewer strokes than the page.
                    if (stroke.getPointCount() > 0) {
                        oldStroker.addStroke(stroke.copy());
                    }
                }
            }
        }
        // Callers get null rather than an empty Stroker, so a null check covers every "nothing to
        // recognize" case.
        if (oldStroker.getStrokeCount() <= 0) {
            Log.d("StrokeManager", "convertSpenPageDocToStroker there are no strokes for recognize");
            return null;
        }
        return oldStroker;
    }
}
