/*
 * Forwards a selected options menu item to the view state proxy found through the gallery facade.
 * The notification body must be an Object array holding the MenuItem first and the GalleryActivity
 * second.
 */
package com.sec.samsung.collage.controller;

import android.view.MenuItem;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class OptionItemSelectedCmd extends SimpleCommand {

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        MenuItem menuItem = (MenuItem) params[0];
        GalleryActivity activity = (GalleryActivity) params[1];

        IViewStateProxy proxy = (IViewStateProxy) GalleryFacade.getInstance(activity)
            .retrieveProxy("VIEW_STATE_PROXY");
        proxy.onOptionItemSelected(menuItem);
    }
}
