/*
 * Base class for screen states: initialize stores the context, which must be a GalleryActivity,
 * and the argument bundle, and resume delivers any pending result before calling onResume. Results
 * travel between states as ResultEntry objects: a state writes its outcome into mResult through
 * setStateResult, and a result handed back to it waits in mReceivedResults until the next resume.
 * Most other methods are empty or null-returning hooks for subclasses, and the constants are the
 * bundle keys used to pass arguments.
 */
package com.sec.samsung.collage.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.ui.GLView;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.Event;
import com.sec.samsung.collage.core.TabTagType;

import java.util.ArrayList;
import java.util.Observer;

public abstract class ViewState implements IViewState, Observer {
    public final static String KEY_MEDIA_SET_PATH = "KEY_MEDIA_SET_PATH";
    public final static String KEY_MEDIA_ITEM_PATH = "KEY_MEDIA_ITEM_PATH";
    public final static String KEY_MEDIA_SET_POSITION = "KEY_MEDIA_SET_POSITION";
    /**
     * Marks a media set position that has not been set.
     */
    protected final static int KEY_MEDIA_SET_POSITION_INVALDE = -1;

    public final static String KEY_PICK_MEDIA_TYPE = "KEY_PICK_MEDIA_TYPE";
    public final static String KEY_NEW_ALBUM_NAME = "KEY_NEW_ALBUM_NAME";
    public final static String KEY_NEW_ALBUM_PATH = "KEY_NEW_ALBUM_PATH";

    public final static String KEY_VIEW_BY = "KEY_VIEW_BY";

    public final static String KEY_GROUP_INDEX = "KEY_GROUP_INDEX";

    public final static String KEY_ITEM_POSITION = "KEY_ITEM_POSITION";
    public final static String KEY_ITEM_IS_HIDDEN = "KEY_ITEM_IS_HIDDEN";

    public final static String KEY_FROM_ALBUM_VIEW_STATE = "KEY_FROM_ALBUM_VIEW_STATE";

    public final static String KEY_VIEW_REDRAW = "KEY_VIEW_REDRAW";

    protected Context mContext;
    protected GalleryActivity mActivity;
    protected Bundle mBundle;
    /**
     * Starts with a manager built from two nulls so a state has one before setActionBarManager
     * replaces it.
     */
    protected ActionBarManager mActionBarManager = new ActionBarManager(null, null);

    public ResultEntry mResult;

    public ResultEntry mReceivedResults;

    /**
     * resultCode defaults to 0 until setStateResult writes it; next is not read in this class.
     */
    public static class ResultEntry {
        public int requestCode;
        public int resultCode = 0;
        public Intent resultData;
        ResultEntry next;
    }

    /**
     * Final so every state stores its context the same way; the cast fails with ClassCastException
     * for any context that is not a GalleryActivity.
     */
    @Override
    public final void initialize(Context aContext, Bundle aData) {
        mContext = aContext;
        mActivity = (GalleryActivity) aContext;
        mBundle = aData;
    }

    public void resume() {
        if (mReceivedResults != null) {
            ResultEntry entry = mReceivedResults;
            // The pending result is cleared before dispatch, so each received result reaches
            // onStateResult once.
            mReceivedResults = null;

            onStateResult(entry.requestCode, entry.resultCode, entry.resultData);
        }

        onResume();
    }

    protected void setStateResult(int resultCode, Intent data) {
        // When no result entry was attached, the outcome is dropped without error.
        if (mResult != null) {
            mResult.resultCode = resultCode;
            mResult.resultData = data;
        }
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    public void onMWLayoutChanged() {

    }

    protected void sendNotificationIfNewFacesExist(TabTagType type) {
        // The face-scan event is only sent when face tagging is enabled, the tab is the face tab
        // and the action bar manager has an action.
        if (type != null && GalleryFeature.mUseFaceTag) {
            if (type == TabTagType.TAB_TAG_FACE) {
                if (getActionBarManager().getAction() != null) {
                    getActionBarManager().getAction().notifyObservers(
                            Event.Builder.Create().setType(Event.EVENT_START_SCAN_FACES));
                }
            }
        }
    }

    public void onRefresh() {
    }

    public ActionBarManager getActionBarManager() {
        return mActionBarManager;
    }

    public void setActionBarManager(ActionBarManager actionBarManager) {
        mActionBarManager = actionBarManager;
    }

    protected void setContentPane(GLView content) {
        mActivity.getGLRoot().setContentPane(content);
    }

    public ArrayList<String> getContentsForDetailsDialog() {
        return null;
    }

    public MediaItem getMediaForDetails() {
        return null;
    }

    public ArrayList<Object> getContentsForFaceTag() {
        return null;
    }

    public void setFaceTagParam(Intent intent) {
    }

    public void onDirty() {
    }


    protected void initializeView() {
    }

    protected void finalizeView() {
    }
}
