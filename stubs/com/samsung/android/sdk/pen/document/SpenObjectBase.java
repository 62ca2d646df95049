/*
 * Stand-in for the vendor pen SDK's SpenObjectBase: an object on a note page.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

/** An object on a note page; its type tells strokes (TYPE_STROKE) from other objects. */
public abstract class SpenObjectBase {
    public static final int TYPE_STROKE = 1;

    public abstract int getType();

    /** The area the object covers, in page coordinates. */
    public abstract RectF getRect();
}
