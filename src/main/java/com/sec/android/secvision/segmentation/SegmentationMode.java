/*
 * Kinds of scribble path in segmentation.
 */
package com.sec.android.secvision.segmentation;

/**
 * What a scribble path marks: nothing yet, a hand-drawn loop around the foreground or the
 * background, or an intelligent stroke that IntelligentModeSelection turns into one of the loop
 * modes.
 */
public enum SegmentationMode {
    MODE_NONE,
    MODE_MANUAL_LOOP_FG,
    MODE_MANUAL_LOOP_BG,
    MODE_INTELLIGENT_FG,
    MODE_INTELLIGENT_BG
}
