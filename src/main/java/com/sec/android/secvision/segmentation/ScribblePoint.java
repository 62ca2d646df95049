/*
 * Serializable so a recorded path can be saved along with its points.
 */
package com.sec.android.secvision.segmentation;

import java.io.Serializable;

/**
 * One recorded point of a ScribblePath. The coordinates are public and changed in place when
 * the path is offset.
 */
public class ScribblePoint implements Serializable {
    /**
     * Fixed serial version for the stream form.
     */
    private static final long serialVersionUID = 1L;

    public float x;
    public float y;

    public ScribblePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
