/*
 * Resumes the view-state proxy registered for the GalleryActivity carried in the notification, and
 * does nothing if no proxy is registered.
 */
package com.sec.samsung.collage.controller;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ResumeStateCmd extends SimpleCommand{

    @Override
    public void execute(INotification notification) {
        // The body must be the activity itself, not an Object[].
        GalleryActivity galleryActivity = (GalleryActivity) notification.getBody();
        IViewStateProxy stateProxy = (IViewStateProxy)GalleryFacade.getInstance(galleryActivity)
                      .retrieveProxy("VIEW_STATE_PROXY");
        if(stateProxy != null) {
            stateProxy.resume();
        }
    }
}
