/*
 * Sends a back-key press to the view-state proxy that the facade for this activity holds under
 * "VIEW_STATE_PROXY". If no proxy is registered, nothing happens.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Extends SimpleCommand in Puremvc. Performs the backkeypressed response task.
 */
public class BackKeyPressedCmd extends SimpleCommand {

    @Override
    public void execute(INotification note) {
        // The body must be the activity itself, and it is cast to GalleryActivity to look up its
        // facade.
        Activity activity = (Activity) note.getBody();
        IViewStateProxy mViewStateProxy = (IViewStateProxy) GalleryFacade
                .getInstance((GalleryActivity) activity)
                .retrieveProxy("VIEW_STATE_PROXY");
        if (mViewStateProxy != null) {
            mViewStateProxy.onBackPressed();
        }
    }
}
