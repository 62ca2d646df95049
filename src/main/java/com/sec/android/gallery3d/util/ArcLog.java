/*
 * Thin wrapper over android.util.Log: each of the five level methods logs under the caller's tag,
 * or "Gallery" when the tag is null, and puts the current thread's id in front of the message.
 */
package com.sec.android.gallery3d.util;

import android.util.Log;

public class ArcLog {
	/**
	 * Every method checks this first, so false turns all of them into no-ops.
	 */
	static public final boolean LOG_ON = true;
	static public final  String TAG_COMMA = ", ";
	static public final  String TAG_THREAD = "thread: ";
	static public final  String TAG_Gallery = "Gallery";
	/**
	 * For example, v(null, "ready") called on thread 12 logs "thread: 12, ready" at verbose level
	 * under tag Gallery.
	 */
	static public void v(String tag, String msg) {
		if (LOG_ON)
			Log.v(tag != null ? tag : TAG_Gallery, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
	}
	
	static public void e(String tag, String msg) {
		if (LOG_ON)
			Log.e(tag != null ? tag : TAG_Gallery, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
	}
	
	static public void d(String tag, String msg) {
		if (LOG_ON)
			Log.d(tag != null ? tag : TAG_Gallery, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
	}
	
	static public void i(String tag, String msg) {
		if (LOG_ON)
			Log.i(tag != null ? tag : TAG_Gallery, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
	}
	
	static public void w(String tag, String msg) {
		if (LOG_ON)
			Log.w(tag != null ? tag : TAG_Gallery, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
	}
}
