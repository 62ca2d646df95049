/*
 * Lets the view state proxy prepare the options menu. The notification body is an Object array
 * holding the Menu and then the GalleryActivity. If no proxy is registered, the menu is left
 * untouched.
 */
package com.sec.samsung.collage.controller;

import android.view.Menu;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PrepareOptionMenuCmd extends SimpleCommand {

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        Menu menu = (Menu) params[0];
        GalleryActivity activity = (GalleryActivity) params[1];
        IViewStateProxy proxy = (IViewStateProxy) GalleryFacade.getInstance(activity)
            .retrieveProxy("VIEW_STATE_PROXY");
        if (proxy != null) {
            proxy.oPrepareOptionMenu(menu);
        }
    }
}
