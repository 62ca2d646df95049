/*
 * Lists the four launch modes: normal plus three pick variants.
 */
package com.sec.samsung.collage.core;

public enum LaunchModeType {
    ACTION_NORMAL,
    ACTION_PICK,
    ACTION_MULTIPLE_PICK,
    ACTION_PERSON_PICK
}
