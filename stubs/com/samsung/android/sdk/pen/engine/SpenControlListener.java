/*
 * Stand-in for the vendor pen SDK's SpenControlListener: the selection box over objects. This
 * stand-in's canvas has no selection tool (the tool actions it knows are gesture, pen, eraser
 * and colour picker), so it never calls it.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

/** Told about a selection box over objects. */
public interface SpenControlListener {
    boolean onCreated(ArrayList<SpenObjectBase> objectList, ArrayList<Rect> rectList,
            ArrayList<SpenContextMenuItemInfo> menuList, ArrayList<Integer> styleList,
            int pressType, PointF point);

    boolean onClosed(ArrayList<SpenObjectBase> objectList);

    void onRectChanged(RectF rect, SpenObjectBase object);

    void onObjectChanged(ArrayList<SpenObjectBase> objectList);

    void onRotationChanged(float angle, SpenObjectBase object);

    boolean onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);
}
