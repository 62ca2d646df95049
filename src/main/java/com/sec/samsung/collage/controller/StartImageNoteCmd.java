/*
 * Opens the photo note editor for a local image when either image-note feature flag is on. The
 * body is activity, media item and note type; null or non-local items are logged and ignored.
 * Collage data for the file is loaded through DetailViewState first, and the editor activity
 * starts for a result only when the SPen SDK flag is set, so with only mUseImageNote set the
 * command stops after loading.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.app.imagenote.photonote.PhotoNote;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartImageNoteCmd extends SimpleCommand implements ICommand{
	private Activity mActivity = null;
	private static final String TAG = StartImageNoteCmd.class.getSimpleName();
    @Override
    public void execute(INotification notification) {
    	if(GalleryFeature.mUseImageNote || GalleryFeature.mUseSPenSDK30){
	    	Object args[] = (Object[])notification.getBody();
	    	mActivity = (Activity) args[0];	    	
	    	MediaItem mediaItem = (MediaItem)args[1];
	    	// Casting Object to int unboxes an Integer, so the third slot must be a non-null
	    	// Integer.
	    	int note_type = (int)args[2];
	    	 
	    	if(mediaItem == null) {
	            Log.e(TAG, "MediaItem is null");
	            return;
	        }
	        if(!(mediaItem instanceof LocalImage)) {
	            Log.e(TAG, "MediaItem must be a local image: " + mediaItem);
	            return;
	        }

	    	DetailViewState.loadCollageData(mediaItem.getFilePath());
	    	if(GalleryFeature.mUseSPenSDK30){
				Log.e(TAG,"Dana ImageNote CHeck "+mediaItem);
	    		Intent intent = new Intent(mActivity, PhotoNote.class);
	    		intent.setData(mediaItem.getContentUri());
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    		intent.putExtra("type", note_type);
	    		// The result returns to this activity under PhotoNote.IMAGE_NOTE_REQUEST.
	    		mActivity.startActivityForResult(intent, PhotoNote.IMAGE_NOTE_REQUEST);
	    		// Zero enter and exit animations, together with the no-animation flag, switch to
	    		// the editor with no transition.
	    		mActivity.overridePendingTransition(0, 0);
	    	}
	    }	    	
    }
}
