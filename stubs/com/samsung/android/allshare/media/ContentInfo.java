/*
 * Stand-in for com.samsung.android.allshare.media.ContentInfo of the AllShare (DLNA) framework
 * SDK: how a player is to show an item. The app passes none, and the stand-in players show
 * every item from its start, so it carries nothing.
 */
package com.samsung.android.allshare.media;

/** Playback details of a show request. */
public final class ContentInfo {
    private ContentInfo() {
    }
}
