/*
 * Defines filter types whose stored indexes are distinct powers of two, letting one int carry any
 * mix of them as bits, and turns a list of types into labels from a string-array resource.
 */
package com.sec.samsung.collage.core;

import android.content.Context;

import com.sec.android.app.collage.R;

import java.util.ArrayList;

public enum ViewByFilterType {
    ALL(1),
    LOCAL(2),
    CLOUD(4),
    FACEBOOK(8),
    PICASA(16),
    TCLOUD(32)
    ;

    private int mIndex;

    ViewByFilterType(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public static ArrayList<ViewByFilterType> getValidOptions() {
        ArrayList<ViewByFilterType> mValidOptions = new ArrayList<ViewByFilterType>();

        mValidOptions.add(ALL);
        mValidOptions.add(LOCAL);
        mValidOptions.add(CLOUD);
        mValidOptions.add(FACEBOOK);
        mValidOptions.add(PICASA);
        mValidOptions.add(TCLOUD);

        return mValidOptions;
    }

    public boolean isOptionSelected(int viewByType) {
        // Tests this type's bit: for viewByType 6, LOCAL (2) gives 2 and is selected, while ALL
        // (1) gives 0.
        return (getIndex() & viewByType) != 0;
    }

    public static String[] getViewByDisplayOptions(Context context,
                                                   ArrayList<ViewByFilterType> validOptions) {
        int len = validOptions.size();
        String[] options = context.getResources().getStringArray(R.array.view_by_choice); // all options list
        String[] menus = new String[len];

        for (int i = 0; i < len; i++) {
            // Indexes the resource array by ordinal, not by the bit value (CLOUD is ordinal 2 but
            // index 4), so the array must follow declaration order and have an entry for each used
            // ordinal.
            menus[i] = options[validOptions.get(i).ordinal()];
        }

        return menus;
    }
}
