/*
 * Offers a share choice for the current selection: share it as an image, or convert it to video
 * first. execute takes a Context, a Boolean that decides whether the dialog is shown, and a
 * Boolean type that is kept for later. Any dialog still showing is dismissed first. Picking an
 * entry first sends a SOUND_SCENE stop-playback notification. Entry 0 then sends a share
 * notification, and entry 1 gathers the selected local images that carry the sound-scene attribute
 * and sends them with type in CONVERT_MULTI_FORMAT_TO_MP4. Every facade lookup casts mContext to
 * GalleryActivity, so the context must be one.
 */
package com.sec.samsung.collage.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.data.LocalImage;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;
import com.sec.samsung.collage.model.ViewStateProxy;

import java.io.File;
import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowImageVideoConversionDialogCmd extends SimpleCommand {
    private static final String TAG = ShowImageVideoConversionDialogCmd.class.getSimpleName();
    private AlertDialog mAlertDialog;
    private Context mContext;
    SelectionModeProxy mSelectionModeProxy;
    /**
     * true sends LAST_SHARE_APP from showShareDialog and false sends SHOW_SHARE_DIALOG; the value
     * is also forwarded as the third conversion parameter.
     */
    boolean type;
    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[])noti.getBody();
        mContext = (Context)params[0];
        boolean isMarkPanelShown = (Boolean)params[1];
        type = (Boolean)params[2];
        // The selection proxy is fetched on every execute, before the dialog is built, because
        // both the title choice and the conversion read it.
        mSelectionModeProxy = ((SelectionModeProxy)GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("SELECTION_MODE_PROXY"));
        // Dismissing first means a repeated notification replaces the old dialog instead of
        // stacking a new one; with a false flag, execute only hides.
        dismissDialog();
        Log.i("", "Taro NEW NEW" + isMarkPanelShown);
        if (isMarkPanelShown) {
            showDialog();
        }
    }
    private void showDialog(){
        String as_video_file = mContext.getResources().getString(R.string.as_video_file);
        String as_image_file = mContext.getResources().getString(R.string.as_image_file);
        // The sound-shot title is used only when the feature flag is on and the proxy reports a
        // sound-shot image among the selected items; otherwise the plain share title is used.
        String title = mContext.getResources().getString((GalleryFeature.mUseAdvancedSoundSceneShare && mSelectionModeProxy.isSoundShotImagePresentInSelectedItems() ? R.string.share_soundshot:R.string.share));
        String negative_button = mContext.getResources().getString(R.string.cancel);
        // The order fixes the indices used in the switch below: 0 is the image option and 1 is the
        // video option.
        final CharSequence[] items = {
                as_image_file, as_video_file
        };
        mAlertDialog = new AlertDialog.Builder(mContext)
        .setTitle(title)
        .setNegativeButton(negative_button, new DialogInterface.OnClickListener() {

            // The empty listener gives the dialog a cancel button; AlertDialog dismisses itself
            // when a button is clicked.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)  {
                // Playback is stopped before either option runs, so no sound keeps playing while
                // sharing or converting.
                Object[] paramsStopSound = new Object[2];
                paramsStopSound[0] = mContext;
                paramsStopSound[1] = SoundSceneCmd.SoundSceneCmdType.STOP_PLAY_SOUND;
                GalleryFacade.getInstance((GalleryActivity)mContext).sendNotification("SOUND_SCENE", paramsStopSound);
                // The items listener is called with the index of the tapped entry, so only 0 and 1
                // occur here.
                switch(which){
                case 0:
                    showShareDialog();
                    dismissDialog();
                    break;
                case 1:
                    convertMultiFormatToMP4();
                    dismissDialog();
                    break;
                }
            }
        }
        )
        .show();
    }
    private void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
    private void showShareDialog() {
        Object[] params = new Object[2];
        params[0] = mContext;
        // true is passed as the second parameter to whichever share command receives the
        // notification.
        params[1] = true;
        if(type){
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "LAST_SHARE_APP", params);
        }
        else{
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                    "SHOW_SHARE_DIALOG", params);
        }
    }
    private void convertMultiFormatToMP4() {
        // mkdir creates only the last level of the path, under the external storage root. If
        // creation fails, the failure is only logged and conversion still goes ahead.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/RW_LIB");
        boolean result = true;
        if (!dir.exists()) {
            result = dir.mkdir();// RW_LIB
        }

        if(!result){
            Log.e(TAG, "Can not create RW_LIB folder in ");
        }

        ViewStateProxy vsproxy= ((ViewStateProxy)GalleryFacade.getInstance((GalleryActivity)mContext).retrieveProxy("VIEW_STATE_PROXY"));
        vsproxy.getTopState();

        ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();
        // Indices 0 to count-1 of the marked selection are read through the proxy's get.
        int size = mSelectionModeProxy.getNumberOfMarkedAsSelected();

        for (int i = 0; i < size; i++) {
            MediaObject mm = mSelectionModeProxy.get(i);
            // attribute 1 marks images that support multi-format share
            if ((mm instanceof LocalImage) && ((LocalImage)mm).hasAttribute(MediaItem.ATTR_SOUND_SCENE)) {
                    mediaList.add((MediaItem)mm);
                }

        }

            // No notification is sent when nothing matched. For example, three selected items of
            // which two are local sound-scene images send a list of two.
            if (mediaList.size() > 0) {
                Object[] params = new Object[3];
                params[0] = mContext;
                params[1] = mediaList;
                params[2] = type;
                GalleryFacade.getInstance((GalleryActivity)mContext).sendNotification("CONVERT_MULTI_FORMAT_TO_MP4", params);
            } else {
                Log.d(TAG, "mediaList size is 0");
            }
        }


}
