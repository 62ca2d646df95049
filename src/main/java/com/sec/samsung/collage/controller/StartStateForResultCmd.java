/*
 * Starts a view state that is expected to return a result. The body is state class, request code,
 * bundle and activity, in that order, and the values are passed to startStateForResult on the
 * view-state proxy.
 */
package com.sec.samsung.collage.controller;

import android.os.Bundle;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;
import com.sec.samsung.collage.view.ViewState;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartStateForResultCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        Object[] args = (Object[]) notification.getBody();
        Class<? extends ViewState> stateClass = (Class<? extends ViewState>) args[0];
        // Unboxed, so slot 1 must be a non-null Integer.
        int requestCode = (Integer) args[1];
        Bundle data = (Bundle) args[2];
        GalleryActivity activity = (GalleryActivity) args[3];

        IViewStateProxy viewStateProxy = (IViewStateProxy) GalleryFacade.getInstance(activity)
                .retrieveProxy("VIEW_STATE_PROXY");
        // The proxy must already be registered, as StartupCmd does, because the lookup result is
        // used without a null check.
        viewStateProxy.startStateForResult(stateClass, requestCode, data);
    }
}
