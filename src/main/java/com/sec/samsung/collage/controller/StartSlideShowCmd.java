/*
 * Starts the slideshow activity from a four-slot body: activity, burst-play flag, media set path
 * and start index. The explicit intent carries these values plus the gallery id and the app's
 * current cluster type, and it requests voice commands when the top view state is the detail view.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.Intent;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.samsung.collage.app.slideshow.SASlideShowActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartSlideShowCmd extends SimpleCommand implements ICommand {

    @Override
    public void execute(INotification notification) {
        Object[] args = (Object[]) notification.getBody();
        Activity activity = (Activity) args[0];
        // Unboxed, so slot 1 must be a non-null Boolean.
        boolean burstPlay = (Boolean) args[1];
        String mediaSetPath = (String) args[2];
        // With an Integer argument, putExtra resolves to the Serializable overload, so a null
        // index is stored as null rather than failing on unboxing.
        Integer index = (Integer) args[3];

        Intent intent = new Intent("com.android.collage.action.SLIDESHOW");
        intent.putExtra("GALLERY_ACTIVITY_ID", ((GalleryActivity) activity).getGalleryId());
        // setClass makes the intent explicit, so SASlideShowActivity is launched whatever the
        // action string is.
        intent.setClass(activity, SASlideShowActivity.class);
        intent.putExtra("burstplay", burstPlay);
        intent.putExtra("path", mediaSetPath);
        intent.putExtra("index", index);
        // The application context must be a GalleryApp for this cast.
        intent.putExtra("clusterType",
                ((GalleryApp) activity.getApplicationContext()).getCurrentClusterType());

        ViewStateProxy mViewStateProxy = (ViewStateProxy) GalleryFacade.getInstance(
                (GalleryActivity) activity).retrieveProxy("VIEW_STATE_PROXY");
        ViewState cur = mViewStateProxy.getTopState();
        // Only the detail view turns on startVoiceCommand; any other top state leaves the extra
        // unset.
        if(cur instanceof DetailViewState){
            intent.putExtra("startVoiceCommand", true);
        }
        
        activity.startActivity(intent);
    }

}
