/*
 * Replaces the current view state instead of stacking a new one, by calling switchState on the
 * view-state proxy. The body layout is state class, bundle and activity, the same as StartStateCmd
 * uses.
 */
package com.sec.samsung.collage.controller;

import android.os.Bundle;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;
import com.sec.samsung.collage.view.ViewState;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SwitchStateCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        Object[] args = (Object[]) notification.getBody();
        Class<? extends ViewState> stateClass = (Class<? extends ViewState>) args[0];
        Bundle data = (Bundle) args[1];
        GalleryActivity activity = (GalleryActivity) args[2];
        IViewStateProxy viewStateProxy = (IViewStateProxy) GalleryFacade.getInstance(activity)
                .retrieveProxy("VIEW_STATE_PROXY");

        // The proxy must be registered beforehand, because the lookup result is used without a
        // null check.
        viewStateProxy.switchState(stateClass, data);
    }

}
