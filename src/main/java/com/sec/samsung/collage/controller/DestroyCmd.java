/*
 * Drops the facade tied to the activity that is being destroyed.
 */
package com.sec.samsung.collage.controller;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * The body is the GalleryActivity being destroyed. Its facade, with every proxy, mediator and
 * command registered on it, is dropped; the next request for that gallery id builds a new one.
 */
public class DestroyCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        GalleryActivity activity = (GalleryActivity) notification.getBody();
        // The facade is looked up by the activity passed in, so the body must be that same
        // GalleryActivity.
        GalleryFacade.removeInstance(activity);
    }
}
