/*
 * Three media filters: images only, videos only, or both.
 */
package com.sec.samsung.collage.core;

public enum MediaFilterType {
    IMAGE,
    VIDEO,
    IMAGE_AND_VIDEO
}
