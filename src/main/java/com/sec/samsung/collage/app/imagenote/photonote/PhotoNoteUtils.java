/*
 * Static helpers for photo notes: a whole-file copy, an in-place rotation of a saved note
 * document, and a probe for whether the S Pen SDK classes load.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.sec.android.gallery3d.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoNoteUtils {
	private static final String TAG = PhotoNoteUtils.class.getSimpleName();

	/**
	 * Copies the source file to the destination path, overwriting it.
	 * 
	 * @return false if an I/O error occurred
	 */
	
	public static boolean copyFile(String src, String dest) {

		final File srcFile = new File(src);
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dest, false);

			int ret = -1;
			byte[] buf = new byte[1024];
			while ((ret = in.read(buf, 0, 1024)) != -1) {
				out.write(buf, 0, ret);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			Utils.closeSilently(in);
			Utils.closeSilently(out);
		}
		return true;
	}

	public static void rotateNoteDoc(Context context, String path, double rotation) {
		try {
			NoteSpenSurfaceView.initializeSPenSDK(context);
			
			// Opens the note writable with the given rotation and writes it back to the same path;
			// any failure is only printed, leaving the file as it was up to that point.
			SpenNoteDoc mSpenNoteDoc = new SpenNoteDoc(context, path, rotation, SpenNoteDoc.MODE_WRITABLE);
			mSpenNoteDoc.attachToFile(path);
			mSpenNoteDoc.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isSpenSdk30Supported (Context context) {
		boolean isSupported = false;
		
		try {
			// A NoClassDefFoundError here means the SDK classes are absent, so false is returned
			// instead of crashing.
			isSupported = NoteSpenSurfaceView.initializeSPenSDK(context);
		} catch (NoClassDefFoundError e) {
			Log.w("COLLAGE", "spen sdk 3.0 is not supported");
		}
		
		return isSupported;
	}
}
