/*
 * Maps between tab types and tab positions, where the layout depends on two GalleryFeature flags
 * read at each call. The enum's own stored index matches the full ten-tab layout, while the two
 * static from methods give the position in whichever of three layouts the flags select. Converting
 * a position to a type and back returns the same position as long as the flags do not change
 * between the two calls.
 */
package com.sec.samsung.collage.core;

import com.sec.android.gallery3d.util.GalleryFeature;

/**
 * Ten constants, with stored indexes 0 through 9 in declaration order, so getIndex equals ordinal
 * for every constant.
 */
public enum TabTagType {

    TAB_TAG_ALBUM(0),
    TAB_TAG_ALL(1),
    TAB_TAG_TIMELINE(2),
    TAB_TAG_LOCATION(3),
    TAB_TAG_FACE(4),
    TAB_TAG_FAVORITES(5),
    TAB_TAG_SPIRAL(6),
    TAB_TAG_SNS(7),
    TAB_TAG_TAG(8),
    TAB_SELECT_ALL(9);

    /**
     * Fixed per constant and equal to the constant's position in the full ten-tab layout; it
     * ignores the feature flags.
     */
    private int mIndex;

    private TabTagType(int index) {
        this.mIndex = index;
    }

    /**
     * Differs from from(TabTagType) when the layout is shorter: TAB_TAG_FAVORITES.getIndex() is 5,
     * but with both flags off from(TAB_TAG_FAVORITES) gives 3, so use from for visible positions.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * Maps a visible tab position to its type. GalleryFeature.mUseNLP is checked first, then
     * mUseFaceTag. With NLP the valid positions are 0..9, with face tag only 0..7, and
     * otherwise 0..5. Any other index throws RuntimeException. For example, index 3 gives LOCATION
     * with NLP, FACE with face tag only, and FAVORITES otherwise.
     */
    public static TabTagType from(int index) {

        TabTagType ttt;

        // The flags are read each time rather than cached, so a change to either flag alters every
        // later mapping.
        if (GalleryFeature.mUseNLP) {
            switch (index) {
                case 0:
                    ttt = TAB_TAG_ALBUM;
                    break;
                case 1:
                    ttt = TAB_TAG_ALL;
                    break;
                case 2:
                    ttt = TAB_TAG_TIMELINE;
                    break;
                case 3:
                    ttt = TAB_TAG_LOCATION;
                    break;
                case 4:
                    ttt = TAB_TAG_FACE;
                    break;
                case 5:
                    ttt = TAB_TAG_FAVORITES;
                    break;
                case 6:
                    ttt = TAB_TAG_SPIRAL;
                    break;
                case 7:
                    ttt = TAB_TAG_SNS;
                    break;
                case 8:
                    ttt = TAB_TAG_TAG;
                    break;
                case 9:
                    ttt = TAB_SELECT_ALL;
                    break;
                default:
                    // Every unlisted index, negative ones included, ends here; the throw also lets
                    // the compiler see ttt as assigned on all paths.
                    throw new RuntimeException("unknown tab");
            }
        } else if (GalleryFeature.mUseFaceTag) {
            switch (index) {
                case 0:
                    ttt = TAB_TAG_ALBUM;
                    break;
                case 1:
                    ttt = TAB_TAG_ALL;
                    break;
                case 2:
                    ttt = TAB_TAG_TIMELINE;
                    break;
                case 3:
                    ttt = TAB_TAG_FACE;
                    break;
                case 4:
                    ttt = TAB_TAG_FAVORITES;
                    break;
                case 5:
                    ttt = TAB_TAG_SPIRAL;
                    break;
                case 6:
                    ttt = TAB_TAG_SNS;
                    break;
                case 7:
                    ttt = TAB_SELECT_ALL;
                    break;
                default:
                    throw new RuntimeException("unknown tab");
            }
        } else {
            switch (index) {
                case 0:
                    ttt = TAB_TAG_ALBUM;
                    break;
                case 1:
                    ttt = TAB_TAG_ALL;
                    break;
                case 2:
                    ttt = TAB_TAG_TIMELINE;
                    break;
                case 3:
                    ttt = TAB_TAG_FAVORITES;
                    break;
                case 4:
                    ttt = TAB_TAG_SPIRAL;
                    break;
                case 5:
                    ttt = TAB_SELECT_ALL;
                    break;
                default:
                    throw new RuntimeException("unknown tab");
            }
        }
        return ttt;
    }

    /**
     * Inverse of from(int) under the same flag state: a type present in the current layout returns
     * the position that from(int) maps back to it. Types absent from the layout fall to a default
     * of 0, the album position. A null argument throws NullPointerException at the switch.
     */
    public static int from(TabTagType ttt) {

        int index;

        if (GalleryFeature.mUseNLP) {
            switch (ttt) {
                case TAB_TAG_ALBUM:
                    index = 0;
                    break;
                case TAB_TAG_ALL:
                    index = 1;
                    break;
                case TAB_TAG_TIMELINE:
                    index = 2;
                    break;
                case TAB_TAG_LOCATION:
                    index = 3;
                    break;
                case TAB_TAG_FACE:
                    index = 4;
                    break;
                case TAB_TAG_FAVORITES:
                    index = 5;
                    break;
                case TAB_TAG_SPIRAL:
                    index = 6;
                    break;
                case TAB_TAG_SNS:
                    index = 7;
                    break;
                case TAB_TAG_TAG:
                    index = 8;
                    break;
                case TAB_SELECT_ALL:
                    index = 9;
                    break;
                default:
                    // All ten constants are listed above, so this default is never reached in the
                    // NLP layout, but without it index would not be definitely assigned and the
                    // method would not compile.
                    index = 0;
                    break;
            }
        } else if (GalleryFeature.mUseFaceTag) {
            switch (ttt) {
                case TAB_TAG_ALBUM:
                    index = 0;
                    break;
                case TAB_TAG_ALL:
                    index = 1;
                    break;
                case TAB_TAG_TIMELINE:
                    index = 2;
                    break;
                case TAB_TAG_FACE:
                    index = 3;
                    break;
                case TAB_TAG_FAVORITES:
                    index = 4;
                    break;
                case TAB_TAG_SPIRAL:
                    index = 5;
                    break;
                case TAB_TAG_SNS:
                    index = 6;
                    break;
                case TAB_SELECT_ALL:
                    index = 7;
                    break;
                default:
                    // Reached for TAB_TAG_LOCATION and TAB_TAG_TAG, the two types without a
                    // position in this eight-tab layout.
                    index = 0;
                    break;
            }
        } else {
            switch (ttt) {
                case TAB_TAG_ALBUM:
                    index = 0;
                    break;
                case TAB_TAG_ALL:
                    index = 1;
                    break;
                case TAB_TAG_TIMELINE:
                    index = 2;
                    break;
                case TAB_TAG_FAVORITES:
                    index = 3;
                    break;
                case TAB_TAG_SPIRAL:
                    index = 4;
                    break;
                case TAB_SELECT_ALL:
                    index = 5;
                    break;
                default:
                    // Reached for LOCATION, FACE, SNS and TAG; callers cannot tell these apart
                    // from TAB_TAG_ALBUM by the returned 0.
                    index = 0;
                    break;
            }
        }
        return index;
    }
}
