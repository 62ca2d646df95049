/*
 * Turns the result of an activity launched for face tagging into a face-tag request, and tears
 * itself down when the view state resumes. It is a PureMVC mediator that listens for two
 * notifications. On ACTIVITY_RESULT it reads the content list from the top view state and forwards
 * it with the returned Intent as START_FACE_TAG. On RESUME_STATE it asks the facade to leave
 * selection mode and removes the mediator registered as ASSIGN_FACE_TAG. Every facade lookup casts
 * the stored context to GalleryActivity.
 */
package com.sec.samsung.collage.view.albumview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.controller.StartFaceTagCmd;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.ViewStateProxy;
import com.sec.samsung.collage.view.ViewState;

import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class AssignNameMediator extends Mediator {

    /**
     * Field initializers run after the Mediator constructor has stored the view component, so this
     * holds the ctx given to the constructor.
     */
    private Context mContext = getContext();

    public AssignNameMediator(String mediatorName, Context ctx) {
        super(mediatorName, ctx);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {"ACTIVITY_RESULT", "RESUME_STATE"};
    }

    private Context getContext() {
        return (Context) getViewComponent();
    }

    public void handleNotification(INotification noti) {
        String notiName = noti.getName();
        if (notiName.equals("ACTIVITY_RESULT")) {
            ViewStateProxy viewState = (ViewStateProxy) GalleryFacade
                    .getInstance((GalleryActivity) mContext).retrieveProxy(
                            "VIEW_STATE_PROXY");
            ViewState currentViewState = viewState.getTopState();
            ArrayList<Object> contentList = currentViewState.getContentsForFaceTag();
            // The body is expected to be an Object array with the result code at index 1 and the
            // returned Intent at index 2; index 0 is not read here.
            Object[] params = (Object[]) noti.getBody();
            int resultCode = (Integer) params[1];
            Intent data = (Intent) params[2];
            // Any code other than RESULT_CANCELED, including custom result codes, starts the
            // assign-tag step.
            if (resultCode != Activity.RESULT_CANCELED) {
                Object[] sendParams = {mContext, contentList, StartFaceTagCmd.FaceTagAction.ASSIGN_TAG, data};
                GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                        "START_FACE_TAG", sendParams);
            }
        } else if (notiName.equals("RESUME_STATE")) {
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "EXIT_SELECTION_MODE", 0);
            GalleryFacade.getInstance((GalleryActivity) mContext).removeMediator(
                    "ASSIGN_FACE_TAG");
        }
    }
}
