/* Stand-in for the pen SDK's SpenPageDoc (vendor S Pen SDK 3, not served by any registry); the page model
 * that the handwriting index reads. */
package com.samsung.android.sdk.pen.document;

import java.util.ArrayList;

/** A note page: the objects drawn on it, in drawing order. */
public class SpenPageDoc {
    private final ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();
    private boolean valid = true;

    public void appendObject(SpenObjectBase object) {
        objects.add(object);
    }

    /** The page's objects of the given type, in drawing order. */
    public ArrayList<SpenObjectBase> getObjectList(int type) {
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        for (SpenObjectBase o : objects) {
            if (o.getType() == type) {
                list.add(o);
            }
        }
        return list;
    }

    public boolean isValid() {
        return valid;
    }

    /** The page can't be used once its note is closed. */
    void close() {
        valid = false;
        objects.clear();
    }
}
