/*
 * Finishes a view state through the activity's view state proxy.
 */
package com.sec.samsung.collage.controller;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;
import com.sec.samsung.collage.view.ViewState;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * The body is {ViewState, GalleryActivity}: that state leaves the stack of the activity's facade.
 */
public class FinishStateCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        Object[] args = (Object[]) notification.getBody();
        ViewState state = (ViewState) args[0];
        GalleryActivity activity = (GalleryActivity) args[1];
        // The proxy is found by its registered name in the facade of the activity from the body.
        IViewStateProxy viewStateProxy = (IViewStateProxy) GalleryFacade.getInstance(activity)
                .retrieveProxy("VIEW_STATE_PROXY");

        viewStateProxy.finishState(state);
    }
}
