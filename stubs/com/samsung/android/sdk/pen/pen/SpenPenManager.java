/*
 * Stand-in for the vendor pen SDK's SpenPenManager: the pens the SDK offers. The stand-in's
 * canvas (engine.SpenSurfaceView) draws each of them with android.graphics.
 */
package com.samsung.android.sdk.pen.pen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Lists the pens. */
public class SpenPenManager {
    static final String PEN_PACKAGE = "com.samsung.android.sdk.pen.pen.preload.";

    /** The pens in the order the setting panel shows them. */
    private static final String[] PENS = {
        "InkPen", "Pencil", "Brush", "ChineseBrush", "Marker", "FountainPen", "ObliquePen",
        "MagicPen",
    };

    public SpenPenManager(Context context) {
    }

    public List<SpenPenInfo> getPenInfoList() {
        List<SpenPenInfo> list = new ArrayList<SpenPenInfo>();
        for (String name : PENS) {
            list.add(new SpenPenInfo(name));
        }
        return list;
    }
}
