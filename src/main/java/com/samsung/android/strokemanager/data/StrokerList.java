package com.samsung.android.strokemanager.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strokers.
 */
public class StrokerList {
    private final List<Stroker> mStrokeList = new ArrayList<Stroker>();


    /**
     * Gets all a list of stroker.
     */
    public List<Stroker> getList() {
        return mStrokeList;
    }
}
