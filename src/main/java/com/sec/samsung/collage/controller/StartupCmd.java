/*
 * Creates the model proxies and registers them with the facade under fixed names, so later
 * commands can fetch them with retrieveProxy. The body is a Context that must also be a
 * GalleryActivity. Nine proxies are registered: one data, one view-state, one status, three
 * selection-mode and three thumbnail proxies. This must run before any command that retrieves
 * them, such as those that look up STATUS_PROXY or VIEW_STATE_PROXY.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.DataProxy;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.StatusProxy;
import com.sec.samsung.collage.model.ThumbnailProxy;
import com.sec.samsung.collage.model.ViewStateProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.interfaces.IProxy;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartupCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        Context context = (Context) notification.getBody();

        IProxy dataProxy = new DataProxy("DATA_PROXY", context);
        IProxy viewStateProxy = new ViewStateProxy("VIEW_STATE_PROXY", context);
        IProxy selectionModeProxy = new SelectionModeProxy("SELECTION_MODE_PROXY");
        IProxy newAlbumSelectionModeProxy = new SelectionModeProxy(
                "NEWALBUM_SELECTION_MODE_PROXY");
        // A plain selection-mode proxy; StartGalleryViewCmd fills it with slideshow items under
        // this name.
        IProxy slideShowProxy = new SelectionModeProxy("SLIDE_SHOW_PROXY");
        IProxy statusProxy = new StatusProxy("STATUS_PROXY", context);
        IProxy albumThmProxy = new ThumbnailProxy("ALBUM_THM_PROXY", context);
        IProxy photoThmProxy = new ThumbnailProxy("PHOTO_THM_PROXY", context);
        IProxy newAlbumThmProxy = new ThumbnailProxy("NEW_ALBUM_THM_PROXY", context);

        // Uses the same getInstance call with this activity that other commands use to retrieve
        // the proxies.
        GalleryFacade facade = GalleryFacade.getInstance((GalleryActivity) context);
        facade.registerProxy(dataProxy);
        facade.registerProxy(viewStateProxy);
        facade.registerProxy(selectionModeProxy);
        facade.registerProxy(newAlbumSelectionModeProxy);
        facade.registerProxy(statusProxy);
        facade.registerProxy(slideShowProxy);
        facade.registerProxy(albumThmProxy);
        facade.registerProxy(photoThmProxy);
        facade.registerProxy(newAlbumThmProxy);
    }
}
