/*
 * Registers or unregisters a broadcast receiver that turns a media eject broadcast into a
 * "MEDIA_EJECT" notification on the gallery facade. execute stores the context it is given, and
 * the receiver later casts that stored context to GalleryActivity to reach the facade.
 */
package com.sec.samsung.collage.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.samsung.collage.core.GalleryFacade;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class MediaScannerReceiverCmd extends SimpleCommand implements ICommand{
    /**
     * Set by execute and used both to register or unregister the receiver and inside it, so a
     * REGISTER call must pass a GalleryActivity.
     */
    private Context mContext;

    public enum MediaScanner {
        REGISTER,
        UNREGISTER
    }

    /**
     * Handles media eject event, which will be invoked by intent
     */
    private BroadcastReceiver mMediaScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions, and a null action, are ignored.
            String data = intent.getAction();
            /*if can't get data */
            if (data == null) {
                return;
            }
            /* When media unload */
            if (data.equals(Intent.ACTION_MEDIA_EJECT)) {
                GalleryFacade.getInstance((GalleryActivity)mContext).sendNotification("MEDIA_EJECT");
            }
        }
    };

    @Override
    public void execute(INotification noti) {
        Object[] params = (Object[]) noti.getBody();
        mContext = (Context) params[0];
        // Any value other than REGISTER, including null, unregisters.
        MediaScanner eventType = (MediaScanner) params[1];

        if (eventType == MediaScanner.REGISTER) {
            registerMediaScannerReceiver();
        } else {
            unregisterMediaScannerReceiver();
        }
    }

    private void registerMediaScannerReceiver() {
        IntentFilter intentMediaScannerFilter = new IntentFilter();
        // Media broadcasts carry a file: URI for the storage path. A filter without a data scheme
        // would not match intents that carry data.
        intentMediaScannerFilter.addDataScheme("file");
        intentMediaScannerFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mContext.registerReceiver(mMediaScannerReceiver, intentMediaScannerFilter);
    }

    private void unregisterMediaScannerReceiver() {
        // After the first unregister the field is null, so a repeated UNREGISTER does nothing.
        if (mMediaScannerReceiver != null) {
            mContext.unregisterReceiver(mMediaScannerReceiver);
            mMediaScannerReceiver = null;
        }
    }

}
