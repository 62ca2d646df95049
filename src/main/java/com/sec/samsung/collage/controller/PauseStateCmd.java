/*
 * Pauses the current view state through the view state proxy. Unlike the commands with array
 * bodies, this notification's body is the GalleryActivity itself.
 */
package com.sec.samsung.collage.controller;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PauseStateCmd extends SimpleCommand {

    @Override
    public void execute(INotification noti) {

        GalleryActivity activity = (GalleryActivity) noti.getBody();
        IViewStateProxy proxy = (IViewStateProxy) GalleryFacade.getInstance(activity)
            .retrieveProxy("VIEW_STATE_PROXY");
        proxy.pause();

    }
}
