/*
 * Shows, dismisses or silences the slideshow default-music dialog according to a parameter array
 * in the notification body, holding at most one dialog in mDialog between calls.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sec.samsung.collage.view.common.SlideshowDefaultMusicDialog;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ShowSlideshowMusicListCmd extends SimpleCommand implements ICommand {
    private Context mContext;
    private SlideshowDefaultMusicDialog mDialog;

    @Override
    public void execute(INotification noti) {
        // Body layout: context, show flag, default music URI string, current music URI string
        // (empty means none), stop-music flag. A null body does nothing.
        Object[] params = (Object[]) noti.getBody();
        if(params == null){
            return;
        }
        mContext = (Context)params[0];
        boolean show = (boolean)params[1];
        Uri defaultMusicUri = Uri.parse((String)params[2]);
        Uri currentMusicUri = null;
        if(!TextUtils.isEmpty((String) params[3])){
            currentMusicUri = Uri.parse((String) params[3]);
        }
        boolean isStopCurrentMusic = (boolean)params[4];
        // The stop flag wins over the show flag: it only stops playback in the open dialog and
        // leaves the dialog itself on screen.
        if(isStopCurrentMusic){
            if(mDialog!=null){
                mDialog.stopMusic();
            }
            return;
        }

        if(show){
            showDialog(mContext, defaultMusicUri, currentMusicUri);
        }else{
            dismissDialog();
        }
    }

    private void showDialog(Context context, Uri defaultMusicUri, Uri currentMusicUri) {
        // Any earlier dialog is dismissed first, so a repeated show never leaves two open.
        dismissDialog();
        mDialog = new SlideshowDefaultMusicDialog(context, defaultMusicUri, currentMusicUri);
        mDialog.showDialog();
    }

    private void dismissDialog(){
        if(mDialog != null){
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

}
