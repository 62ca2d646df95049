/*
 * Opens the slideshow settings view by creating a SlideShowSettingsMediator on the activity from
 * the notification body and asking it to show itself.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.view.detailview.DetailViewState;
import com.sec.samsung.collage.view.slideshowsetting.SlideShowSettingsMediator;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowSlideshowSettingCmd extends SimpleCommand implements ICommand {

	@Override
	public void execute(INotification noti) {
        // Body layout: activity, media set path, image index; a null path or index is filled from
        // the static media set of DetailViewState.
        Object[] paramsIn = (Object[])noti.getBody();
        GalleryActivity activity = (GalleryActivity)paramsIn[0];
        String mediaSetPath = (String)paramsIn[1];
        Integer imageIndex = (Integer)paramsIn[2];
		// Any exception, including one from an unset static media set, is printed and ends the
		// command.
		try {
		         if ( mediaSetPath == null) {
					   mediaSetPath = DetailViewState.mMediaSet.getPath().toString();
				 }
				 if ( imageIndex == null) {
					   imageIndex  = DetailViewState.mMediaSet.getCoverMediaItem().getItemId();
				 }
				 SlideShowSettingsMediator slideshowSettingMediator = new SlideShowSettingsMediator("SLIDE_SHOW_SETTING_VIEW", (Context)activity);
				 slideshowSettingMediator.showSlideshowSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
