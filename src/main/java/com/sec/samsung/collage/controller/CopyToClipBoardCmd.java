/*
 * Asks a clipboard save service to copy a file by broadcasting CLIPBOARD_COPY_RECEIVER with the
 * path as copyPath. The body holds the Context first and the path second. With the white-theme
 * feature on, darkTheme is sent as false; otherwise that extra is omitted.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.content.Intent;

import com.sec.android.gallery3d.util.GalleryFeature;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class CopyToClipBoardCmd extends SimpleCommand implements ICommand
{

    @Override
    public void execute(INotification note)
    {
        Object[] params = (Object[]) note.getBody();
        Context context = (Context) params[0];
        String filePath = (String) params[1];
        
        Intent intent = new Intent("com.samsung.clipboardsaveservice.CLIPBOARD_COPY_RECEIVER");
        intent.putExtra("copyPath", filePath);
        if(GalleryFeature.mUseWhiteTheme){
        	intent.putExtra("darkTheme", false);
        }        
        context.sendBroadcast(intent);
    }
}
