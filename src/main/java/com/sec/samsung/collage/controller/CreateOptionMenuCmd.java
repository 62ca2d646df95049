/*
 * Forwards option-menu creation to the view-state proxy registered as VIEW_STATE_PROXY in the
 * facade for the given activity. The body holds the Menu first and the GalleryActivity second.
 * When no proxy is registered, the command does nothing.
 */
package com.sec.samsung.collage.controller;

import android.view.Menu;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class CreateOptionMenuCmd extends SimpleCommand
{
    @Override
    public void execute(INotification notification)
    {
        Object[] params = (Object[])notification.getBody();
        Menu menu = (Menu)params[0];
        GalleryActivity context = (GalleryActivity)params[1];
        IViewStateProxy oTasksProxy =
            (IViewStateProxy)GalleryFacade.getInstance(context).retrieveProxy("VIEW_STATE_PROXY");
        
            if (oTasksProxy != null)
    		oTasksProxy.oCreateOptionMenu(menu);
    }
}
