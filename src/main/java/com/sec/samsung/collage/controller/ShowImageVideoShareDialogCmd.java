/*
 * Shares the result of a multi-format conversion, or the current selection, and then leaves
 * selection mode. execute reads a Context and the type flag. It then reads the status proxy's new
 * MP4 path. When a path is set, the multi-format share state is switched off and the selection is
 * replaced by the single media item found for that file. The file is looked up as a video in
 * MediaStore, with a plain file URI as a fallback for jpg paths. In every case where the status
 * proxy exists, a share notification and then EXIT_SELECTION_MODE are sent.
 */
package com.sec.samsung.collage.controller;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;

import java.io.File;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowImageVideoShareDialogCmd extends SimpleCommand{

	private Context mContext;
	/**
	 * Picks the share notification in the same way as the conversion dialog: true sends
	 * LAST_SHARE_APP and false sends SHOW_SHARE_DIALOG.
	 */
	boolean type; 
    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        mContext = (Context)params[0];
        type = (Boolean)params[1];
        showImageVideoShareDialog();

    }
 
    private void showImageVideoShareDialog(){
        StatusProxy sproxy = (StatusProxy) GalleryFacade.getInstance((GalleryActivity) this.mContext).retrieveProxy("STATUS_PROXY");
    	// Without a status proxy nothing happens at all, not even the share notification.
    	if(sproxy!=null){
    		String newFilePath = sproxy.getNewMP4FilePath();
            // With no new path the selection is left as it is, so the share goes out for whatever
            // was already selected.
            if (newFilePath != null) {
                sproxy.setMultiFormatShareActive(false, null);
                // Clearing the active flag comes before the selection rewrite, and both happen
                // only when a new file exists.
                updateSelectionModeProxy(newFilePath);   
            }
            // The share notification is sent before EXIT_SELECTION_MODE.
            showShareDialog();
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification("EXIT_SELECTION_MODE");   
    	}
    }
    private void updateSelectionModeProxy(String newFilePath){
    	SelectionModeProxy sproxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) this.mContext).retrieveProxy("SELECTION_MODE_PROXY");
        // removeAll runs first, so the selection ends up holding only the new file.
        sproxy.removeAll();
        addNewFile(newFilePath);
    }
    private void addNewFile(String newFilePath){
        SelectionModeProxy sproxy = (SelectionModeProxy) GalleryFacade.getInstance((GalleryActivity) this.mContext).retrieveProxy("SELECTION_MODE_PROXY");
        Uri uri = getUriFrom(newFilePath);
        // The fallback applies only when MediaStore has no video row and the path ends in
        // lowercase "jpg". For example, "/x/a.jpg" becomes a file URI, while "/x/a.JPG" keeps the
        // query result.
        if(uri==null&&newFilePath.endsWith("jpg")){
            uri=Uri.fromFile(new File(newFilePath));
        }
        GalleryApp galleryApp= (GalleryApp) mContext.getApplicationContext();
        DataManager manager = galleryApp.getDataManager();
        // DataManager maps the URI to a Path and then to a media object, which is cast to
        // MediaItem and added to the selection.
        Path path = manager.findPathByUri(uri);
        final MediaItem fileLocal = (MediaItem)(manager.getMediaObject(path,false));
        Log.i("","TARO 1 "+fileLocal);
        sproxy.add(fileLocal);
    }
    private Uri getUriFrom(String newFilePath){
    	Log.i("","Taro FC "+newFilePath);
    	// The selection matches the video DATA column exactly, with the path passed as a bound
    	// argument rather than concatenated into the SQL.
    	String selection = MediaStore.Video.Media.DATA + "=?";
    	String[] selectionArgs = new String[] { newFilePath };
    	Cursor cursor = null;
    	Uri uri = null;
    	try {
    	    cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.VideoColumns._ID }, selection, selectionArgs, null);
    	    // Only the first row is used. With no matching row the method returns null, which
    	    // sends addNewFile to its jpg fallback.
    	    if ( cursor != null && cursor.moveToFirst() ) {
    	        int id = cursor.getInt(0);
    	        uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    	    }    
    	} finally {
    	    // The finally block closes the cursor whether or not a row was found.
    	    Utils.closeSilently(cursor);
    	}
    	return uri;
    }
    
    private void showShareDialog() {
        Object[] params = new Object[2];
        params[0] = mContext;
        params[1] = true;
        if(type){
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "LAST_SHARE_APP", params);
        }
        else{
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "SHOW_SHARE_DIALOG", params);
        }           
    }
    
	    
}
