/*
 * Stand-in for the vendor pen SDK's SpenContextMenuItemInfo: an item of the menu shown over
 * selected objects. This stand-in's canvas has no selection tool, so it never makes one.
 */
package com.samsung.android.sdk.pen.engine;

/** A menu item offered over selected objects. */
public class SpenContextMenuItemInfo {
}
