/* Stand-in for the pen SDK's SpenObjectBase (vendor S Pen SDK 3, not served by any registry); only what
 * the handwriting index reads. The photo note work fills in the rest of the pen document model. */
package com.samsung.android.sdk.pen.document;

/** An object on a note page; its type tells strokes (1) from other objects. */
public abstract class SpenObjectBase {
    public static final int TYPE_STROKE = 1;

    public abstract int getType();
}
