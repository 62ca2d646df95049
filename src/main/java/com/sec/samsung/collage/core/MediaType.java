/*
 * Holds sort codes LATEST 0 and OLDEST 1, and a nested MediaFilterType that is a distinct type
 * from the top-level enum of that name.
 */
package com.sec.samsung.collage.core;

public class MediaType {
    public static class SortByFilterType {
        public static final int LATEST = 0;
        public static final int OLDEST = 1;
    }

    public enum MediaFilterType {
        IMAGE, VIDEO, IMAGE_AND_VIDEO
    }
}
