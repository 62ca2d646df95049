/*
 * Two orderings for media lists: by date or by title.
 */
package com.sec.samsung.collage.core;

public enum MediaSortType {
    DATE,
    TITLE
}
