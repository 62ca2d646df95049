/*
 * Contract for placing items in a grid of one to five columns, matching the COLUMM constants.
 * reset returns a list of float arrays built from a template object, column counts, item count and
 * margin. The two check methods test coordinates against horizontal and vertical limits, and the
 * getters report frame size and how many columns fit.
 */
package com.sec.samsung.collage.glview;

import java.util.ArrayList;

public interface GLAbsHoverPosition {
    public static final int COLUMM_1BY = 1;
    public static final int COLUMM_2BY = 2;
    public static final int COLUMM_3BY = 3;
    public static final int COLUMM_4BY = 4;
    public static final int COLUMM_5BY = 5;
    /**
     * Takes a template GlObject plus column, per-column and total item counts and a margin, and
     * returns one float array per list entry.
     */
    public ArrayList<float[]> reset(GlObject defObj, int columns, int itemInColumn, int itemCount, int margin);
    public float[] checkHorizontalScreenOut(float centerX, float rightL, float leftL, int addColumns);
    public float[] checkVerticalScreenOut(float y, float bl, float tR, int maxColCnt);
    public float getFrameWidth();
    public float getFrameHeight();
    public int getScreenColumnNumber(GlObject defObj, int margin);
}
